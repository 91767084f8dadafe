/*
 * Shows a form for creating or editing a club, covering its name, description, photo and the users
 * to invite, and hands the save to background tasks. getInstance packs the club and the mode into
 * arguments, onCreateView reads them, and saved state overrides them. onSaveInstanceState writes
 * the same three keys back. The photo panel starts the camera (request 70) or the gallery (request
 * 50), and onActivityResult stores the chosen path in photo_url for updateImagePreview.
 * CreateClubTask and EditClubTask read photo_url and allInvitedUsers from this fragment. They then
 * call sendInvitesToLocalUsers, which may start SendFriendsInvitesTask or open the follow-up
 * invite dialog.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

public class ClubEditFragment extends BaseFragment {

    /**
     * These keys are shared by the arguments bundle from getInstance and by the saved-state
     * bundle, so both are read back the same way.
     */
    private final static String PARENT_CLUB_KEY = "PARENT_CLUB_KEY";
    private final static String SELECTED_FRIENDS_KEY = "SELECTED_FRIENDS_KEY";
    private final static String IS_CREATE_CLUB_KEY = "IS_CREATE_CLUB_KEY";

    private Button submitBtn;
    /**
     * This is the club being edited. The submit handler overwrites its name and description from
     * the fields, and the same object is passed to the create, edit and delete tasks.
     */
    Club currentClub;
    ArrayList<User> localSelectedUsers;
    ArrayList<User> contactsSelectedUsers;
    ArrayList<User> fbSelectedUsers;
    EditText club_name;
    EditText club_description;
    private TextView num_invited;
    private ImageView clubImage;
    /**
     * Holds the combined selection from all three picker sources. It starts empty, so the counter
     * shows "0 users" before any selection, and the tasks read it after saving.
     */
    ArrayList<User> allInvitedUsers = new ArrayList<User>();
    private View view;
    /**
     * Holds the path of a newly chosen photo. While it is null, the preview and the save keep
     * currentClub.image.
     */
    String photo_url;
    private Button take_photo;
    private Button select_photo;
    private Button cancel_photo;
    LinearLayout black_panel;
    private TextView addLabel;
    /**
     * This default is replaced by the name returned when the camera is started, and
     * onActivityResult later passes it to getCameraPhotoPath.
     */
    String camera_photo_name = "camera_photo.jpg";
    private Button delete_club;
    boolean isCreateClub;
    private View delete_panel;
    private LinearLayout invite_friends;

    /**
     * Puts the club and the mode into arguments so they can be read back in onCreateView when the
     * fragment is recreated.
     */
    public static ClubEditFragment getInstance(Club club, boolean isCreateClub){
        ClubEditFragment fragment = new ClubEditFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARENT_CLUB_KEY, club);
        args.putBoolean(IS_CREATE_CLUB_KEY, isCreateClub);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            currentClub = (Club) args.getSerializable(PARENT_CLUB_KEY);
            isCreateClub = args.getBoolean(IS_CREATE_CLUB_KEY);
        }

        // Saved state is read after the arguments, so it wins on recreation. It also restores the
        // invited list, which the arguments never carry.
        if(savedInstanceState != null) {
            currentClub = (Club) savedInstanceState.getSerializable(PARENT_CLUB_KEY);
            isCreateClub = savedInstanceState.getBoolean(IS_CREATE_CLUB_KEY);
            allInvitedUsers = (ArrayList<User>) savedInstanceState.getSerializable(SELECTED_FRIENDS_KEY);
        }

        view = inflater.inflate(R.layout.create_club, container, false);

        if (isCreateClub) {
            initTopBarTitle(view, getString(R.string.menu_section_create_club));
        } else {
            initTopBarTitle(view, "Edit Club");
        }
        initBackBtn(view);

        black_panel = (LinearLayout) findById(view, R.id.take_photo_panel);

        take_photo = (Button) findById(view, R.id.take_photo);
        select_photo = (Button) findById(view, R.id.select_photo);

        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 70 matches the camera case in onActivityResult.
                camera_photo_name = AppUtils.startCameraForResult(ClubEditFragment.this, 70);
            }
        });
        select_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGalleryAppPhotoChooser();
            }
        });

        cancel_photo = (Button) findById(view, R.id.cancel_photo);
        cancel_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                black_panel.setVisibility(View.GONE);
            }
        });

        clubImage = (ImageView) findById(view, R.id.club_photo);
        addLabel = (TextView) findById(view, R.id.club_photo_label);
        club_name = (EditText) findById(view, R.id.club_name);
        club_description = (EditText) findById(view, R.id.club_description);
        num_invited = (TextView) findById(view, R.id.num_invited);

        delete_club = (Button) findById(view, R.id.delete_club);
        delete_club.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmationDialog(currentClub);
            }
        });
        delete_panel = findById(view, R.id.delete_panel);


        // The delete option appears only in edit mode, and only for an owner who is also a member
        // of a club whose quantity is below 2. For example, quantity 1 shows it and quantity 2
        // hides it.
        delete_panel.setVisibility( (!isCreateClub && currentClub.isOwner && currentClub.quantity < 2 && currentClub.isMember) ? View.VISIBLE : View.GONE);

        invite_friends = (LinearLayout) findById(view, R.id.invite_friends_into_club);
        invite_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(club_name);
                hideKeyboard(club_description);

                //show friends selection screen
                GetInviteFriendsFragment fragment = ScreenNavigator.showGetInviteFriends(parentActivity, new GetInviteFriendsFragment.onUsersSelectedListener() {
                    @Override
                    public void onUsersSelected(ArrayList<User> localSelectedUsers, ArrayList<User> contactsSelectedUsers, ArrayList<User> fbSelectedUsers) {

                        // The list is cleared first so that a new selection replaces the old one
                        // instead of appending. For example, 2 local users and 1 contact give a
                        // count of 3.
                        allInvitedUsers.clear();

                        ClubEditFragment.this.localSelectedUsers = localSelectedUsers;
                        ClubEditFragment.this.contactsSelectedUsers = contactsSelectedUsers;
                        ClubEditFragment.this.fbSelectedUsers = fbSelectedUsers;
                        if (localSelectedUsers != null) allInvitedUsers.addAll(localSelectedUsers);
                        if (contactsSelectedUsers != null) allInvitedUsers.addAll(contactsSelectedUsers);
                        if (fbSelectedUsers != null) allInvitedUsers.addAll(fbSelectedUsers);
                        updateInvitedCounter();
                    }
                });
                fragment.setLocalSelectedUsers(localSelectedUsers);
                fragment.setContactsSelectedUsers(contactsSelectedUsers);
                fragment.setFbSelectedUsers(fbSelectedUsers);

            }
        });


        // With no club given, a blank Club is created so that the submit handler has an object to
        // write the name and description into.
        if (currentClub != null) {
            club_name.setText(currentClub.name);
            club_description.setText(currentClub.description);
        } else {
            currentClub = new Club();
        }


        submitBtn = getSubmitBtn(view);
        submitBtn.setVisibility(View.VISIBLE);
        if (isCreateClub) {
            submitBtn.setText(parentActivity.getString(R.string.create_label));
        } else {
            submitBtn.setText(parentActivity.getString(R.string.submit_label));
        }


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(club_name);
                hideKeyboard(club_description);

                currentClub.name = club_name.getText().toString();
                currentClub.description = club_description.getText().toString();


                // A name of only whitespace is rejected, because "  " trims to length 0.
                if (currentClub.name.trim().length() > 0) {
                    if(isCreateClub) new CreateClubTask(ClubEditFragment.this, parentActivity, currentClub).execute();
                    else new EditClubTask(ClubEditFragment.this, parentActivity, currentClub).execute();
                } else {
                    showToast(getStringFromActivityContext(R.string.club_name_cant_be_empty));
                }


            }
        });

        clubImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(club_name);
                hideKeyboard(club_description);

                // Tapping the photo toggles the take, select and cancel panel.
                if(black_panel.getVisibility() == View.VISIBLE)
                    black_panel.setVisibility(View.GONE);
                else
                    black_panel.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both are refreshed on resume, since returning from the picker or restoring state can
        // change the invited list and the photo.
        updateInvitedCounter();
        updateImagePreview();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Code 50 is the gallery pick and code 70 is the camera. Any other code still reaches the
        // preview refresh and the panel hiding below.
        switch (reqCode) {
            case 50:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        photo_url = imageLoader.getGalleryPhotoPath(data);
                    } catch (Exception e) {
                        // If the gallery lookup fails, a toast shows the message and photo_url
                        // keeps its previous value.
                        showToast(e.getMessage());
                    }
                }
                break;

            case 70:
                if (resultCode == Activity.RESULT_OK) {
                    photo_url = imageLoader.getCameraPhotoPath(data, camera_photo_name);
                }
                break;
        }


        updateImagePreview();

        black_panel.setVisibility(View.GONE);
    }


    /**
     * Chooses the preview in order: a newly picked photo_url first, then the club's stored image,
     * then the placeholder with the "add photo" label.
     */
    private void updateImagePreview() {
        if (photo_url != null && photo_url.length() > 0) {
            imageLoader.displayImage(photo_url, clubImage);
            addLabel.setText(R.string.change_photo_label);
        } else {
            if (currentClub.image != null && currentClub.image.length() > 0) {
                imageLoader.displayImage(currentClub.image, clubImage);
                addLabel.setText(R.string.change_photo_label);
            } else {
                clubImage.setImageResource(R.drawable.add_club_photo);
                addLabel.setText(R.string.add_club_photo_label);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the same keys that onCreateView reads, so that the club, the invited users and
        // the mode survive recreation.
        outState.putSerializable(PARENT_CLUB_KEY, currentClub);
        outState.putSerializable(SELECTED_FRIENDS_KEY, allInvitedUsers);
        outState.putBoolean(IS_CREATE_CLUB_KEY, isCreateClub);
    }


    final void updateInvitedCounter() {
        if (allInvitedUsers != null) {
            // Picks the singular for exactly one user. For example, size 1 gives "1 user" and size
            // 3 gives "3 users".
            num_invited.setText(""+allInvitedUsers.size()+(allInvitedUsers.size() == 1 ? " user" : " users"));
        }
    }

    final void showDeleteConfirmationDialog(final Club club) {
        // The message is the confirmation text followed by the club name in quotes.
        final TwoButtonsDialog dialog = TwoButtonsDialog.newInstance(""+ getStringFromActivityContext(R.string.confirm_delete_club) + " '" + club.name + "' ?", getStringFromActivityContext(R.string.confirm_label), getStringFromActivityContext(R.string.cancel_label));
        dialog.show(parentActivity.getSupportFragmentManager(), "TwoButtonsPopup");

        // The left button confirms the deletion and starts DeleteClubTask. The right button only
        // dismisses the dialog.
        dialog.setOnLeftButtonClickEvent(new Runnable() {
            @Override
            public void run() {
                if(dialog != null) dialog.dismiss();
                try {
                    new DeleteClubTask(ClubEditFragment.this, parentActivity, club).execute();
                } catch (Exception e){}

            }
        });

        dialog.setOnRightButtonClickEvent(new Runnable() {
            @Override
            public void run() {
                if(dialog != null) dialog.dismiss();
            }
        });
    }

    public void showGalleryAppPhotoChooser() {
        try {
            // Asks for an image from external media with request code 50. If no app can handle the
            // pick, an ActivityNotFoundException is thrown and a toast is shown instead.
            startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 50);

        } catch (android.content.ActivityNotFoundException anfe) {
            showToast(getStringFromActivityContext(R.string.gallery_not_found));
        }
    }

    /**
     * With a non-empty list and a club, sends the invites with an HTML email body built from the
     * club. Otherwise it goes Home and, in create mode, offers the follow-up invite dialog.
     * SendFriendsInvitesTask does that same Home and dialog step on success.
     */
    final void sendInvitesToLocalUsers(final ArrayList<User> localUserList, Club club) {
        if (localUserList != null && localUserList.size() > 0 && club != null) {
            String body = InviteViaMailFragment.buildEmailBody(parentActivity, club);
            new SendFriendsInvitesTask(this, parentActivity, localUserList, club, InviteViaMailFragment.editTextToHtml(body)).execute();
        } else {
            parentActivity.getDrawer().onMenuSelected("Home");
            // This runs after a task finishes, when the fragment may already be detached, so the
            // dialog is shown only while it is added.
            if(isCreateClub && isAdded()) showOtherInvitesInviteDialog(club);
        }
    }


    final void showOtherInvitesInviteDialog(final Club club) {
        // The "#club#" placeholder in the string resource is replaced with the club name.
        final TwoButtonsDialog dialog = TwoButtonsDialog.newInstance(getString(R.string.new_club_created).replace("#club#", club.name),"Yes", "Not now");
        dialog.show(parentActivity.getSupportFragmentManager(), "TwoButtonsPopup");

        dialog.setOnLeftButtonClickEvent(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // "Yes" opens the invite screen for the club that was just created.
                ScreenNavigator.showInviteFriends(parentActivity, "Invite Your Friends", club);
            }
        });

        dialog.setOnRightButtonClickEvent(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    private static String getSelectedUsersIds(List<User> selected) {
        StringBuilder ids = new StringBuilder();
        if (selected != null) {
            for (User user : selected) {
                ids.append(user.service_id).append(",");
            }
        }
        return ids.toString();
    }

    private void addClubUsers(List<User> selected) {
        for(User user : selected) {
            if(!allInvitedUsers.contains(user)) allInvitedUsers.add(user);
        }
    }
}
