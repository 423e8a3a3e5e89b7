package com.pelnovio.suarakicauburunglengkap;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A {@link GridLayoutManager} that adjusts its span count so that the column width comes close
 * to a width derived from the display.
 */
public class ColumnGridLayoutManager
        extends
            GridLayoutManager
{
    /** Current span count. */
    protected int spanCount;
    /** {@link RecyclerView} for which this LayoutManager is being used. */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);


    /**
     * Construct a ColumnGridLayoutManager instance.
     *
     * @param context {@link Context} passed to {@link GridLayoutManager}.
     * @param spanCount initial number of columns; it is used as the lowest candidate when the
     *                  span count is recalculated.
     */
    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }


    /**
     * Use the width of the {@link RecyclerView} to calculate the most useful span count.
     * If the width of the {@link RecyclerView} for this LayoutManager is not yet available,
     * the given spanCount is returned and the calculation is repeated after layout.
     *
     * @param spanCount FALLBACK span count, also the lowest candidate
     * @return spanCount to be used for grid layout
     */
    protected final int calculateSpanCount(int spanCount) {
        // Held weakly so this manager does not keep a detached RecyclerView alive. Before attach
        // and after detach the fallback count is used.
        RecyclerView recyclerView = this.recyclerRef.get();

        if (recyclerView == null) {
            return spanCount;
        }
        // Each call made at zero width adds one listener, which removes itself on its first layout
        // pass.
        if (recyclerView.getWidth() == 0) {
            // The RecyclerView's width is not yet established, so set up a layout listener that
            // will reset the layout manager's spanCount when the view's width is available.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new SpanCountUpdater(recyclerView)
                );
            return spanCount;
        }

        Context context = recyclerView.getContext();
        if (DisplayHelper.useAdaptiveColumns(context)) {
            int recyclerViewWidth = recyclerView.getWidth();
            // calculate an initial sample span width:
            int spanWidth = DisplayHelper.getScreenWidth(context) / spanCount;

            /* Try up to nine span counts, starting at the fallback, and use the one whose column
             * width is closest to spanWidth. Stop early once the difference starts growing.
             */
            final int lowestAcceptableSpanCount = spanCount;
            int bestSpanWidthDifference = Integer.MAX_VALUE;
            int adjustedSpanCount = lowestAcceptableSpanCount;
            int previousSpanWidthDifference = Integer.MAX_VALUE;
            for (int i = 0; i < 9; i++) {
                int potentialSpanCount = lowestAcceptableSpanCount + i;
                int spanWidthDifference = Math.abs(recyclerViewWidth / potentialSpanCount - spanWidth);
                if (spanWidthDifference < bestSpanWidthDifference) {
                    bestSpanWidthDifference = spanWidthDifference;
                    adjustedSpanCount = potentialSpanCount;
                } else if (spanWidthDifference > previousSpanWidthDifference) {
                    break;
                }
                previousSpanWidthDifference = spanWidthDifference;
            }

            return adjustedSpanCount;
        } else {
            return spanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerRef = new WeakReference<>(view);
        // The current count is the lowest candidate, so repeated recalculations never lower it.
        setSpanCount(calculateSpanCount(this.spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keeps the field equal to the count last applied, which the next recalculation starts
        // from.
        this.spanCount = spanCount;
    }


    /**
     * Recalculates the span count once the {@link RecyclerView} has been laid out.
     */
    protected final class SpanCountUpdater
            implements
                ViewTreeObserver.OnGlobalLayoutListener
    {
        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Pre-16 platforms only have the older removal name. Removing first makes the listener
            // run once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager)this.recyclerView.getLayoutManager())
                .setSpanCount(calculateSpanCount(spanCount));
        }
    }
}
