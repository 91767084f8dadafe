/*
 * Caches the views of one member_item row so UserListAdapter can rebind it without repeated
 * lookups. createViewHolder fills every field and stores the holder as the row's tag.
 */
package com.pelvafen.app.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of a member item
 */
class UserViewHolder {

	TextView nameView, infoView;

	LinearLayout betsContainer, winsPanel;

	ImageView victoryCup, triangleIcon, avatarView;

	TextView winsNum;

	Button messageButton, addFriendButton, inviteButton, buyDrinkButton;

	FrameLayout expandButton;

	View buttonsArea;
}
