/*
 * Exercises the article reader and the screens around it: article text, favorites, font size,
 * reading aloud, sharing by mail, search and the summary. setUp opens the TALDALOR NAZIONALE issue
 * of 20261217 in the Flipper through FlipperTest and keeps its Timone, which the tests use to
 * build article intents. tearDown stops the downloader so it does not keep running into the next
 * test. Article 100 on the first page is the one whose heading, section and text the tests check.
 */
package it.taldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.edicola.ActivityEdicolaSmartphone;
import it.taldalor.edicola.ActivityWebview;
import it.taldalor.flipper.Flipper;
import it.taldalor.flipper.article.AbsActivityArticle;
import it.taldalor.flipper.article.ActivityArticleSmartphone;
import it.taldalor.flipper.models.Timone;
import it.taldalor.flipper.search.ActivitySearch;
import it.taldalor.flipper.summary.ActivitySummary;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleTest {
    private Context context;
    private Timone timone;
    private ActivityController<Flipper> flipper;

    @Before
    public void setUp() throws Exception {
        BackendRule.get();
        context = RuntimeEnvironment.getApplication();
        App.setUpDevice();
        // The reader is opened without the splash screen here, so the services that screen would
        // load are set up directly.
        App.loadServices();
        flipper = FlipperTest.open("TALDALOR", "NAZIONALE", "20261217");
        timone = FlipperTest.timone(flipper);
    }

    @After
    public void tearDown() {
        it.taldalor.flipper.Starter.stopDownloader();
    }

    /**
     * Builds the article screen and runs it through create, start and resume.
     */
    private ActivityArticleSmartphone article(Intent intent) {
        return Robolectric.buildActivity(ActivityArticleSmartphone.class, intent).setup().get();
    }

    private ActivityArticleSmartphone firstArticle() {
        // Opens article 100 on the issue's first page.
        return article(AbsActivityArticle.getIntent(context, "100", timone, timone.getPage(0), null));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anArticleShowsItsTextIsSavedAsFavoriteAndDeleted() {
        ActivityArticleSmartphone article = firstArticle();
        assertEquals("La citta si prepara alle feste", text(article, R.id.txtHeading));
        assertEquals("Prima pagina", text(article, R.id.txtSection));
        assertTrue(text(article, R.id.txtText).startsWith("Le piazze si riempiono di bancarelle."));
        article.findViewById(R.id.btn_favorite).performClick();
        assertEquals(1, ConfigurationDB.getInstance(context).getFavorites().size());

        // Reopening the saved favorite hides the favorite button. Confirming the delete closes the
        // screen and leaves no favorites.
        ActivityArticleSmartphone favorite = article(AbsActivityArticle.getIntent(context,
                ConfigurationDB.getInstance(context).getFavorites().getFirst(), true));
        assertEquals(View.GONE, favorite.findViewById(R.id.btn_favorite).getVisibility());
        favorite.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(favorite.isFinishing());
        assertTrue(ConfigurationDB.getInstance(context).getFavorites().isEmpty());
    }

    /**
     * Depth-first search of the view tree for the first SeekBar, or null when there is none. The
     * caller searches from the decor view, so views outside the content layout are found too.
     */
    private static SeekBar find(View view) {
        if (view instanceof SeekBar)
            return (SeekBar) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void theFontSizeChanges() {
        ActivityArticleSmartphone article = firstArticle();
        TextView body = article.findViewById(R.id.txtText);
        float before = body.getTextSize();
        article.findViewById(R.id.btn_font).performClick();
        SeekBar size = find(article.getWindow().getDecorView());
        assertEquals(View.VISIBLE, size.getVisibility());
        size.setProgress(105);
        // The expected size is before × (0.4 + 1.0) / (0.4 + 0.6), that is 1.4 × before, within
        // half a pixel.
        assertEquals(before * (0.4f + 1.0f) / (0.4f + 0.6f), body.getTextSize(), 0.5f);
        // A new article screen opens at the same 1.4 × size, so the choice outlives the screen
        // that made it.
        assertEquals(before * 1.4f, firstArticle().<TextView>findViewById(R.id.txtText).getTextSize(), 0.5f);
    }

    @Test
    public void readAloudStartsAndStopsWhenTheArticleLeavesTheScreen() throws Exception {
        // the first screen of the process makes the engine
        Field speech = AbsActivityArticle.class.getDeclaredField("textToSpeech");
        speech.setAccessible(true);
        // textToSpeech is static, so clearing it by reflection makes this screen create a new
        // engine, which the test then reads back and shadows.
        speech.set(null, null);
        ActivityController<ActivityArticleSmartphone> controller = Robolectric.buildActivity(ActivityArticleSmartphone.class,
                AbsActivityArticle.getIntent(context, "100", timone, timone.getPage(0), null)).setup();
        ActivityArticleSmartphone article = controller.get();
        ShadowTextToSpeech tts = shadowOf((TextToSpeech) speech.get(null));
        // the engine is ready only after the screen is made
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The tap queues the heading and the text's phrases; both are checked in the spoken list.
        article.findViewById(R.id.btn_textspeech).performClick();
        assertTrue(tts.getSpokenTextList().contains("La citta si prepara alle feste"));
        assertTrue(tts.getSpokenTextList().contains("I commercianti sperano in un buon dicembre."));
        // it shows reading until the last phrase is done, and then reads again from the start
        int phrases = tts.getSpokenTextList().size();
        for (int i = 0; i < phrases; i++) {
            assertEquals(R.drawable.ic_btn_text_speech_pause, icon(article));
            tts.getUtteranceProgressListener().onDone("completed");
        }
        assertEquals(R.drawable.ic_btn_text_speech_play, icon(article));
        article.findViewById(R.id.btn_textspeech).performClick();
        // The second tap queues the same phrases again, so the spoken list doubles.
        assertEquals(2 * phrases, tts.getSpokenTextList().size());
        assertFalse(tts.isStopped());
        // Pausing the screen stops the speech.
        controller.pause();
        assertTrue(tts.isStopped());
        // a screen destroyed without finishing, as when it turns, lets the engine go
        controller.stop().destroy();
        assertTrue(tts.isShutdown());
    }

    /**
     * Returns the resource id the button's drawable was made from, so the icon can be compared
     * with the play and pause drawables.
     */
    private static int icon(Activity article) {
        return shadowOf(article.<ImageButton>findViewById(R.id.btn_textspeech).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shareByMailStartsAMailWithTheArticle() {
        firstArticle().findViewById(R.id.btn_mail).performClick();
        // The mail goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("La citta si prepara alle feste", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Il comune ha esteso gli orari"));
    }

    @Test
    public void aSearchListsTheMatchingArticlesAndOpensOne() {
        flipper.get().findViewById(R.id.btn_search).performClick();
        // The search screen is only recorded as started for a result; the test builds it from that
        // intent itself.
        Intent searchIntent = App.startedForResult(flipper.get(), ActivitySearch.class);
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, searchIntent).setup().get();
        SearchView field = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Submitting "porto" lists one match. The list is then laid out so that row has a view
        // holder to click.
        field.setQuery("porto", true);
        RecyclerView results = search.findViewById(R.id.search_recycler);
        assertEquals(1, results.getAdapter().getItemCount());
        results.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 320, 400);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Handing the search result back to the reader makes it start article 300, with the search
        // words passed on.
        shadowOf(flipper.get()).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Intent opened = App.started(ActivityArticleSmartphone.class, 5);
        assertEquals("300", opened.getStringExtra("ARG_ARTICLEID"));
        assertEquals("porto", opened.getStringExtra("ARG_SEARCH_STRING"));
    }

    @Test
    public void theSummaryListsTheArticlesAndItsChoiceGoesThroughTheAccessCheck() {
        // This test goes through the launcher to the newsstand home, where the summary button is.
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        home.findViewById(it.taldalor.edicola.R.id.summaryBtn).performClick();
        Intent summaryIntent = App.startedForResult(home, ActivitySummary.class);
        ActivitySummary summary = Robolectric.buildActivity(ActivitySummary.class, summaryIntent).setup().get();
        ListView list = summary.findViewById(R.id.list_articles);
        // The summary loads its articles off the main thread, so the main thread runs until the
        // list holds all six, for up to 10 seconds.
        App.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6, 10);
        // Choosing the fourth row ends the summary with RESULT_OK.
        shadowOf(list).performItemClick(3);
        assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());
        // the issue is downloaded, yet the summary's article goes through the access check, which refuses
        assertFalse(ConfigurationDB.getInstance(context).getDownloadedIssues("TALDALOR", "NAZIONALE").isEmpty());
        shadowOf(home).receiveResult(summaryIntent, Activity.RESULT_OK, shadowOf(summary).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The refusal shows as the web paywall, whose URL names the newspaper.
        Intent paywall = App.started(ActivityWebview.class, 10);
        assertTrue(paywall.getStringExtra("ARG_URL").contains("newspaper=TALDALOR"));
    }
}
