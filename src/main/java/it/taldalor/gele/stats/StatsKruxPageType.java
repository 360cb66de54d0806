package it.taldalor.gele.stats;

/**
 * The Krux page types the app sends.
 */
public enum StatsKruxPageType {
    ARTICLE("article");

    private final String pageType;

    StatsKruxPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getPageType() {
        return pageType;
    }
}
