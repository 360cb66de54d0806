package it.taldalor.edicola;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import it.taldalor.DSApplication;
import it.taldalor.edicola.smartphone.profilo.FragmentWebview;

/**
 * A web page of the publisher (the paywall, a link of the newsstand or of the rating prompt) in a
 * FragmentWebview. When the page closes itself the newsstand that started it gets RESULT_OK and
 * reloads.
 */
public class ActivityWebview extends AppCompatActivity {
    public static final int REQUEST_CODE = 4002;
    private static final String PAYWALL_SERVICE = "paywall";
    private static final String ARG_URL = "ARG_URL";
    private static final String ARG_PAGE = "ARG_PAGE";

    public static void startActivityUrl(Context context, String url) {
        start(context, new Intent(context, ActivityWebview.class).putExtra(ARG_URL, url));
    }

    /**
     * The paywall page for an issue: FragmentWebview puts the edition, the issue and its number in
     * the URL.
     */
    public static void startActivityPaywall(Context context, String url, String edition, String issue, String issueNumber) {
        start(context, new Intent(context, ActivityWebview.class).putExtra(ARG_URL, url)
                .putExtra(ARG_PAGE, paywallArguments(edition, issue, issueNumber)));
    }

    /**
     * The FragmentWebview arguments the paywall URL is filled from.
     */
    public static Bundle paywallArguments(String edition, String issue, String issueNumber) {
        Bundle page = new Bundle();
        page.putString("edition", edition);
        page.putString("issue", issue);
        page.putString("issue_number", issueNumber);
        return page;
    }

    /**
     * The paywall service's page, with the newspaper when there is one (null: no paywall service).
     */
    public static String paywallUrl(Context context, String newspaper) {
        String url = DSApplication.getInstance(context).getService(PAYWALL_SERVICE);
        if (url != null && newspaper != null)
            url += (url.contains("?") ? "&" : "?") + "newspaper=" + Uri.encode(newspaper);
        return url;
    }

    private static void start(Context context, Intent intent) {
        if (context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        else
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        if (savedInstanceState == null) {
            Fragment fragment = FragmentWebview.getInstance(getIntent().getStringExtra(ARG_URL), -1);
            Bundle page = getIntent().getBundleExtra(ARG_PAGE);
            if (page != null)
                fragment.getArguments().putAll(page);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    public void finishReload() {
        setResult(RESULT_OK);
        finish();
    }
}
