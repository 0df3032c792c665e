package com.bralerex.fragments;

import android.widget.AbsListView;

import com.bralerex.utils.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the fragments that show a grid of images loaded from the web: the grid, and the shared
 * image loader that fills it.
 */
public class AbsListViewBaseActivity extends BaseFragment {

	/**
	 * Subclasses assign the grid.
	 */
	protected AbsListView gridView;

	/**
	 * One loader is shared app-wide. It must be initialised before it displays images.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

}
