package com.example.belvavio.model;

import com.google.gson.annotations.Expose;

/**
 * The envelope of every server answer: the payload sits under "data".
 */
public class BaseModel<T> {
    @Expose
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
