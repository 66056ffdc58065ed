/*
 * Robolectric tests of the tracks page. They cover play, pause and row highlighting, the player
 * notification, the row menu's share, delete and ringtone items, and the one-time rating prompt.
 * withTracks writes tagged silent MP3s into the tracks folder and then calls SwipeRefreshLayout's
 * private listener by reflection, which reloads the list as a finished pull would. The private
 * _ring_player field is also read by reflection, to check that a player stops.
 */
package net.dalridex.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.play.core.review.ReviewManager;

import io.paperdb.Paper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import net.dalridex.down._ring_net._ring_model._ring_PostData;
import net.dalridex.down.ui._ring_MainActivity;
import net.dalridex.down.ui.fragment._ring_LoadMediaFragment;
import net.dalridex.down.ui.fragment._ring_TracksListFragment;
import net.dalridex.down.utils._ring_CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.PostServer;

@RunWith(RobolectricTestRunner.class)
public class TracksTest {

    private static File track(_ring_MainActivity main, String title) {
        // These tracks are named only by title, unlike downloaded ones, which include the author.
        return new File(_ring_CommonUtils._ring_getTracksDir(main), title + ".mp3");
    }

    /**
     * Puts tagged tracks in the folder, the first one newest and all newer than those before, and
     * ends a pull on the list, which reloads it.
     */
    private static RecyclerView withTracks(_ring_MainActivity main, String... titles) throws Exception {
        for (int i = 0; i < titles.length; i++) {
            File track = track(main, titles[i]);
            track.getParentFile().mkdirs();
            Files.write(track.toPath(), PostServer.silentMp3(200));
            _ring_PostData post = new _ring_PostData();
            post.music.title = titles[i];
            post.music.authorName = "Artist of " + titles[i];
            post.music.album = "Album";
            post.music.coverThumb = "http://covers.example/" + i + ".jpg";
            _ring_LoadMediaFragment._ring_storeTrackMetaData(track, post);
            // Track i is made i seconds older than track 0. Since the list is sorted newest first,
            // the rows come out in the order the titles are given.
            track.setLastModified(System.currentTimeMillis() - 1000L * i);
        }
        // The refresh listener is held in SwipeRefreshLayout's private mListener field, so it is
        // reached by reflection and its onRefresh is invoked.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(main.findViewById(R.id._ring_refresh))).onRefresh();
        RecyclerView list = main.findViewById(R.id._ring_tracks_list);
        // Waiting until the last row has a view holder means every new row is laid out before the
        // test reads it.
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(titles.length - 1) != null);
        return list;
    }

    private static int background(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        Drawable drawable = row == null ? null : row.itemView.getBackground();
        // -1 means no row, or a background that is not a plain color. An unhighlighted row reads
        // 0, as the asserts below expect.
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : -1;
    }

    private static SimpleExoPlayer player(_ring_MainActivity main) throws Exception {
        Field player = _ring_TracksListFragment.class.getDeclaredField("_ring_player");
        player.setAccessible(true);
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof _ring_TracksListFragment) {
                // Each main screen has one tracks page, so the first match is its player.
                return (SimpleExoPlayer) player.get(page);
            }
        }
        return null;
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void playsPausesAndHighlightsTheTappedTrack() throws Exception {
        _ring_MainActivity main = AppHost.start();
        RecyclerView list = withTracks(main, "One", "Two");
        int playing = main.getColor(R.color._ring_playState);

        tap(list, 0);
        AppHost.waitFor(() -> background(list, 0) == playing);
        tap(list, 1);
        AppHost.waitFor(() -> background(list, 1) == playing);
        assertEquals(0, background(list, 0));
        tap(list, 1);
        // A tap on the playing row pauses it, and the highlight drops to 0. The next tap resumes
        // it.
        AppHost.waitFor(() -> background(list, 1) == 0);
        tap(list, 1);
        AppHost.waitFor(() -> background(list, 1) == playing);

        // a newer track comes in while Two plays: Two goes on playing in its new row
        withTracks(main, "Zero");
        // Zero is the newest track, so it takes row 0 and pushes One to row 1 and Two to row 2.
        // The highlight follows Two to its new row.
        AppHost.waitFor(() -> background(list, 2) == playing);
        assertEquals(0, background(list, 1));

        // another screen stores the playlist: the old player stops, the new one plays
        SimpleExoPlayer old = player(main);
        // The listener is static, so this calls it the way another screen would after storing a
        // playlist.
        _ring_TracksListFragment._ring_playListUpdateListener._ring_onPlayListStore();
        // The old player is stopped. A tap then plays through the player that replaced it.
        assertFalse(old.isPlaying());
        tap(list, 0);
        AppHost.waitFor(() -> background(list, 0) == playing);
    }

    private static Notification playerNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void notificationShowsThePlayingTrackUntilTheScreenCloses() throws Exception {
        _ring_MainActivity main = AppHost.start();
        RecyclerView list = withTracks(main, "One", "Two");
        tap(list, 1);
        AppHost.waitFor(() -> playerNotification(main) != null
                && "Two".equals(playerNotification(main).extras.getString(Notification.EXTRA_TITLE)));
        // The notification takes its title and text from the playing track's tags.
        assertEquals("Artist of Two", playerNotification(main).extras.getString(Notification.EXTRA_TEXT));

        SimpleExoPlayer player = player(main);
        // Destroying the activity removes the notification and stops the player.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        AppHost.waitFor(() -> playerNotification(main) == null);
        assertFalse(player.isPlaying());
    }

    /**
     * Opens the row's menu and picks the item with the given title.
     */
    private static void pick(RecyclerView list, int position, int title) {
        // button1 opens the row's popup menu. Its items live in the ListView of the latest
        // PopupWindow and are matched by their shown text.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id._ring_button1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(list.getContext().getString(title))) {
                items.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void sharesTheTrackThroughTheFileProvider() throws Exception {
        _ring_MainActivity main = AppHost.start();
        RecyclerView list = withTracks(main, "One", "Two");
        pick(list, 1, R.string._ring_share);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme means the link goes through the FileProvider and not a file path.
        // Reading back the full length proves that it maps to Two's file.
        assertEquals("content", uri.getScheme());
        File two = track(main, "Two");
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            assertEquals(two.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void deletesTheTrackAndItsRow() throws Exception {
        _ring_MainActivity main = AppHost.start();
        RecyclerView list = withTracks(main, "One", "Two");
        pick(list, 0, R.string._ring_delete);

        assertFalse(track(main, "One").exists());
        // The adapter drops the row right away, with no refresh pull.
        assertEquals(1, list.getAdapter().getItemCount());
        AppHost.waitFor(() -> AppHost.rowText(list, 0, R.id._ring_track).equals("Two"));
    }

    @Test
    public void setsTheRingtoneOnceTheAppMayWriteSettings() throws Exception {
        _ring_MainActivity main = AppHost.start();
        RecyclerView list = withTracks(main, "One", "Two");
        File one = track(main, "One");
        File two = track(main, "Two");
        AppOpsManager appOps = main.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies writing settings, so picking the ringtone opens the manage-settings
        // screen and leaves the ringtone unset.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        pick(list, 1, R.string._ring_ringtone);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once the mode is allowed, Two is set with no further pick, and the updated toast
        // follows.
        AppHost.waitFor(() -> Uri.fromFile(two).equals(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE)));
        assertEquals(main.getString(R.string._ring_set_ringtone_updated), ShadowToast.getTextOfLatestToast());

        pick(list, 0, R.string._ring_ringtone);
        assertEquals(Uri.fromFile(one), RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
        // With the permission already allowed, the app sets the ringtone directly and starts no
        // settings screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void asksForTheRatingOnceAfterTheFirstTap() throws Exception {
        // launchedFlows is a static count kept across tests, so only the change from its starting
        // value is checked.
        int launched = ReviewManager.launchedFlows;
        _ring_MainActivity main = AppHost.start();
        // Paper keeps its books across tests: start as a new install
        Paper.book().destroy();
        RecyclerView list = withTracks(main, "One", "Two");
        tap(list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After the first tap and six seconds, no review flow has started.
        assertEquals(launched, ReviewManager.launchedFlows);
        tap(list, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After the second tap, one flow starts within ten seconds.
        assertEquals(launched + 1, ReviewManager.launchedFlows);

        RecyclerView again = withTracks(AppHost.start(), "Three");
        tap(again, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A new main screen on the same storage does not ask again.
        assertEquals(launched + 1, ReviewManager.launchedFlows);
    }
}
