/*
 * Shows one article full screen on a phone, with a toolbar and a row of buttons for saving,
 * reading aloud, font size, e-mail sharing and deleting. onCreate relies on the base class having
 * set favorite, then fills the text views from it and hides those whose text is empty. The font
 * size comes from SettingsView, and reloadTextSize rescales every text view whenever
 * textSizeChanged reports a change. When opened as a stored favorite, the e-mail and save buttons
 * are hidden and delete is shown; otherwise delete is hidden.
 */
package it.taldalor.flipper.article;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import it.taldalor.DSApplication;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.Utility;

public class ActivityArticleSmartphone extends AbsActivityArticle implements SettingsView.SettingsViewEvents {

    private TextView textSection;
    private TextView textDescription;
    private TextView textSubHead;
    private TextView textHeading;
    private TextView txtSubHeading;
    private TextView textText;
    private ImageButton btnEmail;
    private ImageButton btnFavorite;
    private ImageButton btnTextSpeech;
    private ImageButton btnFont;
    private ImageButton btnDelete;
    private SettingsView settingsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first, because it loads favorite, which every setText call
        // below reads.
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_activity_article_smartphone);

        textHeading = findViewById(R.id.txtHeading);
        textDescription = findViewById(R.id.txtIssueDescription);
        textSection = findViewById(R.id.txtSection);
        txtSubHeading = findViewById(R.id.txtSubHeading);
        textText = findViewById(R.id.txtText);
        textSubHead = findViewById(R.id.txtSubHead);
        btnEmail = findViewById(R.id.btn_mail);
        btnTextSpeech = findViewById(R.id.btn_textspeech);
        btnFavorite = findViewById(R.id.btn_favorite);
        btnFont = findViewById(R.id.btn_font);
        btnDelete = findViewById(R.id.btn_delete);

        btnEmail.setOnClickListener(onClickListener);
        btnTextSpeech.setOnClickListener(onClickListener);
        btnFavorite.setOnClickListener(onClickListener);
        btnFont.setOnClickListener(onClickListener);
        btnDelete.setOnClickListener(onClickListener);

        // The section label appears only when the application enables this category flag.
        boolean sfoglioCastegoryEnabled = DSApplication.getInstance(this).isSfoglioCastegoryEnabled();
        if (sfoglioCastegoryEnabled) {
            setText(textSection, favorite.getSection());
        } else {
            textSection.setVisibility(View.GONE);
        }
        setText(textText, favorite.getText());
        setText(txtSubHeading, favorite.getSubheading());
        setText(textSubHead, favorite.getSubhead());
        setText(textHeading, favorite.getHeadline());
        setText(textDescription, favorite.getIssue_description());

        // SettingsView is set up before reloadTextSize reads its current font size at the end of
        // onCreate.
        settingsView = new SettingsView();
        settingsView.onCreate(this);
        settingsView.setOnSettingsViewEvents(this);

        setSupportActionBar(((Toolbar) findViewById(R.id.toolbar)));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(null);
        }

        // Sets the save button icon from the favorite's archive state.
        refreshFavorite();

        overridePendingTransition(R.anim.move_in_right, R.anim.move_in_right);

        // Opened from the stored list: no e-mail or save, only delete. Otherwise delete is hidden.
        if (isFavorite) {
            btnEmail.setVisibility(View.GONE);
            btnFavorite.setVisibility(View.GONE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }

        reloadTextSize();
    }

    /**
     * Hides the view for null, empty or the literal text "null". Otherwise it strips leading and
     * trailing runs of br tags and spaces before rendering the HTML, so "<br/> <br>Testo<br />"
     * shows as "Testo".
     */
    private void setText(TextView textText, String text) {
        if (text == null || text.equals("null") || text.equals("")) {
            textText.setVisibility(View.GONE);
        } else {
            textText.setText(Html.fromHtml(text.replaceAll("(?:^(?:\\s*<br[ ]*/*>\\s*)+|(?:\\s*<br[ ]*/*>\\s*)+$)", "").trim()));
        }
    }

    /**
     * Body, section and description use the description dimension, the two subheads use sub_head,
     * and the headline uses heading, all multiplied by one ratio.
     */
    private void reloadTextSize() {
        float baseSub_head = getResources().getDimension(R.dimen.sub_head);
        float baseHeading = getResources().getDimension(R.dimen.heading);
        float baseDescription = getResources().getDimension(R.dimen.issue_description);

        float adder = 0.4f;
        int currentFontSize = settingsView.getCurrentFontSize();
        currentFontSize -= 5;
        float diff = (float) currentFontSize / 100;
        // The ratio is 0.4 plus (font size minus 5) / 100, so a size of 65 gives 1.0 and a size of
        // 5 gives 0.4.
        float currentFontSizeRatio = adder + diff;

        textDescription.setTextSize(baseDescription * currentFontSizeRatio);

        textSection.setTextSize(baseDescription * currentFontSizeRatio);

        textText.setTextSize(baseDescription * currentFontSizeRatio);

        textSubHead.setTextSize(baseSub_head * currentFontSizeRatio);

        txtSubHeading.setTextSize(baseSub_head * currentFontSizeRatio);

        textHeading.setTextSize(baseHeading * currentFontSizeRatio);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the screen like the close button.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every tap plays a fade-in on the tapped button before its action.
            AnimationUtils.fadeIn(v);

            int id = v.getId();
            if (id == R.id.btn_favorite) {

                // Saves, then redraws the icon from the favorite's archive flag.
                ArticleBuilder.saveFavorite(ActivityArticleSmartphone.this, favorite);
                refreshFavorite();

            } else if(id == R.id.btn_textspeech){
                speak();

            } else if(id == R.id.btn_font){

                // Places the settings panel 140 dp, converted to pixels, above the bottom of the
                // screen.
                int screenHeight = Utility.getScreenSize(ActivityArticleSmartphone.this).y;
                int pos = (int) (screenHeight - AnimationUtils.convertDpToPixel(140));
                settingsView.show(pos);

            } else if(id == R.id.btn_mail){

                ArticleWebview.shareEmail(favorite, ActivityArticleSmartphone.this);

            } else if(id == R.id.btn_delete){

                // Repeats the base class deleteFavorite dialog; confirming removes the favorite
                // and closes the screen.
                final AlertDialog.Builder materialDialog = new AlertDialog.Builder(ActivityArticleSmartphone.this);
                materialDialog.setTitle(R.string.app_name);
                materialDialog.setMessage("Eliminare questo articolo?");
                materialDialog.setNegativeButton(R.string.annulla, null);
                materialDialog.setPositiveButton(R.string.conferma, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfigurationDB.getInstance(ActivityArticleSmartphone.this).deleteFavorite(favorite);
                        finish();
                    }
                });
                materialDialog.show();

            }
        }
    };

    /**
     * Picks the saved icon when the favorite is in the archive and the plain one otherwise.
     */
    private void refreshFavorite() {
        if (favorite.isInArchive()) {
            btnFavorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_btn_favorite_saved));
        } else {
            btnFavorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_btn_favorite));
        }
    }

    @Override
    protected void setSpeaking(boolean isSpeaking) {
        // Shows the pause icon while speaking and the play icon otherwise; called from speak and
        // from the progress listener.
        Drawable res = ContextCompat.getDrawable(this, isSpeaking ? R.drawable.ic_btn_text_speech_pause : R.drawable.ic_btn_text_speech_play);
        btnTextSpeech.setImageDrawable(res);
    }

    @Override
    public void openSettings(int topDivider) {
        settingsView.show(topDivider);
    }

    @Override
    public void finish() {
        // super.finish releases the speech engine, and the exit animation is set afterwards
        // because it must follow finish.
        super.finish();
        overridePendingTransition(R.anim.move_out_right, R.anim.move_out_right);
    }

    /**
     * These event callbacks have no use on this layout and do nothing.
     */
    @Override
    public void startLoading() {

    }

    @Override
    public void completedLoading() {

    }

    @Override
    public void textSizeChanged(int size) {
        reloadTextSize();
    }

    @Override
    public void delete() {

    }

    @Override
    public void shareEmail() {

    }

    @Override
    public void close() {

    }

    @Override
    public void fullscreen() {

    }

}
