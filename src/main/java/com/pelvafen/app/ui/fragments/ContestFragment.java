/*
 * Shows one game contest and lets the user upload a photo entry or vote for one. A background load
 * fills the shared `contest` field from `contest.id` or `contestId`. `fillUIFields` then rebuilds
 * the member list through `ContestMembersAdapter` and sets up the panels and the right header
 * button by `contest.status`. Each of the three AsyncTasks replaces `contest` off the UI thread
 * and then calls `fillUIFields` again. The photo overlay is driven by `contestScreenMode`, which
 * `refreshPhotoPanel` maps to panel visibility.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvafen.app.adapters.ContestMembersAdapter;
import com.pelvafen.app.adapters.ViewChangeListener;
import com.pelvafen.app.model.Photo;
import com.pelvafen.app.model.game.GameContest;
import com.pelvafen.app.model.game.GameContestAllStar;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.DateUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.storage.S3Helper;

import java.io.File;

public class ContestFragment extends BaseFragment {
	
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreateView, so a recreated
	 * fragment regains its contest, id and type.
	 */
	public static final String CONTEST_OBJ = "CONTEST_OBJ";
	public static final String CONTEST_ID = "CONTEST_ID";
	public static final String CONTEST_TYPE = "CONTEST_TYPE";
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
	 * result from a gallery pick.
	 */
	public static final int SELECT_CAMERA_CONTEST_PHOTO = 45; 
	public static final int SELECT_GALLERY_CONTEST_PHOTO = 47;	
	private static Bitmap selectedPhotoImage = null;
	
	/**
	 * A fragment is identified either by a full contest object or by contestId/contestType, with
	 * -1 meaning not set; the tasks prefer contest.id and fall back to contestId only when it is
	 * positive.
	 */
	GameContest contest = null;
	int contestId = -1;
	private int contestType = -1;
	
	private TextView date, desc;
	private LinearLayout members_list;
	private LinearLayout help_message_panel, contest_enries_panel, vote_for_winner_panel,
						winner_panel;
	private TextView help_message_text;
	
	private LayoutInflater layoutInflater;
	ContestMembersAdapter membersAdapter;
	
	private View view = null;
	
	// photo screen layout
	int contestScreenMode = 0;
	/**
	 * Its tag carries the chosen image: SubmitPhotoTask casts the tag to String and parses it as a
	 * Uri, and runSubmitPhoto treats a null tag as no photo chosen.
	 */
	ImageView contest_photo;
	private FrameLayout main_photo_panel;
	private RelativeLayout photo_preview_panel;
	private LinearLayout buttons_photo_panel;
	private Button take_photo, select_photo, submit_photo;
	EditText photo_title, photo_desc;
	private ImageView close;
	
	/**
	 * Replaced by the name AppUtils.startCameraForResult returns, and passed to loadCameraImage
	 * when the camera result arrives.
	 */
	String camera_photo_name = "camera_photo.jpg";
	
	/**
	 * The no-argument constructor lets Android re-create the fragment; the state then comes only
	 * from the saved Bundle.
	 */
	public ContestFragment() {}

    public ContestFragment(GameContest contest)
    {
        this.contest = contest;
    }

    public ContestFragment(int contestId, int contestType)
    {
        this.contestId = contestId;
        this.contestType = contestType;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Saved state overrides whatever the constructor set, so a restored fragment uses the
		// serialized contest rather than a fresh one.
		if (savedInstanceState != null) {
			contest = (GameContest)savedInstanceState.getSerializable(CONTEST_OBJ);
			contestId = savedInstanceState.getInt(CONTEST_ID, -1);
			contestType = savedInstanceState.getInt(CONTEST_TYPE, -1);
		}
		
		layoutInflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		parentActivity.resetHeaderButtons();
		parentActivity.resetHeaderButtons();
		
		// With no contest and a type of zero or less, no layout is inflated and the current view
		// field is returned, which is null on a new instance; a fragment built with an id but a
		// non-positive type stops here too.
		if(contest == null && contestType <= 0 ) {
			return view;
		}

        // The layout depends on isAllStarContest, which checks both the object's class and
        // contestType == 1.
        if (isAllStarContest()) {
            view = inflater.inflate(R.layout.game_contest_allstar, container, false);
        } else {
            view = inflater.inflate(R.layout.game_contest_jackass, container, false);
        }
		initTitlePanel(view, getStringFromActivityContext(R.string.contest_label));

		// Header buttons are reset before only the back button is shown; the right submit button
		// is configured later by fillUIFields according to status.
		parentActivity.resetHeaderButtons();
		parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);
		parentActivity.getBackButtonLeft().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stepBackFragment();
			}
		});
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A network load runs only when there is no contest or it has no members; a restored
		// contest with, say, three members renders straight from memory.
		if(contest == null || contest.members == null || contest.members.size() == 0) {
			new LoadContestTask(this).execute();
		}
		else {
			fillUIFields();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		AppUtils.recycleBitmap(selectedPhotoImage);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(CONTEST_OBJ, contest);
		outState.putInt(CONTEST_ID, contestId);
		outState.putInt(CONTEST_TYPE, contestType);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave contestScreenMode unchanged. Mode 2 is set before the
        // image loads so the preview panel is visible when the image arrives.
        switch (requestCode) {
            case SELECT_CAMERA_CONTEST_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    contestScreenMode = 2;
                    refreshPhotoPanel();
                    
                    imageLoader.loadCameraImage(data, camera_photo_name, contest_photo);
                }
                break;
            case SELECT_GALLERY_CONTEST_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    contestScreenMode = 2;
                    refreshPhotoPanel();
                    
                    // Only the gallery load is wrapped; its exception message is shown as a toast
                    // and the preview panel stays open.
                    try {
                        imageLoader.loadGalleryImage(data, contest_photo);
                    } catch(Exception ex) {
                        showToast(ex.getMessage());
                    }
                }
                break;
            default:
            	break;
        }
    }

	/**
	 * Looks views up and builds a new adapter on every call, so it can be re-run after each task
	 * replaces contest; any earlier member selection is discarded.
	 */
	final void fillUIFields() {
		
		// Without loaded data no view is touched, so a failed first load leaves the inflated
		// layout in its default state.
		if(contest == null || contest.members == null) {
			return;
		}

		help_message_panel = (LinearLayout)findById(view, R.id.help_message_panel);
		help_message_text = (TextView)findById(view, R.id.help_message_text);
		
		contest_enries_panel = (LinearLayout)findById(view, R.id.contest_enries_panel);	
		vote_for_winner_panel = (LinearLayout)findById(view, R.id.vote_for_winner_panel);
		winner_panel = (LinearLayout)findById(view, R.id.winner_panel);
		
		desc = (TextView)findById(view, R.id.desc);
		date = (TextView)findById(view, R.id.week_num);
		
		if (contest.parentClub != null)
		    desc.setText(contest.parentClub.name);
		else
		    desc.setText("");
		
		// Renders as the week followed by a comma and the year.
		date.setText(contest.week + ", " + contest.year);

		members_list = (LinearLayout)findById(view, R.id.members_list);
		
		membersAdapter = new ContestMembersAdapter(parentActivity, contest);
		// The adapter reports changes, such as a new selection, and the whole list is redrawn
		// rather than a single row.
		membersAdapter.setViewChangeListener(new ViewChangeListener() {
			@Override
			public void onViewChanged(int reference) {
				drawMembersList();
			}
		});

		drawMembersList();
		
		// Status 0 shows the entry panel and an Upload button, 1 shows the voting panel, and 2
		// shows the winner panel; any other value leaves the panels as the layout defines them.
		switch(contest.status) {
		    case 0:
		    	help_message_panel.setVisibility(View.VISIBLE);
		    	help_message_text.setText(Html.fromHtml("Contest entries must be <b>submitted</b> by " + DateUtils.formatWeekdayMonthDay(contest.endtime) + " by " + DateUtils.formatTimeZone(contest.endtime)));
		    	contest_enries_panel.setVisibility(View.VISIBLE);
		    	
		    	parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
		    	parentActivity.getSubmitButtonRight().setText(getStringFromActivityContext(R.string.upload));
		    	// Upload only opens the overlay in mode 1, the chooser buttons; the actual
		    	// submission happens from submit_photo.
		    	parentActivity.getSubmitButtonRight().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        contestScreenMode = 1;
                        refreshPhotoPanel();
                    }
		    	});			    	
		    	break;
		    case 1:
		    	vote_for_winner_panel.setVisibility(View.VISIBLE);
		    	help_message_panel.setVisibility(View.VISIBLE);
		    	// An ownVote of 1 hides the Vote button and shows the thank-you text, so one user
		    	// cannot vote twice from this screen.
		    	if(contest.ownVote == 1) {
		    		parentActivity.getSubmitButtonRight().setVisibility(View.GONE);
		    		help_message_text.setText(getStringFromActivityContext(R.string.thanks_for_vote_submit)); 
		    	}
		    	else {
			    	help_message_text.setText(Html.fromHtml("Select one photo! Voting <b>ends</b> by " + DateUtils.formatWeekdayMonthDay(contest.endtime) + " by " + DateUtils.formatTimeZone(contest.endtime)));
			    	
			    	parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
			    	parentActivity.getSubmitButtonRight().setText(getStringFromActivityContext(R.string.vote));
			    	parentActivity.getSubmitButtonRight().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// The vote goes to whichever photo the adapter holds as selected; with
							// none selected, no task starts.
							Photo photo = membersAdapter.getSelectedMember();
							if(photo != null) {
								new VotePhotoTask(ContestFragment.this, photo).execute();
							}
							else {
								showToast("Please select any photo.");
							}
						}
			    	});
			    }
		    	break;
		    case 2:
		    	help_message_panel.setVisibility(View.GONE);
		    	winner_panel.setVisibility(View.VISIBLE);
		    	break;
		    default:break;
		}	
		
		// Runs last, so the overlay listeners are rebound and refreshPhotoPanel applies the
		// current mode; after a successful submit the mode is 0 and the overlay hides.
		initPhotoPanel();
	}
	
	/**
	 * Clears the container and, for each adapter position, adds a divider followed by the member
	 * view, so a contest with 3 members yields 6 children with a divider first. getView gets null
	 * for convertView, so every row is built fresh.
	 */
	final void drawMembersList() {
		members_list.removeAllViews();

		final int count = membersAdapter.getCount();
		for(int i=0; i<count; i++) {
			View separator = layoutInflater.inflate(R.layout.contests_divider, null);
			members_list.addView(separator);
			members_list.addView(membersAdapter.getView(i, null, null));
		}
	}
	
	private void initPhotoPanel() {
        contest_photo = (ImageView) findById(view, R.id.contest_photo);
        
        main_photo_panel = (FrameLayout) findById(view, R.id.main_photo_panel);
        photo_preview_panel = (RelativeLayout) findById(view, R.id.photo_preview_panel);
        buttons_photo_panel = (LinearLayout) findById(view, R.id.buttons_photo_panel);
        
        take_photo = (Button) findById(view, R.id.take_photo);
        take_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Keeps the returned file name for loadCameraImage in onActivityResult.
                camera_photo_name = AppUtils.startCameraForResult(ContestFragment.this, SELECT_CAMERA_CONTEST_PHOTO);
            }
        });
        
        select_photo = (Button) findById(view, R.id.select_photo);
        select_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showGalleryAppPhotoChooser();
            }
        });

        photo_title = (EditText) findById(view, R.id.photo_title);
        photo_desc = (EditText) findById(view, R.id.photo_desc);
        // Pressing Done, Next, Search or Enter in the description submits the photo through
        // doneActionListener.
        photo_desc.setOnEditorActionListener(doneActionListener);
	       
        close = (ImageView) findById(view, R.id.close);
        close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing returns to mode 0 and hides the keyboard for both text fields; typed
				// text is kept.
				contestScreenMode = 0;
				hideKeyboard(photo_title);
                hideKeyboard(photo_desc);
                refreshPhotoPanel();
			}
		});
        
        submit_photo = (Button) findById(view, R.id.submit_photo);
        submit_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                runSubmitPhoto();
            }
        });

        refreshPhotoPanel();
	}
	
	final void runSubmitPhoto() {
		hideKeyboard(photo_title);
		hideKeyboard(photo_desc);
		
		// Only the presence of the tag is checked here; whether the file exists is checked in
		// SubmitPhotoTask.
		if(contest_photo == null || contest_photo.getTag() == null) {
			showToast("Photo can't be empty");
		}
		else {
			new SubmitPhotoTask(this).execute();
		}
	}

	/**
	 * Mode 0 hides the overlay, 1 shows the take/select buttons without a preview, and 2 shows the
	 * preview without the buttons; other values change nothing.
	 */
	final void refreshPhotoPanel() {
		switch(contestScreenMode) {
		    case 0:
		    	main_photo_panel.setVisibility(View.GONE);
		    	break;
		    case 1:
		        main_photo_panel.setVisibility(View.VISIBLE);
                photo_preview_panel.setVisibility(View.GONE);
                buttons_photo_panel.setVisibility(View.VISIBLE);
		        break;
		    case 2:
		        main_photo_panel.setVisibility(View.VISIBLE);
                photo_preview_panel.setVisibility(View.VISIBLE);
                buttons_photo_panel.setVisibility(View.GONE);
		        break;
		    default:
		        break;
		}
	}
	
	public void showGalleryAppPhotoChooser()
    {
        try {
            // Asks any app that handles ACTION_PICK for external images; if none is installed, a
            // toast is shown instead of crashing.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, SELECT_GALLERY_CONTEST_PHOTO);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.gallery_not_found));
        }
    }
	
	private boolean isAllStarContest() {
		return contest instanceof GameContestAllStar || contestType == 1;
	}

	/**
	 * Keeps an explicit fragment reference and returns null on success or the APIError message on
	 * failure. onPostExecute calls fillUIFields in both cases, which re-renders the previous
	 * contest or does nothing if it is still null.
	 */
	final class LoadContestTask extends AsyncTask<Void, Void, String> {
		
		final ContestFragment fragment;

		LoadContestTask(final ContestFragment fragment) {
			super();
			this.fragment = fragment;
		}
		
		@Override
		protected void onPreExecute() {
			fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.loading));
		}

		@Override
		protected String doInBackground(Void... args) {
			String result = null;
			try {
				final String accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
				
				// The id of an existing contest wins over contestId; with neither set, contest
				// stays null and nothing is fetched.
				if(fragment.contest != null) {
					fragment.contest = APIServicesHelper.getContestMembers(fragment.parentActivity, (int)fragment.contest.id, accessToken);
				}
				else if (fragment.contestId>0) {
					fragment.contest = APIServicesHelper.getContestMembers(fragment.parentActivity, fragment.contestId, accessToken);
				}
			}
			catch(APIError ex) {
				Logger.logException(ex);
				result = ex.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String errorMessage) {
			fragment.closeProgressDialog();
			if(errorMessage != null) {
				fragment.showToast(errorMessage);
			}
			fragment.fillUIFields();
		}
	}
	
	final class SubmitPhotoTask extends AsyncTask<Void, Void, String>
	{

		private String imageUrl = "";
		private File imageFile;
		private Photo photo;
		final ContestFragment fragment;


		SubmitPhotoTask(final ContestFragment fragment) {
			super();
			this.fragment = fragment;
		}
		
		@Override
		protected void onPreExecute()
		{
			fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.saving));
		}

		@Override
		protected String doInBackground(Void... args)
		{
		    String result = null;
			try {
		        String imageTag = "";
		        // Without a tag the photo is submitted with an empty URL. With a tag, the Uri is
		        // resolved to a file, passed to resizeImage with 640, and uploaded through
		        // S3Helper.
		        if (fragment.contest_photo != null && fragment.contest_photo.getTag() != null) {
		            imageTag = (String)fragment.contest_photo.getTag();
		            imageFile = imageLoader.getFileFromUri(Uri.parse(imageTag));
		            if (imageFile != null && imageFile.exists()) {
		                final S3Helper s3Helper = S3Helper.getInstance();
		                imageLoader.resizeImage(imageFile, 640);
		                imageUrl = s3Helper.uploadFile(imageFile);
		                // A null URL from the upload aborts before any API call, and the returned
		                // string becomes the toast.
		                if (imageUrl == null)
		                    return fragment.getStringFromActivityContext(R.string.image_uploading_not_supported);
		            } else {
		                return "Photo can't be empty";
		            }
		        }
		        photo = new Photo();
		        photo.photoURL = imageUrl;
		        // The location sent with the photo is the parent club's name, or empty when there
		        // is none.
		        photo.location = fragment.contest.parentClub != null ? fragment.contest.parentClub.name : "";
		        photo.photo_title = fragment.photo_title.getText().toString();
		        photo.description = fragment.photo_desc.getText().toString();

				final String accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
				// The photo is submitted and then the members are fetched again, so the new entry
				// appears in the redrawn list. With only contestId known, only the fetch runs.
				if (fragment.contest != null) {
					APIServicesHelper.submitContestPhoto(fragment.parentActivity, (int)fragment.contest.id, photo, accessToken);
					fragment.contest = APIServicesHelper.getContestMembers(fragment.parentActivity, (int)fragment.contest.id, accessToken);
				} else if (fragment.contestId>0) {
					fragment.contest = APIServicesHelper.getContestMembers(fragment.parentActivity, fragment.contestId, accessToken);	
				}
		        
				// The local file is deleted once the upload has produced a URL.
				if (imageFile != null && imageUrl != null) {
		            imageFile.delete();
		        }
			} catch(APIError ex) {
			    Logger.logException(ex);
				result = ex.getMessage();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(final String errorMessage)
		{
			fragment.closeProgressDialog();

			if (errorMessage != null) {
				fragment.showToast(errorMessage);
            } else {
            	fragment.showToast("Contest photo submitted");
    			fragment.photo_title.setText("");
    			fragment.photo_desc.setText("");
                // Resetting the mode before fillUIFields makes initPhotoPanel hide the overlay;
                // the text fields are cleared so the next entry starts empty.
                contestScreenMode = 0;
                isForceUpdate = true;
                
                fragment.fillUIFields();
            }
		}
	}
	
	/**
	 * Sends the vote for the chosen photo and then fetches the contest again, so fillUIFields
	 * redraws from the server's state, including ownVote.
	 */
	final class VotePhotoTask extends AsyncTask<Void, Void, String>
	{
		Photo photo;
		final ContestFragment fragment;

		VotePhotoTask(final ContestFragment fragment, Photo photo) {
			super();
			this.fragment = fragment;
			this.photo = photo;
		}
		
		@Override
		protected void onPreExecute()
		{
			fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.saving));
		}

		@Override
		protected String doInBackground(Void... args)
		{
		    String result = null;
			try {
				if(photo!=null) {
					final String accessToken = APIServicesHelper.getAccessToken(fragment.parentActivity);
					if (fragment.contest != null) {
						APIServicesHelper.voteContestPhoto(fragment.parentActivity, photo, accessToken);
						// The vote call carries only the photo; the contest id is used only for
						// the refetch.
						fragment.contest = APIServicesHelper.getContestMembers(fragment.parentActivity, (int)fragment.contest.id, accessToken);
					} else if (fragment.contestId>0) {
						fragment.contest = APIServicesHelper.getContestMembers(fragment.parentActivity, fragment.contestId, accessToken);	
					}
				}
			}
			catch(APIError ex) {
			    Logger.logException(ex);
				result = ex.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String errorMessage)
		{
			fragment.closeProgressDialog();
			if (errorMessage != null) {
				fragment.showToast(errorMessage);
            } else {
            	fragment.showToast("Your vote has been submitted");
				// Mode 0 is set before fillUIFields, so the photo overlay stays hidden after the
				// list and the voting panel are rebuilt.
				contestScreenMode = 0;
    			fragment.fillUIFields();
            } 
		}
	}

	/**
	 * Starts a submission for Search, Done or Next actions or an Enter key press. It returns false
	 * so the editor's own handling of the action still runs.
	 */
	private final TextView.OnEditorActionListener doneActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
            		actionId == EditorInfo.IME_ACTION_DONE ||
            		actionId == EditorInfo.IME_ACTION_NEXT ||
                    AppUtils.isEnterKeyDown(event)) {
                runSubmitPhoto();
            }
            return false;
        }
    };
}
