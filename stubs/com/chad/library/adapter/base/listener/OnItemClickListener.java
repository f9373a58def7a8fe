/*
 * Replacement for BaseRecyclerViewAdapterHelper (not served): OnItemClickListener, a RecyclerView
 * touch listener that reports a tap on a BaseQuickAdapter row (not on its empty or footer views)
 * with the row's position; only the members this app calls.
 */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector detector;

    public abstract void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        if (detector == null) {
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent tap) {
                    View child = rv.findChildViewUnder(tap.getX(), tap.getY());
                    BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
                    int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
                    if (position >= 0 && position < adapter.getData().size()) {
                        SimpleOnItemClick(adapter, child, position);
                    }
                    return false;
                }
            });
        }
        detector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
