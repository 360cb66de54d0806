/*
 * Reads an issue. On first creation it passes the intent extras to Starter and waits for its
 * result: RESULT_OK with a timone calls showIssue, and any other result closes the reader.
 * showIssue wires the pager, bookmark, download progress, thumbnail strip and ads around that
 * timone, and may open an article. The timone is saved in the instance state, so a recreation
 * shows the issue at once without Starter. The downloader is stopped only when the activity is
 * finishing.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import it.taldalor.DSApplication;
import it.taldalor.flipper.article.AbsActivityArticle;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Section;
import it.taldalor.flipper.models.Timone;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.flipper.search.ActivitySearch;
import it.taldalor.flipper.thumbnail.IThumbnailEvents;
import it.taldalor.flipper.thumbnail.ThumbnailContainer;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.model.Bookmark;
import it.taldalor.hydra.model.Favorite;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.FullScreenActivity;
import it.taldalor.utility.SQLiteTimoneHelper;

/**
 * Reads an issue. It first has Starter fetch the issue's timone and start its download, then shows
 * the pages as they arrive, with the thumbnail and section strip, the bookmark, the ads, search and
 * the articles. Closing it stops the download, so that the next issue can start.
 */
public class Flipper extends FullScreenActivity implements IThumbnailEvents, FlipperSurface.Events, FlipperAdv.AdvEvents {

    public static void startActivity(Activity activity, String newspaper, String issue, String edition, String page,
                                     String articleId, boolean push) {
        Intent intent = new Intent(activity, Flipper.class);
        intent.putExtra(Starter.ARG_NEWSPAPER, newspaper);
        intent.putExtra(Starter.ARG_ISSUE, issue);
        intent.putExtra(Starter.ARG_EDITION, edition);
        intent.putExtra(Starter.ARG_PAGE, page);
        intent.putExtra(Starter.ARG_ARTICLE_ID, articleId);
        intent.putExtra(Starter.ARG_PUSH, push);
        activity.startActivity(intent);
    }

    /**
     * The zero-based index in the pager of the page with this zero-based index: the same in
     * portrait; in landscape the spread that holds it (the cover alone, then two pages a spread).
     */
    public static int convertPosition(int position, int orientation) {
        // In landscape, page 0 (the cover) maps to 0, pages 1 and 2 to spread 1, and page 3 to
        // spread 2, because integer division pairs them.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? (position + 1) / 2 : position;
    }

    private Timone timone;
    private Bookmark bookmark;
    private FlipperPager pager;
    private FlipperAdapter adapter;
    private ThumbnailContainer thumbnails;

    private int orientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flipper);
        pager = findViewById(R.id.flipper_pager);
        // The thumbnail, bookmark and search buttons use fields that showIssue sets, so they act
        // on an issue only once one is shown.
        findViewById(R.id.btn_thumbnails).setOnClickListener(v -> thumbnails.toggleThumbnail(currentPage()));
        findViewById(R.id.btn_bookmark).setOnClickListener(v -> toggleBookmark());
        findViewById(R.id.btn_search).setOnClickListener(v -> startActivityForResult(
                ActivitySearch.getIntent(this, timone, timone.getPage(currentPage())), ActivitySearch.REQUEST_CODE));
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        // There are three cases. A saved timone is shown again with no article; a fresh start asks
        // Starter; a recreation without a saved timone does neither.
        if (savedInstanceState != null && savedInstanceState.getSerializable(Starter.ARG_TIMONE) != null)
            showIssue((Timone) savedInstanceState.getSerializable(Starter.ARG_TIMONE), null);
        else if (savedInstanceState == null)
            Starter.startActivity(this, getIntent().getExtras());
        hide();
    }

    /**
     * The zero-based index of the first page on screen.
     */
    private int currentPage() {
        FlipperSurface surface = adapter == null ? null : adapter.getCurrent_surface();
        // Returns 0 before the adapter exists or while no surface is current.
        return surface == null ? 0 : surface.getRealPosition();
    }

    private void showIssue(Timone timone, String articleId) {
        this.timone = timone;
        // A null bookmark means none is saved, and the start page below then doesn't use it.
        bookmark = ConfigurationDB.getInstance(this).getBookmark(timone.getNewspaper(), timone.getIssue(), timone.getEdition());
        adapter = new FlipperAdapter(timone, orientation(), bookmark, this);
        pager.setAdapter(adapter);
        String page = getIntent().getStringExtra(Starter.ARG_PAGE);
        // The intent's page is one-based text, so it is shifted to zero-based before conversion;
        // for example, "4" in landscape becomes index 3 and then spread 2. The page takes
        // precedence over the bookmark, and with neither the pager stays on its first item. A
        // non-numeric page throws NumberFormatException.
        if (page != null)
            pager.setCurrentItem(convertPosition(Integer.parseInt(page) - 1, orientation()), false);
        else if (bookmark != null)
            pager.setCurrentItem(FlipperBookmark.loadBookmarkPosition(bookmark, orientation()), false);
        // Keeps the strip's highlighted thumbnail in step with swipes; currentPage reads the page
        // from the adapter's current surface.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                thumbnails.setCurrentPage(currentPage());
            }
        });

        // The progress display is tied to the downloader for this timone.
        ProgressDownload.start(this, Downloader.getInstance(getApplicationContext(), timone));

        thumbnails = new ThumbnailContainer(this, (RecyclerView) findViewById(R.id.thumbnail_recycler),
                (RecyclerView) findViewById(R.id.section_recycler), DSApplication.getInstance(this).isSfoglioCastegoryEnabled());
        thumbnails.setTimone(timone);
        thumbnails.setThumbnailEvents(this);

        // While an interstitial is up, the pager is hidden through the AdvEvents callbacks at the
        // end of this class.
        FlipperAdv adv = new FlipperAdv(this, this);
        adv.loadInterstitial((RelativeLayout) findViewById(R.id.interstitialContainer));
        adv.loadBottomAdv((RelativeLayout) findViewById(R.id.advBottomContainer), (ViewGroup) findViewById(R.id.buttons_group));

        // articleId arrives from Starter's result as the text of an integer, and pageOf finds the
        // page it lies on.
        if (articleId != null)
            openArticle(articleId, pageOf(Integer.parseInt(articleId)));
    }

    /**
     * The page the article lies on (the first page when its place is unknown).
     */
    private Page pageOf(int articleId) {
        // A linear scan over each page's geometries: the first page holding a geometry for the
        // article wins, and each page's pgnum text is parsed to look its geometries up.
        for (Page page : timone.getPages())
            for (SQLiteTimoneHelper.Geometry g : timone.getGeometries(Integer.parseInt(page.getPgnum())))
                if (g.articleId == articleId)
                    return page;
        return timone.getPage(0);
    }

    private void toggleBookmark() {
        // The returned bookmark replaces the field and is pushed to the adapter and the pager, so
        // the marker on screen follows it.
        bookmark = FlipperBookmark.toggleBookmark(ConfigurationDB.getInstance(this), timone, bookmark, adapter);
        adapter.setBookmark(bookmark);
        FlipperBookmark.notifyBookmarkChange(pager, bookmark);
    }

    private void openArticle(String articleId, Page page) {
        startActivity(AbsActivityArticle.getIntent(this, articleId, timone, page, null,
                getIntent().getBooleanExtra(Starter.ARG_PUSH, false)));
    }

    private void showPage(int index) {
        // Takes a zero-based page and converts it to the pager item for the current orientation.
        pager.setCurrentItem(convertPosition(index, orientation()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If Starter is cancelled or fails there is nothing to show, so the reader closes.
        if (requestCode == Starter.REQUEST_CODE) {
            if (resultCode == RESULT_OK)
                showIssue((Timone) data.getSerializableExtra(Starter.ARG_TIMONE), data.getStringExtra(Starter.ARG_ARTICLE_ID));
            else
                finish();
        } else if (requestCode == ActivitySearch.REQUEST_CODE && resultCode == RESULT_OK) {
            Favorite favorite = (Favorite) data.getSerializableExtra(ActivitySearch.ARG_FAVORITE);
            // Favourite page numbers are one-based, so both the page lookup and the jump subtract
            // one.
            Page page = timone.getPage(favorite.getPage_number() - 1);
            showPage(favorite.getPage_number() - 1);
            startActivity(AbsActivityArticle.getIntent(this, favorite.getArticle_id(), timone, page,
                    data.getStringExtra(ActivitySearch.ARG_SEARCH)));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The timone is null while Starter hasn't answered, and onCreate then finds no timone to
        // restore.
        outState.putSerializable(Starter.ARG_TIMONE, timone);
    }

    @Override
    protected void onDestroy() {
        if (thumbnails != null)
            thumbnails.onDestroy();
        // Only a real close stops the download; a rotation keeps it running for the recreated
        // reader.
        if (isFinishing())
            Starter.stopDownloader();
        super.onDestroy();
    }

    @Override
    public void onArticleClick(Page page, int articleId) {
        openArticle(String.valueOf(articleId), page);
    }

    @Override
    public void onSectionClick(Section section, int page) {
        showPage(page);
    }

    @Override
    public void onThumbnailClick(Page page, int position) {
        showPage(position);
    }

    @Override
    public void interstitialLoaded() {
        // INVISIBLE keeps the pager's layout, so the pages stay in place under the interstitial.
        pager.setVisibility(View.INVISIBLE);
    }

    @Override
    public void interstitialClosed() {
        pager.setVisibility(View.VISIBLE);
    }
}
