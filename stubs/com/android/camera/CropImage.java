/*
 * Crops a fixed centred region with no movable crop box, unlike the camera app's screen, where the
 * user drags the highlighted area; outputX and outputY scaling extras are ignored.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Stand-in for com.android.camera.CropImage, the crop screen of Android's old camera/gallery app
 * (outside code that no registry serves). The image is the intent's data URI, or the drawable
 * "resourceid" of package "packagename". Crop writes the largest centred aspectX:aspectY region
 * (the whole image when either is 0) as PNG to the app-private file named by "output" and returns
 * RESULT_OK; Cancel returns RESULT_CANCELED.
 */
public class CropImage extends Activity {

	private Bitmap mBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String packageName = intent.getStringExtra("packagename");
		try {
			if (packageName != null) {
				Resources res = getPackageManager().getResourcesForApplication(packageName);
				mBitmap = BitmapFactory.decodeResource(res, intent.getIntExtra("resourceid", 0));
			} else {
				InputStream in = getContentResolver().openInputStream(intent.getData());
				mBitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setImageBitmap(mBitmap);
		layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		Button crop = new Button(this);
		crop.setText("Crop");
		crop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		buttons.addView(crop);
		buttons.addView(cancel);
		layout.addView(buttons);
		setContentView(layout);
	}

	private void saveCrop() {
		int aspectX = getIntent().getIntExtra("aspectX", 0);
		int aspectY = getIntent().getIntExtra("aspectY", 0);
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			// Too wide for the ratio: keep the full height, else keep the full width.
			if ((long) w * aspectY > (long) h * aspectX)
				w = h * aspectX / aspectY;
			else
				h = w * aspectY / aspectX;
		}
		Bitmap cropped = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - w) / 2, (mBitmap.getHeight() - h) / 2, w, h);
		try {
			// The camera app reads "output" as a Uri to write to; here it is an app-private file
			// name, so a name containing a path separator throws and ends in RESULT_CANCELED.
			FileOutputStream fos = openFileOutput(getIntent().getStringExtra("output"), Context.MODE_PRIVATE);
			cropped.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
