/*
 * Lists the sport courses of one day; each row shows the course icon, its name, and the time spent
 * formatted as mm:ss or hh:mm:ss. Rows with a non-zero time are tinted with the burn color and the
 * rest are gray. Tapping a row opens SportExercisesActivity for that course and the adapter's
 * date, but only when that date falls before the start of tomorrow.
 */
package com.evrenor.evrenor.adapters.lists;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.SportExercisesActivity;
import com.evrenor.evrenor.bases.SBFragmentDrawer;
import com.evrenor.evrenor.customViews.SBImageView;
import com.evrenor.evrenor.models.SBSportCourse;
import com.evrenor.evrenor.utils.SBDateUtils;

import java.util.Calendar;

public class SBRecycleViewAdapterSportDairy extends RecyclerView.Adapter<SBRecycleViewAdapterSportDairy.ViewHolder> {

    public static int TYPE_PAST = 0;
    public static int TYPE_PRESENT = 1;
    public static int TYPE_FUTURE = 2;

    SBSportCourse[] mSports;
    Context mLocalContext;
    /**
     * The day this list belongs to, stored as a double; it is turned into a calendar through
     * SBDateUtils when a row is tapped and is also passed to the opened activity.
     */
    double mDt;

    public SBRecycleViewAdapterSportDairy(SBSportCourse[] sports, Activity cx, double dt) {

        mSports = sports;
        mLocalContext = cx;
        mDt = dt;
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageButton imageButton;
        TextView
                textViewName,
                textViewTime;
        LinearLayout
                linearLayoutRoot;
        SBImageView imageView;

        public ViewHolder(View v) {
            super(v);

            imageButton = (ImageButton) v.findViewById(R.id.imageButton);
            textViewName = (TextView) v.findViewById(R.id.textViewName);
            textViewTime = (TextView) v.findViewById(R.id.textViewTime);
            linearLayoutRoot = (LinearLayout) v.findViewById(R.id.linearLayoutRoot);
            imageView = (SBImageView) v.findViewById(R.id.imageView);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sport_dairy, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final SBSportCourse item = mSports[position];

        // No image is set here when the icon URL is null or empty.
        if (item.sportcourse_icon != null && item.sportcourse_icon.length() > 0) {
            holder.imageView.setImageFromUrl(item.sportcourse_icon);
        }

        int colorForList;
        Calendar cal = SBDateUtils.getTodayCalendar();

        String time_string = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        holder.imageView.setImageScale(ImageView.ScaleType.FIT_CENTER);


        // A course counts as done when any time at all was recorded for it.
        boolean done = item.sportcourse_time != 0;

        if (done) {

            colorForList = mLocalContext.getResources().getColor(R.color.colorActivityDashboardCircleBurn);
        }
        else {

            colorForList = mLocalContext.getResources().getColor(R.color.colorActivityDashboardGrayButtonBackground);
        }

        SBFragmentDrawer.setButtonSelectionOrangeBackgroundResource(holder.linearLayoutRoot);
        holder.linearLayoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String strDt = SBDateUtils.doubleToString(mDt);

                Calendar cal = SBDateUtils.dateStringToCalendar(strDt);
                Calendar todayCal = SBDateUtils.getTodayCalendar();
                // These steps move todayCal to midnight at the start of tomorrow, so any time on
                // today or an earlier day passes the check below.
                todayCal.set(Calendar.HOUR_OF_DAY, 0);
                todayCal.set(Calendar.MINUTE, 0);
                todayCal.set(Calendar.SECOND, 0);
                todayCal.set(Calendar.MILLISECOND, 0);
                todayCal.add(Calendar.DATE, 1);
                // only days up to and including today can be opened
                if (cal.getTimeInMillis() < todayCal.getTimeInMillis()) {

                    SportExercisesActivity.doRunActivity(mLocalContext, item.sportcourse_id, mDt, item.sportcourse_name, item.sportcourse_icon);
                }
            }
        });
        holder.textViewTime.setTextColor(colorForList);
        holder.imageView.setColorFilter(colorForList);
        holder.textViewName.setText(item.sportcourse_name);

        int minutes;
        int seconds;

        // sportcourse_time is in minutes
        int totalSeconds = (int) (item.sportcourse_time * 60);
        // For example, 75.5 minutes gives 4530 seconds, which is 1 hour, 15 minutes and 30
        // seconds, shown as 01:15:30; the int cast drops any fractional second.
        int hours   = totalSeconds / 3600;
        minutes = (totalSeconds % 3600) / 60;
        seconds = totalSeconds % 60;

        // The hours field appears only when there is at least one full hour, so 12.25 minutes
        // shows as 12:15.
        if (hours > 0) {
            time_string = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        else {
            time_string = String.format("%02d:%02d", minutes, seconds);
        }

        holder.textViewTime.setText(time_string);
    }

    @Override
    public int getItemCount() {
        // A null array yields an empty list.
        return (mSports != null) ? mSports.length : 0;
    }
}
