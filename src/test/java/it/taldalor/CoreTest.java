/*
 * Robolectric tests of the core layer against the local test backend: fetching and parsing service
 * answers, plain posts and downloads, edition JSON parsing, the downloaded-issue database, the
 * in-memory edition list, stats reaching the Webtrekk and Krux trackers, and ad loading. Before
 * each test, setUp starts or reuses the backend through BackendRule and reads the hydra endpoint
 * from the app's resources. Tests then call the library entry points directly and check what comes
 * back, what is stored, or what the tracker fakes recorded in their TRACKED lists.
 */
package it.taldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import org.robolectric.RuntimeEnvironment;

import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.webtrekk.android.tracking.Webtrekk;

import it.taldalor.downloader.call.CallHandler;
import it.taldalor.gele.MemoryDB;
import it.taldalor.gele.stats.Stats;
import it.taldalor.gele.stats.StatsWebtrekk;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.EditionList;
import it.taldalor.hydra.HydraParams;
import it.taldalor.hydra.Services;
import it.taldalor.hydra.newsstand.Edition;
import it.taldalor.hydra.newsstand.Issue;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.network.NetworkUtility;
import it.taldalor.utility.ADVGoogle;
import it.taldalor.utility.adv.AdvCallBack;
import it.taldalor.utility.adv.AdvType;
import it.taldalor.utility.adv.FactoryAdv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreTest {
    private Context context;
    private String endpoint;

    @Before
    public void setUp() throws Exception {
        // BackendRule.get() starts the backend on first use and clears its recorded requests, so
        // each test begins with an empty request log; tests that need the base URL call get()
        // again rather than keeping this result.
        BackendRule.get();
        context = RuntimeEnvironment.getApplication();
        endpoint = context.getString(R.string.hydra_endpoint);
    }

    @Test
    public void callHandlerParsesAGoodAnswerAndGivesNullOnFailures() throws Exception {
        // CallHandler posts the service parameters to the endpoint and maps the JSON answer onto
        // Services; the sso_login URL starting with the loopback address shows the backend hands
        // back links to itself.
        Services services = CallHandler.call(context, endpoint, HydraParams.getParamsService(context), Services.class);
        assertNotNull(services);
        assertTrue(services.getService("sso_login").startsWith("http://127.0.0.1:"));

        // A connection failure and a null endpoint both come back as null rather than an
        // exception, so callers must null-check every result.
        assertNull(CallHandler.call(context, "http://127.0.0.1:1/hydra", HydraParams.getParamsService(context), Services.class));
        assertNull(CallHandler.call(context, null, HydraParams.getParamsService(context), Services.class));
        // the edition list is a JSON array, not the object Services reads
        assertNull(CallHandler.call(context, endpoint, HydraParams.getEditionList(context), Services.class));
        // The same request mapped onto EditionList succeeds, which shows the null just above came
        // from the answer's shape and not from the transport.
        assertNotNull(CallHandler.call(context, endpoint, HydraParams.getEditionList(context), EditionList.class));

        // a post without fields is sent; an error page is no download
        String base = BackendRule.get().base();
        // post() with only a URL still sends the request and returns the body as text, here
        // checked for the word authorization.
        assertTrue(NetworkUtility.post(base + "/sso/login").contains("authorization"));
        File missing = new File(context.getFilesDir(), "missing");
        // downloadFile returns false when the server answers with an error page, and the next
        // check confirms nothing was written at the target path.
        assertFalse(NetworkUtility.downloadFile(context, base + "/missing", missing.getPath(), false));
        assertFalse(missing.exists());
    }

    @Test
    public void editionParseGivesItsIssuesTheirNewspaperAndEdition() throws Exception {
        // org.json accepts unquoted keys and values, so NP, ED and the other bare words parse as
        // strings; cover_width is given as the number 600 but is read back as the string "600".
        Edition edition = Edition.parse(new JSONObject("{newspaper:NP, newspaper_description:'Il NP', edition:ED,"
                + " edition_description:'Ed', issues:[{issue:'20261217', issue_description:'17 dicembre', number:'1',"
                + " version:'1', cover_width:600, cover_height:800, dttm:'x', position:'0', cover_low:'l', cover_low_2x:'l2',"
                + " cover_high:'h', cover_high_2x:'h2'}]}"));
        Issue issue = edition.getIssues().getFirst();
        // The issue JSON holds no newspaper or edition fields, so these four values can only come
        // from the enclosing edition object that parse() copies into each issue.
        assertEquals("NP", issue.getNewspaper());
        assertEquals("Il NP", issue.getNewspaperDescription());
        assertEquals("ED", issue.getEdition());
        assertEquals("Ed", issue.getEditionDescription());
        assertEquals("600", issue.getCover_width());
    }

    /**
     * Builds a bare Issue whose descriptions are derived from the codes; an empty version is
     * passed where only newspaper, edition and date should matter.
     */
    private static Issue issue(String newspaper, String edition, String date, String version) {
        Issue issue = new Issue();
        issue.setNewspaper(newspaper);
        issue.setNewspaperDescription(newspaper + " desc");
        issue.setEdition(edition);
        issue.setEditionDescription(edition + " desc");
        issue.setIssue(date);
        issue.setVersion(version);
        return issue;
    }

    @Test
    public void configurationDbKeepsDownloadedIssuesByNewspaperAndEdition() {
        // Four issues are stored: two dates under NP/A, one under NP/B and one under OTHER/A, so
        // the counts below are 2 for NP/A, 2 newspapers and 2 NP editions.
        ConfigurationDB db = ConfigurationDB.getInstance(context);
        db.insertIssue(issue("NP", "A", "20261215", "1"));
        db.insertIssue(issue("NP", "A", "20261217", "1"));
        db.insertIssue(issue("NP", "B", "20261216", "1"));
        db.insertIssue(issue("OTHER", "A", "20261216", "1"));

        LinkedList<Issue> a = db.getDownloadedIssues("NP", "A");
        assertEquals(2, a.size());
        // The newest date comes first, 20261217 before 20261215, and stored issues report
        // themselves as archived.
        assertEquals("20261217", a.getFirst().getIssue());
        assertTrue(a.getFirst().isArchived());
        assertEquals(2, db.getDownloadedNewspaper().size());
        assertEquals(2, db.getEditionsNewspaper("NP").size());
        // isArchived matches on newspaper, edition and date together: 20261217 exists only under
        // edition A, so under B it is false.
        assertTrue(db.isArchived(issue("NP", "B", "20261216", "")));
        assertFalse(db.isArchived(issue("NP", "B", "20261217", "")));

        // updateIssue finds the stored row through the first issue's key and replaces it with the
        // second, so the version read back becomes "2".
        assertTrue(db.updateIssue(issue("NP", "A", "20261215", ""), issue("NP", "A", "20261215", "2")));
        assertEquals("2", db.getDownloadedIssue("NP", "20261215", "A").getVersion());

        assertTrue(db.deleteDownloadedIssue(issue("NP", "A", "20261215", "")));
        assertNull(db.getDownloadedIssue("NP", "20261215", "A"));
        // Deleting one of the four stored issues leaves three.
        assertEquals(3, db.getAllDownloadedIssues().size());
    }

    /**
     * An edition list with one newspaper holding one edition and no days value.
     */
    private static EditionList editions() throws Exception {
        return new EditionList().parseJson("[{name:'Il NP', newspaper:NP, editionslist:[{edition:A, edition_description:'Ed A'}]}]");
    }

    /**
     * The two tests open ConfigurationDB and MemoryDB in opposite orders; the edition list must be
     * usable whichever opens first.
     */
    @Test
    public void confMemoryExistsWhenConfigurationDbOpensFirst() throws Exception {
        ConfigurationDB.getInstance(context).getAllDownloadedIssues();
        MemoryDB.insertEditionList(context, editions());
        assertEquals(1, MemoryDB.getEditionList(context).size());
    }

    @Test
    public void confMemoryExistsWhenMemoryDbOpensFirst() throws Exception {
        MemoryDB.insertEditionList(context, editions());
        // With no days in the JSON, the stored edition reports -1.
        assertEquals(-1, MemoryDB.getEditionList(context).getFirst().getDays());
        assertTrue(ConfigurationDB.getInstance(context).getAllDownloadedIssues().isEmpty());
    }

    @Test
    public void statsReachTheTrackers() throws Exception {
        // The current edition is saved first because the newsstand page name carries it in lower
        // case, as in taldalor.app.edicola.nazionale.
        App.loadServices();
        new NewsstandContainer().saveCurrentEdition(context, "NAZIONALE", "Nazionale");
        // Both tracker logs are emptied so that index 0 and 1 hold this test's events only.
        Webtrekk.TRACKED.clear();
        KruxEventAggregator.TRACKED.clear();

        StatsWebtrekk.init(context);
        Stats.initKrux(context);
        Stats.openApp(context);
        Stats.openEdicola(context);

        // The recorded string is the failure message, so a failing check shows what was actually
        // tracked.
        assertTrue(Webtrekk.TRACKED.get(0), Webtrekk.TRACKED.get(0).startsWith("action it.taldalor taldalor.app.avvio"));
        assertTrue(Webtrekk.TRACKED.get(1), Webtrekk.TRACKED.get(1).startsWith("page taldalor.app.edicola.nazionale"));
        assertTrue(Webtrekk.TRACKED.get(1).contains("trackId=100000000000001"));
        assertEquals(2, KruxEventAggregator.TRACKED.size());
        assertTrue(KruxEventAggregator.TRACKED.get(1).contains("app_open=open_app"));

        // outside production the test tracker counts
        RuntimeEnvironment.setQualifiers("mcc001");
        StatsWebtrekk.init(context);
        Stats.openEdicola(context);
        assertTrue(Webtrekk.TRACKED.get(2), Webtrekk.TRACKED.get(2).contains("trackId=100000000000002"));
    }

    @Test
    public void adsAskForEveryGivenSizeAndImageAdsLoadIntoAViewOfTheirOwn() throws Exception {
        App.setUpDevice();
        // Slot 0 receives the Google banner and slot 1 the image ad; the callback stores either
        // the ad or the string "failed".
        Object[] loaded = new Object[2];
        List<AdSize> sizes = Arrays.asList(DSApplication.BANNER_TABLET_EDICOLA, DSApplication.BANNER_SMARTPHONE_EDICOLA);
        FactoryAdv.getAdv(AdvType.GOOGLE, context, "/1000/edicola/nazionale", sizes, loadInto(loaded, 0)).loadBanner();
        String image = BackendRule.get().base() + "/deploy/splash/second_portrait.jpg";
        // The standard ad type takes an image URL served by the backend and no size list.
        FactoryAdv.getAdv(AdvType.STANDARD, context, image, null, loadInto(loaded, 1)).loadBanner();
        RelativeLayout relative = new RelativeLayout(context);
        ADVGoogle.getAdvBanner(context, relative, "/1000/edicola/nazionale", new ArrayList<>(sizes), null, null);
        LinearLayout linear = new LinearLayout(context);
        ADVGoogle.getAdvBanner(context, linear, "/1000/edicola/nazionale", new ArrayList<>(sizes));
        // Waits until both callbacks have fired and each layout holds one banner, giving up after
        // the limit of 10.
        App.runUntil(() -> loaded[0] != null && loaded[1] != null && relative.getChildCount() == 1 && linear.getChildCount() == 1, 10);
        // the stand-in serves the first size that it is asked for
        for (View banner : new View[]{(View) loaded[0], relative.getChildAt(0), linear.getChildAt(0)}) {
            banner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Dividing measured pixels by the screen density gives dp: at density 2 a 1456-pixel
            // banner is 728 dp, and a tolerance of 1 dp is allowed.
            assertEquals(728f, banner.getMeasuredWidth() / context.getResources().getDisplayMetrics().density, 1f);
        }
        // A failed image ad would leave "failed" in its slot, so this check also proves the load
        // succeeded.
        assertTrue(loaded[1] instanceof ImageView);
    }

    /**
     * Fills the given slot on success or failure, so the wait in the test ends either way and the
     * later checks tell the two apart.
     */
    private static AdvCallBack<Object, String> loadInto(Object[] loaded, int index) {
        return new AdvCallBack<Object, String>() {
            @Override
            public void loadSuccess(Object adv) {
                loaded[index] = adv;
            }

            @Override
            public void loadFailed(Object adv) {
                loaded[index] = "failed";
            }

            @Override
            public void onEventReceived(String adv) {
            }
        };
    }
}
