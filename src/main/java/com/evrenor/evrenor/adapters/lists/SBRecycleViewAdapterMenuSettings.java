/*
 * Builds a settings menu list from two parallel string-array resources, titles and subtitles, and
 * passes the tapped row position to OnMenuSettingsItemClickListener. The constructor appends the
 * app's version name to the last title before any row is bound.
 */
package com.evrenor.evrenor.adapters.lists;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.bases.SBFragmentDrawer;

public class SBRecycleViewAdapterMenuSettings extends RecyclerView.Adapter<SBRecycleViewAdapterMenuSettings.ViewHolder> {

    String[] mTitles;
    String[] mSubTitles;
    Context mLocalContext;

    private OnMenuSettingsItemClickListener mMenuSettingsItemClickListener;
    public interface OnMenuSettingsItemClickListener {
        void OnMenuSettingsItemClick(int position);
    }

    public void setOnMenuSettingsItemClickListener(OnMenuSettingsItemClickListener listener) {
        mMenuSettingsItemClickListener = listener;
    }

    public SBRecycleViewAdapterMenuSettings(Activity activity) {
        mLocalContext = activity;
        // mSubTitles is indexed by title position, so it needs at least as many entries as
        // mTitles.
        this.mTitles = mLocalContext.getResources().getStringArray(R.array.MenuSettingsTitles);
        mSubTitles = mLocalContext.getResources().getStringArray(R.array.MenuSettingsSubTitles);
        // If the package lookup throws NameNotFoundException, the stack trace is printed and the
        // last title keeps its resource text.
        try {
            String version = mLocalContext.getPackageManager().getPackageInfo(mLocalContext.getPackageName(), 0).versionName;
            mTitles[mTitles.length - 1] += " " + version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        TextView textViewSubTitle;
        LinearLayout linearLayoutRoot;
        public ViewHolder(View v) {
            super(v);
            textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
            textViewSubTitle = (TextView) v.findViewById(R.id.textViewSubtitle);
            linearLayoutRoot = (LinearLayout) v.findViewById(R.id.linearLayoutRoot);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_menu_settings, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textViewTitle.setText(mTitles[position]);
        String subtitle = mSubTitles[position];
        // Only subtitles longer than one character are shown. An empty or one-character entry,
        // such as a lone space, hides the subtitle view and clears its text so that a recycled row
        // shows nothing stale.
        if (subtitle != null && subtitle.length() > 1) {
            holder.textViewSubTitle.setText(subtitle);
            holder.textViewSubTitle.setVisibility(View.VISIBLE);
        }
        else {
            holder.textViewSubTitle.setText("");
            holder.textViewSubTitle.setVisibility(View.GONE);
        }
        // Uses the plain selection background, not the green one used by the food lists.
        SBFragmentDrawer.setButtonSelectionBackgroundResource(holder.linearLayoutRoot);
        holder.linearLayoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMenuSettingsItemClickListener != null) {
                    // Reports the bound position, so callers depend on the order of the title
                    // array resource.
                    mMenuSettingsItemClickListener.OnMenuSettingsItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the titles array.
        return mTitles.length;
    }
}
