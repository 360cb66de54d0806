/*
 * A stateless static facade that the screens call with a Context or Activity. Each method forwards
 * to StatsWebtrekk. App open and resume, and article views, also go to StatsKrux. Download,
 * article and favourite events choose between a main-newspaper call and an attachment call through
 * isMainNewspaper.
 */
package it.taldalor.gele.stats;

import android.app.Activity;
import android.content.Context;

import com.krux.androidsdk.aggregator.KruxEventAggregator;

import it.taldalor.DSApplication;
import it.taldalor.R;
import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;

/**
 * The one door the screens use for stats: each event goes on to Webtrekk and, where it has one, to
 * Krux. Issues of the main newspaper are tracked as "nazionale", the others as attachments.
 */
public class Stats {

    /**
     * The comparison ignores case, so a code that differs only in case still counts as the main
     * newspaper. A null newspaper is never main.
     */
    private static boolean isMainNewspaper(Context context, String newspaper) {
        return context.getString(R.string.testata_principale).equalsIgnoreCase(newspaper);
    }

    /**
     * Starts Krux with the conf_krux service, when it is set; the segments it finds go to StatsKrux.
     */
    public static void initKrux(Context context) {
        // The aggregator is initialized only when StatsKrux reports Krux as active. The last
        // argument is true in any build that isn't prod.
        if (StatsKrux.isKruxActive(context))
            KruxEventAggregator.initialize(context, DSApplication.getInstance(context).getService("conf_krux"),
                    StatsKrux::setSegments, !DSApplication.isProd);
    }

    public static void openApp(Context context) {
        StatsWebtrekk.openApp(context, null);
        // false marks a fresh start. resumeApp sends the same Krux event with true.
        StatsKrux.trackEventAppOpen(context, false);
    }

    public static void resumeApp(Activity activity) {
        StatsWebtrekk.openResumeApplicazione(activity, null);
        StatsKrux.trackEventAppOpen(activity, true);
    }

    public static void backgroundApp(Activity activity) {
        StatsWebtrekk.openBackgroundApplicazione(activity, null);
    }

    public static void openEdicola(Context context) {
        StatsWebtrekk.openEdicola(context);
    }

    public static void openBannerComunicazione(Context context) {
        StatsWebtrekk.openBannerComunicazione(context, null);
    }

    public static void openBannerEditoriale(Context context) {
        StatsWebtrekk.openBannerEditoriale(context, null);
    }

    /**
     * Sends the first-edition-change event, while openCambioEdizione sends the ordinary change
     * event.
     */
    public static void openSelezioneEdizione(Context context, String edition) {
        StatsWebtrekk.openPrimoCambioEdizione(context, edition, null);
    }

    public static void openCambioEdizione(Context context, String edition) {
        StatsWebtrekk.openCambioEdizione(context, edition, null);
    }

    public static void openDownloadCompleted(Context context, String newspaper, String edition) {
        // For the main newspaper only the edition is sent. Any other newspaper is sent with its
        // own code as well, as an attachment.
        if (isMainNewspaper(context, newspaper))
            StatsWebtrekk.openDownloadQuotidiano(context, edition, null);
        else
            StatsWebtrekk.openDownloadAllegato(context, newspaper, edition, null);
    }

    public static void openProfile(Context context) {
        StatsWebtrekk.openProfilo(context);
    }

    public static void openFavorites(Context context) {
        StatsWebtrekk.openPreferiti(context);
    }

    public static void openSubscriptionNew(Context context) {
        StatsWebtrekk.openSubscriptionNew(context, null);
    }

    public static void openClearMemory(Context context) {
        StatsWebtrekk.openMemoryClean(context, null);
    }

    public static void openTextToSpeech(Context context) {
        StatsWebtrekk.openTextToSpeech(context, null);
    }

    public static void openSearch(Context context, Timone timone, Page page, String query) {
        StatsWebtrekk.openRicerca(context, timone, page, query);
    }

    public static void openArticle(Context context, Timone timone, Page page, String title, String search, boolean push) {
        // timone and page must not be null. timone's newspaper is read here and its fields are
        // read again for Krux, and page supplies the page number.
        if (isMainNewspaper(context, timone.getNewspaper()))
            StatsWebtrekk.openArticoloNazionale(context, timone, page, title, null, push);
        else
            StatsWebtrekk.openArticoloAllegato(context, timone, page, title, null, push);
        // Krux gets an ARTICLE page view with the page number and section description, whichever
        // newspaper the article belongs to.
        StatsKrux.trackPageChange(context, timone.getNewspaper(), timone.getEdition(), timone.getIssue(),
                StatsKruxPageType.ARTICLE, page.getPgnum(), page.getSectionDescription());
    }

    public static void openFavorite(Context context, String newspaper, String edition, String issue, String page, String title) {
        // Same split as the article view, but it goes only to StatsWebtrekk, with the identifiers
        // given as strings.
        if (isMainNewspaper(context, newspaper))
            StatsWebtrekk.openFavoriteNazionale(context, newspaper, edition, issue, page, title, null);
        else
            StatsWebtrekk.openFavoriteAllegato(context, newspaper, edition, issue, page, title, null);
    }

    /**
     * This build has no advertising-id library, so the device gives no id: the answer is empty.
     */
    public static String getIdentifierForAdvertising(Context context) {
        return "";
    }
}
