/*
 * Tests placing a shortcut, configuring and redrawing widgets, and the trial allowance. It also
 * holds helpers that the other test classes import statically. open runs an activity with a copied
 * intent, and answer feeds the callee's result code and intent back to the caller, so a for-result
 * round trip is start, open, act, answer. The tests inspect Robolectric's records of started
 * activities, broadcasts and widget views. Static state, meaning app, usedTrial and the purchase
 * flag, is reset before and after each test.
 */
package gmg.wizard.cut.custom.shortcuts;

import static gmg.wizard.cut.custom.shortcuts.EditorTargetImageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Placing a shortcut, configuring widgets from the host and redrawing them; the trial count. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndWidgetTest {

	static Application app;

	@Before
	public void clearTrial() {
		app = RuntimeEnvironment.getApplication();
		Utilities.usedTrial = false;
	}

	@After
	public void unpaid() {
		BillingService.setPurchased(false);
	}

	/**
	 * The view must be a TextView, or the cast throws.
	 */
	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Runs a started activity the way Android would and hands its result back to the caller. */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, new Intent(i)).setup().get(); // a copy: setup names the component
		// Lets work posted to the main looper during setup run before the caller inspects the
		// activity.
		idle();
		return a;
	}

	static void answer(Activity caller, IntentForResult asked, Activity callee) {
		// asked.intent identifies the caller's request, and the callee's recorded code and intent
		// are what it set before finishing.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	/** In the open Select Activity dialog: App, then the first row of listApp (this app's Splash). */
	static void pickApp(Main m) throws Exception {
		click(ShadowDialog.getLatestDialog(), R.id.btnApp);
		// The App button starts listApp for result, and the list is opened with that request's
		// intent.
		IntentForResult asked = shadowOf(m).getNextStartedActivityForResult();
		listApp list = list(asked.intent);
		shadowOf(list.getListView()).performItemClick(0);
		answer(m, asked, list);
	}

	static Intent lastBroadcast() {
		java.util.List<Intent> all = shadowOf(app).getBroadcastIntents();
		// Returns null rather than throwing when nothing was broadcast, so a test can check that
		// no shortcut was placed.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	@Test
	public void placeShortcutBroadcastsItAndKeepsItsRecord() throws Exception {
		// With mounted storage, the record goes to the external list and the picture goes to
		// AppInfo.filepath.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Main m = start(new Intent());
		// Without a chosen activity, the save only shows the prompt, and btnDbox1 then closes it.
		m.setShortcut(null);
		Dialog noTarget = ShadowDialog.getLatestDialog();
		assertEquals("Please select an Activity first", text(noTarget, R.id.txtDbox1));
		click(noTarget, R.id.btnDbox1);
		pickApp(m);
		m.setShortcut(null);

		Intent placed = lastBroadcast();
		// The shortcut is placed by broadcasting the launcher's install action, with the name,
		// icon bitmap and target intent as extras.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", placed.getAction());
		String label = ((TextView) m.findViewById(R.id.previewtext)).getText().toString();
		assertEquals(label, placed.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Bitmap icon = placed.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		assertEquals(m.findViewById(R.id.previewimage).getWidth(), icon.getWidth());
		Intent target = placed.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Splash.class.getName(), target.getComponent().getClassName());

		AppInfo saved = new JsonArrayManager().getExternalApps(app).get(0);
		assertEquals(label, saved.appname.toString());
		assertTrue(new File(AppInfo.filepath, saved.bitmapname).exists());
		assertNotNull(saved.icon);
		JsonArrayManager stored = new JsonArrayManager();
		stored.openexternaljsonarray();
		// The stored JSON entry flags the record as external.
		assertTrue(stored.externaljsonarray.getJSONObject(0).getBoolean(AppInfo.EXTERNAL));
		ExistingApps existing = open(ExistingApps.class, new Intent());
		// The gallery's adapter arrives after setup, so the test waits for it before counting.
		await(() -> ((GridView) existing.findViewById(R.id.gallerygridview)).getAdapter() != null);
		assertEquals(1, ((GridView) existing.findViewById(R.id.gallerygridview)).getAdapter().getCount());
	}

	@Test
	public void aFolderThatCannotBeWrittenStillPlacesTheShortcut() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Empties and removes the folder, then puts a plain file at its path so the folder cannot
		// be made. listFiles gives null when the folder is missing, which the loop guard covers.
		File folder = new File(AppInfo.filepath);
		File[] saved = folder.listFiles();
		for (int i = 0; saved != null && i < saved.length; i++)
			saved[i].delete();
		folder.delete();
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile()); // a file where the WizardCut folder should be
		try {
			Main m = start(new Intent());
			m.btnActivity(null);
			pickApp(m);
			m.setShortcut(null);
			// The shortcut is still broadcast although its record cannot be written.
			assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", lastBroadcast().getAction());
		} finally {
			// The file is removed so that later tests can create the folder again.
			folder.delete();
		}
	}

	@Test
	public void widgetIsConfiguredFromTheHostAndDrawn() throws Exception {
		AppWidgetManager host = AppWidgetManager.getInstance(app);
		// Registers a widget for the 2x2 Pro provider and sends its id to the configuration
		// activity, the way a host would.
		int id = shadowOf(host).createWidget(Widget2x2Pro.class, R.layout.widgetlayout);
		Widget2x2 configure = open(Widget2x2.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		IntentForResult asked = shadowOf(configure).getNextStartedActivityForResult();
		// Main is started with the configuration activity's request intent, so it runs for that
		// widget.
		Main m = start(asked.intent);
		assertEquals(142, m.getIconImage().getWidth()); // 142 dp at mdpi
		// the editor's label shows whole above the label row
		View label = m.findViewById(R.id.previewtext);
		int[] labelAt = new int[2];
		int[] rowAt = new int[2];
		label.getLocationInWindow(labelAt);
		m.findViewById(R.id.llLabelRow).getLocationInWindow(rowAt);
		// The label's top plus its height must not pass the top of the label row.
		assertTrue(labelAt[1] + label.getHeight() <= rowAt[1]);
		m.btnActivity(null);
		pickApp(m);
		m.setShortcut(null);
		// For a widget, saving finishes Main with RESULT_OK.
		assertTrue(m.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());

		AppInfo record = new AppInfo();
		// The widget's record is kept in preferences under its id and names the stored picture.
		record.getPreferences(app, id);
		Bitmap picture = Utilities.readInternalBitmap(app, record.widgetname);
		assertEquals(142, picture.getWidth());
		assertTrue(picture.getHeight() > 142); // icon plus label

		// Handing Main's result back lets the configuration activity finish with the widget id.
		answer(configure, asked, m);
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		ImageView widget = (ImageView) shadowOf(host).getViewFor(id);
		assertEquals(picture.getHeight(), ((BitmapDrawable) widget.getDrawable()).getBitmap().getHeight());
		widget.performClick();
		assertEquals(Splash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachProviderConfiguresWithItsActivityAtItsSizeOrClosesWithoutExtras() throws Exception {
		android.content.res.Resources res = app.getResources();
		for (String size : new String[]{"1x1", "1x2", "1x3", "1x4", "2x1", "2x2", "2x3", "2x4",
				"3x1", "3x2", "3x3", "3x4", "4x1", "4x2", "4x3", "4x4"}) {
			android.content.res.XmlResourceParser x = res.getXml(res.getIdentifier("widget" + size, "xml", app.getPackageName()));
			while (x.next() != org.xmlpull.v1.XmlPullParser.START_TAG) ;
			// The loop above stops at the first start tag, the provider element, whose configure
			// attribute names its configuration activity.
			Class<? extends WidgetActivity> c = Class.forName(x.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"))
					.asSubclass(WidgetActivity.class);
			// minWidth and minHeight come back in pixels, and dividing by density gives dp; for
			// example, 213 px at density 1.5 is 142 dp.
			android.content.res.TypedArray dp = res.obtainAttributes(x, new int[]{android.R.attr.minWidth, android.R.attr.minHeight});
			float density = res.getDisplayMetrics().density;
			// Without a widget id extra, the activity finishes at once.
			assertTrue(size, open(c, new Intent()).isFinishing());
			// 7 is only an id to be passed through to Main unchanged.
			WidgetActivity w = open(c, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
			Intent toMain = shadowOf(w).getNextStartedActivityForResult().intent;
			assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
			assertTrue(toMain.getBooleanExtra(Main.WIDGET, false));
			assertEquals(7, toMain.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
			// Main must get the provider's size in dp, within half a dp.
			assertEquals(size, dp.getDimension(0, 0) / density, toMain.getIntExtra(Main.ICONWIDTH, 0), 0.5);
			assertEquals(size, dp.getDimension(1, 0) / density, toMain.getIntExtra(Main.ICONHEIGHT, 0), 0.5);
		}
	}

	@Test
	public void providersRedrawStoredWidgetsAndLeaveOthersAlone() {
		AppWidgetManager host = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager shadowHost = shadowOf(host);
		int drawn = shadowHost.createWidget(Widget1x1Pro.class, R.layout.widgetlayout);
		// drawn gets a record and a picture, lost gets a record naming a picture that was never
		// written, and empty gets no record.
		int lost = shadowHost.createWidget(Widget4x4Pro.class, R.layout.widgetlayout);
		int empty = shadowHost.createWidget(Widget2x3Pro.class, R.layout.widgetlayout);
		AppInfo dial = new AppInfo();
		// classname holds the action and pname holds the data that a tap on the widget starts.
		dial.classname = Intent.ACTION_DIAL;
		dial.pname = "tel:123";
		dial.widgetname = "w1";
		dial.setPreferences(app, drawn);
		// The picture is 60 high, so that height identifies it afterwards.
		Utilities.writeinternalbitmap(Bitmap.createBitmap(50, 60, Bitmap.Config.ARGB_8888), app, "w1");
		dial.widgetname = "missing";
		dial.setPreferences(app, lost);
		Bitmap marker = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		((ImageView) shadowHost.getViewFor(empty)).setImageBitmap(marker);

		// One update to the 3x3 provider carries all three ids, so ids are redrawn whatever size
		// of provider created them.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, Widget3x3Pro.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{drawn, lost, empty}));
		idle();

		ImageView v = (ImageView) shadowHost.getViewFor(drawn);
		assertEquals(60, ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight());
		v.performClick();
		Intent tapped = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, tapped.getAction());
		assertEquals("tel:123", tapped.getDataString());
		ImageView launcher = (ImageView) shadowHost.getViewFor(lost);
		// A record whose picture is missing falls back to the launcher icon.
		assertEquals(android.graphics.BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher).getWidth(),
				((BitmapDrawable) launcher.getDrawable()).getBitmap().getWidth());
		// With no record, the view keeps exactly the bitmap set before the update.
		assertSame(marker, ((BitmapDrawable) ((ImageView) shadowHost.getViewFor(empty)).getDrawable()).getBitmap());
	}

	@Test
	public void trialSavesAreCountedUntilTheAllowanceIsUsed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		android.content.SharedPreferences prefs = app.getSharedPreferences(Utilities.PREFS, 0);
		Main m = start(new Intent());
		m.btnActivity(null);
		pickApp(m);
		m.setShortcut(null); // no trial feature used: not counted
		assertEquals(0, prefs.getInt("freeSaves", 0));
		assertEquals(1, new JsonArrayManager().getInternalApps(app).size()); // kept app-private

		// One short of the allowance, saving is still allowed, and the save after it brings the
		// count to FREE_SAVES.
		prefs.edit().putInt("freeSaves", Utilities.FREE_SAVES - 1).commit();
		assertTrue(Utilities.canSave(app));
		m.setShortcut(null);
		assertEquals(Utilities.FREE_SAVES, prefs.getInt("freeSaves", 0));
		assertFalse(Utilities.usedTrial);
		// At the allowance, saving is refused until the purchase flag is set, and usedTrial stays
		// clear throughout.
		assertFalse(Utilities.canSave(app));
		BillingService.setPurchased(true);
		assertTrue(Utilities.canSave(app));
		assertFalse(Utilities.usedTrial);
	}

	@Test
	public void noImageAsksForAnIcon() {
		// A record stored under id 0 with a target and bitmapname "none".
		AppInfo chosen = new AppInfo();
		chosen.classname = Intent.ACTION_DIAL;
		chosen.pname = "tel:5";
		chosen.bitmapname = "none";
		chosen.setPreferences(app, 0);
		Main m = start(new Intent());
		m.btnActivity(null);
		click(ShadowDialog.getLatestDialog(), R.id.btnApp);
		// The App request is answered with RESULT_OK and no data.
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		m.setShortcut(null);
		assertEquals("Please select an icon first", text(ShadowDialog.getLatestDialog(), R.id.txtDbox1));
		assertNull(lastBroadcast());
	}
}
