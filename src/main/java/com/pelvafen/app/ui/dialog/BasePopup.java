/*
 * Wraps an Android PopupWindow for a ClubScreen. The constructor creates the window with a touch
 * interceptor that dismisses it on a touch outside. setContentView stores the root view both here
 * and in the window. show runs the prepareContent hook, then sets size, background, touch and
 * focus, leaving the actual display to a subclass. setContentView must be called before show, or
 * show throws.
 */
package com.pelvafen.app.ui.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelvafen.app.ui.ClubScreen;

public class BasePopup {

    protected View contentView;
    protected PopupWindow popupWindow;
    protected ClubScreen clubScreen;
    protected WindowManager windowManager;
    protected Drawable background = null;

    public BasePopup (ClubScreen clubScreen) {

        this.clubScreen = clubScreen;
        popupWindow = new PopupWindow(clubScreen);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // After dismissing, the outside touch is consumed; any other event returns false
                // so the window handles it normally.
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        windowManager = (WindowManager) clubScreen.getSystemService(clubScreen.WINDOW_SERVICE);
    }

    protected void prepareContent() {
        // Meant to be overriden
    }
    protected void show() {

        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        prepareContent();
        // With no background assigned, an empty BitmapDrawable is installed, so the window always
        // gets some background drawable.
        if (background == null) {
            popupWindow.setBackgroundDrawable(new BitmapDrawable(clubScreen.getResources()));

        } else {
            popupWindow.setBackgroundDrawable(background);
        }
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
    }

    protected void onDismiss() {
        // Meant to be overriden
    }
    public void setContentView(View root) {
        contentView = root;
        popupWindow.setContentView(contentView);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
