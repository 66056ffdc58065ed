package net.dalridex.down._ring_net._ring_Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's own AppCompatImageView, as the layouts hold it.
 */
public class _ring_ImageView extends AppCompatImageView {

    public _ring_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
