/*
 * Hosts three pages (load, tracks and settings) in a ViewPager2 kept in step with a bottom
 * navigation bar and the toolbar title. It also shows an interstitial on some resumes and needs
 * two back presses to exit. A nav tap only moves the pager. The pager's page callback then checks
 * the menu item and sets the title, so swipes and taps end in the same state. The nav listener
 * reads _ring_viewPager, and the page callback reads _ring_navView and _ring_toolbar, so onCreate
 * runs both init methods before the user can touch either.
 */
package net.dalridex.down.ui;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.appodeal.ads.Appodeal;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.dalridex.down.R;
import net.dalridex.down.ui.fragment._ring_LoadMediaFragment;
import net.dalridex.down.ui.fragment._ring_SettingsFragment;
import net.dalridex.down.ui.fragment._ring_TracksListFragment;
import net.dalridex.down.utils._ring_CommonUtils;

public class _ring_MainActivity extends _ring_BaseActivity {

    /**
     * Time of the last back press in ms, 0 until the first press.
     */
    private long _ring_oldMillis;
    private static final int CONFIRM_TIME_INTERVAL = 3010;
    private BottomNavigationView _ring_navView;
    private Toolbar _ring_toolbar;
    private ViewPager2 _ring_viewPager;
    /**
     * Counts resumes since the last interstitial. The starting 12 is replaced by 0 in onCreate.
     */
    private int _ring_adsCounter = 12;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._ring_activity_main);
        // With 0 here, the first resume makes the counter 1 and the second makes it 2, so the
        // third resume is the first that may show an ad.
        _ring_adsCounter = 0;
        _ring_initView();
        _ring_initViewPager(this);
        findViewById(R.id._ring_root).getBackground().setDither(true);
    }

    private void _ring_initView() {
        _ring_toolbar = findViewById(R.id._ring_toolbar);
        _ring_toolbar.setTitle(getString(R.string._ring_load_title));
        _ring_toolbar.inflateMenu(R.menu._ring_toolbar_menu);

        _ring_toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id._ring_inst_act) {
                _ring_startInstructionActivity();
                return true;
            }
            // Any other menu id falls through to the activity's default handling.
            return super.onOptionsItemSelected(menuItem);
        });


        _ring_navView = findViewById(R.id._ring_bottom_nav_view);

        _ring_navView.setOnNavigationItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id._ring_navigation_load) {
                _ring_viewPager.setCurrentItem(0);
            } else if (itemId == R.id._ring_navigation_tracks) {
                _ring_viewPager.setCurrentItem(1);
            } else if (itemId == R.id._ring_navigation_settings) {
                _ring_viewPager.setCurrentItem(2);
            }
            // Returning false leaves the item unchecked here. The page callback checks it once the
            // pager reports the new page.
            return false;
        });
    }

    private void _ring_initViewPager(FragmentActivity fragmentActivity) {
        _ring_viewPager = fragmentActivity.findViewById(R.id._ring_pager);

        _ring_viewPager.setAdapter(new _ring_ViewPagerAdapter(fragmentActivity));

        // A limit of 5 with only 3 pages keeps every page's fragment alive, so no page is rebuilt
        // when switching tabs.
        _ring_viewPager.setOffscreenPageLimit(5);

        _ring_viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The page index picks the menu item directly, so menu order must match page order
                // 0 to 2.
                _ring_navView.getMenu().getItem(position).setChecked(true);
                if (position == 0) {
                    _ring_toolbar.setTitle(getString(R.string._ring_load_title));
                } else if (position == 1) {
                    _ring_toolbar.setTitle(getString(R.string._ring_player_title));
                } else if (position == 2) {
                    _ring_toolbar.setTitle(getString(R.string._ring_settings_title));
                }
            }
        });


    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen counts towards an interstitial.
        _ring_checkAds();
    }

    private void _ring_startInstructionActivity() {
        startActivity(new Intent(this, _ring_InstructionActivity.class));
    }

    /**
     * поддержка рекламы
     */
    private void _ring_checkAds() {
        try {
            // Past 2, each call tries to show an ad, and the counter resets only when one was
            // loaded. With no ad ready, every later resume tries again.
            if (++_ring_adsCounter > 2) {
                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(this, Appodeal.INTERSTITIAL);
                    _ring_adsCounter = 0;
                }
            }

        } catch (Exception ignored) {

        }
    }

    @Override
    public void onBackPressed() {
        _ring_checkExit();
    }


    /**
     * Exit needs two back presses within 3010 ms. First press at t toasts and stores t; a second
     * at t+2000 finishes because t+3010 > t+2000. Because _ring_oldMillis starts at 0, the first
     * press always toasts.
     */
    private void _ring_checkExit() {
        if (_ring_oldMillis + CONFIRM_TIME_INTERVAL > System.currentTimeMillis()) {
            finish();
        } else {
            _ring_CommonUtils._ring_showToast(R.string._ring_exit_tap_msg, Toast.LENGTH_SHORT, this);
        }
        // Stored on every press, so a press more than 3010 ms after the previous one toasts again
        // and opens a new window.
        _ring_oldMillis = System.currentTimeMillis();
    }

    private class _ring_ViewPagerAdapter extends FragmentStateAdapter {

        /**
         * Must match the three menu items and the three branches in createFragment.
         */
        private static final int _ring_PAGES_COUNT = 3;

        _ring_ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return new _ring_LoadMediaFragment();
            } else if (position == 1) {
                return new _ring_TracksListFragment();
            } else if (position == 2) {
                return new _ring_SettingsFragment();
            }

            // Reached only for positions outside 0 to 2, which get the load page.
            return new _ring_LoadMediaFragment();
        }

        @Override
        public int getItemCount() {
            return _ring_PAGES_COUNT;
        }


    }

}
