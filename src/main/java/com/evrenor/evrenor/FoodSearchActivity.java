package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrenor.evrenor.asynctask.AsyncTaskLoadFoodSearch;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.models.SBFoodSearch;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

/**
 * Sends a typed query to the server search through AsyncTaskLoadFoodSearch, shows a spinner
 * while the request runs and lists the found products by name below the search view.
 */
public class FoodSearchActivity extends SBBaseActivity
implements AsyncTaskLoadFoodSearch.OnTaskFoodSearchFinishedListener
{
    ProgressDialog mProgressDialog;
    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_search);


        SearchView searchView = (SearchView) findViewById(R.id.SearchView);
        SearchManager searchManager = (SearchManager) getSystemService(this.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mListView = (ListView) findViewById(R.id.foodSearchListView);
        onNewIntent(getIntent());

        setTopMenuGreenScheme();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_food_search, menu);
        return true;
    }


    /**
     * Only ACTION_SEARCH intents start a load. Any other new intent is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String q = intent.getStringExtra(SearchManager.QUERY);
            doLoadFoodDairyFromNet(q);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    private void doLoadFoodDairyFromNet(String value) {


        // An open spinner is reused, so a second search made while one is loading does not open
        // another dialog.
        if (mProgressDialog == null) {
            mProgressDialog = SBProgressUtils.newInstanceSpinner(
                    this,
                    getResources().getString(R.string.dialog_please_wait),
                    getResources().getString(R.string.dialog_data_is_loading),
                    "",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }
            );
            mProgressDialog.show();
        }
        // The query text is passed as given; 0 is the third argument to the task.
        AsyncTaskLoadFoodSearch task = new AsyncTaskLoadFoodSearch(this, value, 0);
        task.setOnTaskFinishedListener(this);
        task.doStartTask();
    }

    /**
     * Closes and clears the spinner whatever the result, so the next search creates a new one,
     * and lists the rows it is handed by name in place of the previous search's.
     */
    @Override
    public void OnTaskFoodSearchFinished(THTTPResult result, SBFoodSearch[] sbFoodSearchs) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        String[] names = new String[sbFoodSearchs.length];
        for (int i = 0; i < sbFoodSearchs.length; i++) {
            names[i] = sbFoodSearchs[i].foodsearch_name;
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
