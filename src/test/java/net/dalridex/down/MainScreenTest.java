/*
 * Robolectric tests of the main screen, opened through AppHost as the launcher would open it. They
 * cover page switching with bottom items and swipes, exiting on a second back press, the settings
 * page's texts and the intents it starts, and the two ways to reach the instruction screen.
 * assertPage is the shared check that the pager, the bottom menu and the toolbar all show the same
 * page.
 */
package net.dalridex.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.dalridex.down.ui._ring_InstructionActivity;
import net.dalridex.down.ui._ring_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The three views must agree: the pager index, the checked bottom item at that same index, and
     * the toolbar title for that page.
     */
    private static void assertPage(_ring_MainActivity main, int page, int title) {
        BottomNavigationView nav = main.findViewById(R.id._ring_bottom_nav_view);
        assertEquals(page, ((ViewPager2) main.findViewById(R.id._ring_pager)).getCurrentItem());
        assertTrue(nav.getMenu().getItem(page).isChecked());
        assertEquals(main.getString(title), ((Toolbar) main.findViewById(R.id._ring_toolbar)).getTitle().toString());
    }

    @Test
    public void launchScreenOpensTheMainScreenWhenNoAdLoads() throws Exception {
        // With no ad loading, the launch screen goes straight on to the main screen. AppHost.start
        // waits for that before returning it.
        assertPage(AppHost.start(), 0, R.string._ring_load_title);
    }

    @Test
    public void bottomItemsAndSwipesSwitchPages() throws Exception {
        _ring_MainActivity main = AppHost.start();
        main.findViewById(R.id._ring_navigation_settings).performClick();
        // Idling runs the page change and title update that the click posted, so they are done
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(main, 2, R.string._ring_settings_title);
        main.findViewById(R.id._ring_navigation_tracks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(main, 1, R.string._ring_player_title);

        ViewPager2 pager = main.findViewById(R.id._ring_pager);
        pager.beginFakeDrag();
        // From page 1, a drag to the right of 80% of the width is far enough to settle back on
        // page 0.
        pager.fakeDragBy(pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        // A fake drag settles through posted animation frames, so the loop idles the looper until
        // scrolling stops.
        AppHost.waitFor(() -> pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
        assertPage(main, 0, R.string._ring_load_title);
    }

    @Test
    public void backExitsOnlyOnASecondPressWithinTheWindow() throws Exception {
        _ring_MainActivity main = AppHost.start();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string._ring_exit_tap_msg), ShadowToast.getTextOfLatestToast());
        // the app reads the wall clock
        Thread.sleep(3100);
        // This press comes after the exit window has passed, so it counts as a first press again:
        // it shows a second toast instead of finishing.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        main.onBackPressed();
        // A third press, right after the second, falls inside the window and finishes the
        // activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsShowTheVersionAndFolderAndOpenBoth() throws Exception {
        _ring_MainActivity main = AppHost.start();
        // The version row fills the format string with the build's version name, here "16.0".
        assertEquals(String.format(main.getString(R.string._ring_app_version), "16.0"),
                AppHost.text(main, R.id._ring_app_version));
        assertEquals(String.format(main.getString(R.string._ring_download_dir), main.getString(R.string._ring_load_dir_name)),
                AppHost.text(main, R.id._ring_tv_folder));

        main.findViewById(R.id._ring_cl_folder).performClick();
        // The folder row starts a chooser that wraps an audio GET_CONTENT intent; the real intent
        // is in the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent folder = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, folder.getAction());
        assertEquals("audio/*", folder.getType());

        main.findViewById(R.id._ring_privacy_link).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(main.getString(R.string._ring_privacy_url), privacy.getDataString());
    }

    @Test
    public void toolbarItemAndHowToButtonOpenTheInstructions() throws Exception {
        _ring_MainActivity main = AppHost.start();
        ((Toolbar) main.findViewById(R.id._ring_toolbar)).getMenu().performIdentifierAction(R.id._ring_inst_act, 0);
        // follow builds whichever activity main asked for last, so the instanceof check proves the
        // menu item's target.
        assertTrue(AppHost.follow(main) instanceof _ring_InstructionActivity);
        main.findViewById(R.id._ring_how_to).performClick();
        assertTrue(AppHost.follow(main) instanceof _ring_InstructionActivity);
    }
}
