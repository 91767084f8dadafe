/*
 * Lists phone contacts from a cursor as checkable rows with an A–Z fast-scroll index, and tracks
 * which of them are selected. The selection lives in selectedUsers as User objects matched by
 * email. bindView checks each row against it, and the row's checkbox listener adds or removes a
 * User and reports the new count to the SelectionListener. reloadSelection and setSelectedUsers
 * replace the whole list and refresh the rows. The AlphabetIndexer is built over the display name
 * column and is rebuilt whenever changeCursor swaps the cursor.
 */
package com.pelvafen.app.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;

public class ContactPickerAdapter extends CursorAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    private Context context;
    private AlphabetIndexer indexer;
    /**
     * Shared, not copied: the list given to the constructor or to setSelectedUsers is the one
     * changed when rows are checked, and getSelectedUsers returns that same list.
     */
    ArrayList<User> selectedUsers;
    SelectionListener selectionListener;
    /**
     * One flag serves every row's listener; it is true only for the span of a single setChecked
     * call in bindView.
     */
    boolean suppressNotify = false;

    public ContactPickerAdapter(Context context, Cursor c, ArrayList<User> selectedUsers) {
        // The cursor is auto-requeried. It must be non-null and hold a display name column,
        // because initIndexer reads it right after.
        super(context, c, true);
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (selectedUsers != null) {
            this.selectedUsers = selectedUsers;
        } else {
            this.selectedUsers = new ArrayList<User>();
        }
        initIndexer(c);
    }

    @Override
    public Object[] getSections() {
        return indexer.getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        return indexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer.getSectionForPosition(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.fb_member_item, parent, false);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view != null) {
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView email = (TextView) view.findViewById(R.id.email);
            ImageView photo = (ImageView) view.findViewById(R.id.avatar);

            // Columns are looked up by name on each bind. getColumnIndex gives -1 for a missing
            // column, so the cursor's projection must include all four.
            long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            String dName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String emailStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            long photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));

            // A new User is built on each bind, identified only by its email with service
            // "mobile". The listener below captures this instance, so checking adds it and
            // unchecking removes it by User equality.
            final User user = new User();
            user.service = "mobile";
            user.email = emailStr;

            final CheckBox isChecked = (CheckBox) view.findViewById(R.id.is_checked);
            // keep the listener of a recycled view from reacting to the programmatic state change
            suppressNotify = true;
            boolean selected = isSelected(user);
            isChecked.setChecked(selected);
            suppressNotify = false;
            // Replaced on each bind, so a recycled row acts only for its current contact. Each
            // change reports the size after the add or remove: with 2 selected, checking a third
            // reports 3.
            isChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!suppressNotify) {
                        if (isChecked) {
                            selectedUsers.add(user);
                            if (selectionListener != null) {
                                selectionListener.onUserSelectionChanged(selectedUsers.size());
                            }
                        } else {
                            selectedUsers.remove(user);
                            if (selectionListener != null) {
                                selectionListener.onUserSelectionChanged(selectedUsers.size());
                            }
                        }
                    }
                }
            });

            name.setText(dName);
            // The email view is shown when this row has an email and hidden otherwise, so a
            // recycled row does not keep its earlier visibility.
            if (emailStr != null && emailStr.length() > 0) {
                email.setText(emailStr);
                email.setVisibility(View.VISIBLE);
            } else {
                email.setVisibility(View.GONE);
            }

            // A photo id of 0 falls back to the add_club_photo drawable; otherwise the image comes
            // from the Data URI built from photoId.
            Uri imageUri = contactUri(photoId);
            if (imageUri != null && photoId != 0) {
                photo.setImageURI(imageUri);
            } else {
                ImageLoader.setImageResourceSafely(R.drawable.add_club_photo, photo);
            }

        }
    }

    /**
     * Compares emails ignoring case; a selected user with a null email never matches.
     */
    private boolean isSelected(User user) {
        for (User usr : selectedUsers) {
            if (usr.email != null && usr.email.equalsIgnoreCase(user.email)) {
                return true;
            }
        }
        return false;
    }

    public Uri contactUri(long contactId) {
        Uri contactUriWithId = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, contactId);
        return contactUriWithId;
    }

    public ArrayList<User> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * Selects every contact. It builds a new list with one email-only User per cursor row, then
     * moves back to the first row. An empty cursor gives an empty selection. A list passed in
     * earlier is no longer updated. With 12 rows the listener gets 12.
     */
    public void reloadSelection() {
        selectedUsers = new ArrayList<User>();
        Cursor c = getCursor();
        if (c.moveToFirst()) {
            do {
                String emailStr = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                User user = new User();
                user.service = "mobile";
                user.email = emailStr;
                selectedUsers.add(user);
            } while (c.moveToNext());
            c.moveToFirst();
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onUserSelectionChanged(selectedUsers.size());
        }
    }

    /**
     * A null argument becomes an empty list, so selectedUsers is never null and the listener then
     * sees 0.
     */
    public void setSelectedUsers(ArrayList<User> selected) {
        if (selected != null) {
            selectedUsers = selected;
        } else {
            selectedUsers = new ArrayList<User>();
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onUserSelectionChanged(selectedUsers.size());
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Maps the first letter of each display name to one of 26 sections, A to Z. AlphabetIndexer
     * expects the rows to be sorted by that column.
     */
    public void initIndexer(Cursor c) {
        indexer = new AlphabetIndexer(c, c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME), "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        indexer.setCursor(c);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The indexer is rebuilt after the base class installs the new cursor, because the old
        // indexer still points at the previous one.
        super.changeCursor(cursor);
        initIndexer(cursor);
    }
}
