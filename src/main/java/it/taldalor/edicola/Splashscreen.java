package it.taldalor.edicola;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.webtrekk.android.tracking.Webtrekk;

import it.taldalor.DSApplication;
import it.taldalor.downloader.call.CallHandler;
import it.taldalor.edicola.geo.RequestLocationFragment;
import it.taldalor.flipper.Starter;
import it.taldalor.gele.CheckIssueToDelete;
import it.taldalor.gele.EdicolaGuidHandler;
import it.taldalor.gele.GeleParams;
import it.taldalor.gele.MemoryDB;
import it.taldalor.gele.models.LoginResponse;
import it.taldalor.gele.stats.Stats;
import it.taldalor.gele.stats.StatsWebtrekk;
import it.taldalor.hydra.ArchiveList;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.EditionList;
import it.taldalor.hydra.HydraParams;
import it.taldalor.hydra.Services;
import it.taldalor.hydra.legacy.OldConfigurationDBHelper;
import it.taldalor.hydra.newsstand.Issue;
import it.taldalor.hydra.newsstand.Newsstand;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.network.NetworkUtility;
import it.taldalor.purchase.CheckPurchases;
import it.taldalor.purchase.CheckPurchasesFragment;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FullScreenActivity;
import it.taldalor.utility.Utility;
import it.taldalor.utility.adv.AdvCallBack;
import it.taldalor.utility.adv.AdvType;
import it.taldalor.utility.adv.FactoryAdv;
import it.taldalor.utility.adv.GoogleAdv;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * IL PROCESSO DI DOWNLAD DELL'EDICOLA E' DIFFERENZIATO TRA TABLET E SMARTPHONE.
 * L'edicola viene scaricata con EdicolaGuidHandler.downloadEdicola() solo su tablet.
 */
public class Splashscreen extends FullScreenActivity implements 
		Runnable, NetworkUtility.DownloadListener, RequestLocationFragment.RequestLocationPermission,
		CheckPurchases.CheckPurchasesListener
{
	private static final String TAG = "Splashscreen";
	protected static final String ARG_RELOAD = "ARG_RELOAD";
	public static final String ARG_OFFLINE = "ARG_OFFLINE";
    private final String NEWSSTAND_CODE_NAME_INSERTI = "INSERTI";

	public static final int REQUEST_CODE = 4001;

	private ProgressBar progressBar;
	private boolean reload = false;
	private boolean offline = false;
	private RequestLocationFragment mRequestLocationFragment;


	// Adv
    // seconds
	private int mAdvWaitingTimeSeconds =  0;
	private String mAdvSplashUnitid =  "";
	private LinearLayout advContainer;

    // Second splash page
    private Boolean mSecondSplashScreenEnabled = false;
    private String mSecondSplashScreenPortraitUrl = "";
    private String mSecondSplashScreenLandscapeUrl = "";

    // seconds
    private int mSecondSplashWaitingTimeSeconds = 3;
    private LinearLayout secondSplashContainer;
    private ImageView secondSplashImage;

	// Check purchases
	private CheckPurchases mCheckPurchases;
	private CheckPurchasesFragment mCheckPurchasesFragment;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Start the tracker
		try{
			// Tracker errors are only printed, so startup is not blocked by them.
			Webtrekk.activityStart(this);
		}catch(Exception e){
			e.printStackTrace();
		}

		// Retrieve if is a reload of the app
		reload = getIntent().getBooleanExtra(ARG_RELOAD, false);

        // Check if can set FullScreen
        if(Utility.isNormalScreen(this) && reload)
            fullscreen = false;
        else
            fullscreen = true;

		super.onCreate(savedInstanceState);

		// PREVIEW
		Uri uri = getIntent().getData();
		// A deep link equal to the package name followed by "://env/Stage" switches the app to
		// preview.
		if(uri != null)
			if(uri.toString().equals(getApplicationContext().getPackageName() + "://env/Stage"))
				DSApplication.setPreview(true);
		
		if(reload)
			setContentView(R.layout.activity_splashscreen_reload);
		else
			setContentView(R.layout.activity_splashscreen);
		
		advContainer = (LinearLayout) findViewById(R.id.advContainer);
		
		progressBar = (ProgressBar) findViewById(R.id.progressDownload);
		secondSplashContainer = (LinearLayout) findViewById(R.id.secondSplashPageContainer);
		secondSplashImage = (ImageView) findViewById(R.id.secondSplashPageImage);

		handler = new Handler();

		// Su smartphone nascondo la progress bar
		if(Utility.isNormalScreen(this) && progressBar != null)
			progressBar.setVisibility(View.GONE);
		
		// Blocco lorientation se è smartphone e se non è un reload
		if(Utility.isNormalScreen(this) && !reload )
			Utility.lockOrientation(this);
		
		// Reset info adv
		if(!reload)
			DSApplication.setBannerInfoShown(this, false);

		// Location for the ads' targeting, which onLocationDetected stores
		if(!reload && savedInstanceState == null) {
			mRequestLocationFragment = RequestLocationFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(mRequestLocationFragment, "location").commitNow();
			mRequestLocationFragment.start();
		}

        // LOGIN
        if(!reload && getString(R.string.environment).equals("2")) {
            LayoutInflater li = getLayoutInflater();
            final View dialogLogin = li.inflate(R.layout.login_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(Splashscreen.this);

            builder.setTitle("Login");
            builder.setMessage("Inserisci username & password");

            // Set up the input
            builder.setCancelable(false);
            builder.setView(dialogLogin);

            final EditText emailText = (EditText) dialogLogin.findViewById(R.id.login_edittext_username);
            final EditText passwordText = (EditText) dialogLogin.findViewById(R.id.login_edittext_password);

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startDownload();
                }
            });

            builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String username = emailText.getText().toString();
                    String password = passwordText.getText().toString();

                    callSetCookie(username, password);

                }
            });
            builder.create().show();
        }else{
            startDownload();
        }

		// Hide when found fullscreen propertie
		if(fullscreen)
			hide();

	}

	/**
	 * Each call starts a new thread running run().
	 */
	public void startDownload(){
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Runs on a background thread started by startDownload. Network calls stay here, and UI work
	 * is handed over through runOnUiThread.
	 */
	@Override
	public void run() {
		// Cancello le copertine non acquistate o i numeri scaduti
		if(!reload)
			CheckIssueToDelete.deleteIssues(Splashscreen.this);

		// Importo le edizioni della vecchia app
		importOldAppDb();

		String hydra_endpoint = getString(R.string.hydra_endpoint);

		DSLog.d("Splashscreen", "getting services... ");
		Services service = CallHandler.call(this,
				hydra_endpoint,
				HydraParams.getParamsService(this),
				Services.class);
		DSLog.d("Splashscreen", "services are null? " + (service == null ? "SI" : "NO"));


        // Check info adv
        if(service != null){
            // ***************************************************
            // -------- A D V --------
            DSLog.d("Splashscreen", "-------- A D V --------");
            if(service.getService("dfp_banner_splash_waiting_time") != null &&
                    !service.getService("dfp_banner_splash_waiting_time").equals("")){
                DSLog.d("Splashscreen", "dfp_banner_splash_waiting_time = " + service.getService("dfp_banner_splash_waiting_time"));
                // A value that is not an integer throws NumberFormatException here, and it is not
                // caught inside run().
                mAdvWaitingTimeSeconds = Integer.parseInt(service.getService("dfp_banner_splash_waiting_time"));
            }

            String dfp_banner_splash_unitid_service_name = "";
            // The unit id is looked up under a per-edition key, e.g. edition code "ESP" gives
            // "dfp_banner_splash_unitid_esp". If there is no current edition, or the base key
            // "dfp_banner_splash_unitid" is absent, the key built from adv_default_edition is used
            // instead.
            if(NewsstandContainer.getCurrentEditionCode(this) != null && service.getService("dfp_banner_splash_unitid") != null)
                dfp_banner_splash_unitid_service_name = "dfp_banner_splash_unitid_" + NewsstandContainer.getCurrentEditionCode(this).toLowerCase();
            else
                dfp_banner_splash_unitid_service_name = "dfp_banner_splash_unitid_" + getString(R.string.adv_default_edition);

            if(!dfp_banner_splash_unitid_service_name.equals("") )
                if(service.getService(dfp_banner_splash_unitid_service_name) != null)
                    mAdvSplashUnitid = service.getService(dfp_banner_splash_unitid_service_name);
                else{
                    mAdvSplashUnitid = "";
                }
            // ***************************************************
            // -------- A D V --------********************************

            // ***************************************************
            // -------- SECOND SPLASH PAGE --------
            DSLog.d("Splashscreen", "--------SECOND SPLASH PAGE--------");
            if(service.getService("second_splash_screen_enabled") != null)
                mSecondSplashScreenEnabled = Boolean.valueOf(service.getService("second_splash_screen_enabled"));
            // The portrait URL is read whenever the enabled key exists, whatever its value. It
            // stays null if the service has no such entry.
            if(service.getService("second_splash_screen_enabled") != null){
                mSecondSplashScreenPortraitUrl = service.getService("second_splash_screen_image_portrait");
                DSLog.d("Splashscreen", "mSecondSplashScreenPortraitUrl = " + mSecondSplashScreenPortraitUrl);
            }

            if(service.getService("second_splash_screen_image_landscape") != null){
                mSecondSplashScreenLandscapeUrl = service.getService("second_splash_screen_image_landscape");
                DSLog.d("Splashscreen", "mSecondSplashScreenLandscapeUrl = " + mSecondSplashScreenLandscapeUrl);
            }
            // ***************************************************
            // -------- SECOND SPLASH PAGE --------********************************
        }


		// DOWNLOAD EDICOLA LIST
		EditionList editionList = CallHandler.call(this,
				hydra_endpoint,
				HydraParams.getEditionList(this),
				EditionList.class);

		// DOWNLOAD NEWSSTAND
		NewsstandContainer newsstandContainer = CallHandler.call(this,
				hydra_endpoint,
				HydraParams.getNewsstand(this),
				NewsstandContainer.class);

		//INSERISCO UNEDIZIONE NEL DB SE NON PRESENTE
		if(NewsstandContainer.getCurrentEditionCode(this) == null) {
			if(newsstandContainer != null) {
				if(newsstandContainer.getNewsstands().size() > 0 && newsstandContainer.getNewsstands().getFirst().getEditions().size() > 0) {
					final String newspaperDesc = newsstandContainer.getNewsstands().getFirst().getEditions().getFirst().getEditionDescription();
					newsstandContainer.saveCurrentEdition(this, newsstandContainer.getNewsstands().getFirst().getEditions().getFirst().getEdition(), newspaperDesc);			
				}
			}

		}
		// -------------------------------------------------@

		// DOWNLOAD ARCHIVE
		ArchiveList archiveList = CallHandler.call(this,
				hydra_endpoint,
				HydraParams.getArchive(this, NewsstandContainer.getCurrentEditionCode(this)),
				ArchiveList.class);

		ArchiveList attachmentsList = new ArchiveList();

		if(newsstandContainer != null){
			if(newsstandContainer.getNewsstands().size() > 0){
				for (Newsstand newsstand : newsstandContainer.getNewsstands()) {
					// Newsstands whose code name, in upper case, equals "INSERTI" are gathered
					// into the attachments list.
					if(newsstand.getCodeName().toUpperCase().equals(NEWSSTAND_CODE_NAME_INSERTI)){
						attachmentsList.addEditions(newsstand.getName(), newsstand.getEditions());
					}
				}
			}
		}

		if(editionList != null)
			MemoryDB.insertEditionList(this, editionList);

		DSApplication app = DSApplication.getInstance(Splashscreen.this);
		app.setService(service);
		// The SSO login runs only when services were fetched, using the "sso_login" URL. Otherwise
		// the stored login response is cleared to null.
		app.setLoginResponse(service != null ? CallHandler.call(this,
				service.getService("sso_login"),
				GeleParams.getJSONLogin(this), LoginResponse.class) : null);
		app.setEditionLists(editionList);
		app.setNewsstandContainer(newsstandContainer);
		app.setArchiveList(archiveList);
		app.setAttachmentsList(attachmentsList);

		offline = app.isOffline();
		DSLog.d("Splashscreen", "offline? " + (offline ? "SI" : "NO"));

		// Tablet
		if(!Utility.isNormalScreen(this)) {
			// DOWNLOAD EDICOLA
			EdicolaGuidHandler.RESULT edicolaDownloadResult = EdicolaGuidHandler.RESULT.FAILED;
				try {
					edicolaDownloadResult = EdicolaGuidHandler.downloadEdicola( Splashscreen.this, Splashscreen.this);
				} catch (IOException e) {
					e.printStackTrace();
				}

			DSLog.d("Splashscreen", "Download edicola " +edicolaDownloadResult);
		}


		// INIT STATISTICHE
		if(!reload){
			Stats.initKrux(Splashscreen.this);
			StatsWebtrekk.init(Splashscreen.this);
			Stats.openApp(getApplicationContext());
		}


        // Startup chain: banner (only if a unit id was found), then second splash, then
        // checkPurchases, then openEdicola. On a reload, or when services could not be fetched,
        // both splash steps are skipped.
        if( service != null && !reload ) {
			DSLog.d("Splashscreen", "services not null and NOT reload");
            if (!mAdvSplashUnitid.equals("")) {
                runOnUiThread(loadAdv);
            } else {
                showSecondSplash();
            }
        }else{
            checkPurchases();

        }
	}

	private void checkPurchases(){
		// CHECKED PURCHASES
        if(DSApplication.getInstance(this).getService("sso_transaction") != null){
			String transaction = DSApplication.getInstance(this).getService("sso_transaction");
			mCheckPurchases = new CheckPurchases(transaction, "SUBSCRIPTION_TYPE", Splashscreen.this, this);

			// Get user's transaction and check them!
			mCheckPurchases.startCheck();

        }else{
            openEdicola();

        }
	}

	/**
	 * Open the app
	 */
	public void openEdicola(){
		// On a first launch the edicola opens in a new task that clears this one, so Back cannot
		// return to the splash. On a reload the offline flag is handed back to the caller through
		// setResult instead.
		if(!reload){
			Intent intent = new Intent(this, Utility.isNormalScreen(this) ? ActivityEdicolaSmartphone.class : ActivityEdicola.class);
			intent.putExtra(ARG_OFFLINE, offline);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

		}
		else{
			Intent intent = new Intent();
			intent.putExtra(ARG_OFFLINE, offline);

			setResult(RESULT_OK, intent);
			finish();
		}
	}

    private void showSecondSplash(){
        if(mSecondSplashScreenEnabled)
            runOnUiThread(loadSecondarySplashpage);
        else
			checkPurchases();
    }

	private Runnable loadAdv = new Runnable() {
		@Override
		public void run() {

			// Carico adv splash
			final AdSize adSize = DSApplication.BANNER_SPLASHPAGE;

                if(mRequestLocationFragment != null && mRequestLocationFragment.getLocation() != null){
                    DSLog.i("RequestLocation", "LOCATION =" + mRequestLocationFragment.getLocation());
                    mRequestLocationFragment.stop();
                }
                else
                    DSLog.i("RequestLocation", "LOCATION IS NULL");


			// The location comes from the application object, where onLocationDetected stores it.
			Location location = DSApplication.getInstance(Splashscreen.this).getLastDetectedLocation();

            List<AdSize> listAdSize = new ArrayList<AdSize>(){{
                add(adSize);
            }};
			FactoryAdv.getAdv(
					AdvType.GOOGLE,
					Splashscreen.this,
					mAdvSplashUnitid,
					listAdSize,
					location,
					new AdvCallBack<PublisherAdView, String>(){
						@Override
						public void loadSuccess(PublisherAdView bannerView) {
							advContainer.addView(bannerView);
							advContainer.setVisibility(View.VISIBLE);

							AnimationUtils.fadeIn(advContainer);

							// ADV RESPONSE
							if(!DSApplication.isProd && DSApplication.testAdv){
								AlertDialog.Builder a = new AlertDialog.Builder(Splashscreen.this);
								a.setTitle("ADV RESPONSE").setMessage(GoogleAdv.logsToString())
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// carico contenuto
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
                                                        showSecondSplash();
													}
												}, mAdvWaitingTimeSeconds * 1000);
											}
										}).show();
							}else{
								DSLog.i("Splashscreen", "Caricamento banner splash OK");

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
                                        showSecondSplash();
									}
								}, mAdvWaitingTimeSeconds * 1000);
							}

						}

						@Override
						public void loadFailed(PublisherAdView bannerView) {
							advContainer.setVisibility(View.INVISIBLE);

							// ADV RESPONSE
							if(!DSApplication.isProd && DSApplication.testAdv){
								AlertDialog.Builder a = new AlertDialog.Builder(Splashscreen.this);
								a.setTitle("ADV RESPONSE").setMessage(GoogleAdv.logsToString())
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
                                                // carico contenuto
                                                showSecondSplash();
											}
										}).show();
							}else{
                                showSecondSplash();
							}

							DSLog.e("Splashscreen", "Errore caricamento banner splash");
						}

						@Override
						public void onEventReceived(String name) {
							// The event name received from the banner is kept in
							// Starter.OAS_CLIENTE_SYNC.
							Starter.OAS_CLIENTE_SYNC = name;
						}
					}
			).loadBanner();
		}
	};

    private Runnable loadSecondarySplashpage = new Runnable() {
        @Override
        public void run() {

            // Carico immegine secondaria
            String imageUrl = mSecondSplashScreenPortraitUrl;
            // Only tablets can pick the landscape image. Phones always use the portrait URL.
            if(!Utility.isNormalScreen(Splashscreen.this)){
                int mOrientation = getResources().getConfiguration().orientation;

                if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
                    imageUrl = mSecondSplashScreenLandscapeUrl;
                }
            }

            // With no image for this orientation the second splash is skipped.
            if (imageUrl == null || imageUrl.isEmpty()) {
                checkPurchases();
                return;
            }

			Picasso picassoInstance;
            // Outside production a separate Picasso instance is built with logging enabled. In
            // production the shared instance is used.
            if(!DSApplication.isProd){
                OkHttpClient cl = NetworkUtility.getClientForImages();
                picassoInstance = new Picasso.Builder(Splashscreen.this).downloader(new OkHttp3Downloader(cl)).build();
                picassoInstance.setLoggingEnabled(true);
            }
            else
                picassoInstance = Picasso.get();

            picassoInstance.load(imageUrl).into(secondSplashImage, new Callback() {
                @Override
                public void onSuccess() {
                    // mostro immagine secondaria
                    secondSplashContainer.setVisibility(View.VISIBLE);

                    AnimationUtils.fadeIn(secondSplashContainer);

                    // Read & Go
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
							checkPurchases();
                        }
                    }, mSecondSplashWaitingTimeSeconds * 1000);
                }

                @Override
                public void onError(Exception e) {
                    // If the image fails to load, the flow skips the display delay and goes
                    // straight to the purchase check.
                    secondSplashContainer.setVisibility(View.INVISIBLE);
					checkPurchases();
                }
            });
        }
    };


    @Override
	public void update(int progress, long totalSize) {
		if(progressBar != null) {
			progressBar.setProgress(progress);
			// totalSize is cast to int, so sizes above Integer.MAX_VALUE do not fit.
			progressBar.setMax((int)totalSize);
		}
	}

	

	@Override
	public void onBackPressed() {
		// Back is ignored during a reload, so the caller always receives a result from
		// openEdicola.
		if( !reload )
			super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		
		if(!Utility.isNormalScreen(this))
			Utility.releaseOrientation(this);

		super.onDestroy();
	}


    public void callSetCookie(String username, String password){
        new Thread(new Runnable() {
            @Override
            public void run() {

                String finalUri = DSApplication.getVpnCookieUrl(Splashscreen.this);
				// HTTP Basic credentials are "username:password" in UTF-8, then Base64, e.g. "a:b"
				// becomes "Basic YTpi". NO_WRAP keeps the header value on a single line.
				String credentials = username + ":" + password;
				String basic = "Basic ";

				DSLog.d(TAG, "-> URL SET COOKIE: " + finalUri);

				byte[] authorization = new byte[0];
				try {
					authorization = credentials.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				basic += Base64.encodeToString(authorization, Base64.NO_WRAP);

				Request request = new Request.Builder()
						.addHeader("Authorization", basic)
						.url(finalUri)
						.get().build();
				try {
					// startDownload is reached after a response arrives, whatever its status code,
					// and after an IOException too.
					Response response = NetworkUtility.getClient().newCall(request).execute();
					DSLog.e(TAG, "-> RESPONSE SET COOKIE: " + response.message());
					response.close();
					// startDownload is posted to the UI thread, and it still runs its work on a
					// new thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startDownload();
						}
					});
				} catch (IOException e) {
					DSLog.e(TAG, "-> ERRORE SET COOKIE: " + e.getMessage());
					e.printStackTrace();
					runOnUiThread(Splashscreen.this::startDownload);
				}
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	public void onLocationPermissionDenied() {
	}

	@Override
	public void onLocationPermissionGranted() {
	}

	@Override
    public void onLocationDetected(Location location) {
		DSLog.e("RequestLocation", "onLocationDetected set in DSApplication !!");
        DSApplication.getInstance(this).setLastDetectedLocation(location);

    }

	@Override
	public void onCheckCompleted() {

		// Purchases are marked as checked only on success. A failed check still opens the edicola.
		DSApplication.setCheckedActivePurchases(this, true);
		openEdicola();
	}

	@Override
	public void onCheckFailed() {
		openEdicola();
	}

	private void importOldAppDb(){
		// Preparo la cartella della vecchia app
		final String oldAppPath = Utility.getAppFolderPath(this);

		ConfigurationDB configurationDB = ConfigurationDB.getInstance(this);

		// Imported issues take ids above the highest id already in the database, so they never
		// reuse an existing one.
		int maxIssueId = 0;
		ArrayList<Issue> issues = configurationDB.getAllDownloadedIssues();
		for(Issue is : issues) if(is.getId() > maxIssueId) maxIssueId = is.getId();

		final String[] months = new String[] {
				"Gennaio", "Febbraio", "Marzo",
				"Aprile", "Maggio", "Giugno", "Luglio",
				"Agosto", "Settembre", "Ottobre",
				"Novembre", "Dicembre"
		};

		final String confPath = oldAppPath + "/" + DSApplication.IMPORT_OLD_APP_DB_NAME;
		File confFile = new File(confPath);

		if(confFile.exists() && DSApplication.IMPORT_OLD_APP_ISSUES) {

			List<Issue> oldAppIssues = OldConfigurationDBHelper.getDownloadedIssues(confPath, DSApplication.IMPORT_MAIN_NEWSPAPER_NAME, DSApplication.IMPORT_MAIN_EDITION_NAME);

			for(Issue is : oldAppIssues) {
				is.setId(++maxIssueId);
				final String date = is.getIssue();
				// The issue string is read as yyyyMMdd, e.g. "20190305" becomes "05 Marzo 2019". A
				// month outside 01–12 indexes past the months array and throws. Strings of any
				// other length keep their existing description.
				if(date.length() == 8) {
					final String year = date.substring(0, 4);
					final String month = date.substring(4, 6);
					final String day = date.substring(6, 8);
					is.setIssueDescription(day + " " + months[Integer.valueOf(month) - 1] + " " + year);
				}
				is.setNewspaperDescription(DSApplication.IMPORT_MAIN_NEWSPAPER_DESCRIPTION);
				is.setEditionDescription(DSApplication.IMPORT_MAIN_EDITION_DESCRIPTION);

				DSLog.i(TAG, ">> TROVATO NUMERO " + is.getIssue() + " - " + is.getIssueDescription());
				configurationDB.insertIssue(is);
			}

			// The old database file is deleted after its issues are copied, so the import happens
			// only once.
			confFile.delete();
		}
	}
}
