/*
 * Backs a chat list with the messages of one Chat, sorted by the messages' own ordering when the
 * adapter is built or the chat is replaced. Each row is inflated fresh. It fills either the
 * own-message panel or the friend-message panel, chosen by comparing the sender id with the app's
 * current user. A message with an [img] tag shows a thumbnail that opens the full image on tap,
 * then any text left once the tag is removed. addMessage and removeMessage edit the same history
 * list and redraw the list.
 */
package com.pelvafen.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.Message;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.EmoticonSpans;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.Calendar;
import java.util.Collections;

public class ChatHistoryAdapter extends BaseAdapter {

	Activity activity;
	private Chat chat;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private User currentUser;
    
    public ChatHistoryAdapter(Activity activity, Chat chat) {
        this.activity = activity;
        this.chat = chat;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(activity);
        // The current user is read once here, so rows compare against whoever was signed in when
        // the adapter was built.
        currentUser = ((App)activity.getApplication()).getCurrentUser();
        if (chat != null && chat.history != null) {
        	// Sorting uses Message's own compareTo and reorders the Chat's list in place, so the
        	// caller's history ends up sorted too.
        	Collections.sort(chat.history); 
        }
    }
 
    @Override
    public int getCount() {
    	return (chat != null && chat.history != null) ? chat.history.size() : 0;
    }
 
    @Override
    public Object getItem(int position) {
        // Callers must stay within getCount; with a null chat or history this throws rather than
        // returning null.
        return this.chat.history.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A new row and holder are built on every call, and convertView is not reused.
    	View rowView = inflater.inflate(R.layout.message_item, null);  
    	MessageViewHolder holder = new MessageViewHolder();
    	holder.myMessageLayout = (LinearLayout) rowView.findViewById(R.id.my_message);
    	holder.friendMessageLayout = (LinearLayout) rowView.findViewById(R.id.friend_message);    	
        holder.senderName = (TextView) rowView.findViewById(R.id.sender_name);
        holder.messageTime = (TextView) rowView.findViewById(R.id.msg_time);
        rowView.setTag(holder); 
        
        final Message item = (Message) getItem(position);
    	// Both panels are cleared and made unclickable first, so a panel only gets a click handler
    	// when its message holds an image.
    	holder.myMessageLayout.removeAllViews();
    	holder.friendMessageLayout.removeAllViews();
    	holder.myMessageLayout.setClickable(false);
    	holder.friendMessageLayout.setClickable(false);
        // A sender id of zero or less marks a malformed entry; it is logged, and both message
        // panels and the time are hidden.
        if (item.sender_id > 0) {
            // With a null current user every message goes to the friend panel.
            if (currentUser != null && item.sender_id == currentUser.id) {
            	holder.myMessageLayout.setVisibility(View.VISIBLE);
            	if(containsImageTag(item.message)) {
            		holder.myMessageLayout.addView(createImageView(activity, item.message));
            		holder.myMessageLayout.setClickable(true);
            		holder.myMessageLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tap opens the URL found by extractImageUrl; the activity must be
							// a ClubScreen for the cast to succeed.
							ScreenNavigator.showImageView((ClubScreen)activity, extractImageUrl(item.message));
						}
					});
            		// Text around the tag is kept: for 'hi [img]u[/img]' the thumbnail is followed
            		// by the text 'hi'.
            		String msg = stripImageTag(item.message);
            		if (msg != null && msg.trim().length() > 0){
            			holder.myMessageLayout.addView(createTextView(activity, msg.trim()));
            		}
            	}else {
            		holder.myMessageLayout.addView(createTextView(activity, item.message));
            	}
            	holder.friendMessageLayout.setVisibility(View.GONE);
            } else {
            	holder.friendMessageLayout.setVisibility(View.VISIBLE);
            	if(containsImageTag(item.message)) {
            		holder.friendMessageLayout.addView(createImageView(activity, item.message));
            		holder.friendMessageLayout.setClickable(true);
            		holder.friendMessageLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ScreenNavigator.showImageView((ClubScreen)activity, extractImageUrl(item.message));
						}
					});
            		String msg = stripImageTag(item.message);
            		if (msg != null && msg.trim().length() > 0){
            			holder.friendMessageLayout.addView(createTextView(activity, msg.trim()));
            		}	
            	}else {
            		holder.friendMessageLayout.addView(createTextView(activity, item.message));
            	}            	
            	holder.myMessageLayout.setVisibility(View.GONE);
            }                
            // The name line is filled only when the message text is present.
            if (item.message != null) {
                holder.senderName.setText(item.senderFirstName + " " + item.senderLastName);
            }            
            // created_at is in seconds. It is multiplied by 1000 for the day and week checks,
            // while the format helpers take seconds. Same day gives 'today' plus the time, same
            // week gives day and time, and anything older gives a medium date and time.
            if (item.created_at > 0) {
	        	if (DateUtils.isSameWeekAsNow(item.created_at*1000L)) {
	        		if (DateUtils.isSameDayAsNow(item.created_at*1000L)) {
		    	        holder.messageTime.setText(activity.getString(R.string.today) + " " + DateUtils
		            			.formatTime(item.created_at));
	        		} else {
	        			holder.messageTime.setText(DateUtils.formatDayTime(item.created_at));
	        		}
	        	} else {
	        		holder.messageTime.setText(DateUtils.formatMediumDateTime(item.created_at));
	        	}
            } else {
    	        // Without a timestamp the row shows as sent today at the current time, with the
    	        // clock's milliseconds divided down to seconds.
    	        holder.messageTime.setText(activity.getString(R.string.today) + " " + DateUtils
            			.formatTime(Calendar.getInstance().getTimeInMillis() / 1000L));
            }
        } else {
            Logger.logError("pelvafen ChatHistoryAdapter", "Empty chat history message sender_id");
            holder.messageTime.setVisibility(View.GONE);
            holder.myMessageLayout.setVisibility(View.GONE);
            holder.friendMessageLayout.setVisibility(View.GONE);
        }
        return rowView;
    }
    
    private boolean containsImageTag(String message){
    	// Both checks ignore case. A message counts as an image when it has an [img] marker and
    	// the text 'http' anywhere, not necessarily inside the tag.
    	return message.toLowerCase().contains("[img]") &&  message.toLowerCase().contains("http");
    }
    
    public ImageView createImageView(Context context, String message){
    	ImageView view = new ImageView(context);
    	// The thumbnail is a fixed 200 by 200 view, and the same size is passed to the image
    	// loader.
    	view.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
    	String imageUrl = extractImageUrl(message);
    	imageLoader.displayImage(imageUrl, view, 200);
    	return view;
    }
    
    public TextView createTextView(Context context, String message){
    	TextView textView = new TextView(context);
    	textView.setTextColor(Color.BLACK);
    	textView.setTextSize(16);
    	textView.setText(EmoticonSpans.toSpannableWithEmoticons(context, message));
    	return textView;
    }
    
    // Returns the URL after "[img]", ending at "[/img]", the next space or the end of the message
    public String extractImageUrl(String message){
    	// Without an [img] marker the result is an empty string.
    	String url = "";
    	// Searching lower-cased text lets '[IMG]' match too, and 5 skips the length of the marker.
    	// For '[IMG]pic.png end' the tag starts at 0 and no closing tag exists. The next space is
    	// at 12, so the URL is 'pic.png'.
    	int index = message.toLowerCase().indexOf("[img]");
    	if(index >= 0){
    		int nextIndex = message.toLowerCase().indexOf("[/img]", index + 5);
    		if(nextIndex == -1){
	   	    	nextIndex = message.toLowerCase().indexOf(" ", index + 5);
		    	    if(nextIndex == -1){
		    	    	nextIndex = message.length();
		    	    }
    			}
	    	url = message.substring(index + 5, nextIndex);
    	}
    	return url;
    }
    
    /**
     * Returns the whole tag, including '[/img]' when present, otherwise up to the next space or
     * the end. For 'a [img]x[/img] b' that is '[img]x[/img]', since 6 is added to reach past the
     * closing tag.
     */
    public String extractImageTag(String message){
    	String imageTag = "";
    	int index = message.toLowerCase().indexOf("[img]");
	    	if(index >= 0){
	    		int nextIndex = message.toLowerCase().indexOf("[/img]", index + 5);
		    	    if(nextIndex == -1){
		    	    	nextIndex = message.toLowerCase().indexOf(" ", index + 5);
		    	    	if(nextIndex == -1){
		    	    		nextIndex = message.length();
		    	    	}	    	    	
		    	    }else{
		    	    	nextIndex = nextIndex + 6;		    	    	
		    	    }
	    	    imageTag = message.substring(index, nextIndex);
	    	}
    	return imageTag;
    }
    
    public String stripImageTag(String message){
    	String msg = message;
	    String currentImageTag = extractImageTag(msg);
	    if(currentImageTag != null && currentImageTag.length() > 0){
	    		// replace removes every exact copy of the first tag found; a second, different
	    		// image tag stays in the text.
	    		msg = msg.replace(currentImageTag, "");
	    }
    	return msg;
    }
    
    public void addMessage(Message message){
    	// The message is appended at the end without re-sorting, and history must be non-null
    	// here.
    	chat.history.add(message);
    	notifyDataSetChanged();
    }
    
    public void removeMessage(Message message) {
    	if(chat.history != null && chat.history.size() > 0) {
    		int index = -1;
    		for(int i = 0; i < chat.history.size(); i++) {
    			// Messages are matched by send_at alone, so only the first entry with the same
    			// send time is removed.
    			if(chat.history.get(i).send_at == message.send_at) {
    				index = i;
    				break;
    			}
    		}
    		if(index >= 0) {
    			chat.history.remove(index);
    			notifyDataSetChanged();
    		}
    	}
    }
    
    public void setChat(Chat chat) {
		this.chat = chat;
		if (chat != null && chat.history != null) {
        	// A replaced chat is sorted the same way as in the constructor before the list is
        	// redrawn.
        	Collections.sort(chat.history); 
        }
		notifyDataSetChanged();
	}
}
