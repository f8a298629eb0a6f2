package com.fenradex.vouch365.Common;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a list's items to its start/end (Gravity.START/END for horizontal lists, TOP/BOTTOM for
 * vertical ones); any other gravity snaps to the centre. Unless enableSnapLastItem is set, nothing
 * snaps once the last item (first for END/BOTTOM) is fully shown, so the list can reach its end.
 * The listener, when given, hears the position snapped to.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    public interface SnapListener {
        void onSnap(int position);
    }

    private final int gravity;
    private final boolean enableSnapLastItem;
    private final SnapListener listener;
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;
    private int lastSnappedPosition = RecyclerView.NO_POSITION;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() != null) {
                View snapView = findSnapView(recyclerView.getLayoutManager());
                if (snapView != null) {
                    int position = recyclerView.getChildAdapterPosition(snapView);
                    if (position != RecyclerView.NO_POSITION && position != lastSnappedPosition) {
                        lastSnappedPosition = position;
                        listener.onSnap(position);
                    }
                }
            }
        }
    };

    public GravitySnapHelper(int gravity, boolean enableSnapLastItem, SnapListener listener) {
        this.gravity = gravity;
        this.enableSnapLastItem = enableSnapLastItem;
        this.listener = listener;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        if (recyclerView != null && listener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        super.attachToRecyclerView(recyclerView);
    }

    private boolean snapsToStart() {
        return gravity == Gravity.START || gravity == Gravity.LEFT || gravity == Gravity.TOP;
    }

    private boolean snapsToEnd() {
        return gravity == Gravity.END || gravity == Gravity.RIGHT || gravity == Gravity.BOTTOM;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (!snapsToStart() && !snapsToEnd()) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper helper = getHorizontalHelper(layoutManager);
            out[0] = snapsToStart() ? distanceToStart(targetView, helper) : distanceToEnd(targetView, helper);
        }
        if (layoutManager.canScrollVertically()) {
            OrientationHelper helper = getVerticalHelper(layoutManager);
            out[1] = snapsToStart() ? distanceToStart(targetView, helper) : distanceToEnd(targetView, helper);
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager) || (!snapsToStart() && !snapsToEnd())) {
            return super.findSnapView(layoutManager);
        }
        OrientationHelper helper = layoutManager.canScrollHorizontally()
                ? getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager);
        return snapsToStart()
                ? findStartView((LinearLayoutManager) layoutManager, helper)
                : findEndView((LinearLayoutManager) layoutManager, helper);
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private int distanceToEnd(View targetView, OrientationHelper helper) {
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    private View findStartView(LinearLayoutManager layoutManager, OrientationHelper helper) {
        int firstChild = layoutManager.findFirstVisibleItemPosition();
        if (firstChild == RecyclerView.NO_POSITION) {
            return null;
        }
        boolean lastItemShown = layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
        if (lastItemShown && !enableSnapLastItem) {
            return null;
        }
        View child = layoutManager.findViewByPosition(firstChild);
        if (child == null) {
            return null;
        }
        if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0) {
            return child;
        }
        if (lastItemShown) {
            return null;
        }
        return layoutManager.findViewByPosition(firstChild + 1);
    }

    private View findEndView(LinearLayoutManager layoutManager, OrientationHelper helper) {
        int lastChild = layoutManager.findLastVisibleItemPosition();
        if (lastChild == RecyclerView.NO_POSITION) {
            return null;
        }
        boolean firstItemShown = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
        if (firstItemShown && !enableSnapLastItem) {
            return null;
        }
        View child = layoutManager.findViewByPosition(lastChild);
        if (child == null) {
            return null;
        }
        int visibleWidth = helper.getTotalSpace() - helper.getDecoratedStart(child);
        if (visibleWidth >= helper.getDecoratedMeasurement(child) / 2) {
            return child;
        }
        if (firstItemShown) {
            return null;
        }
        return layoutManager.findViewByPosition(lastChild - 1);
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
