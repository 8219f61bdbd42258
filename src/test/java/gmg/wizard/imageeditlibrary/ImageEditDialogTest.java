/*
 * Tests the image-editing dialogs: the editor, with its original and result views, and one effect
 * dialog per effect with bars, Process and Save. Save hands the effect's result back to the
 * editor. The editor is reached from Main's colour tool, from galleryCrop's Edit Layer, or by
 * building ImageEditDialog on an ImageView. Every click is followed by running the main looper,
 * and effect results are polled until shown. Tiny bitmaps keep each expected pixel workable by
 * hand.
 */
package gmg.wizard.imageeditlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mColorPicker.ColorPickerDialog;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.imageeditlibrary.R;

import gmg.wizard.cut.custom.shortcuts.Main;
import gmg.wizard.cut.custom.shortcuts.galleryCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageEditDialogTest {

	/**
	 * Fills a w by h bitmap row by row from p, which must hold at least w * h colours.
	 */
	private static Bitmap image(int w, int h, int... p) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.setPixels(p, 0, w, 0, 0, w, h);
		return b;
	}

	private static int px(Bitmap b, int x, int y) {
		return b.getPixel(x, y);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The view's drawable must be a BitmapDrawable, or the cast throws.
	 */
	private static Bitmap shown(Dialog d, int id) {
		return ((BitmapDrawable) ((ImageView) d.findViewById(id)).getDrawable()).getBitmap();
	}

	/**
	 * Returns the latest dialog: the one the click opened, or, if it opened none, the last one
	 * shown before.
	 */
	private static Dialog click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Tests only pixel (0, 0), which is enough for the single-colour images used here.
	 */
	private static boolean grey(Bitmap b) {
		int c = px(b, 0, 0);
		return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
	}

	/** Black and white through its effect dialog. */
	private static Dialog blackAndWhite(Dialog editor) {
		// Processes black and white and saves it back, then returns the editor so the test can go
		// on with it.
		Dialog bw = click(editor, R.id.btnBlackWhite);
		click(bw, R.id.btnProcessBW);
		click(bw, R.id.btnSaveBW);
		return editor;
	}

	private static Dialog editImage(Main main) {
		main.btnColorOpt(main.findViewById(gmg.wizard.cut.custom.shortcuts.R.id.ibColorOpt));
		idle();
		// The colour tool's popup must list Edit Image first, and clicking it opens the editor.
		android.view.ViewGroup menu = (android.view.ViewGroup)
				shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Edit Image", ((TextView) menu.getChildAt(0)).getText().toString());
		menu.getChildAt(0).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	// Edit Image from Main's colour tool edits the selected layer; Reset gives the original
	// back; past the free saves, unpaid, the purchase dialog shows and the layer stays.
	@Test
	public void editImageFromMainChangesLayer() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		Bitmap red = image(2, 2, 0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000);
		main.setIconBitmapMaybe(red);
		Dialog editor = editImage(main);
		assertSame(red, shown(editor, R.id.ivOriginalIE));
		blackAndWhite(editor);
		assertTrue(grey(shown(editor, R.id.ivResultIE)));
		// Reset puts the original bitmap object back as the result.
		click(editor, R.id.btnResetImage);
		assertSame(red, shown(editor, R.id.ivResultIE));
		blackAndWhite(editor);
		// Saving closes the editor and writes its result into Main's layer.
		click(editor, R.id.btnSaveImage);
		assertFalse(editor.isShowing());
		assertTrue(grey(main.getLayerBitmap()));

		// With freeSaves at 5 and nothing purchased, the next save needs a purchase.
		main.getSharedPreferences("utilities", 0).edit().putInt("freeSaves", 5).commit();
		Bitmap layer = main.getLayerBitmap();
		editor = editImage(main);
		Dialog neg = click(editor, R.id.btnNegative);
		click(neg, R.id.btnProcessNeg);
		// Waits for the negative result before saving, since some effects compute on a thread.
		result(neg, R.id.ivResultNeg);
		click(neg, R.id.btnSaveNeg);
		// The refused save opens the purchase dialog, keeps the editor open and leaves the layer
		// unchanged.
		Dialog purchase = click(editor, R.id.btnSaveImage);
		assertNotNull(purchase.findViewById(gmg.wizard.cut.custom.shortcuts.R.id.txtDbox1));
		assertTrue(editor.isShowing());
		assertSame(layer, main.getLayerBitmap());
	}

	// galleryCrop's Edit Layer puts the edited bitmap into the front layer.
	@Test
	public void galleryCropEditLayer() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The PNG is written to iconBitmap before galleryCrop is built, so it exists when the
		// activity starts.
		java.io.OutputStream out = app.openFileOutput("iconBitmap", 0);
		image(2, 2, 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		galleryCrop crop = Robolectric.buildActivity(galleryCrop.class).setup().get();
		idle();
		crop.findViewById(gmg.wizard.cut.custom.shortcuts.R.id.btnEditLayer).performClick();
		idle();
		Dialog editor = blackAndWhite(ShadowDialog.getLatestDialog());
		Bitmap result = shown(editor, R.id.ivResultIE);
		click(editor, R.id.btnSaveImage);
		// Saving puts the editor's exact result bitmap into ivImage4.
		assertSame(result, ((BitmapDrawable) ((ImageView) crop.findViewById(
				gmg.wizard.cut.custom.shortcuts.R.id.ivImage4)).getDrawable()).getBitmap());
		assertTrue(grey(result));
	}

	// The library's activity shows the editor on the library icon; an effect dialog edits it.
	@Test
	public void imageEditingDialogShowsEditorOnIcon() {
		Robolectric.buildActivity(ImageEditingDialog.class).setup();
		idle();
		Dialog editor = ShadowDialog.getLatestDialog();
		assertTrue(editor.isShowing());
		Bitmap icon = shown(editor, R.id.ivOriginalIE);
		assertEquals(72, icon.getWidth());
		int[] title = new int[2];
		editor.findViewById(R.id.txtImageEdit).getLocationOnScreen(title);
		// A negative y would put the title above the screen.
		assertTrue(title[1] >= 0);
		Dialog bw = click(editor, R.id.btnBlackWhite);
		assertSame(icon, shown(bw, R.id.ivOriginalBW));
		click(bw, R.id.btnProcessBW);
		click(bw, R.id.btnSaveBW);
		assertFalse(bw.isShowing());
		// The result is a new bitmap, so the original is left as it was.
		assertNotSame(icon, shown(editor, R.id.ivResultIE));
		assertTrue(grey(shown(editor, R.id.ivResultIE)));
		click(editor, R.id.btnSaveImage);
		assertFalse(editor.isShowing());
	}

	// The bars set the values (labels show them) and the colour buttons pick through ColorPickerDialog.
	@Test
	public void barsAndColourPicker() {
		ImageView iv = new ImageView(Robolectric.buildActivity(ImageEditingDialog.class).setup().get());
		iv.setImageBitmap(image(2, 1, 0xff808080, 0xff808080));
		ImageEditDialog ied = new ImageEditDialog(iv, iv.getContext());
		ied.Show();
		Dialog bright = click(ied.getDialog(), R.id.btnBright);
		((SeekBar) bright.findViewById(R.id.sbBrightBar)).setProgress(255 + 40);
		assertEquals("Brightness: 40", ((TextView) bright.findViewById(R.id.txtBrightNumber)).getText().toString());
		click(bright, R.id.btnProcessBright);
		click(bright, R.id.btnSaveBright);
		assertEquals(0xffa8a8a8, px(ied.getResult(), 0, 0));

		Dialog shade = click(ied.getDialog(), R.id.btnShadeFilter);
		ColorPickerDialog picker = (ColorPickerDialog) click(shade, R.id.btnColorShade);
		// Children 1 to 3 of the picker's bar layout are its red, green and blue bars, set here to
		// pure red.
		LinearLayout bars = (LinearLayout) picker.findViewById(R.id.color_picker_view);
		((SeekBar) bars.getChildAt(1)).setProgress(255);
		((SeekBar) bars.getChildAt(2)).setProgress(0);
		((SeekBar) bars.getChildAt(3)).setProgress(0);
		assertEquals(0xffff0000, picker.getColor());
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		click(shade, R.id.btnProcessShade);
		click(shade, R.id.btnSaveShade);
		// The shade works on the current 0xa8 grey: red keeps 0xa8, and green and blue drop to 0.
		assertEquals(0xffa80000, px(ied.getResult(), 0, 0));
	}

	/**
	 * Opens an editor on b, presses the effect's button, sets its bars (id, progress pairs),
	 * presses Process and gives the bitmap the effect dialog shows as its result.
	 */
	private static Bitmap effect(Bitmap b, int button, int process, int result, int... bars) throws Exception {
		// Each call builds a fresh editor, so effects never stack.
		ImageView iv = new ImageView(Robolectric.buildActivity(ImageEditingDialog.class).setup().get());
		iv.setImageBitmap(b);
		ImageEditDialog ied = new ImageEditDialog(iv, iv.getContext());
		ied.Show();
		Dialog d = click(ied.getDialog(), button);
		// bars alternates view id and progress, so its length must be even.
		for (int i = 0; i < bars.length; i += 2)
			((SeekBar) d.findViewById(bars[i])).setProgress(bars[i + 1]);
		click(d, process);
		return result(d, result);
	}

	/** The result an effect dialog shows, once its computation (on a thread for some) is done. */
	private static Bitmap result(Dialog d, int id) throws InterruptedException {
		// Polls up to 500 times at 10 ms each, about five seconds; if the drawable is still
		// missing, shown fails on it.
		for (int i = 0; i < 500 && ((ImageView) d.findViewById(id)).getDrawable() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		return shown(d, id);
	}

	@Test
	public void colourEffects() throws Exception {
		Bitmap b = image(1, 1, 0xff204080);
		assertTrue(grey(effect(b, R.id.btnBlackWhite, R.id.btnProcessBW, R.id.ivResultBW)));
		// The negative takes each channel to 255 minus itself, so 0x20, 0x40 and 0x80 become 0xdf,
		// 0xbf and 0x7f, and alpha is kept.
		assertEquals(0xffdfbf7f, px(effect(b, R.id.btnNegative, R.id.btnProcessNeg, R.id.ivResultNeg), 0, 0));
		// Opacity bar 50 sets alpha to 0x80 and leaves the colour.
		assertEquals(0x80204080, px(effect(b, R.id.btnOpacity, R.id.btnProcessOpacity, R.id.ivResultOpacity,
				R.id.sbOpacityBar, 50), 0, 0));
		// Colour boost with type 2 and level 100 takes only blue to 0xff.
		assertEquals(0xff2040ff, px(effect(b, R.id.btnColorBoost, R.id.btnProcessCB, R.id.ivResultCB,
				R.id.sbTypeCBBar, 2, R.id.sbLevelCBBar, 100), 0, 0));
		// Colour filter with the red bar at 0 removes red only.
		assertEquals(0xff004080, px(effect(b, R.id.btnColorFilter, R.id.btnProcessCF, R.id.ivResultCF,
				R.id.sbRedCFBar, 0), 0, 0));
		// Colour replace at depth 100 gives the bars' colour, here 0x0000ff.
		assertEquals(0xff0000ff, px(effect(b, R.id.btnColorReplace, R.id.btnProcessRC, R.id.ivResultRC,
				R.id.sbDepthBar, 100, R.id.sbRedBar, 0, R.id.sbBlueBar, 255), 0, 0));
		// Tint 180 turns pure red into cyan, the opposite hue.
		assertEquals(0xff00ffff, px(effect(image(1, 1, 0xffff0000), R.id.btnTint, R.id.btnProcessTint, R.id.ivResultTint,
				R.id.sbTintBar, 180), 0, 0));
		// contrast 2 pushes a dark channel darker and a bright one brighter, mid grey stays
		int c = px(effect(image(1, 1, 0xff20e080), R.id.btnContrast, R.id.btnProcessContrast, R.id.ivResultContrast,
				R.id.sbContrastBar, 200), 0, 0);
		assertTrue(Color.red(c) < 0x20 && Color.green(c) > 0xe0 && Color.blue(c) == 0x80);
		// gamma 2 brightens mid grey, 1 keeps it, 0.5 darkens it
		c = px(effect(image(1, 1, 0xff808080), R.id.btnGamma, R.id.btnProcessGamma, R.id.ivResultGamma,
				R.id.sbGammaRedBar, 190, R.id.sbGammaGreenBar, 90, R.id.sbGammaBlueBar, 40), 0, 0);
		assertTrue(Color.red(c) > 0x80 && Color.green(c) == 0x80 && Color.blue(c) < 0x80);
	}

	@Test
	public void reflectionDoublesHeightAndFades() throws Exception {
		Bitmap r = effect(image(1, 3, 0xffff0000, 0xff00ff00, 0xff0000ff), R.id.btnReflect, R.id.btnProcessReflect,
				R.id.ivResultReflect);
		// The image sits over its reflection, three rows over three.
		assertEquals(6, r.getHeight());
		assertEquals(0xff00ff00, px(r, 0, 1));
		// The reflection mirrors the image, so rows 3 to 5 are blue, green, red.
		assertEquals(0x0000ff, px(r, 0, 3) & 0xffffff);
		// Alpha falls through the reflection: below 0x90 at its first row and lower at its last.
		assertTrue(Color.alpha(px(r, 0, 3)) < 0x90 && Color.alpha(px(r, 0, 3)) > Color.alpha(px(r, 0, 5)));
		assertEquals(0xff0000, px(r, 0, 5) & 0xffffff);
	}

	@Test
	public void blurAndShadowFallOnClearPixels() throws Exception {
		// radius 1 (bar 0): a white pixel among black ones spreads out; radius 3 keeps a flat image flat
		Bitmap glow = effect(image(3, 1, 0xff000000, 0xffffffff, 0xff000000), R.id.btnBlur, R.id.btnProcessBlur,
				R.id.ivResultBlur, R.id.sbBlurBar, 0);
		assertTrue(Color.red(px(glow, 0, 0)) > 0 && Color.red(px(glow, 1, 0)) < 255);
		// A flat 0x404040 image at radius 3 stays exactly 0x404040.
		assertEquals(0xff404040, px(effect(image(2, 1, 0xff404040, 0xff404040), R.id.btnBlur, R.id.btnProcessBlur,
				R.id.ivResultBlur, R.id.sbBlurBar, 2), 1, 0));
		// the fuzzy edge of a shape takes the glow's blue
		int edge = px(effect(image(3, 1, 0xffffffff, 0, 0), R.id.btnBlur, R.id.btnProcessBlur, R.id.ivResultBlur,
				R.id.sbBlurBar, 0), 1, 0);
		assertTrue(Color.blue(edge) > Color.red(edge) && Color.alpha(edge) > 0);
		// moved one to the right (bar 21) and unblurred, the black shadow falls on the clear pixel only
		Bitmap s = effect(image(3, 1, 0xffffffff, 0, 0), R.id.btnDropShadow, R.id.btnProcessDrop, R.id.ivResultDrop,
				R.id.sbDropXBar, 21, R.id.sbDropYBar, 20, R.id.sbDropRadiusBar, 0);
		// The white pixel stays on top of its own shadow, pixel 1 takes the shadow, and pixel 2,
		// which no shadow reaches, stays clear.
		assertEquals(0xffffffff, px(s, 0, 0));
		assertEquals(0xff000000, px(s, 1, 0));
		assertEquals(0, px(s, 2, 0));
	}

	@Test
	public void embossAndSharpenWorkOnEdgesOnly() throws Exception {
		// a bright block: lit from the top left, its top-left edge lightens and its bottom-right edge
		// darkens; the far corner is flat and stays
		Bitmap block = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
		block.eraseColor(0xff606060);
		// A 7 by 7 grey of 0x60 with a 2 by 2 block of 0xc0 at x and y 3 to 4.
		for (int x = 3; x < 5; x++)
			for (int y = 3; y < 5; y++)
				block.setPixel(x, y, 0xffc0c0c0);
		Bitmap e = effect(block, R.id.btnEmboss, R.id.btnProcessEmboss, R.id.ivResultEmboss,
				R.id.sbAmbientBar, 50, R.id.sbSpecularBar, 0, R.id.sbBlurRadiusBar, 0);
		// (0, 0) is far from the block's edges, so it keeps 0x60.
		assertEquals(0xff606060, px(e, 0, 0));
		assertTrue(Color.red(px(e, 3, 3)) > 0xc0);
		assertTrue(Color.red(px(e, 4, 4)) < 0xc0);
		// One bright pixel at x 3 in a flat row: sharpening lifts it above 0xa0 and pushes its
		// neighbour at x 2 below 0x60, while x 0 stays.
		Bitmap sharp = effect(image(5, 1, 0xff606060, 0xff606060, 0xff606060, 0xffa0a0a0, 0xff606060), R.id.btnSharp,
				R.id.btnProcessSharp, R.id.ivResultSharp, R.id.sbSharpBar, 100);
		assertEquals(0xff606060, px(sharp, 0, 0));
		assertTrue(Color.red(px(sharp, 3, 0)) > 0xa0 && Color.red(px(sharp, 2, 0)) < 0x60);
	}
}
