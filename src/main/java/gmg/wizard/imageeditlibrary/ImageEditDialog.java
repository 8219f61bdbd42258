/*
 * Shows an image-effects dialog over a working bitmap, result, which starts as the ImageView's
 * bitmap or the library icon. Each effect button opens a second dialog whose seek bars and
 * optional colour fill an int array. Its process buttons run the Effect on result, on a worker
 * thread when a progress view exists. Its save button makes that output the new result, so effects
 * stack. getSave, getResult and getDialog expose the main save button, the final bitmap and the
 * dialog.
 */
package gmg.wizard.imageeditlibrary;

import afzkl.development.mColorPicker.ColorPickerDialog;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.imageeditlibrary.R;

import java.util.Arrays;

/**
 * Image effects editor: a dialog (dialogimageedit) with the original and the result; each effect
 * button opens that effect's dialog, which computes the effect on the result and may save it back.
 */
public class ImageEditDialog {

	/** Makes a new bitmap from b with the effect dialog's bar values (its colour last). */
	private interface Effect {
		/**
		 * v has one slot per seek bar, in the order their ids are passed, plus the final slot;
		 * drop shadow, for example, gets x, y, radius and colour in v[0] to v[3]. Each run
		 * receives a copy.
		 */
		Bitmap apply(Bitmap b, int[] v);
	}

	// bit shifts of red, green, blue and alpha in an ARGB pixel, the order of ColorMatrix's rows
	private static final int[] SHIFT = {16, 8, 0, 24};

	private final Context context;
	private final Dialog dialog;
	private final ImageView ivResult;
	private final Button save;
	/**
	 * result is where every effect starts and what getResult returns. Only reset and an effect
	 * dialog's save replace it, and no effect changes it in place because each builds a new
	 * bitmap.
	 */
	private Bitmap result;

	public ImageEditDialog(ImageView imageView, Context context) {
		this.context = context;
		// Only a BitmapDrawable yields pixels to edit; any other drawable, or none, falls back to
		// the library's icon resource.
		if (imageView != null && imageView.getDrawable() instanceof BitmapDrawable)
			result = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		if (result == null)
			result = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		// original is fixed here, so reset always returns to the starting image however many
		// effects were saved since.
		final Bitmap original = result;
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialogimageedit);
		((ImageView) dialog.findViewById(R.id.ivOriginalIE)).setImageBitmap(original);
		ivResult = (ImageView) dialog.findViewById(R.id.ivResultIE);
		ivResult.setImageBitmap(result);
		save = (Button) dialog.findViewById(R.id.btnSaveImage);
		View.OnClickListener dismiss = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		// Save and cancel both only close the dialog; cancel does not roll result back, so it
		// keeps every effect saved so far.
		save.setOnClickListener(dismiss);
		dialog.findViewById(R.id.btnCancelImage).setOnClickListener(dismiss);
		dialog.findViewById(R.id.btnResetImage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(original);
			}
		});

		// After the effect's button, layout, colour (0: none) and computation come the ids of its
		// dialog: original, result, process, save, cancel, the colour button if it has a colour,
		// then each seek bar with its label.
		effect(R.id.btnBlur, R.layout.dialogblur, 0xff000066, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// Blur has one bar, so v[0] is the radius and v[1] the colour slot.
				return glow(b, v[0], v[1]);
			}
		}, R.id.ivOriginalBlur, R.id.ivResultBlur, R.id.btnProcessBlur, R.id.btnSaveBlur, R.id.btnCancelBlur,
				R.id.btnColorBlur, R.id.sbBlurBar, R.id.txtBlurNumber);
		effect(R.id.btnBright, R.layout.dialogbrightness, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// Brightness adds the bar value to each colour channel; for example, 30 turns a
				// red of 100 into 130, clamped at 255.
				return scale(b, 1, 1, 1, 1, v[0], v[0], v[0]);
			}
		}, R.id.ivOriginalBright, R.id.ivResultBright, R.id.btnProcessBright, R.id.btnSaveBright, R.id.btnCancelBright,
				R.id.sbBrightBar, R.id.txtBrightNumber);
		effect(R.id.btnBlackWhite, R.layout.dialogbw, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				return saturation(b, 0);
			}
		}, R.id.ivOriginalBW, R.id.ivResultBW, R.id.btnProcessBW, R.id.btnSaveBW, R.id.btnCancelBW);
		effect(R.id.btnColorBoost, R.layout.dialogcolorboost, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// v[0] picks the channel and v[1] is a percent increase; for example, 50 gives a
				// factor of 1.5.
				return boost(b, v[0], 1 + v[1] / 100f);
			}
		}, R.id.ivOriginalCB, R.id.ivResultCB, R.id.btnProcessCB, R.id.btnSaveCB, R.id.btnCancelCB,
				R.id.sbTypeCBBar, R.id.txtTypeCBNumber, R.id.sbLevelCBBar, R.id.txtLevelCBNumber);
		effect(R.id.btnColorFilter, R.layout.dialogcolorfilter, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// Each bar is a percent of its channel; for example, 50 halves red and 100 leaves
				// it alone.
				return scale(b, v[0] / 100f, v[1] / 100f, v[2] / 100f, 1, 0, 0, 0);
			}
		}, R.id.ivOriginalCF, R.id.ivResultCF, R.id.btnProcessCF, R.id.btnSaveCF, R.id.btnCancelCF,
				R.id.sbRedCFBar, R.id.txtRedCFNumber, R.id.sbGreenCFBar, R.id.txtGreenCFNumber,
				R.id.sbBlueCFBar, R.id.txtBlueCFNumber);
		effect(R.id.btnContrast, R.layout.dialogcontrast, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// The bar is added to 100 percent; for example, 20 gives a factor of 1.2, and 0
				// leaves the image unchanged.
				return contrast(b, (100 + v[0]) / 100f);
			}
		}, R.id.ivOriginalContrast, R.id.ivResultContrast, R.id.btnProcessContrast, R.id.btnSaveContrast,
				R.id.btnCancelContrast, R.id.sbContrastBar, R.id.txtContrastNumber);
		effect(R.id.btnDropShadow, R.layout.dialogdropshadow, Color.BLACK, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// v[0] and v[1] are the x and y offsets, v[2] the blur radius and v[3] the shadow
				// colour.
				return drop(b, v[0], v[1], v[2], v[3]);
			}
		}, R.id.ivOriginalDrop, R.id.ivResultDrop, R.id.btnProcessDrop, R.id.btnSaveDrop, R.id.btnCancelDrop,
				R.id.btnColorDrop, R.id.sbDropXBar, R.id.txtXNumber, R.id.sbDropYBar, R.id.txtYNumber,
				R.id.sbDropRadiusBar, R.id.txtRadiusNumber);
		effect(R.id.btnEmboss, R.layout.dialogemboss, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// Ambient and specular are hundredths, so a bar at 50 gives 0.5; v[2] is the blur
				// radius in pixels.
				return emboss(b, v[0] / 100f, v[1] / 100f, v[2]);
			}
		}, R.id.ivOriginalEmboss, R.id.ivResultEmboss, R.id.btnProcessEmboss, R.id.btnSaveEmboss,
				R.id.btnCancelEmboss, R.id.sbAmbientBar, R.id.txtAmbient, R.id.sbSpecularBar, R.id.txtSpecular,
				R.id.sbBlurRadiusBar, R.id.txtBlurRadius);
		effect(R.id.btnGamma, R.layout.dialoggamma, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// Each bar is a gamma in hundredths; for example, 100 gives 1.0, which leaves that
				// channel unchanged.
				return gamma(b, v[0] / 100f, v[1] / 100f, v[2] / 100f);
			}
		}, R.id.ivOriginalGamma, R.id.ivResultGamma, R.id.btnProcessGamma, R.id.btnSaveGamma, R.id.btnCancelGamma,
				R.id.sbGammaRedBar, R.id.txtGammaRedNumber, R.id.sbGammaGreenBar, R.id.txtGammaGreenNumber,
				R.id.sbGammaBlueBar, R.id.txtGammaBlueNumber);
		effect(R.id.btnNegative, R.layout.dialognegative, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// Maps each channel c to 255 - c and leaves alpha as it is.
				return scale(b, -1, -1, -1, 1, 255, 255, 255);
			}
		}, R.id.ivOriginalNeg, R.id.ivResultNeg, R.id.btnProcessNeg, R.id.btnSaveNeg, R.id.btnCancelNeg);
		effect(R.id.btnOpacity, R.layout.dialogopacity, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// The bar is an alpha percent; for example, 50 halves every pixel's alpha.
				return scale(b, 1, 1, 1, v[0] / 100f, 0, 0, 0);
			}
		}, R.id.ivOriginalOpacity, R.id.ivResultOpacity, R.id.btnProcessOpacity, R.id.btnSaveOpacity,
				R.id.btnCancelOpacity, R.id.sbOpacityBar, R.id.txtOpacityNumber);
		effect(R.id.btnColorReplace, R.layout.dialogrcolor, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// v[0] is the depth in percent, and v[1] to v[3] are the target red, green and
				// blue.
				return replace(b, v[0] / 100f, v[1], v[2], v[3]);
			}
		}, R.id.ivOriginalRC, R.id.ivResultRC, R.id.btnProcessRC, R.id.btnSaveRC, R.id.btnCancelRC,
				R.id.sbDepthBar, R.id.txtDepthNumber, R.id.sbRedBar, R.id.txtRedNumber, R.id.sbGreenBar,
				R.id.txtGreenNumber, R.id.sbBlueBar, R.id.txtBlueNumber);
		effect(R.id.btnReflect, R.layout.dialogreflect, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				return reflect(b);
			}
		}, R.id.ivOriginalReflect, R.id.ivResultReflect, R.id.btnProcessReflect, R.id.btnSaveReflect,
				R.id.btnCancelReflect);
		effect(R.id.btnSat, R.layout.dialogsaturation, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				return saturation(b, v[0] / 100f);
			}
		}, R.id.ivOriginalSat, R.id.ivResultSat, R.id.btnProcessSat, R.id.btnSaveSat, R.id.btnCancelSat,
				R.id.sbSatBar, R.id.txtSatNumber);
		effect(R.id.btnShadeFilter, R.layout.dialogshade, 0xff000066, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// Shade has no bars, so v[0] is its colour slot, and each channel is scaled by the
				// colour's matching component over 255.
				return scale(b, Color.red(v[0]) / 255f, Color.green(v[0]) / 255f, Color.blue(v[0]) / 255f, 1, 0, 0, 0);
			}
		}, R.id.ivOriginalShade, R.id.ivResultShade, R.id.btnProcessShade, R.id.btnSaveShade, R.id.btnCancelShade,
				R.id.btnColorShade);
		effect(R.id.btnSharp, R.layout.dialogsharpen, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				return sharpen(b, v[0] / 100f);
			}
		}, R.id.ivOriginalSharp, R.id.ivResultSharp, R.id.btnProcessSharp, R.id.btnSaveSharp, R.id.btnCancelSharp,
				R.id.sbSharpBar, R.id.txtSharpNumber);
		effect(R.id.btnTint, R.layout.dialogtint, 0, new Effect() {
			public Bitmap apply(Bitmap b, int[] v) {
				// Rotates each pixel's hue by the bar value in degrees.
				return hue(b, v[0]);
			}
		}, R.id.ivOriginalTint, R.id.ivResultTint, R.id.btnProcessTint, R.id.btnSaveTint, R.id.btnCancelTint,
				R.id.sbTintBar, R.id.txtTintNumber);
	}

	public Button getSave() {
		return save;
	}

	public void Show() {
		dialog.show();
	}

	public Bitmap getResult() {
		return result;
	}

	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Updates the field and the preview together so they always show the same bitmap.
	 */
	private void setResult(Bitmap b) {
		result = b;
		ivResult.setImageBitmap(b);
	}

	/**
	 * Gives button a click handler that builds the effect's dialog from ids. ids[0] to ids[4] are
	 * the original view, result view, process, save and cancel, then the colour button when color
	 * is not 0, then seek bar and label pairs.
	 */
	private void effect(int button, final int layout, final int color, final Effect fx, final int... ids) {
		dialog.findViewById(button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A new dialog and value array are made on every click, so each opening starts
				// from the layout's defaults and drops any earlier unsaved output.
				final Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
				// The original pane shows result as it is now, including effects saved earlier.
				d.setContentView(layout);
				((ImageView) d.findViewById(ids[0])).setImageBitmap(result);
				// Bar pairs start after the five fixed ids, or after the colour button as well.
				// For example, drop shadow passes 12 ids, so first is 6 and v gets (12 - 6) / 2 +
				// 1 = 4 slots.
				int first = color == 0 ? 5 : 6;
				final int[] v = new int[(ids.length - first) / 2 + 1];
				// Seeding the last slot with the default colour lets an effect run before any
				// colour is picked. Shade has no bars, so its single slot is the colour.
				v[v.length - 1] = color;
				for (int i = first; i < ids.length; i += 2)
					bar(d, ids[i], ids[i + 1], v, (i - first) / 2);
				if (color != 0) {
					d.findViewById(ids[5]).setOnClickListener(new View.OnClickListener() {
						public void onClick(View x) {
							pickColor(v);
						}
					});
				}
				// A one-slot array lets the listeners share the latest processed bitmap; it stays
				// null until a run has finished.
				final Bitmap[] out = new Bitmap[1];
				// Sharpen's two stronger process buttons apply it two and three times.
				int[] process = {ids[2], R.id.btnProcessSharpBlur, R.id.btnProcessSharpBlur2};
				// Layouts without the sharpen ids give null from findViewById and are skipped, so
				// other effects have one process button with one pass.
				for (int i = 0; i < process.length; i++) {
					final int passes = i + 1;
					View p = d.findViewById(process[i]);
					if (p != null) {
						p.setOnClickListener(new View.OnClickListener() {
							public void onClick(View x) {
								// Cloning v freezes this run's settings, so moving a bar while a
								// worker thread computes does not change the values it reads.
								process(d, fx, v.clone(), passes, (ImageView) d.findViewById(ids[1]), out);
							}
						});
					}
				}
				d.findViewById(ids[3]).setOnClickListener(new View.OnClickListener() {
					public void onClick(View x) {
						// Saving before any run has finished leaves result unchanged.
						if (out[0] != null)
							setResult(out[0]);
						d.dismiss();
					}
				});
				d.findViewById(ids[4]).setOnClickListener(new View.OnClickListener() {
					public void onClick(View x) {
						d.dismiss();
					}
				});
				d.show();
			}
		});
	}

	/** Computes the effect on the result; off the UI thread while a progress view shows. */
	private void process(Dialog d, final Effect fx, final int[] v, final int passes, final ImageView ivR, final Bitmap[] out) {
		View pb = d.findViewById(R.id.progressBar);
		// Looks for a progress view under either id, and finding one decides whether the work runs
		// on a new thread.
		final View progress = pb != null ? pb : d.findViewById(R.id.pbSharpen);
		// src is taken when the button is pressed, so every run starts from result. Extra passes
		// feed the effect its own output; three passes of sharpen, for example, apply it three
		// times in a row.
		final Bitmap src = result;
		final Handler ui = new Handler(Looper.getMainLooper());
		Runnable work = new Runnable() {
			public void run() {
				Bitmap b = src;
				for (int i = 0; i < passes; i++)
					b = fx.apply(b, v);
				final Bitmap r = b;
				// out[0] and the view are only touched on the main looper, which also orders them
				// against the save button reading out[0].
				ui.post(new Runnable() {
					public void run() {
						out[0] = r;
						ivR.setImageBitmap(r);
						if (progress != null)
							progress.setVisibility(View.GONE);
					}
				});
			}
		};
		if (progress == null) {
			// Without a progress view the effect runs on the calling UI thread, and the posted
			// update runs after this click handler returns.
			work.run();
		} else {
			progress.setVisibility(View.VISIBLE);
			new Thread(work).start();
		}
	}

	/** Keeps v[k] and the label at the bar's value: its progress plus the offset in its tag. */
	private static void bar(Dialog d, int sb, int txt, final int[] v, final int k) {
		final TextView label = (TextView) d.findViewById(txt);
		// The label's layout text is kept as a prefix, so each update shows the prefix plus the
		// value instead of appending again.
		final CharSequence name = label.getText();
		SeekBar bar = (SeekBar) d.findViewById(sb);
		// A numeric tag shifts the range; for example, tag -100 with progress 0 to 200 gives
		// values -100 to 100. A tag that is not a number throws NumberFormatException.
		final int offset = bar.getTag() == null ? 0 : Integer.parseInt(bar.getTag().toString());
		SeekBar.OnSeekBarChangeListener l = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar s, int progress, boolean user) {
				v[k] = progress + offset;
				label.setText(name + String.valueOf(v[k]));
			}
			public void onStartTrackingTouch(SeekBar s) {
			}
			public void onStopTrackingTouch(SeekBar s) {
			}
		};
		bar.setOnSeekBarChangeListener(l);
		// One manual call fills v[k] and the label from the starting progress, so a run before the
		// bar is touched uses that value.
		l.onProgressChanged(bar, bar.getProgress(), false);
	}

	private void pickColor(final int[] v) {
		// The picker opens on the current colour slot, and only Ok writes the chosen colour back
		// into the array the process buttons clone.
		final ColorPickerDialog picker = new ColorPickerDialog(context, v[v.length - 1]);
		picker.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int which) {
				v[v.length - 1] = picker.getColor();
			}
		});
		picker.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int which) {
			}
		});
		picker.show();
	}

	// ---- effects ----

	private static int[] pixels(Bitmap b) {
		// Returns row-major ARGB ints, where pixel (x, y) is at y * w + x; every effect below uses
		// this layout.
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	private static Bitmap bitmap(int[] p, int w, int h) {
		// The output is always ARGB_8888, whatever config the source had.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.setPixels(p, 0, w, 0, 0, w, h);
		return b;
	}

	private static int channel(int c, int k) {
		// k follows SHIFT: 0 red, 1 green, 2 blue, 3 alpha. For example, 0x80FF4020 gives red 0xFF
		// and alpha 0x80.
		return (c >>> SHIFT[k]) & 0xff;
	}

	private static int clamp(float f) {
		// Rounds and clamps to one channel's range; for example, 300.4 becomes 255 and 12.6
		// becomes 13.
		return f < 0 ? 0 : f > 255 ? 255 : Math.round(f);
	}

	private static Bitmap matrix(Bitmap b, ColorMatrix m) {
		// getArray is the 4x5 matrix, row by row. In each row the first four entries multiply red,
		// green, blue and alpha and the fifth is added as an offset. Row order matches SHIFT, so
		// row 3 produces alpha.
		float[] a = m.getArray();
		int[] p = pixels(b);
		for (int i = 0; i < p.length; i++) {
			int o = 0;
			for (int row = 0; row < 4; row++) {
				float s = a[row * 5 + 4];
				for (int k = 0; k < 4; k++)
					s += a[row * 5 + k] * channel(p[i], k);
				// Each channel is clamped before shifting so it cannot spill into the next
				// channel's byte.
				o |= clamp(s) << SHIFT[row];
			}
			p[i] = o;
		}
		return bitmap(p, b.getWidth(), b.getHeight());
	}

	/** Scales red, green, blue and alpha, and adds tr, tg, tb to red, green and blue. */
	private static Bitmap scale(Bitmap b, float r, float g, float bl, float a, float tr, float tg, float tb) {
		// Only the diagonal and the first three offsets are set, so no channel mixes with another
		// and alpha gets no offset.
		return matrix(b, new ColorMatrix(new float[] {r, 0, 0, 0, tr, 0, g, 0, 0, tg, 0, 0, bl, 0, tb, 0, 0, 0, a, 0}));
	}

	private static Bitmap saturation(Bitmap b, float s) {
		ColorMatrix m = new ColorMatrix();
		// 0 gives grey from luminance, 1 keeps the colours, and values above 1 strengthen them.
		m.setSaturation(s);
		return matrix(b, m);
	}

	/** Multiplies one channel (0 red, 1 green, 2 blue) by level. */
	private static Bitmap boost(Bitmap b, int type, float level) {
		// For example, type 1 with level 1.5 turns a green of 100 into 150 and leaves red and blue
		// alone.
		return scale(b, type == 0 ? level : 1, type == 1 ? level : 1, type == 2 ? level : 1, 1, 0, 0, 0);
	}

	/** Spreads the channels from mid grey by factor s. */
	private static Bitmap contrast(Bitmap b, float s) {
		// t keeps 128 fixed, since 128 * s + 128 * (1 - s) = 128. For example, s = 1.2 maps 200 to
		// 240 - 25.6 = 214.4, stored as 214.
		float t = 128 * (1 - s);
		return scale(b, s, s, s, 1, t, t, t);
	}

	/** Mixes every pixel's colour with (r, g, b) by depth (0 to 1), keeping its alpha. */
	private static Bitmap replace(Bitmap b, float depth, int r, int g, int bl) {
		// For example, depth 0.25 toward a red of 255 turns a red of 100 into 75 + 63.75 = 138.75,
		// stored as 139.
		float k = 1 - depth;
		return scale(b, k, k, k, 1, depth * r, depth * g, depth * bl);
	}

	private static Bitmap gamma(Bitmap b, float... g) {
		// One 256-entry lookup table per channel is built first. For example, gamma 2 maps 64 to
		// 255 * sqrt(64 / 255), about 127.7, stored as 128.
		int[][] table = new int[3][256];
		for (int k = 0; k < 3; k++)
			for (int i = 0; i < 256; i++)
				table[k][i] = clamp((float) (255 * Math.pow(i / 255.0, 1 / g[k])));
		int[] p = pixels(b);
		for (int i = 0; i < p.length; i++) {
			// Alpha is copied as it is; only red, green and blue go through their tables.
			int o = p[i] & 0xff000000;
			for (int k = 0; k < 3; k++)
				o |= table[k][channel(p[i], k)] << SHIFT[k];
			p[i] = o;
		}
		return bitmap(p, b.getWidth(), b.getHeight());
	}

	private static Bitmap hue(Bitmap b, int degrees) {
		int[] p = pixels(b);
		float[] hsv = new float[3];
		for (int i = 0; i < p.length; i++) {
			Color.colorToHSV(p[i], hsv);
			// For example, hue 350 plus 30 wraps to 20.
			hsv[0] = (hsv[0] + degrees) % 360;
			// Alpha is passed separately because colorToHSV takes only the colour.
			p[i] = Color.HSVToColor(p[i] >>> 24, hsv);
		}
		return bitmap(p, b.getWidth(), b.getHeight());
	}

	/** The image with its mirror image below it, fading from half opacity to clear. */
	private static Bitmap reflect(Bitmap b) {
		int w = b.getWidth();
		int h = b.getHeight();
		int[] p = pixels(b);
		// copyOf puts the image in the top half and leaves the bottom half zero, fully clear,
		// before mirroring.
		int[] o = Arrays.copyOf(p, 2 * p.length);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int c = p[(h - 1 - y) * w + x];
				// Reflection row y copies source row h - 1 - y, which flips the image. Alpha
				// scales by (h - y) / (2h); with h = 10 the first mirrored row gets 10/20 and the
				// last gets 1/20.
				o[(h + y) * w + x] = ((c >>> 24) * (h - y) / (2 * h)) << 24 | (c & 0xffffff);
			}
		return bitmap(o, w, 2 * h);
	}

	/** Box blur of radius r; colours are weighted by alpha, so clear pixels lend none. */
	private static int[] blur(int[] p, int w, int h, int r) {
		// c[0] to c[2] hold colour times alpha and c[3] holds alpha, as floats.
		float[][] c = new float[4][p.length];
		for (int i = 0; i < p.length; i++) {
			c[3][i] = p[i] >>> 24;
			for (int k = 0; k < 3; k++)
				c[k][i] = channel(p[i], k) * c[3][i];
		}
		for (int k = 0; k < 4; k++)
			c[k] = box(box(c[k], w, h, 1, w, r), h, w, w, 1, r);
		int[] o = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			float a = c[3][i];
			o[i] = clamp(a) << 24;
			// Dividing by the blurred alpha undoes the weighting; pixels that end fully clear keep
			// colour 0.
			for (int k = 0; a > 0 && k < 3; k++)
				o[i] |= clamp(c[k][i] / a) << SHIFT[k];
		}
		return o;
	}

	/** Running mean over 2r+1 values (fewer at the ends) along each of the lines of s. */
	private static float[] box(float[] s, int len, int lines, int step, int lineStep, int r) {
		float[] d = new float[s.length];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			float sum = 0;
			// Primes the sum with the first r values. The loop adds the value r ahead before
			// writing i, so position 0 sums indexes 0 to r.
			for (int i = 0; i < Math.min(r, len); i++)
				sum += s[base + i * step];
			for (int i = 0; i < len; i++) {
				if (i + r < len)
					sum += s[base + (i + r) * step];
				// Drops index i - r - 1, which has just left the window, once that index exists.
				if (i - r > 0)
					sum -= s[base + (i - r - 1) * step];
				// Divides by the number of indexes in the clipped window; with r = 2 and len = 10,
				// i = 0 gives 3 and i = 5 gives 5.
				d[base + i * step] = sum / (Math.min(i + r, len - 1) - Math.max(i - r, 0) + 1);
			}
		}
		return d;
	}

	/** Pixel top drawn over pixel bottom. */
	private static int over(int top, int bottom) {
		int ta = top >>> 24;
		// Straight-alpha source-over: bottom counts in proportion to what top leaves. For example,
		// top alpha 128 over an opaque bottom gives ba = 255 * 127 / 255 = 127 and a = 255.
		int ba = (bottom >>> 24) * (255 - ta) / 255;
		int a = ta + ba;
		int o = a << 24;
		// Colours are the mean of both pixels weighted by ta and ba; a result with alpha 0 keeps
		// colour 0.
		for (int k = 0; a > 0 && k < 3; k++)
			o |= ((channel(top, k) * ta + channel(bottom, k) * ba) / a) << SHIFT[k];
		return o;
	}

	/** The image blurred by radius r over a glow of the given colour. */
	private static Bitmap glow(Bitmap b, int r, int color) {
		int[] p = blur(pixels(b), b.getWidth(), b.getHeight(), r);
		// Each backing pixel takes the blurred pixel's alpha with the glow colour. ba is then ta *
		// (255 - ta) / 255, so the colour shows most where ta is near 128 and not at all where it
		// is 0 or 255.
		for (int i = 0; i < p.length; i++)
			p[i] = over(p[i], (p[i] & 0xff000000) | (color & 0xffffff));
		return bitmap(p, b.getWidth(), b.getHeight());
	}

	/** The image over its shadow: its shape in the colour, blurred by r and moved by (dx, dy). */
	private static Bitmap drop(Bitmap b, int dx, int dy, int r, int color) {
		int w = b.getWidth();
		int h = b.getHeight();
		int[] p = pixels(b);
		int[] s = new int[p.length];
		// Shadow alpha is the pixel's alpha times the colour's alpha over 255, and its colour is
		// the shadow colour.
		for (int i = 0; i < p.length; i++)
			s[i] = (p[i] >>> 24) * (color >>> 24) / 255 << 24 | (color & 0xffffff);
		s = blur(s, w, h, r);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// Shadow pixel (x, y) comes from (x - dx, y - dy), so positive dx and dy move the
				// shadow right and down; samples outside the image are 0, fully clear.
				int sx = x - dx;
				int sy = y - dy;
				p[y * w + x] = over(p[y * w + x], sx >= 0 && sx < w && sy >= 0 && sy < h ? s[sy * w + sx] : 0);
			}
		return bitmap(p, w, h);
	}

	private static int lum(int c) {
		// The weights 77, 150 and 29 add up to 256, so >> 8 rescales the sum, and the alpha factor
		// makes clear pixels count as dark; opaque white gives 255.
		return (channel(c, 0) * 77 + channel(c, 1) * 150 + channel(c, 2) * 29 >> 8) * (c >>> 24) / 255;
	}

	/**
	 * Lit from the top left: the slope of the blurred brightness (alpha included) along the
	 * diagonal lights or darkens each pixel; ambient is the light every pixel keeps, specular adds
	 * a highlight on slopes facing the light. Flat areas stay as they are.
	 */
	private static Bitmap emboss(Bitmap b, float ambient, float specular, int r) {
		int w = b.getWidth();
		int h = b.getHeight();
		int[] p = pixels(b);
		int[] q = blur(p, w, h, r);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// d is the brightness change from the upper-left neighbour to the lower-right one,
				// with positions clamped at the edges, so it lies between -255 and 255.
				int d = lum(q[Math.min(y + 1, h - 1) * w + Math.min(x + 1, w - 1)])
						- lum(q[Math.max(y - 1, 0) * w + Math.max(x - 1, 0)]);
				// For example, d = 0 gives light = 1, d = 255 gives 2 - ambient, and d = -128 or
				// lower gives ambient.
				float light = ambient + (1 - ambient) * 2 * Math.max(0, Math.min(1, 0.5f + d / 255f));
				int c = p[y * w + x];
				int o = c & 0xff000000;
				// Specular adds only where d is positive; alpha is kept.
				for (int k = 0; k < 3; k++)
					o |= clamp(channel(c, k) * light + specular * Math.max(d, 0)) << SHIFT[k];
				p[y * w + x] = o;
			}
		return bitmap(p, w, h);
	}

	/** Adds amount times each pixel's difference from its neighbourhood (radius 1). */
	private static Bitmap sharpen(Bitmap b, float amount) {
		int[] p = pixels(b);
		// Blurs with radius 1, weighted by alpha as in blur.
		int[] q = blur(p, b.getWidth(), b.getHeight(), 1);
		for (int i = 0; i < p.length; i++) {
			int o = p[i] & 0xff000000;
			// For example, amount 1 turns a channel of 120 with a neighbourhood mean of 100 into
			// 140; alpha is kept.
			for (int k = 0; k < 3; k++)
				o |= clamp(channel(p[i], k) + amount * (channel(p[i], k) - channel(q[i], k))) << SHIFT[k];
			p[i] = o;
		}
		return bitmap(p, b.getWidth(), b.getHeight());
	}
}
