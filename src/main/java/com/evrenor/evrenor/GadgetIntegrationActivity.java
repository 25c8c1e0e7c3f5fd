/*
 * Links or unlinks one of two trackers by chaining async tasks. doHandleIntent either exchanges a
 * returned code through AsyncTaskGetFitBitTokens or loads the profile, and the profile lets
 * doTrackerClicked choose among disconnecting, disconnecting then linking, or opening the
 * authorize page. mTrackerToLink, mTrackerToCancel and mPendingTracker carry that choice across
 * the callbacks and the browser round trip; of these, only mTrackerToLink is kept in the saved
 * state. Each finished callback hides the single shared spinner and stops on a non-success code,
 * while success ends in doFinishIfForResult.
 */
package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.evrenor.evrenor.asynctask.AsyncTaskGetFitBitTokens;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadTrackerDisconnect;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadTrackerIntegrate;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserProfile;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.customViews.SBFlipImageView;
import com.evrenor.evrenor.models.SBTracker;
import com.evrenor.evrenor.models.SBUserProfile;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

/**
 * Connected devices: the profile's trackers (fitbit, pridarix), linked when integration_timestamp > 0.
 * Tapping an unlinked tracker links it (after disconnecting the other one if that is linked): its
 * authorize page opens in the browser, whose redirect superbodyfitbitlogin://superbodyfitbitlogincallback?code=...
 * comes back here (singleTask, onNewIntent); the code is exchanged for tokens, which are kept in the
 * preferences and registered on the server. Tapping a linked tracker disconnects it.
 * Started with EXTRA_TRACKER, it acts on that tracker at once; started for result, it returns
 * RESULT_OK and finishes once that is done.
 */
public class GadgetIntegrationActivity extends SBBaseActivity implements AsyncTaskLoadUserProfile.OnTaskUserProfileFinishedListener,
        AsyncTaskLoadTrackerDisconnect.OnTaskTrackerDisconnectFinishedListener,
        AsyncTaskGetFitBitTokens.OnTaskGetFitBitTokenListener,
        AsyncTaskLoadTrackerIntegrate.OnTaskTrackerIntegrateFinishedListener {
    /**
     * Request code that callers such as HelpActivity pass to startActivityForResult.
     */
    public static final int REQUEST_CODE = 120;
    /**
     * Its value is TRACKER_FITBIT or TRACKER_PRIDARIX; it is read only when no authorization code
     * comes with the intent.
     */
    public static final String EXTRA_TRACKER = "tracker";
    /**
     * getTracker compares these ids to tracker_id ignoring case, while everywhere else they are
     * compared with equals.
     */
    public static final String TRACKER_FITBIT = "fitbit";
    public static final String TRACKER_PRIDARIX = "pridarix";
    /**
     * Bundle key under which mTrackerToLink outlives a recreation while the browser is in front.
     */
    private static final String STATE_TRACKER_TO_LINK = "tracker_to_link";
    /**
     * Kept already percent-encoded so that it is appended to the fallback authorize URL as is.
     */
    private static final String REDIRECT_URI = "superbodyfitbitlogin%3A%2F%2Fsuperbodyfitbitlogincallback";

    TextView mTextViewFitBitState;
    TextView mTextViewPridarixState;
    SBFlipImageView mFlipImageFitBit;
    SBFlipImageView mFlipImagePridarix;
    /**
     * Non-null from doShowProgress until doHideProgress; while it is set, doShowProgress does
     * nothing, so overlapping steps share one dialog.
     */
    ProgressDialog mProgressDialog;
    /**
     * Starts as new SBUserProfile(this) so the trackers can be drawn before any load, and is
     * replaced by each non-null loaded profile.
     */
    SBUserProfile mSbUserProfile;
    /**
     * The tracker whose authorize page is open in the browser, until its code comes back.
     */
    String mTrackerToLink;
    /**
     * The tracker a disconnect was started for. OnTaskTrackerDisconnectFinished clears its
     * registered flag, and any value other than TRACKER_FITBIT clears the pridarix flag.
     */
    String mTrackerToCancel;
    /**
     * EXTRA_TRACKER to act on once the profile has loaded.
     */
    String mPendingTracker;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on top, which then gets the intent in
     * onNewIntent instead of a new onCreate.
     */
    public static void doRunActivity(Context context) {
        Intent intent = new Intent(context, GadgetIntegrationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gadget_integration);
        mTextViewFitBitState = (TextView) findViewById(R.id.textViewFitBitState);
        mTextViewPridarixState = (TextView) findViewById(R.id.textViewPridarixState);
        mFlipImageFitBit = (SBFlipImageView) findViewById(R.id.SBFlipImageFitBit);
        mFlipImagePridarix = (SBFlipImageView) findViewById(R.id.SBFlipImagePridarix);
        mFlipImageFitBit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTrackerClicked(TRACKER_FITBIT);
            }
        });
        mFlipImagePridarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTrackerClicked(TRACKER_PRIDARIX);
            }
        });

        mSbUserProfile = new SBUserProfile(this);
        // The trackers are drawn from the initial profile before any network answer arrives.
        doShowTrackers();
        // After a recreation only mTrackerToLink is restored and the intent is not handled again,
        // so the start intent's load or tracker action does not run twice.
        if (savedInstanceState != null) {
            mTrackerToLink = savedInstanceState.getString(STATE_TRACKER_TO_LINK);
        } else {
            doHandleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent, for example the browser's
        // redirect.
        setIntent(intent);
        doHandleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TRACKER_TO_LINK, mTrackerToLink);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_books, menu);
        return true;
    }

    /**
     * The browser's redirect carries the authorization code; any other start loads the profile and
     * then acts on EXTRA_TRACKER, if given.
     */
    private void doHandleIntent(Intent intent) {
        Uri data = intent.getData();
        // A missing data Uri and a Uri without a code query parameter both count as no code.
        String code = data != null ? data.getQueryParameter("code") : null;
        if (code != null && mTrackerToLink != null) {
            // A code is only taken for a link started here; otherwise the profile is loaded.
            // Pridarix's code goes through the same exchange: the server stand-in plays the token
            // step of both sign-in services at getFitBitTokenUrl().
            AsyncTaskGetFitBitTokens task = new AsyncTaskGetFitBitTokens(this, code);
            task.setOnTaskGetFitBitTokenListener(this);
            task.doStartTask();
            doShowProgress();
        } else {
            // This is null when the extra is absent, which leaves OnTaskUserProfileFinished with
            // no tracker to act on.
            mPendingTracker = intent.getStringExtra(EXTRA_TRACKER);
            doLoadProfile();
        }
    }

    private void doLoadProfile() {
        AsyncTaskLoadUserProfile task = new AsyncTaskLoadUserProfile(this);
        task.setOnTaskFinishedListener(this);
        task.doStartTask();
        doShowProgress();
    }

    @Override
    public void OnTaskUserProfileFinished(THTTPResult tHTTPResult, SBUserProfile sbUserProfile) {
        doHideProgress();
        // A null profile keeps the previous one, but a pending tracker is still acted on against
        // that older profile.
        if (sbUserProfile != null) {
            mSbUserProfile = sbUserProfile;
            doShowTrackers();
        }
        if (mPendingTracker != null) {
            String tracker = mPendingTracker;
            // The field is cleared before acting so that a later profile reload, such as the one
            // in doFinishIfForResult, does not repeat the action.
            mPendingTracker = null;
            doTrackerClicked(tracker);
        }
    }

    private SBTracker getTracker(String trackerId) {
        if (mSbUserProfile.trackers != null) {
            for (SBTracker tracker : mSbUserProfile.trackers) {
                // The first tracker whose tracker_id matches ignoring case is returned.
                if (tracker.tracker_id.equalsIgnoreCase(trackerId)) {
                    return tracker;
                }
            }
        }
        return null;
    }

    private boolean isLinked(String trackerId) {
        SBTracker tracker = getTracker(trackerId);
        // A tracker missing from the profile counts as not linked, as does a zero or negative
        // timestamp.
        return tracker != null && tracker.integration_timestamp > 0;
    }

    private void doShowTrackers() {
        doShowTracker(mFlipImageFitBit, mTextViewFitBitState, isLinked(TRACKER_FITBIT));
        doShowTracker(mFlipImagePridarix, mTextViewPridarixState, isLinked(TRACKER_PRIDARIX));
    }

    private void doShowTracker(SBFlipImageView image, TextView state, boolean linked) {
        // The tag records the image last flipped to (1 linked, 0 not linked), so a redraw in the
        // same state does not flip again; null means no flip has happened yet.
        Integer shown = (Integer) image.getTag();
        if (shown == null || shown.intValue() != (linked ? 1 : 0)) {
            image.setTag(Integer.valueOf(linked ? 1 : 0));
            image.doFlipToImage(linked ? R.drawable.add_button_green : R.drawable.add_button_gadget);
        }
        state.setText(linked ? R.string.activity_gadget_integration_linked : R.string.activity_gadget_integration_not_linked);
    }

    /**
     * A linked tracker is disconnected; an unlinked one is linked, after the other one is
     * disconnected if it is linked (one tracker at a time).
     */
    private void doTrackerClicked(String tracker) {
        // Any tracker other than TRACKER_FITBIT gets TRACKER_FITBIT as its other.
        String other = TRACKER_FITBIT.equals(tracker) ? TRACKER_PRIDARIX : TRACKER_FITBIT;
        if (isLinked(tracker)) {
            // An empty trackerToAddLink means nothing is linked after this disconnect.
            doDisconnect(tracker, "");
        } else if (isLinked(other)) {
            // The clicked tracker rides along with the disconnect and comes back as trackerToLink.
            // Example: pridarix is linked and fitbit is clicked, so doDisconnect("pridarix",
            // "fitbit") runs; on success the pridarix flag is cleared and
            // doOpenAuthorizePage("fitbit") follows.
            doDisconnect(other, tracker);
        } else {
            doOpenAuthorizePage(tracker);
        }
    }

    private void doDisconnect(String trackerToCancel, String trackerToAddLink) {
        AsyncTaskLoadTrackerDisconnect task = new AsyncTaskLoadTrackerDisconnect(this, trackerToCancel, trackerToAddLink);
        task.setOnTaskFinishedListener(this);
        task.doStartTask();
        doShowProgress();
        // Read by OnTaskTrackerDisconnectFinished when the task ends.
        mTrackerToCancel = trackerToCancel;
    }

    @Override
    public void OnTaskTrackerDisconnectFinished(THTTPResult tHTTPResult, String trackerToLink) {
        doHideProgress();
        // On failure the spinner is hidden, but no flag changes and no follow-up link starts.
        if (tHTTPResult.code != THTTPResult.SUCCESS_CODE) {
            return;
        }
        if (TRACKER_FITBIT.equals(mTrackerToCancel)) {
            SBBasePreferences.setUserFitbitRegistredOnServer(this, false);
        } else {
            SBBasePreferences.setUserPridarixRegistredOnServer(this, false);
        }
        // Both null and the empty string passed by a plain disconnect mean that no link follows.
        if (trackerToLink != null && trackerToLink.length() > 0) {
            doOpenAuthorizePage(trackerToLink);
        } else {
            doFinishIfForResult();
        }
    }

    private void doOpenAuthorizePage(String tracker) {
        // Recorded before the browser opens so that doHandleIntent accepts the returning code and
        // the token step knows which tracker the code is for.
        mTrackerToLink = tracker;
        SBTracker sbTracker = getTracker(tracker);
        String url;
        // The profile's integration_link is used when present; a missing tracker or a null or
        // empty link falls back to the built authorize URL.
        if (sbTracker != null && sbTracker.integration_link != null && sbTracker.integration_link.length() > 0) {
            url = sbTracker.integration_link;
        } else {
            url = SBNetWork.SERVER_URL + "/oauth2/authorize?tracker=" + tracker + "&redirect_uri=" + REDIRECT_URI;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void OnTaskGetFitBitTokenFinished(THTTPResult result, String accessToken, String refreshToken, int expiresIn) {
        doHideProgress();
        if (result.code != THTTPResult.SUCCESS_CODE) {
            return;
        }
        // mTrackerToLink picks the token set. Any value other than TRACKER_PRIDARIX, null
        // included, stores the fitbit set.
        if (TRACKER_PRIDARIX.equals(mTrackerToLink)) {
            SBBasePreferences.setUserPridarixAccessToken(this, accessToken);
            SBBasePreferences.setUserPridarixRefreshToken(this, refreshToken);
            SBBasePreferences.setUserPridarixExpiresIn(this, expiresIn);
        } else {
            SBBasePreferences.setUserFitbitAccessToken(this, accessToken);
            SBBasePreferences.setUserFitbitRefreshToken(this, refreshToken);
            SBBasePreferences.setUserFitbitExpiresIn(this, expiresIn);
        }
        // The same tokens are then registered on the server for mTrackerToLink, and the spinner
        // hidden above is shown again for this step.
        AsyncTaskLoadTrackerIntegrate task = new AsyncTaskLoadTrackerIntegrate(this, mTrackerToLink, accessToken, refreshToken, expiresIn);
        task.setOnTaskFinishedListener(this);
        task.doStartTask();
        doShowProgress();
    }

    @Override
    public void OnTaskTrackerIntegrateFinished(THTTPResult tHTTPResult, String enterpriseTracker) {
        doHideProgress();
        if (tHTTPResult.code != THTTPResult.SUCCESS_CODE) {
            return;
        }
        // Only a successful integration clears mTrackerToLink, so after a failure a later code for
        // the same tracker is still accepted.
        mTrackerToLink = null;
        // The flag follows the tracker id that the task hands back, not mTrackerToLink; any id
        // other than TRACKER_PRIDARIX sets the fitbit flag.
        if (TRACKER_PRIDARIX.equals(enterpriseTracker)) {
            SBBasePreferences.setUserPridarixRegistredOnServer(this, true);
        } else {
            SBBasePreferences.setUserFitbitRegistredOnServer(this, true);
        }
        doFinishIfForResult();
    }

    /**
     * Started for result (registration, help), the caller goes on; otherwise the screen shows the
     * new state.
     */
    private void doFinishIfForResult() {
        // getCallingActivity is non-null only when this screen was started with
        // startActivityForResult, as HelpActivity does.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK);
            finish();
        } else {
            doLoadProfile();
        }
    }

    private void doShowProgress() {
        if (mProgressDialog == null) {
            // A new dialog is built each time, since doHideProgress drops the previous one.
            mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait),
                    getResources().getString(R.string.dialog_data_is_loading), "", null);
            mProgressDialog.show();
        }
    }

    private void doHideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Nulled so that the next doShowProgress builds and shows a fresh dialog.
            mProgressDialog = null;
        }
    }
}
