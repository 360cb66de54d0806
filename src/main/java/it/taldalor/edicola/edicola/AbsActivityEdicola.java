/*
 * Base newsstand screen that opens issues only after an authorization step run off the main
 * thread. Each apriIssue and startFlipper overload ends in authIssue, which stores the request in
 * fields, shows a cancelable progress dialog, locks orientation and starts a thread on this
 * Runnable. run() opens a downloaded copy directly or asks the sso_login service. compleAction
 * then posts the outcome to the main-thread handler, which opens the issue in Flipper or calls the
 * subclass's openPaywall. The request fields and progressDialog are shared by the UI thread, the
 * worker and the posted task, and onResume clears them; onCreate may also launch the edition
 * chooser and the ASO prompt, whose results return through onActivityResult.
 */
package it.taldalor.edicola.edicola;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import it.taldalor.DSApplication;
import it.taldalor.downloader.call.CallHandler;
import it.taldalor.edicola.ActivityReload;
import it.taldalor.edicola.ActivityWebview;
import it.taldalor.edicola.aso.ASOActivity;
import it.taldalor.edicola.aso.AsoManager;
import it.taldalor.edicola.sceltaedizione.ActivitySceltaEdizione;
import it.taldalor.flipper.Flipper;
import it.taldalor.flipper.summary.ActivitySummary;
import it.taldalor.gele.GeleParams;
import it.taldalor.gele.models.LoginResponse;
import it.taldalor.gele.stats.Stats;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.EditionList;
import it.taldalor.hydra.SummaryArticle;
import it.taldalor.hydra.newsstand.Issue;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.utility.FullScreenActivity;
import it.taldalor.utility.Utility;

public abstract class AbsActivityEdicola extends FullScreenActivity implements Runnable {

    private static final String TAG = "AbsActivityEdicola";

    /**
     * Request fields set by authIssue and read both by the worker thread and by the task posted
     * from compleAction; onResume nulls most of them.
     */
    protected String newspaper;
    protected String issue;
    protected String edition;
    protected String issueNumber;
    protected String page;
    protected String articleId;
    protected boolean offline = false;
    /**
     * Passes the page field rather than a value from the issue, so the page last requested is
     * reused, which is null after onResume.
     */
    public void apriIssue(Issue issue) {
        startFlipper(issue.getNewspaper(), issue.getIssue(), issue.getNumber(), issue.getEdition(), page, null, false);
    }

    /**
     * Always forces a fresh authorization, even when a downloaded copy exists, and uses the page
     * field as the page. When this is called from onActivityResult, posting defers the work until
     * after that call returns. This matters because onResume, which Android runs after
     * onActivityResult, clears progressDialog and the request fields that authIssue sets.
     */
    public void apriIssueArticoloFromSummary(final String newspaper, final String issue, final String edition, final String issueNumber, final String articleId, final boolean push) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                authIssueFromSummary(newspaper, issue, edition, issueNumber, page, articleId, push, true);
            }
        });
    }

    public void apriIssue(String newspaper, String issue, String edition, String page) {
        startFlipper(newspaper, issue, edition, page);
    }
    public void apriIssueWithNumber(String newspaper, String issue, String edition, String number, String page) {
        startFlipper(newspaper, issue, number, edition, page, null,false);
    }

    public void startFlipper(String newspaper, String issue, String edition, String page) {
        startFlipper(newspaper,issue,edition,page,null);
    }

    public void startFlipper(final String newspaper, final String issue, final String edition, final String page,final String articleId) {
        startFlipper(newspaper, issue, edition, page, articleId, false);
    }

    public void startFlipper(final String newspaper, final String issue, final String edition, final String page,final String articleId, final boolean push) {
        // Without a number, the issue number is passed on as an empty string.
        startFlipper(newspaper,issue,"",edition,page,articleId,push);
    }

    public void startFlipper(final String newspaper, final String issue, final String number, final String edition, final String page,final String articleId, final boolean push) {
        authIssue(newspaper, issue, edition, number, page, articleId, push);
    }

    /**
     * Opens Flipper directly and skips authorization; compleAction calls this once authorization
     * succeeds.
     */
    public void openIssue(String newspaper, String issue, String edition, String page, String articleId,boolean push) {
        Flipper.startActivity(this, newspaper, issue, edition, page,articleId, push);
    }

    /**
     * Called on the main thread when the login service answers that the issue is not authorized.
     */
    public abstract void openPaywall(String newspaper, String edition, String issueId, String issueNumber);

    protected abstract void openWebview(String url, boolean flag);

    private Handler handler;

    /**
     * Any dialog left from an earlier request is dismissed first. The new dialog is cancelable,
     * and cancelling it nulls progressDialog through the listener, so run() drops its result.
     */
    private void authIssue(String newspaper, final String issue, String edition, final String number, String page, String articleId, boolean push) {
        this.newspaper = newspaper;
        this.issue = issue;
        this.issueNumber = number;
        this.edition = edition;
        this.page = page;
        this.articleId = articleId;
        this.push = push;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Caricamento in corso...");
        progressDialog.show();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AbsActivityEdicola.this.progressDialog = null;
                if (!Utility.isNormalScreen(AbsActivityEdicola.this)) {
                    Utility.releaseOrientation(AbsActivityEdicola.this);
                }
            }
        });
        // Orientation stays locked for the length of the request; the dismiss listener above
        // releases it only when Utility.isNormalScreen is false.
        Utility.lockOrientation(AbsActivityEdicola.this);

        // Runs run() below on a new worker thread.
        authThread = new Thread(this);
        authThread.start();
    }

    private Thread authThread;

    private boolean push;

    /**
     * Set only through authIssueFromSummary and cleared by run(), so one forced check applies to
     * one request.
     */
    private boolean forceCheckAuth = false;

    private void authIssueFromSummary(final String newspaper, String issue, String edition, String issueNumber, String page, String articleId, boolean push, boolean forceCheckAuth) {
        this.forceCheckAuth = forceCheckAuth;
        authIssue(newspaper, issue, edition, issueNumber, page, articleId, push);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created on the main thread before super.onCreate, so posted tasks run there; onDestroy
        // removes its callbacks and nulls it.
        handler = new Handler();
        DSApplication app = DSApplication.getInstance(this);
        // On first creation, offline comes from the application. After recreation, offline and the
        // edition list both come from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            offline = app.isOffline();
        } else {
            offline = savedInstanceState.getBoolean("ARG_OFFLINE", false);
            EditionList editionList = (EditionList) savedInstanceState.getSerializable(DSApplication.ARG_EDITIONS_LIST);
            app.setEditionLists(editionList);
        }
        // The edition chooser opens only when online with more than one edition, and
        // NewsstandContainer records that it was shown. When those conditions fail the flag stays
        // unset, so the check repeats on the next creation.
        if (!NewsstandContainer.isChoosen(this)) {
            if (!offline && app.getEditionLists() != null && app.getEditionLists().getSize() > 1) {
                startActivityForResult(ActivitySceltaEdizione.getIntent(this, true), ActivitySceltaEdizione.REQUEST_CODE);
                NewsstandContainer.setChoosen(this);
            }
        }
        super.onCreate(savedInstanceState);
        // The ASO prompt may be launched right after the chooser; both answers come back through
        // onActivityResult.
        loadASOView();
    }

    private void loadASOView() {
        if(AsoManager.getManager(this).isASOAvailable()) {
            startActivityForResult(new Intent(this, ASOActivity.class), ASOActivity.REQUEST_CODE);
        }
    }

    public void openWebview(String url) {
        ActivityWebview.startActivityUrl(this, url);
    }

    @Override
    public void run() {
        // Runs on the worker thread. The local issue declared below shadows the field, so the
        // field is read as this.issue.
        boolean openFlipper;
        boolean showPaywall;
        boolean networkError;

        Issue issue = ConfigurationDB.getInstance(this).getDownloadedIssue(newspaper, this.issue, edition);
        // A downloaded copy opens without a network call unless forceCheckAuth is set. Otherwise
        // the login answer picks one outcome: an authorized answer opens the issue and a refused
        // one shows the paywall. A null response sets networkError, and then the posted task only
        // dismisses the dialog.
        if (openFlipper = (issue != null) && !forceCheckAuth) {
            showPaywall = false;
            networkError = false;
        } else {
            String authUrl = DSApplication.getInstance(this).getService("sso_login");
            LoginResponse loginResponse = CallHandler.call(this,
                    authUrl,
                    GeleParams.getJSONIssue(this, this.issue, edition),
                    LoginResponse.class);
            openFlipper = (loginResponse != null) && loginResponse.isAuth();
            showPaywall = (loginResponse != null) && !loginResponse.isAuth();
            networkError = loginResponse == null;
            if (openFlipper) {
                Stats.openDownloadCompleted(this, newspaper, edition);
            }
        }
        // Cleared whatever the outcome, so the next request uses the downloaded copy again.
        forceCheckAuth = false;
        // A null dialog means the user cancelled it or onResume cleared it, and the outcome is
        // dropped.
        if (progressDialog != null) {
            compleAction(openFlipper, showPaywall, networkError);
        }
    }

    private void compleAction(final boolean openFlipper, final boolean showPaywall, boolean networkError) {
        // run() is on the worker thread, so UI work goes back through the main-thread handler,
        // unless onDestroy has dropped it.
        Handler handler = this.handler;
        if (handler == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The request fields are read when this task runs on the main thread, not when
                // run() finished.
                if (openFlipper) {
                    openIssue(newspaper, issue, edition, page, articleId, push);
                } else {
                    if (showPaywall) {
                        openPaywall(newspaper, edition, GeleParams.issueToIssueID(issue), issueNumber);
                    }
                }
                // Dismissal fires the listener set in authIssue, which nulls progressDialog and
                // may release orientation.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore branch in onCreate.
        outState.putBoolean("ARG_OFFLINE", offline);
        DSApplication app = DSApplication.getInstance(this);
        outState.putSerializable(DSApplication.ARG_EDITIONS_LIST, app.getEditionLists());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; a worker still running afterwards finds progressDialog null and
        // skips compleAction.
        newspaper = null;
        edition = null;
        issue = null;
        page = null;
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        // Removing pending tasks and nulling the handler makes compleAction return without posting
        // after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    protected void reload() {
        startActivityForResult(ActivityReload.getIntentReload(this), ActivityReload.REQUEST_CODE);
    }

    /**
     * The summary screen's chosen article comes back through onActivityResult under
     * ActivitySummary.REQUEST_CODE.
     */
    public void apriSommario(String newspaper, String edition, String issue, String issueNumber, String version) {
        Intent intent = new Intent(this, ActivitySummary.class);
        intent.putExtra(ActivitySummary.ARG_SUMMARY_VERSION, version);
        intent.putExtra(ActivitySummary.ARG_SUMMARY_NEWSPAPER, newspaper);
        intent.putExtra(ActivitySummary.ARG_SUMMARY_EDITION, edition);
        intent.putExtra(ActivitySummary.ARG_SUMMARY_ISSUE, issue);
        intent.putExtra(ActivitySummary.ARG_SUMMARY_ISSUE_NUMBER, issueNumber);
        startActivityForResult(intent, ActivitySummary.REQUEST_CODE);
    }

    private ProgressDialog progressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == ASOActivity.REQUEST_CODE && data!=null){
                String link = data.getStringExtra("url");
                if (link.startsWith("dsh://openAppStoreProduct")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName())));
                    }
                } else if (link.startsWith("mailto:")){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }else {
                    openWebview(link);
                }
            } else if (requestCode == ActivitySummary.REQUEST_CODE && data != null) {
                // The selected article's id, with the newspaper, issue, edition and number extras,
                // reopens the issue at that article with authorization forced.
                SummaryArticle article = (SummaryArticle) data.getSerializableExtra(ActivitySummary.ARG_SUMMARY_ARTICLE);
                apriIssueArticoloFromSummary(data.getStringExtra(ActivitySummary.ARG_SUMMARY_NEWSPAPER),
                        data.getStringExtra(ActivitySummary.ARG_SUMMARY_ISSUE), data.getStringExtra(ActivitySummary.ARG_SUMMARY_EDITION),
                        data.getStringExtra(ActivitySummary.ARG_SUMMARY_ISSUE_NUMBER), article.getId(), false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
