// Stand-in for MuPDF's viewer core (com.artifex.mupdf.viewer.MuPDFCore), a renderer that no registry here
// serves. It hands the work on to Apache PDFBox: it opens the PDF at the path given (again with the password,
// when authenticatePassword gets one), answers countPages and getPageSize from the document, and drawPage
// renders the asked patch of the page, scaled to the asked page size, into the android Bitmap. A page index
// past the document's end is read as its last page.
package com.artifex.mupdf.viewer;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class MuPDFCore {
    private final String path;
    private PDDocument document;

    public MuPDFCore(String path) throws IOException {
        this.path = path;
        document = PDDocument.load(new File(path));
    }

    public boolean authenticatePassword(String password) {
        try {
            PDDocument opened = PDDocument.load(new File(path), password);
            document.close();
            document = opened;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int countPages() {
        return document.getNumberOfPages();
    }

    private int pageIndex(int page) {
        return Math.max(0, Math.min(page, countPages() - 1));
    }

    public PointF getPageSize(int page) {
        PDRectangle box = document.getPage(pageIndex(page)).getCropBox();
        return new PointF(box.getWidth(), box.getHeight());
    }

    public void drawPage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH,
                         Object cookie) throws IOException {
        PDRectangle box = document.getPage(pageIndex(page)).getCropBox();
        BufferedImage image = new PDFRenderer(document).renderImage(pageIndex(page), pageW / box.getWidth());
        int width = Math.min(Math.min(patchW, bitmap.getWidth()), image.getWidth() - patchX);
        int height = Math.min(Math.min(patchH, bitmap.getHeight()), image.getHeight() - patchY);
        if (width <= 0 || height <= 0)
            return;
        int[] pixels = image.getRGB(patchX, patchY, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void onDestroy() {
        try {
            document.close();
        } catch (IOException ignored) {
        }
    }
}
