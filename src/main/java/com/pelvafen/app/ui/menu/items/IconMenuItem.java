package com.pelvafen.app.ui.menu.items;

/**
 * A side menu entry shown with a drawable, named by setIcon.
 */
public class IconMenuItem extends MenuEntry {

    public IconMenuItem(String title) {
        super(title);
    }

    /**
     * Takes a drawable name, not a URL as clubs and friends use.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }
}
