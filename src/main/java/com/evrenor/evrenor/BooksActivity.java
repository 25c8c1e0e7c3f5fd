/*
 * Lists e-books: onCreate sets up the RecyclerView and calls doLoadEBookList, which starts
 * AsyncTaskLoadEBooks and shows a cancellable progress dialog. The task's callback passes the
 * array to CreateAdapter. CreateAdapter builds SBRecycleViewAdapterBooks in the background,
 * attaches it on the UI thread and closes the dialog. Tapping a book opens BookActivity with only
 * that book's ebook_id.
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

import com.evrenor.evrenor.adapters.lists.SBRecycleViewAdapterBooks;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadEBooks;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.models.SBEBook;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;

public class BooksActivity extends SBBaseActivity implements AsyncTaskLoadEBooks.OnTaskEBooksFinishedListener, SBRecycleViewAdapterBooks.OnBookItemClickListener {
    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;
    ProgressDialog mProgressDialog;

    public static void doRunActivity(Context context) {
        Intent intent = new Intent(context, BooksActivity.class);
        // CLEAR_TOP plus SINGLE_TOP reuses an instance already in the task and clears the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycleView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        doLoadEBookList();
    }

    private void doLoadEBookList() {
        // Declared final so the dialog's cancel listener can call doCancelTask on this task.
        final AsyncTaskLoadEBooks asyncTaskLoadEBooks = new AsyncTaskLoadEBooks(this, 0, 0);
        asyncTaskLoadEBooks.setOnTaskFinishedListener(this);
        asyncTaskLoadEBooks.doStartTask();

        //
        // Show progress dialog
        //
        mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading),
                getResources().getString(R.string.dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        asyncTaskLoadEBooks.doCancelTask();
                    }
                });
        mProgressDialog.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_books, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnTaskEBooksFinished(THTTPResult thhttpResult, SBEBook[] sbEbooks) {
        // thhttpResult is not inspected; the array goes straight into adapter construction.
        doCreateAdapter(sbEbooks);
    }

    private void doCreateAdapter(SBEBook[] sbEbooks) {
        BooksActivity.CreateAdapter task = new BooksActivity.CreateAdapter();
        task.execute(sbEbooks);
    }

    @Override
    public void OnBookItemClick(SBEBook ebook) {
        // Only the id is passed, unlike ArticlesActivity, which hands over the whole article
        // object.
        BookActivity.doRunActivity(this, ebook.ebook_id);
    }

    /**
     * doInBackground constructs the adapter off the UI thread; onPostExecute runs on the UI
     * thread, where setting the adapter and dismissing the dialog are allowed.
     */
    private class CreateAdapter extends AsyncTask<SBEBook[], Void, SBRecycleViewAdapterBooks> {
        int _id;

        @Override
        protected SBRecycleViewAdapterBooks doInBackground(SBEBook[]... params) {
            SBRecycleViewAdapterBooks adapter = new SBRecycleViewAdapterBooks(params[0], BooksActivity.this);
            adapter.setOnBookItemClickListener(BooksActivity.this);
            return adapter;
        }

        @Override
        protected void onPostExecute(SBRecycleViewAdapterBooks result) {
            super.onPostExecute(result);

            mRecyclerView.setAdapter(result);
            // Expects the dialog opened in doLoadEBookList. The field is nulled once the dialog
            // is dismissed.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
