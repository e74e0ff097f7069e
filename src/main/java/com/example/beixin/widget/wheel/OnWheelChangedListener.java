package com.example.beixin.widget.wheel;

/** Told each time the wheel's current item changes, while it turns. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
