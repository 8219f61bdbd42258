/*
 * Drives Main's toolbar pop-ups and reads back their effect on the icon, the selected layer's
 * private fields, the panels and the label. Most tests start from editor(), whose icon has only
 * its top-left quarter red, so red() can report where that quarter ends up after rotating,
 * flipping, scaling, moving or hiding. Layer state is read by reflection through field. Scale,
 * move and padding dialogs are checked for both save and cancel. Label colours go through pick,
 * which sets the picker's four ARGB bars. Share and full-screen preview are followed into the
 * activities they start.
 */
package gmg.wizard.cut.custom.shortcuts;

import static gmg.wizard.cut.custom.shortcuts.EditorTargetImageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

/** Main's toolbar pop-ups: layers, label, share, full-screen preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLayersLabelTest {

	/** Main with a red top-left quarter, transparent elsewhere, in the front layer. */
	static Main editor() {
		// The icon is square, so the width alone gives the side used for the quarters.
		Main m = start(null);
		int s = size(m);
		Bitmap b = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.TRANSPARENT);
		for (int x = 0; x < s / 2; x++)
			for (int y = 0; y < s / 2; y++)
				b.setPixel(x, y, Color.RED);
		// The bitmap goes into the front layer, leaving the back layer to tests that fill it.
		m.setNewIconBitmap(b);
		return m;
	}

	static int size(Main m) {
		return m.getIconImage().getWidth();
	}

	/** The quarters of the icon that are red, e.g. "TL". */
	static String red(Main m) {
		Bitmap c = m.getIconImage();
		// Samples the centre of each quarter at q and 3q: for a 96-pixel icon q is 24, so the
		// points are at 24 and 72. The outer loop over y yields the order TL, TR, BL, BR.
		int q = c.getWidth() / 4;
		String r = "";
		for (int y = 1; y <= 3; y += 2)
			for (int x = 1; x <= 3; x += 2)
				if (c.getPixel(x * q, y * q) == Color.RED)
					r += (y == 1 ? "T" : "B") + (x == 1 ? "L" : "R");
		return r;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so the field must be
		// declared there and not in a superclass.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void bar(Dialog d, int id, int progress) {
		((SeekBar) d.findViewById(id)).setProgress(progress);
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	static AlertDialog pick(Main m, String item, int color) {
		// The picker's first four children are seek bars for alpha, red, green and blue. i = 0
		// shifts by 24 to take the alpha byte, so Color.RED (0xFFFF0000) sets 255, 255, 0, 0.
		AlertDialog d = (AlertDialog) popup(m, R.id.ibLabelOpt, item);
		LinearLayout argb = (LinearLayout) d.findViewById(R.id.color_picker_view);
		for (int i = 0; i < 4; i++)
			((SeekBar) argb.getChildAt(i)).setProgress((color >>> (24 - 8 * i)) & 0xff);
		return d;
	}

	// Layers

	@Test
	public void rotateFlipScaleAndMoveTheLayer() {
		Main m = editor();
		int s = size(m);
		assertEquals("TL", red(m));
		// Turning right carries the top-left quarter to the top right.
		popup(m, R.id.ibRotateOpt, "Rotate Icon Right");
		assertEquals("TR", red(m));
		popup(m, R.id.ibRotateOpt, "Rotate Icon Left");
		popup(m, R.id.ibRotateOpt, "Hort Flip Icon");
		assertEquals("TR", red(m));
		popup(m, R.id.ibRotateOpt, "Vert Flip Icon");
		// After left undoes right, the horizontal flip takes top-left to top-right and the
		// vertical flip takes that to bottom-right.
		assertEquals("BR", red(m));

		// Resets the icon from the layer's bitmap, so scaling starts without the earlier rotations
		// and flips; the red quarter is checked at top-left again below.
		m.setNewIconBitmap(m.getLayerBitmap());
		Dialog d = popup(m, R.id.ibScaleOpt, "Scale Image");
		// Scale progress p gives a factor of 1 - p/100, so 50 halves the layer about its centre.
		// For a 96-pixel icon the red quarter 0..48 shrinks to 24..48, which covers 3s/8 = 36 but
		// leaves s/8 = 12 transparent.
		bar(d, R.id.sbScaleBar, 50);
		click(d, R.id.btnSaveScale);
		assertEquals(Color.RED, m.getIconImage().getPixel(3 * s / 8, 3 * s / 8));
		assertEquals(0, Color.alpha(m.getIconImage().getPixel(s / 8, s / 8)));

		m.setNewIconBitmap(m.getLayerBitmap());
		d = popup(m, R.id.ibMoveOpt, "Move Image");
		// Progress 100 is the unmoved point, so 100 + s/2 shifts the layer right by half the icon
		// and carries the red quarter to the top right.
		bar(d, R.id.sbMovXBar, 100 + s / 2);
		click(d, R.id.btnSaveScale);
		assertEquals("TR", red(m));
	}

	@Test
	public void newIconHideShowSelectAndMergeLayers() {
		Main m = editor();
		int s = size(m);
		popup(m, R.id.rvBackSelect, "New Icon");
		click(ShadowDialog.getLatestDialog(), R.id.btnAdw);
		// The icon-pack result arrives as a bitmap extra named "icon" and fills the back layer,
		// which the front layer's red quarter still covers at top-left.
		answer(m, next(m, Main.PICK_FROM_ICON_PACK_ADW), Activity.RESULT_OK, new Intent().putExtra("icon", solid(s, s, Color.GREEN)));
		assertEquals(Color.GREEN, m.getLayerBitmap().getPixel(1, 1));
		assertEquals("TL", red(m));
		assertEquals(Color.GREEN, m.getIconImage().getPixel(3 * s / 4, 3 * s / 4));
		popup(m, R.id.rvFrontSelect, "Hide Layer");
		// With the front layer hidden, no quarter is red; showing it brings the quarter back.
		assertEquals("", red(m));
		popup(m, R.id.rvFrontSelect, "Show Layer");
		assertEquals("TL", red(m));

		popup(m, R.id.rvFrontSelect, "Select Front");
		popup(m, R.id.ibMergeOpt, "Merge Down");
		Bitmap merged = m.getLayerBitmap();
		assertEquals(Color.RED, merged.getPixel(s / 4, s / 4));
		assertEquals(Color.GREEN, merged.getPixel(3 * s / 4, 3 * s / 4));
		popup(m, R.id.rvBackSelect, "Select Back");
		// After merging down, the front layer holds both images and the back layer is left without
		// a bitmap.
		assertNull(m.getLayerBitmap());
	}

	@Test
	public void paddingPanelsToolbarAndBackgroundsThatComeBack() {
		Main m = start(null);
		int s = size(m);
		m.setNewIconBitmap(solid(s, s, Color.RED));
		Dialog d = popup(m, R.id.ibPaddingOpt, "View Padding");
		// With all bars at zero, saving keeps the image whole, so the corner pixel stays red.
		click(d, R.id.btnSavePadding); // no padding: the icon stays whole
		assertEquals(Color.RED, m.getLayerBitmap().getPixel(3, 3));
		d = popup(m, R.id.ibPaddingOpt, "View Padding");
		bar(d, R.id.sbLeftPadding, 40);
		click(d, R.id.btnSavePadding);
		// Padding keeps the bitmap size and shrinks the image inside it, so the corner turns
		// transparent while the centre stays red.
		assertEquals(s, m.getLayerBitmap().getWidth());
		assertEquals(0, Color.alpha(m.getLayerBitmap().getPixel(3, 3)));
		assertEquals(Color.RED, m.getLayerBitmap().getPixel(s / 2, s / 2));
		// At full padding a 50-pixel image still keeps its 50-pixel width.
		m.setNewIconBitmap(solid(50, 50, Color.RED)); // as small as the most padding takes off
		d = popup(m, R.id.ibPaddingOpt, "View Padding");
		bar(d, R.id.sbLeftPadding, 100);
		click(d, R.id.btnSavePadding);
		assertEquals(50, m.getLayerBitmap().getWidth());

		popup(m, R.id.rvPreToolbarSelect, "Layer Options");
		// Choosing one panel shows it and makes the other two invisible.
		assertEquals(View.VISIBLE, visibility(m, R.id.llLayerPanel));
		assertEquals(View.INVISIBLE, visibility(m, R.id.llImagePanel));
		assertEquals(View.INVISIBLE, visibility(m, R.id.llExtrasPanel));
		popup(m, R.id.rvPreToolbarSelect, "Extra Options");
		popup(m, R.id.ibHideOpt, "Hide Toolbars");
		assertEquals(View.INVISIBLE, visibility(m, R.id.llToolbarPanel));
		assertEquals(View.INVISIBLE, visibility(m, R.id.llExtrasPanel));
		// The show button brings back the toolbar and the last panel, then hides itself.
		click(m, R.id.ibShowToolbar);
		assertEquals(View.VISIBLE, visibility(m, R.id.llToolbarPanel));
		assertEquals(View.VISIBLE, visibility(m, R.id.llExtrasPanel));
		assertEquals(View.INVISIBLE, visibility(m, R.id.ibShowToolbar));

		click(popup(m, R.id.ibEditorOpt, "Editor Background"), R.id.btnEdit3);
		click(popup(m, R.id.ibEditorOpt, "Main Background"), R.id.btnEdit);
		// A new Main shows both chosen backgrounds, so the choices outlive the activity that made
		// them; btnEdit maps to backcrop.
		Main again = start(null);
		assertTrue(shows(again, R.id.rvPreviewBackground, R.drawable.edit3));
		assertTrue(shows(again, R.id.svIconBackground, R.drawable.backcrop));
	}

	static boolean shows(Activity a, int view, int drawable) {
		Bitmap b = ((BitmapDrawable) a.findViewById(view).getBackground()).getBitmap();
		// Drawables loaded separately are different objects, so the check compares pixels with
		// sameAs.
		return b.sameAs(((BitmapDrawable) a.getResources().getDrawable(drawable)).getBitmap());
	}

	// Rules of the layers

	@Test
	public void cancelLeavesScaleMoveAndPaddingAsTheyWere() throws Exception {
		Main m = editor();
		Object layer = m.getSelectedLayer();
		Dialog d = popup(m, R.id.ibScaleOpt, "Scale Image");
		bar(d, R.id.sbScaleBar, 10);
		click(d, R.id.btnSaveScale);
		d = popup(m, R.id.ibScaleOpt, "Scale Image");
		bar(d, R.id.sbScaleBar, 30);
		// The dialog applies the bar while it is still open: 30 gives 0.7 before saving, and
		// cancel goes back to the saved 0.9.
		assertEquals(0.7f, (Float) field(layer, "scaleX"), 0.001);
		click(d, R.id.btnCancelScale);
		assertEquals(0.9f, (Float) field(layer, "scaleX"), 0.001);
		d = popup(m, R.id.ibScaleOpt, "Scale Image");
		// Reopening shows the saved progress of 10, so saving without touching the bar keeps 0.9.
		assertEquals(10, ((SeekBar) d.findViewById(R.id.sbScaleBar)).getProgress());
		click(d, R.id.btnSaveScale);
		assertEquals(0.9f, (Float) field(layer, "scaleX"), 0.001);
		d = popup(m, R.id.ibMoveOpt, "Move Image");
		bar(d, R.id.sbMovYBar, 150);
		click(d, R.id.btnCancelScale);
		// A cancelled move leaves translationY at 0, even though the bar was at 150.
		assertEquals(0f, (Float) field(layer, "translationY"), 0.001);
		Bitmap before = m.getLayerBitmap();
		d = popup(m, R.id.ibPaddingOpt, "View Padding");
		bar(d, R.id.sbLeftPadding, 60);
		click(d, R.id.btnCancelPadding);
		// A cancelled padding keeps the same bitmap instance, not an equal copy.
		assertSame(before, m.getLayerBitmap());
		assertEquals("TL", red(m));
	}

	@Test
	public void scaleBarsTogetherNeverTurnTheLayerOver() throws Exception {
		Main m = start(new Intent().putExtra(Main.WIDGET, true).putExtra(Main.ICONWIDTH, 214).putExtra(Main.ICONHEIGHT, 214));
		m.setNewIconBitmap(solid(size(m), size(m), Color.RED));
		Dialog d = popup(m, R.id.ibScaleOpt, "Scale Image");
		// Overall scale 80 and horizontal scale 60 together take off more than the whole width;
		// the check requires that scaleX stays positive and the layer is not mirrored.
		bar(d, R.id.sbScaleBar, 80);
		bar(d, R.id.sbScaleXBar, 60);
		click(d, R.id.btnSaveScale);
		assertTrue((Float) field(m.getSelectedLayer(), "scaleX") > 0);
	}

	@Test
	public void anEmptyLayerGetsTheEmptyLayerDialog() {
		Main m = editor();
		// The back layer has no bitmap here, so every tool should answer with the empty-layer
		// dialog instead of acting.
		popup(m, R.id.rvBackSelect, "Select Back");
		String[][] tools = { { "" + R.id.ibScaleOpt, "Scale Image" }, { "" + R.id.ibMoveOpt, "Move Image" },
				{ "" + R.id.ibRotateOpt, "Rotate Icon Right" }, { "" + R.id.ibPaddingOpt, "View Padding" } };
		for (String[] tool : tools) {
			// Reset so that text() reads the dialog this tool opened, not an earlier one.
			ShadowDialog.reset();
			assertEquals(tool[1], "The selected layer has no image", text(popup(m, Integer.parseInt(tool[0]), tool[1])));
		}
		// None of the refused tools touched the front layer's image.
		assertEquals("TL", red(m));
	}

	// Label

	/** The titles of a toolbar pop-up's items, opened by its button and closed again. */
	static String items(Main m, int button) {
		click(m, button);
		// The popup's content view holds one TextView per item.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup track = (ViewGroup) w.getContentView();
		String r = "";
		for (int i = 0; i < track.getChildCount(); i++)
			r += ((TextView) track.getChildAt(i)).getText() + ";";
		// Dismissing it means the next call reads a newly opened popup.
		w.dismiss();
		return r;
	}

	@Test
	public void nameDialogSavesTheLabel() {
		Main m = start(null);
		// An ordinary shortcut offers only the name; widget mode adds the colour and hide items.
		assertEquals("Edit Name;", items(m, R.id.ibLabelOpt));
		Dialog d = popup(m, R.id.ibLabelOpt, "Edit Name");
		((EditText) d.findViewById(R.id.editText1)).setText("Mail");
		click(d, R.id.save);
		assertFalse(d.isShowing());
		assertEquals("Mail", label(m));
	}

	@Test
	public void widgetTextAndLabelColourAndHideLabel() {
		Main w = start(new Intent().putExtra(Main.WIDGET, true).putExtra(Main.ICONWIDTH, 72).putExtra(Main.ICONHEIGHT, 72));
		TextView label = (TextView) w.findViewById(R.id.previewtext);
		assertEquals("Edit Name;Text Color;Label Color;Hide Label;", items(w, R.id.ibLabelOpt));
		// The positive button applies the colour, while the negative one below leaves the earlier
		// red in place.
		click(pick(w, "Text Color", Color.RED).getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Color.RED, label.getCurrentTextColor());
		click(pick(w, "Text Color", Color.BLUE).getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(Color.RED, label.getCurrentTextColor());
		click(pick(w, "Label Color", Color.GREEN).getButton(AlertDialog.BUTTON_POSITIVE));
		// The label colour is applied as a colour filter on the label's background drawable.
		assertEquals(Color.GREEN, ((PorterDuffColorFilter) label.getBackground().getColorFilter()).getColor());
		popup(w, R.id.ibLabelOpt, "Hide Label");
		assertEquals(View.GONE, label.getVisibility());
	}

	// Rules of the label

	@Test
	public void nameDialogCancelsOrTakesDoneAndEnter() {
		Main m = start(null);
		Dialog d = popup(m, R.id.ibLabelOpt, "Edit Name");
		((EditText) d.findViewById(R.id.editText1)).setText("Lost");
		click(d, R.id.cancel);
		// Cancel discards the typed text, and the label keeps its default "Shortcut".
		assertEquals("Shortcut", label(m));
		EditText edit = (EditText) popup(m, R.id.ibLabelOpt, "Edit Name").findViewById(R.id.editText1);
		edit.setText("Done");
		// The IME Done action and the Enter key both commit the name, the same way the save button
		// does.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Done", label(m));
		edit = (EditText) popup(m, R.id.ibLabelOpt, "Edit Name").findViewById(R.id.editText1);
		edit.setText("Enter");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Enter", label(m));
	}

	// Share, full-screen preview

	@Test
	public void shareOffersThePngAndDropsItWhenTheChooserReturns() throws Exception {
		Main m = editor();
		popup(m, R.id.ibShareOpt, "Share Image");
		IntentForResult started = next(m, Main.RESULT_SHARE);
		// The started intent is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The shared PNG has the width of the preview layout.
		assertEquals(m.findViewById(R.id.previewiconlayout).getWidth(), BitmapFactory.decodeStream(new FileInputStream(png)).getWidth());
		answer(m, started, Activity.RESULT_CANCELED, null);
		// Once the chooser returns, here with RESULT_CANCELED, the PNG file is deleted.
		assertFalse(png.exists());
	}

	@Test
	public void fullScreenPreviewShowsThePreviewAndClosesOnTapOrBack() {
		Main m = editor();
		popup(m, R.id.ibHideOpt, "Preview Fullscreen");
		Intent shown = shadowOf(m).getNextStartedActivity();
		FullScreenPreview p = Robolectric.buildActivity(FullScreenPreview.class, shown).setup().get();
		// The preview activity's content is a single ImageView holding the preview bitmap.
		ImageView image = (ImageView) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(m.findViewById(R.id.previewiconlayout).getWidth(), b.getWidth());
		click(image);
		assertTrue(p.isFinishing());
		// A new instance is built from the same intent so the back key can be tried on an activity
		// that is not already finishing.
		p = Robolectric.buildActivity(FullScreenPreview.class, shown).setup().get();
		p.onBackPressed();
		assertTrue(p.isFinishing());
	}
}
