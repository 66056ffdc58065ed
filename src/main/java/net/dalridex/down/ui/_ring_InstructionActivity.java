package net.dalridex.down.ui;

import android.os.Bundle;

import net.dalridex.down.R;

/**
 * How-to screen: tells how to get a track from a post's link.
 */
public class _ring_InstructionActivity extends _ring_BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._ring_activity_instruction);
    }
}
