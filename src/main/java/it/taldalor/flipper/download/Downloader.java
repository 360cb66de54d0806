/*
 * Downloads one edition on a background thread held as a single static instance. getInstance
 * builds storage paths from the Timone and starts the thread. run fetches the enrichments, the low
 * and high covers and the SQLite file, then for each page a thumbnail and a PDF; each PDF that has
 * no low image is queued on a Renderer. A shared progress counter rises by one per step toward
 * maxProgress and is reported through the OnDownload listener, which may be attached after the
 * thread has started. destroyDownloader interrupts the thread and its renderer and clears the
 * instance, so the next getInstance starts a new download.
 */
package it.taldalor.flipper.download;

import android.content.Context;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.flipper.models.legacy.TimoneXml;
import it.taldalor.hydra.HydraParams;
import it.taldalor.network.NetworkUtility;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Extends Thread so that run performs the whole sequence off the caller's thread, while other
 * threads poll getters such as getProgress and isStarted as run writes those fields.
 */
public class Downloader extends Thread implements Serializable{

    private static final String TAG = "Downloader";
    private OnDownload onDownloadListener;
    private Context context;
    private Timone timone;
    /**
     * Counts finished steps. It only grows during run, and each page adds exactly three.
     */
    private int progress = 0;
    private int maxProgress = 0;
    private long starting_time;
    /**
     * Becomes true on the first page that really downloads or renders something. checkCompleted
     * resets it once completed has been reported.
     */
    private boolean started = false;
    private boolean dbCompleted = false;
    private String pathFolderTimone;
    private String pathFolderVersion;
    private String pathFolderOldAppStrangeFormat;
    private String pathFolderOldApp;

    private Renderer renderer;

    public boolean isCoverCompleted() {
        return coverCompleted;
    }

    private boolean coverCompleted = false;

    public String getFolderCover() {
        return pathCover;
    }


    /**
     * First holds the low-cover path and is then overwritten with the high-cover path, so
     * getFolderCover returns the high cover once run has passed that step.
     */
    private String pathCover;

    @Override
    public void interrupt() {
        if(renderer!= null){
            renderer.interrupt();
        }
        super.interrupt();
    }

    /**
     * The one running instance, shared by getInstance, start and destroyDownloader.
     */
    private static Downloader downloader;


    private Downloader(){ }

    private Downloader(Context context,String pathFolderTimone,String pathFolderVersion,Timone timone,String pathFolderOldApp,String pathFolderOldAppStrangeFormat) {
        this.context = context;
        this.timone = timone;
        this.pathFolderVersion = pathFolderVersion;
        this.pathFolderTimone = pathFolderTimone;
        this.pathFolderOldApp  = pathFolderOldApp;
        this.pathFolderOldAppStrangeFormat = pathFolderOldAppStrangeFormat;
    }



    //AVVIAMENTO SINGLETON
    public static Downloader getInstance(Context context,Timone timone) {
        // A new thread starts only when no instance exists and a Timone is given. Otherwise the
        // existing instance is returned, whatever Timone it was built for, or null.
        if(downloader ==null && timone!=null) {
            String pathFolderOldApp = Utility.getAppFolderPath(context) +"/" + timone.getNewspaper() +
                    "/" + timone.getIssue() + "/" + timone.getEdition() + "/";
            // Both old-layout paths are newspaper/issue/edition under two different base folders.
            // The second one feeds MD5 hashes of old thumbnail names, so its exact characters,
            // including the three trailing slashes, must be kept.
            String pathFolderOldAppStrangeFormat = Utility.getOldApplicationFolder(context)+"/"+timone.getNewspaper()+"/"+timone.getIssue()+"/"+timone.getEdition()+"///";
            String pathFolderTimone = timone.getPathFolderTimone(context);
            start(context,pathFolderTimone,timone.getPathFolderVersion(context),timone,pathFolderOldApp,pathFolderOldAppStrangeFormat);

        }
        return downloader;
    }


    /**
     * Overwrites the static reference unconditionally and starts the thread, so only getInstance
     * checks whether a download already exists.
     */
    public static void start(Context context,String pathFolderTimone,String pathFolderVersion,Timone timone,String pathFolderOldApp,String pathFolderOldAppStrangeFormat) {
        downloader = new Downloader(context,pathFolderTimone,pathFolderVersion,timone,pathFolderOldApp,pathFolderOldAppStrangeFormat);
        downloader.start();
    }

    // CALLBACK RITORNATA ALLA CLASSE CHIAMANTE
    public void setOnDownloadListener(OnDownload onDownload) {
        onDownloadListener = onDownload;
    }
    public int getProgress() {
        return progress;
    }
    public int getMaxProgress() {
        return maxProgress;
    }
    public boolean isStarted() {
        return started;
    }

    public long getStarting_time() {
        return starting_time;
    }

    //METODO GIRA NEL THREAD
    @Override
    public void run() {
        starting_time = System.currentTimeMillis();
        // Created here, inside the thread, so interrupt and destroyDownloader find no renderer to
        // stop before run begins.
        renderer = new Renderer();

        //CREA LA CARTELLA VERSIONE SE NON ESITE
        File folderVersion = new File(pathFolderVersion);
        if(!folderVersion.exists()){
            folderVersion.mkdirs();
        }


        progress = 0;
        // The three extra steps are enrichments, covers and SQLite. For example, 10 pages give
        // 10*3+3 = 33.
        maxProgress = (timone.getPages().size() * 3)+3; // Per ogni pagina ha 3 download + arricimenti + sqlite + cover


        // Copies files from the older app layout into the version folder first, so the exists()
        // checks below skip pages already on disk.
        if(!timone.isXmlOldVersion()){
        checkAndRecoverOldFiles();
        }



        //DOWNLOAD ENRICHMENTS
        String directory_enrichments = pathFolderTimone+"enrichments";
        File tempFile = new File(directory_enrichments);
        // Removes any earlier enrichments folder before the new request is made.
        if(tempFile.exists()) {
            FileUtility.deleteFileOrFolder(tempFile);
        }
        HashMap<String, String> postParamsEnrichments = HydraParams.getEnrichments(context, timone.getNewspaper(), timone.getEdition(), timone.getIssue(), timone.getVersion());
        String response =NetworkUtility.post(context.getString(R.string.hydra_endpoint),postParamsEnrichments);
        // A null or empty response leaves the Timone's enrichments unchanged.
        boolean enrichments = (response != null && !response.equals(""));
        if(enrichments){
            timone.setEnrichments(Enrichment.parse(response));
        }
        DSLog.d(TAG,"DOWNLOAD ENRICHMENTS "+enrichments+ " URL: "+ timone.getUrl_enrichments() + " PATH: "+ directory_enrichments);



        // Counts the enrichment step whether or not the request succeeded.
        progress++;

        //CREA LA CARTELLA COVER SE NON ESITE
        String folder_cover = timone.getFolderCover(pathFolderTimone);
        File tempFolderCover = new File(folder_cover);
        if(!tempFolderCover.exists()){
            tempFolderCover.mkdirs();
        }

        //DOWNLOAD COVER LOW
        String url_cover_low = timone.getCoverLow();
        pathCover = timone.getPathCoverLow(pathFolderTimone);
        File pathCoverFile = new File(pathCover);

        if (!pathCoverFile.exists()) {
            try {
                // Retries with a fresh timestamped temp file until the download succeeds or the
                // thread is interrupted. An IOException ends the loop and the cover is left
                // missing.
                while (!NetworkUtility.downloadFile(getPathFileTemp("cover_low"),context.getString(R.string.deploy_url)+url_cover_low, pathCover)
                        && !Thread.currentThread().isInterrupted()) { }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //DOWNLOAD COVER HIGH
        String url_cover_high = timone.getCoverHigh();
        pathCover = timone.getPathCover(pathFolderTimone);
        File pathCoverHighFile = new File(pathCover);
        if (!pathCoverHighFile.exists()) {
            try {
                while (!NetworkUtility.downloadFile(getPathFileTemp("cover_high"),context.getString(R.string.deploy_url)+url_cover_high, pathCover)
                        && !Thread.currentThread().isInterrupted()) { }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Set, and the step counted, even when a cover download failed or was interrupted.
        coverCompleted = true;
        progress++;
        if (onDownloadListener != null) {
            onDownloadListener.coverCompleted(progress, getMaxProgress());
        }


        //DOWNLOAD SQLITE
        final String url_sqlite = context.getString(R.string.deploy_url)+ timone.getSqlite();

        String pathSQLite = timone.getPathSQLite(context);
        File tempFileSqlite = new File(pathSQLite);
        if (!tempFileSqlite.exists()) {
            try {
                // Same retry pattern as the covers. The file is fetched only if it is not already
                // on disk.
                while (!NetworkUtility.downloadFile(getPathFileTemp("sql"),url_sqlite, pathSQLite)
                        && !Thread.currentThread().isInterrupted()) { }
                DSLog.d(TAG,"Scaricato SQLITE " );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        DSLog.d(TAG,"Url SQLITE "+ url_sqlite);
        progress++;
        dbCompleted = true;
        if (onDownloadListener != null) {
            onDownloadListener.sqlCompleted(progress, getMaxProgress());
        }

        //DOWNLOAD PAGINE
        for (Page page : timone.getPages()) {
            String pathPDF = page.getPathPDF(pathFolderVersion);
            String pathLow = page.getPathLow(pathFolderVersion);
            String pathThumbnail = page.getPathThumbnail(pathFolderVersion);
            try {
                File tempFileThumbnail = new File(pathThumbnail);
                File tempFileLow = new File(pathLow);
                File tempFilePDF = new File(pathPDF);
                //DOWNLOAD THUMB
                if (!tempFileThumbnail.exists()) {
                    // started fires only when something is really fetched. For a fully cached
                    // edition started stays false, so checkCompleted never reports completed.
                    setStarted();
                    while (!NetworkUtility.downloadFile(getPathFileTemp(page.getPgnum()+"_thumb"),context.getString(R.string.deploy_url)+page.getThumb(), pathThumbnail)
                            && !Thread.currentThread().isInterrupted()) { }
                    // An interruption becomes an InterruptedException so the loop stops, leaving
                    // progress below maxProgress.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                }

                progress++;
                if (onDownloadListener != null) {
                    onDownloadListener.thumbCompleted(progress, getMaxProgress(), page);
                }

                //DOWNLOAD PDF
                if (!tempFilePDF.exists()) {
                    setStarted();
                    while (!NetworkUtility.downloadFile(getPathFileTemp(page.getPgnum()+"_pdf"),context.getString(R.string.deploy_url)+page.getPdf(), pathPDF)
                            && !Thread.currentThread().isInterrupted()) { }
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                }
                progress++;
                if (onDownloadListener != null) {
                    onDownloadListener.pdfCompleted(progress, getMaxProgress(), page);
                }
                // A missing low image is rendered from the PDF. Its step is counted and reported
                // as pdfCompleted before the render runs, and the render then happens
                // asynchronously.
                if (!tempFileLow.exists()) {
                    //RENDER DELLA PAGINA LOW DAL PDF
                    setStarted();
                    progress++;
                    if (onDownloadListener != null) {
                        onDownloadListener.pdfCompleted(progress, getMaxProgress(), page);
                    }
                    // On the last page, completed can fire here before the queued render reports
                    // pageCompleted.
                    checkCompleted();

                    renderer.addPDFRender(getPathFileTemp(page.getPgnum()+"_low"),page, pathPDF, page.getPathLow(pathFolderVersion), new IRendererEvents() {
                        @Override
                        public void PDFCompleted(Page page) {
                            // Runs when the render finishes. It reports whatever progress value
                            // holds at that moment, which can be larger than it was when the
                            // render was queued.
                            page.setReady(true);
                            if (onDownloadListener != null) {
                                onDownloadListener.pageCompleted(progress, getMaxProgress(), page);
                            }
                        }
                    });
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }

                } else {
                    // The low image already exists, so the page is reported complete at once.
                    // setReady is not called on this path.
                    progress++;
                    if (onDownloadListener != null) {
                        onDownloadListener.pageCompleted(progress, getMaxProgress(), page);
                    }
                }


            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            } catch (NullPointerException e){
                e.printStackTrace();
                // Interrupts this thread and its renderer, then leaves the page loop.
                this.interrupt();
                break;
            }
            checkCompleted();
        }
        // Repeated after the loop so that an edition with no pages can still reach completed,
        // provided started was set.
        checkCompleted();
    }

    /**
     * Acts only if the old app folder holds loadable Timone info. The cover, page XMLs and
     * arrichimenti file are only logged. Only PDFs and thumbnails are moved, and each old file is
     * deleted only after its copy exists without error.
     */
    private void checkAndRecoverOldFiles() {
        //CHECK COVER
        TimoneXml timoneXml = new TimoneXml();
        if(timoneXml.loadBaseInfoTimone(pathFolderOldApp)){
            String coverLowFilePath = pathFolderOldApp+"cover_low.jpg";
            File coverLowFile = new File(coverLowFilePath);
            if(coverLowFile.exists()){
                DSLog.i(TAG,"COVER RENAME TO: "+ timone.getPathCover(pathFolderTimone));
            }
            String version = timoneXml.version;

            for (int i = 1; i <= timoneXml.nPagine; i++) {
                // Old page i (1-based) maps to Timone page i-1, so the Timone must have at least
                // nPagine pages.
                Page page = timone.getPage(i-1);
                // The old PDF name is the MD5 of "i.pdf" followed by the extension of the new PDF
                // URL.
                String fileOldAppPDF = pathFolderOldApp+Utility.MD5(i+".pdf")+Utility.getExtension(page.getPdf());
                String fileOldAppPDFStrangeFormat = pathFolderOldAppStrangeFormat+Utility.MD5(i+".pdf")+Utility.getExtension(page.getPdf());
                String fileOldAppThumb = pathFolderOldApp+"IMG/"+Utility.MD5(fileOldAppPDFStrangeFormat)+".jpg";
                String fileOldAppXml= pathFolderOldApp+i+".xml";
                File filePDFOld = new File(fileOldAppPDF);

                if(filePDFOld.exists() && page.getPdf()!=null && !page.getPdf().equals("")) {
                    File filePDFNew;
                    String[] split = page.getPdf().split("/");
                    // The last path segment of the page's PDF URL becomes the file name in the
                    // version folder.
                    String filePDFName = split[split.length-1];
                    filePDFNew = new File(pathFolderVersion+filePDFName);
                    boolean error = false;
                    DSLog.i(TAG,"SPOSTARE IN "+filePDFNew.getAbsolutePath());

                    if(!filePDFNew.exists()) {
                        try {
                            Utility.copy(filePDFOld, filePDFNew);
                        } catch (IOException e) {
                            e.printStackTrace();
                            error = true;
                        }
                    }
                    if(filePDFNew.exists() && !error){
                        filePDFOld.delete();
                    }

                    File fileOldAppThumbFileObj = new File(fileOldAppThumb);
                    if (fileOldAppThumbFileObj.exists()){
                        // The old thumbnail becomes the page's low image (".pdf" replaced by
                        // "_low.jpg"), so run does not need to render that page.
                        String lowFileName = filePDFName.replace(".pdf","_low.jpg");
                        File fileLowNew = new File(pathFolderVersion+lowFileName);

                        DSLog.i(TAG,"SPOSTARE THUMB IN "+fileLowNew.getAbsolutePath());

                        error = false;
                        if(!fileLowNew.exists()) {
                            try {
                                Utility.copy(fileOldAppThumbFileObj, fileLowNew);
                            } catch (IOException e) {
                                e.printStackTrace();
                                error = true;
                            }
                        }
                        if(fileLowNew.exists() && !error){
                            fileOldAppThumbFileObj.delete();
                        } else {
                            DSLog.e(TAG,"Errore nella copia della thumb");
                        }
                    }

                }

                File fileXmlPageOld = new File(fileOldAppXml);
                if(fileXmlPageOld.exists()){
                    DSLog.i(TAG,"XML PAGE="+i+" DELETE TO: "+ fileOldAppXml);
                }
            }

            String fileOldAppArrichimentiXml= pathFolderOldApp+"arrichimenti.xml";
            File fileArrichimentiOld = new File(fileOldAppArrichimentiXml);
            if(fileArrichimentiOld.exists()){
                DSLog.i(TAG,"ARRICHIMENTI DELETE FROM: "+fileOldAppArrichimentiXml);
            }

        }
    }



    private void checkCompleted() {
        // Fires completed once, and only after setStarted. Resetting started stops later calls
        // from firing it again.
        if (started && getProgress() == getMaxProgress()) {
            if (onDownloadListener != null) {
                onDownloadListener.completed(timone);
            }
            started = false;
        }
    }

    /**
     * Notifies started only on the first transition, so repeated calls from several pages raise
     * one event.
     */
    private void setStarted(){
        if (!started) {
            started = true;
            if (onDownloadListener != null) {
                onDownloadListener.started(getProgress(), getMaxProgress());
            }
        }
    }

    /**
     * Adds the current milliseconds before the suffix, so each retry gets a new name. For page 3's
     * PDF the name ends in "3_pdf_temp".
     */
    private String getPathFileTemp(String s) {
       return NetworkUtility.getPathFolderTemp(context)+System.currentTimeMillis()+s+"_temp";
    }


    /**
     * Clears the static reference after interrupting, so a later getInstance builds and starts a
     * new thread.
     */
    public static void destroyDownloader() {
        if(downloader !=null) {
            downloader.interrupt();
            if (downloader.renderer !=null){
                downloader.renderer.interrupt();
                downloader.renderer =null;
            }
            downloader =null;

        }

    }
}
