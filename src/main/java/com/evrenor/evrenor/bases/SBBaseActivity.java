/*
 * Base activity for the app's screens. Its setContentView wires up a toolbar, a top menu added in
 * code and a navigation drawer that starts locked closed, so a subclass layout must hold the
 * toolbar, ContainerBody, drawer_layout and fragment_navigation_drawer ids. Choosing the toolbar
 * dots item toggles mIsDotMenuOpened and shows or hides the top menu with a circular reveal. A
 * top-menu button or a drawer entry starts another screen through that screen's doRunActivity.
 * onResume reports a screen view to the analytics tracker taken in onCreate and refreshes the
 * drawer avatar, and static helpers turn a language code into the app locale.
 */
package com.evrenor.evrenor.bases;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evrenor.evrenor.ArticlesActivity;
import com.evrenor.evrenor.BooksActivity;
import com.evrenor.evrenor.DashboardActivity;
import com.evrenor.evrenor.FoodDiaryActivity;
import com.evrenor.evrenor.GadgetIntegrationActivity;
import com.evrenor.evrenor.LoginActivity;
import com.evrenor.evrenor.MealPlannerActivity;
import com.evrenor.evrenor.MeasurementsActivity;
import com.evrenor.evrenor.MenuSettingsActivity;
import com.evrenor.evrenor.R;
import com.evrenor.evrenor.SportDiaryActivity;
import com.evrenor.evrenor.EvrenorApplication;
import com.evrenor.evrenor.customViews.SBTopMenu;

import java.util.Locale;

public class SBBaseActivity extends AppCompatActivity implements SBFragmentDrawer.FragmentDrawerListener, SBTopMenu.OnSBTopMenuClickListener {
    public Toolbar mToolbar;
    FrameLayout mContainerBody;
    SBFragmentDrawer drawerFragment;
    SBTopMenu mTopMenu;
    /**
     * True while the top menu is shown. The dots item flips it, and it is reset to false whenever
     * a top-menu button closes the menu.
     */
    boolean mIsDotMenuOpened = false;

    public static final int REQUEST_CODE_SPORT_DAIRY = 150;

    /**
     * Taken from the application in onCreate and used in onResume, so onCreate must run first.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the shared Tracker instance.
        EvrenorApplication application = (EvrenorApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Order matters here. The layout must be inflated before any view is looked up, and
        // initToolBar must install the support action bar before setToolBarTitle reads it through
        // getSupportActionBar.
        super.setContentView(layoutResID);
        initToolBar();
        initDrawerFragment();
        setToolBarTitle(getResources().getString(R.string.app_name));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The activity title becomes the reported screen name, e.g. a title of Dashboard is sent
        // as Image~Dashboard.
        String fragment = this.getTitle().toString();

        if (fragment != null) {
            mTracker.setScreenName("Image~" + fragment);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // findFragmentById returns null when the layout has no drawer fragment, and then the
        // avatar reload is skipped.
        if (drawerFragment != null) {
            drawerFragment.doReloadAvatar();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void doOpenDotMenu() {
        doShowTopMenu();
    }

    public void doCloseDotMenu() {
        doHideTopMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        // The icon is switched to the one for the new state before the flag flips, so horizontal
        // dots mean the menu is open and vertical dots mean it is closed.
        if (id == R.id.action_settings) {
            if (mIsDotMenuOpened) {
                item.setIcon(R.drawable.dots_vertical);
                doCloseDotMenu();
            } else {
                item.setIcon(R.drawable.dots_horizontal);
                doOpenDotMenu();
            }
            mIsDotMenuOpened = !mIsDotMenuOpened;
        } else if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void initDotMenu() {

    }

    public void initDrawerFragment() {
        drawerFragment = (SBFragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer starts locked closed so it cannot be swiped open; only doEnableSwipeDrawer
        // unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    /**
     * Screens that want the drawer call this after setContentView. setUp hands the fragment its
     * DrawerLayout and the toolbar for the toggle, and it has to come first because enableSwipe
     * does nothing without a stored DrawerLayout.
     */
    public void doEnableSwipeDrawer() {
        if (drawerFragment != null) {
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
            drawerFragment.setDrawerListener(this);

            drawerFragment.enableSwipe();
        }
    }

    public void setTopMenuGreenScheme() {
        // Green and orange are the only schemes passed from here; mTopMenu exists only after
        // initToolBar.
        setTopMenuColorScheme(SBTopMenu.SCHEME_GREEN);
    }

    public void setTopMenuOrangeScheme() {
        setTopMenuColorScheme(SBTopMenu.SCHEME_ORANGE);
    }

    public void setTopMenuColorScheme(int colorScheme) {
        mTopMenu.setColorScheme(colorScheme);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    public void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The top menu is added in code to ContainerBody at full width and wrap-content height. It
        // is left INVISIBLE rather than GONE, so it is still laid out and has a size for the
        // reveal animation to use.
        mContainerBody = (FrameLayout) findViewById(R.id.ContainerBody);
        mTopMenu = new SBTopMenu(this);
        mContainerBody.addView(mTopMenu);
        mTopMenu.setOnSBTopMenuClickListener(this);
        ViewGroup.LayoutParams lp = mTopMenu.getLayoutParams();
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        mTopMenu.setLayoutParams(lp);
        mTopMenu.setVisibility(View.INVISIBLE);
    }

    public void setToolBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setToolBarSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        // position is one of the SBFragmentDrawer constants, delivered after the drawer closes.
        // Each entry starts its screen, and any other value is ignored.
        switch (position) {
            case SBFragmentDrawer.FRAGMENT_DASHBOARD:
                DashboardActivity.doRunActivity(this);
                break;
            case SBFragmentDrawer.FRAGMENT_MEAL_PLANNER:
                MealPlannerActivity.doRunActivity(SBBaseActivity.this);
                break;
            case SBFragmentDrawer.FRAGMENT_FITNESS_TRACKER:
                SportDiaryActivity.doRunActivity(SBBaseActivity.this);
                break;
            case SBFragmentDrawer.FRAGMENT_FOOD_TRACKER:
                FoodDiaryActivity.doRunActivity(SBBaseActivity.this);
                break;
            case SBFragmentDrawer.FRAGMENT_MEASUREMENTS:
                MeasurementsActivity.doRunActivity(SBBaseActivity.this);
                break;
            case SBFragmentDrawer.FRAGMENT_ARTICLES:
                ArticlesActivity.doRunActivity(SBBaseActivity.this);
                break;
            case SBFragmentDrawer.FRAGMENT_EXPERT_BOOKS:
                BooksActivity.doRunActivity(this);
                break;
            case SBFragmentDrawer.FRAGMENT_CONNECTED_DEVICES:
                GadgetIntegrationActivity.doRunActivity(this);
                break;
            case SBFragmentDrawer.FRAGMENT_SETTINGS:
                MenuSettingsActivity.doRunActivity(this);
                break;
            case SBFragmentDrawer.FRAGMENT_LOGOUT:
                // Logout wipes preferences and local data before the login screen starts in a
                // cleared task, so no signed-in screen stays behind it.
                SBBasePreferences.clear(this);
                DBSBClass db = DBSBClass.getInstanse(this);
                DBSBClass.doClearData(db.getWritableDatabase());
                db.close();
                Intent i = new Intent(this,LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            default:
                break;

        }
    }

    public void doShowTopMenu() {
        // get the center for the clipping circle
        final View myView = mTopMenu;
        // The reveal grows from the view's top-left corner (0,0) out to the larger side, e.g. a
        // 1080x200 menu is revealed out to radius 1080.
        int cx = 0;
        int cy = 0;

        // Android native animator
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            myView.setVisibility(View.VISIBLE);
        } else {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, Math.max(myView.getWidth(), myView.getHeight()));
            // The view is made visible before start so the growing clip is drawn from the first
            // frame.
            myView.setVisibility(View.VISIBLE);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            anim.start();
        }

    }

    public void doHideTopMenu() {
        // get the center for the clipping circle
        final View myView = mTopMenu;
        int cx = 0;
        int cy = 0;

        // get the initial radius for the clipping circle
        int initialRadius = myView.getWidth();

        // Android native animator
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            myView.setVisibility(View.INVISIBLE);
        } else {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);
            // INVISIBLE is set only when the shrink ends, because hiding the view earlier would
            // cut the animation off.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.INVISIBLE);
                }
            });

            anim.start();
        }
    }

    public static Locale getSBLocale(String strLang) {
        Locale locale;
        String[] strings = strLang.split("_");
        // Expects a language_COUNTRY code: "en_US" gives language en and country US. A string with
        // no underscore throws ArrayIndexOutOfBoundsException at strings[1], and any parts after
        // the second are ignored.
        locale = new Locale(strings[0], strings[1]);
        return locale;
    }

    public static void doSetLangToApp(Context appContext, String strLang) {
        Locale locale = getSBLocale(strLang);

        // Sets the JVM default locale, then pushes a configuration carrying that locale into the
        // given context's resources, so resources loaded afterwards use that language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        appContext.getResources().updateConfiguration(config, null);
    }

    public double getCurrentTimeInDouble() {
        // Seconds since the epoch, with the milliseconds kept as a fraction, e.g. 1,500 ms gives
        // 1.5.
        return System.currentTimeMillis() / 1000.0;
    }

    @Override
    public void OnSBTopMenuActivtyClick() {
        SportDiaryActivity.doRunActivity(this);
        doCloseDotMenu();
        doResetDotMenuState();
    }

    @Override
    public void OnSBTopMenuNutritionClick() {

        FoodDiaryActivity.doRunActivity(this);
        doCloseDotMenu();
        doResetDotMenuState();
    }

    @Override
    public void OnSBTopMenuMeasurmentsClick() {
        MeasurementsActivity.doRunActivity(this);
        doCloseDotMenu();
        doResetDotMenuState();
    }

    /**
     * A top-menu button hides the menu, so the dots item goes back to its closed flag and icon.
     */
    private void doResetDotMenuState() {
        mIsDotMenuOpened = false;
        // invalidateOptionsMenu asks the framework to recreate the options menu, which discards
        // the icon set on the dots item when the menu was opened.
        invalidateOptionsMenu();
    }
}
