/*
 * Shows the photos of one contest in a swipeable pager, opened on a chosen photo. The screen is
 * built either from a contest and photo passed in, or from their ids, in which case onResume
 * starts LoadContestTask to fetch the contest members and pick the photo whose id matches.
 * fillUIFields binds a new ContestPhotoAdapter and jumps to the photo's position, and it runs only
 * once both parentGame and currentPhoto are set. The objects and ids are put into the saved state
 * and read back in onCreateView, so a recreated fragment can rebuild without reloading.
 */
package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvafen.app.adapters.ContestPhotoAdapter;
import com.pelvafen.app.model.Photo;
import com.pelvafen.app.model.game.GameContest;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIError;
import com.pelvafen.app.web.APIServicesHelper;

public class ContestPhotoScreen extends BaseFragment {

    private static final String PARENT_CONTEST_GAME_OBJ = "PARENT_CONTEST_GAME_OBJ";
    private static final String PARENT_CONTEST_PHOTO_OBJ = "PARENT_CONTEST_PHOTO_OBJ";
    private static final String IS_NEW_PHOTO = "IS_NEW_PHOTO";
    private static final String PARENT_CONTEST_PHOTO_ID = "PARENT_CONTEST_PHOTO_ID";
    private static final String PARENT_CONTEST_GAME_ID = "PARENT_CONTEST_GAME_ID";
    private ContestPhotoAdapter photoContestAdapter = null;
    private ViewPager photo_container;

    /**
     * -1 marks an id that was not supplied; only the id constructors set these, and
     * LoadContestTask uses them to fetch the contest and find the photo.
     */
    int parentGameId = -1;
    int currentPhotoId = -1;
    /**
     * When true, fillUIFields tells the adapter through setCommentFocusPending that comment focus
     * is pending.
     */
    private boolean isAddCommentMode = false;
    GameContest parentGame = null;
    Photo currentPhoto = null;

    public ContestPhotoScreen() {

    }

    /**
     * Id-based constructors leave parentGame null, which makes onResume load the contest.
     */
    public ContestPhotoScreen(int parentGameId, int currentPhotoId) {
        this.parentGameId = parentGameId;
        this.currentPhotoId = currentPhotoId;
    }

    public ContestPhotoScreen(int parentGameId, int currentPhotoId, boolean isAddCommentMode) {
        this.parentGameId = parentGameId;
        this.currentPhotoId = currentPhotoId;
        this.isAddCommentMode = isAddCommentMode;
    }

    /**
     * With both objects set, the pager is filled directly in onCreateView without a network call.
     */
    public ContestPhotoScreen(GameContest parentGameObj, Photo currentPhotoObj) {
        this.parentGame = parentGameObj;
        this.currentPhoto = currentPhotoObj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored values override whatever a constructor set, and ids default to -1 when absent.
        if (savedInstanceState != null) {
            parentGame = (GameContest) savedInstanceState.getSerializable(PARENT_CONTEST_GAME_OBJ);
            currentPhoto = (Photo) savedInstanceState.getSerializable(PARENT_CONTEST_PHOTO_OBJ);
            parentGameId = savedInstanceState.getInt(PARENT_CONTEST_GAME_ID, -1);
            currentPhotoId = savedInstanceState.getInt(PARENT_CONTEST_PHOTO_ID, -1);
        }

        parentActivity.resetHeaderButtons();
        parentActivity.getBackButtonLeft().setVisibility(View.VISIBLE);
        parentActivity.getBackButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepBackFragment();
            }
        });
        View view = inflater.inflate(R.layout.game_contest_photo_container, container, false);

        photo_container = (ViewPager) findById(view, R.id.photo_container);

        // Filling here needs the objects already known; otherwise the pager stays empty until the
        // task finishes.
        if (parentGame != null && currentPhoto != null) {
            fillUIFields(currentPhoto);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Adjust-resize is used while the screen is visible and switched back to adjust-pan in
        // onPause.
        AppUtils.setAdjustResize(parentActivity);
        // A null contest means only ids are known, so every resume without it starts a fetch; with
        // it, the pager is rebuilt if a photo is set.
        if (parentGame == null) {
            new LoadContestTask(this).execute();
        } else {
            if (currentPhoto != null) {
                fillUIFields(currentPhoto);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.setAdjustPan(parentActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(PARENT_CONTEST_GAME_OBJ, parentGame);
        savedInstanceState.putSerializable(PARENT_CONTEST_PHOTO_OBJ, currentPhoto);
        savedInstanceState.putInt(PARENT_CONTEST_GAME_ID, parentGameId);
        savedInstanceState.putInt(PARENT_CONTEST_PHOTO_ID, currentPhotoId);
    }

    public void fillUIFields(Photo currPhoto) {
        // A new adapter is created on every call, so nothing held by a previous adapter carries
        // over.
        photoContestAdapter = new ContestPhotoAdapter(parentActivity, parentGame, this);
        photoContestAdapter.setCommentFocusPending(isAddCommentMode);
        photo_container.setAdapter(photoContestAdapter);
        photo_container.setCurrentItem(getPhotoIndex(currPhoto));
    }

    // Position of the photo among the contest members, or 0 when not found
    private int getPhotoIndex(Photo currentPhoto) {
        // Linear match on id: member ids 7, 12 and 30 with a photo id of 12 give position 1, while
        // a photo id of 99 gives 0.
        for (int i = 0; i < parentGame.members.size(); i++) {
            if (parentGame.members.get(i).id == currentPhoto.id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Static nested task holding the screen explicitly; doInBackground writes parentGame and
     * currentPhoto on the worker thread and onPostExecute reads them on the UI thread.
     */
    static final class LoadContestTask extends AsyncTask<Void, Void, String> {
        final ContestPhotoScreen screen;

        LoadContestTask(ContestPhotoScreen screen) {
            this.screen = screen;
        }

        @Override
        protected void onPreExecute() {
            screen.showProgressDialog(screen.getStringFromActivityContext(R.string.loading));
        }

        @Override
        protected String doInBackground(Void... params) {
            String errorMsg = null;
            try {
                String token = APIServicesHelper.getAccessToken(screen.parentActivity);
                // The result replaces parentGame; a null result or a null member list leaves
                // currentPhoto untouched.
                screen.parentGame = APIServicesHelper.getContestMembers(screen.parentActivity, screen.parentGameId, token);
                if (screen.parentGame != null && screen.parentGame.members != null) {
                    for (Photo photo : screen.parentGame.members) {
                        // The first member whose id equals currentPhotoId wins; if none matches,
                        // currentPhoto keeps its previous value.
                        if (photo.id == screen.currentPhotoId) {
                            screen.currentPhoto = photo;
                            break;
                        }
                    }
                }
            } catch (APIError e) {
                Logger.logException(e);
                // The error message becomes the task result and is shown as a toast in
                // onPostExecute.
                errorMsg = e.getMessage();
            }
            return errorMsg;
        }

        @Override
        protected void onPostExecute(final String errorMsg) {
            screen.closeProgressDialog();
            if (errorMsg != null) {
                screen.showToast(errorMsg);
            }
            // Runs even after an error, since a contest and photo may already be present.
            if (screen.parentGame != null && screen.currentPhoto != null) {
                screen.fillUIFields(screen.currentPhoto);
            }
        }
    }
}
