package com.gallalio.wheelsample.com.gallalio.wheelview.adapter;

import java.util.List;

/**
 * A WheelAdapter over a list of items: the count is the list's size, and subclasses draw each
 * item.
 */
public abstract class WheelArrayAdapter<T> implements WheelAdapter {
    private final List<T> items;

    public WheelArrayAdapter(List<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
