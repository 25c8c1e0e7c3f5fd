/*
 * Lists articles in a RecyclerView with three filter buttons that map to the types "all",
 * "fitness" and "food". On first creation the "all" list is fetched through AsyncTaskLoadArticles.
 * Later button taps read synchronously from SBArticle.getArticles on the UI thread instead. Both
 * paths end in doCreateAdapter, which builds the adapter on a background AsyncTask, attaches it on
 * the UI thread, and then dismisses and clears the shared mProgressDialog. Tapping a row opens
 * ArticleActivity with that article.
 */
package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterArticle;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadArticles;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.models.SBArticle;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

public class ArticlesActivity extends SBBaseActivity implements AsyncTaskLoadArticles.OnTaskArticlesFinishedListener, SBRecycleViewAdapterArticle.OnArticleItemClickListener {
    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;
    Button   mButtonAll;
    Button   mButtonFitnes;
    Button   mButtonNutrition;
    ProgressDialog mProgressDialog;

    public static void doRunActivity(Context context) {
        Intent intent = new Intent(context, ArticlesActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing instance in the task has the activities
        // above it cleared and is reused rather than recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mButtonAll = (Button) findViewById(R.id.buttonAll);
        mButtonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAllActive();
                // The "all" key selects the unfiltered query in doLoadListFromDB.
                doLoadListFromDB("all");
            }
        });

        mButtonFitnes = (Button) findViewById(R.id.buttonFitnes);
        mButtonFitnes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFitnesActive();
                doLoadListFromDB("fitness");
            }
        });

        mButtonNutrition = (Button) findViewById(R.id.buttonNutrition);
        mButtonNutrition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNutritionActive();
                // The Nutrition button filters with the type string "food", not "nutrition".
                doLoadListFromDB("food");
            }
        });

        // Initial state: All is highlighted and the list comes from the network task, not from the
        // local getArticles path used by the buttons.
        setAllActive();
        doLoadArticleList("all");
    }

    /**
     * A new dialog is made only when mProgressDialog is null. A non-null field means an earlier
     * load's dialog is still open, because onPostExecute clears it. For example, tapping Fitness
     * while the first network load is running reuses that dialog instead of stacking a second. A
     * dialog created here has an empty button label and a no-op handler, so it offers no cancel
     * action.
     */
    private void doLoadListFromDB(String type){
        if (mProgressDialog == null){
            mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait),
                    getResources().getString(R.string.dialog_data_is_loading),
                    "",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            mProgressDialog.show();
        }
        SBArticle[] sbArticlesArray;
        // The match ignores case, so "ALL" also takes the unfiltered overload; any other string is
        // passed through as a type filter.
        if (type.equalsIgnoreCase("all")){
            sbArticlesArray = SBArticle.getArticles(this);
        }else{
            sbArticlesArray = SBArticle.getArticles(this, type);
        }
        doCreateAdapter(sbArticlesArray);
    }

    private void setAllActive(){
        setActiveButton(mButtonAll);
        setInactiveButton(mButtonFitnes);
        setInactiveButton(mButtonNutrition);
    }

    private void setFitnesActive(){
        setInactiveButton(mButtonAll);
        setActiveButton(mButtonFitnes);
        setInactiveButton(mButtonNutrition);
    }

    private void setNutritionActive(){
        setInactiveButton(mButtonAll);
        setInactiveButton(mButtonFitnes);
        setActiveButton(mButtonNutrition);
    }

    private void doLoadArticleList(String type) {
        // Declared final so the cancel listener below can reach it. The dialog is assigned after
        // doStartTask, and its cancel button stops this task.
        final AsyncTaskLoadArticles articles = new AsyncTaskLoadArticles(this, type, 0, 0);
        articles.setOnTaskFinishedListener(this);
        articles.doStartTask();

        //
        // Show progress dialog
        //
        mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading),
                getResources().getString(R.string.dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        articles.doCancelTask();
                    }
                });
        mProgressDialog.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_articles, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnTaskArticlesFinished(THTTPResult thhttpResult, SBArticle[] sbArticlesArray) {
        // Network results go through the same adapter path as the button-driven local loads.
        doCreateAdapter(sbArticlesArray);
    }

    /**
     * Each call starts its own CreateAdapter; with several in flight, each onPostExecute sets the
     * adapter, so the last one to finish decides what is shown.
     */
    private void doCreateAdapter(SBArticle[] sbArticlesArray){
        ArticlesActivity.CreateAdapter task = new ArticlesActivity.CreateAdapter();
        task.execute(sbArticlesArray);
    }

    /**
     * Builds the adapter in doInBackground, off the UI thread, and hands it to onPostExecute,
     * which runs on the UI thread where views may be touched.
     */
    private class CreateAdapter extends AsyncTask<SBArticle[], Void, SBRecycleViewAdapterArticle> {
        int _id;

        @Override
        protected SBRecycleViewAdapterArticle doInBackground(SBArticle[]... params) {
            SBRecycleViewAdapterArticle adapter = new SBRecycleViewAdapterArticle(params[0], ArticlesActivity.this);
            adapter.setOnArticleItemClickListener(ArticlesActivity.this);
            return adapter;
        }

        @Override
        protected void onPostExecute(SBRecycleViewAdapterArticle result) {
            super.onPostExecute(result);

            mRecyclerView.setAdapter(result);
            // The null check covers a dialog already dismissed and cleared by an earlier
            // CreateAdapter, such as one started by a quick second tap.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * setAllActive, setFitnesActive and setNutritionActive each mark one button active with this
     * and the other two inactive.
     */
    private void setActiveButton(Button button){
        button.setTextColor(getResources().getColor(android.R.color.white));
        button.setBackgroundResource(R.drawable.layer_list_button_article);
    }

    private void setInactiveButton(Button button){
        button.setTextColor(getResources().getColor(R.color.colorActivityArticlesInactiveTextColor));
        button.setBackgroundResource(R.color.colorPrimary);
    }

    @Override
    public void OnArticleItemClick(SBArticle article) {
        // The whole SBArticle is passed, so the detail screen can render it before its own network
        // load returns.
        ArticleActivity.doRunActivity(this, article);
    }
}
