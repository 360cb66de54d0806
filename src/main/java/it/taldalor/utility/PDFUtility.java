/*
 * Renders pages of password-protected PDF files with MuPDF. getPatch renders a scaled region as a
 * bitmap, and saveImage writes a whole page to disk as a JPEG. Both derive the password from the
 * page through getPassword, open their own MuPDFCore, and always draw page index 1 of the file.
 * Both reduce resolution when the maximum heap is under 100,000,000 bytes. Failures are printed
 * and swallowed, except OutOfMemoryError, which is not an Exception and escapes to the caller.
 */
package it.taldalor.utility;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.artifex.mupdf.viewer.MuPDFCore;

import it.taldalor.flipper.models.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PDFUtility {
    public static final String TAG = "PDFUtility";

    public static Bitmap getPatch(Page page, String filePathCurrent, Rect rectPage,Rect patchArea, float scale) throws OutOfMemoryError {
        String password = getPassword(page);
        Bitmap bitmap = null;
        // On a small heap, scale is capped at 4.
        if(Runtime.getRuntime().maxMemory() < 100000000 && scale > 4)
            scale = 4;

        try {
            MuPDFCore core = new MuPDFCore(filePathCurrent);
            core.authenticatePassword(password);
            core.countPages();
            PointF dim = core.getPageSize(1);

            // The full page is laid out at rectPage size times scale, and only the patch window is
            // drawn. For example, page 500x700, scale 2 and a patch at (100,50) sized 200x300 give
            // a 1000x1400 page. The result is a 400x600 bitmap taken from (200,100).
            int viewHeight = (int) (rectPage.height()*scale);
            int viewWidth = (int) (rectPage.width()*scale);

            int sx = (int) (patchArea.left * scale);
            int sy = (int) (patchArea.top * scale);
            int sw = (int) (patchArea.width() * scale);
            int sh = (int) (patchArea.height() * scale);

            // Any zero-size dimension skips rendering, and the method then returns null.
            if (viewWidth > 0 && viewHeight > 0 && sw > 0 && sh > 0) {
                bitmap = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
                core.drawPage(bitmap, 1, viewWidth, viewHeight, sx, sy, sw, sh, null);
            }
            DSLog.e(TAG, String.format("RENDER PAGE %s COMPLETED", page.getPgnum()));
            core.onDestroy(); //TODO VERIFICARE SE E' UN PROBLEMA
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static void saveImage(String fileTemp, Page page, String filePathCurrent, String filePathNew) throws IOException {

        DSLog.e(TAG, "PDF: " + filePathCurrent + " FILE: " + filePathNew + " FILETEMP: " + fileTemp); //Todo Verificare il passaggio dei file
        String password = getPassword(page);
        MuPDFCore core;
        try {
            core = new MuPDFCore(filePathCurrent);
            core.authenticatePassword(password);
            core.countPages();
            PointF dim = core.getPageSize(1);

            FileOutputStream fos = new FileOutputStream(fileTemp);

            int baseHeight = 1024;
            if(Runtime.getRuntime().maxMemory() < 100000000)
                baseHeight = 650;

            // Width follows the page aspect. A page 600 wide and 800 tall gives ratio 1.333, so a
            // height of 1024 yields width 768.
            double ratio = (double) dim.y/dim.x;
            int viewWidth = (int) ((double) baseHeight/ratio);
            int viewHeight = baseHeight;

            try {

                DSLog.e(TAG, "PAGE NUM: " + page.getPgnum() + " SIZE: " + page.getPage_width() + " " + page.getPageHeight());
                DSLog.e(TAG, "PAGE NUM: " + page.getPgnum() + " SIZE CONVERTED: " + viewWidth + " " + viewHeight);

                Bitmap bm = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                core.drawPage(bm, 1, viewWidth, viewHeight, 0, 0, viewWidth, viewHeight, null);

                // The JPEG is written at quality 70 to the temporary file. That file is moved to
                // filePathNew only after the stream is flushed and closed.
                bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);

                fos.flush();
                fos.close();

                File fOld = new File(fileTemp);
                File fNew = new File(filePathNew);
                DSLog.e(TAG, "FILE TEMP: " + fileTemp);
                DSLog.e(TAG, "FILE DEST: " + filePathNew);
                fOld.renameTo(fNew);
                bm.recycle();
                DSLog.e(TAG, String.format("RENDER PAGE %s COMPLETED", page.getPgnum()));
                core.onDestroy(); //TODO VERIFICARE SE E' UN PROBLEMA
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPassword(Page page) {
        // The same page secret always gives the same password. The secret, an underscore and the
        // constant key are joined and passed to Utility.MD5.
        String secret = page.getSecret() + "_";
        String SECRETKEY = "PDF_SECRET_KEY_PLACEHOLDER";
        return it.taldalor.utility.Utility.MD5(secret + SECRETKEY);
    }
}
