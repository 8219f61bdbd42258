/*
 * Drives the app's pack, mask and background flows end to end, with native graphics so that real
 * pixels can be compared. Each flow opens a dialog and picks pack 0, which is bundled with this
 * app. It then opens the pack activity from the recorded for-result intent, taps a picture and
 * hands the pack's answer back with answer, often followed by a crop. Expected colours come from
 * decoding the pack's drawable and sampling its centre pixel. The app field is SaveAndWidgetTest's
 * static field, reached through the static import, so setUp must assign it before any helper runs.
 */
package gmg.wizard.cut.custom.shortcuts;

import static gmg.wizard.cut.custom.shortcuts.EditorTargetImageTest.*;
import static gmg.wizard.cut.custom.shortcuts.SaveAndWidgetTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.android.camera.CropImage;
import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** In-app packs, shape and frame masks behind the trial check, backgrounds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PacksMasksBackgroundsTest {

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// usedTrial is static, so a mask saved in one test would otherwise still count as trial
		// use in the next.
		Utilities.usedTrial = false;
	}

	@After
	public void unpaid() {
		// Purchase state is static and some tests buy, so it is cleared to keep the purchase
		// dialog reachable in later tests.
		BillingService.setPurchased(false);
	}

	/**
	 * Clicks child item of the latest popup's content view, so item is the menu position: 0 is
	 * Shape Mask and 1 is Picture Frame Mask in the callers. It then idles so the click's posted
	 * work runs.
	 */
	static void tapMenuItem(int item) {
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
		idle();
	}

	/** Taps pack 0 of the open pack dialog, then picture n in the pack it starts; returns the pack's answer. */
	static Activity pickFromPack(Activity host, int pack0, Class<? extends Activity> packClass, int picture) {
		click(ShadowDialog.getLatestDialog(), pack0);
		// This takes the oldest unread for-result request, so it must be the one the pack click
		// just made.
		IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		// Resolving the intent proves that it reaches packClass through the manifest, not only
		// that it names the class.
		assertEquals(packClass.getName(), app.getPackageManager().resolveActivity(asked.intent, 0).activityInfo.name);
		Activity pack = open(packClass, asked.intent);
		// The picture's click sets the pack's result and finishes it, and answer then replays that
		// result into the host.
		pack.findViewById(picture).performClick();
		answer(host, asked, pack);
		return pack;
	}

	/**
	 * Expects the host's next for-result request to be the crop, so it must follow the step that
	 * asks for one. It opens CropImage with that request, presses Crop and hands the cropped
	 * result back.
	 */
	static void crop(Activity host) {
		IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		CropImage c = open(CropImage.class, asked.intent);
		clickText(c.getWindow().getDecorView(), "Crop");
		answer(host, asked, c);
	}

	/**
	 * Samples the pixel at half width and half height, for example (20, 10) in the 40 by 20 images
	 * that png writes.
	 */
	static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * The drawable must be a BitmapDrawable, or the cast throws.
	 */
	static int centre(Drawable d) {
		return centre(((BitmapDrawable) d).getBitmap());
	}

	/**
	 * Decodes the resource and samples it the same way the app's result is sampled, giving the
	 * expected colour.
	 */
	static int drawable(int id) {
		return centre(BitmapFactory.decodeResource(app.getResources(), id));
	}

	/**
	 * Writes a solid 40 by 20 PNG and returns its file Uri. PNG is lossless, so the colour reads
	 * back exactly, and any crop of a solid image keeps that colour at the centre.
	 */
	static Uri png(File f, int colour) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	@Test
	public void texturePackImageIsCroppedIntoTheLayer() {
		Main m = start(new Intent());
		m.iconDialog();
		click(ShadowDialog.getLatestDialog(), R.id.btnTexture);
		// btnPic2 is the second picture, so it answers the entry t1, because entry numbers count
		// from 0.
		pickFromPack(m, R.id.button0, gmg.texture.wizard.cut.Main.class, R.id.btnPic2);
		crop(m);
		assertEquals(drawable(R.drawable.t1), centre(m.getLayerBitmap()));
	}

	@Test
	public void picturesAnswerTheirEntryWithThisAppsDrawables() {
		Resources res = app.getResources();
		// Each row pairs a pack activity with the letter its drawable entries start with.
		Object[][] packs = {{gmg.shapes.wizard.cut.Main.class, "s"}, {gmg.texture.wizard.cut.Main.class, "t"},
				{gmg.backgrounds.wizard.cut.Main.class, "b"}, {gmg.wizardcut.picture.frames.Main.class, "f"}};
		int[] pictures = {R.id.btnPic1, R.id.btnPic2, R.id.btnPic3, R.id.btnPic4, R.id.btnPic5, R.id.btnPic6};
		for (Object[] p : packs) {
			Class<? extends Activity> c = ((Class<?>) p[0]).asSubclass(Activity.class);
			// A fresh pack is opened for each picture because a tap finishes it. Picture button n
			// answers the letter plus n, so btnPic4 of the backgrounds pack gives b3.
			for (int n = 0; n < 6; n++) {
				Activity pack = open(c, new Intent());
				pack.findViewById(pictures[n]).performClick();
				Intent answer = shadowOf(pack).getResultIntent();
				assertTrue(pack.isFinishing());
				assertEquals(app.getPackageName(), answer.getStringExtra("packName"));
				assertEquals(p[1] + "" + n, res.getResourceEntryName(answer.getIntExtra("resID", 0)));
				// Frame packs also answer a second resource, resID1, whose entry is fb plus the
				// same n.
				if (p[1].equals("f"))
					assertEquals("fb" + n, res.getResourceEntryName(answer.getIntExtra("resID1", 0)));
			}
		}
	}

	/** Pack 0 (this app) is installed and starts with its request code; a missing pack opens its store search. */
	static void packDialog(Activity host, Runnable show, int installed, int code, int missing, String search) {
		show.run();
		Dialog d = ShadowDialog.getLatestDialog();
		assertFalse(text(d, installed).contains("Download"));
		assertTrue(text(d, missing).endsWith("Download"));
		// Following a missing pack dismisses the dialog and opens a store search, whose query must
		// equal search.
		click(d, missing);
		assertFalse(d.isShowing());
		assertEquals(search, shadowOf(host).getNextStartedActivity().getData().getQuery());
		// The dialog is shown again because following the missing pack closed it.
		show.run();
		click(ShadowDialog.getLatestDialog(), installed);
		IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		// The request code is the one the host matches when the result comes back, and the package
		// keeps the intent inside this app, where pack 0 lives.
		assertEquals(code, started.requestCode);
		assertEquals(app.getPackageName(), started.intent.getPackage());
	}

	@Test
	public void packDialogsStartInstalledPacksAndSearchTheStoreForOthers() {
		final Main m = start(new Intent());
		packDialog(m, () -> Dialogs.showShapesDialog(m, m), R.id.shapes0, Main.RESULT_SHAPE_MASK, R.id.shapes5, "q=Sample Studio Shapes 5");
		packDialog(m, () -> Dialogs.showFramesDialog(m, m), R.id.frames0, Main.PICK_FROM_PICTURE_FRAME, R.id.frames3, "q=Sample Studio Picture Frames 3");
		packDialog(m, () -> Dialogs.showTexturesDialog(m, m), R.id.button0, Main.RESULT_TEXTURE, R.id.button2, "q=Sample Studio Texture Metal");
		packDialog(m, () -> Dialogs.showBackgroundsDialog(m, m), R.id.button0, Main.PICK_FROM_WIDGET_BACK, R.id.button1, "q=Sample Studio Widget Backgrounds 1");
		// The same dialogs opened from BackgroundPreview carry other search strings, and its
		// backgrounds dialog uses request code 11 instead of PICK_FROM_WIDGET_BACK.
		final BackgroundPreview bp = open(BackgroundPreview.class, new Intent());
		packDialog(bp, () -> Dialogs.showTexturesDialog(bp, bp), R.id.button0, Main.RESULT_TEXTURE, R.id.button5, "q=exampleco ltd Texture Rust");
		packDialog(bp, () -> Dialogs.showBackgroundsDialog(bp, bp), R.id.button0, 11, R.id.button3, "q=exampleco ltd Widget Backgrounds 3");
	}

	@Test
	public void shapeMaskSavesTheMaskedImageIntoTheLayer() {
		Main m = start(new Intent());
		Bitmap layer = m.getLayerBitmap();
		m.btnMaskOpt(m.findViewById(R.id.ibMaskOpt));
		tapMenuItem(0); // Shape Mask
		pickFromPack(m, R.id.shapes0, gmg.shapes.wizard.cut.Main.class, R.id.btnPic1);
		Dialog mask = ShadowDialog.getLatestDialog();
		// Inside keeps the image within the shape, so the corner of the result must come out
		// clear.
		click(mask, R.id.btnMaskInside);
		((SeekBar) mask.findViewById(R.id.sbScaleBar)).setProgress(28);
		((SeekBar) mask.findViewById(R.id.sbMoveXBar)).setProgress(40);
		click(mask, R.id.btnSaveScale);
		assertFalse(mask.isShowing());
		assertTrue(Utilities.usedTrial); // counted by the next shortcut save
		Bitmap masked = m.getLayerBitmap();
		// Scale progress p leaves (128 - p) / 128 of the layer width, truncated. With p = 28 and a
		// 256-wide layer, 100 * 256 / 128.0 gives 200.
		int side = (int) ((128 - 28) * layer.getWidth() / 128.0);
		assertEquals(side, masked.getWidth());
		assertEquals(0, Color.alpha(masked.getPixel(0, 0))); // outside the circle
		assertEquals(255, Color.alpha(centre(masked)));
	}

	@Test
	public void masksPastTheFreeSavesAskForPurchaseAndFramesMaskToo() {
		// Presetting freeSaves to FREE_SAVES uses up the free allowance before Main starts.
		app.getSharedPreferences(Utilities.PREFS, 0).edit().putInt("freeSaves", Utilities.FREE_SAVES).commit();
		Main m = start(new Intent());
		Bitmap layer = m.getLayerBitmap();
		m.btnMaskOpt(m.findViewById(R.id.ibMaskOpt));
		tapMenuItem(0);
		pickFromPack(m, R.id.shapes0, gmg.shapes.wizard.cut.Main.class, R.id.btnPic1);
		Dialog mask = ShadowDialog.getLatestDialog();
		// Outside cuts the shape out of the image, the reverse of btnMaskInside.
		click(mask, R.id.btnMaskOutside);
		click(mask, R.id.btnSaveScale);
		Dialog purchase = ShadowDialog.getLatestDialog();
		assertEquals("Buy", text(purchase, R.id.btnDbox1));
		// A refused save leaves the very same layer bitmap and keeps the mask dialog open for
		// another try.
		assertSame(layer, m.getLayerBitmap());
		assertTrue(mask.isShowing());

		// Once purchased, pressing save again in the still-open dialog goes through.
		BillingService.setPurchased(true);
		click(mask, R.id.btnSaveScale);
		Bitmap outside = m.getLayerBitmap();
		assertEquals(layer.getWidth(), outside.getWidth());
		assertEquals(0, Color.alpha(centre(outside))); // the shape is cut out of the image

		m.btnMaskOpt(m.findViewById(R.id.ibMaskOpt));
		tapMenuItem(1); // Picture Frame Mask
		// The frame mask takes its frame from the frames pack, and saving gives a new bitmap of
		// the same width.
		pickFromPack(m, R.id.frames0, gmg.wizardcut.picture.frames.Main.class, R.id.btnPic1);
		click(ShadowDialog.getLatestDialog(), R.id.btnSaveScale);
		assertNotSame(outside, m.getLayerBitmap());
		assertEquals(outside.getWidth(), m.getLayerBitmap().getWidth());
	}

	@Test
	public void toolbarBackgroundIsSavedWithTheShortcut() throws Exception {
		// With external storage removed, the record is kept app-private, which is where the test
		// reads it back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Main m = start(new Intent());
		m.btnWidgetBackOpt(m.findViewById(R.id.ibWidgetBackOpt));
		tapMenuItem(0); // Widget Background
		// btnPic3 of the backgrounds pack answers b2, which Main's preview shows at once, before
		// any save.
		pickFromPack(m, R.id.button0, gmg.backgrounds.wizard.cut.Main.class, R.id.btnPic3);
		assertEquals(drawable(R.drawable.b2), centre(m.findViewById(R.id.previewimage).getBackground()));
		// btnActivity opens the Select Activity dialog that pickApp expects, and setShortcut needs
		// the chosen target.
		m.btnActivity(null);
		pickApp(m);
		m.setShortcut(null);
		AppInfo saved = new JsonArrayManager().getInternalApps(app).get(0);
		assertEquals(drawable(R.drawable.b2), centre(saved.readInternalBackgroundBitmap(app)));
	}

	@Test
	public void backgroundPreviewOffersFourSourcesAndSavesTheChoiceToMain() throws Exception {
		Main m = start(new Intent());
		// A solid green icon the size of the current one covers the preview's centre, so the
		// background shows only around it.
		m.setNewIconBitmap(solid(m.getIconImage().getWidth(), m.getIconImage().getHeight(), Color.GREEN));
		// The request is kept in asked so that the preview's answer can be replayed into Main at
		// the end.
		m.btnWidgetBackground(null);
		IntentForResult asked = shadowOf(m).getNextStartedActivityForResult();
		BackgroundPreview bp = open(BackgroundPreview.class, asked.intent);
		ImageView preview = (ImageView) bp.findViewById(R.id.previewimage);
		assertEquals(centre(m.getIconImage()), centre(preview.getDrawable()));
		assertEquals(drawable(R.drawable.sb0), centre(preview.getBackground()));

		bp.findViewById(R.id.btnNew).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btnBack);
		pickFromPack(bp, R.id.button0, gmg.backgrounds.wizard.cut.Main.class, R.id.btnPic2);
		// btnPic2 of the backgrounds pack answers b1.
		assertEquals(drawable(R.drawable.b1), centre(preview.getBackground()));
		assertNull(shadowOf(bp).getNextStartedActivityForResult()); // a pack background is not cropped

		bp.findViewById(R.id.btnNew).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btnTexture);
		// btnPic4 of the texture pack answers t3.
		pickFromPack(bp, R.id.button0, gmg.texture.wizard.cut.Main.class, R.id.btnPic4);
		assertEquals(drawable(R.drawable.t3), centre(preview.getBackground()));

		bp.findViewById(R.id.btnNew).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btnGallery);
		IntentForResult gallery = shadowOf(bp).getNextStartedActivityForResult();
		// The gallery's answer is the file Uri of a red PNG, which the preview then sends to crop.
		shadowOf(bp).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(png(new File(app.getCacheDir(), "g.png"), Color.RED)));
		crop(bp);
		assertEquals(Color.RED, centre(preview.getBackground()));
		// the opaque icon leaves the background showing around it
		Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
		// x = 2 lies inside the left edge but outside the icon, so that pixel shows the
		// background.
		preview.draw(new Canvas(shown));
		assertEquals(Color.RED, shown.getPixel(2, shown.getHeight() / 2));
		assertEquals(Color.GREEN, centre(shown));

		bp.findViewById(R.id.btnNew).performClick();
		// A provider is registered under the MediaStore authority before the camera button is
		// pressed.
		org.robolectric.Robolectric.setupContentProvider(EditorTargetImageTest.MediaStandIn.class, MediaStore.AUTHORITY);
		click(ShadowDialog.getLatestDialog(), R.id.btnCamera);
		IntentForResult camera = shadowOf(bp).getNextStartedActivityForResult();
		// The camera request names its output Uri. The test writes a blue PNG there itself,
		// creating the folder first, and answers with no data because the file is the result.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new File(shot.getPath()).getParentFile().mkdirs();
		png(new File(shot.getPath()), Color.BLUE);
		shadowOf(bp).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(bp);
		assertEquals(Color.BLUE, centre(preview.getBackground()));

		bp.findViewById(R.id.btnSave).performClick();
		assertTrue(bp.isFinishing());
		// Save finished the preview with its result, and answer hands that result to Main through
		// the request kept in asked.
		answer(m, asked, bp);
		View icon = m.findViewById(R.id.previewimage);
		assertEquals(Color.BLUE, centre(icon.getBackground()));
		// Main scales the chosen background to the preview view's width.
		assertEquals(icon.getWidth(), ((BitmapDrawable) icon.getBackground()).getBitmap().getWidth());
	}
}
