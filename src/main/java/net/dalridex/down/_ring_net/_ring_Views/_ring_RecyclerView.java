package net.dalridex.down._ring_net._ring_Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's own RecyclerView, as the layouts hold it.
 */
public class _ring_RecyclerView extends RecyclerView {

    public _ring_RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
