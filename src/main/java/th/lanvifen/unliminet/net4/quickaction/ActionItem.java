package th.lanvifen.unliminet.net4.quickaction;

import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 * 
 */
public class ActionItem {
	private Drawable icon;
	private String title;
    private boolean sticky = false;

	/**
	 * Set action title
	 * 
	 * @param title
	 *            action title
	 */
	public void setTitle (String title) {
		this.title = title;
	}

	/**
	 * Get action icon
	 */
	public Drawable getIcon() {
		return this.icon;
	}

	/**
	 * Set action icon
	 * 
	 * @param icon
	 *            {@link Drawable} action icon
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * Get action title
	 */
	public String getTitle() {
		return this.title;
	}

    public boolean isSticky() {
        return sticky;
    }

	public ActionItem() {
	}

    @Override
    public String toString() {
        // A null or empty title falls back to Object.toString().
        if (title == null || title.length() < 1) {
            return super.toString();
        } else {
            return "ActionItem ( " + title + " )";
        }
    }
}
