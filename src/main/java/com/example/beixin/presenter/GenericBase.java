package com.example.beixin.presenter;

public abstract class GenericBase<T> {
    /** Lets go of what the presenter holds; called when its screen closes. */
    public void release() {
    }
}
