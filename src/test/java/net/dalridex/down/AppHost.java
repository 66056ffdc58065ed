package net.dalridex.down;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import net.dalridex.down.ui._ring_MainActivity;

import org.robolectric.Robolectric;

/**
 * Does the host's part in Robolectric: starts the app as the launcher would, and follows the
 * activities it starts.
 */
public class AppHost {

    public static _ring_MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.dalridex.down");
        Activity launchScreen = Robolectric.buildActivity(classOf(launch), launch).setup().get();
        waitFor(() -> shadowOf(launchScreen).peekNextStartedActivity() != null);
        return (_ring_MainActivity) follow(launchScreen);
    }

    /**
     * Starts the activity that the given one asked for last.
     */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = (Activity) Robolectric.buildActivity(classOf(next), next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main thread until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
