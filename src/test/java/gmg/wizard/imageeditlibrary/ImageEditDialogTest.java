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

	private static Bitmap image(int w, int h, int... p) {
		return ImageEditDialog.bitmap(p, w, h);
	}

	private static int px(Bitmap b, int x, int y) {
		return b.getPixel(x, y);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap shown(Dialog d, int id) {
		return ((BitmapDrawable) ((ImageView) d.findViewById(id)).getDrawable()).getBitmap();
	}

	private static Dialog click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static boolean grey(Bitmap b) {
		int c = px(b, 0, 0);
		return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
	}

	/** Black and white through its effect dialog. */
	private static Dialog blackAndWhite(Dialog editor) {
		Dialog bw = click(editor, R.id.btnBlackWhite);
		click(bw, R.id.btnProcessBW);
		click(bw, R.id.btnSaveBW);
		return editor;
	}

	private static Dialog editImage(Main main) {
		main.btnColorOpt(main.findViewById(gmg.wizard.cut.custom.shortcuts.R.id.ibColorOpt));
		idle();
		android.view.ViewGroup menu = (android.view.ViewGroup)
				shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("Edit Image", ((TextView) menu.getChildAt(0)).getText().toString());
		menu.getChildAt(0).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	// Job 1: Edit Image from Main's colour tool edits the selected layer; Reset gives the original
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
		click(editor, R.id.btnResetImage);
		assertSame(red, shown(editor, R.id.ivResultIE));
		blackAndWhite(editor);
		click(editor, R.id.btnSaveImage);
		assertFalse(editor.isShowing());
		assertTrue(grey(main.getLayerBitmap()));

		main.getSharedPreferences("utilities", 0).edit().putInt("freeSaves", 5).commit();
		Bitmap layer = main.getLayerBitmap();
		editor = editImage(main);
		Dialog neg = click(editor, R.id.btnNegative);
		click(neg, R.id.btnProcessNeg);
		for (int i = 0; i < 500 && ((ImageView) neg.findViewById(R.id.ivResultNeg)).getDrawable() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		click(neg, R.id.btnSaveNeg);
		Dialog purchase = click(editor, R.id.btnSaveImage);
		assertNotNull(purchase.findViewById(gmg.wizard.cut.custom.shortcuts.R.id.txtDbox1));
		assertTrue(editor.isShowing());
		assertSame(layer, main.getLayerBitmap());
	}

	// Job 2: galleryCrop's Edit Layer puts the edited bitmap into the front layer.
	@Test
	public void galleryCropEditLayer() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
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
		assertSame(result, ((BitmapDrawable) ((ImageView) crop.findViewById(
				gmg.wizard.cut.custom.shortcuts.R.id.ivImage4)).getDrawable()).getBitmap());
		assertTrue(grey(result));
	}

	// Job 3: the library's activity shows the editor on the library icon; an effect dialog edits it.
	@Test
	public void imageEditingDialogShowsEditorOnIcon() {
		Robolectric.buildActivity(ImageEditingDialog.class).setup();
		idle();
		Dialog editor = ShadowDialog.getLatestDialog();
		assertTrue(editor.isShowing());
		Bitmap icon = shown(editor, R.id.ivOriginalIE);
		assertEquals(72, icon.getWidth());
		Dialog bw = click(editor, R.id.btnBlackWhite);
		assertSame(icon, shown(bw, R.id.ivOriginalBW));
		click(bw, R.id.btnProcessBW);
		click(bw, R.id.btnSaveBW);
		assertFalse(bw.isShowing());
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
		LinearLayout bars = (LinearLayout) picker.findViewById(R.id.color_picker_view);
		((SeekBar) bars.getChildAt(1)).setProgress(255);
		((SeekBar) bars.getChildAt(2)).setProgress(0);
		((SeekBar) bars.getChildAt(3)).setProgress(0);
		assertEquals(0xffff0000, picker.getColor());
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		click(shade, R.id.btnProcessShade);
		click(shade, R.id.btnSaveShade);
		assertEquals(0xffa80000, px(ied.getResult(), 0, 0));
	}

	@Test
	public void colourMatrixEffects() {
		Bitmap b = image(2, 1, 0xff204080, 0x80ff0000);
		Bitmap bw = ImageEditDialog.saturation(b, 0);
		for (int x = 0; x < 2; x++) {
			int c = px(bw, x, 0);
			assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
		}
		assertEquals(0xffdfbf7f, px(ImageEditDialog.scale(b, -1, -1, -1, 1, 255, 255, 255), 0, 0));
		assertEquals(0x80, Color.alpha(px(ImageEditDialog.scale(b, 1, 1, 1, 0.5f, 0, 0, 0), 0, 0)));
		assertEquals(0xff205080, px(ImageEditDialog.scale(b, 1, 1, 1, 1, 0, 16, 0), 0, 0));
		// contrast pushes a dark pixel darker and a bright one brighter
		int c = px(ImageEditDialog.contrast(image(1, 1, 0xff20e080), 2), 0, 0);
		assertTrue(Color.red(c) < 0x20 && Color.green(c) > 0xe0 && Color.blue(c) == 0x80);
		assertEquals(0xff204000, px(ImageEditDialog.boost(b, 2, 0), 0, 0));
		assertEquals(0xff0000ff, px(ImageEditDialog.replace(b, 1, 0, 0, 255), 0, 0));
		assertEquals(0xff00ffff, px(ImageEditDialog.hue(image(1, 1, 0xffff0000), 180), 0, 0));
	}

	@Test
	public void gammaBrightensMidTonesAboveOne() {
		int c = px(ImageEditDialog.gamma(image(1, 1, 0xff808080), 2, 1, 0.5f), 0, 0);
		assertTrue(Color.red(c) > 0x80);
		assertEquals(0x80, Color.green(c));
		assertTrue(Color.blue(c) < 0x80);
	}

	@Test
	public void reflectionDoublesHeightAndFades() {
		Bitmap r = ImageEditDialog.reflect(image(1, 3, 0xffff0000, 0xff00ff00, 0xff0000ff));
		assertEquals(6, r.getHeight());
		assertEquals(0xff00ff00, px(r, 0, 1));
		assertEquals(0x0000ff, px(r, 0, 3) & 0xffffff);
		assertTrue(Color.alpha(px(r, 0, 3)) < 0x90 && Color.alpha(px(r, 0, 3)) > Color.alpha(px(r, 0, 5)));
		assertEquals(0xff0000, px(r, 0, 5) & 0xffffff);
	}

	@Test
	public void blurSpreadsAndShadowsFallOnClearPixels() {
		// one white pixel among black ones spreads out; a flat image stays flat
		Bitmap b = image(3, 1, 0xff000000, 0xffffffff, 0xff000000);
		int[] p = ImageEditDialog.pixels(ImageEditDialog.glow(b, 1, 0xff000066));
		assertTrue(Color.red(p[0]) > 0 && Color.red(p[1]) < 255);
		assertEquals(0xff404040, px(ImageEditDialog.glow(image(2, 1, 0xff404040, 0xff404040), 3, 0xff000066), 1, 0));
		// a glow colours the fuzzy edge of a shape
		int edge = px(ImageEditDialog.glow(image(3, 1, 0xffffffff, 0, 0), 1, 0xff0000ff), 1, 0);
		assertTrue(Color.blue(edge) > Color.red(edge) && Color.alpha(edge) > 0);
		// the shadow of the opaque pixel falls one to the right, in its colour
		Bitmap s = ImageEditDialog.drop(image(3, 1, 0xffffffff, 0, 0), 1, 0, 0, 0xffff0000);
		assertEquals(0xffffffff, px(s, 0, 0));
		assertEquals(0xffff0000, px(s, 1, 0));
		assertEquals(0, px(s, 2, 0));
	}

	@Test
	public void embossAndSharpenWorkOnEdgesOnly() {
		Bitmap flat = image(3, 3, 0xff606060, 0xff606060, 0xff606060, 0xff606060, 0xff606060, 0xff606060,
				0xff606060, 0xff606060, 0xff606060);
		assertEquals(0xff606060, px(ImageEditDialog.emboss(flat, 0.5f, 0.5f, 1), 1, 1));
		assertEquals(0xff606060, px(ImageEditDialog.sharpen(flat, 1), 1, 1));
		// a bright top-left corner: its lower right neighbour is lit, the corner darkens the far side
		Bitmap corner = image(3, 3, 0xffffffff, 0xff606060, 0xff606060, 0xff606060, 0xff606060, 0xff606060,
				0xff606060, 0xff606060, 0xff202020);
		assertTrue(Color.red(px(ImageEditDialog.emboss(corner, 0.5f, 0, 0), 1, 1)) > 0x60);
		Bitmap spot = image(3, 1, 0xff606060, 0xffa0a0a0, 0xff606060);
		Bitmap sharp = ImageEditDialog.sharpen(spot, 1);
		assertTrue(Color.red(px(sharp, 1, 0)) > 0xa0 && Color.red(px(sharp, 0, 0)) < 0x60);
	}
}
