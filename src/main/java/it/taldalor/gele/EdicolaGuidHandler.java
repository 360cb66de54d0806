/*
 * Manages the downloadable HTML newsstand GUI, stored under files/edicola/<version>/, and the
 * version number recorded in SharedPreferences. downloadEdicola asks the remote endpoint for the
 * current GUI version and archive URL. When that version differs from the stored one, it downloads
 * the zip into the new version folder, unpacks it, deletes the old version folder and the zip, and
 * records the new version. getFolderEdicola resolves the folder for the stored version, falling
 * back to the bundled asset folder. getPathHtml builds a file URL to a page in that folder, with
 * app, device, edition and session parameters in the query string.
 */
package it.taldalor.gele;

import android.content.Context;
import android.content.SharedPreferences;

import it.taldalor.DSApplication;
import it.taldalor.R;
import it.taldalor.downloader.call.CallHandler;
import it.taldalor.hydra.AppNewsstand;
import it.taldalor.hydra.HydraParams;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.network.NetworkUtility;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;
import it.taldalor.utility.ZipUtility;

import java.io.File;
import java.io.IOException;

/**
 * Helper class to manage edicola files
 */
public class EdicolaGuidHandler {
    private final static String TAG = "EdicolaGuidHandler";
    private static final String SP_GUIVERSION = "SP_GUIVERSION";
    /**
     * Until a version has been stored, getFolderEdicola looks for a folder with this name.
     */
    private static final String DEFAULT_GUI_VERSION = "0.0.0";

    /**
     * Returns the current GUI version
     *
     * @param context the context (for the SharedPreference)
     * @return the version
     */
    public static String getCurrentGuiVersion(Context context) {
        String packageName = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // The preferences file is named after the package, and downloadEdicola writes the same key
        // through setNewGuiVersion.
        String version = sharedPreferences.getString(SP_GUIVERSION, DEFAULT_GUI_VERSION);
        return version;
    }

    /**
     * Changes the current version
     *
     * @param context    the context
     * @param newVersion the new Version
     * @return result of update
     */
    public static boolean setNewGuiVersion(Context context, String newVersion) {
        String packageName = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded.
        return sharedPreferences.edit().putString(SP_GUIVERSION, newVersion).commit();
    }

    /**
     * Generates the GUI folder
     *
     * @param context the context
     * @return the path
     */
    private static String getFolderEdicole(Context context) {
        return context.getFilesDir() + "/edicola/";
    }

    /**
     * Returns the folder of the current GUI version, or the asset folder if it does not exist
     *
     * @param context the context
     * @return the path
     */
    public static String getFolderEdicola(Context context) {
        String guiVersion = getCurrentGuiVersion(context);
        File currentEdicola = new File(getFolderEdicole(context) + guiVersion + "/");
        String path;
        if (currentEdicola.exists())
            path = currentEdicola.getAbsolutePath() + "/";
        else {
            DSLog.e(TAG, "INDEX Newsstand not found " + currentEdicola.getAbsolutePath());
            path = "android_asset/edicola/";
        }
        return path;
    }


    /**
     * Downloads edicola files and then unzip them
     *
     * @param context the context
     * @param handler the network handler
     * @return the RESULT
     * @throws IOException
     */
    public static RESULT downloadEdicola(Context context, NetworkUtility.DownloadListener handler) throws IOException {
        String currentVersion = getCurrentGuiVersion(context);
        AppNewsstand appNewsstand = CallHandler.call(context, context.getString(R.string.hydra_endpoint), HydraParams.getAppNewsstand(context), AppNewsstand.class);
        boolean needUpdate = false;
        RESULT resultCode = RESULT.FAILED;
        // Any difference in the version string triggers an update, whichever version is newer. A
        // null response leaves needUpdate false, and the result stays FAILED.
        if (appNewsstand != null && !appNewsstand.getGuiVersion().equals(currentVersion))
            needUpdate = true;
        if (needUpdate) {
            String url = appNewsstand.getUrl();
            String edicoleFolder = getFolderEdicole(context);
            // The zip file name is the last path segment of the URL; for example
            // ".../gui/edicola.zip" gives "edicola.zip".
            String[] urlArray = url.split("/");
            String newVersionFolder = edicoleFolder + appNewsstand.getGuiVersion() + "/";
            String currentVersionFolder = edicoleFolder + currentVersion + "/";
            String zipFileName = urlArray[urlArray.length - 1];
            String pathFile = newVersionFolder + zipFileName;
            File folderNewEdicola = new File(newVersionFolder);
            boolean result = false;
            if (!folderNewEdicola.exists())
                result = folderNewEdicola.mkdirs();
            File[] dir = folderNewEdicola.listFiles();
            for (File f : dir) {
                DSLog.d(TAG, "Cartelle presenti " + f.getAbsolutePath());
            }
            // The download result is only logged; whether the update counts as done depends only
            // on unzipResult.
            boolean downloadResult = NetworkUtility.downloadFile(context, url, pathFile, handler, false);
            boolean unzipResult = ZipUtility.unpackZip(newVersionFolder, zipFileName);
            DSLog.d(TAG, "Url Edicola " + url);
            DSLog.d(TAG, "Scaricata edicola " + pathFile + " DownloadFile " + downloadResult + " Unzip " + unzipResult + " Creata " + result);
            // The old folder is deleted and the new version stored only after a successful unpack,
            // so a failed update leaves the previous GUI in use.
            if (unzipResult) {
                boolean result1 = FileUtility.deleteFileOrFolder(currentVersionFolder);
                setNewGuiVersion(context, appNewsstand.getGuiVersion());
                DSLog.d(TAG, "Eliminata edicola vecchia " + currentVersion + " " + currentVersionFolder + " result " + result1);
            }
            // The downloaded zip is kept on disk when unpacking fails.
            boolean result1 = unzipResult ? FileUtility.deleteFileOrFolder(pathFile) : false;
            DSLog.d(TAG, "Eliminato " + pathFile + " result " + result1);
            resultCode = unzipResult ? RESULT.UPDATED : RESULT.FAILED;
        } else if (appNewsstand != null)
            resultCode = RESULT.UPDATE_NOT_NEEDED;
        return resultCode;
    }

    /**
     * Returns the path of home.html including the query string with params
     *
     * @param context the context
     * @return the parameterized path
     */
    public static String getPathHtml(Context context) {
        return getPathHtml(context, "home.html");
    }

    public static String getPathOffline(Context context) {
        return getPathHtml(context, "home_offline.html");
    }

    public static String getPathHtml(Context context, String file) {
        // Parameters are appended as plain text in a fixed order; each pair ends with "&", and
        // devicemodel closes the string.
        String pathHtml = "file:///";
        pathHtml += getFolderEdicola(context);
        pathHtml += file + "?";
        pathHtml += "appname=com.example.newsstand.android&";
        pathHtml += "appversion=" + Utility.getAppVersion(context) + "&";
        pathHtml += "guiversion=" + getCurrentGuiVersion(context) + "&";
        pathHtml += "deviceid=" + UUIDHandler.getDeviceId(context) + "&";
        pathHtml += "edition=" + NewsstandContainer.getCurrentEditionCode(context) + "&";
        // Called before the static isAuth and isPreview reads below; its return value is not used.
        DSApplication.getInstance(context);
        pathHtml += "subscribed=" + (DSApplication.isAuth() ? 1 : 0) + "&";
        pathHtml += "env=" + context.getString(R.string.environment_string) + "&";
        pathHtml += "previewMode=" + (DSApplication.isPreview() ? "1" : "0") + "&";
        pathHtml += "devicemodel=android";
        DSLog.i(TAG, "Setting previewMode in path file = " + pathHtml);
        return pathHtml;
    }


    /**
     * Enumerator to manage whether the process is successful or not
     */
    public enum RESULT {
        /**
         * UPDATED after a successful unpack, UPDATE_NOT_NEEDED when the server version matches the
         * stored one, FAILED when the call returns nothing or unpacking fails.
         */
        UPDATED, UPDATE_NOT_NEEDED, FAILED
    }
}
