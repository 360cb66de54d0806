/*
 * Hosts a WebView that loads a service URL after filling in device and issue placeholders. It
 * turns custom-scheme links from the page into native actions: in-app purchase, closing or
 * reloading the host activity, and Facebook or Google sign-in. The factory methods put the URL and
 * a title resource into the arguments. onCreateView fills the template and installs the clients,
 * and onActivityCreated later uses the title read there. Purchases and Google sign-in return
 * through onActivityResult, where the Facebook callback manager gets the first chance at each
 * result. Each successful path builds another templated URL, a purchase redirect or a social
 * login, and loads it into the same WebView.
 */
package it.taldalor.edicola.smartphone.profilo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import it.taldalor.DSApplication;
import it.taldalor.edicola.ActivityEdicola;
import it.taldalor.edicola.ActivityWebview;
import it.taldalor.edicola.R;
import it.taldalor.edicola.smartphone.ActivityProfilo;
import it.taldalor.gele.stats.Stats;
import it.taldalor.purchase.PurchaseActivity;
import it.taldalor.utility.Connectivity;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.UUIDHandler;
import it.taldalor.utility.Utility;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWebview extends Fragment {
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Created anew in every onCreateView and tied to the LoginManager callback; onActivityResult
     * offers every result to it before its own checks.
     */
    private CallbackManager mCallbackManager;
    private static final String TAG = "FragmentWebview";
    /**
     * -1 means no title; it is filled from the "title" argument in onCreateView, which runs before
     * onActivityCreated reads it.
     */
    private int activityTitle = -1;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in intent, so its result can be told apart from
     * PurchaseActivity.REQUEST_CODE.
     */
    private static final int RC_SIGN_IN = 1000;


    /**
     * Resolves the URL template from the application's service table by name, then builds the
     * fragment the same way as getInstance.
     */
    public static Fragment getInstanceByService(Context context, String serviceName, int title) {
        return getInstance(DSApplication.getInstance(context).getService(serviceName), title);
    }
    /**
     * Only "url" and "title" are stored; the "edition", "issue" and "issue_number" keys read later
     * are optional and default to empty.
     */
    public static Fragment getInstance(String url, int title) {
        FragmentWebview fragment = new FragmentWebview();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ActivityProfilo) {
            ActionBar actionBar = ((ActivityProfilo)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // With a title the bar shows it and an up arrow; without one the bar title is
                // cleared, and the up setting is left as it was.
                if (activityTitle != -1) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(activityTitle);
                } else {
                    actionBar.setTitle(null);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCallbackManager = CallbackManager.Factory.create();
        facebookRegisterCallback();

        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        // Arguments are required here; the fragment must be built through a factory or given an
        // equivalent bundle.
        String url = getArguments().getString("url");
        activityTitle = getArguments().getInt("title", -1);
        webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        webView.getSettings().setJavaScriptEnabled(true);
        // Zoom stays available by pinch while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        Context context = container.getContext();

        // Only in non-production builds, the configured cookie is set on the test hosts and on the
        // VPN cookie domain before any page loads.
        if (!DSApplication.isProd) {
            String cookieString = "KEY=VALUE; path=/".replace("KEY", DSApplication.cookieKey).replace("VALUE", DSApplication.cookieValue);
            CookieManager.getInstance().setCookie("https://test.news.example/", cookieString);
            CookieManager.getInstance().setCookie("https://test-login.auth.example/", cookieString);
            CookieManager.getInstance().setCookie("https://test.static.example/", cookieString);

            CookieManager.getInstance().setCookie(DSApplication.getVpnCookieDomain(context), cookieString);
            DSLog.d(TAG, "SETTING COOKIE = " + cookieString);
        }
        if (url != null) {
            String uuid = UUIDHandler.getDeviceId(context);

            // Missing arguments become empty strings, so their placeholders are removed rather
            // than left in the URL.
            String publicationId = (getArguments().getString("edition") != null) ? getArguments().getString("edition") : "";
            String issueId = "";

            if (getArguments().getString("issue") != null) {
                issueId = getArguments().getString("issue");
                // With the YYYYMM paywall format the issue is reduced to its first six digits,
                // e.g. "1234-56-78" becomes "12345678" and then "123456".
                if (DSApplication.getPaywallDateParamFormat().equals("YYYYMM") && issueId.length() >= 6)
                    issueId = getArguments().getString("issue").replace("-","").substring(0,6);
            }
            String issueNumber = (getArguments().getString("issue_number") != null) ? getArguments().getString("issue_number") : "";

            // Placeholders absent from the template are ignored. {uuid} and {uniqueIdentifier}
            // both get the device id, {uuidHash} and {hash} both get the same URL-encoded hash,
            // and the date and memory fields are emptied.
            url = url.replace("{uuid}", uuid)
                    .replace("{uniqueIdentifier}", uuid)
                    .replace("{uuidHash}", Uri.encode(UUIDHandler.getHash(uuid, "HASH_SALT_PLACEHOLDER")))
                    .replace("{hash}", Uri.encode(UUIDHandler.getHash(uuid, "HASH_SALT_PLACEHOLDER")))
                    .replace("{bundleId}", "it.elemedia.espresso.android")
                    .replace("{model}", android.os.Build.MODEL)
                    .replace("{bundleVersion}", Utility.getAppVersion(context))
                    .replace("{publicationId}", publicationId)
                    .replace("{issueId}", issueId)
                    .replace("{issueNumber}", issueNumber)
                    .replace("{edizione}", "")
                    .replace("{date}", "")
                    .replace("{timestamp}", String.valueOf(System.currentTimeMillis()))
                    .replace("{devicememory}", "")
                    .replace("{appmemorypercentual}", "")
                    .replace("{appmemoryusage}", "");
        }


        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Every console message is logged at error level, whatever its level in the page.
                DSLog.e("FragmentWebview", "onConsoleMessage " + message );
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // The progress bar is visible from each page start until that page finishes,
                // including redirects.
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);

            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL skips all custom handling and falls through to the default behaviour.
                if (url != null)
                if (url.startsWith("paperlit://buy") || url.startsWith("paperlit://inapprestore") || url.startsWith("paperlit://close")  || url.contains("app.android.news.example/edicola.php?pub=paperlit")){
                    if (url.startsWith("paperlit://buy")){
                        String params = url.replace("paperlit://buy", "");
                        String[] paramArray = params.split("/");
                        DSLog.d(TAG,"IN APP PURCHASE BUY DEEP LINK - params length = " + paramArray.length);
                        // Any other number of segments launches nothing, yet the link is still
                        // consumed by returning true.
                        if (paramArray.length == 2){
                            Stats.openSubscriptionNew(view.getContext());
                            Intent intent = new Intent(getContext(), PurchaseActivity.class);
                            intent.putExtra("SUBSCRIPTION_ID_KEY", paramArray[paramArray.length - 1]);
                            String sso_transaction = DSApplication.getInstance(getContext()).getService("sso_transaction");
                            DSLog.d(TAG, "sso_transaction IS " + ( sso_transaction == null ? " NULL" : sso_transaction ));
                            intent.putExtra("SSO_TRANSACTION_URL", sso_transaction);
                            DSLog.d(TAG,"IN APP PURCHASE BUY DEEP LINK -  ITEM ID  " + paramArray[paramArray.length - 1]);
                            // Started from the fragment so that the result reaches this fragment's
                            // onActivityResult under PurchaseActivity.REQUEST_CODE.
                            startActivityForResult(intent, PurchaseActivity.REQUEST_CODE);
                        }
                        return true;
                    }else {
                        if (url.startsWith("paperlit://inapprestore")) {
                            new Intent(getContext(), PurchaseActivity.class).putExtra("SUBSCRIPTION_RECOVER_KEY", true);
                        }


                        if (url.startsWith("paperlit://close")) {
                            // The completion flag is true only if "success=true" appears anywhere
                            // in the close link.
                            DSApplication.setPurcahseCompleted(url.contains("success=true"));
                        }

                        if (url.startsWith("paperlit://close/")) {
                            String params = url.replace("paperlit://close/", "");
                            String[] paramArray = params.split("/");
                            if (paramArray.length > 2) {
                                Stats.openSubscriptionNew(view.getContext());
                            }

                        }

                        // How the page is closed depends on screen class and host activity. On
                        // normal screens only profile or webview hosts are told to reload. On
                        // others the newsstand host goes back from its login view, a webview host
                        // reloads, and any other host is finished.
                        if (Utility.isNormalScreen(getActivity())) {
                            if (getActivity() instanceof ActivityProfilo) {
                                ((ActivityProfilo) getActivity()).finishReload();
                            } else if (getActivity() instanceof ActivityWebview) {
                                ((ActivityWebview)getActivity()).finishReload();
                            }
                        } else {
                            if (getActivity() instanceof ActivityEdicola) {
                                ((ActivityEdicola) getActivity()).backWebViewLogin();
                            } else if (getActivity() instanceof ActivityWebview) {
                                ((ActivityWebview)getActivity()).finishReload();
                            } else {
                                getActivity().finish();
                            }
                        }

                        return true;
                    }

                } else if (url.startsWith("it.repubblica.m://facebook.sign-in")) {
                    // Sign-in links are consumed here; the login result later loads the social
                    // login URL into this WebView.
                    doFacebookLogin();
                    return true;
                } else if (url.startsWith("it.repubblica.m://google.sign-in")) {
                    doGoogleLogin();
                    return true;
                }
                // The default returns false, so ordinary links load inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(url);
        DSLog.d(TAG,"loadUrl " + url);
        return view;
    }

    public void doGoogleLogin() {
        // Requests the email and an ID token for the server client id; the token is what
        // loginWithSocial forwards.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.google_server_client_id))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result arrives in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Facebook manager returns true when it consumed the result, and then no other
        // handling runs.
        if (mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (requestCode == PurchaseActivity.REQUEST_CODE) {
            DSLog.d(TAG,"PurchaseActivity RESPONSE");
            if (resultCode == Activity.RESULT_OK){


                try {
                    // PURCHASE_DATA is a JSON string; its "subscriptionToken" field is itself a
                    // JSON string, parsed again below.
                    JSONObject dataJSON = new JSONObject(data.getStringExtra( "PURCHASE_DATA" ));
                    String uuid = UUIDHandler.getDeviceId(getContext());

                    String publicationId = (getArguments().getString("edition") != null) ? getArguments().getString("edition") : "";
                    String issueId = "";

                    if (getArguments().getString("issue") != null) {
                        issueId = getArguments().getString("issue");
                        // Unlike onCreateView, the issue is shortened to six characters whatever
                        // the paywall format setting.
                        if (issueId.length() >= 6)
                            issueId = getArguments().getString("issue").replace("-","").substring(0,6);
                    }

                    // optString gives "" when the field is missing, and parsing "" throws
                    // JSONException, which is caught below, so no redirect loads.
                    JSONObject subscriptionJSON = new JSONObject(dataJSON.optString("subscriptionToken"));
                    String idSubscription = subscriptionJSON.optString("productId");
                    String transactionIdentifier = subscriptionJSON.optString("orderId");


                    // The redirect template gets the product and order ids from the purchase so
                    // that the page can record the transaction.
                    String redirectUrl = DSApplication.getInstance(getContext())
                            .getService("sso_transaction_redirect")
                            .replace("{bundleId}", "it.elemedia.espresso.android")
                            .replace("{bundleVersion}", Utility.getAppVersion(getContext()))
                            .replace("{publicationId}", publicationId)
                            .replace("{issueId}", issueId)
                            .replace("{timestamp}", String.valueOf(System.currentTimeMillis()))
                            .replace("{dev_id}", uuid)
                            .replace("{hash}",Uri.encode(UUIDHandler.getHash(uuid, "HASH_SALT_PLACEHOLDER")))
                            .replace("{productId}", idSubscription)
                            .replace("{transactionId}", transactionIdentifier);

                    webView.loadUrl(redirectUrl);
                } catch (JSONException e) {
                    DSLog.e(TAG,"Error formatting sso_transaction_redirect " + e.getMessage());
                }



            } else if (resultCode == Activity.RESULT_CANCELED){
                int errorCode = 0;
                // Logs the error code extra when the cancel intent carries one, otherwise 0.
                DSLog.e(TAG,"errorCode found = " + ( ((data != null) && ( data.hasExtra("PURCHASE_FAILED_ERROR_CODE")) ) ?  data.getIntExtra("PURCHASE_FAILED_ERROR_CODE", 0) : errorCode ));
            }

        }

        if (requestCode == RC_SIGN_IN) {
            // getResult below throws ApiException for a failed or cancelled sign-in, so only a
            // completed account reaches loginWithSocial.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            loginWithSocial("google", account.getIdToken());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            DSLog.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    private void facebookRegisterCallback() {

        // Registered on the shared LoginManager with this fragment's current manager, so results
        // are delivered to the manager created in the latest onCreateView.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A successful login sends the Facebook access token to the social login
                        // URL.
                        DSLog.d("Success", "Login");
                        loginWithSocial("facebook", loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error only show a toast; the WebView stays on its current
                        // page.
                        Toast.makeText(getActivity(), "Login Cancel", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    public void doFacebookLogin() {
        String email = "email";
        // Passing the fragment makes the login activity's result come back through
        // onActivityResult, where mCallbackManager dispatches it to the registered callback.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", email));
    }

    /**
     * Builds the social login URL from the "sso_social_login" service, adding the token, social
     * type, device details, time zone, advertising id and connection type. It then loads that URL
     * in the WebView so the resulting session lives in the WebView.
     */
    private void loginWithSocial (String socialType, String accessToken) {
        String url = DSApplication.getInstance(getActivity()).getService("sso_social_login");

        FragmentActivity activity = getActivity();
        String uuid = UUIDHandler.getDeviceId(activity);

        // The access token is inserted as is, while the time zone and hash are URL-encoded;
        // publication and issue placeholders are always emptied.
        url = url.replace("{accessToken}", accessToken)
                        .replace("{tipo_social}", socialType)
                        .replace("{app_id}", "it.elemedia.espresso.android")
                        .replace("{app_version}",Utility.getAppVersion(activity))
                        .replace("{os_version}",Build.VERSION.RELEASE)
                        .replace("{time_zone}",Uri.encode(Utility.getTimeZone()))
                        .replace("{lang}", "it")
                        .replace("{dev_id}", uuid)
                        .replace("{hash}",Uri.encode(UUIDHandler.getHash(uuid, "HASH_SALT_PLACEHOLDER")))
                        .replace("{dev_type}",android.os.Build.MANUFACTURER + "-" + android.os.Build.PRODUCT)
                        .replace("{advertising_id}", Stats.getIdentifierForAdvertising(activity))
                        .replace("{connection_type}", Connectivity.getConnection(activity))
                        .replace("{publicationId}","")
                        .replace("{issueId}","");


        // The url carries the access token, so it is not logged.
        DSLog.v(TAG, "Social login load url for " + socialType);

        webView.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView with the fragment stops its page activity while the fragment is not
        // shown; onResume restarts it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed with the view, so the field must not be used after this point.
        webView.destroy();
    }
}
