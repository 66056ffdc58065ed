package net.dalridex.down;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.dalridex.down.ui._ring_MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Does the host's part in Robolectric: starts the app as the launcher would, and follows the
 * activities it starts.
 */
public class AppHost {

    /**
     * Puts text on the clipboard, as a user copying a shared post would.
     */
    public static void copy(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * Starts the app with an empty shared storage, where the tracks folder and FileProvider's
     * external path meet.
     */
    public static _ring_MainActivity start() throws IOException {
        Path storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.dalridex.down");
        Activity launchScreen = Robolectric.buildActivity(classOf(launch), launch).setup().get();
        waitFor(() -> shadowOf(launchScreen).peekNextStartedActivity() != null);
        return (_ring_MainActivity) follow(launchScreen);
    }

    /**
     * The device's part of the oldest download still running: puts the bytes the request's address
     * serves at its destination, or fails when it serves none, and says the download is complete.
     */
    public static void completeNextDownload() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor all = downloads.query(new DownloadManager.Query());
        long id = Long.MAX_VALUE;
        while (all.moveToNext()) {
            long each = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
            if (shadowOf(shadowOf(downloads).getRequest(each)).getStatus() == 0) {
                id = Math.min(id, each);
            }
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Path file = Paths.get(request.getDestination().getPath());
            Files.createDirectories(file.getParent());
            Files.copy(in, file);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (IOException e) {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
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
     * The text a screen's text view shows.
     */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The text of a view in a row of a list, or "" while the row is not laid out.
     */
    public static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? "" : ((TextView) row.itemView.findViewById(id)).getText().toString();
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
