/*
 * Shows one newspaper article and reads it aloud with the platform TextToSpeech engine. The static
 * getIntent builders pick the phone or tablet subclass by screen size. They pack either a stored
 * Favorite or an article id with its Timone and Page. onCreate turns those extras, or the saved
 * state, into the favorite field, and records an open event only on a first create. The engine and
 * its init flag are static, so every instance of this class and its subclasses shares them. speak
 * splits the article into phrases once and queues them from textToSpeechIndex; the progress
 * listener advances that index and clears the speaking state after the last phrase, while onPause
 * stops speech and finish and onDestroy release the engine.
 */
package it.taldalor.flipper.article;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.gele.stats.Stats;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.model.Favorite;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.taldalor.utility.Utility;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Subclasses supply the layout and implement setSpeaking to draw the play button; speak answers
 * the ArticleWebviewEvents read-aloud request.
 */
public abstract class AbsActivityArticle extends AppCompatActivity implements TextToSpeech.OnInitListener, ArticleWebviewEvents {

    private static final String TAG = "AbsActivityArticle";

    /**
     * Intent extra keys read back in onCreate; ARG_FAVORITES carries the isFavorite flag, not the
     * Favorite itself, which travels under SAVE_FAVORITE.
     */
    protected static final String ARG_FAVORITES = "ARG_FAVORITES";
    protected static final String ARG_ARTICLEID = "ARG_ARTICLEID";
    protected static final String ARG_TIMONE = "ARG_TIMONE";
    protected static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Used both as the intent extra for a ready Favorite and as the saved state key, so onCreate
     * checks it in both places.
     */
    private static final String SAVE_FAVORITE = "SAVE_FAVORITE";
    protected static final String ARG_PUSH = "ARG_PUSH";
    protected static final String ARG_SEARCH_STRING = "ARG_SEARCH_STRING";

    /**
     * Position in phrases of the next phrase to speak. onDone moves it forward, so speaking again
     * after a stop resumes at the first phrase whose completion was not yet reported.
     */
    private int textToSpeechIndex = 0;
    private boolean wasPlayingTts = false;
    /**
     * Static and set only by a successful onInit. Nothing here clears it, so it stays true after
     * the engine is shut down, and a later activity attaches the listener right away in onCreate.
     */
    private static boolean initCompleted;
    /**
     * Filled once by setPharses on the first speak and then reused for the life of the activity.
     */
    private ArrayList<String> phrases = new ArrayList<>();

    /**
     * One engine shared by all instances; destroyTextToSpeech nulls it so the next getTextToSpeech
     * builds a fresh one.
     */
    protected static TextToSpeech textToSpeech;
    protected Favorite favorite;
    protected boolean isFavorite;


    public static Intent getIntent(Context context, Favorite favorite, boolean isFavorite, String searchString) {
        Intent intent = getIntent(context, favorite);
        intent.putExtra(ARG_FAVORITES, isFavorite);
        intent.putExtra(ARG_SEARCH_STRING, searchString);
        return intent;
    }

    public static Intent getIntent(Context context, Favorite favorite, boolean isFavorite) {
        Intent intent = getIntent(context, favorite);
        intent.putExtra(ARG_FAVORITES, isFavorite);
        return intent;
    }

    /**
     * Normal-size screens get ActivityArticleSmartphone, others ActivityArticleTablet. The
     * Favorite travels as a Serializable extra and is read back with getSerializableExtra.
     */
    public static Intent getIntent(Context context, Favorite favorite) {
        Class<?> fragmentClass = Utility.isNormalScreen(context) ? ActivityArticleSmartphone.class : ActivityArticleTablet.class;
        Intent intent = new Intent(context, fragmentClass);
        intent.putExtra(SAVE_FAVORITE, favorite);
        return intent;
    }

    public static Intent getIntent(Context context, String articleId, Timone timone, Page page, String searchString) {
        return getIntent(context, articleId, timone, page, searchString, false);
    }

    /**
     * isPush is only passed on to the open statistics event in onCreate.
     */
    public static Intent getIntent(Context context, String articleId, Timone timone, Page page, String searchString, boolean isPush) {
        Class<?> fragmentClass = Utility.isNormalScreen(context) ? ActivityArticleSmartphone.class : ActivityArticleTablet.class;
        Intent intent = new Intent(context, fragmentClass);
        intent.putExtra(ARG_ARTICLEID, articleId);
        intent.putExtra(ARG_TIMONE, timone);
        intent.putExtra(ARG_PAGE, page);
        intent.putExtra(ARG_PUSH, isPush);
        intent.putExtra(ARG_SEARCH_STRING, searchString);
        return intent;
    }

    /**
     * Asks for confirmation first. The negative button has no listener and just closes the dialog;
     * the positive one removes the favorite from ConfigurationDB and closes the screen.
     */
    public void deleteFavorite(final Context context, final Favorite favorite) {
        AlertDialog.Builder materialDialog = new AlertDialog.Builder(context);
        materialDialog.setTitle(R.string.app_name);
        materialDialog.setMessage("Eliminare questo articolo?");
        materialDialog.setNegativeButton(R.string.annulla, null);
        materialDialog.setPositiveButton(R.string.conferma, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfigurationDB.getInstance(context).deleteFavorite(favorite);
                finish();
            }
        });
        materialDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DSLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Reuses the shared engine if one exists. initCompleted is static, so the progress
        // listener is attached here when an earlier engine already reported a successful init,
        // else by onInit.
        textToSpeech = getTextToSpeech(this, this);
        if(initCompleted){
            textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener);
        }

        // Open events go to Stats only on a first create, so a recreation such as a rotation does
        // not count the article twice.
        boolean isFirstCreate = savedInstanceState == null;

        // A favorite saved by onSaveInstanceState is restored first; a Favorite in the intent
        // below still overrides it.
        if (savedInstanceState != null) {
            favorite = (Favorite) savedInstanceState.getSerializable(SAVE_FAVORITE);
        }

        isFavorite = getIntent().getBooleanExtra(ARG_FAVORITES, false);
        String articleId = getIntent().getStringExtra(ARG_ARTICLEID);
        Timone timone = (Timone) getIntent().getSerializableExtra(ARG_TIMONE);
        Page page = (Page) getIntent().getSerializableExtra(ARG_PAGE);
        String searchString = getIntent().getStringExtra(ARG_SEARCH_STRING);
        boolean isPush = getIntent().getBooleanExtra(ARG_PUSH, false);

        // A ready Favorite in the intent wins over any restored one and needs no database read.
        if (getIntent().getSerializableExtra(SAVE_FAVORITE) != null) {
            favorite = (Favorite) getIntent().getSerializableExtra(SAVE_FAVORITE);
            if (isFirstCreate) {
                Stats.openFavorite(this, favorite.getNewspaper(), favorite.getEdition(), favorite.getIssue(), String.valueOf(favorite.getPage_number()), getArticleTitle());
            }
        } else if (favorite == null && articleId != null) {
            favorite = Favorite.parseFavorite(this, timone, page, SQLiteTimoneHelper.loadArticle(timone.getPathSQLite(this), Integer.parseInt(articleId)));
            favorite.setInArchive(ConfigurationDB.getInstance(this).isFavoriteInArchive(favorite));
            if (isFirstCreate) {
                Stats.openArticle(this, timone, page, getArticleTitle(), searchString, isPush);
            }
        } else if (favorite != null && articleId != null) {
            if (isFirstCreate) {
                Stats.openArticle(this, timone, page, getArticleTitle(), searchString, isPush);
            }
        }

    }

    /**
     * Builds the statistics label as article id, underscore and headline, or returns null without
     * a favorite. For example, id 42 with headline "Città" gives "42_Citta" followed by a
     * combining grave accent, because NFD splits an accented letter into base letter and mark. A
     * null headline gives "42_".
     */
    private String getArticleTitle() {
        String title = null;
        if (favorite != null) {
            String articleTitle = favorite.getHeadline() != null ? favorite.getHeadline() : "";
            articleTitle = Normalizer.normalize(articleTitle, Normalizer.Form.NFD);
            title = favorite.getArticle_id() + "_" + articleTitle;
        }
        return title;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_article, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the close button finishes here; the item still goes on to super, and subclasses add
        // their own items.
        if (item.getItemId() == R.id.btn_close) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the speech engine before the screen leaves, so speech does not go on after it.
     */
    @Override
    public void finish() {
        destroyTextToSpeech();
        super.finish();
    }

    /**
     * The static field is non-null here, so getTextToSpeech returns the existing engine rather
     * than creating one. An IllegalArgumentException from shutdown is only printed, and the field
     * is cleared either way.
     */
    void destroyTextToSpeech() {
        if (textToSpeech != null) {
            try {
                getTextToSpeech(this, this).shutdown();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            textToSpeech = null;
        }
    }

    /**
     * Creates the engine lazily with the given listener, which receives onInit later; the Italian
     * locale is requested right after construction.
     */
    private static TextToSpeech getTextToSpeech(Context context, TextToSpeech.OnInitListener listener) {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(context, listener);
            textToSpeech.setLanguage(Locale.ITALIAN);
        }
        return textToSpeech;
    }

    @Override
    public void onInit(int status) {
        DSLog.d(TAG, "onInit " +status);
        if(status == TextToSpeech.SUCCESS){
            initCompleted = true;
            textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener);
        }
    }

    /**
     * All utterances share one id, so the listener tracks progress by counting onDone calls
     * against textToSpeechIndex rather than by id.
     */
    private UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            DSLog.d(TAG, "onStart " + utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            // With 3 phrases, the third onDone sees index 2 equal to size minus 1 and resets the
            // button. The index then becomes 3, which speak later turns back to 0.
            if (textToSpeechIndex == phrases.size() - 1)
                setSpeaking(false);
            textToSpeechIndex++;
            DSLog.d(TAG, "onDone " + utteranceId);
        }

        @Override
        public void onError(String utteranceId) {
            DSLog.d(TAG, "onError " + utteranceId);
        }
    };

    protected abstract void setSpeaking(boolean isSpeaking);

    @Override
    public void speak() {
        TextToSpeech textToSpeech = getTextToSpeech(this, this);

        boolean isSpeaking = textToSpeech.isSpeaking();

        if (!isSpeaking) {

            Stats.openTextToSpeech(this);

            // favorite must be set before this, since setPharses reads it.
            setPharses();
            // An article read to the end is read again from the start.
            if (textToSpeechIndex >= phrases.size())
                textToSpeechIndex = 0;

            Map<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "COMPLETED");

            HashMap<String, String> params2 = new HashMap<String, String>();
            params2.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "completed");

            // Phrase 0 uses QUEUE_FLUSH, which drops whatever is queued, and so does every phrase
            // while init has not completed; the others use QUEUE_ADD to append in order. Starting
            // from index 2 after init, all phrases are appended.
            for (int i = textToSpeechIndex; i < phrases.size(); i++) {
                textToSpeech.speak(phrases.get(i), initCompleted && i > 0 ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH, params2);
            }
        } else {
            textToSpeech.stop();
        }

        // The new state is the opposite of what the engine reported before this call.
        setSpeaking(!isSpeaking);
    }

    /**
     * Builds the list only when it is empty, so a later change of favorite is not picked up. The
     * headline and subheading each become one phrase after Jsoup strips their HTML, and the body
     * text is split into sentences.
     */
    private void setPharses() {
        if(phrases.size() == 0){
            if (favorite.getHeadline() != null) {
                Document parse = Jsoup.parse(favorite.getHeadline());
                String text = parse.text();
                phrases.add(text);
            }

            if (favorite.getSubheading() != null) {
                Document parse = Jsoup.parse(favorite.getSubheading());
                String text = parse.text();
                phrases.add(text);
            }

            if (favorite.getText() != null) {
                Document parse = Jsoup.parse(favorite.getText());
                String sentence = parse.text();
                // A sentence ends at . ! or ? followed, after an optional quote, by whitespace or
                // the end; a dot inside a token does not split. So "Costa 3.5 euro. Bene!" gives
                // "Costa 3.5 euro." and "Bene!".
                Matcher matcher = Pattern.compile("[^.!?\\s][^.!?]*(?:[.!?](?!['\"]?\\s|$)[^.!?]*)*[.!?]?['\"]?(?=\\s|$)", Pattern.MULTILINE | Pattern.COMMENTS).matcher(sentence);
                while(matcher.find()) {
                    int beginIndex = matcher.start();
                    int endIndex = matcher.end();
                    String sub = sentence.substring(beginIndex, endIndex);
                    phrases.add(sub);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only stops speech; the engine stays alive for when the screen returns.
        if (textToSpeech != null)
            textToSpeech.stop();
    }

    /**
     * A screen destroyed without finish(), as on a rotation, releases the engine too.
     */
    @Override
    protected void onDestroy() {
        destroyTextToSpeech();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the favorite lets onCreate rebuild the screen without reading the article
        // database again.
        outState.putSerializable(SAVE_FAVORITE, favorite);
        super.onSaveInstanceState(outState);
    }

}
