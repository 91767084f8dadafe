/*
 * Popup list anchored to an on-screen view, built on BasePopup's PopupWindow. The constructor
 * inflates the layout, finds the header, progress bar, arrows, swipe list and new-message button,
 * and installs the layout as the content view. show(anchor) measures the content and picks a
 * horizontal offset that keeps it on screen. It places the popup above or below the anchor,
 * whichever side has more room, shrinks the list when that room is short, points the matching
 * arrow at the anchor's center and then displays the window.
 */
package com.pelvafen.app.ui.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.wahoos.R;

public class QuickActionDialog extends BasePopup implements PopupWindow.OnDismissListener {

    private SwipeListView itemsList;
    private LayoutInflater inflater;
    private BaseAdapter adapter;
    private View contentView2;
    private TextView headerText;
    private ProgressBar progressBar;
    private ImageView arrowUp, arrowDown;
    private ImageView newMessageButton;

    private AdapterView.OnItemClickListener itemClickListener;

    private PopupDismissListener dismissListener;

    /**
     * Width cached from the first measure in show; zero means not yet measured.
     */
    private int contentWidth = 0;

    /**
     * While true, onDismiss skips the dismiss listener; show resets it to false.
     */
    private boolean suppressDismiss;

    public QuickActionDialog(ClubScreen screen, BaseAdapter adapter) {
        super(screen);
        this.adapter = adapter;

        inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateLayout(R.layout.quick_action_dialog);
    }

    public void inflateLayout(int layout) {
        contentView2 = (ViewGroup) inflater.inflate(layout, null);
        headerText = (TextView) contentView2.findViewById(R.id.popup_header_text);
        progressBar = (ProgressBar) contentView2.findViewById(R.id.progress_indicator);
        arrowUp = (ImageView) contentView2.findViewById(R.id.arrow_up);
        arrowDown = (ImageView) contentView2.findViewById(R.id.arrow_down);
        itemsList = (SwipeListView) contentView2.findViewById(R.id.items_list);
        if (adapter != null) {
            itemsList.setAdapter(adapter);
            // The click listener is attached here only if it was stored before this inflation,
            // since setItemClickListener does not attach it itself.
            if ( itemClickListener != null) {
                itemsList.setOnItemClickListener(itemClickListener);
            }
        }
        newMessageButton = (ImageView) contentView2.findViewById(R.id.new_msg_btn);
        newMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ScreenNavigator.showMessageBoard(clubScreen, clubScreen.getString(R.string.new_message), (Companion) null);
            }
        });
        // Inflated without a parent, so wrap-content layout params are set explicitly.
        contentView2.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(contentView2);
    }

    public void setItemClickListener(final AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        if (itemClickListener != null && itemsList != null) {
            // The swipe callback a(int) forwards to the click listener with null parent and view
            // and the position as both position and id.
            itemsList.setSwipeListViewListener(new BaseSwipeListViewListener() {
                @Override
                public void a(int position) {
                    listener.onItemClick(null, null, position, position);
                }
            });
        }
    }

    public void show(View anchor) {
        if (anchor != null) {
            // Runs BasePopup's configuration, which throws if no content view is set; the window
            // is displayed only at the end of this method.
            show();
            suppressDismiss = false;
            int[] location = new int[2];

            // Anchor left is x pos, anchor top is y pos
            anchor.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1],
                    location[0] + anchor.getWidth(),
                    location[1] + anchor.getHeight());

            // Zero specs are unspecified measure specs, so the content is measured at its natural
            // size with no screen limit.
            contentView2.measure(0, 0);
            int rootHeight = contentView2.getMeasuredHeight();

            if (contentWidth == 0) {
                contentWidth = contentView2.getMeasuredWidth();
            }

            DisplayMetrics metrics = new DisplayMetrics();

            // Get a screen width and height
            clubScreen.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            // Position if x value is off screen,
            int xPos = 0;

            // If the x pos of anchor + width popup > screen width, position popup against right
            if ((anchorRect.centerX() + contentWidth/2) > screenWidth) {
                xPos = anchorRect.left - (contentWidth - anchor.getWidth());
            } else {
                // Only center if the box will still be on the screen
                xPos = anchorRect.centerX() - contentWidth/2;
            }
            // Example on a 1080-pixel screen with 600-pixel content: an anchor at left 900, width
            // 100 has center 950, and 950+300 overflows, so xPos = 900-(600-100) = 400. An anchor
            // at left 200 gives 250-300 = -50, which is negative, so xPos becomes |1080-600|/2 =
            // 240.
            int xLeftMax = Math.abs(screenWidth - contentWidth)/2;
            xPos = xPos < 0 ? xLeftMax : xPos;

            // Arrow offset is measured from the popup's left edge; in the first example 950-400 =
            // 550.
            int arrowPos = anchorRect.centerX() - xPos;

            // Determine whether or not the box should be positioned above or below the anchor
            int topSpacing = anchorRect.top;
            int bottomSpacing = screenHeight - anchorRect.bottom;
            // Ties go below. On a 1920-pixel screen an anchor spanning 1500 to 1600 leaves 1500
            // above and 320 below, so the popup goes above.
            boolean showUp = topSpacing > bottomSpacing;

            // Set the width and height to be dependent on the list elements or the
            // spacing above or below box;
            // Calculate y pos depending on whether or not above or below
            int yPos = 0;
            if (showUp) {
                // Content taller than the space above cuts the list to that space minus the anchor
                // height and fixes yPos at 15. Otherwise an 800-pixel popup over that anchor gets
                // yPos 1500-800 = 700.
                if (rootHeight > topSpacing) {
                    ((SwipeListView) itemsList).getLayoutParams().height = topSpacing - anchor.getHeight();
                    yPos = 15;
                } else {
                    yPos = anchorRect.top - rootHeight;
                }
            } else {
                yPos = anchorRect.bottom;
                // Below the anchor the top edge sits at the anchor's bottom, and the list height
                // is capped at the space left below.
                if (rootHeight > bottomSpacing) {
                    ((SwipeListView) itemsList).getLayoutParams().height = bottomSpacing;
                }
            }

            // Above the anchor the down arrow points at it; below it, the up arrow does.
            int arrowId = showUp ? R.id.arrow_down : R.id.arrow_up;

            positionArrows(arrowId, arrowPos);
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        }
    }

    private void positionArrows(int requestedRes, int xPos){
        ImageView arrowShow;
        ImageView arrowHide;
        if (requestedRes == R.id.arrow_up)
        {
            arrowShow = arrowUp;
        } else {
            arrowShow = arrowDown;
        }

        if (requestedRes == R.id.arrow_up)
        {
            arrowHide = arrowDown;
        } else {
            arrowHide = arrowUp;
        }

        // The width is read from the up arrow for both arrows; the margin centers the shown arrow
        // on xPos.
        int arrowWidth = arrowUp.getMeasuredWidth();

        //Show arrow based on requested resource (up or down)
        arrowShow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)arrowShow.getLayoutParams();
        param.leftMargin = xPos - arrowWidth/2;

        // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
        arrowHide.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDismiss() {
        if (!suppressDismiss) {
            if (dismissListener != null) {
                dismissListener.onPopupDismissed();
            }
        }
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void hideNewMessage() {
        if (newMessageButton != null) {
            newMessageButton.setVisibility(View.GONE);
        }
    }

    public void setAdapter( BaseAdapter adapter) {
        this.adapter = adapter;
        itemsList.setAdapter(this.adapter);
        if (itemClickListener != null) {
            itemsList.setOnItemClickListener(itemClickListener);
        }
    }

    public void setHeaderText(CharSequence text) {
        headerText.setVisibility(View.VISIBLE);
        headerText.setText(text);
    }

    public void setHeaderText(int textRes) {
        setHeaderText(clubScreen.getText(textRes));
    }

    public void disableSwipe() {
        if (itemsList != null) {
            itemsList.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
        }
    }

    public void closeOpenItems() {
        if (itemsList != null) {
            itemsList.c();
        }
    }
}
