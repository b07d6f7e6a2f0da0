/*
 * Subclasses supply only performAction. The rest is state the panel reads when it draws: the icon
 * and title resource ids, which setIconRes and setTitleRes can replace, and a delete-mode flag
 * that starts false.
 */
package com.baidu.diting.fragment.ui.contact;

/**
 * One action of the contact panel's grid: an icon, a title and what a tap does. The panel
 * retitles some items for each contact, and the delete item can be put in delete mode.
 */
public abstract class AbsPanelItem {

    private int iconResId;
    private int titleResId;
    /**
     * The statistics id and label of the action.
     */
    private String reportId;
    private String reportLabel;

    private boolean deleteMode = false;

    /**
     * Both ids are Android resource ids, not text; getName returns the title id, and the caller
     * resolves it.
     */
    public AbsPanelItem(int iconResId, int titleResId, String reportId, String reportLabel) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.reportId = reportId;
        this.reportLabel = reportLabel;
    }

    /**
     * Runs the action; the panel calls it once it has slid away.
     */
    public abstract void performAction();

    public void setTitleRes(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setIconRes(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * The title's string resource id.
     */
    public int getName() {
        return titleResId;
    }

    /**
     * Only stored here; isDeleteMode reads it back, and nothing else in this class uses it.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }
}
