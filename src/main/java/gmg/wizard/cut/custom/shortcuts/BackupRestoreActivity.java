/*
 * Abstract base for a screen with two grids of AppInfo entries, top and bottom, which a subclass
 * fills and wires up. onCreate reads the mode flag and stores the context, then calls the
 * subclass's setup before setuptextviews binds the two radio buttons that switch between showing
 * both panes and showing one. Each adapter builds a ShortcutView per cell and passes it to a
 * subclass click hook, so the subclass decides what a tap does. setupgridview creates the adapters
 * and must run before notifyTopAdapter or notifyBottomAdapter.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class BackupRestoreActivity extends Activity {
	/**
	 * Set from Main.MODE in onCreate and false when the intent has no extras; subclasses read it
	 * through getWidget.
	 */
	private boolean widget;

	public boolean getWidget() {
		return widget;
	}

	TopAdapter topAdapter;
	BottomAdapter bottomAdapter;
	/**
	 * Assigned in onCreate before setup, so the adapters and subclass hooks that run later receive
	 * a non-null context.
	 */
	private Context mcontext;
	FrameLayout topFrameLayout;
	FrameLayout bottomFrameLayout;

	public class TopAdapter extends BaseAdapter {

		/**
		 * The constructor keeps the caller's list, not a copy, so changes to that list appear
		 * after notifyTopAdapter.
		 */
		private ArrayList<AppInfo> topapps = new ArrayList<AppInfo>();

		public TopAdapter(ArrayList<AppInfo> apps) {
			topapps = apps;
		}

		@Override
		public int getCount() {
			return topapps.size();
		}

		/**
		 * getItem returns null and getItemId returns 0 for every position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell view is reused, but a new ShortcutView is made on every call to bind
			// that view to the entry now at this position.
			View grid = convertView;
			if (convertView == null) {
				grid = getLayoutInflater().inflate(R.layout.restoregrid, null);
			}

			final ShortcutView sv = new ShortcutView();

			sv.setAppInfo(topapps.get(position));
			sv.setShortcutView(grid);
			sv.initializeImageView(mcontext);
			sv.initializeTextView();

			// Runs on every bind, recycled cells included, so the subclass's hook always gets the
			// entry currently at this position.
			settoponclicklistener(sv, mcontext);

			return grid;
		}
	}

	/**
	 * Works like TopAdapter, but over the bottom list and with the bottom click hook.
	 */
	public class BottomAdapter extends BaseAdapter {

		private ArrayList<AppInfo> bottomapps = new ArrayList<AppInfo>();

		public BottomAdapter(ArrayList<AppInfo> apps) {
			bottomapps = apps;
		}

		@Override
		public int getCount() {
			return bottomapps.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View grid = convertView;
			if (convertView == null) {
				grid = getLayoutInflater().inflate(R.layout.restoregrid, null);
			}

			final ShortcutView sv = new ShortcutView();

			sv.setAppInfo(bottomapps.get(position));
			sv.setShortcutView(grid);
			sv.initializeImageView(mcontext);
			sv.initializeTextView();

			setbottomonclicklistener(sv, mcontext);

			return grid;
		}
	}

	/**
	 * Shows a one-button message dialog; when finish is true, pressing ok also closes the activity
	 * after the dialog is dismissed; the mcontext parameter shadows the field.
	 */
	public void showdialog(Context mcontext, String text, final Boolean finish) {
		final Dialog dialog = new Dialog(mcontext,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.singlebuttondialog);
		final TextView textview = (TextView) dialog.findViewById(R.id.txtDbox1);
		textview.setText(text);
		final Button button = (Button) dialog.findViewById(R.id.btnDbox1);
		button.setText("ok");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (finish)
					finish();
			}
		});
		dialog.show();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restoremain);

		// check if has received an intent
		final Bundle extras = getIntent().getExtras();
		widget = false;
		if (extras != null) {
			widget = extras.getBoolean(Main.MODE);
		}

		mcontext = this;

		// setup runs before the views and text are bound, so a subclass can load its lists and
		// call setupgridview there.
		setup();
		setuptextviews();
	}

	public void setuptextviews() {
		// * this is the layout in which bottom layout is contained
		bottomFrameLayout = (FrameLayout) findViewById(R.id.bottomFrameLayout);

		// * this is the button on bottom or top layout
		final RadioButton radioButtonBottom = (RadioButton) findViewById(R.id.radioButtonBottom);

		// this is the id of top layout, its a framelayout
		topFrameLayout = (FrameLayout) findViewById(R.id.topFrameLayout);
		final RadioButton radioButtonTop = (RadioButton) findViewById(R.id.radioButtonTop);

		// When the top pane is showing, this hides it so the bottom pane fills the screen and
		// labels this button Restore; otherwise it shows both panes and sets both labels back to
		// Maximize.
		radioButtonBottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// maximize - if restore, make bottom frame layout visible and
				// top frame layout gone, set text and state
				if (topFrameLayout.getVisibility() == View.VISIBLE) {
					bottomFrameLayout.setVisibility(View.VISIBLE);
					topFrameLayout.setVisibility(View.GONE);
					radioButtonBottom.setText("Restore");
					radioButtonBottom.setChecked(true);
					radioButtonTop.setText("Maximize");
					radioButtonTop.setChecked(false);
				} else {
					// if maximize, make top framelayout and bottom frameleyout
					// visible
					bottomFrameLayout.setVisibility(View.VISIBLE);
					topFrameLayout.setVisibility(View.VISIBLE);
					// maximize
					radioButtonBottom.setText("Maximize");
					radioButtonBottom.setChecked(false);
					radioButtonTop.setText("Maximize");
					radioButtonTop.setChecked(false);
				}
			}
		});

		// Mirrors the bottom handler with the two panes swapped.
		radioButtonTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bottomFrameLayout.getVisibility() == View.VISIBLE) {
					topFrameLayout.setVisibility(View.VISIBLE);
					bottomFrameLayout.setVisibility(View.GONE);
					radioButtonTop.setText("Restore");
					radioButtonTop.setChecked(true);
					radioButtonBottom.setText("Maximize");
					radioButtonBottom.setChecked(false);
				} else {
					radioButtonBottom.setText("Maximize");
					radioButtonBottom.setChecked(false);
					topFrameLayout.setVisibility(View.VISIBLE);
					bottomFrameLayout.setVisibility(View.VISIBLE);
					radioButtonTop.setText("Maximize");
					radioButtonTop.setChecked(false);
				}
			}
		});

		final TextView toptextview = (TextView) findViewById(R.id.toptextview);
		final TextView bottomtextview = (TextView) findViewById(R.id.bottomtextview);

		settoptext(toptextview);

		setbottomtext(bottomtextview);
	}

	/**
	 * Same toggle as the inline handlers, with fl1 as the pane to hide and rb2 as the button to
	 * mark Restore; passing (radioButtonTop, radioButtonBottom, topFrameLayout, bottomFrameLayout)
	 * gives the bottom button's behavior.
	 */
	public void maximizeListener(final RadioButton rb1, final RadioButton rb2,
			final FrameLayout fl1, final FrameLayout fl2) {
		// maximize - if restore, make bottom frame layout visible and top frame
		// layout gone, set text and state
		if (fl1.getVisibility() == View.VISIBLE) {
			fl2.setVisibility(View.VISIBLE);
			fl1.setVisibility(View.GONE);
			rb2.setText("Restore");
			rb2.setChecked(true);
			rb1.setText("Maximize");
			rb1.setChecked(false);
		} else {
			// if maximize, make top framelayout and bottom frameleyout visible
			rb1.setText("Maximize");
			rb1.setChecked(false);
			fl2.setVisibility(View.VISIBLE);
			fl1.setVisibility(View.VISIBLE);
			// maximize
			rb2.setText("Maximize");
			rb2.setChecked(false);
		}
	}

	/**
	 * Needs setupgridview to have run first, since topAdapter is null until then;
	 * notifyBottomAdapter has the same requirement.
	 */
	public void notifyTopAdapter() {
		topAdapter.notifyDataSetChanged();
	}

	public void notifyBottomAdapter() {
		bottomAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds both adapters from new calls to gettopapps and getbottomapps; calling it again
	 * replaces both adapters.
	 */
	public void setupgridview() {
		final GridView topGridView = (GridView) findViewById(R.id.gridView1);
		topAdapter = new TopAdapter(gettopapps());
		topGridView.setAdapter(topAdapter);

		final GridView bottomGridView = (GridView) findViewById(R.id.gridView2);
		bottomAdapter = new BottomAdapter(getbottomapps());
		bottomGridView.setAdapter(bottomAdapter);
	}

	// --------------------------------abstracts---------------------------------------------

	abstract void setup();

	/**
	 * Subclass hooks: a list for each grid, click handling for each cell, and heading text for
	 * each pane.
	 */
	abstract ArrayList<AppInfo> gettopapps();

	abstract void setbottomonclicklistener(ShortcutView sv, Context mcontext);

	abstract void settoponclicklistener(ShortcutView sv, Context mcontext);

	abstract ArrayList<AppInfo> getbottomapps();

	abstract void settoptext(TextView tw);

	abstract void setbottomtext(TextView tw);

}
