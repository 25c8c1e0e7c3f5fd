/*
 * Hosts the help pages in a ViewPager whose adapter reports back through three callbacks: one when
 * finished and one for each tracker. Linking a tracker is handed to GadgetIntegrationActivity,
 * started for result. The profile is loaded on start and again after each return from that
 * activity, and every load is passed to the adapter's reloadGadgetFragment so the trackers page
 * can be redrawn.
 */
package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.evrenor.evrenor.adapters.pages.SBHelpPagerAdapter;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserProfile;
import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.models.SBUserProfile;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

/**
 * First-run walkthrough: five help pages and a last page that links a tracker. Skip or Start
 * marks the help as watched and closes it.
 */
public class HelpActivity extends FragmentActivity implements SBHelpPagerAdapter.OnSBFragmentHelpPagerAdapterListener,
        AsyncTaskLoadUserProfile.OnTaskUserProfileFinishedListener {

    private SBHelpPagerAdapter mAdapter;
    /**
     * Built once in onCreate and reused by each doLoadProfile, which shows it, while the callback
     * dismisses it.
     */
    private ProgressDialog mProgressDialog;

    public static void doRunActivity(Context context) {
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        mAdapter = new SBHelpPagerAdapter(getSupportFragmentManager());
        mAdapter.setOnSBImageViewListener(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerHelp);
        viewPager.setAdapter(mAdapter);

        mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading), "", null);
        // the trackers page has its toggles only once the profile with its trackers is stored
        doLoadProfile();
    }

    @Override
    public void onSBFragmentHelpPagerAdapterFinished() {
        // Skip and Start both end here: the watched flag is saved first, then the walkthrough
        // closes.
        SBBasePreferences.setUserWatchedHelp(this, true);
        finish();
    }

    @Override
    public void onSBFragmentHelpPagerAdapterPridarixClicked() {
        // These literals match GadgetIntegrationActivity.TRACKER_PRIDARIX and TRACKER_FITBIT,
        // which that activity compares with equals.
        doLinkTracker("pridarix");
    }

    @Override
    public void onSBFragmentHelpPagerAdapterFitBitClicked() {
        doLinkTracker("fitbit");
    }

    //the tracker is linked by GadgetIntegrationActivity, which returns when done
    private void doLinkTracker(String tracker) {
        // Started for result, so GadgetIntegrationActivity finishes once its work is done instead
        // of reloading its own profile.
        startActivityForResult(new Intent(this, GadgetIntegrationActivity.class)
                .putExtra(GadgetIntegrationActivity.EXTRA_TRACKER, tracker), GadgetIntegrationActivity.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reloads the profile, so a cancelled or failed link also refreshes the
        // page.
        if (requestCode == GadgetIntegrationActivity.REQUEST_CODE) {
            // the trackers page shows the linked state of the reloaded profile
            doLoadProfile();
        }
    }

    private void doLoadProfile() {
        AsyncTaskLoadUserProfile task = new AsyncTaskLoadUserProfile(this);
        task.setOnTaskFinishedListener(this);
        // The spinner is shown before the task starts, so it is up by the time the callback
        // dismisses it.
        mProgressDialog.show();
        task.doStartTask();
    }

    @Override
    public void OnTaskUserProfileFinished(THTTPResult tHTTPResult, SBUserProfile sbUserProfile) {
        mProgressDialog.dismiss();
        // The profile is handed to the adapter as received, without a check of tHTTPResult.
        mAdapter.reloadGadgetFragment(sbUserProfile);
    }
}
