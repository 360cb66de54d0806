/*
 * Lays out one or two page images in equal halves of a row, with a full-size zoom image and a
 * bookmark flag drawn over them. While attached it listens for per-page thumbnail and render
 * broadcasts and redraws from the best file on disk. Taps become fractions of the page, matched
 * against the Timone's article geometries; double taps cut a zoomed patch from the page's PDF.
 */
package it.taldalor.flipper.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.taldalor.flipper.FlipperBookmark;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.hydra.model.Bookmark;
import it.taldalor.utility.PDFUtility;
import it.taldalor.utility.SQLiteTimoneHelper;

import java.io.File;

/**
 * One or two pages side by side. Each shows its thumbnail, then its rendered image as the
 * Downloader's broadcasts say they arrive. A tap on an article opens it; a double tap zooms the
 * quarter of the page around it, drawn from the PDF, and another double tap zooms out.
 */
public class FlipperSurface extends FrameLayout {
    /**
     * Scale passed to PDFUtility.getPatch for the zoomed patch.
     */
    private static final float ZOOM = 2f;

    /**
     * What the flipper hears from a surface.
     */
    public interface Events {
        void onArticleClick(Page page, int articleId);
    }

    private final Timone timone;
    private final int[] pages;
    private final ImageView[] images;
    private final ImageView zoomView;
    private final View bookmarkView;
    private final Events events;
    /**
     * Any matching broadcast redraws every page of this surface, not only the one it names.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPages();
        }
    };

    public FlipperSurface(Context context, Timone timone, int[] pages, Events events) {
        super(context);
        this.timone = timone;
        this.pages = pages;
        this.events = events;
        LinearLayout row = new LinearLayout(context);
        images = new ImageView[pages.length];
        for (int i = 0; i < pages.length; i++) {
            images[i] = new ImageView(context);
            // A lone page is centred; a pair is pushed together, left page to the right edge and
            // right page to the left edge of its half, so they meet at the middle.
            images[i].setScaleType(pages.length == 1 ? ImageView.ScaleType.FIT_CENTER
                    : i == 0 ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_START);
            row.addView(images[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        zoomView = new ImageView(context);
        zoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        zoomView.setBackgroundColor(Color.WHITE);
        zoomView.setVisibility(GONE);
        // Added after the row, so when visible it covers both pages.
        addView(zoomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bookmarkView = new View(context);
        bookmarkView.setBackgroundColor(Color.rgb(211, 47, 47));
        bookmarkView.setVisibility(GONE);
        int mark = (int) (24 * getResources().getDisplayMetrics().density);
        addView(bookmarkView, new LayoutParams(mark, 2 * mark, android.view.Gravity.END));
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps are ignored while the zoom is shown.
                return zoomView.getVisibility() != VISIBLE && tapArticle(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return toggleZoom(e.getX(), e.getY());
            }
        });
        setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    /**
     * The zero-based index of the first page shown.
     */
    public int getRealPosition() {
        return pages[0];
    }

    public void updateBookmark(Bookmark bookmark) {
        boolean marked = false;
        // The flag shows if any page of the surface is bookmarked.
        for (int page : pages)
            marked |= FlipperBookmark.pageIsBookmark(bookmark, page);
        bookmarkView.setVisibility(marked ? VISIBLE : GONE);
    }

    private String folder() {
        return timone.getPathFolderVersion(getContext());
    }

    private void showPages() {
        for (int i = 0; i < pages.length; i++) {
            Page page = timone.getPage(pages[i]);
            File low = new File(page.getPathLow(folder()));
            // Prefers the rendered image to the thumbnail; if neither exists yet the view keeps
            // what it had.
            File file = low.exists() ? low : new File(page.getPathThumbnail(folder()));
            if (file.exists())
                images[i].setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        for (int page : pages) {
            String pgnum = timone.getPage(page).getPgnum();
            // Actions carry the page number: pgnum "12" adds the thumb and render actions suffixed
            // "_12", so only broadcasts for this surface's pages wake it.
            filter.addAction(ProgressDownload.ACTION_THUMB_COMPLETED + "_" + pgnum);
            filter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + pgnum);
        }
        // The not-exported flag exists from API 33, so older versions register without it.
        if (Build.VERSION.SDK_INT >= 33)
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            getContext().registerReceiver(receiver, filter);
        // Drawing after registering also picks up files that arrived before the receiver existed.
        showPages();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    /**
     * The index in pages of the page under the point.
     */
    private int pageAt(float x) {
        return pages.length == 1 || x < getWidth() / 2f ? 0 : 1;
    }

    private boolean tapArticle(float x, float y) {
        int i = pageAt(x);
        ImageView image = images[i];
        // The tap becomes a fraction of the image view: surface width 1000 with two pages and x
        // 750 picks index 1, whose left is 500 and width 500, so fx is 0.5. pgnum must be numeric
        // for parseInt.
        float fx = (x - image.getLeft()) / image.getWidth();
        float fy = y / image.getHeight();
        Page page = timone.getPage(pages[i]);
        for (SQLiteTimoneHelper.Geometry g : timone.getGeometries(Integer.parseInt(page.getPgnum()))) {
            if (g.contains(fx, fy)) {
                events.onArticleClick(page, g.articleId);
                return true;
            }
        }
        return false;
    }

    private boolean toggleZoom(float x, float y) {
        if (zoomView.getVisibility() == VISIBLE) {
            // A double tap while zoomed only hides the patch and drops its bitmap.
            zoomView.setVisibility(GONE);
            zoomView.setImageBitmap(null);
            return true;
        }
        int i = pageAt(x);
        ImageView image = images[i];
        // Before layout the sizes are zero and no patch can be cut.
        if (image.getWidth() == 0 || image.getHeight() == 0)
            return false;
        Page page = timone.getPage(pages[i]);
        Rect rectPage = new Rect(0, 0, image.getWidth(), image.getHeight());
        int w = image.getWidth() / 2;
        int h = image.getHeight() / 2;
        // The window is half the image each way, centred on the tap and clamped inside: width 800,
        // height 1200, tap at 100, 1100 give w 400, h 600, left 0 and top 600.
        int left = Math.max(0, Math.min((int) (x - image.getLeft()) - w / 2, image.getWidth() - w));
        int top = Math.max(0, Math.min((int) y - h / 2, image.getHeight() - h));
        Bitmap patch = PDFUtility.getPatch(page, page.getPathPDF(folder()), rectPage, new Rect(left, top, left + w, top + h), ZOOM);
        // If no patch comes back the zoom stays hidden and the double tap isn't consumed.
        if (patch == null)
            return false;
        zoomView.setImageBitmap(patch);
        zoomView.setVisibility(VISIBLE);
        return true;
    }
}
