package net.dalridex.down._ring_net._ring_Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's own AppCompatTextView, as the layouts hold it.
 */
public class _ring_Text extends AppCompatTextView {

    public _ring_Text(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
