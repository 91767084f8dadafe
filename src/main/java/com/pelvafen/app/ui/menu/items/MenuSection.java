package com.pelvafen.app.ui.menu.items;

/**
 * A section header of the side menu; it has a title and no icon.
 */
public class MenuSection extends MenuEntry {

    public MenuSection(String title) {
        // Sets no icon, so getIcon returns null for headers.
        super(title);
    }
}
