/*
 * Shows a conversation with one companion and lets the user send text, inline emoticon codes and
 * photos to it. Arguments or saved state supply the title and companion; if no companion is given,
 * the user picks one from a user list, and the matching chat is then looked up and its history
 * loaded. Loading, sending and photo upload each run in their own AsyncTask, and all of them write
 * back into the shared chat, companion, chatHistoryAdapter and postImagePath fields on the UI
 * thread. A sent message is added to the list first and removed again if the server reports an
 * error; a photo is uploaded first and its URL is then embedded in the message text.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvafen.app.adapters.ChatHistoryAdapter;
import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.Message;
import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.EmoticonSpans;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.web.storage.S3Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class MessageBoardFragment extends BaseFragment {

    /**
     * Bundle keys shared by getInstance, onCreateView and onSaveInstanceState, so the companion
     * and title survive both fragment creation and process death.
     */
    private static final String TARGET_COMPANION_KEY = "TARGET_COMPANION_KEY";
    private static final String CHAT_OBJ_KEY = "CHAT_OBJ_KEY";

    private static final String TITLE_CHAT_KEY = "TITLE_CHAT_KEY";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a gallery pick from a camera shot.
     */
    public static final int SELECT_PHOTO = 35;
    public static final int SELECT_CAMERA = 37;
    /**
     * Only used when stamping outgoing messages in createChatMessage.
     */
    private static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
    private String title;
    TextView targetUserName;
    LinearLayout select_companion_btn;
    private Button send_msg;
    ListView chatHistoryListView;
    EditText message_text;
    ChatHistoryAdapter chatHistoryAdapter;
    Chat chat;
    Companion companion;
    LinearLayout photoPanel;
    private Button take_photo;
    private Button select_photo;
    private Button cancel_photo;
    private ImageView image_preview;
    private ImageView delete_image;

    /**
     * Pixel size of emoticon images drawn inside the input box, read once from resources in
     * onCreateView and passed to EmoticonSpans by the text watcher.
     */
    int emotionEditSize;


    private ImageView smile_btn;
    private ImageView photo_btn;

    ScrollView smiles_panel;


    private ImageView smile_emotion;
    private ImageView smile2_emotion;
    private ImageView smile3_emotion;
    private ImageView blink_emotion;
    private ImageView blink2_emotion;
    private ImageView stright_emotion;
    private ImageView sad_emotion;
    private ImageView sad2_emotion;
    private ImageView surprise_emotion;
    private ImageView angry_emotion;
// Gestures
    private ImageView all_star_hat_geasture_big;
    private ImageView asshole_geasture_big;
    private ImageView b3_geasture_big;
    private ImageView bump_geasture_big;
    private ImageView c_factor_geasture_big;
    private ImageView chilin_geasture_big;
    private ImageView complete_jackass_geasture_big;
    private ImageView good_luck_geasture_big;
    private ImageView growl_geasture_big;
    private ImageView jackass_geasture_big;
    private ImageView loser_geasture_big;
    private ImageView okay_geasture_big;
    private ImageView rock_geasture_big;
    private ImageView social_monkey_geasture_big;
    private ImageView star_geasture_big;
    private ImageView stick_it_geasture_big;
    private ImageView stop_geasture_big;
    private ImageView two_drinks_geasture_big;


    /**
     * Last input text that was turned into emoticon spans; the text watcher compares against it so
     * that its own setText call does not convert the same text again.
     */
    String lastConvertedText = null;

    /**
     * Replaced by the value AppUtils.startCameraForResult returns, then handed back to the image
     * loader in onActivityResult to find the captured photo.
     */
    String camera_photo_name = "camera_photo.jpg";
    /**
     * Path or URI string of the photo chosen to go with the next message; null or empty means no
     * attachment, and updateImagePreview switches the input layout on this value.
     */
    String postImagePath = null;

    /**
     * Set only from the animation listeners, so it reflects the panel state once an expand has
     * started or a collapse has ended.
     */
    boolean isSmilePanelVisible = false;
    private Animation panelInAnimation;

    /**
     * Holds only the history task started from onResume, so onStop can cancel it.
     */
    private MessageBoardFragment.LoadChatHistoryTask asyncTask;

    View mainView;

    /**
     * Factory that stores the title and companion as arguments; companion may be null, in which
     * case the screen shows the companion picker.
     */
    public static MessageBoardFragment getInstance(String title, Companion chatCompanion) {
        MessageBoardFragment fragment = new MessageBoardFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_CHAT_KEY, title);
        args.putSerializable(TARGET_COMPANION_KEY, chatCompanion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read first and saved state second, so after a restore the saved title and
        // companion win over the ones from getInstance.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.title = arguments.getString(TITLE_CHAT_KEY);
            this.companion = (Companion) arguments.getSerializable(TARGET_COMPANION_KEY);
        }
        // restore saved state before application was killed.
        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString(TITLE_CHAT_KEY);
            this.companion = (Companion) savedInstanceState.getSerializable(TARGET_COMPANION_KEY);
        }


        mainView = inflater.inflate(R.layout.message_board_panel, container, false);
        // Falls back to the generic board label when no title was supplied.
        initTopBarTitle(mainView, this.title == null ? getStringFromActivityContext(R.string.message_board_label) : title);
        initBackBtn(mainView);

        emotionEditSize = parentActivity.getResources().getDimensionPixelSize(R.dimen.smile_emotions_size_in_edit_area);

        select_companion_btn = (LinearLayout) findById(mainView, R.id.select_companion_area);
        targetUserName = (TextView) findById(mainView, R.id.for_user_name);
        // With no companion yet, the picker row is shown and nothing can be sent until a user is
        // chosen from the list.
        if (companion == null) {
            select_companion_btn.setVisibility(View.VISIBLE);
            select_companion_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cleared before the picker opens, so sending stays blocked until a new user
                    // is chosen, even if one was chosen earlier.
                    companion = null;
                    ScreenNavigator.showUsersInGlobalPanel(parentActivity, "Select Friend", null, new UsersFragment.UserSelectedListener() {
                        @Override
                        public void onUserSelected(final User _user) {
                            // The selection callback is posted to the activity handler so the
                            // following view changes run on the UI thread.
                            parentActivity.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Leaves the user list before updating this screen; a null
                                    // user still closes the list but changes nothing else.
                                    stepBackFragment();
                                    if (_user != null) {
                                        companion = Companion.userToCompanionConvert(_user);
                                        select_companion_btn.setVisibility(View.GONE);
                                        targetUserName.setText(_user.getFullName());
                                        initTopBarTitle(mainView, _user.getFullName());


                                        // check is chat exists.
                                        chat = AppUtils.findChatByCompanionId(parentActivity, companion.id);
                                        refreshChatHistory();
                                    }
                                }
                            });

                        }
                    });
                }
            });
        } else {
            select_companion_btn.setVisibility(View.GONE);
        }
        chatHistoryListView = (ListView) findById(mainView, R.id.chat_history);
        // The adapter is only attached here when a chat is already present; otherwise
        // LoadChatHistoryTask or SendChatMessageTask creates and attaches it later.
        if (this.chat != null) {
            chatHistoryAdapter = new ChatHistoryAdapter(parentActivity, chat);
            chatHistoryListView.setAdapter(chatHistoryAdapter);
            // Keeps the list scrolled to the newest message, with items stacked from the bottom as
            // in a chat view.
            chatHistoryListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            chatHistoryListView.setStackFromBottom(true);
        }
        send_msg = (Button) findById(mainView, R.id.send_msg);
        // post image
        image_preview = (ImageView) findById(mainView, R.id.image_preview);
        delete_image = (ImageView) findById(mainView, R.id.delete_image);
        // Removing the attachment clears the path and lets updateImagePreview restore the
        // text-only layout.
        delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (postImagePath != null) {
                    postImagePath = null;
                    updateImagePreview();
                }
            }
        });

        message_text = (EditText) findById(mainView, R.id.message_text);
        message_text.setOnEditorActionListener(doneActionListener);
        message_text.addTextChangedListener(editTextWatcher);

        // Same routing as the keyboard done action: with an existing photo file the upload task
        // sends the message once the upload ends; otherwise the text goes straight to
        // sendChatMessage, which ignores blank text.
        send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (companion != null) {
                    String message_content = message_text.getText().toString();
                    if (postImagePath != null && postImagePath.length() > 0) {
                        // A path that no longer points to an existing file is dropped silently and
                        // only the text is sent.
                        File imgFile = imageLoader.getFileFromUri(Uri.parse(postImagePath));
                        if (imgFile != null && imgFile.exists()) {
                            new MessageBoardFragment.UploadPhotoAndSendMessageTask(imgFile, message_content).execute();
                        } else {
                            sendChatMessage(message_content);
                        }
                    } else {
                        sendChatMessage(message_content);
                    }
                } else {
                    showToast(getStringFromActivityContext(R.string.select_companion));
                }
            }
        });

        // Smile panel.
        smile_btn = (ImageView) findById(mainView, R.id.smile_btn);
        photo_btn = (ImageView) findById(mainView, R.id.photo_btn);
        smiles_panel = (ScrollView) findById(mainView, R.id.smiles_panel);

        // Each of these image ids is also the key EmoticonSpans.getEmoticonCode uses to pick the
        // code to insert.
        smile_emotion = (ImageView) findById(mainView, R.id.smile_emotion);
        smile2_emotion = (ImageView) findById(mainView, R.id.smile2_emotion);
        smile3_emotion = (ImageView) findById(mainView, R.id.smile3_emotion);
        blink_emotion = (ImageView) findById(mainView, R.id.blink_emotion);
        blink2_emotion = (ImageView) findById(mainView, R.id.blink2_emotion);
        stright_emotion = (ImageView) findById(mainView, R.id.stright_emotion);
        sad_emotion = (ImageView) findById(mainView, R.id.sad_emotion);
        sad2_emotion = (ImageView) findById(mainView, R.id.sad2_emotion);
        surprise_emotion = (ImageView) findById(mainView, R.id.surprise_emotion);
        angry_emotion = (ImageView) findById(mainView, R.id.angry_emotion);
        // Gestures
        all_star_hat_geasture_big = (ImageView) findById(mainView, R.id.all_star_hat_geasture_big);
        asshole_geasture_big = (ImageView) findById(mainView, R.id.asshole_geasture_big);
        b3_geasture_big = (ImageView) findById(mainView, R.id.b3_geasture_big);
        bump_geasture_big = (ImageView) findById(mainView, R.id.bump_geasture_big);
        c_factor_geasture_big = (ImageView) findById(mainView, R.id.c_factor_geasture_big);
        chilin_geasture_big = (ImageView) findById(mainView, R.id.chilin_geasture_big);
        complete_jackass_geasture_big = (ImageView) findById(mainView, R.id.complete_jackass_geasture_big);
        good_luck_geasture_big = (ImageView) findById(mainView, R.id.good_luck_geasture_big);
        growl_geasture_big = (ImageView) findById(mainView, R.id.growl_geasture_big);
        jackass_geasture_big = (ImageView) findById(mainView, R.id.jackass_geasture_big);
        loser_geasture_big = (ImageView) findById(mainView, R.id.loser_geasture_big);
        okay_geasture_big = (ImageView) findById(mainView, R.id.okay_geasture_big);
        rock_geasture_big = (ImageView) findById(mainView, R.id.rock_geasture_big);
        social_monkey_geasture_big = (ImageView) findById(mainView, R.id.social_monkey_geasture_big);
        star_geasture_big = (ImageView) findById(mainView, R.id.star_geasture_big);
        stick_it_geasture_big = (ImageView) findById(mainView, R.id.stick_it_geasture_big);
        stop_geasture_big = (ImageView) findById(mainView, R.id.stop_geasture_big);
        two_drinks_geasture_big = (ImageView) findById(mainView, R.id.two_drinks_geasture_big);


        // Take photo panel
        photoPanel = (LinearLayout) findById(mainView, R.id.take_photo_panel);
        take_photo = (Button) findById(mainView, R.id.take_photo);
        select_photo = (Button) findById(mainView, R.id.select_photo);
        cancel_photo = (Button) findById(mainView, R.id.cancel_photo);

        cancel_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoPanel.setVisibility(View.GONE);
            }
        });
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (companion != null) {
                    // The name returned here is kept so onActivityResult can find the photo the
                    // camera wrote.
                    camera_photo_name = AppUtils.startCameraForResult(MessageBoardFragment.this, SELECT_CAMERA);
                } else {
                    showToast(getStringFromActivityContext(R.string.select_companion));
                }
            }
        });
        select_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (companion != null) {
                    showGalleryAppPhotoChooser();
                } else {
                    showToast(getStringFromActivityContext(R.string.select_companion));
                }
            }
        });

        // smile panel click listener

        smile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSmilePanel();
            }
        });
        // Appends the emoticon code as plain text at the end of the input; the setText call
        // triggers editTextWatcher, which replaces the code with an image span.
        View.OnClickListener emotionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = message_text.getEditableText().toString();
                text += EmoticonSpans.getEmoticonCode(view.getId());
                message_text.setText(text);
                // Puts the cursor after the inserted code, since setText would otherwise reset it.
                message_text.setSelection(message_text.getText().length());
                hideSmilePanel();
                showKeyboard();
            }
        };

        // Closes the smiley panel and keyboard first so the photo options panel is not hidden
        // under them.
        photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSmilePanel();
                hideKeyboard();
                photoPanel.setVisibility(View.VISIBLE);
            }
        });


        smile_emotion.setOnClickListener(emotionClickListener);
        smile2_emotion.setOnClickListener(emotionClickListener);
        smile3_emotion.setOnClickListener(emotionClickListener);
        blink_emotion.setOnClickListener(emotionClickListener);
        blink2_emotion.setOnClickListener(emotionClickListener);
        stright_emotion.setOnClickListener(emotionClickListener);
        sad_emotion.setOnClickListener(emotionClickListener);
        sad2_emotion.setOnClickListener(emotionClickListener);
        surprise_emotion.setOnClickListener(emotionClickListener);
        angry_emotion.setOnClickListener(emotionClickListener);

        all_star_hat_geasture_big.setOnClickListener(emotionClickListener);
        asshole_geasture_big.setOnClickListener(emotionClickListener);
        b3_geasture_big.setOnClickListener(emotionClickListener);
        bump_geasture_big.setOnClickListener(emotionClickListener);
        c_factor_geasture_big.setOnClickListener(emotionClickListener);
        chilin_geasture_big.setOnClickListener(emotionClickListener);
        complete_jackass_geasture_big.setOnClickListener(emotionClickListener);
        good_luck_geasture_big.setOnClickListener(emotionClickListener);
        growl_geasture_big.setOnClickListener(emotionClickListener);
        jackass_geasture_big.setOnClickListener(emotionClickListener);
        loser_geasture_big.setOnClickListener(emotionClickListener);
        okay_geasture_big.setOnClickListener(emotionClickListener);
        rock_geasture_big.setOnClickListener(emotionClickListener);
        social_monkey_geasture_big.setOnClickListener(emotionClickListener);
        star_geasture_big.setOnClickListener(emotionClickListener);
        stick_it_geasture_big.setOnClickListener(emotionClickListener);
        stop_geasture_big.setOnClickListener(emotionClickListener);
        two_drinks_geasture_big.setOnClickListener(emotionClickListener);



        // The first history load after the view is created shows a progress dialog; later
        // refreshes set this flag back to true to skip it.
        isRefreshSilent = false;

        return mainView;

    }


    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
        // Restores pan mode when leaving; onResume switches to resize mode so the input box stays
        // above the keyboard while this screen is shown.
        AppUtils.setAdjustPan((Activity) parentActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a running history load so its result is not applied after the screen stopped;
        // tasks started from refreshChatHistory are not stored here and keep running.
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setAdjustResize(parentActivity);
        // With a known chat the history is reloaded each time the screen returns, for example
        // after the photo picker closes.
        if (this.chat != null) {
            asyncTask = new LoadChatHistoryTask();
            asyncTask.execute();
        } else if (this.companion != null) {
            // No chat yet but a companion is known: reuse a stored chat for that companion, or
            // build an empty one from the companion's chat_id so history can still be fetched.
            this.chat = AppUtils.findChatByCompanionId(parentActivity, companion.id);
            if (this.chat == null) {
                this.chat = new Chat();
                this.chat.id = companion.chat_id;
                this.title = this.chat.channel_name;
                initTopBarTitle(mainView, this.title == null ? getStringFromActivityContext(R.string.message_board_label) : title);
            }
            refreshChatHistory();
        }

    }

    /**
     * Returns 0 when no companion has been chosen yet.
     */
    public long getCompanionId() {
        return (companion != null) ? companion.id : 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the companion and title are saved; the chat and any selected photo are rebuilt or
        // lost after a restore.
        outState.putSerializable(TARGET_COMPANION_KEY, this.companion);
        outState.putString(TITLE_CHAT_KEY, this.title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves postImagePath as it was; the preview is refreshed in
        // every case, which also closes the photo panel.
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        postImagePath = imageLoader.getGalleryPhotoPath(data);
                    } catch (Exception ex) {
                        // Any failure reading the gallery result is shown as a toast with the
                        // exception message, and no photo is attached.
                        showToast(ex.getMessage());
                    }
                }
                break;
            case SELECT_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    postImagePath = imageLoader.getCameraPhotoPath(data, camera_photo_name);
                }
                break;
        }
        updateImagePreview();
    }

    /**
     * Also hides the photo panel on every call, so each path that changes the attachment closes it
     * too.
     */
    final void updateImagePreview() {
        photoPanel.setVisibility(View.GONE);
        if (postImagePath != null && postImagePath.length() > 0) {
            image_preview.setVisibility(View.VISIBLE);
            // The wider 80dp left padding leaves room for the thumbnail drawn over the start of
            // the input box; without a photo both sides go back to 10dp.
            message_text.setPadding(AppUtils.dpToPx(parentActivity, 80), 0, AppUtils.dpToPx(parentActivity, 10), 0);
            message_text.setHint(R.string.reply_photo_hint);
            imageLoader.displayThumbnail(postImagePath, image_preview);
            delete_image.setVisibility(View.VISIBLE);
        } else {
            image_preview.setVisibility(View.GONE);
            delete_image.setVisibility(View.GONE);
            message_text.setPadding(AppUtils.dpToPx(parentActivity, 10), 0, AppUtils.dpToPx(parentActivity, 10), 0);
            message_text.setHint(R.string.reply_hint);
        }
    }

    /**
     * Blank or whitespace-only text is ignored, so an upload that produced no URL and had no text
     * sends nothing.
     */
    public void sendChatMessage(String message_content) {
        if (message_content.trim().length() > 0) {
            Message chatMessage = createChatMessage(message_content);
            // The message is added to the list before the server call; if the send fails,
            // SendChatMessageTask removes it again.
            if (chatHistoryListView != null && chatHistoryAdapter != null) {
                chatHistoryListView.setSelection(chatHistoryAdapter.getCount() - 1);
                chatHistoryAdapter.addMessage(chatMessage);
                AppUtils.playFallbackRing(parentActivity);
            }
            // The input is cleared at once; on failure the task puts the text back.
            message_text.setText("");
            if (companion != null) {
                // Sends to the companion's id and type, not to the chat id; the server reply
                // supplies the channel id.
                new SendChatMessageTask(chatMessage, (int) companion.id, companion.type).execute();
            }
        }
    }


    /**
     * Marks the load as silent so no progress dialog is shown; with no chat the call does nothing.
     */
    public void refreshChatHistory() {
        if (this.chat != null) {
            isRefreshSilent = true;
            new MessageBoardFragment.LoadChatHistoryTask().execute();
        }
    }

    public class LoadChatHistoryTask extends AsyncTask<Void, Void, String> {

        public LoadChatHistoryTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            // The silent flag is read here and reset in onPostExecute, so it applies to one load
            // only.
            if (!isRefreshSilent) {
                showProgressDialog(getStringFromActivityContext(R.string.loading));
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String errorMessage = null;
            try {
                final String accessToken = APIServicesHelper.getAccessToken(parentActivity);
                if (chat != null) {
                    // Replaces the chat's whole history with what the server returns; on an API
                    // error the old history is kept and the message is returned for a toast.
                    chat.history = APIServicesHelper.getChatHistory(parentActivity, (int) chat.id, 0, accessToken);
                }
            } catch (APIError apiError) {
                Logger.logException(apiError);
                errorMessage = apiError.getMessage();
            }
            return errorMessage;
        }

        @Override
        protected void onCancelled() {
            // Closes the dialog even for silent loads, so a cancel from onStop never leaves one
            // open.
            closeProgressDialog();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if (!isRefreshSilent) {
                closeProgressDialog();
            }
            if (errorMessage != null) {
                showToast(errorMessage);
            }
            // The adapter is created on the first load and otherwise pointed at the reloaded chat,
            // then set on the list again so the new history is drawn.
            if (chatHistoryAdapter == null) {
                chatHistoryAdapter = new ChatHistoryAdapter(parentActivity, chat);
            } else {
                chatHistoryAdapter.setChat(chat);
            }
            chatHistoryListView.setAdapter(chatHistoryAdapter);
            chatHistoryListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            chatHistoryListView.setStackFromBottom(true);
            isRefreshSilent = false;
        }
    }

    /**
     * Posts one message to the server and reconciles the local chat with the channel id it
     * returns.
     */
    public class SendChatMessageTask extends AsyncTask<Void, Void, String> {  //<Params, Progress, Result>

        private Message message;
        private int targetId;
        private int chatType;
        /**
         * Stays -1 unless sendMessage returned, so onPostExecute can tell whether the server gave
         * a channel.
         */
        private int channelId = -1;

        public SendChatMessageTask(Message message, int currentCompanionId, int currentCompanionType) {
            super();
            this.message = message;
            this.targetId = currentCompanionId;
            this.chatType = currentCompanionType;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            String errorMessage = null;
            try {
                final String accessToken = APIServicesHelper.getAccessToken(parentActivity);
                // The return value becomes the chat id on success; an APIError leaves channelId at
                // -1 and sets the error text.
                channelId = APIServicesHelper.sendMessage(parentActivity, message.message, targetId, chatType, accessToken);
            } catch (APIError apiError) {
                Logger.logException(apiError);
                errorMessage = apiError.getMessage();
            }
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if (channelId != -1) {
                // First message to a companion with no chat: a chat is built with the returned id,
                // the sent message is added to it, and it is put into the application's chat list
                // so later lookups by companion id can find it.
                if (MessageBoardFragment.this.chat == null) {
                    MessageBoardFragment.this.chat = new Chat();
                    MessageBoardFragment.this.chat.id = channelId;
                    MessageBoardFragment.this.companion.chat_id = channelId;
                    MessageBoardFragment.this.chat.companion = companion;

                    // The message is added to the new chat here, since the one sendChatMessage
                    // added went to no adapter when none existed yet.
                    MessageBoardFragment.this.chat.addNewMessage(getCurrentUser(), message.message);
                    if (chatHistoryAdapter == null && MessageBoardFragment.this.chat != null) {
                        chatHistoryAdapter = new ChatHistoryAdapter(parentActivity, MessageBoardFragment.this.chat);
                        chatHistoryListView.setAdapter(chatHistoryAdapter);
                        chatHistoryListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        chatHistoryListView.setStackFromBottom(true);
                    } else if (chatHistoryAdapter != null) {
                        chatHistoryAdapter.setChat(MessageBoardFragment.this.chat);
                    }
                    // Now chat does not exist in my chats list. Just add it.
                    ArrayList<Chat> chatList = ((App) parentActivity.getApplication()).getChats();
                    chatList.add(MessageBoardFragment.this.chat);

                    ((App) parentActivity.getApplication()).setChats(chatList);
                } else {
                    // For an existing chat only the ids are updated; the message is already in the
                    // adapter from sendChatMessage, so a redraw is enough.
                    MessageBoardFragment.this.chat.id = channelId;
                    MessageBoardFragment.this.companion.chat_id = channelId;
                    if (chatHistoryAdapter != null) {
                        chatHistoryAdapter.notifyDataSetChanged();
                    }
                }
            }

            closeProgressDialog();
            if (errorMessage != null) {
                // On failure the optimistic message is taken back out of the list and its text
                // returned to the input with the cursor at the end, so the user can retry.
                if (chatHistoryAdapter != null) {
                    chatHistoryAdapter.removeMessage(message);
                }
                message_text.setText(message.message);
                AppUtils.moveCursorToEnd(message_text);
                showToast(errorMessage);
            }
        }
    }

    private final TextView.OnEditorActionListener doneActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,

                                      KeyEvent event) {

            // Search, done and next all send; any other IME action does nothing.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {
                String message_content = message_text.getText().toString();
                if (companion != null) {
                    if (postImagePath != null && postImagePath.length() > 0) {
                        // Gets the image loader through the activity here, while the send button
                        // uses the imageLoader field.
                        File imgFile = ImageLoader.getInstance(getActivity()).getFileFromUri(Uri.parse(postImagePath));
                        if (imgFile != null && imgFile.exists()) {
                            new MessageBoardFragment.UploadPhotoAndSendMessageTask(imgFile, message_content).execute();
                        } else {
                            sendChatMessage(message_content);
                        }
                    } else {
                        sendChatMessage(message_content);
                    }
                } else {
                    showToast(getStringFromActivityContext(R.string.select_companion));
                }
            }

            // Returning false leaves the event unconsumed, so the keyboard's own handling of the
            // action still runs.
            return false;

        }
    };

    private final TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence charsequence, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            String currentText = editable.toString();
            // Converts only when the text changed since the last conversion and holds an emoticon
            // code. Example: typing one code makes setText pass here again with the same string,
            // which now equals lastConvertedText, so the second pass stops instead of looping.
            if (!currentText.equals(lastConvertedText) && EmoticonSpans.containsEmoticon(currentText)) {
                // Store current text state
                lastConvertedText = currentText;
                // Create the smiley-fized string
                final Spannable smiledText = EmoticonSpans.toSpannableWithSizedEmoticons(parentActivity, currentText, emotionEditSize);
                // Replacing the text puts the cursor at the start, hence the move to the end after
                // it.
                message_text.setText(smiledText);
                AppUtils.moveCursorToEnd(message_text);
            }
        }
    };

    /**
     * Acts as a toggle: opens the panel with the expand animation when closed, otherwise closes
     * it.
     */
    final void showSmilePanel() {
        hideKeyboard();
        if (!this.isSmilePanelVisible) {
            panelInAnimation = AnimationUtils.loadAnimation(parentActivity, R.anim.expand);
            panelInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible when the animation starts so the expand is seen while it runs.
                    smiles_panel.setVisibility(View.VISIBLE);
                    isSmilePanelVisible = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            smiles_panel.startAnimation(panelInAnimation);
        } else {
            hideSmilePanel();
        }
    }

    /**
     * Always plays the collapse animation, even when the panel is already hidden; the panel is
     * only hidden once the animation ends.
     */
    final void hideSmilePanel() {
        panelInAnimation = AnimationUtils.loadAnimation(parentActivity, R.anim.collapse);
        panelInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                smiles_panel.setVisibility(View.GONE);
                isSmilePanelVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        smiles_panel.startAnimation(panelInAnimation);
    }

    /**
     * Builds a message from the current user with both timestamps in whole seconds since the
     * epoch. The GMT zone does not change getTimeInMillis, which is absolute, so 1700000000123 ms
     * becomes 1700000000.
     */
    private Message createChatMessage(String message_content) {
        Message message = new Message();
        message.sender_id = getCurrentUser().id;
        message.sender_service = getCurrentUser().service;
        message.senderFirstName = getCurrentUser().first_name;
        message.senderLastName = getCurrentUser().last_name;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(gmtTimeZone);
        message.created_at = calendar.getTimeInMillis() / 1000;
        message.send_at = calendar.getTimeInMillis() / 1000;
        message.message = message_content;
        return message;
    }

    /**
     * Does nothing until the activity and input box exist, which lets onPause call it safely
     * before or after the view is built.
     */
    final void hideKeyboard() {
        if ((parentActivity != null) && (message_text != null)) {
            InputMethodManager manager = (InputMethodManager) parentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(message_text.getWindowToken(), 0);
            manager.hideSoftInputFromInputMethod(message_text.getWindowToken(), 0);
        }
    }

    final void showKeyboard() {
        if ((parentActivity != null) && (message_text != null)) {
            InputMethodManager manager = (InputMethodManager) parentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            manager.showSoftInput(message_text, 0);
            manager.showSoftInputFromInputMethod(message_text.getWindowToken(), 0);
        }
    }

    /**
     * Marks the next history load as silent, so the reload in onResume after the picker returns
     * shows no progress dialog; a device with no gallery app gets a toast instead.
     */
    public void showGalleryAppPhotoChooser() {
        try {
            isRefreshSilent = true;
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, SELECT_PHOTO);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.gallery_not_found));
        }
    }

    /**
     * will upload the photo and then attach it to the message you send after
     */
    final class UploadPhotoAndSendMessageTask extends AsyncTask<Void, Void, String> {
        /**
         * The chosen photo file, resized and uploaded in the background.
         */
        private File imageFile;
        private String messageText;
        /**
         * Filled with the upload result; it stays empty if the upload throws.
         */
        private String photoUrl = "";

        UploadPhotoAndSendMessageTask(File imageFile, String messageText) {
            super();
            this.imageFile = imageFile;
            this.messageText = messageText;
        }

        @Override
        protected void onPreExecute() {
            photoPanel.setVisibility(View.GONE);
            // Forced dialog shown while the upload runs; onPostExecute closes it whether or not
            // the upload succeeded.
            showProgressDialogForced();
        }

        @Override
        protected String doInBackground(Void... params) {
            String errorMessage = null;
            try {
                S3Helper s3Helper = S3Helper.getInstance();
                // Passes 640 to the loader's resize before the upload, then uploads the same file
                // object.
                imageLoader.resizeImage(this.imageFile, 640);
                photoUrl = s3Helper.uploadFile(imageFile);
            } catch (Error incompatible) {
                Logger.logException(incompatible);
                errorMessage = parentActivity.getString(R.string.image_uploading_not_supported);
            }
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            closeProgressDialog();
            // The attachment is cleared whether or not the upload worked, so a failed upload does
            // not send the photo again on the next tap.
            postImagePath = null;
            updateImagePreview();
            if (errorMessage != null) {
                showToast(errorMessage);
            } else {
                // Wraps the URL in img tags and adds a newline only when text follows. Example:
                // URL "u" and text "hi" give "[img]u[/img]\nhi"; text "hi" with no URL gives just
                // "hi".
                StringBuilder message_content = new StringBuilder();
                // append media url
                if (photoUrl != null && photoUrl.length() > 0) {
                    message_content.append("[img]").append(photoUrl).append("[/img]");
                    if (messageText != null && messageText.trim().length() > 0) {
                        message_content.append("\n"); // new line between image and text
                    }
                }
                // append text message
                if (messageText!=null && messageText.trim().length()>0) {
                    message_content.append(messageText);
                }
                // The text goes through sendChatMessage, so it is added to the list and posted
                // like a typed message, and an empty result is dropped there.
                if (companion != null) {
                    sendChatMessage(message_content.toString());
                }
            }
        }
    }
}
