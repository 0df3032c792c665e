/*
 * Lets the user take a picture with the camera app or pick one from the gallery, then offers it to
 * other apps through a share chooser. Both buttons start an activity for result, each with its own
 * request code, and onActivityResult routes the returned picture to sharePhoto. For the camera,
 * the picture's address is made before the camera starts and kept in photoUri, because
 * onActivityResult reads it later.
 */
package com.bralerex.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.utils.BaseFragment;

/**
 * Takes a picture with the camera app, or picks one from the gallery, and hands it to the apps
 * that share images.
 */
public class CameraFragment extends BaseFragment implements OnClickListener {

	/**
	 * The two request codes tell the results apart in onActivityResult, so they must differ.
	 */
	private static final int CAMERA_REQUEST = 101;
	private static final int GALLERY_REQUEST = 102;

	/** Where the camera app writes the picture it takes. */
	private Uri photoUri = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.camera, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle("CAMERA");

		Button btn_take = (Button) view.findViewById(R.id.btn_camera_take);
		btn_take.setOnClickListener(this);
		Button btn_gallery = (Button) view.findViewById(R.id.btn_camera_gallery);
		btn_gallery.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera_take:
			// A new row of the media store gives the camera app an address it may write to.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			photoUri = getActivity().getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult.
			startActivityForResult(camera, CAMERA_REQUEST);
			break;
		case R.id.btn_camera_gallery:
			Intent gallery = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(gallery, GALLERY_REQUEST);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick shares nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == CAMERA_REQUEST) {
			// The camera app wrote the picture to the EXTRA_OUTPUT address, so photoUri is shared
			// rather than anything in data.
			sharePhoto(photoUri);
		} else if (requestCode == GALLERY_REQUEST && data != null) {
			sharePhoto(data.getData());
		}
	}

	private void sharePhoto(Uri photo) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, photo);
		// Lets the app picked in the chooser read the content Uri it is handed.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(share, "Share photo"));
	}
}
