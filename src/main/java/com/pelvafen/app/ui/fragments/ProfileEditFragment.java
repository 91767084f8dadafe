/*
 * Shows and edits a user's profile: name, location, email, avatar photo, and a spinner of the
 * app's cached clubs. The User and an edit flag come from the arguments bundle, while saved state
 * also restores the chosen photo path and camera file name, so a camera or gallery round trip
 * survives recreation. The Save header button validates the four text fields and hands the
 * fragment itself to UpdateProfileTask. Photo picks return through onActivityResult with request
 * code 70 for the camera and 50 for the gallery, set photo_path, and updateImagePreview then
 * chooses what the avatar shows.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.validator.FieldValidator;
import com.pelvafen.app.utils.validator.FormValidator;
import com.pelvafen.app.utils.validator.rules.EmailRule;
import com.pelvafen.app.utils.validator.rules.NotEmptyRule;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.List;

 public class ProfileEditFragment extends com.pelvafen.app.ui.fragments.BaseFragment {
 	
 	/**
 	 * The same keys serve the arguments bundle and the saved instance state, so onCreateView reads
 	 * both sources the same way.
 	 */
 	private static final String PARENT_USER_KEY = "PARENT_USER_KEY";
    private static final String PARENT_EDIT_KEY = "PARENT_EDIT_KEY";
    private static final String PHOTO_PATH_KEY = "PHOTO_PATH_KEY";
    private static final String CAMERA_PHOTO_NAME_KEY = "CAMERA_PHOTO_NAME_KEY";
    
    User currentUser;
    private boolean isFullEdit;
    
    /**
     * This is only the default camera file name. It is replaced by the name startCameraForResult
     * returns, is saved across recreation, and is passed to getCameraPhotoPath to locate the
     * captured image.
     */
    String camera_photo_name = "camera_photo.jpg";
    /**
     * When non-empty, this path of a newly picked photo takes priority over the user's stored
     * picture in updateImagePreview.
     */
    String photo_path;
    /**
     * Because the field is static, one bitmap is shared by every instance of this fragment; onStop
     * passes it to AppUtils.recycleBitmap and a gallery result resets it to null.
     */
    private static Bitmap selectedPhotoImage = null;
    
    EditText first_name;
    EditText last_name;
    EditText location;
    EditText email;
    FormValidator mForm; 
    
    private Button select_photo; 
    private Button take_photo; 
    private Button cancel_photo; 
    private Button manage_club;
    
    private ArrayAdapter spinnerClubsAdapter;
   
    LinearLayout photoPanel; 
    private List<Club> userClubs;
    private Spinner clubs_list;   
	private String[] userClubsArray;
	 
    private ImageView profile_avatar;  
    private FrameLayout profile_avatar_border;      
    private View hider; 
    
    /**
     * The user and edit flag go into the arguments, so the system can restore them when it
     * recreates the fragment.
     */
    public static ProfileEditFragment getInstance(User user, boolean isFullEdit) {
    	ProfileEditFragment fragment = new ProfileEditFragment();
    	Bundle bundle = new Bundle();
        bundle.putSerializable(PARENT_USER_KEY, user);
        bundle.putBoolean(PARENT_EDIT_KEY, isFullEdit);
        fragment.setArguments(bundle);
        return fragment;    	
    }
      
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    	
        final Bundle localBundle = getArguments();
        
        if (localBundle != null) {
        	currentUser = (User)localBundle.getSerializable(PARENT_USER_KEY);
        	isFullEdit = localBundle.getBoolean(PARENT_EDIT_KEY);
        }
        
        // Saved state is read after the arguments, so values saved on rotation replace them;
        // camera_photo_name keeps its current value if its key is absent.
        if (savedInstanceState != null){
            currentUser = (User)savedInstanceState.getSerializable(PARENT_USER_KEY);
            isFullEdit = savedInstanceState.getBoolean(PARENT_EDIT_KEY);            
            photo_path = savedInstanceState.getString(PHOTO_PATH_KEY);
            camera_photo_name = savedInstanceState.getString(CAMERA_PHOTO_NAME_KEY, camera_photo_name);
        }      
        
        parentActivity.resetHeaderButtons();
		
        // With a user, the header's left back button is shown; without one, it is hidden.
        if (currentUser != null) {       
        	parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);
        } else {
        	parentActivity.hideBackButton();
        }

        final View view = inflater.inflate(R.layout.profile_edit, container, false);

        initTitlePanel(view, getStringFromActivityContext(R.string.profile_edit_label));
        
        parentActivity.getSubmitButtonRight().setVisibility(View.VISIBLE);
        parentActivity.getSubmitButtonRight().setText("Save");
        
        // mForm is created further down in this method, which is fine because the listener reads
        // it only on click, after onCreateView has finished.
        parentActivity.getSubmitButtonRight().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				AppUtils.hideKeyboard(parentActivity, first_name);
				AppUtils.hideKeyboard(parentActivity, last_name);
				AppUtils.hideKeyboard(parentActivity, location);
				AppUtils.hideKeyboard(parentActivity, email);
				
				if(mForm.validate()) {
					new UpdateProfileTask(ProfileEditFragment.this).execute();
				}
			}});
        
        first_name = (EditText)findById(view, R.id.first_name);  
        last_name = (EditText)findById(view, R.id.last_name);
        location = (EditText)findById(view, R.id.location); 
        email = (EditText)findById(view, R.id.email);    
        
        profile_avatar= (ImageView)findById(view, R.id.profile_avatar);  
        profile_avatar_border= (FrameLayout)findById(view, R.id.profile_avatar_border);
        hider= (View)findById(view, R.id.hider);
        
        photoPanel = (LinearLayout)findById(view, R.id.take_photo_panel);
        take_photo = (Button) findById(view, R.id.take_photo);
        select_photo = (Button) findById(view, R.id.select_photo);
        cancel_photo = (Button)findById(view, R.id.cancel_photo);
        
        cancel_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	photoPanel.setVisibility(View.GONE);
            }
        });    
        
        
        // setup clubs spinner
        clubs_list = (Spinner) findById(view, R.id.clubs_list);
        manage_club = (Button) findById(view, R.id.manage_club);
        
        // Club names are copied in list order, so spinner position i matches userClubs.get(i);
        // when the app holds no club list (null), the spinner gets no adapter.
        userClubs = ((App)parentActivity.getApplication()).getClubs();
        
		if (userClubs != null) {
			userClubsArray = new String[userClubs.size()];
			for (int i = 0; i < userClubs.size(); i++) {
				userClubsArray[i] = userClubs.get(i).name;
			}
	
			spinnerClubsAdapter = new ArrayAdapter(parentActivity, android.R.layout.simple_spinner_item, userClubsArray);
			spinnerClubsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			clubs_list.setAdapter(spinnerClubsAdapter);
		}
        
		    
        // The initial avatar is the stored picture URL if there is one, then the Facebook graph
        // picture when service is "Facebook" (any case) and service_id is non-empty, else a gender
        // drawable. onResume then runs updateImagePreview, whose last fallback is add_club_photo.
        if (currentUser.picture != null && currentUser.picture.length() > 0) {
        	imageLoader.displayImage(currentUser.picture, profile_avatar);
        }
        else if ("Facebook".equalsIgnoreCase(currentUser.service) && AppUtils.isNonEmptyString(currentUser.service_id)) {
        	imageLoader.displayImage("http://graph.facebook.com/" + currentUser.service_id + "/picture?type=normal", profile_avatar);
		} else {
			if ("Female".equalsIgnoreCase(currentUser.gender)) {
				profile_avatar.setImageResource(R.drawable.female);
			}
			else {
				profile_avatar.setImageResource(R.drawable.male);	
			}
		}
                        
		// Tapping the avatar toggles the camera/gallery panel; updateEditMode disables the avatar
		// when full editing is off.
		profile_avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoPanel.getVisibility() == View.VISIBLE) {
					photoPanel.setVisibility(View.GONE);
				} else {
					photoPanel.setVisibility(View.VISIBLE);
				}
			}
		});
                
        first_name.setText(currentUser.first_name);
        last_name.setText(currentUser.last_name);
        
        if (currentUser.location != null) {
        	location.setText(currentUser.location);
        }
        
        if (currentUser.email != null) {
        	email.setText(currentUser.email);
        }

        take_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Request code 70 routes the result to the camera case in onActivityResult, which
            	// needs the returned file name to find the photo.
            	camera_photo_name =  AppUtils.startCameraForResult(ProfileEditFragment.this, 70);
            }
        });
        
        select_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	showGalleryAppPhotoChooser();
            }
        });

        // The validation rules are: first name, last name and location must be non-empty, and the
        // email must pass EmailRule. Save calls validate on the whole form.
        mForm = new FormValidator(parentActivity);

        final FieldValidator firstName = new FieldValidator(first_name);
        firstName.addRule(new NotEmptyRule(parentActivity));
		final FieldValidator lastName = new FieldValidator(last_name);
		lastName.addRule(new NotEmptyRule(parentActivity));
		final FieldValidator lastLocation = new FieldValidator(location);
		lastLocation.addRule(new NotEmptyRule(parentActivity));
	    final FieldValidator userEmail= new FieldValidator(email);
        userEmail.addRule(new EmailRule(parentActivity));

		mForm.addRule(firstName);  
        mForm.addRule(lastName);
        mForm.addRule(lastLocation);
        mForm.addRule(userEmail);
                
        // This runs last because it enables or disables fields and the avatar that must already be
        // bound.
        updateEditMode();

        return view;
    }

    /**
     * Only RESULT_OK changes photo_path, so a cancelled pick keeps the earlier photo, and a
     * failing gallery lookup shows its message as a toast. For any request code, including unknown
     * ones, the preview is refreshed and the photo panel hidden.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 70:
                if(resultCode == Activity.RESULT_OK){
                    photo_path = imageLoader.getCameraPhotoPath(data, camera_photo_name);
                }
                break;
            case 50:
                if(resultCode == Activity.RESULT_OK) {
                    selectedPhotoImage = null;
    
                    try {
                        photo_path = imageLoader.getGalleryPhotoPath(data);
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    } 
                }
                break;     
        }

        updateImagePreview();
        photoPanel.setVisibility(View.GONE);
   }
     
    /**
     * The avatar is refreshed on every resume, which includes coming back from the camera or
     * gallery app.
     */
    public void onResume(){
        super.onResume();
        updateImagePreview();
    }

	@Override
	public void onStop() {
		super.onStop();
		AppUtils.recycleBitmap(selectedPhotoImage);
	}

	private boolean isWasPaused = false;

	@Override
	public void onPause() {
		super.onPause();
		isWasPaused = true;
	}

	/**
	 * This stores the user, flag, photo path and camera file name under the same keys onCreateView
	 * restores.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PARENT_USER_KEY, currentUser);
        outState.putBoolean(PARENT_EDIT_KEY, isFullEdit);
        outState.putString(PHOTO_PATH_KEY, photo_path);
        outState.putString(CAMERA_PHOTO_NAME_KEY, camera_photo_name);
    }
    
    /**
     * Priority order: a newly picked photo_path, then the user's picture, then the Facebook graph
     * picture, else the add_club_photo drawable. An empty string counts as absent for the first
     * two.
     */
    private void updateImagePreview(){
        if(photo_path != null && photo_path.length()>0) {
        	imageLoader.displayImage(photo_path, profile_avatar);
        }
        else if(currentUser.picture != null && currentUser.picture.length() > 0) {
        	imageLoader.displayImage(currentUser.picture, profile_avatar);
        }
        else if ("Facebook".equalsIgnoreCase(currentUser.service) && AppUtils.isNonEmptyString(currentUser.service_id)) {
			imageLoader.displayImage("http://graph.facebook.com/" + currentUser.service_id + "/picture?type=normal", profile_avatar);
		} else {
			profile_avatar.setImageResource(R.drawable.add_club_photo);
		}
    }

    /**
     * For example, with isFullEdit false all four fields and the avatar are disabled, the hider
     * view covers the form and a toast explains why.
     */
    private void updateEditMode(){
        first_name.setEnabled(isFullEdit);
        last_name.setEnabled(isFullEdit);
        location.setEnabled(isFullEdit);
        email.setEnabled(isFullEdit);
        profile_avatar.setEnabled(isFullEdit);
        if(!isFullEdit){
            hider.setVisibility(View.VISIBLE);
            showToast("Facebook profiles can't be edited");
        }
        else{
            hider.setVisibility(View.GONE);
        }
    }
    
	/**
	 * Showing the gallery app
	 */
	public void showGalleryAppPhotoChooser() {
		try {									
			// ACTION_PICK on external images starts the gallery; request code 50 matches the
			// gallery case in onActivityResult, and a device with no such app shows a toast
			// instead.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 50);
				
		} catch (ActivityNotFoundException anfe) {
			showToast(getString(R.string.gallery_not_found));
		}
	}	
 
}
