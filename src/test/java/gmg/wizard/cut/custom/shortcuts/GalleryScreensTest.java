/*
 * Exercises the GO icon-pack gallery, the galleryCrop layer editor and the small advert and picker
 * screens, each built straight from an intent. installGoPack compiles a real resource APK with the
 * aapt tool and registers its Resources with the shadow package manager, so gallery reads icons as
 * it would from an installed theme. Pictures are compared by centre pixel against PNGs decoded
 * from the app's drawable folder. pack and crop play the activities that galleryCrop starts and
 * feed their results back under the started intent. Looper idling and the solid-colour bitmap come
 * from EditorTargetImageTest.
 */
package gmg.wizard.cut.custom.shortcuts;

import static gmg.wizard.cut.custom.shortcuts.EditorTargetImageTest.idle;
import static gmg.wizard.cut.custom.shortcuts.EditorTargetImageTest.solid;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.camera.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

/** gallery (GO icon packs), galleryCrop and the small screens, each started from its intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryScreensTest {

	/**
	 * Resolved against the working directory, which must be the module root for the copies and
	 * decodes to find the PNGs.
	 */
	static final String DRAWABLES = "src/main/res/drawable/";
	final Application app = RuntimeEnvironment.getApplication();

	/** Installs a GO theme: a package with an activity for the GO action and resources that aapt builds. */
	void installGoPack(String pkg, String... icons) throws Exception {
		// Each pack is built in its own cache folder named after the package, so a second pack
		// does not overwrite the first.
		Path dir = app.getCacheDir().toPath().resolve(pkg);
		Files.createDirectories(dir.resolve("res/drawable"));
		Files.createDirectories(dir.resolve("res/xml"));
		Files.write(dir.resolve("AndroidManifest.xml"), ("<manifest package=\"" + pkg + "\"/>").getBytes());
		// Every icon adds an item naming its drawable, under a single category titled All.
		StringBuilder xml = new StringBuilder("<resources><category title=\"All\"/>");
		for (String icon : icons) {
			Files.copy(Paths.get(DRAWABLES + icon + ".png"), dir.resolve("res/drawable/" + icon + ".png"));
			xml.append("<item component=\"x\" drawable=\"").append(icon).append("\"/>");
		}
		// The last item names a drawable that is not in the pack, so a pack with n icons should
		// show n cells, not n + 1.
		Files.write(dir.resolve("res/xml/drawable.xml"), xml.append("<item drawable=\"missing\"/></resources>").toString().getBytes());
		File apk = dir.resolve("pack.apk").toFile();
		// Needs aapt on the PATH and the framework resources at that fixed path; a non-zero exit
		// fails the test at the next line.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S",
				dir + "/res", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
				.inheritIO().start();
		assertEquals(0, aapt.waitFor());

		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName theme = new ComponentName(pkg, pkg + ".Theme");
		pm.addActivityIfNotPresent(theme);
		// The theme activity answers only Main.ACTION_GO_PICK_ICON, with no category.
		pm.addIntentFilterForActivity(theme, new IntentFilter(Main.ACTION_GO_PICK_ICON));
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		// Resources over the compiled APK are stored in ShadowPackageManager.resources under the
		// package name, where the shadow package manager looks up another package's resources.
		ShadowPackageManager.resources.put(pkg, new Resources(assets, app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration()));
	}

	static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	static int centre(Bitmap b) {
		// For example, (24, 24) in a 48x48 bitmap, so thin borders or masked corners do not affect
		// the comparison.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static int centre(String drawable) throws Exception {
		return centre(decode(drawable));
	}

	static Bitmap decode(String drawable) throws Exception {
		// Decoded from the raw file with no options, so resource density scaling does not alter
		// the reference pixels.
		byte[] png = Files.readAllBytes(Paths.get(DRAWABLES + drawable + ".png"));
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	/** Taps a button of the dialog shown last. */
	static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	static ArrayList<View> withText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// The decor view is searched, so dialogs in other windows are not counted.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	@Test
	public void goPackIconGoesIntoTheLayer() throws Exception {
		// Two icons plus the skipped "missing" item give a two-cell grid.
		installGoPack("com.test.gotheme", "b0", "s0");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		main.findViewById(R.id.btnAppImageBack).performClick();
		click(R.id.btnGo);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(gallery.class.getName(), pick.getComponent().getClassName());

		gallery g = Robolectric.buildActivity(gallery.class, pick).setup().get();
		GridView grid = (GridView) g.findViewById(R.id.gallerygridview);
		assertEquals(2, grid.getCount());
		// Position 1 is s0, the second item of drawable.xml.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertTrue(g.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());

		// The gallery's own result intent goes back to Main under the intent Main started.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(g).getResultIntent());
		idle();
		assertEquals(centre("s0"), centre(shown(main, R.id.ivFrontSelect)));
	}

	@Test
	public void galleryFindsThePacksOrSaysThereAreNone() throws Exception {
		// No pack is installed, so the dialog shows at once and its button finishes gallery.
		gallery none = Robolectric.buildActivity(gallery.class).setup().get();
		assertEquals("No GO launcher icon pack is installed",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDbox1)).getText().toString());
		click(R.id.btnDbox1);
		assertTrue(none.isFinishing());

		installGoPack("com.test.a", "b0", "s0", "t0");
		installGoPack("com.test.b", "t1");
		gallery g = Robolectric.buildActivity(gallery.class).setup().get();
		GridView grid = (GridView) g.findViewById(R.id.gallerygridview);
		// With two packs the grid has no adapter until one pack is chosen from the list dialog.
		assertNull(grid.getAdapter());
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] names = shadowOf(choose).getItems();
		assertEquals(2, names.length);
		// The order of the packs in the list is not assumed; the index of com.test.b is chosen
		// from its label.
		shadowOf(choose).clickOnItem(names[0].toString().startsWith("com.test.b") ? 0 : 1);
		idle();
		// Only items that name a drawable of the pack are shown ("missing" is not one).
		assertEquals(1, grid.getCount());
		grid.performItemClick(null, 0, 0);
		// The chosen icon is written to internal storage under Main.STORAGEBITMAP, and its centre
		// must match t1.
		assertEquals(centre("t1"), centre(Utilities.readInternalBitmap(app, Main.STORAGEBITMAP)));
	}

	static void png(Bitmap b, String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The pack behind the chooser that a started: its button is tapped and its answer returned. */
	static void pack(Activity a, int button) throws Exception {
		// The chooser's wrapped intent is resolved to an activity class of this app, which is
		// built from that target and its button pressed.
		Intent chooser = shadowOf(a).getNextStartedActivity(), target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Class<?> c = Class.forName(a.getPackageManager().resolveActivity(target, 0).activityInfo.name);
		Activity p = Robolectric.buildActivity(c.asSubclass(Activity.class), target).setup().get();
		p.findViewById(button).performClick();
		// The pack's result goes back keyed on the chooser intent, the one a recorded.
		shadowOf(a).receiveResult(chooser, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		idle();
	}

	/** Crops in CropImage what a sent there, and returns its answer. */
	static void crop(Activity a) {
		Intent started = shadowOf(a).getNextStartedActivity();
		CropImage c = Robolectric.buildActivity(CropImage.class, started).setup().get();
		// Taps the first view whose text contains Crop.
		withText(c, "Crop").get(0).performClick();
		shadowOf(a).receiveResult(started, shadowOf(c).getResultCode(), null);
		idle();
	}

	/**
	 * Set by openCrop so that a test can hand galleryCrop's result back to the activity that
	 * started it.
	 */
	Intent cropRequest;

	galleryCrop openCrop(Activity from, int iconColor) {
		// galleryCrop opens on the bitmap stored under STORAGEBITMAP, here a 48x48 square of one
		// colour, with icon-size extras matching it; the closing assertion checks that ivImage4
		// shows it.
		Utilities.writeinternalbitmap(solid(48, 48, iconColor), app, Main.STORAGEBITMAP);
		from.startActivityForResult(new Intent(from, galleryCrop.class).putExtra(Main.ICONWIDTH, 48)
				.putExtra(Main.ICONHEIGHT, 48), Main.GALLERY_CROP);
		cropRequest = shadowOf(from).getNextStartedActivity();
		galleryCrop crop = Robolectric.buildActivity(galleryCrop.class, cropRequest).setup().get();
		idle();
		assertEquals(iconColor, centre(shown(crop, R.id.ivImage4)));
		return crop;
	}

	static void back(galleryCrop crop) {
		// The layer button opens a dialog whose back-layer choice makes later sources fill the
		// bottom image; txtLayerEdit then reads BACK.
		crop.findViewById(R.id.btnLayer).performClick();
		click(R.id.btnLayerBack);
	}

	@Test
	public void galleryCropLayersATextureAndSavesIntoMain() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		galleryCrop crop = openCrop(main, Color.RED);
		// Dismisses the dialog galleryCrop shows when it opens.
		ShadowDialog.getLatestDialog().cancel();
		back(crop);
		crop.findViewById(R.id.btnNewCrop).performClick();
		click(R.id.btnTexture);
		// btnPic1 in the texture pack yields t0, which is cropped into the back layer.
		pack(crop, R.id.btnPic1);
		crop(crop);
		assertEquals(centre("t0"), centre(shown(crop, R.id.ivImageBottom)));
		crop.findViewById(R.id.btnMergeDown).performClick();
		crop.findViewById(R.id.btnSaveCrop).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());

		// Main gets OK with null data and must reload the saved image: red in the centre from the
		// front layer, t0 at the corner from the merged texture.
		shadowOf(main).receiveResult(cropRequest, Activity.RESULT_OK, null);
		idle();
		Bitmap layer = shown(main, R.id.ivFrontSelect);
		assertEquals(64, layer.getWidth());
		assertEquals(Color.RED, centre(layer));
		assertEquals(centre("t0"), layer.getPixel(0, 0));
	}

	@Test
	public void galleryCropSourcesGoIntoTheSelectedLayer() throws Exception {
		Robolectric.setupContentProvider(EditorTargetImageTest.MediaStandIn.class, MediaStore.AUTHORITY);
		galleryCrop crop = openCrop(Robolectric.buildActivity(Activity.class).setup().get(), Color.RED);
		// 80x40 pixels: within each row, columns 0 to 39 are red and 40 to 79 blue.
		int[] halves = new int[80 * 40];
		for (int i = 0; i < halves.length; i++)
			halves[i] = i % 80 < 40 ? Color.RED : Color.BLUE;
		String picked = app.getCacheDir() + "/picked.png";
		png(Bitmap.createBitmap(halves, 80, 40, Bitmap.Config.ARGB_8888), picked);
		click(R.id.btnTop);
		shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(picked))));
		crop(crop);
		Bitmap front = shown(crop, R.id.ivImage4);
		// CropImage keeps the centre at the icon's aspect (48:48).
		assertEquals("40x40", front.getWidth() + "x" + front.getHeight());
		// The centred 40x40 square spans columns 20 to 59, so x=5 is picture column 25 (red) and
		// x=35 is column 55 (blue).
		assertEquals(Color.RED, front.getPixel(5, 20));
		assertEquals(Color.BLUE, front.getPixel(35, 20));

		back(crop);
		assertEquals("BACK", ((TextView) crop.findViewById(R.id.txtLayerEdit)).getText().toString());
		crop.findViewById(R.id.btnNewCrop).performClick();
		click(R.id.btnBottom);
		Intent camera = shadowOf(crop).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 30x60 green picture: the 1:1 crop keeps its centred 30x30 square, hence a height of 30
		// below.
		png(solid(30, 60, Color.GREEN), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, null);
		crop(crop);
		assertEquals(30, shown(crop, R.id.ivImageBottom).getHeight());
		assertEquals(Color.GREEN, centre(shown(crop, R.id.ivImageBottom)));
		// Filling the back layer leaves the front bitmap as the very same object.
		assertSame(front, shown(crop, R.id.ivImage4));

		crop.findViewById(R.id.btnNewCrop).performClick();
		click(R.id.btnWidgetBack);
		pack(crop, R.id.btnPic2);
		View backView = crop.findViewById(R.id.ivImageBottom);
		// The widget background is set as the bottom view's background, while its image stays the
		// green camera crop.
		assertEquals(centre("b1"), centre(((BitmapDrawable) backView.getBackground()).getBitmap()));
		assertEquals(Color.GREEN, centre(shown(crop, R.id.ivImageBottom)));
	}

	@Test
	public void galleryCropMasksResetsAndExits() throws Exception {
		galleryCrop crop = openCrop(Robolectric.buildActivity(Activity.class).setup().get(), Color.BLUE);
		ShadowDialog.getLatestDialog().cancel();
		crop.findViewById(R.id.btnShape).performClick();
		click(R.id.btnShapeMask);
		pack(crop, R.id.btnPic1);
		click(R.id.btnSaveScale);
		// The shape (s0: clear corners) keeps the image only inside it.
		assertEquals(0, shown(crop, R.id.ivImage4).getPixel(0, 0));
		assertEquals(Color.BLUE, centre(shown(crop, R.id.ivImage4)));

		crop.findViewById(R.id.btnShape).performClick();
		click(R.id.btnFrameMask);
		pack(crop, R.id.btnPic1);
		click(R.id.btnSaveScale);
		// The frame (f0) is drawn over the original, clipped by its mask (fb0).
		assertEquals(decode("f0").getPixel(0, 0), shown(crop, R.id.ivImage4).getPixel(0, 0));
		assertEquals(Color.BLUE, centre(shown(crop, R.id.ivImage4)));

		// Reset brings back the unmasked blue original, so even the corner is blue again.
		crop.findViewById(R.id.btnResetCrop).performClick();
		assertEquals(Color.BLUE, shown(crop, R.id.ivImage4).getPixel(0, 0));
		// Exit finishes with RESULT_CANCELED, unlike Save's RESULT_OK.
		crop.findViewById(R.id.btnExitCrop).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
	}

	@Test
	public void smallScreensShowTheirLayouts() {
		String[] texts = {"Icon packs", "Shape masks", "Widget backgrounds"};
		Class<?>[] screens = {advertIcon.class, advertShape.class, advertWidget.class};
		for (int i = 0; i < 3; i++) {
			// Each advert screen must carry its title in exactly one view.
			Activity a = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			assertEquals(1, withText(a, texts[i]).size());
		}
		IconBack iconBack = Robolectric.buildActivity(IconBack.class).setup().get();
		// IconBack puts nothing into its content view.
		assertEquals(0, ((ViewGroup) iconBack.findViewById(android.R.id.content)).getChildCount());
		picframes frames = Robolectric.buildActivity(picframes.class).setup().get();
		assertNotNull(frames.findViewById(R.id.btnPic6));
		// picframes finishes with RESULT_OK right after setup, though its layout with btnPic6 was
		// inflated.
		assertTrue(frames.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(frames).getResultCode());
	}
}
