/*
 * Saves the form's event. It uploads a newly picked photo, creates or updates the event on the
 * server, and sends one invite call covering every picked user. It then closes the form and offers
 * a Facebook post or the invite-more screen. doInBackground returns null or an error text, and
 * onPostExecute uses the event the server returned.
 */
package com.pelvafen.app.ui.fragments;

import android.net.Uri;
import android.os.AsyncTask;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;
import com.pelvafen.app.web.storage.S3Helper;

import java.io.File;
import java.util.ArrayList;

public final class EventEditFragment$EditEventTask extends AsyncTask<Void, Void, String> {
    final EventEditFragment fragment;
    /**
     * Concatenation of the four invite lists, built in doInBackground; a user picked from two
     * sources appears twice.
     */
    private ArrayList<User> invitedUsers = new ArrayList<User>();
    /**
     * True when the event had no positive server id before saving; this decides whether the
     * Facebook prompt is offered.
     */
    private boolean isCreate = false;
    /**
     * Error text that does not stop the save; a thrown Error during the photo upload sets it and
     * the save still continues.
     */
    private String error = null;

    public EventEditFragment$EditEventTask(EventEditFragment eventEditFragment) {
        fragment = eventEditFragment;
    }

    protected void onPreExecute() {
        fragment.showProgressDialog(fragment.getStringFromActivityContext(R.string.saving));
    }

    protected String doInBackground(Void... params) {
        try {
            String token = APIServicesHelper.getAccessToken(fragment.parentActivity);

            //first of all upload photo
            if (fragment.photo_url != null) {
                // photo_url is the local URI from the camera or gallery. When it maps to no
                // existing file, the upload is skipped and the event keeps its old photo URL.
                File imageFile = BaseFragment.imageLoader.getFileFromUri(Uri.parse(fragment.photo_url));
                if (imageFile != null && imageFile.exists()) {
                    try {
                        S3Helper s3Helper = S3Helper.getInstance();
                        // resizeImage works on the same file that is uploaded next, so the resized
                        // file is what gets uploaded.
                        BaseFragment.imageLoader.resizeImage(imageFile, 640);

                        String pictureUrl = s3Helper.uploadFile(imageFile);
                        // A null URL stops the whole save: the event is not sent and the
                        // not-supported text is returned.
                        if (pictureUrl == null)
                            return fragment.parentActivity.getString(R.string.image_uploading_not_supported);
                        fragment.currentEvent.photo_url = pictureUrl;
                    } catch (Error er) {
                        Logger.logException(er);
                        error = fragment.parentActivity.getString(R.string.image_uploading_not_supported);
                    }
                }
            }

            // Example: id 0 gives isCreate true, and id 42 gives false.
            isCreate = fragment.currentEvent.id > 0 ? false : true;

            // The server's copy replaces currentEvent. If the server returns null, no invites are
            // sent and onPostExecute skips the follow-up screens.
            fragment.currentEvent = APIServicesHelper.createOrEditEvent(fragment.parentActivity, fragment.currentEvent, token);
            if (fragment.currentEvent != null) {

                if (fragment.clubSelectedUsers != null) {
                    invitedUsers.addAll(fragment.clubSelectedUsers);
                }
                if (fragment.localSelectedUsers != null) {
                    invitedUsers.addAll(fragment.localSelectedUsers);
                }
                if (fragment.contactsSelectedUsers != null) {
                    invitedUsers.addAll(fragment.contactsSelectedUsers);
                }
                if (fragment.fbSelectedUsers != null) {
                    invitedUsers.addAll(fragment.fbSelectedUsers);
                }

                // if we have invited somebody
                if (invitedUsers.size() > 0) {
                    // The ids are narrowed to int for the invite call, and the returned event must
                    // carry a parent club, because its id is read here.
                    APIServicesHelper.inviteFriendsIntoEvent(fragment.parentActivity, invitedUsers, (int) fragment.currentEvent.getParentClub().id, (int) fragment.currentEvent.id, "Invite to event "
                            + fragment.currentEvent.name, token);
                }
            }

        } catch (APIError e) {
            Logger.logException(e);
            error = e.getMessage();
        }

        return error;
    }

    protected void onPostExecute(String result) {
        fragment.closeProgressDialog();
        if (result != null) {
            fragment.showToast(result);
        }

        // The shared force-update flag is set before the fragment closes and the previous screen
        // is updated.
        BaseFragment.isForceUpdate = true;
        fragment.closeFragmentAndUpdatePrev();

        if (fragment.currentEvent != null) {
            // The Facebook prompt appears only for a new event when the app's post_to_facebook
            // setting is on; otherwise the invite-more screen opens directly.
            if (isCreate && ((App) fragment.parentActivity.getApplication()).getSettings().post_to_facebook) {
                fragment.showPostEventOnFBDialogConfirmation();
            } else {
                ScreenNavigator.showInviteMore(fragment.parentActivity, fragment.currentEvent);
            }
        }
    }
}
