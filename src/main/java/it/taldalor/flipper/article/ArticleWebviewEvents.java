package it.taldalor.flipper.article;

/**
 * What the article screen's controls ask of the screen that shows the article.
 */
public interface ArticleWebviewEvents {
    void speak();

    void openSettings(int topDivider);

    void startLoading();

    void completedLoading();

    void delete();

    void shareEmail();

    void close();

    void fullscreen();
}
