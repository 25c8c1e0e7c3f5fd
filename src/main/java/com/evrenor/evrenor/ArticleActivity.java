/*
 * Shows one article: onCreate reads the SBArticle passed in the launching intent and fills the
 * title, HTML content and thumbnail from it at once. It then starts an AsyncTaskLoadArticle for
 * the same article_id behind a cancellable progress dialog. When the task calls back, the
 * delivered article replaces mArticle, the same fill routine runs again, and only then is the
 * dialog dismissed.
 */
package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterArticle;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadArticle;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.customViews.SBImageView;
import com.evrenor.evrenor.models.SBArticle;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

public class ArticleActivity extends SBBaseActivity implements AsyncTaskLoadArticle.OnTaskArticleFinishedListener {
    /**
     * Key shared by doRunActivity and onCreate; the article travels as a Serializable extra under
     * it.
     */
    private static final String EXTRA_PARAM = "EXTRA_PARAM";

    SBArticle mArticle;
    TextView mTextViewContent;
    TextView mTextViewTitle;
    ProgressDialog mProgressDialog;
    SBImageView mImageView;

    public static void doRunActivity(Context context, SBArticle article) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra(EXTRA_PARAM, article);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // getExtras() is non-null only when the intent carries extras, as one built by
        // doRunActivity does. mArticle must be set here because both load calls below dereference
        // it.
        mArticle =  (SBArticle) this.getIntent().getExtras().getSerializable(EXTRA_PARAM);

        mTextViewContent = (TextView) findViewById(R.id.textViewContent);
        mTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
        mImageView = (SBImageView) findViewById(R.id.imageView);
        // The read-more link and delimiter views in this layout are hidden on this screen.
        TextView textView = (TextView) findViewById(R.id.textViewReadMore);
        textView.setVisibility(View.GONE);
        textView = (TextView) findViewById(R.id.textViewDelimiter);
        textView.setVisibility(View.GONE);

        // Cached fields are shown first so the screen is filled while the network load runs;
        // loadDataFromNet then reads mArticle.article_id.
        loadDataFromVariable();
        loadDataFromNet();
    }

    private void loadDataFromNet(){
        // Declared final so the cancel button's anonymous listener can call doCancelTask on this
        // same task.
        final AsyncTaskLoadArticle asyncTaskLoadArticle = new AsyncTaskLoadArticle(this, mArticle.article_id);
        mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading),
                getResources().getString(R.string.dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        asyncTaskLoadArticle.doCancelTask();
                    }
                });
        mProgressDialog.show();
        // The listener is registered before the task starts, so completion reaches
        // OnTaskArticleFinished.
        asyncTaskLoadArticle.setOnTaskFinishedListener(this);
        asyncTaskLoadArticle.doStartTask();
    }

    private void loadDataFromVariable(){
        //
        // Set height
        //
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        // Uses the same height computation as the article list adapter for the image view.
        layoutParams.height = SBRecycleViewAdapterArticle.getImageHeight(this);
        mImageView.setLayoutParams(layoutParams);

        // Html.fromHtml turns markup in the title and body into styled text rather than showing
        // raw tags.
        mTextViewTitle.setText(Html.fromHtml(mArticle.article_title));
        mTextViewContent.setText(Html.fromHtml(mArticle.article_content));
        mImageView.setImageFromUrl(mArticle.thumbnail, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_article, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnTaskArticleFinished(THTTPResult thhttpResult, SBArticle article) {
        // thhttpResult is not inspected; whatever article the task delivers becomes mArticle and
        // is rendered before the dialog closes.
        mArticle = article;
        loadDataFromVariable();
        mProgressDialog.dismiss();
    }
}
