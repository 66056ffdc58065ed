/*
 * Takes a post link, fetches the post's music data, shows its title, author and cover, and
 * downloads the audio with the system DownloadManager. A link comes from the clipboard, on a tap
 * or shortly after each resume, and goes through _ring_loadVideo, which fills
 * _ring_mediaDetailResponse from a LiveData. _ring_downloadTrack then enqueues that post's audio
 * and records file and post under the download id. The completion receiver takes both back by id,
 * writes the post's tags into the file with _ring_storeTrackMetaData, reports the result and asks
 * the track list to refresh. Storage permission uses request code 38 for a download and 40 at
 * start.
 */
package net.dalridex.down.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.paperdb.Paper;

import java.io.File;
import java.util.HashMap;

import net.dalridex.down.R;
import net.dalridex.down._ring_net.UrlConfig;
import net.dalridex.down._ring_net._ring_RestApiWorker;
import net.dalridex.down._ring_net._ring_model._ring_PostData;
import net.dalridex.down.ui._ring_InstructionActivity;
import net.dalridex.down.utils._ring_CommonUtils;
import net.dalridex.down.utils._ring_StringUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * "логика загрузки видео, приведение данных полученных в ответе
 * к нужному виду
 * взаимодействие с активити
 */
@SuppressWarnings("WeakerAccess")
public class _ring_LoadMediaFragment extends _ring_BaseFragment {

    private AppCompatEditText _ring_urlField;
    private Button _ring_download;
    private ImageView _ring_cover;
    /**
     * Latest post set by _ring_loadVideo and the source of the next download. It is null before
     * any load, or when the request gives null.
     */
    private _ring_PostData _ring_mediaDetailResponse;
    /**
     * File of the most recently started download, overwritten by each new download and set to null
     * by each completion.
     */
    private File _ring_trackFile;
    private TextView _ring_title;
    private TextView _ring_author;
    /**
     * URI of _ring_trackFile, used as the download destination and cleared together with it.
     */
    private Uri _ring_trackFileUri;
    private ProgressBar _ring_progress;
    /**
     * Last toast shown, kept so that a new message cancels it instead of queuing behind it.
     */
    private Toast _ring_messageToast;
    private Button _ring_check_url;
    private Button _ring_how_to;
    /**
     * Files and posts of the downloads in progress, by download id, so that each completed file
     * is tagged with its own post.
     */
    private final HashMap<Long, File> _ring_loadingFiles = new HashMap<>();
    private final HashMap<Long, _ring_PostData> _ring_loadingPosts = new HashMap<>();
    /**
     * Delay in ms between onResume and the automatic clipboard check.
     */
    private static final int _ring_CHECK_CLIP_DELAY = 220;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout._ring_fragment_load, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // _ring_initView reads _ring_baseActivity, which super.onViewCreated sets, so it must be
        // called after it.
        _ring_initView(view);
    }

    /**
     * линкуем элементы, устанавливаем обработчики событий для элементов
     *
     * @param view
     */
    private void _ring_initView(View view) {
        _ring_title = view.findViewById(R.id._ring_title);
        _ring_author = view.findViewById(R.id._ring_author);
        _ring_cover = view.findViewById(R.id._ring_cover);
        _ring_progress = view.findViewById(R.id._ring_avprogress);
        _ring_check_url = view.findViewById(R.id._ring_check_url);
        _ring_download = view.findViewById(R.id._ring_download);
        _ring_how_to = view.findViewById(R.id._ring_how_to);
        _ring_urlField = view.findViewById(R.id._ring_url);
        //наблюдаем за качаемыми файлами
        _ring_baseActivity.registerReceiver(_ring_videoDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);


        // Tapping the field or the check button reads the clipboard and shows a toast when no
        // usable link is found.
        _ring_urlField.setOnClickListener(v -> _ring_checkLinkFromClipboard(_ring_baseActivity, true));

        _ring_check_url.setOnClickListener(v -> _ring_checkLinkFromClipboard(_ring_baseActivity, true));
        /**
         * запускаем метод скачивания
         */
        _ring_download.setOnClickListener(v -> _ring_downloadTrack());

        _ring_how_to.setOnClickListener(v -> startActivity(new Intent(getBaseActivity(), _ring_InstructionActivity.class)));

        //запрашиваем разрешения
        if (Paper.book().contains("_ring_storage_perm")) {
            // The flag is written only after a first refused check, so this startup request (code
            // 40) comes only on later launches. The very first request comes from a download tap.
            _ring_checkStoragePermission(40);
        }
    }

    /**
     * Returns true when write access is granted. Otherwise it starts a request with the given
     * code, stores the flag and returns false, and the caller carries on in
     * onRequestPermissionsResult.
     */
    private boolean _ring_checkStoragePermission(int code) {
        if (ContextCompat.checkSelfPermission(_ring_baseActivity, Manifest.permission.
                WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
            //- разрешение запрошено
            if (!Paper.book().contains("_ring_storage_perm")) {
                Paper.book().write("_ring_storage_perm", true);
            }
            return false;
        } else {
            return true;
        }
    }

    private void _ring_preloadLink() {
        String link = UrlConfig._ring_preloadLink;
        String[] s = link.split(" ");
        for (String k : s) {
            if (k.contains("http")) {
                link = k;
            }
        }
        _ring_loadVideo(link);

    }

    private void _ring_downloadTrack() {

        // Without permission a request is made. The download is retried from
        // onRequestPermissionsResult when code 38 is granted.
        if (!_ring_checkStoragePermission(38)) {
            return;
        }

        try {
            // With no post loaded yet, or with a null playUrl, the code below throws and the catch
            // only logs, so the tap has no effect.
            _ring_PostData.Music music = _ring_mediaDetailResponse.music;
            String trackAddress = music.playUrl;

            // Slashes become underscores so the name stays one path segment. For example, author
            // A/B and title X give "A_B - X". A null author or title appears as the text null.
            String trackName = (music.authorName + " - " + music.title)
                    .replace('/', '_').replace('\\', '_');

            // A playUrl containing mp3 anywhere, not only at the end, gets .mp3. All others get
            // .mp4.
            if (trackAddress.contains("mp3")) {
                trackName = trackName + ".mp3";
            } else {
                trackName = trackName + ".mp4";
            }

            // Compares the full name with its extension against the files in the tracks folder, so
            // a track already present is not fetched again.
            if (_ring_checkTrackExist(trackName)) {
                _ring_showToast(R.string._ring_track_already_loading);
                return;
            }

            //доожидаемся загрузки
            _ring_progress.setVisibility(View.VISIBLE);

            //задаем путь загрузки ВАЖНОЕ МЕСТО
            _ring_trackFile = new File(Environment.getExternalStoragePublicDirectory(Environment
                    .DIRECTORY_DOWNLOADS) + "/" + getString(R.string._ring_load_dir_name) + "/"
                    + trackName);

            // The file is also kept by download id below, for the completion receiver to tag.
            _ring_trackFileUri = Uri.fromFile(_ring_trackFile);

            //формируем загрузку
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(trackAddress))
                    .setTitle(getResources().getString(R.string._ring_app_name))
                    .setDescription(_ring_StringUtils._ring_prepStr("Dow_ring_nloading ") + trackName)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, trackName);

            // The destination URI set after this replaces the public-directory destination from
            // the builder, so the file lands in the subfolder named by _ring_load_dir_name.
            DownloadManager downloadManager = (DownloadManager)
                    _ring_baseActivity.getSystemService(Context.DOWNLOAD_SERVICE);

            //задаем путь загрузки ВАЖНОЕ МЕСТО
            request.setDestinationUri(_ring_trackFileUri);
            //стартуем загрузку
            long id = downloadManager.enqueue(request);
            // Keyed by the enqueue id because _ring_trackFile and _ring_mediaDetailResponse are
            // overwritten by the next download. Each completion still finds the values that were
            // current when its own download started.
            _ring_loadingFiles.put(id, _ring_trackFile);
            _ring_loadingPosts.put(id, _ring_mediaDetailResponse);
            //доожидаемся загрузки
            _ring_progress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the folder given by _ring_CommonUtils. A missing or unreadable folder makes listFiles
     * return null, which counts as not found.
     */
    public boolean _ring_checkTrackExist(String trackName) {
        String _ring_dirForCheck = _ring_CommonUtils._ring_getTracksDir(getBaseActivity());
        File[] fileListForCheck = new File(_ring_dirForCheck).listFiles();
        if (fileListForCheck != null && fileListForCheck.length > 0) {
            for (File fileN : fileListForCheck) {
                if (fileN.getName().equals(trackName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles each download-complete broadcast this fragment registered for in _ring_initView.
     */
    private final BroadcastReceiver _ring_videoDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //сохраняем мета данные после загрузки
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Removing the entries frees them. An id not in the maps, such as -1 when the extra is
            // missing, gives nulls, which the null check in _ring_storeTrackMetaData skips.
            _ring_storeTrackMetaData(_ring_loadingFiles.remove(id), _ring_loadingPosts.remove(id));
            //сообщение о загрузке; a failed download tells of the error instead
            Cursor download = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                    .query(new DownloadManager.Query().setFilterById(id));
            // A cursor with no row, as when the download entry is gone, is reported as a failure
            // just like any status other than successful.
            if (download.moveToFirst() && download.getInt(download.getColumnIndex(
                    DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                _ring_showToast(R.string._ring_track_loading);
            } else {
                _ring_showToast(R.string._ring_load_media_error);
            }
            download.close();

            // Only the latest download's fields are cleared. Other pending ids stay in the maps.
            _ring_trackFileUri = null;
            _ring_trackFile = null;

            // Re-enables the download button and hides the spinner shown by _ring_downloadTrack.
            _ring_setControlsEnabled(true);
            _ring_progress.setVisibility(View.INVISIBLE);

            // Refreshes the track list so the new file appears, once the list has registered.
            if (_ring_TracksListFragment._ring_playListUpdateListener != null) {
                _ring_TracksListFragment._ring_playListUpdateListener._ring_onPlayListUpdate(null);
            }

        }
    };

    /**
     * получаем решение пользователья, иним скачку
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        //если разрешение получено, обновляем плейлист
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A grant on either code, 38 or 40, refreshes the track list if it has registered a
            // listener.
            if (_ring_TracksListFragment._ring_playListUpdateListener != null) {
                _ring_TracksListFragment._ring_playListUpdateListener._ring_onPlayListUpdate(null);
            }
        }
        //скачиваем видео
        if (requestCode == 38) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Retries the download that was blocked. The post is still in
                // _ring_mediaDetailResponse.
                _ring_downloadTrack();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A denial on the download code asks again, unless the user chose not to be asked.
                _ring_checkStoragePermission(38);
            }
        }
    }

    private void _ring_loadVideo(String link) {
        // Keeps the last space-separated token containing the prepared marker, so shared text with
        // words around a link is reduced to the link. With no such token the whole text is used.
        String[] s = link.split(" ");
        for (String k : s) {
            if (k.contains(_ring_StringUtils._ring_prepStr("ht_ring_tp"))) {
                link = k;
            }
        }

        _ring_urlField.setText(link);
        //отмечая началб загрузки видимость progress bar
        _ring_progress.setVisibility(View.VISIBLE);
        _ring_cover.setVisibility(View.INVISIBLE);
        //отключаем кнопки
        _ring_setControlsEnabled(false);

        //обращаемся к серверу
        _ring_RestApiWorker worker = new _ring_RestApiWorker();
        // Each call makes a new worker and LiveData. Overlapping loads therefore each update the
        // screen, and the last reply to arrive wins.
        final LiveData<_ring_PostData> call = worker._ring_loadMediaPage(link);
        // Observed with the view's lifecycle, so a reply arriving after the view is destroyed is
        // not delivered.
        call.observe(getViewLifecycleOwner(), mediaResponse -> {
            // A null reply stores null, which makes _ring_showVideoData show an error toast and
            // _ring_showCover hide the spinner.
            _ring_mediaDetailResponse = mediaResponse;
            _ring_showVideoData(mediaResponse);
            _ring_showCover(mediaResponse);
            //активируем кнопки
            _ring_setControlsEnabled(true);
        });
    }

    private void _ring_showVideoData(_ring_PostData mediaResponse) {
        // _ring_mediaDetailResponse was just set to mediaResponse, so the first test is its null
        // check. On error the previous title and author stay on screen.
        if (_ring_mediaDetailResponse == null || mediaResponse.music == null) {
            _ring_showToast(R.string._ring_load_media_error);
            return;
        }
        try {
            _ring_title.setText(mediaResponse.music.title);
            _ring_author.setText(mediaResponse.music.authorName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * загрузка изображения из ссылки
     *
     * @param mediaResponse
     */
    private void _ring_showCover(_ring_PostData mediaResponse) {
        // With no music the spinner is hidden and the cover stays invisible, as _ring_loadVideo
        // left it.
        if (mediaResponse == null || mediaResponse.music == null) {
            _ring_progress.setVisibility(View.GONE);
            return;
        }

        try {
            CenterCrop centerCrop = new CenterCrop();
            // Center crop is applied to static images and, through the WebP transformation, to
            // animated WebP covers as well.
            Glide.with(_ring_baseActivity).load(mediaResponse.music.coverLarge).
                    optionalTransform(centerCrop).optionalTransform(WebpDrawable.class, new
                    WebpDrawableTransformation(centerCrop)).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                            _ring_progress.setVisibility(View.GONE);
                            // Returning false lets Glide go on with its default handling of the
                            // failure.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                            _ring_progress.setVisibility(View.GONE);
                            _ring_cover.setVisibility(View.VISIBLE);
                            //если загрузилась обложка трека, очищаем делипборд
                            _ring_CommonUtils._ring_clearClipData(_ring_baseActivity);
                            // Returning false lets Glide still set the image into _ring_cover.
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(_ring_cover);
        } catch (ArrayStoreException e) {
            //выкидывает когда в Массив попадает неверное значение, а так вроде все работает
        }
    }

    /**
     * метод "шьет" в метадату трека нужные данные
     * вытянутые из поста
     * данные используются библиотекой плеера
     *
     * @param _ring_trackFile
     * @param _ring_mediaDetailResponse
     */
    public static void _ring_storeTrackMetaData(File _ring_trackFile, _ring_PostData _ring_mediaDetailResponse) {
        // Does nothing when the post or its music is missing.
        if (_ring_mediaDetailResponse != null && _ring_mediaDetailResponse.music != null) {
            AudioFile f;
            try {
                // readMagic picks the format from the file's header bytes rather than its
                // extension, so the .mp3 or .mp4 name chosen earlier does not decide how the file
                // is read.
                f = AudioFileIO.readMagic(_ring_trackFile);
                Tag tag = f.getTagOrCreateAndSetDefault();
                //заполняем теги данными
                tag.setField(FieldKey.ARTIST, _ring_mediaDetailResponse.music.authorName);
                tag.setField(FieldKey.TITLE, _ring_mediaDetailResponse.music.title);
                tag.setField(FieldKey.ALBUM, _ring_mediaDetailResponse.music.album);
                // CUSTOM1 stores the thumbnail link after _ring_prepareTrackCoverUrl, so the cover
                // link travels with the file itself.
                tag.setField(FieldKey.CUSTOM1, _ring_CommonUtils._ring_prepareTrackCoverUrl
                        (_ring_mediaDetailResponse.music.coverThumb));

                // Writes the tags back into the file. A failure while reading, tagging or writing
                // is only logged, leaving the file untagged.
                f.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * методы проверяют буфер обмена на наличие ссыыли на пост
     * если ссылка есть - то переходим к постолучению видео
     *
     * @param context
     */
    private void _ring_checkLinkFromClipboard(Activity context, boolean showToast) {
        // Every exception is swallowed, so a clipboard check never breaks a tap or a resume.
        try {
            ClipboardManager manager = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));
            // showToast is true for taps and false for the automatic check after resume, so only
            // taps report an empty clipboard.
            if (manager == null || !manager.hasPrimaryClip() || manager.getPrimaryClip() == null) {
                if (showToast) {
                    _ring_showToast(R.string._ring_clipboard_empty);
                }
                return;
            }
            // Only the first item of the clip is examined.
            final ClipData.Item item = manager.getPrimaryClip().getItemAt(0);

            if (item != null && item.getText() != null) {
                // A matching text is loaded, and the clipboard is cleared at once so the same link
                // is not picked up again on the next resume.
                if (item.getText().toString().contains(_ring_StringUtils._ring_prepStr("ti_ring_ktok"))) {
                    _ring_loadVideo(item.getText().toString());
                    _ring_CommonUtils._ring_clearClipData(_ring_baseActivity);
                } else {
                    if (showToast) {
                        _ring_showToast(R.string._ring_clipboard_empty);
                    }
                }
            } else {
                if (showToast) {
                    _ring_showToast(R.string._ring_clipboard_empty);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs 220 ms after every resume, including a return from another app, and stays silent
        // when nothing is found.
        new Handler().postDelayed(() -> _ring_checkLinkFromClipboard(_ring_baseActivity, false),
                _ring_CHECK_CLIP_DELAY);
    }

    /****************************вспомогательные 2 метода
     ***************************/


    private void _ring_setControlsEnabled(boolean enable) {
        // Only the download button is toggled. The null check covers calls made before
        // _ring_initView has run.
        if (_ring_download != null) {
            _ring_download.setEnabled(enable);
        }
    }

    /**
     * вспомогательный  метод вызова
     * Toast сообщения по id ресурса
     *
     * @param resID
     */
    private void _ring_showToast(int resID) {
        // Cancelling the previous toast makes rapid messages replace each other instead of waiting
        // in turn.
        if (_ring_messageToast != null) {
            _ring_messageToast.cancel();
        }
        _ring_messageToast = _ring_CommonUtils._ring_showToast(resID, Toast.LENGTH_SHORT, _ring_baseActivity);
    }

}
