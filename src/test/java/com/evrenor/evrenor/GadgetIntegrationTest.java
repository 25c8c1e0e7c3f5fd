/*
 * Drives the tracker-linking screen end to end under Robolectric, with each test signing in
 * through StandIn first. A test taps a tracker's flip image, and followBrowser plays the browser's
 * part. It requests the authorize URL the screen launched, reads the 302 Location and hands it
 * back through ActivityController.newIntent. The first test shows that linking Pridarix after
 * Fitbit leaves Fitbit unlinked, both on screen and in SBBasePreferences. The second reaches the
 * screen from the help pager's tracker page for a result, and checks that the page's tag goes from
 * 0 to 1 once RESULT_OK is passed back.
 */
package com.evrenor.evrenor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.fragments.SBFragmentHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Linking trackers through the stand-in's authorize page and the app's redirect scheme. */
@RunWith(RobolectricTestRunner.class)
public class GadgetIntegrationTest {

    @Test
    public void linksFitbitThroughRedirectThenSwitchingToPridarixUnlinksIt() throws Exception {
        StandIn.signIn();
        // The settings screen only serves as the launcher: doRunActivity records its start on the
        // host's shadow, and the real screen is built from that recorded intent.
        Activity host = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();
        GadgetIntegrationActivity.doRunActivity(host);
        ActivityController<GadgetIntegrationActivity> c =
                Robolectric.buildActivity(GadgetIntegrationActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        GadgetIntegrationActivity gadget = c.get();
        // The state label is only read once the screen's loading dialog has gone, so it reflects
        // the server's answer rather than the layout's default text.
        StandIn.await(() -> gadget.mProgressDialog == null);
        assertEquals(gadget.getString(R.string.activity_gadget_integration_not_linked), text(gadget.mTextViewFitBitState));

        // The tap makes the screen start an ACTION_VIEW intent, which followBrowser consumes next.
        gadget.mFlipImageFitBit.performClick();
        followBrowser(c, "fitbit");
        StandIn.await(() -> gadget.mProgressDialog == null
                && gadget.getString(R.string.activity_gadget_integration_linked).equals(text(gadget.mTextViewFitBitState)));
        // The default passed here is false, so only a stored true passes.
        assertTrue(SBBasePreferences.getUserFitbitRegistredOnServer(gadget, false));

        gadget.mFlipImagePridarix.performClick();
        // peek leaves the intent queued, so followBrowser can still take it with
        // getNextStartedActivity.
        StandIn.await(() -> shadowOf(gadget).peekNextStartedActivity() != null);
        followBrowser(c, "pridarix");
        StandIn.await(() -> gadget.mProgressDialog == null
                && gadget.getString(R.string.activity_gadget_integration_linked).equals(text(gadget.mTextViewPridarixState)));
        assertEquals(gadget.getString(R.string.activity_gadget_integration_not_linked), text(gadget.mTextViewFitBitState));
        // The default here is true, so the check only passes if a false was actually stored after
        // switching.
        assertTrue(!SBBasePreferences.getUserFitbitRegistredOnServer(gadget, true));
    }

    @Test
    public void helpTrackerPageLinksFitbitThroughGadgetScreen() throws Exception {
        StandIn.signIn();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ((ViewPager) help.findViewById(R.id.viewPagerHelp)).setCurrentItem(5, false);
        // The page counts as ready only once its FitBit toggle exists and has a click listener
        // bound.
        StandIn.await(() -> trackerPage(help) != null && trackerPage(help).hasOnClickListeners());
        View fitbit = trackerPage(help);
        // Tag 0 marks the unlinked state; the end of the test waits for 1.
        assertEquals(0, fitbit.getTag());

        fitbit.performClick();
        Intent forResult = shadowOf(help).getNextStartedActivityForResult().intent;
        // The same launch is recorded both as a plain start and as a start for result; this
        // asserts they match and takes the plain copy off the queue.
        assertEquals(forResult, shadowOf(help).getNextStartedActivity());
        ActivityController<GadgetIntegrationActivity> c = Robolectric.buildActivity(GadgetIntegrationActivity.class, forResult);
        // The calling activity is set before setup() so it is already in place when the screen's
        // creation code runs.
        shadowOf(c.get()).setCallingActivity(new ComponentName(help, HelpActivity.class));
        c.setup();
        // No tap is made here: after setup the screen opens the authorize page on its own, and the
        // test waits for that launch.
        StandIn.await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        followBrowser(c, "fitbit");
        StandIn.await(() -> c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());

        // The result is not routed between these separately built activities, so the test delivers
        // it to the help screen by hand.
        shadowOf(help).receiveResult(forResult, Activity.RESULT_OK, null);
        StandIn.await(() -> Integer.valueOf(1).equals(fitbit.getTag()));
    }

    /** Opens the ACTION_VIEW the screen started as a browser would and hands the redirect back to the screen. */
    private static void followBrowser(ActivityController<GadgetIntegrationActivity> c, String tracker) throws Exception {
        Intent view = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().contains("/oauth2/authorize?tracker=" + tracker));
        HttpURLConnection http = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its custom-scheme Location can be read
        // directly instead of being opened.
        http.setInstanceFollowRedirects(false);
        assertEquals(302, http.getResponseCode());
        String location = http.getHeaderField("Location");
        assertTrue(location, location.startsWith("superbodyfitbitlogin://superbodyfitbitlogincallback?code="));
        // The redirect arrives as a new intent on the existing screen, the way a browser returning
        // to the app's scheme would deliver it.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
    }

    /** The FitBit toggle of the help's last page. */
    private static View trackerPage(HelpActivity help) {
        // The tracker layout's visibility picks out the one help fragment that shows the toggles;
        // null is returned until that fragment has a view, so await can retry.
        for (Fragment f : help.getSupportFragmentManager().getFragments()) {
            if (f instanceof SBFragmentHelp && f.getView() != null
                    && f.getView().findViewById(R.id.LinearLayoutTrackers).getVisibility() == View.VISIBLE)
                return f.getView().findViewById(R.id.SBFlipImageFitBit);
        }
        return null;
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }
}
