/*
 * Lets the user fit a layer photo into a shape mask, optionally with a frame drawn over it, and
 * hands the result to main.setIconBitmap. makeFrame and makeShape each build a small preview whose
 * longest side is 128, reset the offset fields and scale the mask to fit. They then open a dialog
 * whose sliders update the shared fields faceMoveX/Y, faceScale and faceTranslateX/Y and redraw
 * through drawFrame or drawShape. On Save, the preview-space mask position is multiplied by the
 * photo-to-preview ratio to render at full resolution. drawFrame and drawShape read scaledMask,
 * scaledFrame, masksize, xwidth and yheight, so they work only after a make method has set those
 * fields.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

public class ShapeMasker {
	/**
	 * Offsets in preview pixels added to the mask's centered position: faceMoveX/Y come from the
	 * move sliders (-35..35), faceScale is how far the mask is shrunk, and faceTranslateX/Y hold
	 * half of that so the shrunk mask stays centered; both make methods reset all five to 0.
	 */
	int faceMoveX = 0;
	int faceMoveY = 0;
	int faceScale = 0;
	int faceTranslateX = 0;
	int faceTranslateY = 0;

	private Context mContext;
	private Bitmap layerPhoto;
	/**
	 * Preview width and height (longest side 128, the other in proportion) and the side of the
	 * square mask, which is the shorter of the two; an 800x600 photo gives 128x96 and masksize 96.
	 */
	int xwidth, yheight, masksize;
	private static final int INSIDE = 0;
	private static final int OUTSIDE = 1;

	/**
	 * Read by drawShape and the makeShape save; it is not reset when makeShape opens, so the last
	 * INSIDE/OUTSIDE choice carries over to the next dialog.
	 */
	private int maskType = INSIDE;
	/**
	 * Mask and frame at masksize minus faceScale, rebuilt by the scale slider and read by every
	 * redraw.
	 */
	private Bitmap scaledFrame, scaledMask;
	/**
	 * Dithering and bitmap filtering with the default source-over mode, used where a bitmap is
	 * drawn as is rather than composited.
	 */
	private final Paint filterPaint;
	private final Main main;

	ShapeMasker(final Bitmap layerPhoto, final Context mContext,
			final Main main) {
		super();
		this.mContext = mContext;
		this.layerPhoto = layerPhoto;
		this.main = main;

		filterPaint = new Paint();
		filterPaint.setFlags(Paint.DITHER_FLAG);
		filterPaint.setFilterBitmap(true);

	}

	/**
	 * Rebuilds the whole preview on each call in a fixed order: clear, mask, photo, frame, black
	 * fill. The photo uses the caller's paint, which makeFrame sets to SRC_IN, so it only shows
	 * where the mask already put alpha; drawing the photo before the mask would leave nothing of
	 * it.
	 */
	public void drawFrame(final Canvas canvas, final Bitmap bitmap,
			final ImageView imageView, final Paint paint, Bitmap base) {
		// After clearing, the mask's top-left is the centered position plus the slider offsets;
		// for a 128x96 preview with masksize 96 it starts at (16, 0).
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR); // Make everything transparent
											// background

		canvas.drawBitmap(scaledMask, (xwidth - masksize) / 2 + faceMoveX
				+ faceTranslateX, (yheight - masksize) / 2 + faceMoveY
				+ faceTranslateY, filterPaint);

		// The photo is 60% of the preview and centered; the int cast applies to the difference
		// before the integer halving, so for 128x96 the 76x57 base lands at (25, 19).
		canvas.drawBitmap(base, (int) (xwidth - xwidth * .6) / 2,
				(int) (yheight - yheight * .6) / 2, paint);
		// Drawn at the mask's exact position and size with source-over, so the frame covers the
		// edge of the masked photo.
		canvas.drawBitmap(scaledFrame, (xwidth - masksize) / 2 + faceMoveX
				+ faceTranslateX, (yheight - masksize) / 2 + faceMoveY
				+ faceTranslateY, filterPaint);
		// DST_OVER paints black only behind pixels that are still transparent, so mask, photo and
		// frame keep their look and only the rest goes black.
		canvas.drawColor(Color.BLACK, Mode.DST_OVER); // Fill the uncovered
														// area with black
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Opens the frame editor; frameBitmap and maskBitmap are both scaled to the same square and
	 * drawn at the same point.
	 */
	public void makeFrame(final Bitmap frameBitmap, final Bitmap maskBitmap) {
		// With no layer only a message is shown and no dialog opens.
		if (layerPhoto == null) {
			Utilities.showdialog(mContext, "There is no layer to edit",
					false);
			return;
		}
		final int width = layerPhoto.getWidth();
		final int height = layerPhoto.getHeight();

		// Gets SRC_IN below and draws the photo in both the preview and the saved icon.
		final Paint paint = new Paint();
		paint.setFlags(Paint.DITHER_FLAG);
		paint.setFilterBitmap(true);

		final Dialog dScale = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar);

		dScale.setContentView(R.layout.scaledialog);
		final Button saveScale = (Button) dScale
				.findViewById(R.id.btnSaveScale);
		final Button cancelScale = (Button) dScale
				.findViewById(R.id.btnCancelScale);

		final SeekBar sbScale = (SeekBar) dScale.findViewById(R.id.sbScaleBar);
		final SeekBar sbMoveX = (SeekBar) dScale.findViewById(R.id.sbMoveXBar);
		final SeekBar sbMoveY = (SeekBar) dScale.findViewById(R.id.sbMoveYBar);

		final TextView txtScaleNum = (TextView) dScale
				.findViewById(R.id.txtScaleNumber);
		final TextView txtMoveXNum = (TextView) dScale
				.findViewById(R.id.txtMoveXNumber);
		final TextView txtMoveYNum = (TextView) dScale
				.findViewById(R.id.txtMoveYNumber);

		final ImageView ivImg = (ImageView) dScale
				.findViewById(R.id.ivResultRound);
		final ImageView ivImg1 = (ImageView) dScale
				.findViewById(R.id.ivResultRound1);
		final LinearLayout layerType = (LinearLayout) dScale.findViewById(R.id.llLayerType);
		
		layerType.setVisibility(View.GONE);

		// Zeroed so each dialog starts centered and unscaled, matching the sliders' start
		// positions; those are set before their listeners, so no callback runs to set these.
		faceMoveX = 0;
		faceMoveY = 0;
		faceScale = 0;
		faceTranslateX = 0;
		faceTranslateY = 0;

		// Longest side becomes 128 and the other follows the aspect ratio, truncated; a 600x800
		// photo gives 96x128.
		xwidth = layerPhoto.getHeight() > layerPhoto.getWidth() ? (int) (1.0
				* layerPhoto.getWidth() / layerPhoto.getHeight() * 128) : 128;
		yheight = layerPhoto.getWidth() > layerPhoto.getHeight() ? (int) (1.0
				* layerPhoto.getHeight() / layerPhoto.getWidth() * 128) : 128;
		// base is 60% of the preview, so the mask can be moved past the photo onto a margin that
		// the black fill later covers.
		final Bitmap base = Bitmap.createScaledBitmap(layerPhoto,
				(int) (xwidth * 0.6), (int) (yheight * 0.6), true);
		masksize = xwidth > yheight ? yheight : xwidth;
		scaledMask = Bitmap.createScaledBitmap(maskBitmap, masksize, masksize,
				true);
		scaledFrame = Bitmap.createScaledBitmap(frameBitmap, masksize,
				masksize, true);

		// Created once and reused by every slider redraw; the ImageView is handed this same
		// bitmap.
		final Bitmap previewBitmap = Bitmap.createBitmap(xwidth, yheight,
				Bitmap.Config.ARGB_8888);
		final Canvas previewCanvas = new Canvas(previewBitmap);
		// Must be set before the first drawFrame so the photo is clipped to the mask.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		drawFrame(previewCanvas, previewBitmap, ivImg, paint, base);

		saveScale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (Utilities.canSave(mContext)) {

					// Preview-to-photo ratios; an 800x600 photo shown at 128x96 gives 6.25 for
					// both.
					final double xScale = (1.0 * width) / xwidth;
					final double yScale = (1.0 * height) / yheight;

					// Output is the current mask size in photo pixels: masksize 96 and faceScale
					// 10 give (int)(86 * 6.25) = 537.
					final int newWidth = (int) ((masksize - faceScale) * xScale);
					final int newHeight = (int) ((masksize - faceScale) * yScale);

					final Bitmap resultBitmap = Bitmap.createBitmap(newWidth,
							newHeight, Bitmap.Config.ARGB_8888);

					final Canvas resultCanvas = new Canvas(resultBitmap);

					{
						// The mask fills the whole output, so the output's origin is the mask's
						// top-left corner.
						final Bitmap scaledBit = Bitmap.createScaledBitmap(
								maskBitmap, newWidth, newHeight, true);
						resultCanvas.drawBitmap(scaledBit, 0.0f, 0.0f, filterPaint);
					}
					{
						// Same 60% centered photo as in the preview, at photo scale; subtracting
						// the mask position in photo pixels moves the part under the mask to the
						// output origin.
						final Bitmap scaledBit = Bitmap.createScaledBitmap(
								layerPhoto, (int) (width * 0.6),
								(int) (height * 0.6), true);

						final int offsetX= -(int) (((xwidth - masksize) / 2 + faceMoveX
								+ faceTranslateX) * xScale);
						final int offsetY= -(int) (((yheight - masksize) / 2 + faceMoveY
								+ faceTranslateY) * yScale);
						// Drawn with the SRC_IN paint, so only pixels over mask alpha stay; unlike
						// the preview there is no black fill, so the area outside the shape stays
						// transparent.
						resultCanvas.drawBitmap(
								scaledBit,
								offsetX 
										+ (int) (width - width * 0.6) / 2,
								offsetY 
										+ (int) (height - height * 0.6) / 2,
								paint);
					}
					{


						final Bitmap outputFrame = Bitmap.createScaledBitmap(
								frameBitmap, newWidth, newHeight, true);
						resultCanvas.drawBitmap(outputFrame, 0.0f, 0.0f, filterPaint);
					}

					main.setIconBitmap(resultBitmap);
					
					dScale.dismiss();
				}

				else {
					// When saving is not allowed the purchase dialog opens and the editor stays
					// open with its settings.
					Utilities.showPurchaseDialog(main);

				}

			}

		});

		cancelScale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				dScale.dismiss();
			}

		});

		// Scale bar shrinks the mask by 0 to 100 preview pixels.
		sbScale.setMax(100);
		sbScale.setKeyProgressIncrement(1);
		sbScale.setProgress(0);

		sbScale.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(final SeekBar seekBar,
					final int progress, final boolean fromUser) {

				// Keeps the bitmap size positive, which createScaledBitmap needs; with masksize
				// 96, progress 96 to 100 is ignored and the previous values stay.
				if (masksize - progress > 0) {
					txtScaleNum.setText("Scale: -" + String.valueOf(progress));
					faceScale = progress;

					scaledMask = Bitmap.createScaledBitmap(maskBitmap, masksize
							- progress, masksize - progress, true);
					scaledFrame = Bitmap.createScaledBitmap(frameBitmap,
							masksize - progress, masksize - progress, true);

					// Shrinking by progress shifts the square's center by progress/2, so adding
					// half keeps it centered; progress 10 draws an 86px mask 5px further right and
					// down.
					faceTranslateX = progress / 2;
					faceTranslateY = progress / 2;

					drawFrame(previewCanvas, previewBitmap, ivImg, paint, base);
				}
			}
		});

		// Range 0..70 with 35 as the middle gives offsets of -35..+35 preview pixels.
		sbMoveX.setMax(70);
		sbMoveX.setKeyProgressIncrement(1);
		sbMoveX.setProgress(35);

		sbMoveX.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(final SeekBar seekBar,
					final int progress, final boolean fromUser) {

				txtMoveXNum.setText("Move X: "
						+ String.valueOf(progress - 35));
				// The saved output scales this same offset by xScale.
				faceMoveX = progress - 35;

				drawFrame(previewCanvas, previewBitmap, ivImg, paint, base);
			}
		});

		sbMoveY.setMax(70);
		sbMoveY.setKeyProgressIncrement(1);
		sbMoveY.setProgress(35);

		sbMoveY.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(final SeekBar seekBar,
					final int progress, final boolean fromUser) {

				txtMoveYNum.setText("Move Y: "
						+ String.valueOf(progress - 35));
				faceMoveY = progress - 35;

				drawFrame(previewCanvas, previewBitmap, ivImg, paint, base);
			}
		});

		dScale.show();

	}

	/**
	 * INSIDE shows the photo through a mask-shaped hole in black; OUTSIDE lays the mask over the
	 * photo. The xfermode is left at DST_OVER on the shared paint, and the makeShape save sets its
	 * own mode before each use.
	 */
	public void drawShape(final Canvas canvas, final Bitmap bitmap,
			final ImageView imageView, final Paint paint, final Bitmap base) {

		if (maskType == INSIDE) {
			// SRC writes opaque black over everything, then DST_OUT with the mask erases it where
			// the mask has alpha.
			canvas.drawColor(Color.BLACK, Mode.SRC); // Fill with opaque black
			paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));

			canvas.drawBitmap(scaledMask, (xwidth - masksize) / 2 + faceMoveX
					+ faceTranslateX, (yheight - masksize) / 2 + faceMoveY
					+ faceTranslateY, paint);

			paint.setXfermode(new PorterDuffXfermode(Mode.DST_OVER));
			// DST_OVER puts the photo behind, so it is seen only through the hole; here base fills
			// the whole preview from (0, 0).
			canvas.drawBitmap(base, 0, 0, paint);
			imageView.setImageBitmap(bitmap);
		} else if (maskType == OUTSIDE) {

			// The mask stays on top and DST_OVER fills the photo in behind it, so the shape hides
			// the photo under it.
			canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR); // Make everything transparent
												// background
			canvas.drawBitmap(scaledMask, (xwidth - masksize) / 2 + faceMoveX
					+ faceTranslateX, (yheight - masksize) / 2 + faceMoveY
					+ faceTranslateY, filterPaint);

			paint.setXfermode(new PorterDuffXfermode(Mode.DST_OVER));
			canvas.drawBitmap(base, 0, 0, paint);
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * The drawable must be a BitmapDrawable; the cast below throws ClassCastException otherwise.
	 */
	public void makeShape(final Drawable drawable) {
		if (layerPhoto == null) {

			Utilities.showdialog(mContext,
					"There is no layer to edit", false);

		} else {
			final int width = layerPhoto.getWidth();
			final int height = layerPhoto.getHeight();

			// No flags or mode here; drawShape and the save handler set the xfermode before each
			// draw.
			final Paint paint = new Paint();

			final Dialog dScale = new Dialog(mContext,
					android.R.style.Theme_Translucent_NoTitleBar);

			dScale.setContentView(R.layout.scaledialog);
			final Button saveScale = (Button) dScale
					.findViewById(R.id.btnSaveScale);
			final Button cancelScale = (Button) dScale
					.findViewById(R.id.btnCancelScale);

			final SeekBar sbScale = (SeekBar) dScale
					.findViewById(R.id.sbScaleBar);
			final SeekBar sbMoveX = (SeekBar) dScale
					.findViewById(R.id.sbMoveXBar);
			final SeekBar sbMoveY = (SeekBar) dScale
					.findViewById(R.id.sbMoveYBar);

			final TextView txtScaleNum = (TextView) dScale
					.findViewById(R.id.txtScaleNumber);
			final TextView txtMoveXNum = (TextView) dScale
					.findViewById(R.id.txtMoveXNumber);
			final TextView txtMoveYNum = (TextView) dScale
					.findViewById(R.id.txtMoveYNumber);

			final ImageView ivImg1 = (ImageView) dScale
					.findViewById(R.id.ivResultRound1);

			final Button insideMask = (Button) dScale
					.findViewById(R.id.btnMaskInside);
			final Button outsideMask = (Button) dScale
					.findViewById(R.id.btnMaskOutside);

			faceMoveX = 0;
			faceMoveY = 0;
			faceScale = 0;
			faceTranslateX = 0;
			faceTranslateY = 0;

			final Bitmap maskBitmap = ((BitmapDrawable) drawable).getBitmap();

			xwidth = layerPhoto.getHeight() > layerPhoto.getWidth() ? (int) (1.0
					* layerPhoto.getWidth()
					/ layerPhoto.getHeight() * 128)
					: 128;
			yheight = layerPhoto.getWidth() > layerPhoto.getHeight() ? (int) (1.0
					* layerPhoto.getHeight()
					/ layerPhoto.getWidth()
					* 128)
					: 128;
			// Unlike makeFrame the photo fills the full preview, matching the save paths that draw
			// the whole photo at full size.
			final Bitmap base = Bitmap.createScaledBitmap(layerPhoto, xwidth,
					yheight, true);
			masksize = xwidth > yheight ? yheight : xwidth;
			scaledMask = Bitmap.createScaledBitmap(maskBitmap, masksize,
					masksize, true);

			final Bitmap previewBitmap = Bitmap.createBitmap(xwidth, yheight,
					Bitmap.Config.ARGB_8888);
			final Canvas previewCanvas = new Canvas(previewBitmap);

			drawShape(previewCanvas, previewBitmap, ivImg1, paint, base);

			// Each mode button rebuilds the mask at the current scale and redraws in the new mode.
			insideMask.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					maskType = INSIDE;
					scaledMask = Bitmap.createScaledBitmap(maskBitmap, masksize
							- faceScale, masksize - faceScale, true);
					drawShape(previewCanvas, previewBitmap, ivImg1, paint, base);
				}
			});

			outsideMask.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					maskType = OUTSIDE;

					scaledMask = Bitmap.createScaledBitmap(maskBitmap, masksize
							- faceScale, masksize - faceScale, true);
					drawShape(previewCanvas, previewBitmap, ivImg1, paint, base);
				}
			});

			saveScale.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (Utilities.canSave(mContext)) {
						final double xScale = (1.0 * width) / xwidth;
						final double yScale = (1.0 * height) / yheight;

						// The output keeps the full photo size: the photo is copied, then the mask
						// erases it with DST_OUT at the mask's position in photo pixels.
						if (maskType == OUTSIDE) {
							final Bitmap resultBitmap = Bitmap.createBitmap(width,
									height, Bitmap.Config.ARGB_8888);
							final Canvas resultCanvas = new Canvas(resultBitmap);

							{
								resultCanvas.drawBitmap(layerPhoto, 0.0f, 0.0f,
										filterPaint);
							}
							paint.setXfermode(new PorterDuffXfermode(
									Mode.DST_OUT));
							{
								final int newWidth = (int) ((masksize - faceScale) * xScale);
								final int newHeight = (int) ((masksize - faceScale) * yScale);

								final Bitmap scaledBit = Bitmap
										.createScaledBitmap(maskBitmap,
												newWidth, newHeight, true);

								// Preview position times ratio; for 800x600 with no offsets this
								// gives (16 * 6.25, 0) = (100, 0).
								resultCanvas.drawBitmap(
										scaledBit,
										(int) (((xwidth - masksize) / 2
												+ faceMoveX + faceTranslateX)
												* xScale),
										(int) (((yheight - masksize) / 2
												+ faceMoveY + faceTranslateY)
												* yScale), paint);

							}
							main.setIconBitmap(resultBitmap);
						} else if (maskType == INSIDE) {
							final int newWidth = (int) ((masksize - faceScale) * xScale);
							final int newHeight = (int) ((masksize - faceScale) * yScale);

							final Bitmap resultBitmap = Bitmap.createBitmap(
									newWidth, newHeight,
									Bitmap.Config.ARGB_8888);
							final Canvas resultCanvas = new Canvas(resultBitmap);

							{
								paint.setXfermode(new PorterDuffXfermode(
										Mode.DST_IN));
								final Bitmap scaledBit = Bitmap
										.createScaledBitmap(maskBitmap,
												newWidth, newHeight, true);

								resultCanvas.drawBitmap(
										layerPhoto,
										-(int) (((xwidth - masksize) / 2
												+ faceMoveX + faceTranslateX)
												* xScale),
										-(int) (((yheight - masksize) / 2
												+ faceMoveY + faceTranslateY)
												* yScale), filterPaint);

								resultCanvas.drawBitmap(scaledBit, 0.0f, 0.0f, paint);
							}
							 main.setIconBitmap(resultBitmap);

						}
						// Reached from both modes once the icon has been handed to main.
						dScale.dismiss();
					}

					else {
						Utilities.showPurchaseDialog(main);

					}

				}

			});

			cancelScale.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					dScale.dismiss();
				}

			});

			sbScale.setMax(100);
			sbScale.setKeyProgressIncrement(1);
			sbScale.setProgress(0);

			sbScale.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(final SeekBar seekBar,
						final int progress, final boolean fromUser) {

					// Same size guard as the frame editor, since the mask is rebuilt at masksize
					// minus progress.
					if (masksize - progress > 0) {
						txtScaleNum.setText("Scale: -"
								+ String.valueOf(progress));
						faceScale = progress;

						scaledMask = Bitmap.createScaledBitmap(maskBitmap,
								masksize - progress, masksize - progress, true);

						faceTranslateX = progress / 2;
						faceTranslateY = progress / 2;

						drawShape(previewCanvas, previewBitmap, ivImg1, paint, base);
					}
				}
			});

			sbMoveX.setMax(70);
			sbMoveX.setKeyProgressIncrement(1);
			sbMoveX.setProgress(35);

			sbMoveX.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(final SeekBar seekBar,
						final int progress, final boolean fromUser) {

					txtMoveXNum.setText("Move X: "
							+ String.valueOf(progress - 35));
					faceMoveX = progress - 35;

					drawShape(previewCanvas, previewBitmap, ivImg1, paint, base);
				}
			});

			sbMoveY.setMax(70);
			sbMoveY.setKeyProgressIncrement(1);
			sbMoveY.setProgress(35);

			sbMoveY.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(final SeekBar seekBar,
						final int progress, final boolean fromUser) {

					txtMoveYNum.setText("Move Y: "
							+ String.valueOf(progress - 35));
					faceMoveY = progress - 35;

					drawShape(previewCanvas, previewBitmap, ivImg1, paint, base);
				}
			});

			dScale.show();

		}

	}

}
