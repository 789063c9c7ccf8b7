package com.norvirex.heroeseleven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric as a device would: the server stand-in on this machine, the main
 * looper idled while the app waits on the network, and each activity that a screen starts created
 * in its turn.
 */
public final class AppRunner {
    /**
     * Shared by every test in the JVM: boot starts it once and later calls reuse it, so any state
     * a test sets on it lasts into later tests. waitHeld callers synchronize on this object.
     */
    public static StubServer server;

    private AppRunner() {
    }

    /**
     * Starts the server stand-in, signs the app's package as an installed app is signed, and
     * installs Google Play services as a device has them.
     */
    public static StubServer boot() {
        // Started only on the first call. Each later call, one per test, gets the same running
        // server.
        if (server == null) {
            server = StubServer.start(8089, 1883);
        }
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Set on every call, outside the null check: the package manager belongs to the current
        // test's application, while server outlives it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("308201a53082010ea003020102")};
        android.content.pm.PackageInfo playServices = new android.content.pm.PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);
        return server;
    }

    /** Idles the main looper until the condition holds; false when it does not within the time. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // The deadline is checked only after the condition, so the condition is tested at least
        // once even with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Moves the looper clock 50 ms so delayed posts fire, then sleeps 20 ms of real time
            // for network threads. 100 passes take at least 2 s of real time and 5 s of looper
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * waitFor while the test holds the server stand-in (synchronized (AppRunner.server)), as on a slow
     * network: between turns of the main looper the server answers the calls made so far; the calls made
     * in the turn after which the condition holds wait until the test lets go of the server.
     */
    public static boolean waitHeld(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The caller must hold server's monitor, or wait throws IllegalMonitorStateException. With
        // a timeout of 0 or less, it returns false without checking the condition.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Lets go of the monitor for up to 20 ms so the server can answer, then takes it back
            // before the looper runs.
            server.wait(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The next activity that the app started, or null. Play services' own screens (the phone-number hint picker) are
     * not on this device and are passed over; the activity that asked for them keeps their request.
     */
    public static Intent nextStarted() {
        Intent next;
        do {
            // Each call takes the intent off the queue, so a skipped intent is gone. A null action
            // reads as "null" and is not skipped.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && String.valueOf(next.getAction()).startsWith("com.google.android.gms."));
        return next;
    }

    /** Waits for the app to start an activity, then creates and shows it. */
    public static Activity followNext(long timeoutMs) {
        // A one-slot array, because the lambda can only capture an effectively final local. Every
        // poll takes an intent off the queue.
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = nextStarted()) != null, timeoutMs)) {
            return null;
        }
        return launch(next[0]);
    }

    /**
     * The intent must name a component. setup() takes the activity through create, start, resume
     * and visible.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Recreates a launched activity as a rotation does (its state saved and restored); the new instance. */
    public static <T extends Activity> T recreate(T activity) {
        // Read from the shadow's private field; it is set for activities built through
        // Robolectric.buildActivity, as launch does.
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        return controller.recreate().get();
    }

    /** The texts of the visible TextViews (buttons, labels, fields) of a view tree. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree. Texts come depth-first, trimmed, and
        // blank ones are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
