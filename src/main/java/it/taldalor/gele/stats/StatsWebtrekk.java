/*
 * Builds analytics page names and parameter maps from a JSON configuration and sends them to the
 * Webtrekk tracking library, either as page views or as action events. Each tracking method calls
 * init lazily while the shared jsonConfig is still null. It then reads a page-name template, fills
 * its placeholders with normalized edition, section or title text, prefixes the root from getRoot,
 * and hands the result to sendActionPage or sendActionEvent. Page views get per-page fields from
 * the getParamsTipoPagina family and then user, device and app fields from getParamsPage. Events
 * get a smaller map from getParamsEventi. The static Trackref and OriginTrack fields are shared
 * state read while page parameters are built, so callers set Trackref just before a page call and
 * several methods clear it afterwards.
 */
package it.taldalor.gele.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.webtrekk.android.tracking.Webtrekk;

import it.taldalor.DSApplication;
import it.taldalor.R;
import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.gele.models.LoginResponse;
import it.taldalor.hydra.Services;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.utility.Connectivity;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;

public class StatsWebtrekk {

    public static final String APP_EDICOLA = "edicola";
    public static final String APP_PREFERITI = "preferiti";
    public static final String APP_ALLEGATI = "allegati";
    public static final String APP_PROFILO = "profilo";
    public static final String APP_ARCHIVIO = "archivio";
    public static final String APP_VUOTO = "";
    public static final String APP_ARRETRATI= "arretrati";
    /**
     * Origin label copied into page parameter cp22 whenever it is non-null and non-empty. Nothing
     * in this class resets it after its initial empty value, so once set it stays on every later
     * page view.
     */
    public static String OriginTrack = "";
    /**
     * Referrer for the next page view, sent as cp2, or as "no-ref" when null.
     * openArticoloNazionale and openArticoloAllegato set it to "app_push" for articles opened from
     * a push, and several methods reset it to null after sending so it does not carry over into
     * the next page view.
     */
    public static String Trackref;
    private static final String TAG = "StatsWebTrekk";
    /**
     * Placeholders looked for in the configured templates. Each open method fills only the ones
     * its template may hold, with normalized text, before the root is prepended.
     */
    private static final String REPLACE_TESTATA_PRINCIPALE = "__TESTATAPERIODICI__";
    private static final String REPLACE_TESTATA = "__TESTATA__";
    private static final String REPLACE_EDIZIONE = "__EDIZIONE__";
    private static final String REPLACE_NOMEALLEGATO = "__NOMEALLEGATO__";
    private static final String REPLACE_CLUSTER = "__CLUSTER__";
    
    /** WebTrekk's keys */
    private static final String WEBTREKK_SERVER_URL_PROD = "webtrekk_server_url_prod";
    private static final String WEBTREKK_SERVER_URL_TEST = "webtrekk_server_url_test";
    private static final String WEBTREKK_TRACK_ID_PROD = "webtrekk_track_id_prod";
    private static final String WEBTREKK_TRACK_ID_TEST = "webtrekk_track_id_test";
    /**
     * Key of the root prefix template. Every page and action name starts with its value once
     * getRoot has filled the main-title placeholder.
     */
    private static final String WEBTREKK_ROOT = "webtrekk_root";
    private static final String WEBTREKK_APERTURA_NAZIONALE = "webtrekk_apertura_nazionale";
    private static final String WEBTREKK_APERTURA_ALLEGATO = "webtrekk_apertura_allegato";
    private static final String WEBTREKK_APERTURA_EDICOLA = "webtrekk_apertura_edicola";
    private static final String WEBTREKK_APERTURA_PREFERITI = "webtrekk_apertura_preferiti";
    private static final String WEBTREKK_APERTURA_ALLEGATI = "webtrekk_apertura_allegati";
    private static final String WEBTREKK_APERTURA_PROFILO = "webtrekk_apertura_profilo";
    private static final String WEBTREKK_APERTURA_ARCHIVIO = "webtrekk_apertura_archivio";
    private static final String WEBTREKK_APERTURA_ARRETRATI= "webtrekk_apertura_arretrati";
    private static final String WEBTREKK_APERTURA_VIDEO = "webtrekk_apertura_video";
    private static final String WEBTREKK_APERTURA_LINK = "webtrekk_apertura_link";
    private static final String WEBTREKK_APERTURA_PHOTOGALLERY = "webtrekk_apertura_photogallery";
    private static final String WEBTREKK_APERTURA_RICERCA = "webtrekk_apertura_ricerca";

    /**
     * Keys from here on name templates sent through sendActionEvent, except
     * WEBTREKK_APERTURA_GESTIONE_MEMORIA and WEBTREKK_RESTORE_POPUP, which are sent as page views.
     */
    private static final String WEBTREKK_AVVIO_APPLICAZIONE = "webtrekk_avvio_applicazione";
    private static final String WEBTREKK_BACKGROUND_APPLICAZIONE = "webtrekk_background_applicazione";
    private static final String WEBTREKK_RESUME_APPLICAZIONE = "webtrekk_resume_applicazione";
    private static final String WEBTREKK_BANNER_COMUNICAZIONE = "webtrekk_banner_comunicazione";
    private static final String WEBTREKK_BANNER_EDITORIALE = "webtrekk_banner_editoriale";
    private static final String WEBTREKK_DOWNLOAD_SFOGLIO_QUOTIDIANO = "webtrekk_download_sfoglio_quotidiano";
    private static final String WEBTREKK_DOWNLOAD_SFOGLIO_ALLEGATO = "webtrekk_download_sfoglio_allegato";
    private static final String WEBTREKK_APERTURA_PAYWALL = "webtrekk_apertura_paywall";

    private static final String WEBTREKK_APERTURA_GESTIONE_MEMORIA= "webtrekk_apertura_gestione_memoria";
    private static final String WEBTREKK_TEXT_TO_SPEECH = "webtrekk_text_to_speech";
    private static final String WEBTREKK_ZOOM_PAGINA = "webtrekk_zoom_pagina";
    private static final String WEBTREKK_APERTURA_INDICE = "webtrekk_apertura_indice";
    private static final String WEBTREKK_APERTURA_SEGNALIBRO = "webtrekk_apertura_segnalibro";
    private static final String WEBTREKK_APERTURA_SHARE = "webtrekk_apertura_share";
    private static final String WEBTREKK_SALVATAGGIO_PREFERITO = "webtrekk_salvataggio_preferito";
    private static final String WEBTREKK_PRIMO_CAMBIO_EDIZIONE = "webtrekk_primo_cambio_edizione";
    private static final String WEBTREKK_CAMBIO_EDIZIONE = "webtrekk_cambio_edizione";
    private static final String WEBTREKK_CANCELLAZIONE_AUTOMATICA = "webtrekk_cancellazione_automatica";
    private static final String WEBTREKK_RESTORE_POPUP = "webtrekk_restore_popup";
    private static final String WEBTREKK_RESTORE_PROCEED = "webtrekk_restore_proceed";
    private static final String WEBTREKK_RESTORE_DELETE = "webtrekk_restore_delete";
    private static final String WEBTREKK_SUBSCRIPTION_NEW = "webtrekk_subscription_new";

    /**
     * Accented-character lookup used by removeAccents. It is built on first use and then reused
     * for the life of the process.
     */
    private static Map<Character, Character> MAP_NORM;
    /**
     * Parsed tracking configuration taken from EConfig in init. Null means init has not run or
     * found no configuration, and every tracking method checks it before reading any key.
     */
    private static JSONObject jsonConfig;

    /**
     * Returns the configured root with the main-title placeholder replaced by the
     * webtrekk_testata_principale string resource. With no configuration loaded it returns an
     * empty string. A missing root key also yields an empty string, because optString returns ""
     * for absent keys, so names then carry no prefix.
     */
    private static String getRoot(Context context){
        if (jsonConfig == null)
            return "";
        String root = jsonConfig.optString(WEBTREKK_ROOT);
        String testataPrincipale = context.getString(R.string.webtrekk_testata_principale);
        // sostito il nome della testata principale
        root = root.replace(REPLACE_TESTATA_PRINCIPALE, testataPrincipale);
        return root;
    }

    /**
     * Loads the configuration and sets up the Webtrekk library; the open methods call it again
     * whenever jsonConfig is still null. If EConfig yields no configuration it returns before
     * touching Webtrekk, so the open methods keep returning without sending anything.
     */
    public static void init(Context context) {
        // EConfig fills its own static jsonConfig, which is copied into this class and read from
        // here on.
        EConfig.parseConfig(context);
        jsonConfig = EConfig.jsonConfig;
        if (jsonConfig == null)
            return;
        DSApplication.getInstance(context);
        String server = null;
        String track_id = null;

        // Both server and track id start as null, so both branches always run. The environment
        // string resource equal to "1" selects the production keys, and any other value selects
        // the test keys. An absent key gives an empty string through optString.
        if (server == null) {
            if(context.getString(R.string.environment).equals("1")){
                server = jsonConfig.optString(WEBTREKK_SERVER_URL_PROD);
            } else {
                server = jsonConfig.optString(WEBTREKK_SERVER_URL_TEST);
            }
        }
        if (track_id == null) {
            if(context.getString(R.string.environment).equals("1")){
                track_id = jsonConfig.optString(WEBTREKK_TRACK_ID_PROD);
            } else {
                track_id = jsonConfig.optString(WEBTREKK_TRACK_ID_TEST);
            }
        }
        // Server and track id come from the chosen environment; logging is switched off and the
        // user is marked as not opted out.
        Webtrekk.setServerUrl(server);
        Webtrekk.setTrackId(track_id);
        Webtrekk.setContext(context);
        Webtrekk.setLoggingEnabled(false);
        Webtrekk.setOptedOut(false);
        Webtrekk.setSamplingRate(0);
        Webtrekk.setSendDelay(3000L);
    }

    /**
     * Returns the edition string of the newsstand's current edition. If any step throws, for
     * example when there is no newsstand container or no current edition, the stack trace is
     * printed and an empty string is returned.
     */
    private static String getCurrentSelectedEdition(Context context){
        String extra = "";
        try {
            DSApplication dsApplication = DSApplication.getInstance(context);
            NewsstandContainer newsstandContainer = dsApplication.getNewsstandContainer();
            extra = newsstandContainer.getCurrentEdition(context).getEdition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extra;
    }

    /**
     * App Webtrekk Apertura Edicola
     */
    static void openEdicola(Context context) {
        // Lazy setup shared by every tracking method. init runs only while no configuration is
        // loaded, and if it still finds none the call returns silently without sending.
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        // Without a current edition code nothing is sent, because the edition placeholder could
        // not be filled.
        String edition = NewsstandContainer.getCurrentEditionCode(context);

        if (edition == null)
            return;
        edition = normalizeString(edition);
        String key = jsonConfig.optString(WEBTREKK_APERTURA_EDICOLA);
        key = key.replace(REPLACE_EDIZIONE, edition);

        String pageName = getRoot(context) + key;
        // Trackref is cleared both before and after sending, so this home view always reports cp2
        // as "no-ref" and leaves no referrer for the next page.
        Trackref = null;
        HashMap<String, String> param = getParamsTipoPagina(context, "app_homepage", null, null, null, null);
        DSLog.d(TAG, "openEdicola URL "+pageName);
        sendActionPage(context, pageName, param);
        Trackref = null;
    }

    /**
     * App Webtrekk Apertura Preferiti
     */
    static void openPreferiti(Context context) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        // Section views like this one use a template with no placeholders and pass no timone or
        // page. Only the cluster name app_homepage_sezione and the common fields are sent; the
        // issue and page-number fields are left out.
        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_PREFERITI);

        HashMap<String, String> param = getParamsTipoPagina(context, "app_homepage_sezione", null, null, null, null);
        DSLog.d(TAG, "openPreferiti URL "+pageName);
        sendActionPage(context, pageName, param);
    }

    /**
     * App Webtrekk Apertura Profilo
     */
    static void openProfilo(Context context) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_PROFILO);
        HashMap<String, String> param = getParamsTipoPagina(context, "app_homepage_sezione", null, null, null, null);
        DSLog.d(TAG, "openProfilo URL "+pageName);
        sendActionPage(context, pageName, param);
    }

    /**
     * App Webtrekk Apertura Archivio
     */
    static void openArchivio(Context context) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_ARCHIVIO);
        HashMap<String, String> param = getParamsTipoPagina(context, "app_homepage_sezione", null, null, null, null);
        DSLog.d(TAG, "openArchivio URL "+pageName);
        sendActionPage(context, pageName, param);
    }

    /**
     * App Webtrekk Apertura Arretrati
     */
    static void openArretrati(Context context) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_ARRETRATI);
        HashMap<String, String> param = getParamsTipoPagina(context, "app_homepage_sezione", null, null, null, null);
        DSLog.d(TAG, "openArretrati URL "+pageName);
        sendActionPage(context, pageName, param);
    }

    /**
     * App Webtrekk Apertura Allegati
     */
    public static void openAllegati(Context context) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_ALLEGATI);
        HashMap<String, String> param = getParamsTipoPagina(context, "app_homepage_sezione", null, null, null, null);
        DSLog.d(TAG, "openAllegati URL "+pageName);
        sendActionPage(context, pageName, param);
    }

    /**
     * App Webtrekk Apertura Gestione Memoria
     */
    static void openGestioneMemoria(Context context) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        // Although it sits among the event keys, this key is tracked as a page view, so it carries
        // the full user and device fields from getParamsPage.
        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_GESTIONE_MEMORIA);
        HashMap<String, String> param = getParamsTipoPagina(context, "app_homepage_sezione", null, null, null, null);
        DSLog.d(TAG, "openGestioneMemoria URL "+pageName);
        sendActionPage(context, pageName, param);
    }

    /**
     * App Webtrekk Apertura Video
     */
    static void openVideo(Context context, String idVideo) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_VIDEO);
        // The video id travels in the dato slot, so it is reported as cp5. openLink and openFoto
        // do the same with the link and the photo URL.
        HashMap<String, String> param = getParamsTipoPagina(context, "app_dettaglio_video", null, null, null, idVideo);
        DSLog.d(TAG, "openVideo URL " + pageName);
        sendActionPage(context, pageName, param);
    }

    /**
     * App Webtrekk Apertura Link
     */
    static void openLink(Context context, String link) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_LINK);
        HashMap<String, String> param = getParamsTipoPagina(context, "app_dettaglio_link", null, null, null, link);
        DSLog.d(TAG, "openLink URL "+pageName);
        sendActionPage(context, pageName, param);
    }

    /**
     * App Webtrekk Apertura Photogallery
     */
    static void openFoto(Context context, String urlFoto) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_PHOTOGALLERY);
        HashMap<String, String> param = getParamsTipoPagina(context, "app_dettaglio_foto", null, null, null, urlFoto);
        DSLog.d(TAG, "openFoto URL "+pageName);
        sendActionPage(context, pageName, param);
    }

    /**
     * App Webtrekk Apertura ricerca
     */
    static void openRicerca(Context context, Timone timone, Page page, String query) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_RICERCA);
        // The query is normalized with spaces turned into dashes and passed in the article slot,
        // so it is sent as "ls". A null query stays null, and then "ls" is left out.
        query = normalizeString(query);

        HashMap<String, String> param = getParamsTipoPagina(context, "app_lista_ricerca", timone, page, query, null);
        DSLog.d(TAG, "openRicerca URL "+pageName);
        sendActionPage(context, pageName, param);
    }

    /**
     * Webtrekk Apertura nazionale
     */
    static void openNazionale(Context context, Timone timone, Page page) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName;
        // The edition and section are each normalized into the template. timone and page must be
        // non-null, and so must their edition and section, because String.replace throws on a null
        // replacement. Example: edition "Milano" and section "Prima Pagina" fill in as "milano"
        // and "prima-pagina".
        pageName = jsonConfig.optString(WEBTREKK_APERTURA_NAZIONALE);
        String edition = normalizeString(timone.getEdition());
        String section = normalizeString(page.getSectionDescription());
        pageName = pageName.replace(REPLACE_EDIZIONE, edition);
        pageName = pageName.replace(REPLACE_CLUSTER, section);
        pageName = getRoot(context) + pageName;

        // Issue, page count and page number come from timone and page. The edition and newspaper
        // used for the cg fields come from the current newsstand edition and the default
        // newspaper.
        HashMap<String, String> param = getParamsTipoPagina(context, "app_pagina_sfoglio", timone, page, null, null);
        DSLog.d(TAG, "openNazionale URL "+pageName);
        sendActionPage(context, pageName, param);
        // Clears any referrer so the next page view reports "no-ref".
        Trackref = null;
    }

    /**
     * Webtrekk Apertura allegato
     */
    static void openAllegato(Context context, Timone timone, Page page) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName;
        // Same template filling as openNazionale, plus the attachment-name placeholder, which is
        // filled with the dashed newspaper name and so needs a non-null newspaper.
        pageName = jsonConfig.optString(WEBTREKK_APERTURA_ALLEGATO);
        String edition = normalizeString(timone.getEdition());
        String section = normalizeString(page.getSectionDescription());
        String newspaper = normalizeString(timone.getNewspaper());
        pageName = pageName.replace(REPLACE_EDIZIONE, edition);
        pageName = pageName.replace(REPLACE_CLUSTER, section);
        pageName = pageName.replace(REPLACE_NOMEALLEGATO, newspaper);
        pageName = getRoot(context) + pageName;

        String mEdition = normalizeString(timone.getEdition());
        String mNewspaper = timone.getNewspaper() == null ? "" : normalizeString(timone.getNewspaper());

        // Unlike openNazionale, the edition and newspaper for the cg fields come from this timone
        // rather than from the current newsstand edition.
        HashMap<String, String> param =
            getParamsTipoPaginaAllegato(context, "app_pagina_sfoglio", timone, page, null, null, mEdition, mNewspaper);
        DSLog.d(TAG, "openAllegato URL "+pageName);
        sendActionPage(context, pageName, param);
        Trackref = null;
    }

    /**
     * Webtrekk Apertura articolo nazionale
     */
    static void openArticoloNazionale(Context context, Timone timone, Page page, String article, String typePaywall, boolean fromPush) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName;
        pageName = jsonConfig.optString(WEBTREKK_APERTURA_NAZIONALE);

        String edition = normalizeString(timone.getEdition());
        String section = normalizeString(page.getSectionDescription());
        pageName = pageName.replace(REPLACE_EDIZIONE, edition);
        pageName = pageName.replace(REPLACE_CLUSTER, section);
        pageName = getRoot(context) + pageName;

        // A push opening sets the referrer for this single page view only; it is reset right after
        // sending.
        Trackref = fromPush ? "app_push" : null;
        // Argument order matters here: typePaywall lands in the article slot and is sent as "ls",
        // while the normalized article lands in the dato slot and is sent as cp5.
        HashMap<String, String> param =
                getParamsTipoPaginaCurrentEdition(context, "app_dettaglio_articolo_sfoglio", timone.getIssue(), String.valueOf(timone.getNpagine()), page.getPgnum(), typePaywall, normalizeString(article));
        DSLog.d(TAG, "openArticoloNazionale URL "+pageName);
        sendActionPage(context, pageName, param);
        Trackref = null;
    }

    /**
     * Webtrekk Apertura articolo allegati
     */
    static void openArticoloAllegato(Context context, Timone timone, Page page, String article, String typePaywall, boolean fromPush) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName;
        pageName = jsonConfig.optString(WEBTREKK_APERTURA_ALLEGATO);

        String edition = normalizeString(timone.getEdition());
        String section = normalizeString(page.getSectionDescription());
        String newspaper = normalizeString(timone.getNewspaper());
        pageName = pageName.replace(REPLACE_EDIZIONE, edition);
        pageName = pageName.replace(REPLACE_CLUSTER, section);
        pageName = pageName.replace(REPLACE_NOMEALLEGATO, newspaper);
        pageName = getRoot(context) + pageName;

        String mEdition = normalizeString(timone.getEdition());
        // For the cg fields the newspaper keeps its spaces (option false), unlike the page name
        // above, which uses the dashed form.
        String mNewspaper = timone.getNewspaper() == null ? "" : normalizeStringWithOption(timone.getNewspaper(), false);

        Trackref = fromPush ? "app_push" : null;
        // typePaywall and the normalized article fill the article and dato slots, producing "ls"
        // and cp5 as in openArticoloNazionale.
        HashMap<String, String> param =
            getParamsTipoPaginaAllegato(context, "app_dettaglio_articolo_sfoglio", timone, page,
                    typePaywall, normalizeString(article), mEdition, mNewspaper);
        DSLog.d(TAG, "openArticoloAllegato URL "+pageName);
        sendActionPage(context, pageName, param);
        Trackref = null;
    }

    /**
     * App Webtrekk Apertura Articolo dal Favorite, edizione nazionale
     */
    static void openFavoriteNazionale(Context context, String name, String edition, String issue, String pgnum, String article, String typePaywall) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;
        String pageName;
        // Favorites carry no section, so the cluster placeholder is emptied. No page count is
        // passed either, so cp6 and cp44 are left out.
        pageName = jsonConfig.optString(WEBTREKK_APERTURA_NAZIONALE);

        String mEdition = normalizeString(edition);
        // name feeds only the newspaper in the cg4 and cg5 fields; this template has no
        // attachment-name placeholder.
        String mNewspaper = normalizeStringWithOption(name, false);

        pageName = pageName.replace(REPLACE_EDIZIONE, mEdition);
        pageName = pageName.replace(REPLACE_CLUSTER, "");
        pageName = getRoot(context) + pageName;

        HashMap<String, String> param =
            getParamsTipoPaginaFull(context, "app_dettaglio_articolo_sfoglio", issue, null, pgnum,
                    typePaywall, normalizeString(article), mEdition, mNewspaper);
        DSLog.d(TAG, "openArticoloNazionale URL "+pageName);
        sendActionPage(context, pageName, param);
        Trackref = null;
    }

    static void openFavoriteAllegato(Context context, String name, String edition, String issue, String pgnum, String article, String typePaywall) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;
        String pageName;
        pageName = jsonConfig.optString(WEBTREKK_APERTURA_ALLEGATO);

        String mEdition = normalizeString(edition);
        // The newspaper is dashed here, and getParamsTipoPaginaFull normalizes it again without
        // dash replacement for cg4 and cg5. That second pass leaves text that is already dashed,
        // ASCII and lowercase unchanged.
        String mNewspaper = normalizeString(name);

        pageName = pageName.replace(REPLACE_EDIZIONE, mEdition);
        pageName = pageName.replace(REPLACE_NOMEALLEGATO, mNewspaper);
        pageName = pageName.replace(REPLACE_CLUSTER, "");
        pageName = getRoot(context) + pageName;

        HashMap<String, String> param =
            getParamsTipoPaginaFull(context, "app_dettaglio_articolo_sfoglio", issue, null, pgnum,
                    typePaywall, normalizeString(article), mEdition, mNewspaper);
        DSLog.d(TAG, "openArticoloAllegato URL "+pageName);
        sendActionPage(context, pageName, param);
        Trackref = null;
    }


    /*

    SDK Callback Eventi
     */

    /**
     * Avvio App Webtrekk
     */
    static void openApp(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        // Events use the filled template as the action name and send only msg plus device and
        // login-state fields. No Trackref or OriginTrack is read for them.
        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_AVVIO_APPLICAZIONE);
        DSLog.d(TAG, "openApp URL "+pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * Documentazione: Background App Webtrekk
     */
    static void openBackgroundApplicazione(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        // Any exception while building or sending is swallowed, so a tracking failure does not
        // reach the caller. openResumeApplicazione does the same.
        try {
            String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_BACKGROUND_APPLICAZIONE);
            DSLog.d(TAG, "openBackgroundApplicazione URL "+pageName);
            sendActionEvent(context, pageName, msg);
        } catch (Exception e) {
        }
    }

    /**
     * Documentazione: Resume App Webtrekk
     */
    static void openResumeApplicazione(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        try {
            String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_RESUME_APPLICAZIONE);
            DSLog.d(TAG, "openResumeApplicazione URL "+pageName);
            sendActionEvent(context, pageName, msg);
        } catch (Exception e) {
        }
    }

    /**
     * Documentazione: App Webtrekk Banner in Comunicazione
     */
    static void openBannerComunicazione(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_BANNER_COMUNICAZIONE);

        DSLog.d(TAG, "openBannerComunicazione URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }


    /**
     * Documentazione: App Webtrekk Banner editoriale
     */
    static void openBannerEditoriale(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_BANNER_EDITORIALE);

        DSLog.d(TAG, "openBannerEditorial URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * App Webtrekk Download Sfoglio Quotidiano
     */
    static void openDownloadQuotidiano(Context context, String name, String event) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;
        // The edition name is dashed and replaces the edition placeholder. A null name makes
        // replace throw.
        name = normalizeString(name);
        String pageName = jsonConfig.optString(WEBTREKK_DOWNLOAD_SFOGLIO_QUOTIDIANO);
        pageName = getRoot(context) + pageName.replace(REPLACE_EDIZIONE, name);

        DSLog.d(TAG, "openDownloadQuotidiano URL " + pageName);
        sendActionEvent(context, pageName, event);
    }

    /**
     * App Webtrekk Download Sfoglio Allegato
     */
    static void openDownloadAllegato(Context context, String name, String edition, String event) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;
        edition = normalizeString(edition);
        // The edition is dashed while the attachment name keeps its spaces. Both must be non-null
        // for the two replacements.
        name = normalizeStringWithOption(name, false);
        String pageName = jsonConfig.optString(WEBTREKK_DOWNLOAD_SFOGLIO_ALLEGATO);
        pageName = pageName.replace(REPLACE_EDIZIONE, edition);
        pageName = pageName.replace(REPLACE_NOMEALLEGATO, name);
        pageName = getRoot(context) + pageName;

        DSLog.d(TAG, "openDownloadAllegato URL " + pageName);
        sendActionEvent(context, pageName, event);
    }

    /**
     * App Webtrekk Apertura Paywall
     */
    static void openAperturaPaywall(Context context, String name, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;
        // With no title given, the lowercased main-title resource is used instead. It is still
        // normalized below, without dash replacement.
        if (name == null) {
            if (context == null || context.getString(R.string.testata_principale) == null)
                return;
            name = context.getString(R.string.testata_principale).toLowerCase();
        }
        String pageName = jsonConfig.optString(WEBTREKK_APERTURA_PAYWALL);
        pageName = getRoot(context) + pageName.replace(REPLACE_TESTATA, name == null ? "" : normalizeStringWithOption(name, false));

        DSLog.d(TAG, "openAperturaPaywall URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * Avvio Text To Speech Webtrekk
     */
    static void openTextToSpeech(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_TEXT_TO_SPEECH);
        DSLog.d(TAG, "openTextToSpeech URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * App Webtrekk Zoom Pagina
     */
    static void openZoomPagina(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_ZOOM_PAGINA);
        DSLog.d(TAG, "openZoomPagina URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * App Webtrekk Apertura Thumbnail (Indice contenuti)
     */
    static void openThumbnail(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_INDICE);
        DSLog.d(TAG, "openThumbnail URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * App Webtrekk Apertura Segnalibro
     */
    static void openBookmark(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_SEGNALIBRO);
        DSLog.d(TAG, "openBookmark URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * App Webtrekk Apertura Share
     */
    static void openShareMail(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_APERTURA_SHARE);
        DSLog.d(TAG, "openShareMail URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * App Webtrekk Salvataggio Preferito
     */
    static void openSalvataggioPreferito(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_SALVATAGGIO_PREFERITO);
        DSLog.d(TAG, "openSalvataggioPreferito URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * App Webtrekk primo cambio edizione
     */
    static void openPrimoCambioEdizione(Context context, String name, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        name = normalizeString(name);
        String pageName = jsonConfig.optString(WEBTREKK_PRIMO_CAMBIO_EDIZIONE);
        pageName = getRoot(context) + pageName.replace(REPLACE_EDIZIONE, name);
        DSLog.d(TAG, "openPrimoCambioEdizione URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * App Webtrekk cambio edizione
     */
    static void openCambioEdizione(Context context, String name, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        name = normalizeString(name);
        String pageName = jsonConfig.optString(WEBTREKK_CAMBIO_EDIZIONE);
        pageName = getRoot(context) + pageName.replace(REPLACE_EDIZIONE, name);
        DSLog.d(TAG, "openCambioEdizione URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * App Webtrekk Cancellazione Memoria Automatica
     */
    static void openMemoryClean(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = jsonConfig.optString(WEBTREKK_CANCELLAZIONE_AUTOMATICA);
        // In this template the main-title placeholder takes the page_name resource, not the title
        // resource that getRoot uses for the root.
        pageName = getRoot(context) + pageName.replace(REPLACE_TESTATA_PRINCIPALE, context.getString(R.string.page_name));

        DSLog.d(TAG, "openMemoryClean URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * App Webtrekk Ripristino Edizioni
     */
    public static void openRestorePopup(Context context) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        // The popup itself is tracked as a page view with cluster app_popup, while the proceed and
        // delete choices below are sent as events.
        String key = jsonConfig.optString(WEBTREKK_RESTORE_POPUP);
        String pageName = getRoot(context) + key;

        HashMap<String, String> param = getParamsTipoPagina(context, "app_popup", null, null, null, null);
        DSLog.d(TAG, "openRestorePopup URL "+pageName);
        sendActionPage(context, pageName, param);
    }

    /**
     * App Webtrekk Restore proceed
     */
    public static void openRestoreProceed(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_RESTORE_PROCEED);
        DSLog.d(TAG, "restoreProceed URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * App Webtrekk Restore delete
     */
    public static void openRestoreDelete(Context context, String msg) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_RESTORE_DELETE);
        DSLog.d(TAG, "restoreDelete URL " + pageName);
        sendActionEvent(context, pageName, msg);
    }

    /**
     * Pagine App Webtrekk
     */
    private static void sendActionPage(Context context, String pageName, HashMap<String, String> param) {
        // Adds the user, device and app fields to the page map in place, then sends it, so the map
        // that is logged is the same one that was sent.
        HashMap<String, String> fullParam = getParamsPage(context, param);
        Webtrekk.trackPage(pageName, fullParam);
        DSLog.d(TAG, fullParam.toString());
    }

    /**
     * Eventi App Webtrekk
     */
    private static void sendActionEvent(Context context, String pageName, String item) {
        HashMap<String, String> param = getParamsEventi(context, item);
        // The package name is passed as the first argument and the filled template as the action
        // name.
        Webtrekk.trackAction(context.getPackageName(), pageName, param);
        DSLog.d(TAG, param.toString());
    }

    /**
     * Documentazione: App Webtrekk Abbonamento Nuovo
     */
    static void openSubscriptionNew(Context context, String name) {
        if (jsonConfig == null)
            init(context);
        if (jsonConfig == null)
            return;

        String pageName = getRoot(context) + jsonConfig.optString(WEBTREKK_SUBSCRIPTION_NEW);

        DSLog.d(TAG, "openSubscriptionNew URL " + pageName);
        sendActionEvent(context, pageName, name);
    }

    /**
     * Unpacks issue, page count and page number from the optional timone and page, passing null
     * for each missing value so the matching fields are skipped. The current newsstand edition and
     * default newspaper then fill the cg fields.
     */
    private static HashMap<String, String> getParamsTipoPagina(Context context, String nomeCluster,
            Timone timone, Page page, String article, String dato){
        return getParamsTipoPaginaCurrentEdition(context, nomeCluster,
                timone != null ? timone.getIssue() : null,
                timone != null ? String.valueOf(timone.getNpagine()) : null,
                page != null ? page.getPgnum() : null,
                article, dato);
    }

    /**
     * Same unpacking as getParamsTipoPagina, but the caller supplies the edition and newspaper
     * used in cg5 and cg4.
     */
    private static HashMap<String, String> getParamsTipoPaginaAllegato(Context context,
            String nomeCluster, Timone timone,Page page, String article, String dato, String mEdition, String mNewspaper){
        return getParamsTipoPaginaFull(context, nomeCluster,
                timone != null ? timone.getIssue() : null,
                timone != null ? String.valueOf(timone.getNpagine()) : null,
                page != null ? page.getPgnum() : null,
                article, dato, mEdition, mNewspaper);
    }

    private static HashMap<String, String> getParamsTipoPaginaCurrentEdition(Context context, String nomeCluster,
                                                                 String issue, String npagine, String pagina, String article, String dato
    ) {
        // Edition and newspaper are read from app-wide state at call time, so a page view reports
        // whichever edition is current at that moment.
        String mEdition = NewsstandContainer.getCurrentEditionCode(context);
        String mNewspaper = DSApplication.getDefaultNewspaper();
        return getParamsTipoPaginaFull(context, nomeCluster, issue, npagine, pagina, article, dato, mEdition, mNewspaper);
    }

    private static HashMap<String, String> getParamsTipoPaginaFull(Context context, String nomeCluster,
             String issue, String npagine, String pagina, String article, String dato, String edition, String newspaper
    ) {
        // Fills the per-page fields in order. If any step throws, the stack trace is printed and
        // the map built so far is returned, so later fields such as cg1 to cg5 can be missing
        // while the page view is still sent.
        HashMap<String, String> param = new HashMap<>();
        try {
            param.put("cp1", nomeCluster);

            // The issue is both formatted and turned into a day difference by StatsUtils. If
            // either helper throws on it, filling stops through the catch below.
            if (issue != null) {
                param.put("cp12", StatsUtils.formatDate(issue));
                param.put("cp13", StatsUtils.getDateDifferenceDays(issue));
            }

            // cp6 and cp44 receive the same count, and cp7 and cp43 below receive the same page
            // number.
            if (npagine != null) {
                String numeroPagine = String.valueOf(npagine);
                param.put("cp6", numeroPagine); // 6 = Numero pagine albero sfoglio
                param.put("cp44", numeroPagine); // 44 = Numero pagine edizione aperta
            }

            if (dato != null) {
                param.put("cp5", dato);  // 5 = dato cliccato
            }

            if (pagina != null) {
                param.put("cp7", pagina);  // 7 = numero pagina
                param.put("cp43", pagina);
            }

            // A null or empty origin adds no cp22 at all.
            if (OriginTrack != null && !OriginTrack.equals("")) {
                param.put("cp22", OriginTrack);//22 = Origine di tracciamento
            }

            param.put("cp2", Trackref == null ? "no-ref" : Trackref);// 2 = trackref

            // Day and week labels are taken from StatsUtils at send time and lowercased.
            String dayOfTheWeek = StatsUtils.getDayOfTheWeek().toLowerCase();
            String weekOfTheYear = StatsUtils.getWeekOfTheYear().toLowerCase();
            param.put("cp18", dayOfTheWeek);// 18 = giorno
            param.put("cp19", weekOfTheYear);// 19 = SETTIMANA DELL'ANNO
            param.put("cp34", "app");//34 = Tipo pagina (Sito Mobile o Sito/App web)

            if(article != null) {
                param.put("ls", article);
            }

            DSApplication dsApplication = DSApplication.getInstance(context);
            Services services = dsApplication.getServices();
            // The cg fields are written only when services are available. If getService returns
            // null for cg2, cg3 or cg4, the chained replace throws into the catch and the
            // remaining fields are skipped; only cg5 is checked for null first.
            if(services != null){
                param.put("cg1", services.getService("webtrekk_cg1"));
                String cg2 = services.getService("webtrekk_cg2").replace("{nomeql}", context.getString(R.string.webtrekk_testata_principale));
                param.put("cg2", cg2);
                String cg3 = services.getService("webtrekk_cg3").replace("{nomeql}", context.getString(R.string.webtrekk_testata_principale));
                param.put("cg3", cg3);
                // replaceAll treats its first argument as a regex, hence the escaped braces.
                // Example: the template "{nomeql}/{newspaper}" with newspaper "Il Giornale"
                // becomes the main-title resource followed by "/il giornale".
                String cg4 = services.getService("webtrekk_cg4").replaceAll("\\{nomeql\\}", context.getString(R.string.webtrekk_testata_principale)).replaceAll("\\{newspaper\\}", normalizeStringWithOption(newspaper, false));
                param.put("cg4", cg4);
                if(services.getService("webtrekk_cg5") != null){
                    String cg5 = services.getService("webtrekk_cg5").replaceAll("\\{nomeql\\}", context.getString(R.string.webtrekk_testata_principale)).replaceAll("\\{newspaper\\}", normalizeStringWithOption(newspaper, false)).replaceAll("\\{edizione\\}", normalizeString(edition));
                    param.put("cg5", cg5);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Adds login, subscription and device fields to the given map and returns that same map. Login
     * state has three cases. With no login response, cp10, cp45, cp47 and cp48 are "n/d". A
     * response without a profile gives "non loggato" and "stato-off". A profile gives "loggato",
     * plus "stato-on" or "stato-off" from isAuth, and adds the hash id and user type.
     */
    private static HashMap<String, String> getParamsPage(Context context, HashMap<String, String> param){
        DSApplication dsApplication = DSApplication.getInstance(context);
        LoginResponse loginResponse = dsApplication.getLoginResponse();
        String userType = null;
        String utenteId = null;
        String campagnaId = "n/d";
        String productId = "n/d";
        String piano = null;
        String auth = "n/d";
        String authLogin = "n/d";
        if(loginResponse != null) {
            piano = loginResponse.getServiceType();
            LoginResponse.Profile profile = loginResponse.getProfile();
            if (profile != null) {
                LoginResponse.Profile profileResponse = loginResponse.getProfile();
                utenteId = profileResponse.getHashId();
                userType = profileResponse.getUserType();
                authLogin = "loggato";
                auth = loginResponse.isAuth() ? "stato-on" : "stato-off";
            } else {
                authLogin = "non loggato";
                auth = "stato-off";
            }
            // Empty promo and product ids become "no-promo" and "no-product". These getters must
            // return non-null, since equals is called on their results.
            campagnaId = loginResponse.getPromoId().equals("") ? "no-promo" : loginResponse.getPromoId();
            productId = loginResponse.getProductId().equals("") ? "no-product" : loginResponse.getProductId();
        }
        param.put("cp10", authLogin);
        // cp11 is always "premium", whatever the login state.
        param.put("cp11", "premium"); // tipo_utente
        param.put("cp45", auth); // abbonato/non abbonato
        if (piano != null)
            param.put("cp46", piano); // piano abbonamento
        param.put("cp47", campagnaId); // cp47 = id_campagna
        param.put("cp48", productId); // cp48 productid
        if (utenteId != null)
            param.put("cd", utenteId); // utente hash
        if (userType != null)
            param.put("cp49", userType); // cp49 = userType

        // cs16 is the MD5 of the device id and the model joined by a space, so it is the same for
        // every page view on one device.
        param.put("cs16", Utility.MD5(UUIDHandler.getDeviceId(context) +" "+ android.os.Build.MODEL));
        param.put("cs9",  StatsUtils.getCurrentOperatorMobile(context));
        param.put("cp41",  Connectivity.getConnection( context ));
        param.put("cp42",  StatsUtils.getOrientation( context ));
        // If the package info is not found, only cs3 and cs4 are skipped; the rest of the map is
        // still sent.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            String versionCode = String.valueOf(pInfo.versionCode);
            param.put("cs3", version); //Your app's version
            param.put("cs4", versionCode); //Your app's build
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Page views send the device name lowercased, while getParamsEventi sends it as returned.
        param.put("cs7", StatsUtils.getDeviceName().toLowerCase());  // device name
        param.put("cs8", android.os.Build.VERSION.RELEASE);  // OS version
        param.put("cp54", context.getPackageName());

        return param;
    }

    /**
     * Builds a fresh map holding device fields and a combined login and subscription state for
     * events. Unlike page views, no user id, campaign, product or app version is included.
     */
    private static HashMap<String, String> getParamsEventi(Context context, String item) {
        HashMap<String, String> param = new HashMap<>();
        param.put("cs7", StatsUtils.getDeviceName());  // device name
        param.put("cs8", android.os.Build.VERSION.RELEASE);  // OS version
        param.put("cs9",  StatsUtils.getCurrentOperatorMobile(context));
        param.put("ck11", Connectivity.getConnection( context ));
        param.put("ck12", StatsUtils.getOrientation( context ));

        DSApplication dsApplication = DSApplication.getInstance(context);
        LoginResponse loginResponse = dsApplication.getLoginResponse();
        String authPaywall = "";
        // No response or no profile counts as not logged in and not subscribed; otherwise isAuth
        // chooses between subscribed and not subscribed.
        if(loginResponse == null || loginResponse.getProfile() == null) {
            authPaywall = "nonloggato_nonabbonato";
        } else {
            authPaywall = loginResponse.isAuth() ? "loggato_abbonato" : "loggato_nonabbonato";
        }

        param.put("ck10", authPaywall);

        // A null or empty item adds no ck7.
        if (item != null && !item.equals(""))
            param.put("ck7", item);

        return param;
    }

    /**
     * Label normalization with spaces turned into dashes, used for edition, section and most
     * page-name parts.
     */
    private static String normalizeString(String str){
        return normalizeStringWithOption(str, true);
    }

    /**
     * Returns null for null input, so callers that pass the result to String.replace need non-null
     * text. Jsoup.parse(...).text() strips tags, decodes entities, and trims and collapses
     * whitespace. Then spaces optionally become dashes, straight and curly apostrophes become
     * dashes, accents are removed, and the text is lowercased. Example: "L'Unità  Roma" becomes
     * "L'Unità Roma", then "L'Unità-Roma", "L-Unità-Roma", "L-Unita-Roma", and finally
     * "l-unita-roma".
     */
    private static String normalizeStringWithOption(String str, boolean replaceSpacesWithDash){
        if (str != null) {
            str = Jsoup.parse(str).text();
            if (replaceSpacesWithDash)
                str = str.replaceAll(" ", "-");
            str = str.replaceAll("'", "-")
                    .replaceAll("’", "-");
            str = removeAccents(str);
            // Any non-ASCII character the accent table does not cover, such as 'ß', becomes a
            // single dash.
            str = str.replaceAll("[^\\x00-\\x7F]", "-");
            return Normalizer.normalize(str, Normalizer.Form.NFD).toLowerCase();
        } else
            return null;
    }

    /**
     * Replaces each character found in MAP_NORM with its plain counterpart, one character at a
     * time, so the length never changes. Characters not in the map pass through unchanged. Null
     * text returns an empty string. Example: "Perché Città" becomes "Perche Citta".
     */
    public static String removeAccents(String text) {
        // The table is built on the first call, or rebuilt if found empty, and reused on later
        // calls.
        if (MAP_NORM == null || MAP_NORM.size() == 0){
            MAP_NORM= new HashMap<>();
            MAP_NORM.put('À', 'A');
            MAP_NORM.put('Á', 'A');
            MAP_NORM.put('Â', 'A');
            MAP_NORM.put('Ã', 'A');
            MAP_NORM.put('Ä', 'A');
            MAP_NORM.put('È', 'E');
            MAP_NORM.put('É', 'E');
            MAP_NORM.put('Ê', 'E');
            MAP_NORM.put('Ë', 'E');
            MAP_NORM.put('Í', 'I');
            MAP_NORM.put('Ì', 'I');
            MAP_NORM.put('Î', 'I');
            MAP_NORM.put('Ï', 'I');
            MAP_NORM.put('Ù', 'U');
            MAP_NORM.put('Ú', 'U');
            MAP_NORM.put('Û', 'U');
            MAP_NORM.put('Ü', 'U');
            MAP_NORM.put('Ò', 'O');
            MAP_NORM.put('Ó', 'O');
            MAP_NORM.put('Ô', 'O');
            MAP_NORM.put('Õ', 'O');
            MAP_NORM.put('Ö', 'O');
            MAP_NORM.put('Ñ', 'N');
            MAP_NORM.put('Ç', 'C');
            // Besides accented letters, the ordinal indicators, the section sign and the
            // superscript digits also map to plain letters and digits.
            MAP_NORM.put('ª', 'A');
            MAP_NORM.put('º', 'O');
            MAP_NORM.put('§', 'S');
            MAP_NORM.put('³', '3');
            MAP_NORM.put('²', '2');
            MAP_NORM.put('¹', '1');
            MAP_NORM.put('à', 'a');
            MAP_NORM.put('á', 'a');
            MAP_NORM.put('â', 'a');
            MAP_NORM.put('ã', 'a');
            MAP_NORM.put('ä', 'a');
            MAP_NORM.put('è', 'e');
            MAP_NORM.put('é', 'e');
            MAP_NORM.put('ê', 'e');
            MAP_NORM.put('ë', 'e');
            MAP_NORM.put('í', 'i');
            MAP_NORM.put('ì', 'i');
            MAP_NORM.put('î', 'i');
            MAP_NORM.put('ï', 'i');
            MAP_NORM.put('ù', 'u');
            MAP_NORM.put('ú', 'u');
            MAP_NORM.put('û', 'u');
            MAP_NORM.put('ü', 'u');
            MAP_NORM.put('ò', 'o');
            MAP_NORM.put('ó', 'o');
            MAP_NORM.put('ô', 'o');
            MAP_NORM.put('õ', 'o');
            MAP_NORM.put('ö', 'o');
            MAP_NORM.put('ñ', 'n');
            MAP_NORM.put('ç', 'c');
        }
        if (text==null)
            return "";
        // The builder starts as a copy of the text and each replacement swaps one char for one
        // char, so indexes in text and builder stay aligned.
        StringBuilder noAccentTextBuilder= new StringBuilder(text);
        for (int i = 0; i < text.length(); i++) {
            Character noAccentChar = MAP_NORM.get(noAccentTextBuilder.charAt(i));
            if (noAccentChar != null) {
                noAccentTextBuilder.setCharAt(i, noAccentChar);
            }
        }
        return noAccentTextBuilder.toString();
    }

}
