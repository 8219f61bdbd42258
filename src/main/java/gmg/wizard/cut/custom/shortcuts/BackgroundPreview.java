/*
 * Lets the user choose a background for a shortcut icon or widget preview, shows it behind the
 * stored foreground image, and saves it. onCreate reads the sizes and the mode from the launching
 * intent, then loads the foreground bitmap and either the saved background or a bundled default.
 * The source dialog starts a gallery, camera, texture or background-pack chooser, and each result
 * comes back through onActivityResult; camera and gallery images pass through the crop activity
 * first. The widget flag, set only in onCreate, decides whether the background sits on the layout
 * or on the image view, both when drawing it and when rendering the bitmap that Save writes to
 * internal storage.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImage;

import java.io.File;

public class BackgroundPreview extends Activity implements Dialogs.PackStore {

	private Button save;
	private Button exit;
	/**
	 * Chooses the target view for every background change and the source view for the saved
	 * bitmap: true means previewLayout, false means previewImage.
	 */
	private boolean widget = false;
	/**
	 * Icon size from the launching intent, used as the preview image size, the crop aspect pair
	 * and the size of the saved icon bitmap; both stay 0 when the intent has no extras.
	 */
	private int iconwidth;
	private int iconheight;
	private Context mContext = this;
	/**
	 * The image to crop: a new file under external storage before the camera starts, or the picked
	 * content URI for a gallery result; doCrop reads it.
	 */
	private Uri mImageCaptureUri;
	private static final int PICK_FROM_CAMERA = 1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they share
	 * one switch with RESULT_TEXTURE and Main.PICK_FROM_WIDGET_BACK, so all of them must stay
	 * distinct.
	 */
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_FILE = 3;
	static final int RESULT_TEXTURE = Main.RESULT_TEXTURE;
	private static final String TAG = "WizardBackgrounds";

	ImageView previewImage;
	LinearLayout previewLayout;
	TextView previewText;

	private void setBackground(Bitmap b) {
		setDrawableBackground(new BitmapDrawable(getResources(), b));
	}

	/**
	 * Sends one drawable to the view the widget flag selects, so no caller has to pick the view
	 * itself.
	 */
	private void setDrawableBackground(Drawable d) {
		if (widget) {
			previewLayout.setBackgroundDrawable(d);
		} else {
			previewImage.setBackgroundDrawable(d);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backgroundpreview);

		Utilities.canSave(mContext);

		// check if has received an intent
		Boolean hasbackground = false;
		Bundle extras = getIntent().getExtras();
		// Without extras both sizes stay 0 and both flags stay false.
		if (extras != null) {
			iconheight = extras.getInt(Main.ICONHEIGHT);
			iconwidth = extras.getInt(Main.ICONWIDTH);
			widget = extras.getBoolean(Main.WIDGET);
			hasbackground = extras.getBoolean(Main.HASBACKGROUND);
		}

		save = (Button) findViewById(R.id.btnSave);
		exit = (Button) findViewById(R.id.btnExit);

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Utilities.canSave(mContext);
				// Renders the background now shown into a bitmap, writes it under BACKGROUNDBITMAP
				// and returns RESULT_OK; Exit finishes without setting a result, so the caller
				// gets the default RESULT_CANCELED.
				Utilities.writeinternalbitmap(getBackground(), mContext,
						Main.BACKGROUNDBITMAP);
				setResult(RESULT_OK);
				finish();
			}
		});

		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Button newBackground = (Button) findViewById(R.id.btnNew);

		previewLayout = (LinearLayout) findViewById(R.id.previewiconlayout);
		previewImage = (ImageView) findViewById(R.id.previewimage);
		previewText = (TextView) findViewById(R.id.previewtext);

		// The params object is changed in place before the first layout pass, so the preview image
		// is measured at the icon size without a setLayoutParams call.
		ViewGroup.LayoutParams lp = previewImage.getLayoutParams();

		lp.height = iconheight;
		lp.width = iconwidth;

		// The foreground comes from the STORAGEBITMAP file; every background is set as the view
		// background behind it.
		previewImage.setImageBitmap(Utilities.readInternalBitmap(mContext,
				Main.STORAGEBITMAP));

		// if there is a background provided then set it or else default one
		if (hasbackground) {
			setBackground(Utilities.readInternalBitmap(mContext,
					Main.BACKGROUNDBITMAP));
		} else {
			// The bundled sb0 drawable is the fallback when the caller reports no saved
			// background.
			final Drawable drawable = getResources().getDrawable(
					R.drawable.sb0);
			if (drawable != null) {
				setDrawableBackground(drawable);
			}
		}

		newBackground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSourceDialog();
			}
		});

	}

	/**
	 * Takes a View so it fits the signature Android needs for an XML onClick handler; it opens the
	 * same dialog as the New button.
	 */
	public void btnBackgroundDialog(View v) {
		showSourceDialog();
	}

	/**
	 * Builds a translucent, untitled dialog with four source buttons, and each button starts its
	 * chooser and then dismisses the dialog; the texture and background-pack dialogs receive this
	 * activity as their PackStore.
	 */
	private void showSourceDialog() {
		final Dialog dCrop = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar);
		dCrop.setContentView(R.layout.dialogbackground);
		Button dGallery;
		Button dCamera;
		Button dBackgrounds;
		Button texture;

		dGallery = (Button) dCrop.findViewById(R.id.btnGallery);
		dCamera = (Button) dCrop.findViewById(R.id.btnCamera);
		dBackgrounds = (Button) dCrop.findViewById(R.id.btnBack);
		texture = (Button) dCrop.findViewById(R.id.btnTexture);

		// Captured so the anonymous listener can pass the activity rather than itself; the texture
		// button reaches the same object through BackgroundPreview.this.
		final BackgroundPreview preview = this;

		dBackgrounds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialogs.showBackgroundsDialog(mContext, preview);
				dCrop.dismiss();
			}
		});

		dGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				// Accepts any image type; the result arrives as PICK_FROM_FILE with the picked URI
				// in data.getData().
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				startActivityForResult(
						Intent.createChooser(intent, "Complete action using"),
						PICK_FROM_FILE);

				dCrop.dismiss();
			}
		});

		texture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialogs.showTexturesDialog(mContext, BackgroundPreview.this);
				dCrop.dismiss();
			}
		});

		dCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// The name includes the current time in milliseconds, so each capture gets a new
				// file, for example tmp_avatar_1000.jpg at time 1000.
				mImageCaptureUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "tmp_avatar_"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg"));

				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

				// Only startActivityForResult can throw ActivityNotFoundException here; when no
				// camera app exists the error is printed and the dialog still closes.
				try {
					intent.putExtra("return-data", true);

					startActivityForResult(intent, PICK_FROM_CAMERA);
				} catch (final ActivityNotFoundException e) {
					e.printStackTrace();
				}

				dCrop.dismiss();
			}
		});

		dCrop.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Cancelled results are ignored, so the current background stays as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera wrote its image to mImageCaptureUri, so the crop reads that file and the
			// returned data intent is not used.
			case PICK_FROM_CAMERA:

				doCrop();
				break;

			case PICK_FROM_FILE:

				// The picked content URI replaces any earlier camera file URI before cropping.
				mImageCaptureUri = data.getData();

				doCrop();
				break;

			// The crop result is read back under STORAGEBITMAP, the same name onCreate reads for
			// the foreground image.
			case CROP_FROM_CAMERA:

				setBackground(Utilities.readInternalBitmap(mContext,
						Main.STORAGEBITMAP));

				break;

			case RESULT_TEXTURE:
				// The texture result carries a package name and a drawable resource ID, with 0
				// when the ID is missing; the drawable is loaded from that package's resources,
				// and an uninstalled package leaves the background unchanged after printing the
				// error.
				final String texturePack = data.getStringExtra("packName");
				final int textureID = data.getIntExtra("resID", 0);

				Toast.makeText(getApplicationContext(), texturePack + textureID,
						Toast.LENGTH_SHORT).show();

				PackageManager manager;
				Resources mResources;

				try {
					manager = getPackageManager();
					mResources = manager.getResourcesForApplication(texturePack);
					final Drawable drawable = mResources.getDrawable(textureID);
					if (drawable != null) {
						setDrawableBackground(drawable);
					}
				} catch (final PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;

			// A background pack's drawable is applied as the background, as it is.
			case Main.PICK_FROM_WIDGET_BACK:
				final String packName = data.getStringExtra("packName");
				final int resID = data.getIntExtra("resID", 0);

				Toast.makeText(getApplicationContext(), packName + resID,
						Toast.LENGTH_SHORT).show();

				PackageManager manager2;
				Resources mResources2;

				try {
					manager2 = getPackageManager();
					mResources2 = manager2.getResourcesForApplication(packName);
					final Drawable drawable = mResources2.getDrawable(resID);
					if (drawable != null) {
						setDrawableBackground(drawable);
					}
				} catch (final PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}

		}
	}

	/**
	 * Sends the chosen image to CropImage with the icon width and height as the aspect pair and
	 * STORAGEBITMAP as the output name, which is the name the CROP_FROM_CAMERA case reads back.
	 */
	private void doCrop() {

		final Intent intent = new Intent();

		intent.setClass(this, CropImage.class);
		intent.putExtra("output", Main.STORAGEBITMAP);
		intent.setData(mImageCaptureUri);
		intent.putExtra("aspectX", iconwidth);
		intent.putExtra("aspectY", iconheight);

		startActivityForResult(intent, CROP_FROM_CAMERA);

	}

	/**
	 * Uses the same widget flag as setDrawableBackground, so the saved bitmap comes from the view
	 * that shows the background.
	 */
	private Bitmap getBackground() {
		return widget ? getWidgetBackground() : getIconBackground();
	}

	/**
	 * Draws the image view's background onto a new ARGB_8888 bitmap at icon size; setBounds
	 * stretches the drawable to fill it, so a 200 by 200 image is drawn into a 72 by 72 icon.
	 */
	private Bitmap getIconBackground() {
		final Bitmap b = Bitmap.createBitmap(iconwidth, iconheight,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(b);

		final Drawable drawable = previewImage.getBackground();
		drawable.setBounds(0, 0, iconwidth, iconheight);
		drawable.draw(canvas);

		return b;
	}

	/**
	 * Uses the layout's current size rather than the icon size; getWidth and getHeight are 0
	 * before layout, so this relies on the screen having been laid out, as it has been by the time
	 * Save can be tapped.
	 */
	public Bitmap getWidgetBackground() {
		final Bitmap b = Bitmap.createBitmap(previewLayout.getWidth(),
				previewLayout.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(b);

		final Drawable drawable = previewLayout.getBackground();
		drawable.setBounds(0, 0, previewLayout.getWidth(),
				previewLayout.getHeight());
		drawable.draw(canvas);

		return b;
	}

	/**
	 * Each of these handlers opens a market: search URI with a fixed query through an ACTION_VIEW
	 * intent.
	 */
	public void btnTextGrunge(View v) {
		final Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://search?q=exampleco Texture Grunge"));
		startActivity(searchIntent);
	}

	public void btnTextMetal(View v) {
		final Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://search?q=exampleco ltd Texture Metal"));
		startActivity(searchIntent);
	}

	public void btnTextBrick(View v) {
		final Intent searchIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=exampleco ltd Texture Brick"));
		startActivity(searchIntent);
	}

	public void btnTextWood(View v) {
		final Intent searchIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=exampleco ltd Texture Wood"));
		startActivity(searchIntent);
	}

	public void btnTextRust(View v) {
		final Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://search?q=exampleco ltd Texture Rust"));
		startActivity(searchIntent);
	}

	/**
	 * The widget-background searches follow the same pattern with numbered queries.
	 */
	public void btnWidget1(View v) {
		final Intent searchIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=exampleco ltd Widget Backgrounds 1"));
		startActivity(searchIntent);
	}

	public void btnWidget2(View v) {
		final Intent searchIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=exampleco ltd Widget Backgrounds 2"));
		startActivity(searchIntent);
	}

	public void btnWidget3(View v) {
		final Intent searchIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=exampleco ltd Widget Backgrounds 3"));
		startActivity(searchIntent);
	}
}
