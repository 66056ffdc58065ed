package net.dalridex.down;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.dalridex.down.ui._ring_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: opens the app as the launcher would and prints what its main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        _ring_MainActivity main = AppHost.start();
        Toolbar toolbar = main.findViewById(R.id._ring_toolbar);
        Menu items = ((BottomNavigationView) main.findViewById(R.id._ring_bottom_nav_view)).getMenu();
        System.out.println("Main screen: " + toolbar.getTitle());
        for (int i = 0; i < items.size(); i++) {
            System.out.println((items.getItem(i).isChecked() ? "* " : "  ") + items.getItem(i).getTitle());
        }
    }
}
