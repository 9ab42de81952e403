package com.weldaza.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on this machine, as a phone would: the stand-in back ends come up, Robolectric loads the app
 * from its manifest and launches its launcher activity, then follows each activity the app starts until it
 * settles, answering its dialogs with their OK (positive, else neutral) button as a user would. It prints the
 * visible texts of the screen the app lands on (with its menu open, if it has one) and writes a picture of it.
 * On the studio picker, -Dstudio=NAME chooses that studio as a user would.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstudio=NAME] [-DstartPng=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static final long SETTLE_MILLIS = 3000;
    private static final long MAX_MILLIS = 60000;

    private Application app;

    @Test
    public void start() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        startProviders(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        String studio = System.getProperty("studio");

        long end = System.currentTimeMillis() + MAX_MILLIS;
        long settled = System.currentTimeMillis() + SETTLE_MILLIS;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() < settled) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
            Intent next = shadowOf(app).getNextStartedActivity();
            // an activity started without history (the tutorial overlay) shows over the screen: not followed
            if (next != null && next.getComponent() != null && (next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) == 0) {
                System.out.println("started: " + next.getComponent().getClassName());
                screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
                settled = System.currentTimeMillis() + SETTLE_MILLIS;
            } else if (next != null) {
                System.out.println("started over it (not followed): " + next.getComponent().getClassName());
            }
            if (studio != null && chooseStudio(screen, studio)) {
                studio = null;
                settled = System.currentTimeMillis() + SETTLE_MILLIS;
            }
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != null && shown.isShowing() && answer(shown)) {
                settled = System.currentTimeMillis() + SETTLE_MILLIS;
            }
        }
        if (screen.isFinishing()) {
            System.out.println("The app closed.");
        }

        DrawerLayout drawer = findDrawer(screen.getWindow().getDecorView());
        if (drawer != null) {
            drawer.openDrawer(GravityCompat.START, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();

        System.out.println("Landed on: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\""
                + (view != screen.getWindow().getDecorView() ? " (with a dialog)" : ""));
        printTexts(screen.getWindow().getDecorView());
        if (view != screen.getWindow().getDecorView()) {
            System.out.println("Dialog:");
            printTexts(view);
        }
        String file = System.getProperty("startPng", "target/app-start.png");
        writePng(view, file);
        System.out.println("Picture: " + file);
    }

    /**
     * Creates the content providers of the app's manifest, as Android does when the app's process starts
     * (Facebook's and Firebase's set their SDKs up there); Robolectric leaves them out.
     */
    public static void startProviders(Application app) throws PackageManager.NameNotFoundException, ClassNotFoundException {
        // the sign-in service isn't rebuilt here: the Facebook SDK's own background calls to its servers (app
        // settings, install reports) are not run on this host, so nothing leaves this machine
        FacebookSdk.setExecutor(task -> { });
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    // taps the dialog's positive button, else its neutral one
    private static boolean answer(Dialog dialog) {
        for (int id : new int[]{android.R.id.button1, android.R.id.button3}) {
            View button = dialog.findViewById(id);
            if (button != null && button.isShown()) {
                System.out.println("Dialog answered with \"" + ((TextView) button).getText() + "\":");
                printTexts(dialog.getWindow().getDecorView());
                button.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // picks the named studio in the last spinner of the studio picker, then presses its save button
    private static boolean chooseStudio(Activity screen, String studio) {
        Spinner spinner = screen.findViewById(screen.getResources().getIdentifier("studio", "id", screen.getPackageName()));
        View save = screen.findViewById(screen.getResources().getIdentifier("save_location", "id", screen.getPackageName()));
        if (spinner == null || save == null) {
            return false;
        }
        for (int i = 0; i < spinner.getCount(); i++) {
            if (studio.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                System.out.println("chose studio: " + studio);
                save.performClick();
                return true;
            }
        }
        return false;
    }

    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DrawerLayout found = findDrawer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // icon glyphs (FontAwesome, in Unicode's private use area) are no text
            String text = String.valueOf(((TextView) view).getText()).replaceAll("[\\uE000-\\uF8FF]", "").trim();
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void writePng(View view, String file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
