/*
 * Shows an issue's table of contents and returns the article the user picks. If the launching
 * intent carries a Summary, it is shown directly. Otherwise the summary is fetched off the main
 * thread with CallHandler, using the newspaper, edition, issue and version extras, and the result
 * is handed back to the main thread through mHandler. An empty or failed summary shows the error
 * view instead of the list. A tap finishes with RESULT_OK, returning the article plus the
 * newspaper, edition, issue and issue-number extras; the version is used only for the request.
 */
package it.taldalor.flipper.summary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.taldalor.downloader.call.CallHandler;
import it.taldalor.hydra.HydraParams;
import it.taldalor.hydra.Summary;
import it.taldalor.hydra.SummaryArticle;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;

import java.util.HashMap;

public class ActivitySummary extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static final String ARG_SUMMARY = "ARG_SUMMARY";
    public static final String ARG_SUMMARY_NEWSPAPER = "ARG_SUMMARY_NEWSPAPER";
    public static final String ARG_SUMMARY_EDITION = "ARG_SUMMARY_EDITION";
    public static final String ARG_SUMMARY_ISSUE = "ARG_SUMMARY_ISSUE";
    public static final String ARG_SUMMARY_ISSUE_NUMBER = "ARG_SUMMARY_ISSUE_NUMBER";
    public static final String ARG_SUMMARY_ARTICLE = "ARG_SUMMARY_ARTICLE";
    public static final String ARG_SUMMARY_VERSION = "ARG_SUMMARY_VERSION";

    public static final int REQUEST_CODE = 10001;

    private String mNewspaper;
    private String mEdition;
    private String mIssue;
    private String mIssueNumber;
    private String mVersion;

    private Summary mSummary;

    private Handler mHandler;

    private ListView mListView;
    private ProgressBar mProgress;
    private TextView mErrorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sommario);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Any extra that is absent stays null, and with no Summary those null identifiers go into
        // the request.
        if (getIntent() != null) {
            mSummary = (Summary) getIntent().getSerializableExtra(ARG_SUMMARY);
            mNewspaper= (String) getIntent().getSerializableExtra(ARG_SUMMARY_NEWSPAPER);
            mEdition = (String) getIntent().getSerializableExtra(ARG_SUMMARY_EDITION);
            mIssue = (String) getIntent().getSerializableExtra(ARG_SUMMARY_ISSUE);
            mIssueNumber = (String) getIntent().getSerializableExtra(ARG_SUMMARY_ISSUE_NUMBER);
            mVersion = (String) getIntent().getSerializableExtra(ARG_SUMMARY_VERSION);
        }
        // Created in onCreate, so the handler is bound to the main looper and the runnables it
        // posts may touch views.
        mHandler = new Handler();

        mListView = (ListView) findViewById(R.id.list_articles);
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        mProgress = (ProgressBar) findViewById(R.id.progress);
        mErrorMessage = (TextView) findViewById(R.id.error_message);

        if (mSummary != null) {
            // A supplied Summary with a null or empty article list goes straight to the error
            // view, with no network call.
            if (mSummary.getArticles() == null || mSummary.getArticles().size() == 0) {
                showErrorMessage();
            } else {
                initList();
            }
        } else {
            loadSummary();
        }
    }

    private void initList() {
        AdapterSummary adapterSummary = new AdapterSummary(mSummary.getArticles(), this);
        mListView.setAdapter(adapterSummary);
    }

    private void loadSummary() {
        showProgress();
        // CallHandler.call returns its result directly, so the call is kept off the main thread.
        Thread thread = new Thread(loadSummaryTask);
        thread.start();
    }

    private Runnable loadSummaryTask = new Runnable() {
        @Override
        public void run() {
            String endpoint = getString(R.string.hydra_endpoint);

            HashMap<String, String> params =
                    HydraParams.getSummary(ActivitySummary.this, mNewspaper, mEdition, mIssue, mVersion);

            // mSummary is written here on the worker thread and read by the posted runnable on the
            // main thread.
            mSummary = CallHandler.call(ActivitySummary.this, endpoint, params, Summary.class);
            DSLog.d("SUMMARY", "Summary result is = " + mSummary);

            // View updates go back through mHandler after a 300 ms delay, and a null summary or
            // one without articles shows the error view.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    if (mSummary != null &&
                            mSummary.getArticles() != null &&
                            mSummary.getArticles().size() > 0) {
                        initList();
                    } else {
                        showErrorMessage();
                    }
                }
            }, 300L);
        }
    };

    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Hides the list so that only the error text remains; the progress bar is hidden separately.
     */
    private void showErrorMessage() {
        mErrorMessage.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same article list the adapter was built from, so each row matches
        // one article.
        SummaryArticle article = mSummary.getArticles().get(position);

        Intent intent = new Intent();
        intent.putExtra(ARG_SUMMARY_NEWSPAPER, mNewspaper);
        intent.putExtra(ARG_SUMMARY_EDITION, mEdition);
        intent.putExtra(ARG_SUMMARY_ISSUE, mIssue);
        intent.putExtra(ARG_SUMMARY_ISSUE_NUMBER, mIssueNumber);
        intent.putExtra(ARG_SUMMARY_ARTICLE, article);

        // The caller gets the picked article together with the identifiers this screen was opened
        // with.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_sommario, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Closing from the menu finishes without setResult, so the caller gets
            // RESULT_CANCELED.
            case R.id.menu_chiudi:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
