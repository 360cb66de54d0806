/*
 * Binds a Downloader's progress events to a download overlay in an Activity. start registers its
 * listener on the downloader, shows the overlay at once if a download is already under way, and
 * caches the overlay views. Listener callbacks arrive on the downloader thread and apply view
 * changes through runOnUiThread. Thumbnail and render completions are also broadcast per page.
 * Hiding the overlay drops the cached views, so only a later mostraMaschera call looks them up
 * again.
 */
package it.taldalor.flipper.download;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;

public class ProgressDownload {
    private static final String TAG ="ProgressDownload";
    /**
     * Receivers get the action with "_" and the page number appended, e.g. THUMBCOMPLETED_5, so
     * they register per page. The number is also in the "page" extra.
     */
    public static  String ACTION_THUMB_COMPLETED = "THUMBCOMPLETED";
    public static  String ACTION_RENDER_COMPLETED = "RENDERCOMPLETED";
    private TextView textView;
    private ProgressBar progressBar;
    private Activity activity;
    private View view_maschera;
    /**
     * Called from the downloader thread, so each view change is posted to the UI thread. Once the
     * overlay has been hidden, view_maschera is null and these callbacks touch no views.
     */
    private OnDownload onDownloadlistener = new OnDownload() {
        @Override
        public void started(final int progress, final int maxProgress) {
            // Acts once init has found the container.
            if(view_maschera != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mostraMaschera(progress, maxProgress);
                    }
                });
            }
        }
        @Override
        public void coverCompleted(int progress, int maxProgress) {

        }

        @Override
        public void sqlCompleted(int progress, int maxProgress) {



        }

        @Override
        public void thumbCompleted(final int progress, final int maxProgress,Page page) {
            // Broadcast whether or not the overlay is present.
            sendBroastCast(ACTION_THUMB_COMPLETED,page);


            if(view_maschera != null && activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update(progress, maxProgress);
                    }
                });
            }
        }

        @Override
        public void pdfCompleted(final int progress, final int maxProgress,Page page) {
            if(view_maschera != null && activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update(progress, maxProgress);
                    }
                });
            }
        }

        @Override
        public void pageCompleted(final int progress, final int maxProgress,Page page) {
            sendBroastCast(ACTION_RENDER_COMPLETED,page);
            if(view_maschera != null && activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update(progress, maxProgress);
                    }
                });
            }
        }


        @Override
        public void completed(Timone timone) {
            if(view_maschera != null && activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nascondiMaschera();
                    }
                });
            }
        }
    };
    private ProgressDownload(Activity activity){
        this.activity =activity;
    }




    /**
     * The listener is attached first so no later event is missed. If the download is running,
     * mostraMaschera finds the views and shows them, and init then does nothing. Otherwise init
     * finds the views and hides the container.
     */
    public static ProgressDownload start(Activity activity,Downloader downloader){
        ProgressDownload progressDownload = new ProgressDownload(activity);
        downloader.setOnDownloadListener(progressDownload.onDownloadlistener);
        if(downloader.isStarted()){
            progressDownload.mostraMaschera(downloader.getProgress(),downloader.getMaxProgress());
        }
        progressDownload.init();
        Log.i(TAG,"INIT downloader ISSTARTED: "+downloader.isStarted());
        return progressDownload;
    }

    /**
     * Runs only while no container is cached. The Activity layout must contain downloadContainer,
     * or setVisibility fails.
     */
    public void init(){
        if(view_maschera == null) {
            textView =  activity.findViewById(R.id.download_text);
            progressBar = activity.findViewById(R.id.download_progress);
            view_maschera =activity.findViewById(R.id.downloadContainer);
            view_maschera.setVisibility(View.GONE);
        }
    }

    public void update(int progress,int maxProgress){
        if(progressBar!=null) {
            progressBar.setProgress(progress);
            progressBar.setMax(maxProgress);
        }
        // Rounded to a whole percent. For example, 7 of 33 gives 21.2, shown as "21 %"; 0 of 0
        // gives NaN, which rounds to 0.
        double percentage = Math.round(((double)progress/(double) maxProgress)*100);
        if(textView!=null){textView.setText("Download: "+((int)percentage)+" %"); }
        Log.i(TAG, String.format("PROGRESS UPDATE: %s / %s PERCENTAGE: %s",progress,maxProgress,percentage));
    }

    public void mostraMaschera(int progress,int maxProgress){
        // Looks the views up again if a previous hide cleared them.
        init();
        view_maschera.setVisibility(View.VISIBLE);
        update(progress, maxProgress);
    }
    /**
     * Clears the cached views after hiding, so later listener callbacks skip the UI.
     */
    public void nascondiMaschera(){
        if(activity !=null&& view_maschera !=null) {
            view_maschera.setVisibility(View.GONE);
            view_maschera = null;
            textView = null;
            progressBar = null;
        }
    }

    /**
     * Builds an implicit intent with no target component. It is sent only while an Activity is
     * held.
     */
    private void sendBroastCast(String action,Page page){
        Intent intent = new Intent();
        intent.setAction(action+"_"+page.getPgnum());
        intent.putExtra("page",page.getPgnum());
        DSLog.d(TAG,"SEND BROADCAST - PAGE: "+ page.getPgnum());

        if(activity !=null){
            activity.sendBroadcast(intent);}
    }



}
