package com.pelvafen.app.ui.menu.items;

/**
 * One row of the side menu: a section header, an icon entry, a club or a friend.
 */
public abstract class MenuEntry {

    protected String title;
    protected String icon;
    protected boolean selected;

    /**
     * Subclasses set icon themselves; it stays null unless they do, as with sections.
     */
    protected MenuEntry(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A drawable name for icon entries, an image URL for clubs and friends, null for sections.
     */
    public String getIcon() {
        return icon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
