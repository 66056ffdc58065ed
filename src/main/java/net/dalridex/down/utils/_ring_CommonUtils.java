/*
 * Holds static helpers shared across the app. They show toasts, rewrite a track cover URL's host,
 * clear the clipboard and build the downloads folder path. One helper hooks into the application
 * lifecycle to release the player used by the notification in _ring_TracksListFragment. Every
 * helper catches its own failures and prints or ignores them, so callers get a fallback value
 * instead of an exception.
 */
package net.dalridex.down.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URI;

import net.dalridex.down.R;
import net.dalridex.down.ui._ring_MainActivity;
import net.dalridex.down.ui.fragment._ring_TracksListFragment;

public class _ring_CommonUtils {
    /**
     * Returns the toast that was shown, or null if creating or showing it threw, so callers that
     * use the result must handle null.
     */
    public static Toast _ring_showToast(
            int resId,
            int duration,
            Context context
    ) {
        Toast toast = null;

        try {
            toast = Toast.makeText(
                    context,
                    resId,
                    duration
            );

            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return toast;
    }
    /**
     * Swaps the URL's host for a fixed host after _ring_prepStr strips the marker. String.replace
     * changes every occurrence of the host text, including any in the path. A URL with no host
     * makes replace throw, so the input comes back unchanged, as it does when parsing fails.
     */
    public static String _ring_prepareTrackCoverUrl(String url) {
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            String shouldBeReplaced = _ring_StringUtils._ring_prepStr("p58-sg.tikt_ring_okcdn.com");
            url = url.replace(host, shouldBeReplaced);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static void _ring_clearClipData(@NonNull Activity activity) {
        try {
            // An empty plain-text clip overwrites whatever was on the clipboard.
            ClipData clipData = ClipData.newPlainText("", "");
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clipData);
        } catch (ArithmeticException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Gives the public Downloads path plus the app's folder name, with a trailing slash so a file
     * name can be appended directly.
     */
    public static String _ring_getTracksDir(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/"
                + context.getString(R.string._ring_load_dir_name) + "/";
    }

    public static void _ring_setUpPlayerCallback(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // When the main activity is destroyed, the static notification manager is detached
                // from its player. The null check covers the case where no manager was ever
                // created.
                try {
                    if (activity instanceof _ring_MainActivity) {
                        if (_ring_TracksListFragment._ring_playerNotificationManager != null) {
                            _ring_TracksListFragment._ring_playerNotificationManager.setPlayer(null);
                        }
                    }
                } catch (Exception ignored) {

                }
            }

        });
    }

}
