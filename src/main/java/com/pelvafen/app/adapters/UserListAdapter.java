/*
 * Binds users to expandable member rows and wires each row's buttons to invites, the buy-drink
 * screen and selection callbacks. allUsers is the source, and filterUsers rebuilds shownUsers from
 * it; getCount, getItem and getView read shownUsers, while the Filter fills filteredUsers only to
 * trigger a refresh. getView reuses a UserViewHolder stored in the row tag. It draws Leader rows
 * with wins and bets, draws other rows with a location, and restores expansion from
 * expandedPositions. Invites run through InviteUsersTask, which reads screen from this adapter to
 * report results.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.model.game.Bet;
import com.pelvafen.app.model.game.Leader;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.ui.fragments.SelectClubFragment.OnClubsSelectedListener;
import com.pelvafen.app.ui.fragments.UsersFragment.UserSelectedListener;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for user items
 */
public class UserListAdapter extends BaseAdapter implements Filterable {

	private ImageLoader imageLoader;
	
	/**
	 * When true, rows show the invite-to-club button and always get an expand button.
	 */
	private boolean selectable;
	
	/**
	 * The list the adapter actually displays; it is package-private and read by getCount, getItem
	 * and getView.
	 */
	List<User> shownUsers;
	
	private List<User> allUsers;
	
	private List<User> friends;
	
	private LayoutInflater inflater;
	
	ClubScreen screen;
	
	User currentUser;
	
	UserSelectedListener userSelectedListener;

	/**
	 * Reset to a new list by filterUsers and refilled by the Filter; getView does not read it.
	 */
	ArrayList<User> filteredUsers;
	
	ItemClickListener itemClickListener = null;

	/**
	 * Positions whose button area is open. They are kept here because recycled row views would
	 * otherwise lose the expanded state or carry it over to another user.
	 */
	List<Integer> expandedPositions = new ArrayList<Integer>();
	
	private boolean includeSelf = false;
	
	public UserListAdapter(ClubScreen screen, ArrayList<User> allUsers, ArrayList<User> friends) {
		this.screen = screen;
		this.allUsers = allUsers;
		this.friends = friends;
		inflater = (LayoutInflater)screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(screen);
		// Runs before currentUser is read; filterUsers does not use currentUser.
		filterUsers("");
		currentUser = ((App)screen.getApplication()).getCurrentUser();
	}
	
	public UserListAdapter(ClubScreen screen, ArrayList<User> allUsers, ArrayList<User> friends, boolean includeSelf) {
		this.screen = screen;
		this.allUsers = allUsers;
		this.friends = friends;
		this.includeSelf = includeSelf;
		inflater = (LayoutInflater)screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(screen);
		currentUser = ((App)screen.getApplication()).getCurrentUser();
		if (includeSelf) {
			// Inserts into the caller's list itself. filterUsers then sorts that same list, so the
			// current user ends up in sort order rather than first.
			this.allUsers.add(0, currentUser);
		}
		filterUsers("");
	}
	
	@Override
	public int getCount() {
		return shownUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return shownUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return shownUsers.get(position).id;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final UserViewHolder holder;
		// A new row gets its holder created and tagged, while a recycled row returns the one
		// stored earlier.
		if (view == null) {
			view = inflater.inflate(R.layout.member_item, null);
			holder = createViewHolder(view);
		} else {
			holder = (UserViewHolder)view.getTag();
		}
		final User user = shownUsers.get(position);
		holder.nameView.setText(user.getFullName());
		// Leader rows show wins, bets and the selected team. Any other user shows a location in
		// infoView instead.
		if (user instanceof Leader) {
			Leader leader = (Leader)user;
			
			// wins board
			holder.winsPanel.setVisibility(View.VISIBLE);
			holder.winsNum.setText(Integer.toString(leader.sum));
			// The cup shows only when winner is exactly 1.
			if (leader.winner == 1) {
				holder.victoryCup.setVisibility(View.VISIBLE);
			} else {
				holder.victoryCup.setVisibility(View.GONE);
			}
			
			// bets
			if (leader.bets != null && leader.bets.size() > 0) {
				holder.betsContainer.setVisibility(View.VISIBLE);
				// Cleared before rebuilding because a recycled row still holds the previous user's
				// bet views.
				holder.betsContainer.removeAllViews();
				for (Bet bet : leader.bets) {
					View betView = inflater.inflate(R.layout.user_bet_item, null);
					
					// game info
					TextView gameInfoView = (TextView)betView.findViewById(R.id.game_info);
					gameInfoView.setText(bet.awayteam + " vs. " + bet.hometeam);
					
					// bet team
					TextView teamView = (TextView)betView.findViewById(R.id.bet_team);
					teamView.setText(bet.team);
					
					// result
					if (bet.result == -1) {
						betView.findViewById(R.id.bet_result).setVisibility(View.VISIBLE);
					} else if (bet.result == 1) {
						betView.findViewById(R.id.bet_result_img).setVisibility(View.VISIBLE);
					} else {
						betView.findViewById(R.id.not_guess).setVisibility(View.VISIBLE);
					}
					
					// Each bet is preceded by its own divider, so three bets add six children.
					View sepView = inflater.inflate(R.layout.user_bets_divider, null);
					holder.betsContainer.addView(sepView);
					holder.betsContainer.addView(betView);
				}
			} else {
				holder.betsContainer.removeAllViews();
				holder.betsContainer.setVisibility(View.GONE);
			}
			
			if (user.selectedTeam != null) {
				holder.infoView.setVisibility(View.VISIBLE);
				holder.infoView.setText(user.selectedTeam);
			} else {
				holder.infoView.setVisibility(View.GONE);
				holder.infoView.setText("");
			}
		} else {
			holder.winsPanel.setVisibility(View.GONE);
			holder.betsContainer.removeAllViews();
			holder.betsContainer.setVisibility(View.GONE);
			if (user.location != null) {
				holder.infoView.setVisibility(View.VISIBLE);
				holder.infoView.setText(user.location);
			} else {
				holder.infoView.setVisibility(View.GONE);
				holder.infoView.setText("");
			}
		}

		holder.addFriendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compared with equals, so this depends on how User defines equality.
				if (user.equals(currentUser)) {
					screen.showToast("Can't do it to himself");
					return;
				}
				ArrayList<Club> stubClubs = new ArrayList<Club>();
				// Sends one invite request whose club id is -1.
				stubClubs.add(new Club(-1));
				new InviteUsersTask(UserListAdapter.this, user, stubClubs).execute();
			}
		});

		// Null when the member_item layout has no invite_to_club view.
		if (holder.inviteButton != null) {
			if (selectable) {
				holder.inviteButton.setVisibility(View.VISIBLE);
				holder.inviteButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ScreenNavigator.showSelectClub(screen, new OnClubsSelectedListener() {
							@Override
							public void onClubsSelected(List<Club> clubs) {
								// A null or empty selection sends nothing and only shows the
								// toast.
								if (clubs != null && clubs.size() > 0) {
									new InviteUsersTask(UserListAdapter.this, user, clubs).execute();
								} else {
									screen.showToast("At least one club must be selected.");
								}
							}
						}).setJoinBtnTitle(screen.getString(R.string.invite_label));
					}
				});
			} else {
				holder.inviteButton.setVisibility(View.GONE);
			}
		}
		
		// pre-expand if necessary
		if (expandedPositions.contains(position)) {
			holder.buttonsArea.setVisibility(View.VISIBLE);
			holder.triangleIcon.setImageResource(R.drawable.triangle_up);
		} else {
			holder.buttonsArea.setVisibility(View.GONE);
			holder.triangleIcon.setImageResource(R.drawable.triangle_down_gray);
		}
		
		// && binds tighter than ||, so rows can expand for non-friends other than the current
		// user, or for every row when selectable.
		if ((currentUser == null || user.id != currentUser.id) && !isFriend(user) || selectable) {
			holder.expandButton.setVisibility(View.VISIBLE);
			holder.expandButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.buttonsArea.getVisibility() == View.GONE) {
						// Records the position so later binds of this row reopen it.
						expandedPositions.add(position);
						holder.buttonsArea.setVisibility(View.VISIBLE);
						ImageLoader.setImageResourceSafely(R.drawable.triangle_up, holder.triangleIcon);
						
						// Friends lose the add-friend button, and non-friends other than the
						// current user get it. The message button is hidden in both cases, except
						// for a friend who is the current user.
						if (isFriend(user)) {
							if (currentUser == null || user.id != currentUser.id) {
								holder.messageButton.setVisibility(View.GONE);
							}
							holder.addFriendButton.setVisibility(View.GONE);
						} else {
							holder.messageButton.setVisibility(View.GONE);
							if (currentUser == null || user.id != currentUser.id) {
								holder.addFriendButton.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if (expandedPositions.contains(position)) {
							// Cast to Integer so List.remove removes that value, not the element
							// at that index.
							expandedPositions.remove((Integer)position);
						}
						holder.buttonsArea.setVisibility(View.GONE);
						ImageLoader.setImageResourceSafely(R.drawable.triangle_down_gray, holder.triangleIcon);
					}
				}
			});
		} else {
			holder.expandButton.setVisibility(View.GONE);
		}
		
		// The avatar falls back from the user's picture, to a Facebook Graph thumbnail built from
		// service_id, to a gender default where anything but "Female" gets the male image.
		if (user.picture != null && user.picture.length() > 0) {
			imageLoader.displayThumbnail(user.picture, holder.avatarView);
		} else {
			if ("Facebook".equalsIgnoreCase(user.service) && 
				AppUtils.isNonEmptyString(user.service_id)) {
				imageLoader.displayThumbnail("http://graph.facebook.com/" + user.service_id + "/picture?type=small", holder.avatarView);
			} else {
				// default image
				if ("Female".equalsIgnoreCase(user.gender)) {
					ImageLoader.setImageResourceSafely(R.drawable.female, holder.avatarView);
				} else {
					ImageLoader.setImageResourceSafely(R.drawable.male, holder.avatarView);
				}
			}
		}
		
		holder.buyDrinkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item-click callback runs first, then the buy-drink screen opens for this
				// user.
				if (itemClickListener != null) {
					itemClickListener.onItemClickEvent(position);
				}
				ScreenNavigator.showBuyDrink(screen, user);
			}
		});
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either listener may be unset, and each is called only when present.
				if (itemClickListener != null) {
					itemClickListener.onItemClickEvent(position);
				}
				if (userSelectedListener != null) {
					userSelectedListener.onUserSelected(user);
				}
			}
		});
		
		return view;
	}

	private boolean isFriend(User user) {
		if (friends == null) {
			// Loaded lazily from the App when no list was passed in; a null result is fetched
			// again on the next call.
			friends = ((App)screen.getApplication()).getFriends();
		}
		// Membership uses User.equals through List.contains.
		return friends != null && friends.size() > 0 && friends.contains(user);
	}

	public void setUserSelectedListener(UserSelectedListener listener) {
		userSelectedListener = listener;
	}

	public void setItemClickListener(ItemClickListener listener){
		itemClickListener = listener;
	}

	/**
	 * Create holder from view and set it up
	 * @param view
	 * @return
	 */
	private UserViewHolder createViewHolder(View view) {
		UserViewHolder holder = new UserViewHolder();
		holder.nameView = (TextView)AppUtils.findView(view, R.id.name);
		holder.infoView = (TextView)AppUtils.findView(view, R.id.info);
		holder.betsContainer = (LinearLayout)AppUtils.findView(view, R.id.bets_container);
		holder.victoryCup = (ImageView)AppUtils.findView(view, R.id.victory_cup);
		holder.winsPanel = (LinearLayout)AppUtils.findView(view, R.id.wins_panel);
		holder.winsNum = (TextView)AppUtils.findView(view, R.id.wins_num);
		holder.messageButton = (Button)AppUtils.findView(view, R.id.message);
		holder.addFriendButton = (Button)AppUtils.findView(view, R.id.add_friend);
		holder.inviteButton = (Button)AppUtils.findView(view, R.id.invite_to_club);
		holder.expandButton = (FrameLayout)AppUtils.findView(view, R.id.expand_btn);
		holder.buttonsArea = (View)AppUtils.findView(view, R.id.buttons_area);
		holder.triangleIcon = (ImageView)AppUtils.findView(view, R.id.triangle_icon);
		holder.avatarView = (ImageView)AppUtils.findView(view, R.id.avatar);
		holder.buyDrinkButton = (Button)AppUtils.findView(view, R.id.buy_drink);
		view.setTag(holder);
		return holder;
	}

	public void filterUsers(String filter) {
		filteredUsers = new ArrayList<User>();
		
		// A blank or whitespace-only filter shows allUsers itself, so the sort below reorders the
		// caller's list in place.
		if (filter == null || filter.trim().length() == 0) {
			shownUsers = allUsers;
		} else {
			shownUsers = new ArrayList<User>();
			for (User user : allUsers) {
				// This is a case-insensitive substring match: filter "OR" keeps any full name
				// containing "or" anywhere, not just at the start.
				if (user.getFullName().toLowerCase().contains(filter.toLowerCase())) {
					shownUsers.add(user);
				}
			}
		}
		// Uses User's natural ordering.
		Collections.sort(shownUsers);
		notifyDataSetChanged();
	}
	
	@Override
	public Filter getFilter() {
		return filter;
	}
	
	/**
	 * Filters the currently shown users by full name into filteredUsers on the Filter's worker
	 * thread; shownUsers, and so getView, are left unchanged.
	 */
	Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			// A null constraint returns empty results with count 0, which publishResults turns
			// into notifyDataSetInvalidated.
			if (constraint != null) {
				filteredUsers.clear();
				// Any exception during the scan is swallowed, so the result holds whatever matched
				// before it.
				try {
					for (User user : shownUsers) {
						if (user.getFullName().toLowerCase().contains(constraint.toString().toLowerCase())) {
							filteredUsers.add(user);
						}
					}
				} catch (Exception e) {
					
				}
				results.values = filteredUsers;
				results.count = filteredUsers.size();
			}
			
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// A non-empty result refreshes the list, while zero matches marks the data
			// invalidated.
			if (results != null && results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		@Override
	    public CharSequence convertResultToString(Object resultValue) {
	        // Gives completion widgets the full name as the text for a chosen user.
	        return ((User)resultValue).getFullName();
	    }
	};

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
}
