package com.example.beixin.widget.wheel;

/** Told when the wheel's current item changes. */
public interface OnItemSelectedListener {
    void onItemSelected(WheelView wheel, int oldValue, int newValue);
}
