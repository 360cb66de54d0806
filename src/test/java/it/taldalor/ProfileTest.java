/*
 * Drives the profile screen, ActivityProfilo, in Robolectric against the shared backend. Every
 * test first goes through setUp, which takes the backend with an empty request log, sets up the
 * device and loads the services into DSApplication. profilo then builds the activity, and pick
 * clicks a row of the menu list in the fragment container and returns the fragment that replaces
 * it. The tests check where the menu rows lead, that a stored favourite opens its article, and
 * that an edition's retention setting deletes older downloads on the next launch.
 */
package it.taldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import it.taldalor.edicola.ActivityEdicolaSmartphone;
import it.taldalor.edicola.R;
import it.taldalor.edicola.gestionememoria.FragmentDetailMemory;
import it.taldalor.edicola.smartphone.ActivityProfilo;
import it.taldalor.edicola.smartphone.profilo.FragmentGestioneMemoria;
import it.taldalor.edicola.smartphone.profilo.FragmentPreferiti;
import it.taldalor.edicola.smartphone.profilo.FragmentWebview;
import it.taldalor.flipper.article.ActivityArticleSmartphone;
import it.taldalor.flipper.models.Timone;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.model.Favorite;
import it.taldalor.hydra.newsstand.Issue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The backend is started on first use and shared by every test class; get also clears its
        // request log, so only this test's calls are recorded.
        BackendRule.get();
        context = RuntimeEnvironment.getApplication();
        App.setUpDevice();
        // Services are loaded directly because most tests here build ActivityProfilo without
        // running Splashscreen, which is what loads them on a real launch.
        App.loadServices();
    }

    /**
     * Precondition: the fragment in the container must be the menu, whose view is a ListView, or
     * the cast fails; that is why the tests press back between picks. Idling the main looper lets
     * the fragment transaction started by the click commit, so the lookup returns the new fragment
     * rather than the menu.
     */
    private static Fragment pick(ActivityProfilo profilo, int position) {
        ListView menu = (ListView) profilo.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        shadowOf(menu).performItemClick(position);
        ShadowLooper.idleMainLooper();
        return profilo.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static ActivityProfilo profilo(Context context) {
        // setup takes the activity through create, start and resume, so its menu fragment is in
        // place before pick is called.
        return Robolectric.buildActivity(ActivityProfilo.class, ActivityProfilo.getIntent(context, false)).setup().get();
    }

    @Test
    public void theProfileMenuReachesAServicePageTheFavouritesAndTheStorage() {
        ActivityProfilo profilo = profilo(context);
        Fragment account = pick(profilo, 0);
        assertTrue(account instanceof FragmentWebview);
        // The url argument still holds the literal {uuid} placeholder, so the check is on the
        // suffix as the menu passes it, not on a device id.
        assertTrue(account.getArguments().getString("url").endsWith("/profile/account?device={uuid}"));
        // Back pops the page and idling commits the pop, so the next pick finds the menu list
        // again.
        profilo.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(pick(profilo, 2) instanceof FragmentPreferiti);
        profilo.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(pick(profilo, 3) instanceof FragmentGestioneMemoria);
        profilo.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Row 4 shows no fragment: it finishes the profile with RESULT_OK, so the returned
        // fragment is ignored.
        pick(profilo, 4);
        assertTrue(profilo.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(profilo).getResultCode());
    }

    @Test
    public void aFavouriteOpensItsArticle() {
        ContentValues article = new ContentValues();
        article.put("newspaper", "TALDALOR");
        article.put("edition", "NAZIONALE");
        article.put("issue", "20261217");
        article.put("id", "300");
        article.put("page", 3);
        article.put("heading", "Il porto chiude l'anno in crescita");
        // The favourite is stored before the activity is built, so the favourites list shows it at
        // position 0.
        ConfigurationDB.getInstance(context).insertFavorite(Favorite.fromValues(article));
        ActivityProfilo profilo = profilo(context);
        Fragment favourites = pick(profilo, 2);
        shadowOf((ListView) favourites.getView()).performItemClick(0);
        // The article is started through the application, so App.started drains its start queue
        // for up to five seconds, looking for that class.
        Intent opened = App.started(ActivityArticleSmartphone.class, 5);
        // Building the article screen from the captured intent and reading its heading shows that
        // the intent carries the favourite that was clicked.
        ActivityArticleSmartphone shown = Robolectric.buildActivity(ActivityArticleSmartphone.class, opened).setup().get();
        assertEquals("Il porto chiude l'anno in crescita",
                shown.<android.widget.TextView>findViewById(it.taldalor.sfogliatore.R.id.txtHeading).getText().toString());
    }

    /**
     * Like App.download but with a dated issue and no page file. The date is today minus daysAgo
     * days, so daysAgo 6 gives the yyyyMMdd date six 24-hour periods back. Only the version folder
     * 1 and the database row are created.
     */
    private Issue download(int daysAgo) {
        Issue issue = new Issue();
        issue.setNewspaper("TALDALOR");
        issue.setEdition("MILANO");
        issue.setIssue(new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
        issue.setVersion("1");
        new File(Timone.getPathFolderTimone(context, issue), "1").mkdirs();
        ConfigurationDB.getInstance(context).insertIssue(issue);
        return issue;
    }

    @Test
    public void anEditionsRetentionDeletesItsOlderIssuesAtTheNextStart() {
        // A full launch runs before the issues exist; the second launch at the end is the one that
        // must apply the retention chosen below.
        App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        Issue old = download(6);
        Issue recent = download(1);
        ActivityProfilo profilo = profilo(context);
        ListView editions = (ListView) pick(profilo, 3).getView();
        // the editions in description order: Casa, Milano, Nazionale, Sette
        shadowOf(editions).performItemClick(1);
        ShadowLooper.idleMainLooper();
        FragmentDetailMemory detail = (FragmentDetailMemory) profilo.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((Spinner) detail.getView().findViewById(R.id.spinnerDays)).setSelection(2);
        ShadowLooper.idleMainLooper();
        ((CheckBox) detail.getView().findViewById(R.id.toggleCancellazione)).setChecked(true);

        // Relaunching runs the startup cleanup: the old issue loses both its database row and its
        // folder, while the recent one keeps both.
        App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        assertNull(ConfigurationDB.getInstance(context).getDownloadedIssue("TALDALOR", old.getIssue(), "MILANO"));
        assertFalse(new File(Timone.getPathFolderTimone(context, old)).exists());
        assertNotNull(ConfigurationDB.getInstance(context).getDownloadedIssue("TALDALOR", recent.getIssue(), "MILANO"));
        assertTrue(new File(Timone.getPathFolderTimone(context, recent)).exists());
    }
}
