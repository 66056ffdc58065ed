/*
 * End-to-end tests of loading posts and downloading their tracks, run against a local PostServer
 * that is created before each test and stopped after it. A post's link from addPost is put on the
 * clipboard, and then the app is started or check_url is tapped. AppHost plays the system's part:
 * the permission dialog answer and the DownloadManager's work. The last test calls
 * _ring_storeTrackMetaData directly on a temporary file to check the tags it writes.
 */
package net.dalridex.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import net.dalridex.down._ring_net._ring_model._ring_PostData;
import net.dalridex.down.ui._ring_MainActivity;
import net.dalridex.down.ui.fragment._ring_LoadMediaFragment;
import net.dalridex.down.utils._ring_CommonUtils;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.PostServer;

@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    private PostServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; base() gives the address that links and cover
        // URLs are built on.
        server = new PostServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loadsEachCopiedPost() throws Exception {
        String first = server.addPost("First song", "First author", "A", server.base() + "/1.jpg", PostServer.silentMp3(3));
        String second = server.addPost("Second song", "Second author", "B", server.base() + "/2.jpg", PostServer.silentMp3(3));
        // The link sits inside other text, so the app must find it within the clip when it starts.
        AppHost.copy("Look at this " + first + " now");
        _ring_MainActivity main = AppHost.start();
        View download = main.findViewById(R.id._ring_download);

        AppHost.waitFor(() -> AppHost.text(main, R.id._ring_title).equals("First song"));
        assertEquals(first, AppHost.text(main, R.id._ring_url));
        assertEquals("First author", AppHost.text(main, R.id._ring_author));
        assertTrue(download.isEnabled());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // After a successful load, the clip's text is empty.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        load(main, second, "Second song");
        assertEquals(second, AppHost.text(main, R.id._ring_url));
        assertEquals("Second author", AppHost.text(main, R.id._ring_author));
    }

    @Test
    public void tellsWhenThereIsNoLinkOrNoPost() throws Exception {
        AppHost.copy("no link here");
        _ring_MainActivity main = AppHost.start();
        // A second of idling gives any automatic load on start time to toast. None comes, because
        // the clip holds no link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ShadowToast.shownToastCount());
        main.findViewById(R.id._ring_url).performClick();
        assertEquals(main.getString(R.string._ring_clipboard_empty), ShadowToast.getTextOfLatestToast());

        // The appended "0" gives a link the server holds no post for, so the load fails and shows
        // load_media_error.
        AppHost.copy(server.addPost("x", "y", "z", "", new byte[0]) + "0");
        main.findViewById(R.id._ring_check_url).performClick();
        AppHost.waitFor(() -> main.getString(R.string._ring_load_media_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void load(_ring_MainActivity main, String link, String title) {
        AppHost.copy(link);
        main.findViewById(R.id._ring_check_url).performClick();
        AppHost.waitFor(() -> AppHost.text(main, R.id._ring_title).equals(title));
    }

    /**
     * The permission request that the app made since the last call, or null.
     */
    private static Intent asked(_ring_MainActivity main) {
        // Drains every activity started for a result and returns the first permission request.
        // Anything after it stays queued, and null means none was made.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        return null;
    }

    /**
     * The user's answer to the storage permission that the app asked for, as the system gives it.
     */
    private static void answer(_ring_MainActivity main, int result) {
        // Gives the app the request intent back with the names and results extras that the
        // system's permission screen would fill in.
        shadowOf(main).receiveResult(asked(main), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void downloadsTagsAndListsEachTrack() throws Exception {
        _ring_MainActivity main = AppHost.start();
        RecyclerView list = main.findViewById(R.id._ring_tracks_list);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id._ring_text_no_load).getVisibility());
        load(main, server.addPost("Song one", "Author one", "A", server.base() + "/1.jpg", PostServer.silentMp3(5)), "Song one");

        main.findViewById(R.id._ring_download).performClick();
        // denied for good: not asked again until the next tap
        answer(main, PackageManager.PERMISSION_DENIED);
        // null shows that the denial did not make the app ask again by itself.
        assertNull(asked(main));
        main.findViewById(R.id._ring_download).performClick();
        // Granting first makes the app's own permission check agree with the granted answer it is
        // about to get.
        shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(main, PackageManager.PERMISSION_GRANTED);
        // the next post is loaded and downloaded while the first download runs
        load(main, server.addPost("Song two", "Author two", "B", server.base() + "/2.jpg", PostServer.silentMp3(5)), "Song two");
        main.findViewById(R.id._ring_download).performClick();
        // This completes the oldest pending download, Song one's. Song two's is still running.
        AppHost.completeNextDownload();
        AppHost.waitFor(() -> AppHost.rowText(list, 0, R.id._ring_track).equals("Song one"));
        // The latest toast is track_loading, from the download taps.
        assertEquals(main.getString(R.string._ring_track_loading), ShadowToast.getTextOfLatestToast());
        assertEquals("Author one", AppHost.rowText(list, 0, R.id._ring_artist));
        assertEquals(View.GONE, main.findViewById(R.id._ring_text_no_load).getVisibility());
        // Downloaded files are named "author - title.mp3" in the tracks folder.
        File first = new File(_ring_CommonUtils._ring_getTracksDir(main), "Author one - Song one.mp3");
        // Setting the time to 1000 ms makes Song one older than Song two, so the newest-first list
        // puts Song two in row 0 after the next download.
        assertTrue(first.setLastModified(1000));
        AppHost.completeNextDownload();
        AppHost.waitFor(() -> AppHost.rowText(list, 0, R.id._ring_track).equals("Song two"));
        AppHost.waitFor(() -> AppHost.rowText(list, 1, R.id._ring_track).equals("Song one"));
        assertEquals(2, list.getAdapter().getItemCount());

        main.findViewById(R.id._ring_download).performClick();
        // Song two is still loaded, and a second tap gives track_already_loading instead of a new
        // request.
        assertEquals(main.getString(R.string._ring_track_already_loading), ShadowToast.getTextOfLatestToast());

        // a download that fails is not shown as done
        load(main, server.addPost("Song three", "Author three", "C", "", PostServer.silentMp3(5)), "Song three");
        main.findViewById(R.id._ring_download).performClick();
        // With the server stopped, completeNextDownload cannot fetch the bytes, so it marks the
        // request failed but still broadcasts completion.
        server.stop();
        AppHost.completeNextDownload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string._ring_load_media_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagsAnUntaggedTrack() throws Exception {
        File track = File.createTempFile("track", ".mp3");
        Files.write(track.toPath(), PostServer.silentMp3(5));
        _ring_PostData post = new _ring_PostData();
        post.music.title = "Title";
        post.music.authorName = "Artist";
        post.music.album = "Album";
        post.music.coverThumb = "http://covers.example/c.jpg";

        _ring_LoadMediaFragment._ring_storeTrackMetaData(track, post);
        Tag tag = AudioFileIO.read(track).getTag();
        assertEquals("Title", tag.getFirst(FieldKey.TITLE));
        assertEquals("Artist", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Album", tag.getFirst(FieldKey.ALBUM));
        // CUSTOM1 holds the URL after _ring_prepareTrackCoverUrl, not the raw coverThumb.
        assertEquals(_ring_CommonUtils._ring_prepareTrackCoverUrl(post.music.coverThumb), tag.getFirst(FieldKey.CUSTOM1));
    }
}
