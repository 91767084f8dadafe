/*
 * Robolectric tests that drive the messaging screens of a logged-in app through its drawer, lists
 * and buttons, then check both what the screens show and what the backend has stored. Checks on
 * the server go through asBen, which logs in as the second seeded user and calls the API over
 * HTTP, and through read, which performs each request. The screens load and send in the
 * background, so almost every step is followed by a Flow wait before anything is asserted. The
 * server keeps its state between calls, so a test reads the effects of its own earlier steps back
 * from it.
 */
package com.pelvafen.app.ui.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvafen.app.model.member.Companion;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.EmoticonSpans;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Runs before every test, and the provider answers any source with an empty MediaInfo.
     */
    @Before
    public void sounds() {
        // Robolectric's media player plays only the sources it is told about: the app's sounds here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Job 1: the messages section lists the chats, newest first, and deletes them; with none left it opens a new message. */
    @Test
    public void chatListAndDelete() throws Exception {
        MainScreen main = Flow.loggedIn();
        ListView list = openMessages(main);
        // Ben Friend is row 0 and Harbor Street Club is row 1, which matches the chats being
        // listed newest first.
        assertEquals("Ben Friend", text(list.getAdapter().getView(0, null, list), R.id.name));
        assertEquals("Harbor Street Club", text(list.getAdapter().getView(1, null, list), R.id.name));
        // Deletes the top row twice; left is the row count expected after each deletion, 1 and
        // then 0, and it is copied into the final count so the lambda can read it.
        for (int left = 1; left >= 0; left--) {
            final int count = left;
            // Asks the adapter for a fresh row 0 view and clicks its delete button, so the list
            // never has to be laid out.
            list.getAdapter().getView(0, null, list).findViewById(R.id.delete_btn).performClick();
            Flow.idle();
            // Pressing the left button of the confirmation dialog carries out the deletion.
            ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
            Flow.waitFor(() -> list.getAdapter().getCount() == count);
        }
        // Ben's own chat list is also empty, which shows that the deletions reached the server and
        // did not only change the local list.
        assertEquals(0, asBen("GET", "/api/chats", null).getJSONArray("data").length());

        assertEquals(0, openMessages(main).getAdapter().getCount());
        // With no chats left, choosing Messages again opens a blank board whose friend picker is
        // visible.
        main.drawer.onMenuSelected("Messages");
        MessageBoardFragment board = Flow.waitForFragment(main, MessageBoardFragment.class);
        assertEquals(View.VISIBLE, board.getView().findViewById(R.id.select_companion_area).getVisibility());
    }

    /** Job 2: a chat's board shows its history, marks it read and sends a text with an emoticon to the friend. */
    @Test
    public void boardSendsTextWithEmoticon() throws Exception {
        MainScreen main = Flow.loggedIn();
        MessageBoardFragment board = openBenBoard(main);
        // Opening the board marks the chat read, so the test polls Ben's chat list until the
        // status of the first chat becomes 1.
        Flow.waitFor(() -> asBen("GET", "/api/chats", null).getJSONArray("data").getJSONObject(0).getInt("status") == 1);

        EditText input = board.getView().findViewById(R.id.message_text);
        input.setText("Friday ");
        // The smile button adds ":-)" as plain text covered by one ImageSpan, which the next two
        // assertions check.
        Flow.click(board.getView(), R.id.smile_emotion);
        assertEquals("Friday :-)", input.getText().toString());
        assertEquals(1, ((Spanned) input.getText()).getSpans(0, input.length(), ImageSpan.class).length);
        // Sending clears the input and adds the row at once, taking the history from 2 to 3 before
        // the server confirms it.
        Flow.click(board.getView(), R.id.send_msg);
        assertEquals("", input.getText().toString());
        assertEquals(3, board.chatHistoryAdapter.getCount());
        // The row in the adapter is not enough, so the test waits until the server's history for
        // chat 1 also holds three messages.
        Flow.waitFor(() -> asBen("GET", "/api/chat_messages?id=1&msg=0", null).getJSONArray("data").length() == 3);

        JSONArray history = asBen("GET", "/api/chat_messages?id=1&msg=0", null).getJSONArray("data");
        assertEquals("Friday :-)", history.getJSONObject(2).getString("text"));
        // The newest message holds the text exactly as typed, with the emoticon code, and a
        // sender_id of 1.
        assertEquals(1, history.getJSONObject(2).getLong("sender_id"));
    }

    /** Job 2: a photo picked in the gallery is uploaded and sent as an [img] message with the text. */
    @Test
    public void boardSendsPhoto() throws Exception {
        MainScreen main = Flow.loggedIn();
        MessageBoardFragment board = openBenBoard(main);
        // Writes known bytes to a file in the cache dir so that the uploaded copy can be
        // downloaded and compared later.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write("picture bytes".getBytes("UTF-8"));
        }
        Flow.click(board.getView(), R.id.photo_btn);
        Flow.click(board.getView(), R.id.select_photo);
        // Catches the pick intent the board started and hands it back as a result carrying the
        // file's Uri, standing in for the gallery.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, board.getView().findViewById(R.id.image_preview).getVisibility());

        ((EditText) board.getView().findViewById(R.id.message_text)).setText("Our table");
        Flow.click(board.getView(), R.id.send_msg);
        // The query with msg=2 is expected to return only the one new message, so the wait ends
        // once that message is on the server.
        Flow.waitFor(() -> board.chatHistoryAdapter.getCount() == 3
                && asBen("GET", "/api/chat_messages?id=1&msg=2", null).getJSONArray("data").length() == 1);

        String sent = asBen("GET", "/api/chat_messages?id=1&msg=2", null).getJSONArray("data").getJSONObject(0).getString("text");
        // Expects the form [img]URL[/img], a newline, then the typed text, where the URL is a
        // loopback uploads path with a hex-and-dash name ending in .jpg.
        assertTrue(sent, sent.matches("\\[img\\]http://127\\.0\\.0\\.1:\\d+/uploads/[-0-9a-f]+\\.jpg\\[/img\\]\nOur table"));
        String url = sent.substring(5, sent.indexOf("[/img]"));
        try (InputStream in = new URL(url).openStream()) {
            // With \A as the delimiter, Scanner reads the whole stream as one token, so the file's
            // full content is compared.
            assertEquals("picture bytes", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Job 2: a club's page opens the club's board, whose message goes to every member. */
    @Test
    public void clubBoard() throws Exception {
        MainScreen main = Flow.loggedIn();
        // The "View My Stores" entry lists the clubs, and the test opens the first one.
        main.drawer.onMenuSelected("View My Stores");
        ListView clubs = Flow.waitForFragment(main, ClubsFragment.class).getView().findViewById(R.id.main_panel_list);
        Flow.waitFor(() -> clubs.getAdapter() != null && clubs.getAdapter().getCount() > 0);
        clubs.performItemClick(null, 0, 0);
        ClubFragment page = Flow.waitForFragment(main, ClubFragment.class);
        // The message board button is clicked only after the club and its chat have loaded.
        Flow.waitFor(() -> page.currentClub != null && page.currentClub.chat != null);
        Flow.click(page.getView(), R.id.club_info_message_board);
        MessageBoardFragment board = Flow.waitForFragment(main, MessageBoardFragment.class);
        // The club's board starts with a single message.
        Flow.waitFor(() -> board.chatHistoryAdapter != null && board.chatHistoryAdapter.getCount() == 1);
        ((EditText) board.getView().findViewById(R.id.message_text)).setText("Count me in");
        Flow.click(board.getView(), R.id.send_msg);
        Flow.waitFor(() -> board.chatHistoryAdapter.getCount() == 2);
        // Chat 101 is the club's chat, and the message must reach the server as well as the local
        // history.
        Flow.waitFor(() -> asBen("GET", "/api/chat_messages?id=101&msg=3", null).getJSONArray("data").length() == 1);
    }

    /** Job 2: a new message is refused until a friend is picked, then goes to that friend's chat. */
    @Test
    public void newMessageToPickedFriend() {
        MainScreen main = Flow.loggedIn();
        openMessages(main);
        // The new message button belongs to whichever fragment is visible, which here is the
        // messages list.
        Flow.click(Flow.visible(main).getView(), R.id.new_msg_btn);
        MessageBoardFragment board = Flow.waitForFragment(main, MessageBoardFragment.class);
        ((EditText) board.getView().findViewById(R.id.message_text)).setText("Hi");
        Flow.click(board.getView(), R.id.send_msg);
        // Sending with no friend picked only shows the select_companion toast and leaves the typed
        // text in place.
        assertEquals(main.getString(R.string.select_companion), toast());
        assertEquals("Hi", ((EditText) board.getView().findViewById(R.id.message_text)).getText().toString());

        // Tapping the friend area opens the users list, which in this seed holds exactly one user.
        Flow.click(board.getView(), R.id.select_companion_area);
        UsersFragment users = Flow.waitForFragment(main, UsersFragment.class);
        ListView list = users.getView().findViewById(R.id.users_list);
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        // Picking the user returns to the same board instance, which then loads that friend's
        // history of two messages.
        Flow.waitFor(() -> Flow.visible(main) == board && board.chatHistoryAdapter != null
                && board.chatHistoryAdapter.getCount() == 2);
        assertEquals("Ben Friend", ((TextView) board.getView().findViewById(R.id.top_bar_title)).getText().toString());

        EditText input = board.getView().findViewById(R.id.message_text);
        input.setText("Hi");
        Flow.click(board.getView(), R.id.send_msg);
        Flow.waitFor(() -> board.chatHistoryAdapter.getCount() == 3);
        Flow.waitFor(() -> asBen("GET", "/api/chat_messages?id=1&msg=2", null).getJSONArray("data").length() == 1);
    }

    /** Job 3: a chat message push refreshes the open board; with the board closed it raises the chat count. */
    @Test
    public void chatPushRefreshesBoardOrCounts() {
        MainScreen main = Flow.loggedIn();
        MessageBoardFragment board = openBenBoard(main);
        // Ben posts from the other device; the open board shows the new message, and the chat
        // count stays at 0.
        asBen("POST", "/api/chat_messages", "{\"id\":1,\"text\":\"Table for two?\",\"type\":0}");
        Flow.waitFor(() -> board.chatHistoryAdapter.getCount() == 3);
        assertEquals(0, main.getChatNotificationCount());

        // Once the board is closed, the next message raises the chat count instead, and the closed
        // board keeps its three rows.
        main.onBackPressed();
        Flow.idle();
        asBen("POST", "/api/chat_messages", "{\"id\":1,\"text\":\"Still there?\",\"type\":0}");
        Flow.waitFor(() -> main.getChatNotificationCount() == 1);
        assertEquals(3, board.chatHistoryAdapter.getCount());
    }

    /** A send that the server refuses takes the message back out and puts its text back in the input. */
    @Test
    public void failedSendKeepsText() {
        MainScreen main = Flow.loggedIn();
        // Id 99 belongs to no seeded user, so the server turns the send down.
        Companion nobody = new Companion();
        nobody.id = 99;
        nobody.name = "Nobody";
        // Opens the board directly through ScreenNavigator, without going through the messages
        // list.
        ScreenNavigator.showMessageBoard(main, "Nobody", nobody);
        MessageBoardFragment board = Flow.waitForFragment(main, MessageBoardFragment.class);
        Flow.waitFor(() -> board.chatHistoryAdapter != null);
        EditText input = board.getView().findViewById(R.id.message_text);
        input.setText("Anyone?");
        Flow.click(board.getView(), R.id.send_msg);
        // After the refusal the text comes back into the input, the added row is removed, leaving
        // 0, and the server's error is shown as a toast.
        Flow.waitFor(() -> "Anyone?".equals(input.getText().toString()));
        assertEquals(0, board.chatHistoryAdapter.getCount());
        assertEquals("No such user to send the message to", toast());
    }

    @Test
    public void emoticonSpans() {
        Activity context = Flow.loggedIn();
        // Holds three codes, ":-)", "[g03]" and ":)"; the code at the end directly follows the
        // bracketed one.
        String text = "hi :-) and [g03]:)";
        assertTrue(EmoticonSpans.containsEmoticon(text));
        Spanned spanned = EmoticonSpans.toSpannableWithEmoticons(context, text);
        ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        assertEquals(3, spans.length);
        // The spans only cover characters, so the text itself is left unchanged.
        assertEquals(text, spanned.toString());
        StringBuilder covered = new StringBuilder();
        for (ImageSpan span : spans) {
            // Collects the text under each span in the order getSpans returns them, and the
            // assertion below expects the order in which they appear.
            covered.append(text, spanned.getSpanStart(span), spanned.getSpanEnd(span)).append(' ');
        }
        assertEquals(":-) [g03] :) ", covered.toString());

        // A bare colon and an open parenthesis are not codes, so no spans are made, and the sized
        // variant with size 10 makes none either.
        assertFalse(EmoticonSpans.containsEmoticon("no codes: here ("));
        Spanned plain = EmoticonSpans.toSpannableWithSizedEmoticons(context, "no codes: here (", 10);
        assertEquals(0, plain.getSpans(0, plain.length(), ImageSpan.class).length);
    }

    // helpers

    private static ListView openMessages(MainScreen main) {
        main.drawer.onMenuSelected("Messages");
        MessagesFragment messages = Flow.waitForFragment(main, MessagesFragment.class);
        ListView list = messages.getView().findViewById(R.id.main_panel_list);
        // Waits until the list's adapter is the fragment's chatListAdapter, which means the chat
        // list has been attached.
        Flow.waitFor(() -> messages.chatListAdapter != null && list.getAdapter() == messages.chatListAdapter);
        return list;
    }

    /** Opens Ben's chat from the messages list and waits for its history. */
    private static MessageBoardFragment openBenBoard(MainScreen main) {
        // Clicks row 0, which is Ben's chat, and waits until its two seeded messages are shown.
        ListView list = openMessages(main);
        list.performItemClick(null, 0, 0);
        MessageBoardFragment board = Flow.waitForFragment(main, MessageBoardFragment.class);
        Flow.waitFor(() -> board.chatHistoryAdapter != null && board.chatHistoryAdapter.getCount() == 2);
        return board;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // The app's toasts use a custom view, so the message is read from the toast_message
        // TextView.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    /** Calls the backend as Ben, the friend in the seed, from another device. */
    private static JSONObject asBen(String method, String path, String body) {
        try {
            String server = System.getProperty("app.server.url"); // the running stand-in, not reseeded
            JSONObject login = new JSONObject(read(server + "/Oauth/authorize?grant_type=authorization_code&service=mobile"
                    + "&email=ben@example.com&password=" + AppUtils.sha1("friend456"), "GET", null));
            String token = login.getJSONObject("data").getString("access_token");
            // Adds the token with "&" when the path already has a query, so "/api/chats" gets
            // "?oauth_token=…" and "/api/chat_messages?id=1&msg=0" gets "&oauth_token=…".
            return new JSONObject(read(server + path + (path.contains("?") ? "&" : "?") + "oauth_token=" + token, method, body));
        } catch (Exception e) {
            // Wraps checked exceptions so that the lambdas passed to Flow.waitFor can call this
            // method.
            throw new IllegalStateException(e);
        }
    }

    private static String read(String url, String method, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // A body is written only for a non-null argument, and setDoOutput must be set before the
        // output stream is opened.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For status 400 and above, the error stream is read, so error JSON is returned and no
        // IOException is thrown from getInputStream.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }
}
