package it.taldalor.flipper.article;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import it.taldalor.hydra.model.Favorite;

public class ArticleWebview {

    /**
     * Hands the article to the mail app: its heading as the subject, its heading and text as the body.
     */
    public static void shareEmail(Favorite favorite, Activity activity) {
        String heading = favorite.getHeadline() == null ? "" : Html.fromHtml(favorite.getHeadline()).toString().trim();
        String text = favorite.getText() == null ? "" : Html.fromHtml(favorite.getText()).toString().trim();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, heading);
        intent.putExtra(Intent.EXTRA_TEXT, heading + "\n\n" + text);
        activity.startActivity(Intent.createChooser(intent, heading));
    }
}
