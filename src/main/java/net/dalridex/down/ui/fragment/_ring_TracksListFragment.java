package net.dalridex.down.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import io.paperdb.Paper;

import java.io.File;
import java.util.Arrays;

import net.dalridex.down.R;
import net.dalridex.down.ui.listener._ring_PlayListUpdateListener;
import net.dalridex.down.utils._ring_CommonUtils;
import net.dalridex.down.utils._ring_StringUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * @description: list of loaded tracks
 */

public class _ring_TracksListFragment extends _ring_BaseFragment {

    private _ring_TracksAdapter _ring_tracksAdapter;

    /**
     * Static, so other screens can reach it; it is replaced on every _ring_initTracksList call and
     * always points at the latest fragment instance.
     */
    public static _ring_PlayListUpdateListener _ring_playListUpdateListener;
    // notification controls of the audio player
    public static PlayerNotificationManager _ring_playerNotificationManager;
    /**
     * Starts empty, but _ring_loadFileList may set it to null when listFiles fails, so every
     * reader checks for null.
     */
    private File[] _ring_tracksFiles = new File[0];
    // whether the player is currently playing
    boolean isPlayStarted = false;
    /**
     * Asks for a playlist rebuild at the next play-state change. _ring_loadFileList rebuilds the
     * playlist at once, also during playback, so it leaves this false.
     */
    boolean isNeedUpdatePlayer = false;
    /**
     * Stops _ring_checkRating from running more than once per fragment instance.
     */
    boolean _ring_isCheckRating = false;
    // player instance
    private SimpleExoPlayer _ring_player;

    private RecyclerView _ring_tracksList;
    private View _ring_text_no_load;
    private SwipeRefreshLayout _ring_swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 1. initialize fragment screen
        return inflater.inflate(R.layout._ring_fragment_tracks_list, container, false);
    }

    /**
     * Order matters: the player must exist before _ring_loadFileList calls isPlaying and
     * _ring_initPlayList, and the views must be bound before it toggles _ring_text_no_load.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 2. initialize views with fragment's root view
        _ring_initView(view);
        // 3. prepare player
        _ring_initPlayer();
        // 4. load adapter and set adapter to recycler view
        _ring_initTracksList();
        // 5. prepare file list, update player and adapter
        _ring_loadFileList();
    }

    // the player is made with the view, so it is released with it
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _ring_player.release();
    }

    // load layout views to the variables
    private void _ring_initView(View view) {
        _ring_tracksList = view.findViewById(R.id._ring_tracks_list);
        _ring_swipeRefreshLayout = view.findViewById(R.id._ring_refresh);
        _ring_swipeRefreshLayout.setOnRefreshListener(() -> _ring_refreshList());
        _ring_text_no_load = view.findViewById(R.id._ring_text_no_load);
    }

    private void _ring_initTracksList() {
        // create layout manager and set to recycler
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        _ring_tracksList.setLayoutManager(layoutManager);
        // create tracks adapter
        _ring_tracksAdapter = new _ring_TracksAdapter();
        // View type 1 matches getItemViewType. Keeping up to 40 bound off-screen rows avoids
        // re-reading tags in onBindViewHolder when scrolling back.
        _ring_tracksList.getRecycledViewPool().setMaxRecycledViews(1, 100);
        _ring_tracksList.setItemViewCacheSize(40);
        // set adapter to recycler
        _ring_tracksList.setAdapter(_ring_tracksAdapter);
        // _ring_onPlayListStore releases the player, builds a whole new one with the playlist and
        // reattaches the notification to it, instead of only reloading the playlist.
        _ring_playListUpdateListener = new _ring_PlayListUpdateListener() {
            @Override
            public void _ring_onPlayListUpdate(File file) {
                _ring_refreshList();
            }

            @Override
            public void _ring_onPlayListStore() {
                _ring_player.release();
                _ring_initPlayer();
                _ring_initPlayList();
            }
        };
    }

    /**
     * Each call creates a new player and replaces _ring_player. REPEAT_MODE_ALL wraps from the
     * last track back to the first.
     */
    private void _ring_initPlayer() {
        // create player instance
        _ring_player = new SimpleExoPlayer.Builder(getBaseActivity()).build();
        _ring_player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // add listener to check if playback started or paused
        _ring_player.addListener(new Player.Listener() {
            // This can run before _ring_initTracksList has created the adapter only if playback
            // starts that early; normally the adapter already exists.
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // notify adapter that playback started or finished
                _ring_tracksAdapter.notifyDataSetChanged();
                // if playback started, store the flag
                isPlayStarted = isPlaying;
                // every time the playback state changes, check if tracks list has been changed
                // if yes, reset the play list
                if (isNeedUpdatePlayer) {
                    // Deferred rebuild; the flag is cleared so the rebuild happens once per request.
                    _ring_initPlayList();
                    isNeedUpdatePlayer = false;
                }
            }
        });
        // after all, init and configure player control notification
        _ring_initPlayerNotificationControls();
    }

    private void _ring_initPlayerNotificationControls() {
        try {
            // The string resource id doubles as the notification id. Failures are swallowed, so
            // playback still works without notification controls.
            _ring_playerNotificationManager = new PlayerNotificationManager.Builder(getBaseActivity(),
                    R.string._ring_app_name, _ring_StringUtils._ring_prepStr("Music_ring_PlayerView"))
                    .setMediaDescriptionAdapter(new _ring_DescriptionAdapter())
                    .setNotificationListener(null)
                    .build();
            _ring_playerNotificationManager.setUseChronometer(true);
            _ring_playerNotificationManager.setUseNextActionInCompactView(true);
            _ring_playerNotificationManager.setUsePreviousActionInCompactView(true);
            _ring_playerNotificationManager.setPlayer(_ring_player);
            _ring_playerNotificationManager.setSmallIcon(R.drawable._ring_ic_music_note);
        } catch (Exception e) {
        }
    }

    //load files and prepare playing list
    private void _ring_loadFileList() {
        try {
            // get all loaded files
            String tracksDir = _ring_CommonUtils._ring_getTracksDir(getBaseActivity());
            // listFiles returns null when the directory is missing or unreadable; that null is
            // stored and shows the empty-list text.
            File[] files = new File(tracksDir).listFiles();
            // the playing track, to go on with it where it stands in the new list
            File playing = _ring_player.isPlaying() ? _ring_tracksFiles[_ring_player.getCurrentWindowIndex()] : null;
            _ring_tracksFiles = files;
            // check for files
            if (_ring_tracksFiles != null && _ring_tracksFiles.length > 0) {
                // sort files by update date, newest first
                Arrays.sort(_ring_tracksFiles, (lhs, rhs) -> {
                    // Descending by modification time: a file modified at 200 sorts before one
                    // modified at 100.
                    return Long.compare(rhs.lastModified(), lhs.lastModified());
                });
                _ring_text_no_load.setVisibility(View.GONE);
            } else {
                // show warning if no files were loaded
                _ring_text_no_load.setVisibility(View.VISIBLE);
            }
            // the playlist follows the list at once, so window indexes keep matching the rows
            if (!_ring_player.isPlaying()) {
                // update play list
                _ring_initPlayList();
                isNeedUpdatePlayer = false;
            } else {
                // while playing, go on with the playing track, or stop if it was deleted
                long position = _ring_player.getCurrentPosition();
                int index = Arrays.asList(_ring_tracksFiles).indexOf(playing);
                _ring_initPlayList();
                if (index < 0) {
                    _ring_player.pause();
                } else {
                    _ring_player.seekTo(index, position);
                }
                isNeedUpdatePlayer = false;
            }
        } catch (Exception e) {
        }
    }

    // get the ID3 tags for given file
    private void extractFileInfo(File file, _ring_FileInfoLoadListener listener) {
        // Tags are read off the main thread; onPostExecute delivers the result on the main thread,
        // and failed reads are dropped, so the row keeps its previous text.
        new AsyncTask<Void, AudioFile, AudioFile>() {

            @Override
            protected AudioFile doInBackground(Void... params) {
                try {
                    return AudioFileIO.readMagic(file);
                } catch (Exception e) {
                    // forming meta info failed
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AudioFile audioFile) {
                if (audioFile != null) { // if meta-info is not null, load it
                    listener._ring_onFileInfoLoad(audioFile);
                }
            }
        }.execute();
    }

    // update the list of loaded files
    private void _ring_refreshList() {
        try {
            // reload files
            _ring_loadFileList();
            // and notify adapter that list is updated
            _ring_tracksAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        } finally { // always stop the refresh indicator
            _ring_swipeRefreshLayout.setRefreshing(false);
        }
    }

    // update the player with playlist
    private void _ring_initPlayList() {
        // nothing to play if the files list is missing
        if (_ring_tracksFiles == null) return;
        try {
            // prepare playlist
            ConcatenatingMediaSource mediaSources = new ConcatenatingMediaSource();
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getBaseActivity(), Util.getUserAgent(getBaseActivity(), ""));
            // and copy the files to the play list
            MediaItem mediaItem;
            // The playlist index equals the array index, so the player's window index equals the
            // adapter position. The click handler and the row highlight rely on this.
            for (int i = 0; i < _ring_tracksFiles.length; i++) {
                mediaItem = new MediaItem.Builder()
                        .setUri(Uri.fromFile(_ring_tracksFiles[i]))
                        .build();
                mediaSources.addMediaSource(i, new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem));
            }
            // now the play list is ready, set it to player
            _ring_player.setMediaSource(mediaSources);
            _ring_player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //check app rating and will ask for the rating once
    public void _ring_checkRating() {
        // to prevent from double calling
        if (_ring_isCheckRating) return;
        // load the flag, to check if it was already shown
        if (!Paper.book().contains(_ring_StringUtils._ring_prepStr("rati_ring_ng_show"))) {
            Paper.book().write(_ring_StringUtils._ring_prepStr("rati_ring_ng_show"), true);
            // and delay the rating showing to prevent instant dialog showing
            new Handler().postDelayed(() -> _ring_showInAppReview(), 7000);
        }
        // Set even when the key already existed, so later clicks skip the storage lookup.
        _ring_isCheckRating = true;
    }

    // show the app rating
    public void _ring_showInAppReview() {
        // Whether a dialog actually appears is decided by the review API; the launch result is
        // ignored.
        ReviewManager manager = ReviewManagerFactory.create(getBaseActivity());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(getBaseActivity(), reviewInfo);
                flow.addOnCompleteListener((flowTask) -> {
                });
            }
        });
    }


    // ask for the permission to write system settings, if it is not granted yet
    public boolean _ring_checkSettingsPermission(Activity context) {
        boolean isPermissionGranted = _ring_isSettingsPermission();
        if (!isPermissionGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, 4);
            } else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS}, 4);
            }
            _ring_initPermissionChecker();
        }
        return isPermissionGranted;
    }

    // check if app has permission to change ringtone
    private boolean _ring_isSettingsPermission() {
        boolean isPermissionGranted = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isPermissionGranted = Settings.System.canWrite(getBaseActivity());
            } else {
                int checkWriteSettings = ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_SETTINGS);
                if (checkWriteSettings == PackageManager.PERMISSION_GRANTED) isPermissionGranted = true;
            }
        } catch (Exception e) {
        }
        return isPermissionGranted;
    }

    /**
     * Polls every 300 ms, with no limit, until the permission is granted, then sets the ringtone
     * stored in _ring_setRingtonePosition.
     */
    private void _ring_initPermissionChecker() {
        // check the permission on a delay
        new Handler().postDelayed(() -> {
            boolean isPermissionGranted = _ring_isSettingsPermission();
            if (isPermissionGranted) { // if granted, set ringtone to given position
                _ring_tracksAdapter._ring_setAsRingtone(_ring_tracksAdapter._ring_setRingtonePosition);
            } else {
                _ring_initPermissionChecker();
            }
        }, 300);
    }

    /**
     * adapter for tracks list
     */
    public class _ring_TracksAdapter extends RecyclerView.Adapter<_ring_TracksAdapter.ViewHolder> {

        /**
         * Row waiting for the write-settings permission; 0 until a ringtone action stores a
         * position.
         */
        public int _ring_setRingtonePosition = 0;
        /**
         * Suffix of the FileProvider authority; together with the fixed prefix it must match a
         * provider declared for the app, or getUriForFile throws.
         */
        private final String _ring_PROVIDER = _ring_StringUtils._ring_prepStr(".filep_ring_rovider");

        /**
         * ViewHolder that contains references to each of the views that are included in each
         * individual item layout in our RecyclerView
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView _ring_track;
            private final TextView _ring_artist;
            private final ImageView albumCover;
            private final ViewGroup _ring_track_frame;
            private final View _ring_actions_button;

            /**
             * Constructor for our ViewHolder. Within this constructor, we get references to the
             * views of the item layout.
             *
             * @param itemView The View that you inflated in
             *                 {@link _ring_TracksAdapter#onCreateViewHolder(ViewGroup, int)}
             */
            ViewHolder(View itemView) {
                super(itemView);
                _ring_track = itemView.findViewById(R.id._ring_track);
                _ring_artist = itemView.findViewById(R.id._ring_artist);
                albumCover = itemView.findViewById(R.id._ring_album_cover);
                _ring_track_frame = itemView.findViewById(R.id._ring_track_frame);
                _ring_actions_button = itemView.findViewById(R.id._ring_button1);
            }

        }

        /**
         * This gets called when each new ViewHolder is created. This happens when the RecyclerView
         * is laid out. Enough ViewHolders will be created to fill the screen and allow for scrolling.
         *
         * @param viewGroup The ViewGroup that these ViewHolders are contained within.
         * @param viewType  The view type of the new item, see
         *                  {@link RecyclerView.Adapter#getItemViewType(int)}
         * @return A new ViewHolder that holds the View for each list item
         */
        @NonNull
        @Override
        public _ring_TracksAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // get view group builder
            Context context = viewGroup.getContext();
            // get layout to inflate and do the inflation
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            boolean shouldAttachToParentImmediately = false;
            View view = layoutInflater.inflate(R.layout._ring_track_list_item, viewGroup, shouldAttachToParentImmediately);
            // and return the view holder instance
            _ring_TracksAdapter.ViewHolder viewHolder = new _ring_TracksAdapter.ViewHolder(view);
            // The listener is set once per holder and reads getAdapterPosition at click time, so
            // it follows whichever item the holder shows now.
            viewHolder._ring_track_frame.setOnClickListener((v) -> {
                try {
                    // Tapping the current track toggles play and pause; tapping any other track
                    // jumps to its start and plays it.
                    if (_ring_player.getCurrentWindowIndex() == viewHolder.getAdapterPosition()) {
                        // set play or pause, depends on user's hit
                        if (_ring_player.isPlaying()) {
                            _ring_player.pause();
                        } else {
                            _ring_player.setPlayWhenReady(true);
                        }
                    } else {
                        // otherwise seek to given track
                        _ring_player.seekTo(viewHolder.getAdapterPosition(), 0);
                        // and start playback immediately
                        _ring_player.setPlayWhenReady(true);
                    }
                    _ring_checkRating();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            viewHolder._ring_actions_button.setOnClickListener((View v) -> {
                PopupMenu popup = new PopupMenu(getBaseActivity(), viewHolder._ring_actions_button);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu._ring_track_actions_menu, popup.getMenu());
                popup.show();
                /*registering popup with OnMenuItemClickListener*/
                popup.setOnMenuItemClickListener(item -> {
                    int itemId = item.getItemId();
                    if (itemId == R.id._ring_share_to_tik) {
                        _ring_shareTrack(viewHolder.getAdapterPosition());
                    } else if (itemId == R.id._ring_delete) {
                        _ring_deleteFile(viewHolder.getAdapterPosition());
                    } else if (itemId == R.id._ring_ringtone) {
                        // Without permission, only the position is stored; the polling started by
                        // _ring_checkSettingsPermission applies it later.
                        if (_ring_checkSettingsPermission(getBaseActivity())) {
                            _ring_setAsRingtone(viewHolder.getAdapterPosition());
                        } else {
                            _ring_setRingtonePosition = viewHolder.getAdapterPosition();
                        }
                    }
                    return false;
                });
            });
            return viewHolder;
        }

        /**
         * OnBindViewHolder is called by the RecyclerView to display the data at the specified
         * position. In this method, we update the contents of the ViewHolder to display the track
         * details for this particular position, using the "position" argument that is conveniently
         * passed into us.
         *
         * @param holder   The ViewHolder which should be updated to represent the contents of the
         *                 item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(_ring_TracksAdapter.ViewHolder holder, int position) {
            // on each adapter item bind call, refresh files meta-data
            File file = _ring_tracksFiles[position];
            // Every bind starts a new background tag read for this row.
            try {
                extractFileInfo(file, (AudioFile audioFile) -> bindView(holder, audioFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // highlight the current track while it is playing
            if (position != _ring_player.getCurrentWindowIndex()) {
                holder._ring_track_frame.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
            } else {
                if (isPlayStarted) {
                    holder._ring_track_frame.setBackgroundColor(getResources().getColor(
                            R.color._ring_playState));
                } else {
                    holder._ring_track_frame.setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));
                }
            }
        }

        // set file's meta-data to given ViewHolder
        private void bindView(_ring_TracksAdapter.ViewHolder holder, AudioFile file) {
            if (file == null) return;
            try {
                // get tags info and set data to the given view holder instance
                Tag tag = file.getTag();
                holder._ring_track.setText(tag.getFirst(FieldKey.TITLE));
                holder._ring_artist.setText(tag.getFirst(FieldKey.ARTIST));
                // The cover URL is derived from the CUSTOM1 tag, not from the file itself.
                String trackCoverUrl = _ring_CommonUtils._ring_prepareTrackCoverUrl(tag.getFirst(FieldKey.CUSTOM1));
                Glide.with(getBaseActivity())
                        .load(trackCoverUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.albumCover);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // open sharing dialog for given file
        private void _ring_shareTrack(int position) {
            File file = _ring_tracksFiles[position];
            Uri uri = FileProvider.getUriForFile(getBaseActivity(), "net.tik.ringtones.downloader" + _ring_PROVIDER, file);
            ShareCompat.IntentBuilder.from(getBaseActivity())
                    .setStream(uri) // uri from FileProvider
                    .setType("audio/*")
                    .setChooserTitle(getString(R.string._ring_share))
                    .startChooser();
        }

        // delete the file from loaded files list
        private void _ring_deleteFile(int position) {
            try {
                File file = _ring_tracksFiles[position];
                // The list is reloaded before notifyItemRemoved, so getItemCount already returns
                // the reduced size when the removal is animated.
                if (file.delete()) {
                    _ring_loadFileList();//update list
                    notifyItemRemoved(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // set file as ringtone
        public void _ring_setAsRingtone(int position) {
            try {
                Uri uri = Uri.fromFile(_ring_tracksFiles[position]);
                RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, uri);
                _ring_CommonUtils._ring_showToast(R.string._ring_set_ringtone_updated, Toast.LENGTH_LONG, getBaseActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This method simply returns the number of items to display. It is used behind the scenes
         * to help layout our Views and for animations.
         *
         * @return The number of items available in our tracks list
         */
        @Override
        public int getItemCount() {
            // A null file array counts as an empty list.
            if (_ring_tracksFiles != null) {
                return _ring_tracksFiles.length;
            }
            return 0;
        }


        /**
         * Returns an integer reflecting the viewType.
         * The recyclerview asks the adapter for it in order to determine which type
         * of ViewHolder to create. Informs the reuse logic of the recyclerview
         * as well.
         *
         * @param position This is the only argument supplied to this method, but it's used behind
         *                 the scenes in order to supply the viewType Integer.
         * @return Returns an integer reflecting the viewType.
         */
        @Override
        public int getItemViewType(int position) {
            // there is only one layout type here
            return 1;
        }
    }

    // class to load tags info from file
    private class _ring_DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {
        /**
         * Tags are read synchronously each time the notification asks. The window index maps to
         * the same array index used when the playlist was built.
         */
        @Override
        public String getCurrentContentTitle(@NonNull Player player) {
            // get current track index on play list
            if (_ring_tracksFiles == null || _ring_tracksFiles.length <= 0)
                return _ring_StringUtils._ring_prepStr("No ti_ring_tle");
            try {
                // get the index and form the meta-data with AudioFileIO lib
                int index = player.getCurrentWindowIndex();
                AudioFile file = AudioFileIO.readMagic(_ring_tracksFiles[index]);
                // get track name
                return file.getTag().getFirst(FieldKey.TITLE);
            } catch (Exception e) {
            }
            return _ring_StringUtils._ring_prepStr("No ti_ring_tle");
        }

        @Nullable
        @Override
        public PendingIntent createCurrentContentIntent(@NonNull Player player) {
            // No content intent is attached to the notification.
            return null;
        }

        @Nullable
        @Override
        public String getCurrentContentText(@NonNull Player player) {
            // get current track index on play list
            if (_ring_tracksFiles == null || _ring_tracksFiles.length <= 0)
                return _ring_StringUtils._ring_prepStr("No descr_ring_iption");
            try {
                // get the index and form the meta-data with AudioFileIO lib
                int index = player.getCurrentWindowIndex();
                AudioFile file = AudioFileIO.readMagic(_ring_tracksFiles[index]);
                // get current track artist
                return file.getTag().getFirst(FieldKey.ARTIST);
            } catch (Exception e) {
            }
            return _ring_StringUtils._ring_prepStr("No descr_ring_iption");
        }

        @Nullable
        @Override
        public Bitmap getCurrentLargeIcon(@NonNull Player player, @NonNull PlayerNotificationManager.BitmapCallback callback) {
            // No large icon is supplied, so the callback is never used.
            return null;
        }
    }

    // custom interface to load file meta-info from adapter
    private interface _ring_FileInfoLoadListener {
        // notifies a file info has been loaded from file
        void _ring_onFileInfoLoad(AudioFile file);
    }
}
