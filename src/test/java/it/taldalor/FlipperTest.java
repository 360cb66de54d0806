/*
 * Robolectric tests of the issue reader: opening an issue downloads and records its pages, the
 * pager shows them one per item in portrait and in spreads in landscape, and the bookmark,
 * thumbnail, section and article-tap controls act on the open issue. open() replays the launch
 * chain by hand: a host activity starts Flipper, Flipper starts Starter for a result, Starter runs
 * until it finishes, and its result is fed back to Flipper. The loaded Timone is read back from
 * Flipper's saved state, and tearDown stops the downloader after every test.
 */
package it.taldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.flipper.Flipper;
import it.taldalor.flipper.Starter;
import it.taldalor.flipper.article.ActivityArticleSmartphone;
import it.taldalor.flipper.models.Timone;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.sfogliatore.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlipperTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        BackendRule.get();
        context = RuntimeEnvironment.getApplication();
        // App.setUpDevice runs before each test, after the backend is up.
        App.setUpDevice();
    }

    /**
     * Closing the flipper stops the download; a test that leaves it open stops it here.
     */
    @After
    public void tearDown() {
        // Without this a download started by one test could keep running into the next one.
        Starter.stopDownloader();
    }

    /**
     * Opens the issue as the access check does when it lets it through: the flipper, which has
     * Starter fetch it and start its download.
     */
    static ActivityController<Flipper> open(String newspaper, String edition, String issue) {
        // A plain host activity gives Flipper.startActivity something to launch from; its shadow
        // then yields the intent that would have started Flipper.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Flipper.startActivity(host, newspaper, issue, edition, null, null, false);
        ActivityController<Flipper> flipper = Robolectric.buildActivity(Flipper.class, shadowOf(host).getNextStartedActivity()).setup();
        // Flipper asks for Starter with startActivityForResult, and this intent is used to build
        // Starter directly.
        Intent starterIntent = App.startedForResult(flipper.get(), Starter.class);
        Starter starter = Robolectric.buildActivity(Starter.class, starterIntent).setup().get();
        // Starter finishes once it has fetched the issue; the wait is capped at 60.
        App.runUntil(starter::isFinishing, 60);
        // Feeds Starter's result code and intent back to Flipper as the system would; without it
        // Flipper never receives the issue to show.
        shadowOf(flipper.get()).receiveResult(starterIntent, shadowOf(starter).getResultCode(), shadowOf(starter).getResultIntent());
        return flipper;
    }

    static FlipperPager pager(Flipper flipper) {
        // Runs pending main-thread work first so the pager's adapter and current item are up to
        // date when it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return flipper.findViewById(R.id.flipper_pager);
    }


    static Timone timone(ActivityController<Flipper> flipper) {
        // Flipper stores the issue in its saved state under Starter.ARG_TIMONE, so saving the
        // state is how the test reads what was loaded.
        android.os.Bundle state = new android.os.Bundle();
        flipper.saveInstanceState(state);
        return (Timone) state.getSerializable(Starter.ARG_TIMONE);
    }

    @Test
    public void anIssueOpensWithItsPagesDownloadedRenderedAndRecorded() {
        ActivityController<Flipper> controller = open("TALDALOR", "NAZIONALE", "20261217");
        Flipper flipper = controller.get();
        Timone timone = timone(controller);
        assertEquals(4, timone.getNpagine());
        String folder = timone.getPathFolderVersion(context);
        // Pages download in the background, so the test waits for the last page, index 3 of the
        // four, before checking files.
        App.runUntil(() -> new File(timone.getPage(3).getPathLow(folder)).exists(), 60);
        assertEquals(1024, BitmapFactory.decodeFile(timone.getPage(0).getPathLow(folder)).getHeight());
        assertTrue(new File(timone.getPathSQLite(context)).exists());
        // The opened issue is also recorded as downloaded in ConfigurationDB, and its SQLite file
        // sits on disk.
        assertNotNull(ConfigurationDB.getInstance(context).getDownloadedIssue("TALDALOR", "20261217", "NAZIONALE"));
        FlipperPager pager = pager(flipper);
        assertEquals(0, pager.getCurrentItem());
        // In portrait each page is its own pager item, so four pages give four items.
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void theLoadingScreenTurnedWhileItFetchesStillOpensTheIssue() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Flipper.startActivity(host, "TALDALOR", "20261217", "NAZIONALE", null, null, false);
        Flipper flipper = Robolectric.buildActivity(Flipper.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ActivityController<Starter> starter = Robolectric.buildActivity(Starter.class, App.startedForResult(flipper, Starter.class)).setup();
        // Recreating Starter mid-fetch stands for a rotation; the new instance must still finish
        // with RESULT_OK.
        starter.recreate();
        App.runUntil(starter.get()::isFinishing, 60);
        assertEquals(Activity.RESULT_OK, shadowOf(starter.get()).getResultCode());
    }

    @Test
    public void aSecondIssueOpensAfterTheFirstCloses() {
        ActivityController<Flipper> first = open("TALDALOR", "NAZIONALE", "20261216");
        // The first issue is closed and fully destroyed, so the second open checks that a download
        // can start again after one has stopped.
        first.get().findViewById(R.id.btn_close).performClick();
        first.pause().stop().destroy();
        ActivityController<Flipper> second = open("TALDALOR", "MILANO", "20261217");
        Timone timone = timone(second);
        assertEquals("MILANO", timone.getEdition());
        App.runUntil(() -> new File(timone.getPage(3).getPathLow(timone.getPathFolderVersion(context))).exists(), 60);
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeThePagesComeTwoBySpread() {
        Flipper flipper = open("TALDALOR", "NAZIONALE", "20261217").get();
        FlipperPager pager = pager(flipper);
        // In landscape the four pages make three items, and page index 2 falls in spread 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, Flipper.convertPosition(2, Configuration.ORIENTATION_LANDSCAPE));
        pager.setCurrentItem(1, false);
        pager(flipper);
        FlipperSurface spread = ((it.taldalor.flipper.pager.FlipperAdapter) pager.getAdapter()).getCurrent_surface();
        // After moving to item 1, the adapter's current surface reports real position 1.
        assertEquals(1, spread.getRealPosition());
    }

    @Test
    public void theBookmarkIsSetAndCleared() {
        Flipper flipper = open("TALDALOR", "NAZIONALE", "20261217").get();
        FlipperPager pager = pager(flipper);
        // Item 2 counts from zero, while the stored bookmark page is "3", counting from one; the
        // second tap removes the bookmark.
        pager.setCurrentItem(2, false);
        pager(flipper);
        flipper.findViewById(R.id.btn_bookmark).performClick();
        assertEquals("3", ConfigurationDB.getInstance(context).getBookmark("TALDALOR", "20261217", "NAZIONALE").getPage());
        flipper.findViewById(R.id.btn_bookmark).performClick();
        assertNull(ConfigurationDB.getInstance(context).getBookmark("TALDALOR", "20261217", "NAZIONALE"));
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so the list is
     * given a fixed 2000 by 200 box before the holder at the position is looked up.
     */
    private static void click(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aThumbnailAndASectionMoveToTheirPage() {
        Flipper flipper = open("TALDALOR", "NAZIONALE", "20261217").get();
        FlipperPager pager = pager(flipper);
        flipper.findViewById(R.id.btn_thumbnails).performClick();
        // Thumbnail 3 moves the pager to item 3.
        click(flipper.findViewById(R.id.thumbnail_recycler), 3);
        assertEquals(3, pager.getCurrentItem());
        // Gives App.runUntil one pass with a condition already met before the panel button is
        // tapped again.
        App.runUntil(() -> true, 1);
        flipper.findViewById(R.id.btn_thumbnails).performClick();
        // the sections: Prima pagina, Cronaca, Economia (page 3), Sport
        click(flipper.findViewById(R.id.section_recycler), 2);
        // The third section, Economia, starts on page 3, which is pager item 2.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void tappingAnArticleOpensIt() {
        Flipper flipper = open("TALDALOR", "NAZIONALE", "20261217").get();
        FlipperPager pager = pager(flipper);
        FlipperSurface page = ((it.taldalor.flipper.pager.FlipperAdapter) pager.getAdapter()).getCurrent_surface();
        long now = SystemClock.uptimeMillis();
        // the first article's box is the top 12-50% of the page
        float x = page.getWidth() / 2f, y = page.getHeight() * 0.3f;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap on the page surface.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent article = App.started(ActivityArticleSmartphone.class, 5);
        // App.started waits up to 5 for the article activity's intent, which carries the tapped
        // article's id "100".
        assertEquals("100", article.getStringExtra("ARG_ARTICLEID"));
    }
}
