package net.dalridex.down.ui.listener;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * interface for track list, playlists and favlists
 * updating
 *
 */

public interface _ring_PlayListUpdateListener {
    /**
     * Implementations must handle a null track, as the parameter is nullable.
     */
    void _ring_onPlayListUpdate(@Nullable File track);

    void _ring_onPlayListStore();
}
