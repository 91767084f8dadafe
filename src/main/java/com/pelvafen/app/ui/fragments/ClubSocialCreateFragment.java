/*
 * Collects a social club's fields, checks them, and creates, edits or deletes the club through
 * background tasks. The factory methods put either a Club or an id into the arguments.
 * onCreateView reads them to choose edit mode, fills the form and attaches the listeners and
 * validators. The save button checks the form, the location and the photo, then starts
 * EditClubTask or CreateClubTask. Each task copies the fields on the UI thread, uploads the photo,
 * calls the API, refreshes the app's club list and then navigates. The photo_url, parentLocation,
 * organizationObj and currentClub fields are shared by the listeners, onActivityResult and the
 * tasks.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.Organization;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.ui.dialog.LocationSelectListener;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.validator.FieldValidator;
import com.pelvafen.app.utils.validator.FormValidator;
import com.pelvafen.app.utils.validator.rules.LengthRule;
import com.pelvafen.app.utils.validator.rules.NotEmptyRule;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.storage.S3Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClubSocialCreateFragment extends BaseFragment {

	private static final String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";
	private static final String PARENT_CLUB_ID_KEY = "PARENT_CLUB_ID_KEY";
	private View view;

 	EditText club_name;
	EditText club_description;
	EditText hang_out;
	EditText group;
	EditText promo_code;
	private Button saveBtn;
	private ImageView clubImage;
	private View fav_wahoo_location_area;
	private View delete_panel;
	private Button delete_club;
	private Button cancel_photo;
	View fav_wahoo_location_warning;
	
	InputMethodManager imm;
	private TextView addLabel;
	private TextView num_invited;
	LinearLayout black_panel;
	private View club_name_area; 
	private View club_description_area;
	private View organization_area;
	private View hang_out_area;
	private View group_area;
	private View promo_area;
	private Button take_photo;
	private Button select_photo;
	TextView organization;
	TextView fav_wahoo_location;

 	/**
 	 * Default name only; the take-photo button replaces it with the name returned by
 	 * AppUtils.startCameraForResult, and result code 70 uses it to find the camera photo.
 	 */
 	String camera_photo_name = "camera_photo.jpg";
	private int currentClubID;
	Club currentClub;
	FormValidator mForm;

	String photo_url;

	Location parentLocation = null;
	Organization organizationObj = null;

	ArrayList<User> friendsList = null;
	/**
	 * Set only from the arguments, never from saved state. It picks the title, the save label, the
	 * delete panel and which task the save button runs.
	 */
	boolean isEditMode = false;

	/**
	 * Stores only the id, so currentClub stays null in onCreateView, but isEditMode turns true
	 * when club_id is above 0.
	 */
	public static ClubSocialCreateFragment getInstance(int club_id) {
		ClubSocialCreateFragment f = new ClubSocialCreateFragment();
		Bundle args = new Bundle();
		args.putInt(PARENT_CLUB_ID_KEY, club_id);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Stores the whole Club. Its id key is absent, so getInt gives 0 and edit mode depends only on
	 * the club being non-null.
	 */
	public static ClubSocialCreateFragment getInstance(Club club) {
		ClubSocialCreateFragment f = new ClubSocialCreateFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARENT_CLUB_KEY, club);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {

			currentClub = (Club) bundle.getSerializable(PARENT_CLUB_KEY);
			currentClubID = bundle.getInt(PARENT_CLUB_ID_KEY);

			// Edit mode needs either a club or a positive id. For example, getInstance(0) yields
			// create mode.
			isEditMode = (currentClub != null) || (currentClubID > 0);
		}
		// Saved state is read after the arguments, so a club saved in onSaveInstanceState replaces
		// the one passed to the factory.
		if (savedInstanceState != null) {
			currentClub = (Club) savedInstanceState
					.getSerializable(PARENT_CLUB_KEY);
			currentClubID = savedInstanceState.getInt(PARENT_CLUB_ID_KEY);
		}
		
		view = inflater.inflate(R.layout.create_social_club, container, false);
		if(isEditMode)
		{
			initTopBarTitle(view, getString(R.string.edit_social_club));
		}
		else
		{
		initTopBarTitle(view, getString(R.string.menu_section_create_club));
		}			
		initBackBtn(view);

		imm = (InputMethodManager) parentActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		club_name_area = (View) findById(view,R.id.club_name_area);
		// The listener reads club_name when clicked, not now, which is why it works although
		// club_name is only assigned further down.
		club_name_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				club_name.requestFocus();
				imm.showSoftInput(club_name, InputMethodManager.SHOW_IMPLICIT);

			}
		});
		
		club_description_area = (View) findById(view,R.id.club_description_area);
		club_description_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				club_description.requestFocus();
				imm.showSoftInput(club_description, InputMethodManager.SHOW_IMPLICIT);

			}
		});
		
		
		organization_area =  (View) findById(view,R.id.organization_area);
		organization = (TextView) findById(view,R.id.organization);
		
		organization_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the organization screen with the current organizationObj and listens for
				// the created organization. The result replaces organizationObj, which both tasks
				// copy into the club's three contact fields.
				ScreenNavigator.showCreateOrganization(parentActivity,organizationObj).setOnOrganizationCreatedListener(new OrganizationFragment.OnOrganizationCreatedListener() {
					
					@Override
					public void onOrganizationCreated(Organization org) {
						
						organizationObj = org;
						organization.setText(organizationObj.org_contact_website + " "
								+ organizationObj.org_contact_email + " "
								+ AppUtils.formatPhoneNumber(organizationObj.org_contact_phone));

						
					}
				});

			}
		});


		
		
		hang_out_area =  (View) findById(view,R.id.hang_out_area);
		hang_out = (EditText) findById(view,R.id.hang_out);
		hang_out_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hang_out.requestFocus();
				imm.showSoftInput(hang_out, InputMethodManager.SHOW_IMPLICIT);

			}
		});
		
		
		group_area =  (View) findById(view,R.id.group_area);
		group = (EditText) findById(view,R.id.group);
		group_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				group.requestFocus();
				imm.showSoftInput(group, InputMethodManager.SHOW_IMPLICIT);

			}
		});
		
		
		promo_area =  (View) findById(view,R.id.promo_area);
		promo_code = (EditText) findById(view,R.id.promo_code);
		promo_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				promo_code.requestFocus();
				imm.showSoftInput(promo_code, InputMethodManager.SHOW_IMPLICIT);

			}
		});
		
		
		// merchant location
		fav_wahoo_location_warning = (View) findById(view,R.id.fav_wahoo_location_warning);

		fav_wahoo_location_area = (View) findById(view,R.id.fav_wahoo_location_area);

		
		fav_wahoo_location = (TextView) findById(view,R.id.fav_wahoo_location);
		// The field belongs to the fragment instance, so when the view is rebuilt for the same
		// instance, a location chosen earlier is shown again and its warning hidden.
		if (parentLocation != null) {
			fav_wahoo_location_warning.setVisibility(View.GONE);
			fav_wahoo_location.setText(getLocationNameById(parentLocation.id+""));
		}
		fav_wahoo_location_area.setOnClickListener(selectMerchantListener);
		

		this.delete_panel  =(View) findById(view,R.id.delete_panel);
		// Deleting is offered only when editing a known club that the user owns and is a member
		// of, with quantity below 2. For example, quantity 1 shows the panel and quantity 2 hides
		// it.
		this.delete_panel.setVisibility((isEditMode && currentClub != null && currentClub.isOwner &&  (currentClub.quantity < 2) && currentClub.isMember ) ? View.VISIBLE : View.GONE);
		
		this.delete_club  =(Button) findById(view,R.id.delete_club);
		this.delete_club .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteConfirmationDialog(currentClub);
			}
		});
		
		
		this.black_panel = (LinearLayout) findById(view,R.id.take_photo_panel);
		
		this.take_photo = (Button) findById(view,R.id.take_photo);
		this.select_photo = (Button) findById(view,R.id.select_photo);
		this.cancel_photo = (Button) findById(view,R.id.cancel_photo);
		 this.cancel_photo.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				black_panel.setVisibility(View.GONE);
			}
		} );
		this.take_photo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 70 must match the camera case in onActivityResult.
				camera_photo_name = AppUtils.startCameraForResult(ClubSocialCreateFragment.this, 70);
		
			}

		});

		
		
		this.select_photo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGalleryAppPhotoChooser();
			}

		});
		
		
		
		clubImage = (ImageView) findById(view,R.id.club_photo);
		addLabel = (TextView) findById(view,R.id.club_photo_label);

		club_name = (EditText) findById(view,R.id.club_name);
		club_description = (EditText) findById(view,R.id.club_description);
		
		num_invited = (TextView) findById(view,R.id.num_invited);
		saveBtn = (Button) findById(view,R.id.saveBtn);
		if (isEditMode) {
			saveBtn.setText(R.string.save_label);
		} else {
			saveBtn.setText(R.string.create_label);
		}
		saveBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Checks run in order: field validators, then a chosen location, then a photo.
				// Only the first failure is reported. In edit mode photo_url was filled from the
				// club's image, so an unchanged photo passes.
				if (mForm.validate()) {
					if (parentLocation == null) {
						fav_wahoo_location_warning.setVisibility(View.VISIBLE);
						showToast(parentActivity.getString(R.string.select_wahoos_location));
					} else if (photo_url == null || photo_url.length() == 0) {
							showToast(parentActivity.getString(R.string.select_wahoos_club_photo));
					} else {

						if (isEditMode) {
							new EditClubTask(parentActivity, currentClub).execute();
						} else  {
							// In create mode currentClub was replaced by a new Club below, so the
							// task fills an empty club.
							new CreateClubTask(parentActivity,currentClub).execute();
						}
					}
				}
			}
		});

		// Shows an organization that survived on this instance when the view is rebuilt.
		if (organizationObj != null) {
			organization.setText(organizationObj.org_contact_website + " "
					+ organizationObj.org_contact_email + " "
					+ organizationObj.org_contact_phone);
		}
		
		
		if (currentClub != null) {
			club_name.setText(currentClub.name);
			club_description.setText(currentClub.description);
			// The organization is filled from the club only when all three contact fields are
			// non-null. An existing organizationObj is reused, not replaced.
			if (currentClub.org_contact_email != null
					&& currentClub.org_contact_phone != null
					&& currentClub.org_contact_website != null) {
				if (organizationObj == null) {
					organizationObj = new Organization();
				}
				organizationObj.org_contact_email = currentClub.org_contact_email;
				organizationObj.org_contact_phone = currentClub.org_contact_phone;
				organizationObj.org_contact_website = currentClub.org_contact_website;

				organization.setText(organizationObj.org_contact_website + " "
						+ organizationObj.org_contact_email + " "
						+ organizationObj.org_contact_phone);
			}
			
			hang_out.setText(currentClub.meeting_place);
			group.setText(currentClub.meeting_time);
			promo_code.setText(currentClub.promo_code);

			fav_wahoo_location.setText(getLocationNameById(currentClub.store_id+""));
			
			// Only the id is set, which is enough to pass the location check on save and to send
			// the same store_id back. The label was already set from getLocationNameById.
			parentLocation = new Location();
			parentLocation.id = currentClub.store_id;
			
			photo_url = currentClub.image;
		} else {
			// Makes currentClub non-null for the rest of the fragment's life; updateImagePreview
			// and the tasks depend on it.
			currentClub = new Club();
		}
		
		
		
		clubImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard(club_name);
				hideKeyboard(club_description);

				// Tapping the photo toggles the take/select/cancel panel. The keyboards are hidden
				// first so they do not cover it.
				if (black_panel.getVisibility() == View.VISIBLE) {
					black_panel.setVisibility(View.GONE );
				}else {
					black_panel.setVisibility(View.VISIBLE );
				}

			}

		});

		
	
		// Validations
		mForm = new FormValidator(parentActivity);

		// Emptiness and length get separate FieldValidators on the same field; mForm runs every
		// rule added to it when save is pressed. This block must stay after the EditTexts are
		// found, because the validators take the views directly.
		FieldValidator name_noEmpty = new FieldValidator(club_name);
		name_noEmpty.addRule(new NotEmptyRule(parentActivity));

		FieldValidator name_length = new FieldValidator(club_name);
		name_length.addRule(new LengthRule(parentActivity, "Name", 10));
		

		FieldValidator description_noEmpty = new FieldValidator(club_description);
		description_noEmpty.addRule(new NotEmptyRule(parentActivity));

		FieldValidator description_length = new FieldValidator(club_description);
		description_length.addRule(new LengthRule(parentActivity, "Description", 20));

		
		FieldValidator hang_out_noEmpty = new FieldValidator(hang_out);
		hang_out_noEmpty.addRule(new NotEmptyRule(parentActivity));

		FieldValidator group_noEmpty = new FieldValidator(group);
		group_noEmpty.addRule(new NotEmptyRule(parentActivity));

		mForm.addRule(name_noEmpty);
		mForm.addRule(name_length);

		mForm.addRule(description_noEmpty);
		mForm.addRule(description_length);

		mForm.addRule(hang_out_noEmpty);
		mForm.addRule(group_noEmpty);

		return view;
	}
	
	/**
	 * Built with the fragment, not in onCreateView, so the same listener is reused each time the
	 * view is created.
	 */
	private final OnClickListener selectMerchantListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LocationSelectDialog dialog = new LocationSelectDialog();
			
			dialog.setListener(new LocationSelectListener(){
				@Override
				public void onLocationSelected(Location location) {
								
					// A null selection also clears parentLocation without changing the label, so
					// the next save shows the location warning again.
					parentLocation = location;
					if (parentLocation != null) {
						fav_wahoo_location.setText(parentLocation.name);
						fav_wahoo_location_warning
								.setVisibility(View.GONE);
					}
				}
			});
			dialog.show(getFragmentManager(), "Club Location dialog");
			
		}		
	};


	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the preview on every resume, because a photo chosen in another activity only
		// lands in photo_url.
		updateImagePreview();
		
		// Resize mode is kept while this form is visible and is switched back to pan in onPause.
		AppUtils.setAdjustResize(parentActivity);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AppUtils.setAdjustPan(parentActivity);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		// 50 is the gallery request from showGalleryAppPhotoChooser and 70 the camera request. Any
		// other result code leaves photo_url as it was.
		switch (requestCode) {		
		case 50:
			
			if (resultCode == Activity.RESULT_OK) {
		
				try
				{
					photo_url = imageLoader.getGalleryPhotoPath(intentData); 
						
				}catch (Exception e)
				{
					// A failed gallery lookup shows the exception message and keeps the previous
					// photo_url.
					showToast(e.getMessage());
				}
			}

			break;
		case 70:
			
			if (resultCode == Activity.RESULT_OK) {
				
				photo_url = imageLoader.getCameraPhotoPath(intentData, camera_photo_name);

			}
			break;
			
		}
		// Runs for every request code and result, so the preview is refreshed and the photo panel
		// closed even after a cancel.
		updateImagePreview();
		black_panel.setVisibility(View.GONE);
	}
	
	private void updateImagePreview() {
		
		
		// Preview priority: a newly picked photo_url, then the club's stored image, then the
		// placeholder with the "add photo" label.
		if (photo_url != null && photo_url.length() > 0) {
		 	imageLoader.displayImage(photo_url, clubImage);
		 	addLabel.setText(R.string.change_photo_label);
	 	}
		else if (currentClub.image != null && currentClub.image.length() > 0) {
			imageLoader.displayImage(currentClub.image, clubImage);
		 	addLabel.setText(R.string.change_photo_label);

		}else {
			clubImage.setImageResource(R.drawable.add_club_photo);
		 	addLabel.setText(R.string.add_club_photo_label);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the club and its id are saved; onCreateView reads both back after the arguments.
		outState.putSerializable(PARENT_CLUB_KEY, currentClub);
		outState.putInt(PARENT_CLUB_ID_KEY, currentClubID);

	}
	

	final void showDeleteConfirmationDialog(final Club club) {
		final TwoButtonsDialog dialog  = TwoButtonsDialog.newInstance( getStringFromActivityContext(R.string.confirm_delete_club)+" '"+club.name+"' ?",getStringFromActivityContext(R.string.confirm_label),getStringFromActivityContext(R.string.cancel_label));
		dialog.show(parentActivity.getSupportFragmentManager(), "TwoButtonsPopup");
		// The left button carries the confirm label from the order passed to newInstance, so it is
		// the one that starts DeleteClubTask; the right one only dismisses.
		dialog.setOnLeftButtonClickEvent(new Runnable() {
			
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					new DeleteClubTask(parentActivity,club).execute();
				
				} catch (Exception e) {
				}
			}
		});
		dialog.setOnRightButtonClickEvent(new Runnable() {
			
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	  
	}


	public void showGalleryAppPhotoChooser() {
		try {
	        // The gallery result returns with code 50, which onActivityResult turns into
	        // photo_url.
	        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	
	        startActivityForResult(intent, 50);
	
	    } catch (ActivityNotFoundException e) {
			showToast(getStringFromActivityContext(R.string.gallery_not_found));
	        
	    }
	}
	
 
	/**
	 * Runs in three phases: onPreExecute copies the form into the club on the UI thread,
	 * doInBackground uploads the photo and creates the club, and onPostExecute reports and
	 * navigates. doInBackground returns null for success or a message to show.
	 */
	public class CreateClubTask extends AsyncTask<Void, Void, String> {
		private String error = null;
		private Club clubCreated;
		private ClubScreen targetScreen;
		private Club club;

		public CreateClubTask(ClubScreen activityParent,Club club) {
			this.targetScreen = activityParent;
			this.club = club;
		}

		@Override
		protected void onPreExecute() {
			
			// A null club passed in is replaced, so the fields below always have a target.
			if (this.club == null) {
				this.club = new Club();
				
			}
			
			this.club.name = club_name.getText().toString();
			this.club.description = club_description.getText().toString();
			
			this.club.meeting_place = hang_out.getText().toString();
			this.club.meeting_time = group.getText().toString();
			this.club.promo_code = promo_code.getText().toString();

			
			// The save button refuses to run without a location, so store_id is normally set here.
			// The cast narrows the id to int.
			if (parentLocation != null) {
				this.club.store_id = (int) parentLocation.id;
			}
			
			
			if (organizationObj != null) {
				this.club.org_contact_email = organizationObj.org_contact_email;
				this.club.org_contact_phone = organizationObj.org_contact_phone;
				this.club.org_contact_website = organizationObj.org_contact_website;
			}

			
			showProgressDialog(targetScreen.getString(R.string.creating));
		}

		@Override
		protected String doInBackground(Void... params) {

			// photo_url is turned into a local File. When no existing file is found (for instance
			// a remote image URL), the upload is skipped and club.image keeps its value.
			if (photo_url != null) {
				File file = imageLoader.getFileFromUri(Uri.parse(photo_url));
				if (file != null && file.exists()) {
					// Upload file to server
					try {

						S3Helper s3 = S3Helper.getInstance();
						// The file is resized with 640 before uploading. Any Error or Exception in
						// this step returns the upload message before the club is created.
						imageLoader.resizeImage(file, 640);
						String uploadedFileURL = s3.uploadFile(file);
						// a failed upload creates no club without its photo
						if (uploadedFileURL == null)
							return parentActivity.getString(R.string.image_uploading_not_supported);
						
						this.club.image = uploadedFileURL;
					}
					catch (Error e)
					{
						com.pelvafen.app.utils.Logger.logException(e);
						return parentActivity.getString(R.string.image_uploading_not_supported);
					}
					catch (Exception e)
					{
						com.pelvafen.app.utils.Logger.logException(e);
						return parentActivity.getString(R.string.image_uploading_not_supported);
					}
				}
			}

			try {
				String accessToken = APIServicesHelper
						.getAccessToken(this.targetScreen);
					this.clubCreated = APIServicesHelper
        				.createClub(
        						this.targetScreen,
        						this.club,
                    			accessToken);
					if (clubCreated != null)
					{
		                    // The friends list is fetched only after a successful create, for the
		                    // add-members screen opened in onPostExecute.
		                    friendsList = APIServicesHelper
		        				.getFriends(
		        					        parentActivity, 
		        							accessToken);

		                    ((App)targetScreen.getApplication()).setClubs(APIServicesHelper.getClubs(this.targetScreen,accessToken));
		                    
		                    
					}

			} catch (Exception e) {
				com.pelvafen.app.utils.Logger.logException(e);
				error = e.getMessage();
			}
			return error;
		}

		@Override
		protected void onPostExecute(String errorMessage) {
			// Finish the progress bar

			closeProgressDialog();

			if (errorMessage != null) {
				showToast(errorMessage);
			} else {
				// photo_url is cleared only on success, so after a failure the same photo is tried
				// again on the next save.
				photo_url = null;
			}
			// Navigation depends on clubCreated, not on the error. It removes this form from the
			// back stack and opens the add-members screen with the new club's id.
			if (this.clubCreated != null) {
				showToast("Created");				
				targetScreen.getUserSession().loadData();
				ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
			   ScreenNavigator.showAddClubMembers(parentActivity, friendsList, null, (int)clubCreated.id);	    
				
			}
			
		}
	}
	
	/**
	 * Follows the same three phases as CreateClubTask, but updates the existing club. Only
	 * APIError is caught around the API calls, and the upload here has no try block.
	 */
	public class EditClubTask extends AsyncTask<Void, Void, String> {

		private ClubScreen targetScreen;
		private Club club;

		public EditClubTask(ClubScreen activityParent,Club club) {
			this.targetScreen = activityParent;
			this.club = club;
		}

		@Override
		protected void onPreExecute() {
			// The form values are written straight into the club passed in, which for the save
			// button is currentClub itself.
			this.club.name = club_name.getText().toString();
			this.club.description = club_description.getText().toString();
			
			this.club.meeting_place = hang_out.getText().toString();
			this.club.meeting_time = group.getText().toString();
			this.club.promo_code = promo_code.getText().toString();
			
			if (parentLocation != null) {
				this.club.store_id = (int) parentLocation.id;
			}

			if (organizationObj != null) {
				this.club.org_contact_email = organizationObj.org_contact_email;
				this.club.org_contact_phone = organizationObj.org_contact_phone;
				this.club.org_contact_website = organizationObj.org_contact_website;
			}

			showProgressDialog(targetScreen.getString(R.string.saving));
		}

		@Override
		protected String doInBackground(Void... params) {

			if (photo_url != null) {
				File file = imageLoader.getFileFromUri(Uri.parse(photo_url));
				if (file != null && file.exists()) {
					// Upload file to server
					S3Helper s3 = S3Helper.getInstance();
					imageLoader.resizeImage(file, 640);
					String uploadedFileURL = s3.uploadFile(file);
					// A null upload URL stops before updateClub, so the club is not changed
					// without its new photo.
					if (uploadedFileURL == null)
						return parentActivity.getString(R.string.image_uploading_not_supported);

					club.image = uploadedFileURL;

				}
			}
			String error = null;
			try {
				String accessToken = APIServicesHelper
						.getAccessToken(this.targetScreen);
        
					APIServicesHelper
        			.updateClub(
        					this.targetScreen, 
        					this.club,
                			accessToken);

					((App)targetScreen.getApplication()).setClubs(APIServicesHelper.getClubs(this.targetScreen,accessToken));
					

			} catch (APIError e) {
				com.pelvafen.app.utils.Logger.logException(e);
				error = e.getMessage();
			}
			return error;
		}

		@Override
		protected void onPostExecute(String errorMessage) {
			// Finish the progress bar

			closeProgressDialog();

			// On error the form stays open. On success it is popped and the saved club opened by
			// the id already in the club.
			if (errorMessage != null) {
				targetScreen.showToast(errorMessage);
			} else {
				showToast("Saved");
				targetScreen.getUserSession().loadData();
				ScreenNavigator.popBackStackSafely(parentActivity.getSupportFragmentManager());
				ScreenNavigator.showSocialClubById((FragmentActivity) parentActivity, (int)this.club.id);	
			}
			
		}
	}

	
	/**
	 * The confirmation dialog passes currentClub. The server call is made only for an id above 0.
	 */
	public class DeleteClubTask extends AsyncTask<Void, Void, String> {
		private ClubScreen targetScreen;
		private Club club;
		

		public DeleteClubTask(ClubScreen activityParent,Club club) {
			this.targetScreen = activityParent;
			this.club = club;
			
		}

		@Override
		protected void onPreExecute() {
			
			
			showProgressDialog(getStringFromActivityContext(R.string.deleting));
		}

		@Override
		protected String doInBackground(Void... params) {
			String error = null;
			try {


				if (this.club.id > 0) {
						String accessToken = APIServicesHelper
								.getAccessToken(this.targetScreen);
	        			APIServicesHelper
		                	 .deleteClub(
		                			 this.targetScreen,
		                			 this.club.id,
		                			 accessToken);
	        			((App)targetScreen.getApplication()).setClubs(APIServicesHelper.getClubs(this.targetScreen,accessToken));
					}					

			} catch (Exception e) {
				com.pelvafen.app.utils.Logger.logException(e);
				 error = e.getMessage();
			}
			return error;
		}

		@Override
		protected void onPostExecute(String errorMessage) {
			// Finish the progress bar

			closeProgressDialog();

			// Errors are shown, but the session is reloaded and the drawer sent to "Home" in every
			// case.
			if (errorMessage != null) {
				this.targetScreen.showToast(errorMessage);
			}

			this.targetScreen.getUserSession().loadData();
			(parentActivity).getDrawer().onMenuSelected("Home");
		    
		}
	}
	
	/**
	 * Joins service_id values, each followed by a comma. For example, users 5 and 9 give "5,9,",
	 * and a null or empty list gives "".
	 */
	private static String getSelectedUsersIds(List<User> ids) {
		StringBuilder sb = new StringBuilder();

		if (ids != null) {
			for (User id : ids) {
				sb.append(id.service_id).append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Turns an id string into a display name. A parse failure or a value of 0 or less gives "". A
	 * positive id defaults to the id text itself, for example "12", and is replaced by the name of
	 * the first location with that id in the app's list.
	 */
	private String getLocationNameById(String wahooID)
	{
		String name = "";
		if (wahooID != null && wahooID.length() > 0)
		{
			int wahooIDInt = 0;
			try
			{
				wahooIDInt = Integer.parseInt(wahooID);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if (wahooIDInt > 0 )
			{
				name = wahooID;
				ArrayList<Location> wahoos = ((App)parentActivity.getApplication()).getLocations();
		
				
				if ( wahoos != null)
				for (Location wahoo : wahoos)
				{
				    // Both sides are compared as int, so the long id cast matches the parsed
				    // value.
				    if( (int)wahoo.id == wahooIDInt )
				    {
				    	name = wahoo.name;
				    	break;
				    }
				}
			}
		}
		return name;
	}	
}
