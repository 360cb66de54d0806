/*
 * Reads an article aloud from a fragment, using its own static TextToSpeech engine, separate from
 * the activity base class field. The engine is created when the view is created and shut down in
 * onDestroyView, and onPause stops speech. The article comes from setFavorite and must be set
 * before speak, which splits it into phrases once and queues them all. textToSpeechIndex is never
 * moved here, so each speak starts from the first phrase, and onDone reports the end of speaking
 * after each finished phrase.
 */
package it.taldalor.flipper.article;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.taldalor.gele.stats.Stats;
import it.taldalor.hydra.model.Favorite;
import it.taldalor.utility.DSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Subclasses supply the view and setSpeaking; speak answers the ArticleWebviewEvents read-aloud
 * request.
 */
public abstract class AbsFragmentArticle extends Fragment implements TextToSpeech.OnInitListener, ArticleWebviewEvents {

    private static final String TAG = "AbsActivityArticle";

    private static final String SAVE_FAVORITE = "SAVE_FAVORITE";

    /**
     * Stays 0 in this class, so every speak queues the whole article from phrase 0.
     */
    private int textToSpeechIndex = 0;
    private boolean wasPlayingTts = false;
    /**
     * Set by the first successful onInit and never cleared here, so later fragments attach the
     * listener directly in onCreateView.
     */
    private static boolean initCompleted;
    /**
     * Built once by setPharses and kept for the fragment's life.
     */
    private ArrayList<String> phrases = new ArrayList<>();

    protected static TextToSpeech textToSpeech;
    protected Favorite favorite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DSLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Reuses the shared engine if one exists. The progress listener is attached here if an
        // earlier engine already reported a successful init, else by onInit.
        textToSpeech = getTextToSpeech(getContext(), this);
        if(initCompleted){
            textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is non-null here, so getTextToSpeech returns the existing engine. After
        // shutdown the field is cleared, so the next view builds a new engine.
        if (textToSpeech != null) {
            try {
                getTextToSpeech(getContext(), this).shutdown();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            textToSpeech = null;
        }
    }

    /**
     * Protected so subclasses can reach the shared engine. It is created lazily, and the listener
     * gets onInit later.
     */
    protected static TextToSpeech getTextToSpeech(Context context, TextToSpeech.OnInitListener listener) {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(context, listener);
            textToSpeech.setLanguage(Locale.ITALIAN);
        }
        return textToSpeech;
    }

    @Override
    public void onInit(int status) {
        DSLog.d(TAG, "onInit " +status);
        // Without success the listener is not attached, and setSpeaking is never called back from
        // the engine.
        if(status == TextToSpeech.SUCCESS){
            initCompleted = true;
            textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener);
        }
    }

    private UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            DSLog.d(TAG, "onStart " + utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            // Runs for each finished phrase, since all share one utterance id, so the subclass
            // hears not speaking as soon as any queued phrase ends.
            setSpeaking(false);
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
        // Toggles reading: an idle engine starts reading the phrase list and a speaking one is
        // stopped. The subclass then gets the opposite of the earlier state.
        TextToSpeech textToSpeech = getTextToSpeech(getContext(), this);

        boolean isSpeaking = textToSpeech.isSpeaking();

        if (!isSpeaking) {

            Stats.openTextToSpeech(getActivity());

            setPharses();

            Map<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "COMPLETED");

            HashMap<String, String> params2 = new HashMap<String, String>();
            params2.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "completed");

            // Phrase 0 flushes the queue, and so do all phrases before init completes; the rest
            // are appended in order.
            for (int i = textToSpeechIndex; i < phrases.size(); i++) {
                textToSpeech.speak(phrases.get(i), initCompleted && i > 0 ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH, params2);
            }
        } else {
            textToSpeech.stop();
        }

        setSpeaking(!isSpeaking);
    }

    /**
     * Needs favorite to be set. The headline and subheading become one phrase each, and the body
     * is split at sentence ends followed by whitespace, so the dot in "3.5" does not split.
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
    public void onPause() {
        super.onPause();
        // Speech stops when the fragment is paused, but the engine is kept until onDestroyView.
        if (textToSpeech != null)
            textToSpeech.stop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVE_FAVORITE, favorite);
        super.onSaveInstanceState(outState);
    }

    /**
     * Must be called before speak. Once phrases are built, a new favorite does not change what is
     * read.
     */
    public void setFavorite(Favorite favorite) {
        this.favorite = favorite;
    }
}
