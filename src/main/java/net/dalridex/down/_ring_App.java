package net.dalridex.down;

import android.app.Application;

import io.paperdb.Paper;

import net.dalridex.down.utils._ring_CommonUtils;

/**
 * Prepares the storage every screen reads, and the player's lifecycle callback.
 */
public class _ring_App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);
        _ring_CommonUtils._ring_setUpPlayerCallback(this);
    }
}
