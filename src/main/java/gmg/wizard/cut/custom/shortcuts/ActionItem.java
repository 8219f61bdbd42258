/*
 * Holds the id, title and icon of one QuickAction row. QuickAction draws the title and icon, and
 * hands the id back to its click listener along with the row's position.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction menu. Plain data, so the same item may be added to several menus.
 */
public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
