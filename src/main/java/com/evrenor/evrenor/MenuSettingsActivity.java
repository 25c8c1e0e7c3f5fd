/*
 * Shows the settings rows in a vertical RecyclerView through SBRecycleViewAdapterMenuSettings and
 * turns a tapped position into the screen to start. Positions 0 to 2 start ProfileActivity,
 * GadgetIntegrationActivity and HelpActivity, and any other position does nothing.
 */
package com.evrenor.evrenor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterMenuSettings;
import com.evrenor.evrenor.bases.SBBaseActivity;

/**
 * Settings menu. Its rows follow R.array.MenuSettingsTitles: profile, connected devices, help and
 * the version row, which opens nothing.
 */
public class MenuSettingsActivity extends SBBaseActivity implements SBRecycleViewAdapterMenuSettings.OnMenuSettingsItemClickListener {
    //row positions, in the order of R.array.MenuSettingsTitles
    private static final int ROW_PROFILE = 0;
    private static final int ROW_CONNECTED_DEVICES = 1;
    private static final int ROW_HELP = 2;

    public static void doRunActivity(Context context) {
        Intent intent = new Intent(context, MenuSettingsActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an instance already in the task instead of
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_settings);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        // LinearLayoutManager lays the rows out as a single vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        SBRecycleViewAdapterMenuSettings adapter = new SBRecycleViewAdapterMenuSettings(this);
        // The activity is the adapter's click listener, so taps arrive in OnMenuSettingsItemClick
        // as adapter positions.
        adapter.setOnMenuSettingsItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_menu_settings, menu);
        return true;
    }

    @Override
    public void OnMenuSettingsItemClick(int position) {
        switch (position) {
            case ROW_PROFILE:
                ProfileActivity.doRunActivity(this);
                break;
            case ROW_CONNECTED_DEVICES:
                // Started without a result request, so GadgetIntegrationActivity reloads its
                // profile after each change instead of finishing.
                GadgetIntegrationActivity.doRunActivity(this);
                break;
            case ROW_HELP:
                // Opens the walkthrough again, and leaving it through Skip or Start saves the
                // watched flag again.
                HelpActivity.doRunActivity(this);
                break;
            // Covers the version row and any position past the three above.
            default:
                break;
        }
    }
}
