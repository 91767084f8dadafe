/*
 * Base activity for the app's screens: it binds the shared header, badge and bottom-bar views and
 * reacts to push notifications. initViews must run first, because it creates the Handler, finds
 * the views and registers two static listeners with the App, one for chat messages and one for
 * other notifications. Each listener posts its work to that Handler, where it refreshes an open
 * message board, raises the badge or chat counters, refreshes the most recently attached
 * BaseFragment and opens reward dialogs through ScreenNavigator. The toast and badge helpers
 * depend on the Handler or views set up in initViews.
 */
package com.pelvafen.app.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvafen.app.adapters.ChatListAdapter;
import com.pelvafen.app.adapters.MainMenuAdapter;
import com.pelvafen.app.adapters.NotificationAdapter;
import com.pelvafen.app.model.Notification;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.fragments.BaseFragment;
import com.pelvafen.app.ui.fragments.MessageBoardFragment;
import com.pelvafen.app.utils.AppPrefs;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.wahoos.SplashScreen;
import com.pelvafen.app.wahoos.widget.ClubAppWidget;
import com.pelvafen.app.web.ImageLoader;
import com.pelvafen.app.web.push.NotificationListener;

abstract public class ClubScreen extends FragmentActivity {
	
	/**
	 * These are static, so the listeners created by the latest initViews call replace those of any
	 * earlier ClubScreen instance; the App receives them through setPushClient and
	 * setBackupPushClient.
	 */
	protected static NotificationListener 	notificationListener;
	protected static NotificationListener 	chatListener;
	
	protected Handler						handler;
	protected Point	displayPointFirst;
	protected Point displayPointSecond;
	
	protected FrameLayout mainPanelContainer;
	
	protected ImageView logoImage;
	protected ImageView menuButton;
	protected FrameLayout togglePanel;
	
	protected TextView titleText;
	protected View backButtonLeft;
	protected Button backButtonRight;
	protected Button submitButtonRight;
	protected Button nextButtonRight;
	protected ImageView plusButton;
	public ImageView notificationsButton;
	protected TextView notificationBadge;
	
	protected ImageLoader webClient = null;
	protected View progressIndicator = null;
	
	protected ChatListAdapter requestTask = null; 
	public NotificationAdapter sessionStore = null;	  
	
	public MainMenuAdapter userSession;

	public MenuNavigator drawer;

	protected SideMenu slidingMenu;
	protected View headerPanel;
	protected View bottomBar;
	
	/**
	 * Last BaseFragment attached to this activity, set in onAttachFragment; refreshCurrentFragment
	 * does nothing while it is null.
	 */
	private BaseFragment currentFragment = null;

	/**
	 * Counts chat messages that arrived while no matching message board was open; refreshBadge may
	 * overwrite it with the unread count kept in AppPrefs.
	 */
	private int						chatNotificationCount = 0;
	/**
	 * Value behind the visible badge; change it through setBadgeCount so that the badge view is
	 * updated as well.
	 */
	private int						badgeCount = 0;
	
	private int 					pendingEventCount = 0;
	
	/**
	 * Call this after the content view is set, since every lookup below assumes the header layout
	 * is inflated, and before anything that posts to handler or changes the badge.
	 */
	public void initViews() {
		// A Handler built without arguments binds to the calling thread's Looper, so all work
		// posted below runs on the thread that called initViews.
		handler = new Handler();
		
		webClient = ImageLoader.getInstance(this);
		
		menuButton = (ImageView)findViewById(R.id.menu_btn);
		logoImage = (ImageView)findViewById(R.id.main_logo);
		
		togglePanel = (FrameLayout)findViewById(R.id.toggle_panel); 
		titleText = (TextView)findViewById(R.id.title_header_text);
		mainPanelContainer = (FrameLayout)findViewById(R.id.main_panel_container);
		
		backButtonLeft = findViewById(R.id.back_btn_left);
		backButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		backButtonRight = (Button)findViewById(R.id.back_btn_right);
		submitButtonRight = (Button)findViewById(R.id.submit_btn_right);
		nextButtonRight = (Button)findViewById(R.id.next_btn_right);
		plusButton = (ImageView)findViewById(R.id.plus_btn);
		notificationsButton = (ImageView)findViewById(R.id.notifications_msg_btn);
		progressIndicator = findViewById(R.id.progress_indicator_container);
		notificationBadge = (TextView)findViewById(R.id.notification_badge);
		headerPanel = findViewById(R.id.header_panel);
		bottomBar = findViewById(R.id.bottom_bar);

        // Each listener posts its body to handler, so views and fragments are touched only on the
        // thread that owns them, whatever thread delivers the push.
        chatListener = new NotificationListener() {
            @Override
            public void onNotification(final Notification notification) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
						// A chat that maps to a positive companion id refreshes that companion's
						// board; otherwise the sender id is used. For example, a chat_id that maps
						// to 42 looks for the board tagged with the label plus "42".
						long workDateId = AppUtils.getCompanionIdByChatId(ClubScreen.this, notification.chat_id);
						boolean chatHistoryLoaded = false;
						
						if (workDateId > 0) {
							chatHistoryLoaded = refreshMessageBoard(workDateId);
						} else {
							chatHistoryLoaded = refreshMessageBoard(notification.sender_id);
						}
						
						// Only messages that no open board displayed are added to the chat count.
						if(!chatHistoryLoaded) {
							int notificationCount = getChatNotificationCount();                         
							setChatNotificationCount(notificationCount + 1);   
						}
						
						User currentUser = ((App) getApplication()).getCurrentUser();
                    	
	                	// As in the general listener, currentUser is null-checked before its id is
	                	// compared.
	                	if (currentUser != null && notification.sender_id != currentUser.id) {
	                    	AppUtils.playNotificationSound(getApplicationContext());
	                	}
                    }
                });
            }
        };
		
		// Game and club messages go to an open message board or to the badge and the stored
		// notification list; every other type updates the badge, refreshes the current fragment
		// and may trigger a type-specific action.
		notificationListener = new NotificationListener() {
            @Override
            public void onNotification(final Notification notification) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	User currentUser = ((App) getApplication()).getCurrentUser();
                    	
                    	if (notification.isGameOrClubMessageType()) {
                    		// sender id is matched against the message board's companion id
                    		boolean isMessageBoardShowing = refreshMessageBoard(notification.sender_id); 
                    		
                    		// With no board open for this sender, the message raises the badge
                    		// and, unless it is addressed to the current user, is saved to
                    		// AppPrefs and the home-screen widget is asked to redraw.
                    		if (!isMessageBoardShowing) {
                                int badgeCount = getBadgeCount();                         
                                setBadgeCount(badgeCount + 1);
                                
                            	refreshBadge(false);  // false to avoid playing sound twice
		            				
			            		// stored only when not addressed to the current user
		            			if (currentUser != null && notification.you != currentUser.id) {
				                	AppPrefs.addNotification(ClubScreen.this, notification);
				                	ClubAppWidget.requestUpdate(ClubScreen.this);
			            		}
                    		} 
                    	} else {
                    		// Types 29 and 30 refresh their screens without raising the badge;
                    		// every other type on this path adds one.
                    		if(!(notification.type == 29 || notification.type ==30)){
                    			int badgeCount = getBadgeCount();                         
                                setBadgeCount(badgeCount + 1);
                            }
	                    	refreshBadge(false);  // false to avoid playing sound twice
	                    	
	                    	// The current fragment is refreshed first; the type branches below may
	                    	// then open dialogs or pop the back stack on top of it.
	                    	refreshCurrentFragment(notification.type);
	                    	
	                    	if (notification.type == 4) {
	        					AppUtils.playNotificationSound(ClubScreen.this);
	        					AppUtils.vibrate2(ClubScreen.this);
	        					
	        					// Any QR code dialog that is showing is closed before the reward
	        					// dialog opens, so the two do not overlap.
	        					if (ScreenNavigator.isQRCodeShowing(ClubScreen.this)) {        		                
	        						ScreenNavigator.dismissQRCodeDialogs(ClubScreen.this);         		                	            	
	        					}
	        					
	        					// parentObjectId is narrowed from long to int for the reward
	        					// lookup.
	        					ScreenNavigator.showRewardDialogById(ClubScreen.this, (int) notification.parentObjectId);
	        				} else if (notification.type == 26) {
	        					AppUtils.playNotificationSound(ClubScreen.this);
	        					AppUtils.vibrate2(ClubScreen.this);
	        					
	        					// Type 26 closes QR dialogs and pops the back stack through
	        					// ScreenNavigator before it shows the reward screen and a toast.
	        					ScreenNavigator.dismissQRCodeDialogs(ClubScreen.this);    		
	        					ScreenNavigator.popBackStackSafely(getSupportFragmentManager());
	        					ScreenNavigator.showRewardById(ClubScreen.this, (int) notification.parentObjectId);
	        					showToastMessage("Reward redeemed!");
	        				} else if (notification.type == 27) {
	        					AppUtils.playNotificationSound(ClubScreen.this);
	        					AppUtils.vibrate2(ClubScreen.this);
	        					
								ScreenNavigator.showRewardDialog(ClubScreen.this, (int) notification.parentObjectId);
	        				} else if (notification.type == 29) {
	        					AppUtils.playNotificationSound(ClubScreen.this);
	        					AppUtils.vibrate2(ClubScreen.this);
	        					
	        					if (ScreenNavigator.isQRCodeShowing(ClubScreen.this)) {        		                
	        						ScreenNavigator.dismissQRCodeDialogs(ClubScreen.this);         		                	            	
	        					} 
	        					
	        					// update the user's available points
	        					if (notification.available_points > 0 && currentUser != null) {
			    					currentUser.available_points = notification.available_points;
			    					((App)getApplication()).setCurrentUser(currentUser);
			    				} 
	        					
	        					// The fragment found by ScreenNavigator can differ from
	        					// currentFragment, which refreshCurrentFragment has already
	        					// refreshed for type 29.
	        					Fragment fragment = ScreenNavigator.findVisibleFragment(ClubScreen.this);
	        					if (fragment != null && fragment instanceof BaseFragment) {
	        						((BaseFragment)fragment).onRefreshEvent();
	        					}
	        					
	        					showToastMessage(notification.header);
	        				} else if (notification.type == 30) {
	        					AppUtils.playNotificationSound(ClubScreen.this);
	        					AppUtils.vibrate2(ClubScreen.this);
	        					
	        					if (ScreenNavigator.isQRCodeShowing(ClubScreen.this)) {        		                
	        						ScreenNavigator.dismissQRCodeDialogs(ClubScreen.this);         		                	            	
	        					} 
	        					
	        					Fragment fragment = ScreenNavigator.findVisibleFragment(ClubScreen.this);
	        					if (fragment != null) {
	        						// Type 30 calls onResume directly on the visible fragment,
	        						// which works for any Fragment and not only a BaseFragment.
	        						fragment.onResume();
	        					}
	        				
	        					// A reward dialog opens only when the notification names a
	        					// positive parent object.
	        					if (notification.parentObjectId > 0) {
									ScreenNavigator.showRewardDialogById(ClubScreen.this, (int) notification.parentObjectId);
								}
	        					
	        					showToastMessage(notification.header);
	        				} else if (notification.type == 31) {
	        					AppUtils.playNotificationSound(ClubScreen.this);
	        					AppUtils.vibrate2(ClubScreen.this);
	        					
	        					if (ScreenNavigator.isQRCodeShowing(ClubScreen.this)) {        		                
	        						ScreenNavigator.dismissQRCodeDialogs(ClubScreen.this);         		                	            	
	        					} 
	        					
	        					ScreenNavigator.showFiveBucks(ClubScreen.this);
	        				} else if (notification.type == 32) {
	        					// Types 32 to 35 reload the current user in the background; type
	        					// 33 also plays a sound, vibrates and shows a toast.
	        					new ProfileRefreshTask(ClubScreen.this).execute();
	        				} else if (notification.type == 33) { // order ready for pick up
	        					new ProfileRefreshTask(ClubScreen.this).execute();
	        					
	        					AppUtils.playNotificationSound(ClubScreen.this);
	        					AppUtils.vibrate2(ClubScreen.this);
	        					
	        					showToastMessage("Alright! Your order is ready for pick up.");
	        				} else if (notification.type == 34) {
	        					new ProfileRefreshTask(ClubScreen.this).execute();
	        				} else if (notification.type == 35) {
	        					new ProfileRefreshTask(ClubScreen.this).execute();
	        				} 
	        			
                    	}
                    	
                    	// This runs on both paths for every notification not addressed to the
                    	// current user, except type 29, and it comes after any sound played in the
                    	// branches above. Nothing plays when the App has no current user.
                    	if (currentUser != null && (notification.you != currentUser.id && notification.type != 29)) {
	                    	AppUtils.playNotificationSound(getApplicationContext());
	                	}
                    }
                });
            }
        };
		
        ((App) getApplication()).setPushClient(chatListener);
        ((App) getApplication()).setBackupPushClient(notificationListener);
        
        // A tap on the logo goes through the drawer's menu selection, exactly as choosing "Home"
        // from the menu would.
        logoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer.onMenuSelected("Home");
			}
		});
	}
	
	/**
	 * Records each attached BaseFragment, so notifications refresh whichever one was attached most
	 * recently; other fragment types leave the reference unchanged.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		
		if (fragment instanceof BaseFragment) {
			currentFragment = (BaseFragment)fragment;
		}
	}
	
	/**
	 * The session is marked active on resume and inactive only on stop, so a screen that is paused
	 * but still visible keeps it active.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((App) getApplication()).setSessionActive(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		((App) getApplication()).setSessionActive(false);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	       
    }
	
	/**
	 * The drawer is null-checked here and in the other drawer helpers because this class never
	 * assigns it.
	 */
	public void showMenuButton() {
		menuButton.setVisibility(View.VISIBLE);
		
		if (drawer != null) {
			drawer.enableSlidingMenu();
		}
	}
	
	public void hideMenuButton() {
		menuButton.setVisibility(View.GONE);	
		
		if (drawer != null) {
			drawer.disableSlidingMenu();
		}
	}
	
	/*
	 * Hides all header buttons and disables the sliding menu
	 */
	public void resetHeaderButtons() {		
		if (drawer != null) {
			drawer.disableSlidingMenu();
		}
		
		menuButton.setVisibility(View.GONE);
		backButtonRight.setVisibility(View.GONE);
		backButtonLeft.setVisibility(View.GONE);
		plusButton.setVisibility(View.GONE);
		submitButtonRight.setVisibility(View.GONE);
		// The default submit label is restored because screens can relabel the button through
		// getSubmitButtonRight.
		submitButtonRight.setText(getText(R.string.submit_label));
		nextButtonRight.setVisibility(View.GONE);
	}
	
	/**
	 * This only disables sliding of the menu and does nothing while drawer is null; openDrawer
	 * below is the reverse.
	 */
	public void closeDrawer() {
		if (drawer != null) {
			drawer.disableSlidingMenu();
		}
	}
	
	public void openDrawer() {
		if (drawer != null) {
			drawer.enableSlidingMenu();
		}
	}
	
	/**
	 * Null messages are dropped. Posting to handler lets any thread call this once initViews has
	 * run.
	 */
	public void showToast(String message) {
		if (message != null) {
			handler.post(new ToastRunnable(this, message, Toast.LENGTH_SHORT));
		}
	}
	
	public void showToast(String message, int time) {
		if (message != null) {
			handler.post(new ToastRunnable(this, message, time));
		}
	}
	
	public void showToastMessage(final String message) {
		if (message != null) {
			handler.post(new ToastRunnable(this, message, Toast.LENGTH_SHORT));
		}
	}
	
	public MainMenuAdapter getUserSession() {
		return userSession;
	}
	
	public MenuNavigator getDrawer() {
		return drawer;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public View getBackButtonLeft() {
		return backButtonLeft;
	}
	
	/**
	 * The listener is set again here, so a view swapped in through setBack_btn_left also leads
	 * back.
	 */
	public void showBackButton() {
		if (backButtonLeft != null) {        		
			backButtonLeft.setVisibility(View.VISIBLE);
			backButtonLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
	}
	
	public void hideBackButton() {
		backButtonLeft.setVisibility(View.GONE);
	}
	
	public ImageView getMenuButton() {
		return menuButton;
	}
	
	public SideMenu getSlidingMenu() {
		return slidingMenu;
	}
	
	public View getHeaderPanel() {
		return headerPanel;
	}
	
	public View getBottomBar() {
		return bottomBar;
	}
	
	/**
	 * This only makes the bar visible and reloads nothing inside it.
	 */
	public void refreshBottomBar() {
		bottomBar.setVisibility(View.VISIBLE);
	}
	
	public void setBack_btn_left(View backButtonLeft) {
		this.backButtonLeft = backButtonLeft;
	}

	public Button getBackButtonRight() {
		return backButtonRight;
	}
	
	public Button getSubmitButtonRight() {
		return submitButtonRight;
	}

	public ImageView getPlusButton() {
		return plusButton;
	}
	
	/**
	 * Returns true when an open message board for this companion was found and told to reload its
	 * chat history. It first looks up the tag formed by the label plus the id, or the label alone
	 * when the id is zero or negative. If that fails, it takes the board tagged with the bare
	 * label, but only if that board's companion id matches. Example: for id 42 it tries
	 * label+"42", then the bare-label board if its companion is 42.
	 */
	public boolean refreshMessageBoard(long workDateId) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		MessageBoardFragment messageBoard = (MessageBoardFragment) fragmentManager.findFragmentByTag(
				getString(R.string.message_board_label) + (workDateId > 0 ? workDateId : ""));
		
		if (messageBoard != null) {
    		messageBoard.refreshChatHistory();
    	} else {
    		messageBoard = (MessageBoardFragment) fragmentManager.findFragmentByTag(
    				getString(R.string.message_board_label));
    		
    		// fall back to the untagged board if it belongs to the same companion
    		if (messageBoard != null && messageBoard.getCompanionId() == workDateId) {
    			messageBoard.refreshChatHistory();
    		} else {
    			messageBoard = null;
    		}
    	}
		
		return (messageBoard != null);
	}
	
	/**
	 * Starts a NotificationsLoadTask from the handler thread; when it finishes, the badge is set
	 * to the server's unread count.
	 */
	public void refreshNotifications(final boolean increment) {
		handler.post(new Runnable() {
            @Override
            public void run() {
		        new NotificationsLoadTask(ClubScreen.this).execute();
            }
		});
	}
	
	/**
	 * Reapplies the stored badge count to the view. While AppPrefs reports message notifications
	 * as unseen, it also replaces the chat count with the unread count kept there. Sound plays
	 * only when requested; the listeners pass false because they play their own.
	 */
	public void refreshBadge(final boolean playSound) {
		handler.post(new Runnable() {
            @Override
            public void run() {
            	setBadgeCount(getBadgeCount());
                
        		if (!AppPrefs.isMessageNotificationsSeen(ClubScreen.this)) {
                	int count = AppPrefs.countUnreadNotifications(ClubScreen.this);
                	
                	setChatNotificationCount(count);
                }
                
	        	if (playSound) {
	        		AppUtils.playNotificationSound(getApplicationContext());      
	        	}
            }
        });
	}
	
	/**
	 * The listed notification types make the last attached BaseFragment reload; any other type,
	 * such as 27, 30, 31, 34 or 35, leaves it untouched.
	 */
	public void refreshCurrentFragment(int notificationType) {
		if (currentFragment == null) {
			return;
		}
		
		
		switch(notificationType) {
			case 1:
				currentFragment.onRefreshEvent();
				break;
			case 2:
				currentFragment.onRefreshEvent();
				break;
			case 4:
			    currentFragment.onRefreshEvent();
			    break;
			case 5:
				currentFragment.onRefreshEvent();
				break;
			case 11:
				currentFragment.onRefreshEvent();
			    break;
			case 13:
				currentFragment.onRefreshEvent();
			    break;
			case 14:
				currentFragment.onRefreshEvent();
				break;
			case 16:
				currentFragment.onRefreshEvent();
				break;
			case 17:
				currentFragment.onRefreshEvent();
				break;	
			case 18:
				currentFragment.onRefreshEvent();
				break;
			case 19:
				currentFragment.onRefreshEvent();
				break;
			case 20:
				currentFragment.onRefreshEvent();
				break;
			case 21:
				currentFragment.onRefreshEvent();
				break;
			case 22:
				currentFragment.onRefreshEvent();
				break;
			case 23:
				currentFragment.onRefreshEvent();
				break;
			case 24:
				currentFragment.onRefreshEvent();
				break;
			case 25:
				currentFragment.onRefreshEvent();
				break;
			case 26: // reward redeemed
				currentFragment.onRefreshEvent();
				break;
			case 29:
				currentFragment.onRefreshEvent();
				break;
			case 32:
				currentFragment.onRefreshEvent();
				break;
			case 33: // order ready for pick up
				currentFragment.onRefreshEvent();
				break;
			default: 
				break;
		}
	}

	/**
	 * Creates the loader lazily in case initViews has not run yet.
	 */
	public ImageLoader getWebClient() {
		if(webClient == null) {
			webClient = ImageLoader.getInstance(this);
		}
		
        return webClient;
    }
	
	public void showProgress() {
		if(progressIndicator != null) {
			progressIndicator.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideProgress() {
		if(progressIndicator != null) {
			progressIndicator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * finish() takes this screen off the back stack, so going back from the splash screen does not
	 * return here.
	 */
	public void redirectToSplash() {
		Intent nextScreen = new Intent(this, SplashScreen.class);
		startActivity(nextScreen);
		finish();
	}

	public int getChatNotificationCount() {
		return chatNotificationCount;
	}

	public void setChatNotificationCount(int chatNotificationCount) {
		this.chatNotificationCount = chatNotificationCount;
	}
	
	public int getBadgeCount() {
		return badgeCount;
	}

	/**
	 * A positive count shows the badge with that number. Zero or less makes the badge INVISIBLE,
	 * which keeps its layout space so the header does not shift.
	 */
	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
		
		if (this.badgeCount > 0) {
			notificationBadge.setVisibility(View.VISIBLE);
			notificationBadge.setText(Integer.toString(badgeCount));
			
			if(this.badgeCount > 15) {
				this.badgeCount = 15;
			}
			
		} else {
			notificationBadge.setVisibility(View.INVISIBLE);
		}
	}	
}
