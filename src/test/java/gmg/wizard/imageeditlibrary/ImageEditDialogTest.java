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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

	// Job 3: the library's activity shows the editor on the library icon; an effect saved into it
	// changes the result, Reset gives the original back.
	@Test
	public void imageEditingDialogShowsEditorOnIcon() throws Exception {
		Robolectric.buildActivity(ImageEditingDialog.class).setup();
		idle();
		Dialog editor = ShadowDialog.getLatestDialog();
		assertTrue(editor.isShowing());
		Bitmap icon = shown(editor, R.id.ivOriginalIE);
		assertEquals(72, icon.getWidth());
		assertSame(icon, shown(editor, R.id.ivResultIE));

		Dialog bw = click(editor, R.id.btnBlackWhite);
		assertNotSame(editor, bw);
		assertSame(icon, shown(bw, R.id.ivOriginalBW));
		click(bw, R.id.btnProcessBW);
		click(bw, R.id.btnSaveBW);
		assertFalse(bw.isShowing());
		Bitmap grey = shown(editor, R.id.ivResultIE);
		assertNotSame(icon, grey);
		int c = px(grey, 36, 36);
		assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));

		// negative runs off the UI thread behind its progress bar
		Dialog neg = click(editor, R.id.btnNegative);
		click(neg, R.id.btnProcessNeg);
		for (int i = 0; i < 200 && ((ImageView) neg.findViewById(R.id.ivResultNeg)).getDrawable() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(android.view.View.GONE, neg.findViewById(R.id.progressBar).getVisibility());
		click(neg, R.id.btnCancelNeg);
		assertSame(grey, shown(editor, R.id.ivResultIE));

		click(editor, R.id.btnResetImage);
		assertSame(icon, shown(editor, R.id.ivResultIE));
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

	@Test @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void zzShot() throws Exception {
		Robolectric.buildActivity(ImageEditingDialog.class).setup();
		idle();
		Dialog editor = ShadowDialog.getLatestDialog();
		snap(editor, "/tmp/imageedit/editor.png");
		Dialog d = click(editor, R.id.btnDropShadow);
		((SeekBar) d.findViewById(R.id.sbDropXBar)).setProgress(25);
		((SeekBar) d.findViewById(R.id.sbDropYBar)).setProgress(25);
		((SeekBar) d.findViewById(R.id.sbDropRadiusBar)).setProgress(3);
		click(d, R.id.btnProcessDrop);
		snap(d, "/tmp/imageedit/drop.png");
		click(d, R.id.btnSaveDrop);
		d = click(editor, R.id.btnReflect);
		click(d, R.id.btnProcessReflect);
		snap(d, "/tmp/imageedit/reflect.png");
		click(d, R.id.btnSaveReflect);
		snap(editor, "/tmp/imageedit/editor2.png");
		d = click(editor, R.id.btnSharp);
		snap(d, "/tmp/imageedit/sharp.png");
		ColorPickerDialog p = (ColorPickerDialog) click(click(editor, R.id.btnBlur), R.id.btnColorBlur);
		snap(p, "/tmp/imageedit/picker.png");
	}

	private static void snap(Dialog d, String f) throws Exception {
		android.view.View v = d.getWindow().getDecorView();
		v.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.AT_MOST));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		new android.graphics.Canvas(b).drawColor(0xff808080);
		v.draw(new android.graphics.Canvas(b));
		java.io.FileOutputStream o = new java.io.FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}
}
