/*
 * Keeps the hosting activity in a field from onViewCreated onward, for subclasses that need a
 * Context.
 */
package net.dalridex.down.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class _ring_BaseFragment extends Fragment {

    /**
     * Null until onViewCreated runs, so subclasses must read it only after calling
     * super.onViewCreated.
     */
    protected Activity _ring_baseActivity;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _ring_baseActivity = getActivity();
    }

    public Activity getBaseActivity() {
        return _ring_baseActivity;
    }


}
