package it.taldalor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import it.taldalor.downloader.call.CallHandler;
import it.taldalor.edicola.Splashscreen;
import it.taldalor.flipper.models.Timone;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.HydraParams;
import it.taldalor.hydra.Services;
import it.taldalor.hydra.newsstand.Issue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the device: sets up what the launcher and the system would (the content providers that
 * Robolectric doesn't create, the storage that it doesn't report), starts activities and runs the
 * main thread while the app's own threads and the backend stand-in work.
 */
public final class App {

    public static void setUpDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // a 32 GB data partition, in blocks of 4 KB
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
        Robolectric.setupContentProvider(PicassoProvider.class, "it.taldalor.com.squareup.picasso");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "it.taldalor.FacebookInitProvider");
    }

    /**
     * Loads the backend's services into the app, as the splash screen does.
     */
    public static void loadServices() {
        Context context = RuntimeEnvironment.getApplication();
        DSApplication.getInstance(context).setService(CallHandler.call(context,
                context.getString(it.taldalor.R.string.hydra_endpoint), HydraParams.getParamsService(context), Services.class));
    }

    /**
     * Runs the main thread (and its delayed work) until the condition holds; fails after the time.
     */
    public static void runUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs until the activity starts another one, and gives that intent.
     */
    public static Intent nextStarted(Activity activity, int seconds) {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadow.peekNextStartedActivity()) != null, seconds);
        return shadow.getNextStartedActivity();
    }

    /**
     * Runs until an activity of that class is started, and gives its intent.
     */
    public static Intent started(Class<?> started, int seconds) {
        Intent[] found = new Intent[1];
        runUntil(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (next.getComponent() != null && next.getComponent().getClassName().equals(started.getName()))
                    found[0] = next;
            return found[0] != null;
        }, seconds);
        return found[0];
    }

    /**
     * The activity of that class that was started for a result, or null.
     */
    public static Intent startedForResult(Activity activity, Class<?> started) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null)
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(started.getName()))
                return next.intent;
        return null;
    }

    /**
     * The launcher's start: Splashscreen, run until it opens the newsstand, which is then shown.
     */
    public static <T extends Activity> T start(Intent launch, Class<T> newsstand) {
        setUpDevice();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            ;
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class, launch).setup().get();
        Intent open = nextStarted(splash, 30);
        if (!open.getComponent().getClassName().equals(newsstand.getName()))
            throw new AssertionError("opened " + open.getComponent());
        ActivityController<T> controller = Robolectric.buildActivity(newsstand, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** An issue as the flipper leaves it: its row, and files in its folder. */
    public static Issue download(String newspaper, String edition, String date) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Issue issue = new Issue();
        issue.setNewspaper(newspaper);
        issue.setNewspaperDescription(newspaper);
        issue.setEdition(edition);
        issue.setEditionDescription(edition);
        issue.setIssue(date);
        issue.setIssueDescription(date);
        issue.setVersion("1");
        File folder = new File(Timone.getPathFolderTimone(context, issue), "1");
        folder.mkdirs();
        if (!new File(folder, "1.pdf").createNewFile())
            throw new AssertionError("not created: " + folder + "/1.pdf");
        issue.setCoverLow(folder + "/cover_low.jpg");
        ConfigurationDB.getInstance(context).insertIssue(issue);
        return issue;
    }
}
