/*
 * Fragment for the navigation drawer. onCreateView inflates the drawer layout, wires ten entry
 * buttons to this fragment's click handler and loads the user's name and avatar. A click does not
 * navigate at once: callListener stores the button and its FRAGMENT_ code and closes the drawer,
 * then the toggle built in setUp passes them to the FragmentDrawerListener from onDrawerClosed.
 * setUp must therefore run before any click, and enableSwipe and disableSwipe do nothing until it
 * has. Static helpers give any view a pressed-state background, using a selector drawable below
 * Lollipop and a ripple drawable from Lollipop on.
 */
package com.evrenor.evrenor.bases;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrenor.evrenor.ProfileActivity;
import com.evrenor.evrenor.R;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserProfileAvatarGet;
import com.evrenor.evrenor.models.SBAvatar;
import com.evrenor.evrenor.models.THTTPResult;

public class SBFragmentDrawer extends Fragment implements View.OnClickListener {

    private static String TAG = SBFragmentDrawer.class.getSimpleName();

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * While this is null, callListener records no click, so nothing is ever dispatched.
     */
    private FragmentDrawerListener drawerListener;

    /**
     * Entry codes passed to onDrawerItemSelected. SBBaseActivity switches on these same values, so
     * they must stay distinct and match its cases.
     */
    public static final int FRAGMENT_DASHBOARD = 1;
    public static final int FRAGMENT_MEAL_PLANNER = 2;
    public static final int FRAGMENT_FITNESS_TRACKER = 3;
    public static final int FRAGMENT_FOOD_TRACKER = 4;
    public static final int FRAGMENT_MEASUREMENTS = 5;
    public static final int FRAGMENT_ARTICLES = 6;
    public static final int FRAGMENT_EXPERT_BOOKS = 7;
    public static final int FRAGMENT_CONNECTED_DEVICES = 8;
    public static final int FRAGMENT_SETTINGS = 9;
    public static final int FRAGMENT_LOGOUT = 10;

    Button mButtonDashboard,
            mButtonMealPlanner,
            mButtonFitnessTracker,
            mButtonFoodTracker,
            mButtonMeasurements,
            mButtonArticles,
            mButtonExpersBooks,
            mButtonConnetcDevice,
            mButtonSettings,
            mButtonLogout;
    TextView mTextViewName;
    ImageView mImageViewAvatar;

    ImageView mImageViewFxPro;
    /**
     * The pending click is set by callListener and is delivered and cleared in onDrawerClosed.
     * Only one is kept, so a second click before the drawer closes replaces the first.
     */
    View mViewForClick;
    int mTypeForClick;

    /**
     * Replaces any earlier listener; SBBaseActivity registers itself here in doEnableSwipeDrawer.
     */
    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public SBFragmentDrawer() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void callListener(View view, int type) {
        if (drawerListener != null) {
            mViewForClick = view;
            mTypeForClick = type;
            // the listener is notified once the drawer has closed
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mButtonDashboard = (Button)layout.findViewById(R.id.buttonDashboard);
        mButtonDashboard.setOnClickListener(this);

        mButtonMealPlanner = (Button)layout.findViewById(R.id.buttonMealPlanner);
        mButtonMealPlanner.setOnClickListener(this);

        mButtonFitnessTracker = (Button)layout.findViewById(R.id.buttonFitnessTracker);
        mButtonFitnessTracker.setOnClickListener(this);

        mButtonFoodTracker = (Button)layout.findViewById(R.id.buttonFoodTracker);
        mButtonFoodTracker.setOnClickListener(this);

        mButtonMeasurements = (Button)layout.findViewById(R.id.buttonMeasurments);
        mButtonMeasurements.setOnClickListener(this);

        mButtonArticles = (Button)layout.findViewById(R.id.buttonArticles);
        mButtonArticles.setOnClickListener(this);

        mButtonExpersBooks = (Button)layout.findViewById(R.id.buttonExpersBooks);
        mButtonExpersBooks.setOnClickListener(this);

        mButtonConnetcDevice = (Button)layout.findViewById(R.id.buttonConnetcDevice);
        mButtonConnetcDevice.setOnClickListener(this);

        mButtonSettings = (Button)layout.findViewById(R.id.buttonSettings);
        mButtonSettings.setOnClickListener(this);

        mButtonLogout = (Button)layout.findViewById(R.id.buttonLogout);
        mButtonLogout.setOnClickListener(this);

        mTextViewName = (TextView)layout.findViewById(R.id.TextViewName);
        mImageViewAvatar = (ImageView)layout.findViewById(R.id.imageViewAvatar);
        // The avatar opens the profile screen straight away, without closing the drawer or going
        // through the listener.
        mImageViewAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.doRunActivity(getActivity());
            }
        });

        // doReloadAvatar, called just below, overwrites this text with the first name only.
        mTextViewName.setText(SBBasePreferences.getUserAuthFullName(getActivity(), ""));
        mImageViewFxPro = (ImageView)layout.findViewById(R.id.imageViewFxPro);

        doReloadAvatar();
        
        // Every entry button gets the menu selector background except Logout, which gets the
        // transparent one.
        setButtonSelectionBackgroundResource(mButtonDashboard);
        setButtonSelectionBackgroundResource(mButtonMealPlanner);
        setButtonSelectionBackgroundResource(mButtonFitnessTracker);
        setButtonSelectionBackgroundResource(mButtonFoodTracker);
        setButtonSelectionBackgroundResource(mButtonMeasurements);
        setButtonSelectionBackgroundResource(mButtonArticles);
        setButtonSelectionBackgroundResource(mButtonExpersBooks);
        setButtonSelectionBackgroundResource(mButtonConnetcDevice);
        setButtonSelectionBackgroundResource(mButtonSettings);
        
        setButtonSelectionTransparentBackgroundResource(mButtonLogout);

        return layout;
    }

    /**
     * The host activity calls this again from onResume so a changed avatar or name shows on
     * return. It needs onCreateView to have run, because it uses both views.
     */
    public void doReloadAvatar() {
        doLoadAvatarInImageView(getActivity(), mImageViewAvatar, null);
        mTextViewName.setText(SBBasePreferences.getUserAuthFirstName(getActivity(), ""));

    }

    /**
     * Static so other screens can reuse it. It starts the avatar task, and when the task finishes
     * it asks SBAvatar to fill the image view whatever the task result was. callback may be null,
     * as doReloadAvatar passes it.
     */
    public static void doLoadAvatarInImageView(final Context context, final ImageView imageView, final com.squareup.picasso.Callback callback) {
        AsyncTaskLoadUserProfileAvatarGet asyncTaskLoadUserProfileAvatarGet = new AsyncTaskLoadUserProfileAvatarGet(context);
        asyncTaskLoadUserProfileAvatarGet.setOnTaskFinishedListener(new AsyncTaskLoadUserProfileAvatarGet.OnTaskUserProfileAvatarGetFinishedListener() {
            @Override
            public void OnTaskUserProfileAvatarGetFinished(THTTPResult tHTTPResult, SBAvatar sbAvatar) {
                // context and imageView are captured when the task starts and checked when it
                // ends; a null for either skips the update.
                if ((context != null) && (imageView != null)) {
                    SBAvatar.setAvatarToImageView(context, imageView, callback);
                }
            }
        });

        asyncTaskLoadUserProfileAvatarGet.doStartTask();
    }

    private void doSetButtonBackground() {

    }

    /**
     * Both lock changes are skipped until setUp has stored the DrawerLayout.
     */
    public void enableSwipe() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void disableSwipe() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        // The toggle draws the toolbar's drawer icon and receives the drawer's open, close and
        // slide events.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
                // The click is dispatched here rather than in onClick so the next screen starts
                // only after the drawer has closed. The pending view is then cleared so a later
                // swipe-close does not fire it again. drawerListener is non-null at this point,
                // because callListener records a click only when a listener is set.
                if (mViewForClick != null) {
                    drawerListener.onDrawerItemSelected(mViewForClick, mTypeForClick);
                    mViewForClick = null;
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The toolbar fades to half opacity as the drawer opens: offset 0 gives alpha 1,
                // and offset 1 (fully open) gives 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        // This replaces any listener set earlier on the DrawerLayout with the toggle.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after setUp returns, on the layout's queue, and sets the
        // toggle icon to match whether the drawer is open or closed.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }

    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the fields set in onCreateView, and a view that
        // matches none is ignored.
        if (v == mButtonMealPlanner) {
            callListener(v, FRAGMENT_MEAL_PLANNER);
        } else if (v == mButtonFitnessTracker) {
            callListener(v, FRAGMENT_FITNESS_TRACKER);
        } else if (v == mButtonArticles) {
            callListener(v, FRAGMENT_ARTICLES);
        } else if (v == mButtonLogout) {
            callListener(v, FRAGMENT_LOGOUT);
        } else if (v == mButtonExpersBooks) {
            callListener(v, FRAGMENT_EXPERT_BOOKS);
        } else if (v == mButtonMeasurements) {
            callListener(v, FRAGMENT_MEASUREMENTS);
        } else if (v == mButtonSettings) {
            callListener(v, FRAGMENT_SETTINGS);
        } else if (v == mButtonConnetcDevice) {
            callListener(v, FRAGMENT_CONNECTED_DEVICES);
        } else if (v == mButtonDashboard) {
            callListener(v, FRAGMENT_DASHBOARD);
        } else if (v == mButtonFoodTracker) {
            callListener(v, FRAGMENT_FOOD_TRACKER);
        }
    }
    
    /**
     * Every helper from here down picks its drawable by API level: a state-list selector before
     * Lollipop (API 21), and a ripple drawable from Lollipop on.
     */
    public static void setButtonSelectionGreenBackgroundResource(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundResource(R.drawable.selector_menu_selector_green);
        } else {
            v.setBackgroundResource(R.drawable.ripple_menu_selector_green);
        }
    }

    public static void setButtonSelectionSolidOrangeBackgroundResource(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundResource(R.drawable.selector_button_solid_orange);
        } else {
            v.setBackgroundResource(R.drawable.ripple_button_orange);
        }
    }
    
    /**
     * Below Lollipop this shares the plain solid-orange selector, so the rounded corners appear
     * only in the ripple version.
     */
    public static void setButtonSelectionSolidOrangeRoundedBackgroundResource(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundResource(R.drawable.selector_button_solid_orange);
        } else {
            v.setBackgroundResource(R.drawable.ripple_button_orange_round_corners);
        }
    }
    
    public static void setButtonSelectionSolidBlueBackgroundResource(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundResource(R.drawable.selector_button_solid_blue);
        } else {
            v.setBackgroundResource(R.drawable.ripple_button_blue);
        }
    }
    
    public static void setButtonSelectionSolidGreenBackgroundResource(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundResource(R.drawable.selector_button_solid_green);
        } else {
            v.setBackgroundResource(R.drawable.ripple_button_green);
        }
    }
    
    public static void setButtonSelectionOrangeBackgroundResource(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundResource(R.drawable.selector_menu_selector_orange);
        } else {
            v.setBackgroundResource(R.drawable.ripple_menu_selector_orange);
        }
    }
    
    public static void setButtonSelectionBackgroundResource(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundResource(R.drawable.selector_menu_selector);
        } else {
            v.setBackgroundResource(R.drawable.ripple_menu_selector);
        }
    }
    
    public static void setButtonSelectionTransparentBackgroundResource(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundResource(R.drawable.selector_button_transparent);
        } else {
            v.setBackgroundResource(R.drawable.ripple_button_transparent);
        }
    }
    
    /**
     * From Lollipop on this uses the same ripple as the solid-green helper; only the pre-Lollipop
     * selector differs.
     */
    public static void setButtonSelectionSolidGreenNoCornersBackgroundResource(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            v.setBackgroundResource(R.drawable.selector_button_solid_green_no_corners);
        } else {
            v.setBackgroundResource(R.drawable.ripple_button_green);
        }
    }
}
