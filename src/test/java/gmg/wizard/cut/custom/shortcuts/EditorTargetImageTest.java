/*
 * Drives the Main editor through Robolectric: each test starts Main, taps its buttons and dialogs,
 * answers the activities Main starts for a result, then reads the label, the selected layer's
 * bitmap or the INSTALL_SHORTCUT broadcast. The static helpers are shared with GalleryScreensTest,
 * and start, click and answer all idle the main looper after acting, so posted work has run before
 * the next assertion. Fake apps come from install, which registers a package, an activity with an
 * intent filter and an icon drawable in the shadow package manager. Two content providers stand in
 * for contacts and media. Each answer is preceded by next, which checks the request code, so a
 * test fails at the point where Main starts something other than expected.
 */
package gmg.wizard.cut.custom.shortcuts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Main: what the shortcut opens, the icon image, the Assets page and the action bar.
 * Existing shortcuts, the texture pack and Backup's Restore button are BackupRestoreTest's and
 * PacksMasksBackgroundsTest's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTargetImageTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() takes the activity through create, start and resume; the idle afterwards runs
	 * whatever those steps posted to the main looper.
	 */
	static Main start(Intent intent) {
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		idle();
		return main;
	}

	/**
	 * Runs the tasks queued on the main looper, so that clicks, results and dialog changes have
	 * taken effect before anything is asserted.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the looper until done holds (AsyncTasks run on real threads). */
	static void await(Callable<Boolean> done) throws Exception {
		// Polls at most 250 times with 20 ms sleeps, about five seconds in all, and idles between
		// polls so that results posted from background threads are delivered; the final assertTrue
		// fails the test if done never holds.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.call());
	}

	static Dialog click(View v) {
		v.performClick();
		idle();
		// Returns the dialog shown last, which is an older one if this click opened none; callers
		// chain it into the next click to reach a dialog's buttons.
		return ShadowDialog.getLatestDialog();
	}

	static Dialog click(Activity a, int id) {
		return click(a.findViewById(id));
	}

	static Dialog click(Dialog d, int id) {
		return click(d.findViewById(id));
	}

	/** Taps the view under root that shows text. */
	static void clickText(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		click(v);
	}

	static View find(View v, String text) {
		// Depth-first and pre-order, with an exact text match: the first matching TextView in
		// layout order wins, and a parent is tested before its children.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// The instanceof test in the condition ends the loop at once for views that are not
		// groups, so leaves fall through to return null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Opens a toolbar pop-up (QuickAction) by its button and taps the item with that title. */
	static Dialog popup(Main main, int button, String title) {
		click(main, button);
		// QuickAction shows its items in a PopupWindow, so the application's latest popup window
		// holds the titles to tap.
		View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		clickText(items, title);
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d) {
		// txtDbox1 is the message line of the app's dialog layout, read both for errors and for
		// the purchase result.
		return ((TextView) d.findViewById(R.id.txtDbox1)).getText().toString();
	}

	static String label(Activity main) {
		return ((TextView) main.findViewById(R.id.previewtext)).getText().toString();
	}

	static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static IntentForResult next(Activity a, int requestCode) {
		// Takes the next started-for-result entry, in the order Main started them, and fails
		// unless its request code is the one expected.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	static void answer(Main main, IntentForResult started, int result, Intent data) {
		// receiveResult matches on the started intent, so the exact intent Main recorded has to be
		// passed back, not a copy.
		shadowOf(main).receiveResult(started.intent, result, data);
		idle();
	}

	/** Installs an app whose activity answers action (and for launchers MAIN/LAUNCHER), with a bitmap icon. */
	static void install(String pkg, String label, boolean system, String action) {
		// Every fake app's activity is pkg + ".Start"; the tests compare against this name and add
		// extra filters to it.
		ComponentName c = new ComponentName(pkg, pkg + ".Start");
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		PackageManager pm = app().getPackageManager();
		shadowOf(pm).installPackage(p);
		ActivityInfo a = shadowOf(pm).addActivityIfNotPresent(c);
		a.nonLocalizedLabel = label;
		// Icon resource id 1 is what addDrawableResolution below maps to an 8x8 green bitmap, so
		// any icon loaded for this package reads green at (4, 4).
		a.icon = 1;
		if (system)
			a.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		IntentFilter f = new IntentFilter(action);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		// Only launcher entries get CATEGORY_LAUNCHER; icon-pack actions keep just
		// CATEGORY_DEFAULT.
		if (action.equals(Intent.ACTION_MAIN))
			f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(c, f);
		shadowOf(pm).addDrawableResolution(pkg, 1, new BitmapDrawable(app().getResources(), solid(8, 8, Color.GREEN)));
	}

	static listApp list(Intent intent) throws Exception {
		// listApp is built from a copy of the intent, and answer later matches on the intent Main
		// recorded.
		final listApp list = Robolectric.buildActivity(listApp.class, new Intent(intent)).setup().get();
		// The adapter is only set once loading on a background thread has finished, so the list is
		// read after await sees it.
		await(() -> list.getListAdapter() != null);
		return list;
	}

	/** Runs the listApp that Main started, taps the row named name and hands its result to Main. */
	static void pickApp(Main main, IntentForResult started, String name) throws Exception {
		listApp list = list(started.intent);
		ListView lv = list.getListView();
		// Every row whose name matches is clicked; with unique names exactly one click happens,
		// and it must finish listApp.
		for (int i = 0; i < lv.getCount(); i++)
			if (name.equals(((AppInfo) lv.getItemAtPosition(i)).appname.toString()))
				lv.performItemClick(null, i, 0);
		assertTrue(list.isFinishing());
		// Only the result code is forwarded to Main, with null data.
		answer(main, started, shadowOf(list).getResultCode(), null);
	}

	/** What the shortcut opens: the Save button's INSTALL_SHORTCUT broadcast names it. */
	static Intent target(Main main) {
		// setShortcut(null) runs the save path directly; the last broadcast sent is taken to be
		// its INSTALL_SHORTCUT, and its action is checked before the wrapped intent is returned.
		main.setShortcut(null);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", last.getAction());
		return last.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
	}

	/** Runs the CropImage that Main started, presses Crop and hands the result to Main. */
	static Intent crop(Main main) {
		// CropImage is built from a copy of the intent Main started with CROP_RESULT; the original
		// is returned so that callers can check which picture was sent.
		IntentForResult started = next(main, Main.CROP_RESULT);
		CropImage crop = Robolectric.buildActivity(CropImage.class, new Intent(started.intent)).setup().get();
		clickText(crop.getWindow().getDecorView(), "Crop");
		answer(main, started, shadowOf(crop).getResultCode(), null);
		return started.intent;
	}

	/** Left half red, right half blue. */
	static void writePicture(File f) throws Exception {
		// The picture is 40x20: columns 0 to 19 are red, 20 to 39 blue.
		Bitmap b = solid(40, 20, Color.BLUE);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				b.setPixel(x, y, Color.RED);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The centred square of the picture: its left half red, its right half blue. */
	static void assertCroppedPicture(Main main) {
		// For the 40x20 picture the centred square is 20x20, columns 10 to 29, so x=3 is picture
		// column 13 (red) and x=16 is column 26 (blue).
		Bitmap b = main.getLayerBitmap();
		assertEquals(20, b.getWidth());
		assertEquals(20, b.getHeight());
		assertEquals(Color.RED, b.getPixel(3, 10));
		assertEquals(Color.BLUE, b.getPixel(16, 10));
	}

	/** Stands for the contacts provider: contact 7 is Ann with a number, any other has none. */
	public static class ContactsStandIn extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A contact lookup returns one row whose id is the URI's last segment and whose name
			// is always Ann, whatever the id.
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME });
				c.addRow(new Object[] { uri.getLastPathSegment(), "Ann" });
				return c;
			}
			// Any other query is treated as the phone lookup, keyed on its first selection
			// argument: only "7" gets a number, so contact 8 yields an empty cursor.
			MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER });
			if ("7".equals(args[0]))
				c.addRow(new Object[] { "555 1234" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Stands for the media provider, which turns the camera's file into a content URI: here it keeps the file. */
	public static class MediaStandIn extends ContactsStandIn {
		/**
		 * Whatever method is asked, the reply carries EXTRA_STREAM as a file URI built from arg,
		 * so the path passed in comes back unchanged.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	static IntentForResult pickContact(Main main, int button, int requestCode, long contact) {
		// Registering under the contacts authority makes Main's contact and phone queries reach
		// ContactsStandIn.
		Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		// The front button opens the target dialog, and button is one of its contact actions.
		click(click(main, R.id.btnActivityFront), button);
		IntentForResult started = next(main, requestCode);
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		assertEquals(Contacts.CONTENT_URI, started.intent.getData());
		answer(main, started, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact)));
		return started;
	}

	static void iconSource(Main main, int button) {
		click(click(main, R.id.btnAppImageBack), button);
	}

	// What the shortcut opens

	@Test
	public void applicationTargetTakesNameIconAndIntent() throws Exception {
		install("com.example.zeta", "Zeta", false, Intent.ACTION_MAIN);
		install("com.example.alpha", "Alpha", false, Intent.ACTION_MAIN);
		Main main = start(null);
		click(click(main, R.id.btnActivityFront), R.id.btnApp);
		IntentForResult started = next(main, Main.APPS);
		assertEquals(listApp.class.getName(), started.intent.getComponent().getClassName());
		// Main opened listApp with request code APPS; picking Alpha there sets the label, the
		// front icon and the shortcut target together.
		pickApp(main, started, "Alpha");
		assertEquals("Alpha", label(main));
		// The green 8x8 icon from install must reach both the front button and the layer bitmap.
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.btnActivityFront)).getDrawable()).getBitmap();
		assertEquals(Color.GREEN, shown.getPixel(4, 4));
		assertEquals(Color.GREEN, main.getLayerBitmap().getPixel(4, 4));
		assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.Start"), target(main).getComponent());
	}

	@Test
	public void directCallTakesTheContactsNameAndNumber() {
		Main main = start(null);
		// Contact 7 has a number, so the target becomes a call to it.
		pickContact(main, R.id.btnDirectCall, Main.DIRECTCALL, 7);
		assertEquals("Ann", label(main));
		Intent call = target(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:555 1234"), call.getData());
	}

	// Rules of the target

	@Test
	public void listAppShowsLaunchersByNameOrSystemAppsWithALaunchIntent() throws Exception {
		install("com.example.zeta", "Zeta", false, Intent.ACTION_MAIN);
		install("com.example.clock", "Clock", true, Intent.ACTION_MAIN);
		install("com.example.alpha", "Alpha", false, Intent.ACTION_MAIN);
		Main main = start(null);
		click(click(main, R.id.btnActivityFront), R.id.btnApp);
		// The full list is sorted by name, not install order: Zeta was installed first yet comes
		// last.
		ListView lv = list(next(main, Main.APPS).intent).getListView();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			names.add(((AppInfo) lv.getItemAtPosition(i)).appname.toString());
		assertTrue(names.indexOf("Alpha") >= 0);
		assertTrue(names.indexOf("Alpha") < names.indexOf("Clock"));
		assertTrue(names.indexOf("Clock") < names.indexOf("Zeta"));
		click(click(main, R.id.btnActivityFront), R.id.btnSysActivity);
		lv = list(next(main, Main.APPS).intent).getListView();
		// The system-activity button lists only apps with FLAG_SYSTEM, here Clock alone.
		assertEquals(1, lv.getCount());
		assertEquals("Clock", ((AppInfo) lv.getItemAtPosition(0)).appname.toString());
	}

	@Test
	public void aContactWithoutANumberCannotBeLoaded() {
		Main main = start(null);
		// Contact 8 has no number, so loading fails with a dialog and the label keeps its default.
		pickContact(main, R.id.btnDirectMessage, Main.DIRECTMESSAGE, 8);
		assertEquals("Unable to load contact", text(ShadowDialog.getLatestDialog()));
		assertEquals("Shortcut", label(main));
	}

	// The icon image, into the selected layer

	@Test
	public void appIconGoesIntoTheSelectedLayerOnly() throws Exception {
		install("com.example.alpha", "Alpha", false, Intent.ACTION_MAIN);
		Main main = start(null);
		// The front layer's bitmap is kept so that, after the back layer changes, assertSame can
		// prove the front was not replaced.
		Bitmap front = main.getLayerBitmap();
		main.setLayerSelected(Main.BACK);
		iconSource(main, R.id.btnApps);
		pickApp(main, next(main, Main.APP_IMAGE_SELECT), "Alpha");
		assertEquals(Color.GREEN, main.getLayerBitmap().getPixel(4, 4));
		main.setLayerSelected(Main.FRONT);
		assertSame(front, main.getLayerBitmap());
		// Only the image changes: the label and target stay.
		assertEquals("Shortcut", label(main));
		install("com.example.beta", "Beta", false, Intent.ACTION_MAIN); // an icon that is no bitmap
		// Beta's icon is replaced with a ColorDrawable, which must still be drawn into the layer
		// as a blue bitmap.
		shadowOf(app().getPackageManager()).addDrawableResolution("com.example.beta", 1, new ColorDrawable(Color.BLUE));
		iconSource(main, R.id.btnApps);
		pickApp(main, next(main, Main.APP_IMAGE_SELECT), "Beta");
		assertEquals(Color.BLUE, main.getLayerBitmap().getPixel(4, 4));
	}

	@Test
	public void galleryAndCameraPicturesAreCroppedIntoTheLayer() throws Exception {
		Main main = start(null);
		File picture = new File(app().getCacheDir(), "picture.png");
		writePicture(picture);
		iconSource(main, R.id.btnGallery);
		IntentForResult started = next(main, Main.PICK_FROM_FILE);
		Intent asked = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		assertEquals("image/*", asked.getType());
		// The picked file URI is passed on to CropImage unchanged, as the next assertion checks.
		answer(main, started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(Uri.fromFile(picture), crop(main).getData());
		assertCroppedPicture(main);

		// The layer image is cleared so the second assertCroppedPicture can only pass on the
		// camera's picture.
		main.setNewIconBitmap(null);
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		iconSource(main, R.id.btnCamera);
		started = next(main, Main.PICK_FROM_CAMERA);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		// The camera writes to the EXTRA_OUTPUT URI; the test writes the picture there itself and
		// answers with null data, so Main must read the file from that URI.
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(output.getPath()));
		answer(main, started, Activity.RESULT_OK, null);
		assertEquals(output, crop(main).getData());
		assertCroppedPicture(main);
	}

	@Test
	public void iconPackAnswerPutsItsIconIntoTheLayer() {
		install("com.example.adw", "ADW pack", false, "org.adw.launcher.icons.ACTION_PICK_ICON");
		Main main = start(null);
		iconSource(main, R.id.btnAdw);
		IntentForResult started = next(main, Main.PICK_FROM_ICON_PACK_ADW);
		// With one ADW pack installed, the chooser's wrapped intent is addressed to that package.
		Intent asked = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.adw", asked.getPackage());
		Bitmap icon = solid(10, 10, Color.MAGENTA);
		// The pack's answer carries a Bitmap under "icon", and the layer takes that same object.
		answer(main, started, Activity.RESULT_OK, new Intent().putExtra("icon", icon));
		assertSame(icon, main.getLayerBitmap());

		iconSource(main, R.id.btnWizardPacks);
		// The wizard-packs button uses the same request code with the app's own pick action.
		started = next(main, Main.PICK_FROM_ICON_PACK_ADW);
		asked = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("gmg.wizard.cut.custom.shortcuts.ACTION_PICK_ICON", asked.getAction());
		// An OK answer without an icon and a cancelled one must both leave the layer's bitmap
		// untouched.
		answer(main, started, Activity.RESULT_OK, new Intent());
		answer(main, started, Activity.RESULT_CANCELED, null);
		assertSame(icon, main.getLayerBitmap());
	}

	// Rule of the icon image

	@Test
	public void adwButtonLeavesOutPacksThatAlsoAnswerWizardCut() {
		install("com.example.both", "Both", false, "org.adw.launcher.icons.ACTION_PICK_ICON");
		IntentFilter wizard = new IntentFilter("gmg.wizard.cut.custom.shortcuts.ACTION_PICK_ICON");
		wizard.addCategory(Intent.CATEGORY_DEFAULT);
		// The package now answers both the ADW and the app's own pick action.
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.both", "com.example.both.Start"), wizard);
		Main main = start(null);
		iconSource(main, R.id.btnAdw);
		Intent asked = next(main, Main.PICK_FROM_ICON_PACK_ADW).intent.getParcelableExtra(Intent.EXTRA_INTENT);
		// A pack answering both actions is left out of the ADW choice, so with no other pack the
		// wrapped intent names no package.
		assertNull(asked.getPackage());
		install("com.example.adw", "ADW pack", false, "org.adw.launcher.icons.ACTION_PICK_ICON");
		iconSource(main, R.id.btnAdw);
		asked = next(main, Main.PICK_FROM_ICON_PACK_ADW).intent.getParcelableExtra(Intent.EXTRA_INTENT);
		// Once an ADW-only pack exists, the wrapped intent is addressed to it.
		assertEquals("com.example.adw", asked.getPackage());
	}

	// Assets page and action bar

	@Test
	public void assetsStoreButtonSearchesTheMarketAndInstalledPacksSayInstalled() {
		PackageInfo shapes = new PackageInfo();
		// Only the package name is registered, and that is enough for the first shape button to
		// read Installed.
		shapes.packageName = "gmg.shapes.one.wizard.cut";
		shadowOf(app().getPackageManager()).installPackage(shapes);
		Main main = start(null);
		assertEquals("Installed", ((TextView) main.findViewById(R.id.btnShape1)).getText().toString());
		assertNotEquals("Installed", ((TextView) main.findViewById(R.id.btnShape2)).getText().toString());
		click(main, R.id.btnShape2);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		// A shape pack that is not installed opens a market search for its title.
		assertEquals("market://search?q=Sample Studio Shapes 2", search.getData().toString());
	}

	@Test
	public void actionBarGoProStaysUnpaidAndBackupOpensBackupAndDelete() {
		Main main = start(null);
		// The menu item with id Main.FRONT opens the purchase dialog; confirming it in tests ends
		// in the failure text and leaves the app unpaid.
		shadowOf(main).clickMenuItem(Main.FRONT);
		Dialog buy = ShadowDialog.getLatestDialog();
		click(buy, R.id.btnDbox1);
		assertEquals("The purchase could not be completed.", text(buy));
		assertFalse(Utilities.isPurchased(main));

		// Menu item 2 opens the backup choice: btnBSelect closes it and starts backup, and a
		// second open with btnDSelect starts Delete.
		shadowOf(main).clickMenuItem(2);
		Dialog choice = ShadowDialog.getLatestDialog();
		click(choice, R.id.btnBSelect);
		assertFalse(choice.isShowing());
		assertEquals(backup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(2);
		click(ShadowDialog.getLatestDialog(), R.id.btnDSelect);
		assertEquals(Delete.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
