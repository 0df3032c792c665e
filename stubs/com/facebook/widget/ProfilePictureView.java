// Stand-in for the Facebook SDK 3.x (not served by any registry): a person's profile picture, fetched from the address the address setting gives graph.facebook.com.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bralerex.http.Url;

import java.io.InputStream;
import java.net.URL;

/**
 * Extends ImageView here, while the SDK's view is a FrameLayout.
 */
public class ProfilePictureView extends ImageView {

	private String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCropped(boolean showCroppedVersion) {
		setScaleType(showCroppedVersion ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
	}

	public void setProfileId(final String profileId) {
		this.profileId = profileId;
		setImageDrawable(null);
		if (profileId == null) {
			return;
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(Url.server("https://graph.facebook.com/" + profileId + "/picture")).openStream();
					final Bitmap picture = BitmapFactory.decodeStream(in);
					in.close();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// A recycled row may show someone else by now.
							if (profileId.equals(ProfilePictureView.this.profileId)) {
								setImageBitmap(picture);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
