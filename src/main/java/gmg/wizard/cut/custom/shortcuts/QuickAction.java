/*
 * Builds a drop-down PopupWindow around a LinearLayout. Each addActionItem appends a TextView row
 * and records the item, so a row's position equals its index in actionItems and in getActionItem.
 * The popup's own dismiss callback is forwarded to the optional OnDismissListener, so that
 * listener also runs after every item click.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop-up menu shown by a toolbar button: one row (icon and title) per action item, laid out
 * in the LinearLayout orientation given (1 is vertical). A tap calls the click listener, then
 * dismisses the menu; the listeners are read at that time, so they may be set after show().
 */
public class QuickAction {

	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mTrack;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation);
		// The final true makes the popup focusable, so it receives key events such as back while
		// open.
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the menu dismiss it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mDismissListener != null)
					mDismissListener.onDismiss();
			}
		});
	}

	public void addActionItem(final ActionItem action) {
		actionItems.add(action);
		// The position is fixed when the row is made; for example, the third item added always
		// reports pos 2.
		final int pos = actionItems.size() - 1;
		TextView item = new TextView(mContext);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		item.setCompoundDrawablePadding(10);
		item.setPadding(10, 10, 10, 10);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				// The item listener runs while the menu is still showing, and the dismiss listener
				// fires after it.
				mWindow.dismiss();
			}
		});
		mTrack.addView(item);
	}

	public ActionItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	/**
	 * Shows the popup below the anchor, aligned with its left edge.
	 */
	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}
}
