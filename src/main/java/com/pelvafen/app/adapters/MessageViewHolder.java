/*
 * Holds the two message panels, the sender name and the time views of one chat row.
 */
package com.pelvafen.app.adapters;

import android.widget.LinearLayout;
import android.widget.TextView;

class MessageViewHolder {
	LinearLayout myMessageLayout;
	LinearLayout friendMessageLayout;
    TextView senderName;
    TextView messageTime;
}
