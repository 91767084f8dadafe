/*
 * Shows clubs as rows with a thumbnail and a name, sorted by name without regard to case when the
 * adapter is built. Each row loads the club image or falls back to a bundled default icon, and
 * item ids are the clubs' own ids.
 */
package com.pelvafen.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.wahoos.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClubListAdapter extends BaseAdapter {

    Activity activity;
    List<Club> clubs;
    LayoutInflater inflater;
    ImageLoader imageLoader;

    public ClubListAdapter(Activity activity, List<Club> clubs) {
        this.activity = activity;
        this.clubs = clubs;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(activity);

        sortByName();
    }

    @Override
    public int getCount() {
        return clubs != null ? clubs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return clubs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the club's id, so an id stays tied to the club and not to its position in the list.
        return clubs.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_item, null);
        }

        final Club club = clubs.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        if (club.image != null && club.image.length() > 0) {
            imageLoader.displayThumbnail(club.image, avatar);
        } else {
            ImageLoader.setImageResourceSafely(R.drawable.default_club_icon, avatar);
        }

        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(club.name);

        // The padding is in pixels and is applied again on every bind.
        convertView.setPadding(10, 10, 10, 10);

        return convertView;
    }

    /**
     * Sorts the caller's list in place, so the caller sees the new order as well. The comparator
     * returns 0 when either club is null, which leaves such a pair in no set order.
     */
    private void sortByName() {
        if (this.clubs != null) {
            Collections.sort(this.clubs, new Comparator<Club>() {
                @Override
                public int compare(Club object1, Club object2) {
                    if (object1 != null && object2 != null) {
                        return object1.name.toLowerCase().compareTo(object2.name.toLowerCase());
                    }
                    return 0;
                }
            });
        }
        notifyDataSetChanged();
    }
}
