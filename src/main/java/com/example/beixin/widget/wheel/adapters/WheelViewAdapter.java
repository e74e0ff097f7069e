package com.example.beixin.widget.wheel.adapters;

/** What a WheelView shows: a number of items, each as text. */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
