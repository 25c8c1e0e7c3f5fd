/*
 * Shows the user's profile as a list of rows and lets the user edit contacts, password, avatar,
 * training days, questionnaire and subscriptions. The rows are drawn by doShowProfile, which keeps
 * the profile it drew in mSbUserProfile so that each edit dialog can prefill its fields from it.
 * Every edit dialog is built in code, and its OK button starts one server task. A successful
 * answer either redraws the rows from the returned profile or runs doLoadProfile again. All tasks
 * share a single progress dialog field through doShowProgress and doHideProgress.
 */
package com.evrenor.evrenor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadChangePass;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserProfile;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserProfileAvatarPost;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserProfileInterviewGet;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserProfileInterviewPut;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserProfileSport;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserProfileSubscribe;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadUserProfileUpdate;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.bases.SBFragmentDrawer;
import com.evrenor.evrenor.customViews.SBProfileListItem;
import com.evrenor.evrenor.models.SBSubscription;
import com.evrenor.evrenor.models.SBTrainingDays;
import com.evrenor.evrenor.models.SBUserProfile;
import com.evrenor.evrenor.models.SBUserProfileInterview;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.ErrorUtils;
import com.evrenor.evrenor.utils.SBProgressUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormatSymbols;
import java.util.ArrayList;

/**
 * The user's profile (drawer avatar). Rows are filled from the stored profile first and again when
 * AsyncTaskLoadUserProfile answers; the editable rows open plain dialogs for the profile tasks.
 */
public class ProfileActivity extends SBBaseActivity implements AsyncTaskLoadUserProfile.OnTaskUserProfileFinishedListener {
    /**
     * Request code passed to startActivityForResult for the image picker; onActivityResult acts
     * only on results carrying it.
     */
    static final int REQUEST_CODE_AVATAR = 1;

    ImageView mImageViewAvatar;
    SBProfileListItem mItemName, mItemEmail, mItemPhone, mItemPassword, mItemAvatar, mItemTrainingDays,
            mItemInterview, mItemSubscriptions, mItemBmi, mItemFat, mItemDaysToGoal, mItemMealPlan, mItemFitnessPlan;
    /**
     * Profile last drawn by doShowProfile; it is set in onCreate before any click listener can
     * fire, so the edit dialogs read their defaults from it without a null check.
     */
    SBUserProfile mSbUserProfile;
    /**
     * Questionnaire loaded by doLoadInterview; it is filled only after a successful GET and is
     * then edited and sent by doShowInterview.
     */
    SBUserProfileInterview mInterview;
    /**
     * Null means no spinner is showing; doShowProgress and doHideProgress are the only methods
     * that change it.
     */
    ProgressDialog mProgressDialog;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance of this activity already in the task and
     * finishes the activities above it, instead of stacking a second profile screen.
     */
    public static void doRunActivity(Context context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mImageViewAvatar = (ImageView) findViewById(R.id.imageViewProfileAvatar);
        mItemName = (SBProfileListItem) findViewById(R.id.profileItemName);
        mItemEmail = (SBProfileListItem) findViewById(R.id.profileItemEmail);
        mItemPhone = (SBProfileListItem) findViewById(R.id.profileItemPhone);
        mItemPassword = (SBProfileListItem) findViewById(R.id.profileItemPassword);
        mItemAvatar = (SBProfileListItem) findViewById(R.id.profileItemAvatar);
        mItemTrainingDays = (SBProfileListItem) findViewById(R.id.profileItemTrainingDays);
        mItemInterview = (SBProfileListItem) findViewById(R.id.profileItemInterview);
        mItemSubscriptions = (SBProfileListItem) findViewById(R.id.profileItemSubscriptions);
        mItemBmi = (SBProfileListItem) findViewById(R.id.profileItemBmi);
        mItemFat = (SBProfileListItem) findViewById(R.id.profileItemFat);
        mItemDaysToGoal = (SBProfileListItem) findViewById(R.id.profileItemDaysToGoal);
        mItemMealPlan = (SBProfileListItem) findViewById(R.id.profileItemMealPlan);
        mItemFitnessPlan = (SBProfileListItem) findViewById(R.id.profileItemFitnessPlan);

        // The image and the avatar row share one listener that opens a content picker for any
        // image type; the chosen image returns to onActivityResult under REQUEST_CODE_AVATAR.
        View.OnClickListener avatarClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_AVATAR);
            }
        };
        mImageViewAvatar.setOnClickListener(avatarClick);
        mItemAvatar.setOnClickListener(avatarClick);
        // The email and phone rows open the same dialog, which edits both values together.
        View.OnClickListener contactsClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEditContacts();
            }
        };
        mItemEmail.setOnClickListener(contactsClick);
        mItemPhone.setOnClickListener(contactsClick);
        mItemPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangePassword();
            }
        });
        mItemTrainingDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEditTrainingDays();
            }
        });
        mItemInterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLoadInterview();
            }
        });
        mItemSubscriptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEditSubscriptions();
            }
        });

        SBFragmentDrawer.doLoadAvatarInImageView(this, mImageViewAvatar, null);
        // The stored profile shows at once; the server's copy replaces it when it arrives.
        doShowProfile(new SBUserProfile(this));
        // The server request starts after the stored profile is drawn, so the stored values stay
        // visible while it runs.
        doLoadProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_books, menu);
        return true;
    }

    /**
     * Also run after the training-days and subscription tasks succeed, so the rows show what the
     * server saved; the spinner opens here and closes in OnTaskUserProfileFinished.
     */
    private void doLoadProfile() {
        AsyncTaskLoadUserProfile task = new AsyncTaskLoadUserProfile(this);
        task.setOnTaskFinishedListener(this);
        task.doStartTask();
        doShowProgress();
    }

    @Override
    public void OnTaskUserProfileFinished(THTTPResult tHTTPResult, SBUserProfile sbUserProfile) {
        // The result code is not checked: a null profile keeps the rows and mSbUserProfile as they
        // were, while any non-null profile is drawn.
        doHideProgress();
        if (sbUserProfile != null) {
            doShowProfile(sbUserProfile);
        }
    }

    private void doShowProfile(SBUserProfile profile) {
        // Must be assigned before the rows are filled, because getSubscription reads the
        // subscriptions from this field.
        mSbUserProfile = profile;
        mItemName.setItemCaption(R.string.activity_profile_name);
        // The name row is read-only and shows first and last name joined by one space.
        mItemName.setItemValue(profile.first_name + " " + profile.last_name);
        doSetEditItem(mItemEmail, R.string.activity_profile_email, profile.email);
        doSetEditItem(mItemPhone, R.string.activity_profile_phone, profile.phone);
        // The password, avatar and questionnaire rows carry no value text, only the caption and
        // the edit form.
        doSetEditItem(mItemPassword, R.string.activity_profile_password, "");
        doSetEditItem(mItemAvatar, R.string.activity_profile_avatar, "");
        // Training days appear as short weekday names built by getTrainingDaysText.
        doSetEditItem(mItemTrainingDays, R.string.activity_profile_training_days, getTrainingDaysText(profile.training_days));
        doSetEditItem(mItemInterview, R.string.activity_profile_interview, "");
        doSetEditItem(mItemSubscriptions, R.string.activity_profile_subscriptions, getSubscriptionsText(getSubscription()));
        doSetValueItem(mItemBmi, R.string.activity_profile_bmi, String.valueOf(profile.bmi));
        doSetValueItem(mItemFat, R.string.activity_profile_fat, String.valueOf(profile.fat));
        doSetValueItem(mItemDaysToGoal, R.string.activity_profile_days_to_goal, String.valueOf(profile.days_to_goal));
        doSetValueItem(mItemMealPlan, R.string.activity_profile_meal_plan, profile.program_meal_plan);
        doSetValueItem(mItemFitnessPlan, R.string.activity_profile_fitness_plan, profile.program_fitness_plan);
    }

    /**
     * Caption-plus-subcaption row for editable entries; a null subcaption is shown as an empty
     * string, then setItemEdit switches the item to its edit form.
     */
    private void doSetEditItem(SBProfileListItem item, int caption, String subcaption) {
        item.setItemCaption(caption);
        item.setItemSubcaption(subcaption == null ? "" : subcaption);
        item.setItemEdit();
    }

    /**
     * Caption-plus-value row for read-only entries; the subcaption gets -1, and a null value
     * becomes an empty string, while numbers arrive already turned into text by String.valueOf.
     */
    private void doSetValueItem(SBProfileListItem item, int caption, String value) {
        item.setItemCaption(caption);
        item.setItemSubcaption(-1);
        item.setItemValue(value == null ? "" : value);
    }

    /**
     * day_num runs 1 = Monday ... 7 = Sunday; Calendar numbers Sunday as 1, hence day % 7 + 1.
     */
    private static String getDayName(int day) {
        // Worked example: Monday is 1, so 1 % 7 + 1 = 2, the Calendar index of Monday; Sunday is
        // 7, so 7 % 7 + 1 = 1. A value of 8 wraps to 2 and also shows Monday. Names follow the
        // device's default locale.
        return new DateFormatSymbols().getShortWeekdays()[day % 7 + 1];
    }

    /**
     * Joins the day names in array order with ", ", so days 1 and 3 give "Mon, Wed" in an English
     * locale; a null array gives an empty string.
     */
    private String getTrainingDaysText(SBTrainingDays[] days) {
        StringBuilder sb = new StringBuilder();
        if (days != null) {
            for (SBTrainingDays day : days) {
                sb.append(sb.length() > 0 ? ", " : "").append(getDayName(day.day_num));
            }
        }
        return sb.toString();
    }

    private SBSubscription getSubscription() {
        // A profile without a subscription object falls back to a new SBSubscription built from
        // this context, so the subscription row and dialog get an object to read.
        return mSbUserProfile.subscriptions != null ? mSbUserProfile.subscriptions : new SBSubscription(this);
    }

    private String[] getSubscriptionNames() {
        // The order news, sport, food, general must match the flags in getSubscriptionsText and
        // the checked array and task arguments in doEditSubscriptions.
        return new String[]{getString(R.string.activity_profile_subscribe_news), getString(R.string.activity_profile_subscribe_sport),
                getString(R.string.activity_profile_subscribe_food), getString(R.string.activity_profile_subscribe_general)};
    }

    private String getSubscriptionsText(SBSubscription s) {
        String[] names = getSubscriptionNames();
        // Any non-zero flag counts as subscribed; for example, news 1, sport 0, food 1, general 0
        // lists the news and food names with ", " between them.
        int[] flags = {s.news, s.sport, s.food, s.general};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < flags.length; ++i) {
            if (flags[i] != 0) {
                sb.append(sb.length() > 0 ? ", " : "").append(names[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Appends one EditText with hint, initial text and input type to the dialog layout, and
     * returns it so the OK handler can read its text later.
     */
    private EditText doAddField(LinearLayout layout, int hint, String text, int inputType) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setText(text);
        editText.setInputType(inputType);
        layout.addView(editText);
        return editText;
    }

    private void doShowErrors(THTTPResult result) {
        // ErrorUtils may return null, in which case nothing is shown.
        AlertDialog errorDialog = ErrorUtils.alertDialogForHttpResult(this, result);
        if (errorDialog != null)
            errorDialog.show();
    }

    /**
     * Both fields start from mSbUserProfile; Cancel discards the edits, and OK sends both values
     * even if only one changed.
     */
    private void doEditContacts() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText email = doAddField(layout, R.string.activity_profile_email, mSbUserProfile.email,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText phone = doAddField(layout, R.string.activity_profile_phone, mSbUserProfile.phone, InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(this)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AsyncTaskLoadUserProfileUpdate task = new AsyncTaskLoadUserProfileUpdate(ProfileActivity.this,
                                email.getText().toString(), phone.getText().toString());
                        task.setOnTaskFinishedListener(new AsyncTaskLoadUserProfileUpdate.OnTaskUserProfileUpdateFinishedListener() {
                            @Override
                            public void OnTaskUserProfileUpdateFinished(THTTPResult res, SBUserProfile sbUserProfile) {
                                doHideProgress();
                                if (res.code == THTTPResult.SUCCESS_CODE) {
                                    // The profile returned by the update replaces the shown one
                                    // and mSbUserProfile, so the next dialog opens with the new
                                    // values.
                                    doShowProfile(sbUserProfile);
                                } else {
                                    doShowErrors(res);
                                }
                            }
                        });
                        task.doStartTask();
                        doShowProgress();
                    }
                }).show();
    }

    private void doChangePassword() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The password variation masks the typed characters in all three fields.
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        final EditText oldPass = doAddField(layout, R.string.activity_profile_old_password, "", password);
        final EditText newPass = doAddField(layout, R.string.activity_profile_new_password, "", password);
        final EditText repeatPass = doAddField(layout, R.string.activity_profile_repeat_password, "", password);
        new AlertDialog.Builder(this)
                .setTitle(R.string.activity_profile_password)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task stores the token the server hands back for the new password.
                        AsyncTaskLoadChangePass task = new AsyncTaskLoadChangePass(ProfileActivity.this);
                        task.setOnTaskFinishedListener(new AsyncTaskLoadChangePass.OnTaskChangePassFinishedListener() {
                            @Override
                            public void OnTaskChangePassFinished(THTTPResult result) {
                                doHideProgress();
                                // On success only a toast appears; no row shows the password, so
                                // the profile is not reloaded.
                                if (result.code == THTTPResult.SUCCESS_CODE) {
                                    Toast.makeText(ProfileActivity.this, R.string.activity_profile_password_changed, Toast.LENGTH_LONG).show();
                                } else {
                                    doShowErrors(result);
                                }
                            }
                        });
                        // The three values are passed unchanged, in the order old, new, repeat.
                        task.doStartTask(oldPass.getText().toString(), newPass.getText().toString(), repeatPass.getText().toString());
                        doShowProgress();
                    }
                }).show();
    }

    private void doEditTrainingDays() {
        // Index i in names and checked stands for day_num i + 1, so getDayName yields names from
        // Monday to Sunday.
        final String[] names = new String[7];
        final boolean[] checked = new boolean[7];
        for (int i = 0; i < 7; ++i) {
            names[i] = getDayName(i + 1);
        }
        if (mSbUserProfile.training_days != null) {
            for (SBTrainingDays day : mSbUserProfile.training_days) {
                // Day numbers outside 1 to 7 are skipped, which keeps the array index in range.
                if (day.day_num >= 1 && day.day_num <= 7) {
                    checked[day.day_num - 1] = true;
                }
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.activity_profile_training_days)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Records each tick in the shared array, which the OK handler reads to
                        // build the request.
                        checked[which] = isChecked;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Collects the ticked days in ascending order: Monday and Thursday ticked
                        // set checked[0] and checked[3], hence workoutDays {1, 4}. With no ticks,
                        // an empty array is sent.
                        ArrayList<Integer> days = new ArrayList<Integer>();
                        for (int i = 0; i < 7; ++i) {
                            if (checked[i]) {
                                days.add(i + 1);
                            }
                        }
                        int[] workoutDays = new int[days.size()];
                        for (int i = 0; i < workoutDays.length; ++i) {
                            workoutDays[i] = days.get(i);
                        }
                        // The task itself shows the server's warning and errors.
                        AsyncTaskLoadUserProfileSport task = new AsyncTaskLoadUserProfileSport(ProfileActivity.this, workoutDays);
                        task.setOnTaskFinishedListener(new AsyncTaskLoadUserProfileSport.OnTaskLoadUserProfileSportFinishedListener() {
                            @Override
                            public void OnTaskLoadUserProfileSportFinished(THTTPResult res) {
                                // No spinner is shown for this task; only a success reloads the
                                // profile, and that reload brings up the spinner.
                                if (res.code == THTTPResult.SUCCESS_CODE) {
                                    doLoadProfile();
                                }
                            }
                        });
                        task.doStartTask();
                    }
                }).show();
    }

    private void doEditSubscriptions() {
        SBSubscription s = getSubscription();
        // Prechecks each box from the current subscription flags, non-zero meaning checked.
        final boolean[] checked = {s.news != 0, s.sport != 0, s.food != 0, s.general != 0};
        new AlertDialog.Builder(this)
                .setTitle(R.string.activity_profile_subscriptions)
                .setMultiChoiceItems(getSubscriptionNames(), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The four booleans go in the order news, sport, food, general, the same
                        // order as getSubscriptionNames.
                        AsyncTaskLoadUserProfileSubscribe task = new AsyncTaskLoadUserProfileSubscribe(ProfileActivity.this,
                                checked[0], checked[1], checked[2], checked[3]);
                        task.setOnTaskFinishedListener(new AsyncTaskLoadUserProfileSubscribe.OnTaskLoadUserProfileSubscribeFinishedListener() {
                            @Override
                            public void OnTaskLoadUserProfileSubscribeFinished(THTTPResult res) {
                                // As with training days, no spinner runs for this task, and only a
                                // success triggers the reload that redraws the subscription row; a
                                // failure leaves the rows unchanged.
                                if (res.code == THTTPResult.SUCCESS_CODE) {
                                    doLoadProfile();
                                }
                            }
                        });
                        task.doStartTask();
                    }
                }).show();
    }

    /**
     * Each tap on the row fetches the questionnaire again before the form opens.
     */
    private void doLoadInterview() {
        AsyncTaskLoadUserProfileInterviewGet task = new AsyncTaskLoadUserProfileInterviewGet(this);
        task.setOnTaskFinishedListener(new AsyncTaskLoadUserProfileInterviewGet.OnTaskProfileInterviewGetFinishedListener() {
            @Override
            public void OnTaskProfileInterviewGetFinished(THTTPResult res) {
                doHideProgress();
                if (res.code == THTTPResult.SUCCESS_CODE) {
                    // The answers are read by building SBUserProfileInterview from this context,
                    // not from res.
                    mInterview = new SBUserProfileInterview(ProfileActivity.this);
                    // The questionnaire's workout days are never stored; send the profile's training
                    // days with it so a save keeps them.
                    if (mInterview.workout_week_days == null) {
                        mInterview.workout_week_days = new ArrayList<Integer>();
                        // The list is filled only when the questionnaire carries none, with each
                        // training day contributing its day_num.
                        for (SBTrainingDays day : SBTrainingDays.getTrainingDays(ProfileActivity.this, 0)) {
                            mInterview.workout_week_days.add(day.day_num);
                        }
                    }
                    doShowInterview();
                } else {
                    doShowErrors(res);
                }
            }
        });
        task.doStartTask();
        doShowProgress();
    }

    /**
     * The questionnaire's free-text answers in one form; Save sends the whole questionnaire with them.
     */
    private void doShowInterview() {
        // Only four text fields are shown, prefilled from mInterview; the questionnaire's other
        // fields still travel in the object sent on Save.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText favorite = doAddField(layout, R.string.activity_profile_interview_favorite_products,
                mInterview.favorite_products, InputType.TYPE_CLASS_TEXT);
        final EditText noFavorite = doAddField(layout, R.string.activity_profile_interview_no_favorite_products,
                mInterview.no_favorite_products, InputType.TYPE_CLASS_TEXT);
        final EditText allergy = doAddField(layout, R.string.activity_profile_interview_allergy_products,
                mInterview.allergy_products, InputType.TYPE_CLASS_TEXT);
        final EditText diseases = doAddField(layout, R.string.activity_profile_interview_other_diseases,
                mInterview.other_diseases, InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(this)
                .setTitle(R.string.activity_profile_interview)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.activity_profile_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The edits are copied into mInterview only on Save, so Cancel leaves it
                        // as loaded.
                        mInterview.favorite_products = favorite.getText().toString();
                        mInterview.no_favorite_products = noFavorite.getText().toString();
                        mInterview.allergy_products = allergy.getText().toString();
                        mInterview.other_diseases = diseases.getText().toString();
                        AsyncTaskLoadUserProfileInterviewPut task = new AsyncTaskLoadUserProfileInterviewPut(ProfileActivity.this);
                        task.setOnTaskFinishedListener(new AsyncTaskLoadUserProfileInterviewPut.OnTaskProfileInterviewFinishedListener() {
                            @Override
                            public void OnTaskProfileInterviewFinished(THTTPResult res) {
                                doHideProgress();
                                // A successful save shows nothing and reloads nothing; only errors
                                // are reported.
                                if (res.code != THTTPResult.SUCCESS_CODE) {
                                    doShowErrors(res);
                                }
                            }
                        });
                        task.doStartTask(mInterview);
                        doShowProgress();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the avatar request when the picker returned OK with a content URI; a
        // cancelled pick or an empty result does nothing.
        if (requestCode == REQUEST_CODE_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(data.getData());
                // Decodes the whole image at full size; decodeStream returns null for data it
                // cannot decode.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally whether decoding succeeded or not.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Nothing is uploaded when no bitmap could be read.
            if (bitmap == null) {
                return;
            }
            AsyncTaskLoadUserProfileAvatarPost task = new AsyncTaskLoadUserProfileAvatarPost(this);
            task.setOnTaskFinishedListener(new AsyncTaskLoadUserProfileAvatarPost.OnTaskUserProfileAvatarPostFinishedListener() {
                @Override
                public void OnTaskUserProfileAvatarPostFinished(THTTPResult tHTTPResult) {
                    doHideProgress();
                    if (tHTTPResult.code == THTTPResult.SUCCESS_CODE) {
                        // After a successful upload, both the header image here and the drawer's
                        // avatar are reloaded; a failed upload only hides the spinner.
                        SBFragmentDrawer.doLoadAvatarInImageView(ProfileActivity.this, mImageViewAvatar, null);
                        // The drawer fragment is looked up by id and may be absent, hence the null
                        // check.
                        SBFragmentDrawer drawer = (SBFragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
                        if (drawer != null) {
                            drawer.doReloadAvatar();
                        }
                    }
                }
            });
            task.doStartTask(bitmap);
            doShowProgress();
        }
    }

    /**
     * Creates and shows a spinner only when none is showing, so a second call while one task runs
     * does nothing; with two tasks in flight, the first to finish hides the spinner for both.
     */
    private void doShowProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait),
                    getResources().getString(R.string.dialog_data_is_loading), "", null);
            mProgressDialog.show();
        }
    }

    /**
     * Dismisses and drops the spinner so the next doShowProgress builds a new one; with no spinner
     * showing it does nothing.
     */
    private void doHideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
