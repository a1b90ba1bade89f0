/*
 * Keeps a BaseAdapter's items in one list that setData replaces while notifying observers; each
 * position doubles as its item id.
 */
package com.brimerex.ui.list;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list; subclasses give getView.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {
    private List<T> mData = new ArrayList<T>();

    public void setData(List<T> data) {
        // The given list itself is kept, not copied; null becomes an empty list.
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
