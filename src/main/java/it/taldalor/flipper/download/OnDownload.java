package it.taldalor.flipper.download;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;

/**
 * What the Downloader reports, from its own thread, as an issue's files arrive.
 */
public interface OnDownload {
    void started(int progress, int maxProgress);

    void completed(Timone timone);

    void sqlCompleted(int progress, int maxProgress);

    void coverCompleted(int progress, int maxProgress);

    void thumbCompleted(int progress, int maxProgress, Page page);

    void pdfCompleted(int progress, int maxProgress, Page page);

    void pageCompleted(int progress, int maxProgress, Page page);
}
