/*
 * Launches the app through App.start, which builds Splashscreen and follows it to the newsstand.
 * Each test then checks what the launch leaves behind: the shown edition and issue, the offline
 * flag, the requests the backend recorded, imported data and the edition choice. indexOf searches
 * the backend's request log, which setUp empties through BackendRule.get, so the order of calls
 * can be compared within one test. Tests that stop the backend or change its data restore it
 * afterwards, and tearDown resets the static preview flag, which would otherwise outlive a test.
 */
package it.taldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.taldalor.backend.Backend;
import it.taldalor.edicola.ActivityEdicolaSmartphone;
import it.taldalor.edicola.ActivityReload;
import it.taldalor.edicola.R;
import it.taldalor.edicola.Splashscreen;
import it.taldalor.edicola.aso.AsoManager;
import it.taldalor.edicola.sceltaedizione.ActivitySceltaEdizione;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.utility.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private Backend backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The same Backend instance serves every test; its request log comes back empty.
        backend = BackendRule.get();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The preview-link test turns preview on; resetting it here keeps later launches from
        // sending the preview parameter.
        DSApplication.setPreview(false);
    }

    /**
     * Gives the index of the first recorded request whose entry under key equals value, or -1 if
     * none matches. Callers that pass the result straight to requests.get fail with an index error
     * when no such request was made, which also fails the test.
     */
    private int indexOf(String key, String value) {
        for (int i = 0; i < backend.requests.size(); i++)
            if (value.equals(backend.requests.get(i).get(key)))
                return i;
        return -1;
    }

    @Test
    public void startOnAPhoneReachesTheNewsstandWithTheLatestIssue() {
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        assertFalse(home.isOffline());
        assertEquals("Nazionale", ((TextView) home.findViewById(R.id.editionDescription)).getText().toString());
        // The description shown is that of the latest issue in the backend's data, written as an
        // Italian date.
        assertEquals("17 dicembre 2026", ((TextView) home.findViewById(R.id.issueDescription)).getText().toString());
        assertTrue(DSApplication.getInstance(context).getArchiveList().getEditions().size() > 1);
        // Exactly two attachment editions must be listed.
        assertEquals(1, DSApplication.getInstance(context).getAttachmentsList().getEditions().size() - 1);
        // the startup login asked the sign-in service, which refuses
        assertTrue(indexOf("path", "/sso/login") >= 0);
        assertFalse(DSApplication.isAuth());
        // Active purchases count as checked even though the sign-in was refused.
        assertTrue(DSApplication.getCheckedActivePurchases(context));
    }

    @Test
    public void startWithTheBackendDownOpensTheNewsstandOffline() {
        // Stopped before the launch so every backend call fails; the next test's BackendRule.get
        // starts it again.
        BackendRule.stop();
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        assertTrue(home.isOffline());
        assertEquals("", ((TextView) home.findViewById(R.id.issueDescription)).getText().toString());
        // with no issue the summary button opens nothing
        home.findViewById(R.id.summaryBtn).performClick();
        // An empty start queue after the click confirms that nothing was opened.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aSecondSplashWithoutItsImageGoesOnToTheNewsstand() throws Exception {
        // A private data folder: two files are copied unchanged, and services.json is rewritten
        // without the portrait image of the second splash.
        File data = Files.createTempDirectory("backend").toFile();
        for (String name : new String[]{"catalogue.json", "webtrekk.json"})
            Files.copy(new File("stubs/backend/data", name).toPath(), new File(data, name).toPath());
        JSONObject services = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/data/services.json").toPath()), "UTF-8"));
        services.remove("second_splash_screen_image_portrait");
        Files.write(new File(data, "services.json").toPath(), services.toString().getBytes("UTF-8"));
        BackendRule.stop();
        // The property is set between stop and get, so the backend started by get is the one that
        // sees it. The test passes only if the launch still reaches ActivityEdicolaSmartphone
        // within App.start's 30 seconds.
        System.setProperty("backend.data", data.getPath());
        try {
            BackendRule.get();
            App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        } finally {
            // Cleared and stopped even on failure, so the next get starts the backend without this
            // data.
            System.clearProperty("backend.data");
            BackendRule.stop();
        }
    }

    @Test
    @Config(qualifiers = "mcc001")
    public void stagingAsksForTheLoginAndSendsItBeforeTheLoad() {
        // App.start is not used because the login dialog must be answered before the splash moves
        // on, so the device is set up here instead.
        App.setUpDevice();
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The dialog the splash shows during setup is the login.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_edittext_username)).setText("tester");
        ((EditText) login.findViewById(R.id.login_edittext_password)).setText("prova123");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the splash to open its next screen, which happens only after the login and the
        // service load.
        App.nextStarted(splash, 30);
        // The request to /vpn must carry a fixed Basic authorization value, and the first service
        // request must come after it.
        int vpn = indexOf("path", "/vpn");
        assertEquals("Basic dGVzdGVyOnByb3ZhMTIz", backend.requests.get(vpn).get("authorization"));
        assertTrue(vpn < indexOf("act", "service"));
        assertEquals("2", backend.requests.get(indexOf("act", "service")).get("environment"));

        // with the backend down the login fails, and the app opens offline
        BackendRule.stop();
        // The same dialog appears with the backend down. Confirming it lets the login fail, and
        // the splash still opens the newsstand.
        Splashscreen offline = Robolectric.buildActivity(Splashscreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(App.nextStarted(offline, 30).getComponent().getClassName().endsWith("ActivityEdicolaSmartphone"));
    }

    @Test
    public void thePreviewLinkAddsPreviewToTheBackendCalls() {
        // A VIEW intent with this link turns preview on. Each of the four named acts must have
        // been sent with preview=1; an act that was never requested makes get(-1) fail.
        App.start(new Intent(Intent.ACTION_VIEW, Uri.parse("it.taldalor://env/Stage")), ActivityEdicolaSmartphone.class);
        for (String act : new String[]{"service", "editionslist", "newsstand", "archive"})
            assertEquals(act, "1", backend.requests.get(indexOf("act", act)).get("preview"));
        // The log is cleared and the flag reset, so the plain launch that follows is checked only
        // on its own requests and must send no preview parameter.
        backend.requests.clear();
        DSApplication.setPreview(false);
        App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        assertNull(backend.requests.get(indexOf("act", "service")).get("preview"));
    }

    @Test
    public void theOldAppsDatabaseIsImportedOnce() {
        // The database of the older app is written before the launch, in the app folder, with its
        // legacy table and two rows.
        File old = new File(Utility.getAppFolderPath(context), "Configurazione.db");
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null)) {
            db.execSQL("CREATE TABLE downloadedIssues (testata TEXT, testata_descrizione TEXT, edizione TEXT,"
                    + " edizione_descrizione TEXT, issue TEXT, issue_descrizione TEXT, versione TEXT, relayout INTEGER)");
            db.execSQL("INSERT INTO downloadedIssues VALUES ('ESP', 'x', 'ESPRESSO', 'x', '20190305', '', '1', 0)");
            db.execSQL("INSERT INTO downloadedIssues VALUES ('ESP', 'x', 'ALTRA', 'x', '20190306', '', '1', 0)");
        }
        App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        // The launch removes the old file and keeps the 20190305 row, with a description built
        // from its date even though the stored description was empty.
        assertFalse(old.exists());
        assertEquals("05 Marzo 2019", ConfigurationDB.getInstance(context).getDownloadedIssue("ESP", "20190305", "ESPRESSO").getIssueDescription());
        // A second launch finds no file to import, and exactly one downloaded issue remains, so
        // nothing was imported twice.
        App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        assertEquals(1, ConfigurationDB.getInstance(context).getAllDownloadedIssues().size());
    }

    @Test
    public void theFirstEditionChoiceShowsTheChosenEdition() {
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        // The first launch starts ActivitySceltaEdizione for a result; its intent is taken, and
        // the chooser is built from it.
        Intent choice = App.startedForResult(home, ActivitySceltaEdizione.class);
        ActivitySceltaEdizione scelta = Robolectric.buildActivity(ActivitySceltaEdizione.class, choice).setup().get();
        ListView list = scelta.findViewById(R.id.list_editions);
        // Row 1 picks Milano, as the checks below show; the chooser must finish with RESULT_OK.
        shadowOf(list).performItemClick(1);
        App.runUntil(scelta::isFinishing, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(scelta).getResultCode());
        // Robolectric does not route the result back, so it is handed to the newsstand by hand.
        // The shown description then turns to Milano, and the current code to MILANO.
        shadowOf(home).receiveResult(choice, Activity.RESULT_OK, null);
        App.runUntil(() -> "Milano".contentEquals(((TextView) home.findViewById(R.id.editionDescription)).getText()), 5);
        assertEquals("MILANO", NewsstandContainer.getCurrentEditionCode(home));
        // a second start doesn't ask again
        ActivityEdicolaSmartphone again = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        assertNull(App.startedForResult(again, ActivitySceltaEdizione.class));
    }

    /**
     * Simulates several app starts. The static instance field of AsoManager is cleared by
     * reflection before each getManager call, so every iteration builds a fresh manager as a new
     * start would. Only the last iteration's answer is returned.
     */
    private boolean asoDueAfterStarts(int starts) throws Exception {
        App.loadServices();
        Field instance = AsoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        boolean due = false;
        for (int i = 0; i < starts; i++) {
            instance.set(null, null);
            due = AsoManager.getManager(context).isASOAvailable();
        }
        return due;
    }

    @Test
    public void theRatingPromptIsDueOnTheStartTheServicesName() throws Exception {
        // aso_apert is 5
        assertFalse(asoDueAfterStarts(4));
        // The count carries over between calls: starts one to four are not due, the fifth is, and
        // the sixth is not.
        assertTrue(asoDueAfterStarts(1));
        assertFalse(asoDueAfterStarts(1));
    }

    @Test
    public void theReloadHandsBackTheOfflineFlag() {
        // ActivityReload runs on its own until it finishes, for up to 30 seconds.
        ActivityController<ActivityReload> reload = Robolectric.buildActivity(ActivityReload.class,
                ActivityReload.getIntentReload(context)).setup();
        App.runUntil(reload.get()::isFinishing, 30);
        assertEquals(Activity.RESULT_OK, shadowOf(reload.get()).getResultCode());
        // The default of true makes a missing offline extra fail the check; the reload must also
        // have asked for the newsstand.
        assertFalse(shadowOf(reload.get()).getResultIntent().getBooleanExtra(Splashscreen.ARG_OFFLINE, true));
        assertTrue(indexOf("act", "newsstand") >= 0);
    }
}
