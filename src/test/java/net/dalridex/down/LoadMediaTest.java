package net.dalridex.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.dalridex.down.ui._ring_MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.PostServer;

@RunWith(RobolectricTestRunner.class)
public class LoadMediaTest {

    private PostServer server;

    @Before
    public void startServer() throws Exception {
        server = new PostServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(_ring_MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsEachCopiedPost() throws Exception {
        String first = server.addPost("First song", "First author", "A", server.base() + "/1.jpg", PostServer.silentMp3(3));
        String second = server.addPost("Second song", "Second author", "B", server.base() + "/2.jpg", PostServer.silentMp3(3));
        AppHost.copy("Look at this " + first + " now");
        _ring_MainActivity main = AppHost.start();
        View download = main.findViewById(R.id._ring_download);

        AppHost.waitFor(() -> text(main, R.id._ring_title).equals("First song"));
        assertEquals(first, text(main, R.id._ring_url));
        assertEquals("First author", text(main, R.id._ring_author));
        assertTrue(download.isEnabled());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AppHost.copy(second);
        main.findViewById(R.id._ring_check_url).performClick();
        AppHost.waitFor(() -> text(main, R.id._ring_title).equals("Second song"));
        assertEquals(second, text(main, R.id._ring_url));
        assertEquals("Second author", text(main, R.id._ring_author));
    }

    @Test
    public void tellsWhenThereIsNoLinkOrNoPost() throws Exception {
        AppHost.copy("no link here");
        _ring_MainActivity main = AppHost.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ShadowToast.shownToastCount());
        main.findViewById(R.id._ring_url).performClick();
        assertEquals(main.getString(R.string._ring_clipboard_empty), ShadowToast.getTextOfLatestToast());

        AppHost.copy(server.addPost("x", "y", "z", "", new byte[0]) + "0");
        main.findViewById(R.id._ring_check_url).performClick();
        AppHost.waitFor(() -> main.getString(R.string._ring_load_media_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
