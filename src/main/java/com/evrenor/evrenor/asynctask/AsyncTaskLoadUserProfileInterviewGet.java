/*
 * Fetches the user's profile interview from the server on a background thread and, when the reply
 * has the success code, copies each JSON field into SBBasePreferences through parseUserData. A
 * caller builds the wrapper with a Context, may set a listener, then calls doStartTask. The result
 * reaches the listener on the main thread through onPostExecute. parseUserData is static and the
 * PUT task also calls it, so both paths store the server's reply the same way.
 */
package com.evrenor.evrenor.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evrenor.evrenor.bases.SBBasePreferences;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.THTTPResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskLoadUserProfileInterviewGet {

    /**
     * Called only when the task ends normally; a cancelled AsyncTask runs onCancelled instead of
     * onPostExecute, so the listener hears nothing.
     */
    public interface OnTaskProfileInterviewGetFinishedListener {
        void OnTaskProfileInterviewGetFinished(THTTPResult res);
    }

    /**
     * Null means nobody is told. doCallListener reads this field when the task finishes, so the
     * listener may be set after doStartTask as long as that happens before completion.
     */
    private OnTaskProfileInterviewGetFinishedListener mTaskFinishedListener = null;
    public void setOnTaskFinishedListener(OnTaskProfileInterviewGetFinishedListener listener) {
        mTaskFinishedListener = listener;
    }

    Context mContext = null;

    public AsyncTaskLoadUserProfileInterviewGet(Context context) {
        this.mContext = context;
    }

    /**
     * Never throws. A malformed string or any missing required key raises JSONException, which is
     * only printed, so setters before the failing key keep their new values and all later ones are
     * skipped. For example, a reply without "fitness" stores the fifteen sizes and exercises but
     * leaves fitness and every later value unchanged.
     */
    public static void parseUserData(Context context, String jsonString) {

        try {
            JSONObject js = new JSONObject(jsonString);

            // Each size is read as a double and narrowed to float. The same body part is kept
            // separately in cm, ft and in, with no conversion between units here.
            SBBasePreferences.setUserProfileInterviewNeck_size_cm(context, (float)js.getDouble("neck_size_cm"));
            SBBasePreferences.setUserProfileInterviewBust_size_cm(context, (float)js.getDouble("bust_size_cm"));
            SBBasePreferences.setUserProfileInterviewWaist_size_cm(context, (float)js.getDouble("waist_size_cm"));
            SBBasePreferences.setUserProfileInterviewHips_size_cm(context, (float)js.getDouble("hips_size_cm"));
            SBBasePreferences.setUserProfileInterviewBiceps_size_cm(context, (float)js.getDouble("biceps_size_cm"));

            SBBasePreferences.setUserProfileInterviewNeck_size_ft(context, (float)js.getDouble("neck_size_ft"));
            SBBasePreferences.setUserProfileInterviewBust_size_ft(context, (float)js.getDouble("bust_size_ft"));
            SBBasePreferences.setUserProfileInterviewWaist_size_ft(context, (float)js.getDouble("waist_size_ft"));
            SBBasePreferences.setUserProfileInterviewHips_size_ft(context, (float)js.getDouble("hips_size_ft"));
            SBBasePreferences.setUserProfileInterviewBiceps_size_ft(context, (float)js.getDouble("biceps_size_ft"));

            SBBasePreferences.setUserProfileInterviewNeck_size_in(context, (float)js.getDouble("neck_size_in"));
            SBBasePreferences.setUserProfileInterviewBust_size_in(context, (float)js.getDouble("bust_size_in"));
            SBBasePreferences.setUserProfileInterviewWaist_size_in(context, (float)js.getDouble("waist_size_in"));
            SBBasePreferences.setUserProfileInterviewHips_size_in(context, (float)js.getDouble("hips_size_in"));
            SBBasePreferences.setUserProfileInterviewBiceps_size_in(context, (float)js.getDouble("biceps_size_in"));

            // These answers are stored as ints; a value that cannot be coerced to a number throws
            // and ends the parse.
            SBBasePreferences.setUserProfileInterviewExercises(context, js.getInt("exercises"));
            SBBasePreferences.setUserProfileInterviewFitness(context, js.getInt("fitness"));
            SBBasePreferences.setUserProfileInterviewDay_eat(context, js.getInt("day_eat"));
            SBBasePreferences.setUserProfileInterviewBreakfast(context, js.getInt("breakfast"));
            SBBasePreferences.setUserProfileInterviewCook(context, js.getInt("cook"));
            SBBasePreferences.setUserProfileInterviewPublic_eat(context, js.getInt("public_eat"));
            SBBasePreferences.setUserProfileInterviewVegetarian(context, js.getInt("vegetarian"));
            // Unlike the other answers, the start date is stored as a double, not narrowed to
            // float or int.
            SBBasePreferences.setUserProfileInterviewProgram_start_date(context, js.getDouble("program_start_date"));
            SBBasePreferences.setUserProfileInterviewSport(context, js.getInt("sport"));
            SBBasePreferences.setUserProfileInterviewFavorite_products(context, js.getString("favorite_products"));
            SBBasePreferences.setUserProfileInterviewNo_favorite_products(context, js.getString("no_favorite_products"));
            // optString is the only lenient read here: a missing "allergy_products" stores an
            // empty string instead of ending the parse, while the getString calls around it throw
            // on a missing key.
            SBBasePreferences.setUserProfileInterviewAllergy_products(context, js.optString("allergy_products"));
            SBBasePreferences.setUserProfileInterviewAverage_sleep_hours(context, js.getInt("average_sleep_hours"));
            SBBasePreferences.setUserProfileInterviewAlcohol(context, js.getInt("alcohol"));
            SBBasePreferences.setUserProfileInterviewSmoking(context, js.getInt("smoking"));
            SBBasePreferences.setUserProfileInterviewTime_togo_sleep(context, js.getInt("time_togo_sleep"));
            SBBasePreferences.setUserProfileInterviewWorking_mode(context, js.getInt("working_mode"));
            SBBasePreferences.setUserProfileInterviewPresence_diseases(context, js.getInt("presence_diseases"));
            SBBasePreferences.setUserProfileInterviewDiseases(context, js.getInt("diseases"));
            SBBasePreferences.setUserProfileInterviewOther_diseases(context, js.getString("other_diseases"));
            SBBasePreferences.setUserProfileInterviewPregnant(context, js.getInt("pregnant"));
            SBBasePreferences.setUserProfileInterviewFeed_baby_breasted(context, js.getInt("feed_baby_breasted"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds only the latest task; a second doStartTask replaces it without cancelling the first,
     * and a new instance is needed because an AsyncTask can execute only once.
     */
    LoadProfileInterview mLCP =null;
    public void doStartTask() {
        mLCP = new LoadProfileInterview();
        mLCP.execute();
    }
    public void doCancelTask() {
        // cancel(true) may interrupt the running request; onPostExecute is then skipped, so the
        // listener is not called.
        if ((mLCP != null) && (!mLCP.isCancelled()))
            mLCP.cancel(true);
    }


    private class LoadProfileInterview extends AsyncTask<Void, Void, THTTPResult> {
        public LoadProfileInterview() {

        }

        @Override
        protected THTTPResult doInBackground(Void... values) {
            // Runs off the main thread, so both the request and any preference writes happen
            // there.
            THTTPResult res = SBNetWork.getData(SBNetWork.getURLUserProfileInterview(mContext));
            // Only a success-code reply is parsed; any other code is returned unchanged and
            // preferences are left untouched.
            if (res.code == THTTPResult.SUCCESS_CODE)
            {
                AsyncTaskLoadUserProfileInterviewGet.parseUserData(mContext, res.description);
            }
            return res;
        }

        @Override
        protected void onPostExecute(THTTPResult res) {
            super.onPostExecute(res);
            doCallListener(res);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void doCallListener(THTTPResult res) {
        if (mTaskFinishedListener != null)
            mTaskFinishedListener.OnTaskProfileInterviewGetFinished(res);
    }

}
