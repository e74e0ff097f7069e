package com.example.beixin.widget.wheel.adapter;

import android.content.Context;

import com.example.beixin.widget.wheel.adapters.WheelViewAdapter;

import java.util.List;

/** A wheel adapter over a list; subclasses say how an item reads. */
public abstract class WheelListAdapter<T> implements WheelViewAdapter {
    private final List<T> items;

    public WheelListAdapter(Context context, List<T> items) {
        this.items = items;
    }

    public T getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
