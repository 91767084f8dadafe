package com.pelvafen.app.ui.dialog;

/**
 * Notified when a QuickActionDialog closes, unless dismissal is suppressed.
 */
public interface PopupDismissListener {

    public void onPopupDismissed();
}
