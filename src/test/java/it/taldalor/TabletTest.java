package it.taldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.edicola.ActivityEdicola;
import it.taldalor.edicola.ActivityReload;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.FragmentArchive;
import it.taldalor.edicola.edicola.arretrati.AdapterListEditions;
import it.taldalor.edicola.sceltaedizione.ActivitySceltaEdizione;
import it.taldalor.edicola.smartphone.ActivityProfilo;
import it.taldalor.edicola.smartphone.profilo.FragmentWebview;
import it.taldalor.edicola.tablet.ActivityGestioneMemoria;
import it.taldalor.flipper.Flipper;
import it.taldalor.flipper.summary.ActivitySummary;
import it.taldalor.gele.EdicolaGuidHandler;
import it.taldalor.hydra.newsstand.Edition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TabletTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        BackendRule.get();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The newsstand page's WebView; its shadow gives the last URL loaded.
     */
    private static WebView page(ActivityEdicola edicola) {
        return edicola.findViewById(R.id.webview);
    }

    /**
     * Pending transactions run first, so a fragment added by a command that was just followed is
     * what the container returns.
     */
    private static Fragment shown(ActivityEdicola edicola) {
        edicola.getSupportFragmentManager().executePendingTransactions();
        return edicola.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * shouldOverrideUrlLoading returning true means the client took the URL as a command; the URL
     * doubles as the failure message.
     */
    private static void follow(ActivityEdicola edicola, String url) {
        WebView web = page(edicola);
        assertTrue(url, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    @Test
    public void startOnATabletShowsTheDownloadedBundle() throws Exception {
        // a bundle cut short by an earlier try is no update
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A zip with one 4096-byte home.html entry is built, and only its first 40 bytes are
        // written where the bundle for 1.20261217 goes, so the file is cut short.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("home.html"));
            out.write(new byte[4096]);
        }
        File broken = new File(context.getFilesDir(), "edicola/1.20261217/edicola.zip");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), Arrays.copyOf(zip.toByteArray(), 40));
        // With the file broken, downloadEdicola returns FAILED; delete returning true proves the
        // file was left in place.
        assertEquals(EdicolaGuidHandler.RESULT.FAILED, EdicolaGuidHandler.downloadEdicola(context, null));
        assertTrue(broken.delete());
        ActivityEdicola edicola = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicola.class);
        String folder = EdicolaGuidHandler.getFolderEdicola(context);
        assertEquals(context.getFilesDir() + "/edicola/1.20261217/", folder);
        String home = new String(Files.readAllBytes(new File(folder, "home.html").toPath()), "UTF-8");
        assertTrue(home.contains("dsh://issue.open/TALDALOR/20261217:217/MILANO"));
        assertTrue(home.contains("dsh://summary.open/SETTE/SETTE/20261212:212/1"));
        // The page loads home.html from that folder with a query string, and universal access from
        // file URLs stays off.
        assertTrue(shadowOf(page(edicola)).getLastLoadedUrl().startsWith("file:///" + folder + "home.html?"));
        assertFalse(page(edicola).getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void theOfflineStartShowsTheOfflinePage() {
        // With the backend down, the page is the offline copy from the app's assets.
        BackendRule.stop();
        ActivityEdicola edicola = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicola.class);
        assertTrue(edicola.isOffline());
        assertTrue(shadowOf(page(edicola)).getLastLoadedUrl().startsWith("file:///android_asset/edicola/home_offline.html?"));
    }

    @Test
    public void thePagesCommandsReachTheirScreens() {
        ActivityEdicola edicola = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicola.class);
        // Drains the chooser that the first launch starts. startedForResult discards non-matching
        // entries on its way, so each check below sees only what the followed URL started.
        App.startedForResult(edicola, ActivitySceltaEdizione.class);

        follow(edicola, "dsh://open.changeEdition");
        assertNotNull(App.startedForResult(edicola, ActivitySceltaEdizione.class));
        follow(edicola, "dsh://edicola.refresh");
        assertNotNull(App.startedForResult(edicola, ActivityReload.class));
        follow(edicola, "dsh://edicola.open.profile");
        assertNotNull(App.startedForResult(edicola, ActivityProfilo.class));
        // A summary link with only the newspaper starts nothing. The full form
        // newspaper/edition/date:number/1 passes date and number as separate extras: 20261216:216
        // gives 20261216 and 216.
        follow(edicola, "dsh://summary.open/SETTE");
        assertNull(App.startedForResult(edicola, ActivitySummary.class));
        follow(edicola, "dsh://summary.open/TALDALOR/NAZIONALE/20261216:216/1");
        Intent summary = App.startedForResult(edicola, ActivitySummary.class);
        assertEquals("20261216", summary.getStringExtra(ActivitySummary.ARG_SUMMARY_ISSUE));
        assertEquals("216", summary.getStringExtra(ActivitySummary.ARG_SUMMARY_ISSUE_NUMBER));

        // The archive and paywall commands swap fragments; popping the back stack immediately
        // returns to the page before the next command.
        follow(edicola, "dsh://edicola.open.arretrati");
        assertTrue(String.valueOf(shown(edicola)), shown(edicola) instanceof FragmentArchive);
        edicola.getSupportFragmentManager().popBackStackImmediate();
        follow(edicola, "dsh://edicola.open.paywall");
        assertTrue(shown(edicola) instanceof FragmentWebview);
        edicola.getSupportFragmentManager().popBackStackImmediate();

        // the access check: the sign-in service refuses, so the issue ends at the paywall
        follow(edicola, "dsh://issue.open/TALDALOR/20261217:217/MILANO");
        // The access check runs asynchronously, so the test waits up to 20 seconds for the paywall
        // fragment, which receives the issue date as 2026-12-17 and the edition code.
        App.runUntil(() -> shown(edicola) instanceof FragmentWebview, 20);
        assertEquals("2026-12-17", shown(edicola).getArguments().getString("issue"));
        assertEquals("MILANO", shown(edicola).getArguments().getString("edition"));
    }

    @Test
    public void thePagesBannerAndItsConsoleStats() {
        ActivityEdicola edicola = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicola.class);
        // The banner command adds one view to advContainer. The test waits for it and then checks
        // that it is 728 dp wide within 1 dp, measured pixels divided by density; for example,
        // 1456 px at density 2.
        follow(edicola, "dsh://edicola.loadADV");
        App.runUntil(() -> ((android.view.ViewGroup) edicola.findViewById(R.id.advContainer)).getChildCount() == 1, 5);
        com.google.android.gms.ads.doubleclick.PublisherAdView banner = (com.google.android.gms.ads.doubleclick.PublisherAdView)
                ((android.view.ViewGroup) edicola.findViewById(R.id.advContainer)).getChildAt(0);
        assertEquals(728f, banner.getMeasuredWidth() / banner.getResources().getDisplayMetrics().density, 1f);
        // Once the banner is placed, the page is told through a javascript: URL.
        assertEquals("javascript:dsh.addADVEdicola();", shadowOf(page(edicola)).getLastLoadedUrl());

        // TRACKED is cleared first, so index 0 is the event caused by this console message, whose
        // text names the click.
        com.webtrekk.android.tracking.Webtrekk.TRACKED.clear();
        shadowOf(page(edicola)).getWebChromeClient().onConsoleMessage(new android.webkit.ConsoleMessage(
                "edicola_banner_comunicazione_click", "home.html", 1, android.webkit.ConsoleMessage.MessageLevel.LOG));
        assertTrue(com.webtrekk.android.tracking.Webtrekk.TRACKED.get(0).startsWith("action it.taldalor taldalor.app.banner.comunicazione"));
    }

    @Test
    public void myCopiesListADownloadedIssueOfflineAndOpenTheStorage() throws Exception {
        // A downloaded issue is made with its row, folder and page file, then the backend is
        // stopped so that the launch is offline.
        App.download("TALDALOR", "NAZIONALE", "20261216");
        BackendRule.stop();
        ActivityEdicola edicola = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicola.class);
        edicola.findViewById(R.id.btn_lemiecopie).performClick();
        View copies = shown(edicola).getView();
        assertEquals(context.getString(R.string.lemiecopie), ((TextView) copies.findViewById(R.id.title)).getText());
        RecyclerView grid = copies.findViewById(R.id.recyler);
        // Rows bind after layout, so the test waits for the first holder; exactly one copy must be
        // listed.
        App.runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null, 5);
        assertEquals(1, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.coverContainer).performClick();
        // Tapping the cover opens the Flipper on that issue; the archive button opens the tablet
        // storage screen.
        assertEquals("20261216", App.started(Flipper.class, 10).getStringExtra("ARG_ISSUE"));
        copies.findViewById(R.id.btnGestioneArchivio).performClick();
        assertNotNull(App.started(ActivityGestioneMemoria.class, 5));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void anEditionsRowReusedForTheSelectedOneSwitchesNothing() {
        // The data set mixes a header string with two editions, hence the raw types; position 2 is
        // marked selected.
        AdapterListEditions adapter = new AdapterListEditions();
        adapter.setDataSet(new LinkedList<>(Arrays.asList("Quotidiani", new Edition(), new Edition())));
        adapter.setSelectedPosition(2);
        List<Edition> clicked = new ArrayList<>();
        adapter.setOnEditionClick((position, edition) -> clicked.add(edition));
        RecyclerView.Adapter rows = adapter;
        // One holder of view type 2 is bound to position 1 and then rebound to the selected
        // position 2, as a recycled row would be; clicking its description must then report no
        // edition.
        RecyclerView.ViewHolder row = rows.onCreateViewHolder(new FrameLayout(context), 2);
        rows.onBindViewHolder(row, 1);
        rows.onBindViewHolder(row, 2);
        row.itemView.findViewById(R.id.description).performClick();
        assertTrue(clicked.isEmpty());
    }
}
