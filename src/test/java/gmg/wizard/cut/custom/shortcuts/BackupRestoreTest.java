/*
 * Exercises the backup, restore and delete screens and the existing-shortcuts picker against
 * records saved through AppInfo.saveAppinfoObject. Each test first toggles external storage to
 * choose where records land: unmounted saves go to internal storage, mounted ones to the directory
 * in ext. It then opens an activity, marks grid items by tapping and presses the bottom button.
 * Finally it checks the dialog text, the grid counts, the JSON files and bitmap files on both
 * sides, and the launcher broadcasts or activity results. AsyncTasks run inline, so each press has
 * finished before the next assertion.
 */
package gmg.wizard.cut.custom.shortcuts;

import static gmg.wizard.cut.custom.shortcuts.EditorTargetImageTest.idle;
import static gmg.wizard.cut.custom.shortcuts.EditorTargetImageTest.solid;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

/** Backup, restore, delete and existing shortcuts on records saved through AppInfo.saveAppinfoObject. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupRestoreTest {
	/**
	 * Application context shared by the saves and the internal-file lookups; ext is the external
	 * directory whose files clean wipes.
	 */
	final Context app = RuntimeEnvironment.getApplication();
	final File ext = new File(AppInfo.filepath);

	@Before
	public void setUp() {
		// Runs AsyncTask work on the calling thread, so a press has already written files and sent
		// broadcasts when it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clearing before as well as after means files left in ext by an earlier run cannot
		// inflate the grid counts.
		clean();
	}

	@After
	public void clean() {
		// listFiles gives null when the directory does not exist yet, hence the guard; only files
		// directly in ext are deleted.
		File[] files = ext.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	static void mount(boolean mounted) {
		// Later saves go to internal storage when unmounted and to external storage when mounted,
		// so a test builds both lists by calling this between saves.
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED);
	}

	/** Saves a record (internal or external, as the storage is mounted); a background when bg. */
	AppInfo save(String name, String cls, String pkg, boolean bg) {
		AppInfo a = new AppInfo();
		a.appname = name;
		a.classname = cls;
		a.pname = pkg;
		a.bitmapname = name + "-icon";
		// An empty backgroundname marks a record without a background; the null bitmap passed
		// below goes with it.
		a.backgroundname = bg ? name + "-back" : "";
		// Icon is solid red and background solid blue, both 96x96; the restore test relies on
		// these colours to see the icon drawn over the background.
		a.saveAppinfoObject(app, bg ? solid(96, 96, Color.BLUE) : null, solid(96, 96, Color.RED));
		return a;
	}

	AppInfo save(String name) {
		// Default record: "B" gives class BActivity and package com.example.B, with no background.
		return save(name, name + "Activity", "com.example." + name, false);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() drives the activity through create, start and resume before the grids are read.
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	static int count(Activity a, int grid) {
		idle();
		// Counts through the adapter, so items not yet laid out as child views still count.
		return ((GridView) a.findViewById(grid)).getAdapter().getCount();
	}

	static String name(Activity a, int grid, int i) {
		idle();
		GridView g = (GridView) a.findViewById(grid);
		// getChildAt indexes laid-out children only, so i must be a position that currently has a
		// view; each one holds a gridtextview label.
		return ((TextView) g.getChildAt(i).findViewById(R.id.gridtextview)).getText().toString();
	}

	static void tap(Activity a, int grid, int i) {
		idle();
		// performClick returns true only when a click listener ran, so this also fails if the item
		// has no handler.
		assertTrue(((GridView) a.findViewById(grid)).getChildAt(i).performClick());
	}

	static String press(Activity a) {
		// The bottom button runs the action on the marked items; its outcome is reported in the
		// latest dialog's txtDbox1.
		a.findViewById(R.id.bottombutton).performClick();
		idle();
		return dialogText();
	}

	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDbox1)).getText().toString();
	}

	static int length(File f) throws Exception {
		// A missing file counts as 0 records; otherwise the file is parsed as a JSON array and its
		// entries are counted.
		return f.exists() ? new JSONArray(new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8")).length() : 0;
	}

	File internalJson() {
		// The internal record list; the external one is the same FILENAME inside ext.
		return app.getFileStreamPath(JsonArrayManager.FILENAME);
	}

	@Test
	public void backupCopiesMarkedRecordsToExternalStorage() throws Exception {
		mount(false);
		save("A", "A", "a", true);
		save("B");
		mount(true);
		save("B");
		// gridView1 lists internal records not yet on external storage (A, since B already exists
		// there), and gridView2 lists the external ones.
		backup b = open(backup.class, null);
		assertEquals(1, count(b, R.id.gridView1));
		assertEquals("A", name(b, R.id.gridView1, 0));
		assertEquals(1, count(b, R.id.gridView2));
		tap(b, R.id.gridView1, 0);
		assertEquals("Your shorcuts have been backed up", press(b));
		assertEquals(0, count(b, R.id.gridView1));
		assertEquals(2, count(b, R.id.gridView2));
		// After backing up A, the external list holds B and A, and A's icon and background bitmaps
		// have been copied beside it.
		assertEquals(2, length(new File(ext, JsonArrayManager.FILENAME)));
		assertTrue(new File(ext, "A-icon").exists());
		assertTrue(new File(ext, "A-back").exists());

		// A fresh screen still shows nothing to back up, so the result was stored and not only
		// shown in the grids.
		backup again = open(backup.class, null);
		assertEquals(0, count(again, R.id.gridView1));
		assertEquals(2, count(again, R.id.gridView2));
	}

	@Test
	public void restoreSendsMarkedRecordsToTheLauncher() throws Exception {
		mount(false);
		// The class field holds an intent action and the package field holds a data URI, so the
		// restored shortcut is built from action and data rather than from a component.
		save("Call", Intent.ACTION_CALL, "tel:123", true);
		mount(true);
		save("App");
		restore r = open(restore.class, null);
		tap(r, R.id.gridView1, 0);
		tap(r, R.id.gridView2, 0);
		assertEquals("Your shortcuts are being restored", press(r));

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// One broadcast per marked record, the internal one (Call) first and the external one
		// (App) second.
		assertEquals(2, sent.size());
		Intent call = sent.get(0), comp = sent.get(1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", call.getAction());
		assertEquals("Call", call.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = call.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_CALL, target.getAction());
		assertEquals("tel:123", target.getDataString());
		Bitmap icon = call.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		int size = Utilities.getLauncherLargeIconSize(r);
		assertEquals(size, icon.getWidth());
		// The icon is scaled to the launcher's large size with the blue background showing at the
		// corner and the red icon at the centre.
		assertEquals(Color.BLUE, icon.getPixel(2, 2));
		assertEquals(Color.RED, icon.getPixel(size / 2, size / 2));
		assertEquals("App", comp.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		target = comp.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// An ordinary record restores as an explicit component of package/class.
		assertEquals("com.example.App/AppActivity", target.getComponent().flattenToString());
	}

	/** From a widget's editor (Main, Backup menu, Restore): one tap picks the record, Main shows it. */
	@Test
	public void restorePicksARecordForTheWidgetEditor() {
		mount(true);
		save("Picked");
		Intent edit = new Intent(app, Main.class).putExtra(Main.WIDGET, true)
				.putExtra(Main.ICONWIDTH, 72).putExtra(Main.ICONHEIGHT, 72);
		Main main = open(Main.class, edit);
		// Menu item 2 opens the backup dialog, whose btnRSelect starts restore for a result.
		shadowOf(main).clickMenuItem(2);
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRSelect).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Main.RESTORE, started.requestCode);
		restore r = open(restore.class, started.intent);
		// Opened for a result, restore hides its bottom button, and a single tap both picks the
		// record and ends the screen.
		assertEquals(View.GONE, r.findViewById(R.id.bottombutton).getVisibility());
		tap(r, R.id.gridView2, 0);
		// The pick is handed to Main through shared preferences under APPNAME + 0.
		assertEquals("Picked", app.getSharedPreferences(AppInfo.PREFS, 0).getString(AppInfo.APPNAME + 0, null));
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		assertTrue(r.isFinishing());

		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("Picked", ((TextView) main.findViewById(R.id.previewtext)).getText().toString());
	}

	@Test
	public void deleteRemovesMarkedRecordsAndTheirBitmaps() throws Exception {
		mount(false);
		save("In", "In", "in", true);
		save("Kept");
		mount(true);
		save("Out", "Out", "out", true);
		Delete d = open(Delete.class, null);
		assertEquals(2, count(d, R.id.gridView1));
		assertEquals(1, count(d, R.id.gridView2));
		// The order of the internal grid is not fixed, so In's position is looked up before
		// tapping it.
		int in = name(d, R.id.gridView1, 0).equals("In") ? 0 : 1;
		tap(d, R.id.gridView1, in);
		tap(d, R.id.gridView2, 0);
		assertEquals("Your shortcuts have been deleted", press(d));
		assertEquals(1, count(d, R.id.gridView1));
		assertEquals("Kept", name(d, R.id.gridView1, 0));
		assertEquals(0, count(d, R.id.gridView2));
		assertEquals(1, length(internalJson()));
		// The external list ends up with no entries (or no file); length reads both cases as 0.
		assertEquals(0, length(new File(ext, JsonArrayManager.FILENAME)));
		assertFalse(app.getFileStreamPath("In-icon").exists());
		assertFalse(app.getFileStreamPath("In-back").exists());
		assertTrue(app.getFileStreamPath("Kept-icon").exists());
		assertFalse(new File(ext, "Out-icon").exists());
		assertFalse(new File(ext, "Out-back").exists());
	}

	/** Main, Select Activity, Existing shortcuts: internal [A,B,C] and external [B,D] give [B,D,A,C]. */
	@Test
	public void existingAppsMergesBothListsAndPicksIntoTheEditor() {
		mount(false);
		save("A");
		save("B");
		save("C");
		mount(true);
		save("B");
		save("D");
		Main main = open(Main.class, null);
		main.btnActivity(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExistingApps).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Main.EXISTING_APP_SELECT, started.requestCode);
		ExistingApps e = open(ExistingApps.class, started.intent);
		// The merged list puts external records first, followed by internal ones not already
		// external; the duplicate B appears once.
		assertEquals(4, count(e, R.id.gallerygridview));
		String order = "";
		for (int i = 0; i < 4; i++)
			order += name(e, R.id.gallerygridview, i);
		assertEquals("BDAC", order);
		// Position 1 in BDAC is D, which Main then shows as the preview label.
		tap(e, R.id.gallerygridview, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertTrue(e.isFinishing());

		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("D", ((TextView) main.findViewById(R.id.previewtext)).getText().toString());
	}

	/** Unreadable external storage: backup says so and closes; restore and delete say so and list internal records. */
	@Test
	public void unreadableStorageIsReported() {
		mount(false);
		save("A");
		String warning = "We were unable to read the external storage please make sure it is available";
		// All three screens share BackupRestoreActivity, so each runs the same checks on
		// unreadable storage.
		for (Class<? extends BackupRestoreActivity> c : List.of(backup.class, restore.class, Delete.class)) {
			BackupRestoreActivity a = open(c, null);
			Dialog shown = ShadowDialog.getLatestDialog();
			assertEquals(c.getName(), warning, dialogText());
			assertEquals(1, count(a, R.id.gridView1));
			// The internal grid still lists A while the external grid stays empty.
			assertEquals(0, count(a, R.id.gridView2));
			shown.findViewById(R.id.btnDbox1).performClick();
			// Dismissing the warning closes only backup; restore and delete stay open on the
			// internal list.
			assertEquals(c.getName(), c == backup.class, a.isFinishing());
		}
	}

	/** A tap marks, a second unmarks; pressing with none marked asks for one and changes nothing. */
	@Test
	public void emptySelectionAsksForOne() throws Exception {
		mount(false);
		save("A");
		mount(true);
		save("E");
		for (Class<? extends BackupRestoreActivity> c : List.of(backup.class, restore.class, Delete.class)) {
			BackupRestoreActivity a = open(c, null);
			// The second tap clears the mark made by the first, so nothing is selected when the
			// button is pressed.
			tap(a, R.id.gridView1, 0);
			tap(a, R.id.gridView1, 0);
			assertEquals(c.getName(), "Please select at least 1 shortcut", press(a));
			assertEquals(1, count(a, R.id.gridView1));
			assertEquals(1, count(a, R.id.gridView2));
		}
		// No screen acted: there were no broadcasts and each JSON file still holds its single
		// record.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertEquals(1, length(internalJson()));
		assertEquals(1, length(new File(ext, JsonArrayManager.FILENAME)));
	}
}
