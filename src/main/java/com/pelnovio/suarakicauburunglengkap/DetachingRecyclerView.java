/*
 * Clears its adapter whenever the list is detached from a window. Passing true to swapAdapter also
 * removes and recycles the views already laid out. Otherwise it behaves as a plain RecyclerView
 * built through the three standard constructors.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Release the adapter so it does not outlive the view
        swapAdapter(null, true);
    }
}
