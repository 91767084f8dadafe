/*
 * Binds a list of chats to rows that show the companion's avatar, name, last-message preview and
 * elapsed time, and lets the user delete a chat from its row. The constructor sorts the list into
 * the reverse of Chat's natural order, and each bind reads the chat at its position from that
 * list. A delete goes through confirmDelete: a confirmation dialog, then a background task that
 * deletes, reloads and re-sorts the chats, after which the UI thread swaps in the new list and
 * refreshes. The chatMode flag picks the row layout and turns off the new-chat highlight.
 */
package com.pelvafen.app.adapters;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.ui.dialog.QuickActionDialog;
import com.pelvafen.app.ui.fragments.TwoButtonsDialog;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.EmoticonSpans;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.wahoos.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {

    FragmentActivity activity;
    private LayoutInflater inflater;
    List<Chat> chats;
    private ImageLoader imageLoader;
    /**
     * Read when a row is first inflated and again on every bind; set only through setChatMode.
     */
    private boolean chatMode = false;

    /**
     * The popup that holds the list, if any; the chat list screen has none.
     */
    QuickActionDialog loadingDialog;


    public ChatListAdapter(FragmentActivity activity, List<Chat> chats) {
        this.activity = activity;
        this.chats = chats;
        if (chats != null) {
            // Collections.reverseOrder() reverses Chat's natural ordering, so Chat must be
            // Comparable or the sort throws ClassCastException. A null list is not sorted, and
            // getCount then reports zero rows.
            Comparator<Object> stringDescComparator = Collections.reverseOrder();
            Collections.sort(chats, (Comparator<? super Chat>) stringDescComparator);
        }
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(activity);
    }

    @Override
    public int getCount() {
        return chats != null ? chats.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is chosen only at inflation, so a recycled row keeps the layout it was
        // created with even if chatMode changes later.
        if (convertView == null) {
            if (chatMode) {
                convertView = inflater.inflate(R.layout.chat_item, null);
            } else {
                convertView = inflater.inflate(R.layout.popup_item, null);
            }
        }

        final Chat chat = chats.get(position);
        final Companion companion = chat.companion;

        View frontView = convertView.findViewById(R.id.front_view);
        // Status 0 gets the highlight color, but only outside chat mode; every other case resets
        // to white so a recycled row does not keep an old highlight.
        if (chat.status == 0 && !chatMode) {
            frontView.setBackgroundResource(R.color.new_chat_bg_color);
        } else {
            frontView.setBackgroundResource(R.color.white);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.avatar);
        TextView name = (TextView) convertView.findViewById(R.id.name);

        if (companion != null) {

            // The avatar source is tried in order: the companion's own picture URL, then a
            // Facebook Graph picture URL built from service_id when the service is Facebook, then
            // a bundled drawable by gender, where anything other than Female gets the male one.
            if (companion.picture != null && companion.picture.length() > 0) {
                imageLoader.displayImage(companion.picture, img);
            } else if ("Facebook".equalsIgnoreCase(companion.service) && AppUtils.isNonEmptyString(companion.service_id)) {
                imageLoader.displayImage("http://graph.facebook.com/" + companion.service_id + "/picture?type=normal", img);
            } else {
                if ("Female".equalsIgnoreCase(companion.gender)) {
                    img.setImageResource(R.drawable.female);
                } else {
                    img.setImageResource(R.drawable.male);
                }
            }

            name.setText(companion.name);

            TextView description = (TextView) convertView.findViewById(R.id.description);
            ImageView latestPhoto = (ImageView) convertView.findViewById(R.id.latest_photo_message);

            if (chat.lastMessage != null) {

                // The check ignores case, so [IMG] also counts; loadInlineImage then extracts the
                // URL between the tags.
                if (chat.lastMessage.toLowerCase().contains("[img]")) { // its inline image

                    description.setVisibility(View.GONE);
                    latestPhoto.setVisibility(View.VISIBLE);

                    loadInlineImage(latestPhoto, chat.lastMessage);

                } else {
                    // The description is made visible again here, so a recycled row that last
                    // showed an image shows the text preview.
                    latestPhoto.setVisibility(View.GONE);
                    description.setVisibility(View.VISIBLE);
                    description.setText(EmoticonSpans.toSpannableWithSizedEmoticons(activity,
                            chat.lastMessage,
                            activity.getResources().getDimensionPixelSize( R.dimen.chat_history_preview_img_size)));
                }
            }
        }

        TextView lastUpdate = (TextView) convertView.findViewById(R.id.last_update);
        // -1 means no time is known, and the text is cleared so a recycled row shows no stale
        // value. Otherwise the stored time goes through a Calendar to milliseconds and is
        // described as elapsed time.
        if (chat.lastMessageTime != -1) {
            lastUpdate.setText(DateUtils.describeElapsed(DateUtils.toCalendar(chat.lastMessageTime).getTimeInMillis()) + "ago");
        } else {
            lastUpdate.setText("");
        }

        Button btnDelete = (Button) convertView.findViewById(R.id.delete_btn);
        // A new listener is attached on every bind, in both layouts. This keeps the delete button
        // tied to the chat currently shown in a recycled row.
        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDelete(chat.id);
            }
        });

        return convertView;
    }

    /**
     * Takes the URL between the first [img] and the next [/img]. The 5 is the length of "[img]".
     * Lowercasing keeps the indices the same, so they still fit msg. For example, "x[IMG]u[/img]"
     * gives start 6 and end 7, so the URL is "u". If the closing tag is missing, no image is
     * loaded.
     */
    public void loadInlineImage(ImageView imgLatestMessage, String msg) {
        // The only caller passes messages whose lowercase form contains [img], so indexOf here
        // does not return -1.
        int start = msg.toLowerCase().indexOf("[img]") + 5;
        int end = msg.toLowerCase().indexOf("[/img]", start);
        if (end < 0) {
            imgLatestMessage.setImageDrawable(null);
            return;
        }
        String imgUrl = msg.substring(start, end);
        imageLoader.displayThumbnail(imgUrl, imgLatestMessage);
    }

    /**
     * The left button deletes and the right button cancels; both paths dismiss the dialog.
     */
    private void confirmDelete(final long chatId) {
        final TwoButtonsDialog dialog = TwoButtonsDialog.newInstance("Are you sure you want to delete current chat?", "Delete", "Cancel");
        dialog.show(activity.getSupportFragmentManager(), "TwoButtonsPopup");
        dialog.setOnLeftButtonClickEvent(new Runnable() {

            @Override
            public void run() {
                // Items left open in the popup are closed before the task starts.
                if (loadingDialog != null) loadingDialog.closeOpenItems();
                new AsyncTask<Void, Void, String>() {
                    private List<Chat> freshChats;

                    @Override
                    protected void onPreExecute() {
                        // The confirmation dialog is dismissed on the UI thread before the
                        // background work begins.
                        dialog.dismiss();
                        if (loadingDialog != null) loadingDialog.showProgress();
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            String token = APIServicesHelper.getAccessToken(activity);
                            // One token, fetched on the background thread, serves both the delete
                            // and the reload.
                            APIServicesHelper.deleteChat(activity, token, chatId);
                            // This loads and sorts a new list on the background thread. The
                            // adapter's list is replaced only in onPostExecute, on the UI thread.
                            List<Chat> loaded = APIServicesHelper.getChats(activity, token);
                            Comparator<Object> stringDescComparator = Collections.reverseOrder();
                            Collections.sort(loaded, (Comparator<? super Chat>) stringDescComparator);
                            freshChats = loaded;

                        } catch (APIError er) {
                            // On an API failure the message is returned and freshChats stays null,
                            // so onPostExecute keeps the current list and only refreshes the rows.
                            return er.getMessage();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if (loadingDialog != null) loadingDialog.hideProgress();
                        if (freshChats != null) chats = freshChats;
                        notifyDataSetChanged();
                    }
                }.execute();
            }
        });
        dialog.setOnRightButtonClickEvent(new Runnable() {

            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The layout choice applies only to rows inflated after this call, while the highlight check
     * reads the flag on every bind.
     */
    public void setChatMode(boolean mode) {
        this.chatMode = mode;
    }

}
