/*
 * Builds an image on two stacked layers, front and back, and writes the chosen result back to
 * internal storage for the calling activity. Pictures come from the gallery, the camera, texture
 * packs or other apps' resource packs, each through startActivityForResult and a request code that
 * onActivityResult switches on. Camera, gallery and texture picks go through CropImage, which
 * writes under Main.STORAGEBITMAP, and the crop result is read back from there. The shared
 * layerSelected field decides which layer setImageBitmap, getOriginalBitmap, the edit dialog and
 * the mask and frame editors act on. The mask and frame editors share the face* offset fields
 * between their seek bars and their save handlers.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.camera.CropImage;

import gmg.wizard.imageeditlibrary.ImageEditDialog;

import java.io.File;

/**
 * Keeps each layer in two fields: photoFront and photoBack are what the views show now, and
 * originalBitmapFront and originalBitmapBack are the base that reset restores and that the shape
 * and frame editors start from.
 */
public class galleryCrop extends Activity {

	private ImageView mImageViewFront;
	private ImageView mImageViewBack;

	/**
	 * Current layer bitmaps, written only through setFrontBitmap and setBackBitmap so each field
	 * and its ImageView stay in step; null means the layer is empty.
	 */
	private Bitmap photoFront = null;
	private Bitmap photoBack = null;
	/**
	 * Base bitmaps. Shape and frame saves change only the photo fields, so reset can return to
	 * these.
	 */
	private Bitmap originalBitmapFront = null;
	private Bitmap originalBitmapBack = null;
	private Bitmap blankBitmap = null;

	/**
	 * Preview offsets in 128 px preview space, shared by the seek-bar listeners and the save
	 * handlers. faceMoveX and faceMoveY run from -35 to 35, faceScale from 0 to 100, and each
	 * translate is faceScale / 2 so a shrunken image stays centred. Both editors set them back to
	 * 0 when they open.
	 */
	int faceMoveX = 0;
	int faceMoveY = 0;
	int faceScale = 0;
	int faceTranslateX = 0;
	int faceTranslateY = 0;

	/**
	 * Holds the last snapshot made by getBitmapFromView.
	 */
	private Bitmap layerBitmap;
	private Context mContext = this;
	/**
	 * Read from the launching intent's extras and passed to CropImage as aspectX and aspectY. They
	 * stay 0 when the intent has no extras.
	 */
	private int iconheight;
	private int iconwidth;
	private int radiusvalue = 0;

	/**
	 * 0 means the picture is kept inside the shape and 1 means a shape-shaped hole is cut out.
	 * makeShape never resets it, so the last choice carries over to the next shape dialog.
	 */
	private int maskType = 0;
	// layerSelectedIndicator: 1=front, 0=back
	private int layerSelected = FRONT;

	// Constants for launching Intents
	private static final int BACK = 0;
	private static final int FRONT = 1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. They must
	 * differ from each other. They are a separate set from the FRONT and BACK layer values even
	 * though some numbers are the same.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_FILE = 3;
	private static final int RESULT_SHAPE_MASK = 4;
	private static final int RESULT_TEXTURE = 5;
	private static final int PICK_FROM_WIDGET_BACK = 6;
	private static final int PICK_FROM_PICTURE_FRAME = 7;

	// For Intent Replacement
	static final String ACTION_PICK_TEXTURE = "gmg.texture.wizard.cut.TEXTURES";
	/**
	 * Actions handed to Intent.createChooser so the user can pick another app that answers them.
	 * The picked app returns "packName" and "resID" extras.
	 */
	static final String ACTION_PICK_SHAPE_MASK = "gmg.shapes.one.wizard.cut.SHAPES_MASK";
	static final String ACTION_PICK_FRAME = "gmg.frames.wizard.cut.PICUTRE_FRAME";

	/**
	 * Set to a new file by the camera choice or to the returned content uri by the gallery choice,
	 * then passed to CropImage by doCrop. A texture crop sends whatever value it last held.
	 */
	private Uri mImageCaptureUri;
	/**
	 * The bitmap that drawFrame and drawShape paint into the 128 px preview canvas. The seek-bar
	 * listeners replace it as the scale changes.
	 */
	private Bitmap scaledPreview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallerycrop);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			iconheight = extras.getInt(Main.ICONHEIGHT);
			iconwidth = extras.getInt(Main.ICONWIDTH);
		}

		// The front layer starts with the stored bitmap. The original field points at the same
		// object, so reset brings this image back.
		photoFront = Utilities.readInternalBitmap(mContext, Main.STORAGEBITMAP);
		originalBitmapFront = photoFront;

		// The picker opens straight away; the front layer already holds the stored STORAGEBITMAP file.
		showSourceDialog();

		final Button reset = (Button) findViewById(R.id.btnResetCrop);
		final Button save = (Button) findViewById(R.id.btnSaveCrop);
		final Button exit = (Button) findViewById(R.id.btnExitCrop);
		final Button shape = (Button) findViewById(R.id.btnShape);
		final Button layer = (Button) findViewById(R.id.btnLayer);
		final Button editLayer = (Button) findViewById(R.id.btnEditLayer);
		final Button mergeDown = (Button) findViewById(R.id.btnMergeDown);
		final TextView txtLayer = (TextView) findViewById(R.id.txtLayerEdit);
		final Button newImage = (Button) findViewById(R.id.btnNewCrop);

		mImageViewBack = (ImageView) findViewById(R.id.ivImageBottom);
		mImageViewFront = (ImageView) findViewById(R.id.ivImage4);
		// layerSelected starts at FRONT, so this shows the stored bitmap in the front view.
		setImageBitmap(photoFront);
		blankBitmap = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.blank)).getBitmap();

		// Opens a small dialog that chooses between a shape mask and a picture frame. Each choice
		// launches a chooser, and the result arrives in onActivityResult under RESULT_SHAPE_MASK
		// or PICK_FROM_PICTURE_FRAME.
		shape.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				final Dialog dmaskSel = new Dialog(mContext,
						android.R.style.Theme_Translucent_NoTitleBar);
				dmaskSel.setContentView(R.layout.dialogmaskselect);
				Button dmaskShape = (Button) dmaskSel
						.findViewById(R.id.btnShapeMask);
				Button dmaskFrame = (Button) dmaskSel
						.findViewById(R.id.btnFrameMask);

				dmaskShape.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View arg0) {
						Intent packIntent = new Intent(ACTION_PICK_SHAPE_MASK);
						startActivityForResult(Intent.createChooser(packIntent,
								"Shape Mask"), RESULT_SHAPE_MASK);
						dmaskSel.dismiss();
					}

				});
				dmaskFrame.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View arg0) {
						Intent packIntent = new Intent(ACTION_PICK_FRAME);
						startActivityForResult(Intent.createChooser(packIntent,
								"Picture Frame"), PICK_FROM_PICTURE_FRAME);
						dmaskSel.dismiss();
					}

				});

				dmaskSel.show();

			}
		});
		// setImageBitmap only writes the selected layer, so the selection is switched to each
		// layer in turn and then restored. Both views go back to their originals, which drops
		// shape and frame results but keeps edits and merges, because those update the originals
		// too.
		reset.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				int holdLayerSelected = layerSelected;
				layerSelected = FRONT;
				setImageBitmap(originalBitmapFront);
				layerSelected = BACK;
				setImageBitmap(originalBitmapBack);
				layerSelected = holdLayerSelected;
			}
		});
		// mergeDown first collapses both layers into the selected one, or switches the selection
		// to the only non-null layer. The following branch therefore writes the layer that holds
		// the combined image. For example, with no back layer the selection becomes FRONT and
		// photoFront is saved.
		save.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				mergeDown();
				if (layerSelected == FRONT) {
					Utilities.writeinternalbitmap(photoFront,
							mContext, Main.STORAGEBITMAP);
				} else {
					Utilities.writeinternalbitmap(photoBack, mContext,
							Main.STORAGEBITMAP);
				}

				setResult(RESULT_OK);

				finish();
			}
		});
		// Finishes without calling setResult, so the caller gets the activity's default
		// RESULT_CANCELED and nothing is written.
		exit.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		// Opens ImageEditDialog on the selected layer's view. Its save sets the original as well
		// as the shown bitmap, so a later reset keeps the edit.
		editLayer.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				if (layerSelected == FRONT) {
					final ImageEditDialog ied = new ImageEditDialog(
							mImageViewFront, mContext);
					ied.getSave().setOnClickListener(
							new Button.OnClickListener() {
								@Override
								public void onClick(View v) {
									originalBitmapFront = ied.getResult();
									setImageBitmap(originalBitmapFront);
									ied.getDialog().dismiss();
								}
							});
					ied.Show();
				} else if (layerSelected == BACK) {
					final ImageEditDialog ied = new ImageEditDialog(
							mImageViewBack, mContext);
					ied.getSave().setOnClickListener(
							new Button.OnClickListener() {
								@Override
								public void onClick(View v) {
									originalBitmapBack = ied.getResult();
									setImageBitmap(originalBitmapBack);
									ied.getDialog().dismiss();
								}
							});
					ied.Show();
				}
			}
		});
		// Only changes which layer later actions target and updates the label. No bitmap is moved.
		layer.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				final Dialog dLayer = new Dialog(mContext,
						android.R.style.Theme_Translucent_NoTitleBar);
				dLayer.setContentView(R.layout.layerdialog);
				Button dLayerFront = (Button) dLayer.findViewById(R.id.btnLayer4);
				Button dLayerBack = (Button) dLayer
						.findViewById(R.id.btnLayerBack);

				dLayerFront.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						layerSelected = FRONT;
						txtLayer.setText("FRONT");
						dLayer.dismiss();
					}
				});
				dLayerBack.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						layerSelected = BACK;
						txtLayer.setText("BACK");
						dLayer.dismiss();
					}
				});

				dLayer.show();

			}
		});
		mergeDown.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				mergeDown();
			}
		});
		newImage.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showSourceDialog();
			}
		});
	}

	/**
	 * Offers four image sources. Each button launches its activity for a result and dismisses the
	 * dialog. onActivityResult then sends camera, gallery and texture picks to CropImage, and
	 * applies widget backgrounds directly.
	 */
	private void showSourceDialog() {
		final Dialog dCrop = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar);
		dCrop.setContentView(R.layout.dialogcrop);
		Button dGallery = (Button) dCrop.findViewById(R.id.btnTop);
		Button dCamera = (Button) dCrop.findViewById(R.id.btnBottom);
		Button dWidget = (Button) dCrop.findViewById(R.id.btnWidgetBack);
		Button texture = (Button) dCrop.findViewById(R.id.btnTexture);

		dGallery.setText("Image Gallery");
		dCamera.setText("Camera Image");

		dGallery.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent,
						"Complete action using"), PICK_FROM_FILE);
				dCrop.dismiss();
			}
		});
		dWidget.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent packIntent = new Intent(
						Main.ACTION_WIDGET_BACK_PICK);
				startActivityForResult(
						Intent.createChooser(packIntent, "Widget Backgrounds"),
						PICK_FROM_WIDGET_BACK);
				dCrop.dismiss();
			}
		});
		texture.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent packIntent = new Intent(ACTION_PICK_TEXTURE);
				startActivityForResult(
						Intent.createChooser(packIntent, "Textures (WC)"),
						RESULT_TEXTURE);
				dCrop.dismiss();
			}
		});
		dCamera.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

				// The camera writes to this timestamped file on external storage, so the crop step
				// later reads the photo from mImageCaptureUri rather than from the result intent.
				mImageCaptureUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "tmp_avatar_"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg"));
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
						mImageCaptureUri);
				// startActivityForResult throws ActivityNotFoundException when no app handles
				// ACTION_IMAGE_CAPTURE. It is caught here, and the dialog is dismissed either way.
				try {
					intent.putExtra("return-data", true);

					startActivityForResult(intent, PICK_FROM_CAMERA);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				dCrop.dismiss();
			}
		});
		dCrop.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves both layers as they were.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		// The photo is already in the file named by mImageCaptureUri, so it goes straight to
		// cropping.
		case PICK_FROM_CAMERA:
			doCrop(null, 0);
			break;

		case CROP_FROM_CAMERA: {
			// doCrop asks CropImage to write its result under the internal name STORAGEBITMAP,
			// which is read back here into the selected layer only. The break skips the back-layer
			// assignment.
			if (layerSelected == FRONT) {
				originalBitmapFront = Utilities.readInternalBitmap(mContext,
						Main.STORAGEBITMAP);
				setImageBitmap(originalBitmapFront);
				break;
			}

			originalBitmapBack = Utilities.readInternalBitmap(mContext,
					Main.STORAGEBITMAP);
			setImageBitmap(originalBitmapBack);
		}
			break;

		case PICK_FROM_FILE: {
			// The picked content uri becomes the crop source for doCrop.
			mImageCaptureUri = data.getData();
			doCrop(null, 0);

			break;
		}
		// Loads the picked drawable from the other app's resources and sets it as the back view's
		// background, not as photoBack. mergeDown and save therefore never see it.
		case PICK_FROM_WIDGET_BACK: {
			String packName = data.getStringExtra("packName");
			// resID defaults to 0 when the extra is absent.
			int resID = data.getIntExtra("resID", 0);
			try {
				PackageManager manager = getPackageManager();
				Resources mResources = manager.getResourcesForApplication(packName);
				Drawable background = mResources.getDrawable(resID);
				mImageViewBack.setBackgroundDrawable(background);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		// A frame pick returns two resources from the same package: "resID" is the frame overlay
		// and "resID1" is the mask that shapes the picture under it. Only NameNotFoundException is
		// caught here; a drawable that is not a BitmapDrawable fails the casts below with a
		// ClassCastException.
		case PICK_FROM_PICTURE_FRAME: {
			String packName = data.getStringExtra("packName");
			int frameID = data.getIntExtra("resID", 0);
			int maskID = data.getIntExtra("resID1", 0);
			try {
				PackageManager manager = getPackageManager();
				Resources mResources = manager
						.getResourcesForApplication(packName);
				Drawable frameDrawable = mResources.getDrawable(frameID);
				Drawable maskDrawable = mResources.getDrawable(maskID);
				Bitmap frameBitmap = ((BitmapDrawable) frameDrawable)
						.getBitmap();
				Bitmap maskBitmap = ((BitmapDrawable) maskDrawable)
						.getBitmap();
				makeFrame(frameBitmap, maskBitmap);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		case RESULT_SHAPE_MASK:
			String packName = data.getStringExtra("packName");
			int resID = data.getIntExtra("resID", 0);
			try {
				PackageManager manager = getPackageManager();
				Resources mResources = manager
						.getResourcesForApplication(packName);
				Drawable d = mResources.getDrawable(resID);

				// makeShape is only called when the resource lookup returned a drawable.
				if (d != null) {
					makeShape(d);
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		// The texture pack name and resource id go to CropImage as extras, and the crop result
		// comes back under CROP_FROM_CAMERA like the photo sources.
		case RESULT_TEXTURE:

			String texturePack = data.getStringExtra("packName");
			int textureID = data.getIntExtra("resID", 0);
			doCrop(texturePack, textureID);

			break;
		default:
			break;
		}
	}

	/**
	 * Flattens both layers into one. When either layer is null the bitmaps stay as they are, and
	 * only the selection moves to the other layer.
	 */
	private void mergeDown() {
		if (photoBack == null) {
			layerSelected = FRONT;
		} else if (photoFront == null) {
			layerSelected = BACK;
		} else {
			int frontWidth = photoFront.getWidth();
			int frontHeight = photoFront.getHeight();
			int backWidth = photoBack.getWidth();
			int backHeight = photoBack.getHeight();
			int width = 0;
			int height = 0;

			// The canvas takes the larger width and the larger height, and each layer is centred
			// on it. Front 100x50 over back 80x120 gives a 100x120 canvas with back at (10, 0) and
			// front at (0, 35). Back is drawn first, so front covers it.
			if (frontWidth > backWidth) {
				width = frontWidth;
			} else {
				width = backWidth;
			}
			if (frontHeight > backHeight) {
				height = frontHeight;
			} else {
				height = backHeight;
			}
			Bitmap combinedBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(combinedBitmap);

			int centerX = (width - backWidth) / 2;
			int centerY = (height - backHeight) / 2;
			c.drawBitmap(photoBack, centerX, centerY, null);

			centerX = (width - frontWidth) / 2;
			centerY = (height - frontHeight) / 2;
			c.drawBitmap(photoFront, centerX, centerY, null);

			// setting the imageView and resetting the buffered bitmaps
			// and also setting the Original Bitmaps image to the combined image
			if (layerSelected == FRONT) {
				setFrontBitmap(combinedBitmap);
				setBackBitmap(null);

				originalBitmapFront = combinedBitmap;
				originalBitmapBack = null;
			} else {
				setBackBitmap(combinedBitmap);
				setFrontBitmap(null);

				originalBitmapFront = null;
				originalBitmapBack = combinedBitmap;
			}
		}
	}

	/**
	 * Starts CropImage for the current mImageCaptureUri. packageName and resourceId are null and 0
	 * for photo sources and name the texture for texture picks. CropImage is told to write its
	 * result under STORAGEBITMAP with the icon's aspect ratio, and the result returns as
	 * CROP_FROM_CAMERA.
	 */
	private void doCrop(String packageName, int resourceId) {
		Intent intent = new Intent();

		intent.setClass(this, CropImage.class);

		intent.putExtra("packagename", packageName);
		intent.putExtra("resourceid", resourceId);

		intent.putExtra("output", Main.STORAGEBITMAP);

		intent.setData(mImageCaptureUri);
		intent.putExtra("aspectX", iconwidth);
		intent.putExtra("aspectY", iconheight);

		startActivityForResult(intent, CROP_FROM_CAMERA);
	}

	/**
	 * layerSelected is only ever set to FRONT or BACK, so exactly one branch runs. The original
	 * bitmaps are not touched here.
	 */
	private void setImageBitmap(Bitmap bitmap) {
		if (layerSelected == FRONT) {
			setFrontBitmap(bitmap);
		}
		if (layerSelected == BACK) {
			setBackBitmap(bitmap);
		}
	}

	private void setFrontBitmap(Bitmap bitmap) {
		photoFront = bitmap;
		mImageViewFront.setImageBitmap(bitmap);
	}

	private void setBackBitmap(Bitmap bitmap) {
		photoBack = bitmap;
		mImageViewBack.setImageBitmap(bitmap);
	}

	/**
	 * Renders the selected view into a new bitmap at the view's laid-out size. Bitmap.createBitmap
	 * throws IllegalArgumentException when that width or height is 0, as it is before layout.
	 */
	private Bitmap getBitmapFromView() {
		if (layerSelected == BACK) {
			Bitmap viewBitmap = Bitmap.createBitmap(mImageViewBack.getWidth(),
					mImageViewBack.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas cBit = new Canvas(viewBitmap);
			mImageViewBack.draw(cBit);

			layerBitmap = viewBitmap;
		}
		if (layerSelected == FRONT) {
			Bitmap viewBitmap = Bitmap.createBitmap(mImageViewFront.getWidth(),
					mImageViewFront.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas cBit = new Canvas(viewBitmap);
			mImageViewFront.draw(cBit);

			layerBitmap = viewBitmap;
		}
		return layerBitmap;
	}

	/**
	 * Draws an opaque rounded rectangle and then draws src with SRC_IN, which keeps src pixels
	 * only where the rectangle was drawn. The corners outside the radius come out transparent. The
	 * radius is in pixels of src.
	 */
	public Bitmap createRoundedCornerBitmap(float radius, Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		int color = Color.BLACK;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, w, h);

		paint.setColor(color);
		canvas.drawRoundRect(rect, radius, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);

		// no xfer mode for subsequent stuff
		paint.setXfermode(null);

		return result;

	}

	public void getMakedBitmap() {
	}

	/**
	 * Clears the 128 px preview, draws scaledPreview at move plus translate, and then draws the
	 * mask with p. makeFrame gives p DST_IN, so only the picture under the mask's opaque pixels
	 * remains. For example, scale 20 and move 0 put the 108 px picture at (10, 10), centred in the
	 * preview.
	 */
	public void drawFrame(Canvas c, Bitmap b, ImageView i, Paint p, Bitmap mask) {
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		c.drawBitmap(scaledPreview, faceMoveX + faceTranslateX, faceMoveY
				+ faceTranslateY, null);
		c.drawBitmap(mask, 0, 0, p);
		i.setImageBitmap(b);

	}

	/**
	 * Shows a dialog that previews the selected layer's original through a frame's mask at 128x128
	 * and renders the result at full size on save. An empty layer gets a message instead.
	 */
	private void makeFrame(final Bitmap frameBitmap, final Bitmap maskBitmap) {
		final Bitmap baseBitmap = getOriginalBitmap();
		if (baseBitmap == null) {
			String layer = "";
			if (layerSelected == FRONT) {
				layer = "front";
			} else {
				layer = "back";
			}
			Utilities.showdialog(mContext, "There is no " + layer
					+ " layer to edit", false);
		} else {
			final int height = baseBitmap.getHeight();
			final int width = baseBitmap.getWidth();

			Bitmap previewBitmap = Bitmap.createBitmap(128, 128,
					Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();

			final Dialog dScale = new Dialog(mContext,
					android.R.style.Theme_Translucent_NoTitleBar);
			dScale.setContentView(R.layout.scaledialog);
			Button saveScale = (Button) dScale.findViewById(R.id.btnSaveScale);
			Button cancelScale = (Button) dScale
					.findViewById(R.id.btnCancelScale);
			SeekBar sbScale = (SeekBar) dScale.findViewById(R.id.sbScaleBar);
			SeekBar sbMoveX = (SeekBar) dScale.findViewById(R.id.sbMoveXBar);
			SeekBar sbMoveY = (SeekBar) dScale.findViewById(R.id.sbMoveYBar);
			TextView txtScaleNum = (TextView) dScale
					.findViewById(R.id.txtScaleNumber);
			TextView txtMoveXNum = (TextView) dScale
					.findViewById(R.id.txtMoveXNumber);
			TextView txtMoveYNum = (TextView) dScale
					.findViewById(R.id.txtMoveYNumber);
			final ImageView ivImg = (ImageView) dScale
					.findViewById(R.id.ivResultRound);
			final ImageView ivImg1 = (ImageView) dScale
					.findViewById(R.id.ivResultRound1);
			final Canvas previewCanvas = new Canvas(previewBitmap);
			LinearLayout layerType = (LinearLayout) dScale
					.findViewById(R.id.llLayerType);
			// The frame editor hides the layout's layer-type row.
			layerType.setVisibility(View.GONE);

			// Offsets left over from an earlier shape or frame dialog are cleared so the preview
			// and save start centred.
			faceMoveX = 0;
			faceMoveY = 0;
			faceScale = 0;
			faceTranslateX = 0;
			faceTranslateY = 0;

			// The initial preview is the whole base scaled to 128x128 with the mask applied
			// through DST_IN. The frame image is shown on the second view.
			scaledPreview = Bitmap.createScaledBitmap(baseBitmap, 128, 128, true);
			final Bitmap scaledMask = Bitmap.createScaledBitmap(maskBitmap,
					128, 128, true);
			previewCanvas.drawBitmap(scaledPreview, 0, 0, null);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			previewCanvas.drawBitmap(scaledMask, 0, 0, paint);

			ivImg.setImageBitmap(previewBitmap);
			ivImg1.setImageBitmap(frameBitmap);

			saveScale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Maps preview pixels to base pixels. For a 512x256 base, xScale is 4 and
					// yScale is 2. With faceScale 20, faceMoveX 5 and faceTranslateX 10, the
					// picture is scaled to 432x216 and drawn at x = 60, y = 20.
					double xScale = width / 128.0;
					double yScale = height / 128.0;

					Bitmap resultBitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					Canvas resultCanvas = new Canvas(resultBitmap);
					Bitmap b = Bitmap.createScaledBitmap(baseBitmap, (int) ((128 - faceScale) * xScale),
							(int) ((128 - faceScale) * yScale), true);
					resultCanvas.drawBitmap(b, (int) (faceMoveX * xScale + faceTranslateX
							* xScale), (int) (faceMoveY * yScale + faceTranslateY
							* yScale), null);

					// The mask is stretched to the full base size and applied with DST_IN, and
					// then the frame is drawn over it without a paint mode. The result replaces
					// only the shown bitmap of the selected layer, so reset can undo it.
					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.DST_IN));
					b = Bitmap.createScaledBitmap(maskBitmap, width, height,
							true);
					resultCanvas.drawBitmap(b, 0, 0, paint);
					b = Bitmap.createScaledBitmap(frameBitmap, width, height,
							true);
					resultCanvas.drawBitmap(b, 0, 0, null);

					setImageBitmap(resultBitmap);
					dScale.dismiss();
				}
			});

			cancelScale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dScale.dismiss();
				}
			});

			// Each progress step shrinks the 128 px preview by one pixel, down to 28 px at 100.
			// Progress is set before the listener is attached, so this initial value fires no
			// callback.
			sbScale.setMax(100);
			sbScale.setKeyProgressIncrement(1);
			sbScale.setProgress(0);

			sbScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtScaleNum.setText("Scale: -" + String.valueOf(progress));
					faceScale = progress;
					scaledPreview = Bitmap.createScaledBitmap(baseBitmap, 128
							- progress, 128 - progress, true);
					// Half the shrink moves the smaller picture right and down, so that it stays
					// centred at zero move.
					faceTranslateX = progress / 2;
					faceTranslateY = progress / 2;
					drawFrame(previewCanvas, previewBitmap, ivImg, paint, scaledMask);
				}
			});
			// Progress 0 to 70 maps to a move of -35 to 35. The bar starts at 35, which is no
			// move.
			sbMoveX.setMax(70);
			sbMoveX.setKeyProgressIncrement(1);
			sbMoveX.setProgress(35);

			sbMoveX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtMoveXNum.setText("Move X: "
							+ String.valueOf(progress - 35));
					faceMoveX = progress - 35;
					drawFrame(previewCanvas, previewBitmap, ivImg, paint, scaledMask);
				}

			});
			sbMoveY.setMax(70);
			sbMoveY.setKeyProgressIncrement(1);
			sbMoveY.setProgress(35);

			sbMoveY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtMoveYNum.setText("Move Y: "
							+ String.valueOf(progress - 35));
					faceMoveY = progress - 35;
					drawFrame(previewCanvas, previewBitmap, ivImg, paint, scaledMask);
				}

			});

			dScale.show();
		}
	}

	/**
	 * Returns a 198 px square, which is 128 plus 35 on each side, matching the 35 offset used here
	 * and subtracted in drawShape. The mask is scaled to 128 - progress and drawn through p.
	 */
	private Bitmap getScaledShape(Paint p, int progress, Bitmap maskBitmap) {
		Bitmap b = Bitmap.createBitmap(198, 198, Bitmap.Config.ARGB_8888);
		Bitmap scaledShape = Bitmap.createScaledBitmap(maskBitmap, 128 - progress,
				128 - progress, true);
		Canvas c = new Canvas(b);

		// For inside mode the square is filled with a fixed colour, and p's DST_OUT then punches
		// the shape out of it, so the picture shows only through the shape. For outside mode the
		// background is transparent and the shape is drawn as is.
		if (maskType == 0) {
			c.drawColor(0xff161616);
		} else {
			c.drawColor(Color.TRANSPARENT);
		}
		// At progress 20 the 108 px shape is drawn at 45. After the -35 shift in drawShape it lands
		// at 10, centred in the 128 preview.
		c.drawBitmap(scaledShape, progress / 2 + 35, progress / 2 + 35, p);
		return b;
	}

	/**
	 * The translate terms cancel, so the square is drawn at move minus 35. Across the move range
	 * from -35 to 35 it spans from -70..128 to 0..198, so the 128 px preview is always fully
	 * covered. The result goes to the overlay view above the base image.
	 */
	private void drawShape(Canvas c, Bitmap b, ImageView i) {
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		c.drawBitmap(scaledPreview, faceMoveX + faceTranslateX - 35 - faceTranslateX,
				faceMoveY + faceTranslateY - 35 - faceTranslateY, null);

		i.setImageBitmap(b);

	}

	/**
	 * The base for the shape and frame editors is the selected layer's original, not its current
	 * bitmap. Chained shape or frame saves therefore each start again from the original.
	 */
	private Bitmap getOriginalBitmap() {
		return (layerSelected == FRONT) ? originalBitmapFront
				: originalBitmapBack;
	}

	/**
	 * Shows a dialog that positions and scales a shape mask over the selected layer's original, in
	 * inside or outside mode. On save it cuts the full-size base with the mask. An empty layer
	 * gets a message instead.
	 */
	private void makeShape(Drawable d) {
		final Bitmap baseBitmap = getOriginalBitmap();
		if (baseBitmap == null) {
			String layer = "";
			if (layerSelected == FRONT) {
				layer = "front";
			} else {
				layer = "back";
			}
			Utilities.showdialog(mContext, "There is no " + layer
					+ " layer to edit", false);
		} else {
			final int height = baseBitmap.getHeight();
			final int width = baseBitmap.getWidth();

			Bitmap previewBitmap = Bitmap.createBitmap(128, 128,
					Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();

			final Dialog dScale = new Dialog(mContext,
					android.R.style.Theme_Translucent_NoTitleBar);
			dScale.setContentView(R.layout.scaledialog);
			Button saveScale = (Button) dScale.findViewById(R.id.btnSaveScale);
			Button cancelScale = (Button) dScale
					.findViewById(R.id.btnCancelScale);
			SeekBar sbScale = (SeekBar) dScale.findViewById(R.id.sbScaleBar);
			SeekBar sbMoveX = (SeekBar) dScale.findViewById(R.id.sbMoveXBar);
			SeekBar sbMoveY = (SeekBar) dScale.findViewById(R.id.sbMoveYBar);
			TextView txtScaleNum = (TextView) dScale
					.findViewById(R.id.txtScaleNumber);
			TextView txtMoveXNum = (TextView) dScale
					.findViewById(R.id.txtMoveXNumber);
			TextView txtMoveYNum = (TextView) dScale
					.findViewById(R.id.txtMoveYNumber);
			final ImageView ivImg = (ImageView) dScale
					.findViewById(R.id.ivResultRound);
			final ImageView ivImg1 = (ImageView) dScale
					.findViewById(R.id.ivResultRound1);
			final Canvas previewCanvas = new Canvas(previewBitmap);
			Button insideMask = (Button) dScale.findViewById(R.id.btnMaskInside);
			Button outsideMask = (Button) dScale
					.findViewById(R.id.btnMaskOutside);

			faceMoveX = 0;
			faceMoveY = 0;
			faceScale = 0;
			faceTranslateX = 0;
			faceTranslateY = 0;

			// The picked drawable must be a BitmapDrawable; any other type fails this cast with a
			// ClassCastException.
			final Bitmap maskBitmap = ((BitmapDrawable) d).getBitmap();

			// The paint mode follows the remembered maskType, so the first preview matches the
			// last choice made.
			if (maskType == 0) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			} else {
				paint.setXfermode(null);
			}
			// The untouched base goes in the lower view, and the shape overlay built by drawShape
			// goes in the upper view.
			ivImg.setImageBitmap(baseBitmap);
			scaledPreview = getScaledShape(paint, 0, maskBitmap);
			drawShape(previewCanvas, previewBitmap, ivImg1);

			// The overlay is rebuilt at the current faceScale so switching modes keeps the chosen
			// size.
			insideMask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					maskType = 0;
					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.DST_OUT));
					scaledPreview = getScaledShape(paint, faceScale, maskBitmap);
					drawShape(previewCanvas, previewBitmap, ivImg1);
				}
			});
			outsideMask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					maskType = 1;
					paint.setXfermode(null);
					scaledPreview = getScaledShape(paint, faceScale, maskBitmap);
					drawShape(previewCanvas, previewBitmap, ivImg1);

				}
			});

			saveScale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Bitmap resultBitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					Bitmap b;
					Canvas resultCanvas = new Canvas(resultBitmap);

					// Outside mode draws the base and then erases it with DST_OUT wherever the
					// scaled mask is opaque, which leaves a hole shaped like the mask. Position
					// and size use the same preview-to-base mapping as makeFrame.
					if (maskType == 1) {
						resultCanvas.drawBitmap(baseBitmap, 0, 0, null);
						paint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.DST_OUT));

						double xScale = width / 128.0;
						double yScale = height / 128.0;

						b = Bitmap.createScaledBitmap(maskBitmap, (int) ((128 - faceScale) * xScale),
								(int) ((128 - faceScale) * yScale), true);

						resultCanvas.drawBitmap(b,
								(int) (faceMoveX * xScale + faceTranslateX * xScale),
								(int) (faceMoveY * yScale + faceTranslateY * yScale),
								paint);
						setImageBitmap(resultBitmap);
					} else if (maskType == 0) {
						paint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.SRC_IN));

						double xScale = width / 128.0;
						double yScale = height / 128.0;

						b = Bitmap.createScaledBitmap(maskBitmap, (int) ((128 - faceScale) * xScale),
								(int) ((128 - faceScale) * yScale), true);

						resultCanvas.drawBitmap(b,
								(int) (faceMoveX * xScale + faceTranslateX * xScale),
								(int) (faceMoveY * yScale + faceTranslateY * yScale),
								null);
						resultCanvas.drawBitmap(baseBitmap, 0, 0, paint);

						setImageBitmap(resultBitmap);
					}

					dScale.dismiss();
				}
			});

			cancelScale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dScale.dismiss();
				}
			});

			// Works the same way as the frame dialog's scale bar, but it rebuilds the 198 px shape
			// square rather than shrinking the picture.
			sbScale.setMax(100);
			sbScale.setKeyProgressIncrement(1);
			sbScale.setProgress(0);

			sbScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtScaleNum.setText("Scale: -" + String.valueOf(progress));
					faceScale = progress;
					scaledPreview = getScaledShape(paint, progress, maskBitmap);
					faceTranslateX = progress / 2;
					faceTranslateY = progress / 2;
					drawShape(previewCanvas, previewBitmap, ivImg1);
				}
			});
			sbMoveX.setMax(70);
			sbMoveX.setKeyProgressIncrement(1);
			sbMoveX.setProgress(35);

			sbMoveX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtMoveXNum.setText("Move X: "
							+ String.valueOf(progress - 35));
					faceMoveX = progress - 35;
					drawShape(previewCanvas, previewBitmap, ivImg1);
				}

			});
			sbMoveY.setMax(70);
			sbMoveY.setKeyProgressIncrement(1);
			sbMoveY.setProgress(35);

			sbMoveY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					txtMoveYNum.setText("Move Y: "
							+ String.valueOf(progress - 35));
					faceMoveY = progress - 35;
					drawShape(previewCanvas, previewBitmap, ivImg1);
				}

			});

			dScale.show();
		}
	}
}
