package it.taldalor.flipper.article;

import android.app.Activity;

import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.model.Favorite;

public class ArticleBuilder {

    /**
     * Keeps the article among the favourites (once) and marks it as kept.
     */
    public static void saveFavorite(Activity activity, Favorite favorite) {
        ConfigurationDB db = ConfigurationDB.getInstance(activity);
        if (!db.isFavoriteInArchive(favorite))
            db.insertFavorite(favorite);
        favorite.setInArchive(true);
    }
}
