/*
 * User profile that moves between Android components as a Parcelable and also through Java
 * serialization. Two users are equal when their ids match or they share a non-empty service_id,
 * and users sort by full name ignoring case. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order and with the same types, and CREATOR links the two for the
 * platform.
 */
package com.pelvafen.app.model.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvafen.app.model.Chat;
import com.pelvafen.app.model.Photo;
import com.pelvafen.app.model.Vote;
import com.pelvafen.app.model.base.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class User extends Model implements Parcelable, Serializable, Comparable<User> {
    private static final long serialVersionUID = -7933325124693696370L;
    /**
     * Defaults to Facebook; the Parcel constructor replaces it with whatever value was written,
     * null included.
     */
    public String service = "Facebook";
    public String service_id;
    public String user_code;
    public String first_name;
    public String last_name;
    public String email;
    public String payment_email;
    public String gender;
    public String locale;
    public String location;
    public String picture;
    public String zip;
    public String birthdate;
    public boolean installed = false;
    /**
     * Defaults to USER, but it can be null after a parcel round trip, because a null role is
     * written as -1 and read back as null.
     */
    public Role role = Role.USER;
    public String about_me;
    public String fav_drink;
    public String interests;
    public String favorite_team;
    public String favorite_item;
    public String favorite_location;
    public String typical_dine;
    public String dine_in_out;
    public String dine_time;
    public String diet_restrictions;
    public String organization;
    public String favorite_drink;
    public HashMap<String, Team> favoriteTeams;
    public String selectedTeam;
    // Convenience fields
    public Vote vote;
    public String comment;
    public int guests;
    public ArrayList<User> friends;
    public ArrayList<Photo> photos;
    public ArrayList<Chat> chats;
    public boolean isSelected, isInvited, isShowClubs;
    public String loyalty_level;
    public int email_verified = 0;
    public int best_score;
    public int available_points;
    public int points = 0;
    public String level_url;

    public enum Role {
        ADMIN, MERCHANT, USER, HELP_DESK
    }

    /**
     * Only this constructor creates the chats list; User(int) leaves it null, and the Parcel
     * constructor takes whatever was written.
     */
    public User() {
        chats = new ArrayList<Chat>();
    }

    public User(int id) {
        this.id = id;
    }

    /**
     * The space is added only when the first part is non-empty. A null first name with Lee gives
     * Lee, and Ann with a null last name gives Ann with a trailing space.
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        builder.append(first_name != null ? first_name : "");
        if (builder.length() > 0)
            builder.append(" ");
        builder.append(last_name != null ? last_name : "");

        return builder.toString();
    }

    /**
     * Equal on a matching id, or on an equal non-empty service_id even when the ids differ. Ids 5
     * and 7 that both have service_id abc are equal, while different ids with empty service_ids
     * are not.
     */
    @Override
    public boolean equals(Object o) {
        return o != null
                && (o instanceof User)
                && (id == ((User) o).id
                || (service_id != null && service_id.length() > 0 && service_id
                .equals(((User) o).service_id)));
    }

    @Override
    public int compareTo(User user) {
        // Compares lowercased full names, so Ann Lee sorts before bob Ray; two users with no names
        // both give the empty string and compare as 0.
        String n1 = getFullName().toLowerCase();
        String n2 = user.getFullName().toLowerCase();
        return n1.compareTo(n2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.service);
        dest.writeString(this.service_id);
        dest.writeString(this.user_code);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.email);
        dest.writeString(this.payment_email);
        dest.writeString(this.gender);
        dest.writeString(this.locale);
        dest.writeString(this.location);
        dest.writeString(this.picture);
        dest.writeString(this.zip);
        dest.writeString(this.birthdate);
        dest.writeByte(installed ? (byte) 1 : (byte) 0);
        // Stores -1 for a null role and the ordinal otherwise, so USER is written as 2; reordering
        // Role would change what stored ordinals mean.
        dest.writeInt(this.role == null ? -1 : this.role.ordinal());
        dest.writeString(this.about_me);
        dest.writeString(this.fav_drink);
        dest.writeString(this.interests);
        dest.writeString(this.favorite_team);
        dest.writeString(this.favorite_item);
        dest.writeString(this.favorite_location);
        dest.writeString(this.typical_dine);
        dest.writeString(this.dine_in_out);
        dest.writeString(this.dine_time);
        dest.writeString(this.diet_restrictions);
        dest.writeString(this.organization);
        dest.writeString(this.favorite_drink);
        dest.writeSerializable(this.favoriteTeams);
        dest.writeString(this.selectedTeam);
        dest.writeSerializable(this.vote);
        dest.writeString(this.comment);
        dest.writeInt(this.guests);
        dest.writeSerializable(this.friends);
        dest.writeSerializable(this.photos);
        dest.writeSerializable(this.chats);
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(isInvited ? (byte) 1 : (byte) 0);
        dest.writeByte(isShowClubs ? (byte) 1 : (byte) 0);
        dest.writeString(this.loyalty_level);
        dest.writeInt(this.email_verified);
        dest.writeInt(this.points);
        dest.writeInt(this.available_points);
        dest.writeString(this.level_url);
        dest.writeInt(this.best_score);
        // The inherited Model fields are written last, and the constructor reads them last.
        dest.writeLong(this.id);
        dest.writeLong(this.created_at);
        dest.writeLong(this.updated_at);
        dest.writeLong(this.updated_local);
    }

    private User(Parcel in) {
        this.service = in.readString();
        this.service_id = in.readString();
        this.user_code = in.readString();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.email = in.readString();
        this.payment_email = in.readString();
        this.gender = in.readString();
        this.locale = in.readString();
        this.location = in.readString();
        this.picture = in.readString();
        this.zip = in.readString();
        this.birthdate = in.readString();
        this.installed = in.readByte() != 0;
        int tmpRole = in.readInt();
        // Reverses the ordinal encoding: -1 restores null, and 2 restores USER through
        // Role.values().
        this.role = tmpRole == -1 ? null : Role.values()[tmpRole];
        this.about_me = in.readString();
        this.fav_drink = in.readString();
        this.interests = in.readString();
        this.favorite_team = in.readString();
        this.favorite_item = in.readString();
        this.favorite_location = in.readString();
        this.typical_dine = in.readString();
        this.dine_in_out = in.readString();
        this.dine_time = in.readString();
        this.diet_restrictions = in.readString();
        this.organization = in.readString();
        this.favorite_drink = in.readString();
        // Unchecked cast of whatever writeSerializable stored in this slot, null included.
        this.favoriteTeams = (HashMap<String, Team>) in.readSerializable();
        this.selectedTeam = in.readString();
        this.vote = (Vote) in.readSerializable();
        this.comment = in.readString();
        this.guests = in.readInt();
        this.friends = (ArrayList<User>) in.readSerializable();
        this.photos = (ArrayList<Photo>) in.readSerializable();
        this.chats = (ArrayList<Chat>) in.readSerializable();
        this.isSelected = in.readByte() != 0;
        this.isInvited = in.readByte() != 0;
        this.isShowClubs = in.readByte() != 0;
        this.loyalty_level = in.readString();
        this.email_verified = in.readInt();
        this.points = in.readInt();
        this.available_points = in.readInt();
        this.level_url = in.readString();
        this.best_score = in.readInt();
        this.id = in.readLong();
        this.created_at = in.readLong();
        this.updated_at = in.readLong();
        this.updated_local = in.readLong();
    }

    /**
     * Android finds this public static field by name to rebuild users from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
