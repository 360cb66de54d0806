package it.taldalor.flipper.article;

/**
 * The article screen on a tablet: the same screen as on a phone.
 */
public class ActivityArticleTablet extends ActivityArticleSmartphone {
}
