/*
 * Shows one e-book page at a time in an AdapterViewFlipper. onCreate starts AsyncTaskLoadEBook for
 * the id in EXTRA_EBOOK_ID and shows a spinner whose button can cancel the load.
 * OnTaskEBookFinished closes the spinner, reports errors, sets the subtitle and fills the flipper
 * with a page adapter sized to the screen. The previous and next buttons then move the flipper one
 * page back or forward.
 */
package com.evrenor.evrenor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.Button;

import com.evrenor.evrenor.adapters.flips.SBFlipAdapterBookPages;
import com.evrenor.evrenor.asynctask.AsyncTaskLoadEBook;
import com.evrenor.evrenor.bases.SBBaseActivity;
import com.evrenor.evrenor.bases.SBNetWork;
import com.evrenor.evrenor.models.SBEBook;
import com.evrenor.evrenor.models.THTTPResult;
import com.evrenor.evrenor.utils.SBProgressUtils;
import com.evrenor.evrenor.utils.SBSizeUtils;

/**
 * E-book reader: loads the book by id and flips through its pages with the previous and next
 * buttons.
 */
public class BookActivity extends SBBaseActivity implements AsyncTaskLoadEBook.OnTaskEBookFinishedListener, View.OnClickListener {
    /**
     * Intent key for the e-book id; when it is absent, onCreate passes 0 to the loader.
     */
    public static final String EXTRA_EBOOK_ID = "EXTRA_EBOOK_ID";

    private AdapterViewFlipper mPagesFlipper;
    private Button mPreviousButton;
    private Button mNextButton;
    private ProgressDialog mProgressDialog;

    /**
     * Starts the reader for ebookId, which travels as an int extra under EXTRA_EBOOK_ID.
     */
    public static void doRunActivity(Context context, int ebookId) {
        Intent intent = new Intent(context, BookActivity.class);
        intent.putExtra(EXTRA_EBOOK_ID, ebookId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        mPagesFlipper = (AdapterViewFlipper) findViewById(R.id.flipperPages);
        mPreviousButton = (Button) findViewById(R.id.buttonPreviousPage);
        mPreviousButton.setOnClickListener(this);
        mNextButton = (Button) findViewById(R.id.buttonNextPage);
        mNextButton.setOnClickListener(this);

        // The task is final so that the dialog's anonymous cancel handler below can reach it; it
        // is started before the dialog is built and shown.
        final AsyncTaskLoadEBook task = new AsyncTaskLoadEBook(this, getIntent().getIntExtra(EXTRA_EBOOK_ID, 0));
        task.setOnTaskFinishedListener(this);
        task.doStartTask();

        // The spinner's button only calls doCancelTask; the task's finished callback is then
        // handled as the -1 case in OnTaskEBookFinished.
        mProgressDialog = SBProgressUtils.newInstanceSpinner(this, getResources().getString(R.string.dialog_please_wait),
                getResources().getString(R.string.dialog_data_is_loading),
                getResources().getString(R.string.dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        task.doCancelTask();
                    }
                });
        mProgressDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_books, menu);
        return true;
    }

    @Override
    public void OnTaskEBookFinished(THTTPResult result, SBEBook sbEBook) {
        // The spinner is dismissed first, before any outcome is looked at.
        mProgressDialog.dismiss();
        // -1 is a cancelled load: the stored copy of the book is shown then
        if (result.code != THTTPResult.SUCCESS_CODE && result.code != -1)
            SBNetWork.doShowDecodedErrorDescription(result, this, result.description);

        // After an error is shown, the code still goes on to take the title and pages from
        // sbEBook.
        setToolBarSubtitle(sbEBook.ebook_title);
        // Pages are laid out for the current screen size that SBSizeUtils reports.
        mPagesFlipper.setAdapter(new SBFlipAdapterBookPages(this, sbEBook, SBSizeUtils.getScreenSize(this)));
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, so they are told apart by reference.
        if (v == mPreviousButton) {
            mPagesFlipper.showPrevious();
        }
        else if (v == mNextButton) {
            mPagesFlipper.showNext();
        }
    }
}
