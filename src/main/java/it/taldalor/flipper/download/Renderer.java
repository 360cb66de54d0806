package it.taldalor.flipper.download;

import it.taldalor.flipper.models.Page;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.PDFUtility;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread that renders queued page PDFs to their page images, one at a time, in the order they
 * were added. It starts when it is made and stops when interrupted.
 */
public class Renderer extends Thread {
    private static final String TAG = "Renderer";

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public Renderer() {
        start();
    }

    public void addPDFRender(final String fileTemp, final Page page, final String pathPDF, final String pathLow, final IRendererEvents events) {
        queue.add(() -> {
            try {
                PDFUtility.saveImage(fileTemp, page, pathPDF, pathLow);
                events.PDFCompleted(page);
            } catch (IOException e) {
                DSLog.e(TAG, "Render pagina " + page.getPgnum() + " fallito: " + e.getMessage());
            }
        });
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted())
                queue.take().run();
        } catch (InterruptedException e) {
            DSLog.d(TAG, "Renderer fermato");
        }
    }
}
