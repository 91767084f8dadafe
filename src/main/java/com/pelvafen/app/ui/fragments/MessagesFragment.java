/*
 * Shows the user's chat list and opens a message board for a new chat or a chosen one. Each time
 * the fragment resumes it starts LoadChatListTask, which fetches the chats off the UI thread and
 * stores them on the fragment and in the App object. When the task finishes it builds the list
 * adapter and the row click handling. Stopping the fragment cancels a task that is still running.
 * The progress dialog opens before the fetch and closes when the task either finishes or is
 * cancelled.
 */
package com.pelvafen.app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvafen.app.adapters.ChatListAdapter;
import com.pelvafen.app.model.Chat;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.MarkItemReadTask;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;

public class MessagesFragment extends BaseFragment {

	private View view;
	ListView list;
	private ImageView new_msg_btn;
	ChatListAdapter chatListAdapter;
	
	ArrayList<Chat> userChats;
	/**
	 * Holds the latest load task so onStop can cancel it. A new task replaces it on every resume.
	 */
	private AsyncTask task;

	public MessagesFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentActivity.resetHeaderButtons();
		parentActivity.resetHeaderButtons();
		view = inflater.inflate(R.layout.messages_list, container, false);

		initTitlePanel(view, "Messages");

		list = (ListView) findById(view, R.id.main_panel_list);
		new_msg_btn = (ImageView) findById(view, R.id.new_msg_btn);

		new_msg_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenNavigator.showMessageBoard(parentActivity, getStringFromActivityContext(R.string.new_message), null);
			}
		});


		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means the list is fetched again after returning from a message
		// board.
		task = new LoadChatListTask(this).execute();
	}

	@Override
	public void onStop() {
		super.onStop();
		// After cancel(true), onCancelled runs instead of onPostExecute, so the dialog still
		// closes.
		if (task != null && !task.isCancelled() ) {
			task.cancel(true);
		}
	}
	public class LoadChatListTask extends AsyncTask<Void, Void, String> {

		final MessagesFragment fragment;

		public LoadChatListTask(MessagesFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
			fragment.showProgressDialog(fragment
					.getStringFromActivityContext(R.string.loading));
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays null on success. Otherwise it carries the APIError message, which
			// onPostExecute shows as a toast.
			String error = null;
			try {
				String token = APIServicesHelper
						.getAccessToken(fragment.parentActivity);
				// Written on the background thread and read back in onPostExecute on the UI
				// thread.
				fragment.userChats = APIServicesHelper
						.getChats(parentActivity, token);
			} catch (APIError e) {
				Logger.logException(e);
				error = e.getMessage();
			}
			return error;
		}

		@Override
		protected void onCancelled() {
			fragment.closeProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			fragment.closeProgressDialog();
			if (result != null) {
				fragment.showToast(result);
			}
			
			((App) fragment.parentActivity.getApplication()).setChats(userChats);
			
			chatListAdapter = new ChatListAdapter(fragment.parentActivity,
					userChats);
			
			chatListAdapter.setChatMode(true);
			

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Chat chatAdapter = (Chat) chatListAdapter
							.getItem(position);
					
					// The board is titled with the companion's name, or with the generic label
					// when the chat has no companion.
					ScreenNavigator.showMessageBoard(parentActivity, chatAdapter.companion != null ? chatAdapter.companion.name : getString(R.string.message_board_label), chatAdapter.companion);

					// Only chats with status 0 start a MarkItemReadTask, keyed by the chat id. The
					// row itself is not changed here.
					if (chatAdapter.status == 0) {
						new MarkItemReadTask(parentActivity, chatAdapter.id)
								.execute();
					}
					
				}
			});
			list.setAdapter(chatListAdapter);
		}

	}
}
