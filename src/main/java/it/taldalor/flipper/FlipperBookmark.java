/*
 * Static helpers that convert a bookmark's page, a 1-based number stored as a string, to and from
 * the flipper's 0-based positions. They also push a bookmark change to every child surface of the
 * pager and toggle the bookmark for the current page in ConfigurationDB. Only one bookmark is
 * kept: toggling on a different page deletes the old one before saving the new one.
 */
package it.taldalor.flipper;

import android.content.res.Configuration;

import it.taldalor.flipper.models.Timone;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.model.Bookmark;
import it.taldalor.utility.DSLog;

public class FlipperBookmark {

    private static final String TAG = "FlipperBookmark";

    public static int loadBookmarkPosition(Bookmark bookmark, int orientation) {
        // Page "5" becomes index 4; a page that is not an integer makes parseInt throw.
        int current = Integer.parseInt(bookmark.getPage()) - 1;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            current = Flipper.convertPosition(current, orientation);
        DSLog.d(TAG, "NEW BOOKMARK POSITION: " + current);
        return current;
    }

    /**
     * @param bookmark bookmark da controllare
     * @param pos_abs  posizione delle pagine sia nella modalità verticale che in orizzontale
     */
    public static boolean pageIsBookmark(Bookmark bookmark, int pos_abs) {
        boolean isBookmark = false;
        // Compared as strings, so pos_abs 4 matches page "5"; a null bookmark always gives false.
        String page = String.valueOf(pos_abs + 1);
        if (bookmark != null) {

            isBookmark = bookmark.getPage().equals(page);
            DSLog.e(TAG, "BOOK: " + bookmark.getPage() + " PAGE: " + page);
        }
        return isBookmark;
    }

    /**
     * Aggiorna tutte le superfici con il nuovo bookmark
     */
    public static void notifyBookmarkChange(FlipperPager flipper_pager, Bookmark bookmark) {
        if (flipper_pager != null) {
            for (int i = 0; i < flipper_pager.getChildCount(); i++) {
                // Every child of the pager must be a FlipperSurface, or the cast fails.
                FlipperSurface view = (FlipperSurface) flipper_pager.getChildAt(i);
                view.updateBookmark(bookmark);
            }
        }
    }

    /**
     * Returns the bookmark in force after the toggle. With a bookmark on "3" and current real
     * position 2, the page is 3, so the bookmark is deleted and null returned; at real position 6
     * the old one is deleted and a new one saved on "7".
     */
    public static Bookmark toggleBookmark(ConfigurationDB db, Timone timone, Bookmark bookmark, FlipperAdapter adapter) {
        FlipperSurface current_surface = adapter.getCurrent_surface();
        // Without a current surface the toggle acts on page 1.
        int page = 1;
        boolean isBookmark = true;
        if (current_surface != null)
            page = current_surface.getRealPosition() + 1;
        if (bookmark != null) {
            DSLog.e(TAG, "Existing bookmark found " + bookmark);
            isBookmark = !bookmark.getPage().equals(String.valueOf(page));
            boolean deleted = db.deleteBookmark(bookmark);
            // If deletion fails the existing bookmark stays in the database and, when it was on
            // this page, is returned unchanged.
            if (deleted) {
                bookmark = null;
            }
        }

        if (isBookmark) {
            bookmark = new Bookmark();
            bookmark.setNewspaper(timone.getNewspaper());
            bookmark.setEdition(timone.getEdition());
            bookmark.setIssue(timone.getIssue());
            bookmark.setPage(String.valueOf(page));
            db.insertBookmark(bookmark);
            // An ID of -1 after insertion means the row was not saved, so null is returned.
            if (bookmark.getID() == -1) {
                DSLog.e(TAG, "Error: Failed to insert bookmark");
                bookmark = null;
            }
        } else {
            DSLog.e(TAG, "Bookmark removed");
        }
        DSLog.e(TAG, "BOOKMARK: : " + bookmark);
        return bookmark;
    }
}
