package net.dalridex.down;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.dalridex.down.ui._ring_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: opens the app as the launcher would and prints what its main screen shows.
 * With -Dclip=TEXT, TEXT is on the clipboard first, as when a user has copied a post's link.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String clip = System.getProperty("clip");
        if (clip != null) {
            AppHost.copy(clip);
        }
        _ring_MainActivity main = AppHost.start();
        Toolbar toolbar = main.findViewById(R.id._ring_toolbar);
        Menu items = ((BottomNavigationView) main.findViewById(R.id._ring_bottom_nav_view)).getMenu();
        System.out.println("Main screen: " + toolbar.getTitle());
        for (int i = 0; i < items.size(); i++) {
            System.out.println((items.getItem(i).isChecked() ? "* " : "  ") + items.getItem(i).getTitle());
        }
        if (clip != null) {
            AppHost.waitFor(() -> !AppHost.text(main, R.id._ring_title).isEmpty() || ShadowToast.getLatestToast() != null);
            System.out.println("Link: " + AppHost.text(main, R.id._ring_url));
            System.out.println("Title: " + AppHost.text(main, R.id._ring_title) + ", author: " + AppHost.text(main, R.id._ring_author));
            System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
