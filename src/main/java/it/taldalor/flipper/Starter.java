/*
 * Fetches the timone for one newspaper, edition and issue with a POST to the hydra endpoint on a
 * background thread. It caches the raw response under the app's files folder and falls back to
 * that cache when the request or parse fails. It then starts the Downloader, shows the cover once
 * it is available and counts finished pages through the OnDownload callbacks. After one finished
 * page it syncs the issue record in ConfigurationDB and returns RESULT_OK with the timone, article
 * id and push flag. Back presses, errors or a missing timone stop the download and return
 * RESULT_CANCELED.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.download.OnDownload;
import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.HydraParams;
import it.taldalor.hydra.newsstand.Issue;
import it.taldalor.network.NetworkUtility;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.FullScreenActivity;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.taldalor.utility.Utility;

import java.io.File;
import java.util.HashMap;

public class Starter extends FullScreenActivity implements Runnable {

    public static final String TAG = "Starter";

    public static final String ARG_NEWSPAPER = "ARG_NEWSPAPER";
    public static final String ARG_EDITION = "ARG_EDITION";
    public static final String ARG_ISSUE = "ARG_ISSUE";
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_ARTICLE_ID = "ARG_ARTICLE_ID";
    public static final String ARG_PUSH = "ARG_PUSH";
    public static final String ARG_TIMONE = "ARG_TIMONE";

    /**
     * The result is returned once this many pages are done, without waiting for the whole issue.
     */
    private static final int PAGINE_PRELOAD = 1;


    /**
     * Incremented by each pageCompleted callback and kept across recreation through the saved
     * state.
     */
    private int nPageCompleted = 0;
    /**
     * Static, so stopDownloader can interrupt it without an instance; it is set to null on destroy
     * and on stop.
     */
    private static Thread loader_thread;
    private String newspaper;
    private String edition;
    private String issue;
    private Timone timone;
    private ImageView imageView;
    /**
     * Makes the completion block run only once, even if more pages finish before the activity
     * closes.
     */
    private boolean last_check = false;
    private Downloader downloader;

    /**
     * Shared static value passed with every ad request made by FlipperAdv.
     */
    public static String OAS_CLIENTE_SYNC;
    private boolean push;

    /**
     * Request code used with startActivityForResult, so callers can match the result.
     */
    public static int REQUEST_CODE = 5002;


    /**
     * Copies only the article id, newspaper, edition, issue and push flag from the bundle;
     * ARG_PAGE is not passed on.
     */
    public static void startActivity(Activity context, Bundle config) {
        Intent intent = new Intent(context, Starter.class);
        intent.putExtra(ARG_ARTICLE_ID, config.getString(ARG_ARTICLE_ID));
        intent.putExtra(ARG_NEWSPAPER, config.getString(ARG_NEWSPAPER));
        intent.putExtra(ARG_EDITION, config.getString(ARG_EDITION));
        intent.putExtra(ARG_ISSUE, config.getString(ARG_ISSUE));
        intent.putExtra(ARG_PUSH, config.getBoolean(ARG_PUSH));
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_starter);
        newspaper = getIntent().getStringExtra(ARG_NEWSPAPER);
        edition = getIntent().getStringExtra(ARG_EDITION);
        issue = getIntent().getStringExtra(ARG_ISSUE);
        push = getIntent().getBooleanExtra(ARG_PUSH, false);
        imageView = (ImageView) findViewById(R.id.loader_imageview);
        // A restored timone skips the network fetch and goes straight to the downloader, using the
        // saved page count.
        if (savedInstanceState != null) {
            timone = (Timone) savedInstanceState.getSerializable(ARG_TIMONE);
            nPageCompleted = savedInstanceState.getInt("npagecompleted", 0);
        } else {
            overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
        }
        // The fetch starts only when no loader thread is set and no timone was restored.
        if (loader_thread == null && timone == null) {
            Log.d(TAG, "Start Thread Loader");
            loader_thread = new Thread(this);
            loader_thread.start();
        }

        if (timone != null) {
            startDownloader();
        }
        hide();
    }


    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the fade-out replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fetch if it is still running and clears the static reference, so a later
        // launch starts a new thread.
        if (loader_thread != null)
            loader_thread.interrupt();
        loader_thread = null;
    }

    @Override
    public void onBackPressed() {
        // Back cancels the load rather than just closing: the download stops and the result is
        // RESULT_CANCELED.
        closeInterrupted();
    }

    @Override
    public void run() {
        try {
            Context context = getApplicationContext();
            String URL_TIMONE = getString(R.string.hydra_endpoint);
            HashMap params = HydraParams.getTimone(context, newspaper, edition, issue);
            DSLog.e(TAG, "URL_TIMONE: " + URL_TIMONE);
            DSLog.e(TAG, "params: " + params);
            // The cache folder is files/issues/newspaper/issue/edition, with the issue before the
            // edition; it is created if absent.
            String path_json = context.getFilesDir().toString() + "/issues/"
                    + newspaper + "/" + issue + "/" + edition;
            Utility.getAppFolderPath(context);
            File folderExternalFile = new File(path_json);
            if (!folderExternalFile.exists())
                folderExternalFile.mkdirs();
            path_json += "/timone.json";
            File file_json = new File(path_json);
            String responseString = NetworkUtility.post(URL_TIMONE, params);
            try {
                DSLog.d(TAG, responseString);
                // The response is written to the cache only after it parses to a non-null timone,
                // so a bad reply does not overwrite the cached copy.
                timone = Timone.parse(responseString);
                if (timone != null) {
                    FileUtility.writeStringAsFile(responseString, path_json);
                }
            } catch (Exception e) {
                DSLog.e(TAG, "Errore nel parse del timone remoto");
            }

            // A parse failure or null result falls back to the cached file, if an earlier run left
            // one.
            if (timone == null) {
                // Prendo il timone locale
                try {
                    if (file_json.exists())
                        timone = Timone.parse(FileUtility.readFromFile(file_json));
                } catch (Exception e) {
                    DSLog.e(TAG, "Errore nella lettura del timone locale");
                }
            }

            if (timone != null) {
                startDownloader();
            } else {
                closeInterrupted();
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeInterrupted();
        }
    }

    private OnDownload onDownload = new OnDownload() {

        @Override
        public void started(int current, int total) {
        }

        @Override
        public void completed(Timone timone) {
        }

        @Override
        public void sqlCompleted(int current, int total) {
            // Once the SQLite file is downloaded, its geometries are loaded into this activity's
            // timone.
            String pathSQLite = timone.getPathSQLite(getApplicationContext());
            timone.setGeometries(SQLiteTimoneHelper.loadGeometry(pathSQLite));
        }

        @Override
        public void coverCompleted(int current, int total) {
            setCoverImg();
        }

        @Override
        public void thumbCompleted(int current, int total, Page page) {
        }

        @Override
        public void pdfCompleted(int current, int total, Page page) {
        }

        @Override
        public void pageCompleted(int current, int total, Page page) {
            // Each finished page bumps the counter and may complete the load.
            nPageCompleted++;
            checkDownloadCompleted();
        }

    };

    private void startDownloader() {
        // The cover and completion checks run right away in case those parts were already finished
        // before the listener was set.
        downloader = Downloader.getInstance(getApplicationContext(), timone);
        downloader.setOnDownloadListener(onDownload);

        setCoverImg();
        checkDownloadCompleted();

    }

    private void setCoverImg() {
        if (downloader.isCoverCompleted()) {
            // Posted to the image view because setCoverImg can be reached from the loader thread,
            // which must not touch views directly.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(downloader.getFolderCover()));
                }
            });
        }
    }

    private void checkDownloadCompleted() {
        // Fires when the counter equals 1 or equals the page total; a timone with zero pages
        // therefore matches at once when the downloader starts.
        if ((nPageCompleted == PAGINE_PRELOAD
                || nPageCompleted == timone.getNpagine()) && !last_check) {
            last_check = true;
            Context context = getApplicationContext();

            ConfigurationDB configDB = ConfigurationDB.getInstance(context);

            Issue issue = configDB.getDownloadedIssue(timone.getNewspaper(), timone.getIssue(), timone.getEdition());
            if (issue != null) {
                // A stored "2" against a timone "3" deletes version 2's folder and, only when the
                // stored issue has no low cover, replaces the record. A stored "" against "3"
                // updates the record in place, and equal versions leave it alone.
                if (!issue.getVersion().equals("") && !issue.getVersion().equals(timone.getVersion())) {
                    String version_folder = timone.getPathFolderTimone(context) + issue.getVersion() + "/";
                    FileUtility.deleteFileOrFolder(new File(version_folder));
                    if (issue.getCoverLow() == null) {
                        if (configDB.deleteDownloadedIssue(issue))
                            configDB.insertIssue(Issue.newFromTimone(context, timone));
                    }
                } else if (!issue.getVersion().equals(timone.getVersion())) {
                    configDB.updateIssue(issue, Issue.newFromTimone(context, timone));
                }
            } else {
                // The first time this issue is seen, a record built from the timone is inserted.
                configDB.insertIssue(Issue.newFromTimone(context, timone));
            }

            // The timone goes back to the caller in the result, along with the original article id
            // and push flag.
            Intent data = new Intent();
            data.putExtra(ARG_TIMONE, timone);
            data.putExtra(ARG_ARTICLE_ID, getIntent().getStringExtra(ARG_ARTICLE_ID));
            data.putExtra(ARG_PUSH, getIntent().getBooleanExtra(ARG_PUSH, false));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the timone and page count lets a recreated activity resume without fetching
        // again.
        outState.putSerializable(ARG_TIMONE, timone);
        outState.putSerializable("npagecompleted", nPageCompleted);
    }

    /**
     * Static so it can stop the fetch and tear down the shared Downloader from outside the
     * activity.
     */
    public static void stopDownloader() {
        if (loader_thread != null)
            loader_thread.interrupt();
        loader_thread = null;
        Downloader.destroyDownloader();
    }

    public void apriEdicola() {
        // Finishes with RESULT_CANCELED and no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Stops this instance's downloader, then the static thread and the shared Downloader, before
     * cancelling.
     */
    public void closeInterrupted() {
        if (downloader != null)
            downloader.interrupt();
        Starter.stopDownloader();
        apriEdicola();
    }
}
