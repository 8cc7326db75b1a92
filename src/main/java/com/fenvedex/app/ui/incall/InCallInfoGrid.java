/*
 * A vertical LinearLayout that mirrors a BaseAdapter: on setAdapter and on every change notice it
 * drops all children and adds one view per item. terminate detaches the observer.
 */
package com.fenvedex.app.ui.incall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows one card per call of its adapter, rebuilt whenever the adapter changes.
 */
public class InCallInfoGrid extends LinearLayout {
    private BaseAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public InCallInfoGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    /**
     * Stops following the adapter.
     */
    public void terminate() {
        adapter.unregisterDataSetObserver(observer);
    }

    private void fill() {
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // convertView is null, so each rebuild asks the adapter for new views instead of
            // reusing the removed ones.
            addView(adapter.getView(i, null, this));
        }
    }
}
