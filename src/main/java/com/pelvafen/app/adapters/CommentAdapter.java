/*
 * Supplies rows for a list of comments, each showing the author's full name, the comment text and
 * a formatted creation time. The constructor sorts the list into reverse natural order once, so
 * rows follow that order. Later changes to the list are not re-sorted by the adapter.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvafen.app.model.Comment;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.wahoos.R;

import java.util.Collections;
import java.util.List;

public class CommentAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	/**
	 * Held by reference, so the sort in the constructor also reorders the caller's list.
	 */
	List<Comment> comments;
    ClubScreen screen;
	
	public CommentAdapter( ClubScreen screen, List<Comment> comments )
	{
		this.screen = screen;
		this.comments = comments;
		inflater = ( LayoutInflater ) screen.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		sortComments();
	}

	@Override
	public int getCount()
	{
		// A null list is shown as an empty one.
		return ( comments != null ) ? comments.size() : 0;
	}

	@Override
	public Object getItem( int position )
	{
		return ( comments != null ) ? comments.get( position ) : null;
	}

	@Override
	public long getItemId( int position )
	{
		// Returns the comment's own id, and -1 only when there is no list.
		return ( comments != null ) ? comments.get( position ).id : -1;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View view;
		
		// A recycled row is reused when the list view offers one; only a fresh row is inflated.
		if( convertView == null ) {
	    	view = inflater.inflate( R.layout.comment_item, null );
		} else {
			view = ( View ) convertView;
		}
		
		Comment comment = ( Comment ) getItem( position );
		if( comment != null ) {
			TextView name = ( TextView ) view.findViewById( R.id.name );
			TextView text = ( TextView ) view.findViewById( R.id.comment );
			TextView time = ( TextView ) view.findViewById( R.id.comment_added );
			name.setText( comment.user.getFullName() );
			text.setText( comment.text );
			time.setText( DateUtils.formatMediumDateTime( comment.created_at ) );
		}
		
		return ( View ) view;
	}

	private void sortComments()
	{
		if( comments != null ) {
			// reverseOrder relies on Comment's natural ordering, so Comment has to be Comparable
			// or the sort throws ClassCastException.
			Collections.sort( comments, Collections.reverseOrder() );
		}
	}	
	
}
