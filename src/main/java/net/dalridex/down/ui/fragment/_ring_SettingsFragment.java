/*
 * Shows the settings screen: it fills the version and download-folder labels from formatted string
 * resources, then sets the folder row to open a content chooser and the privacy link to open a
 * viewer for the privacy URL.
 */
package net.dalridex.down.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.dalridex.down.R;
import net.dalridex.down.utils._ring_CommonUtils;

public class _ring_SettingsFragment extends _ring_BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout._ring_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because _ring_initView looks views up through
        // getView(), which returns the inflated root only after onCreateView has returned.
        _ring_initView();
    }

    private void _ring_initView() {
        ((TextView) getView().findViewById(R.id._ring_app_version)).setText(String.format(getString(R.string._ring_app_version), "16.0"));
        ((TextView) getView().findViewById(R.id._ring_tv_folder)).setText(String.format(getString(R.string._ring_download_dir), getString(R.string._ring_load_dir_name)));
        getView().findViewById(R.id._ring_cl_folder).setOnClickListener((View v) -> {
            _ring_openFolder();
        });
        getView().findViewById(R.id._ring_privacy_link).setOnClickListener((View v) -> {
            _ring_openPrivacy();
        });
    }


    public void _ring_openPrivacy() {
        // Failures such as a malformed URL or no installed app able to view it are caught and only
        // logged.
        try {
            String url = getString(R.string._ring_privacy_url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            getActivity().startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void _ring_openFolder() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The tracks directory path is parsed as the data URI and paired with an audio MIME type,
        // so the request targets apps that return audio content.
        Uri uri = Uri.parse(_ring_CommonUtils._ring_getTracksDir(getActivity()));
        intent.setDataAndType(uri, "audio/*");
        // Wrapping in a chooser makes the system show its app picker titled "Open" every time.
        startActivity(Intent.createChooser(intent, "Open"));
    }
}
