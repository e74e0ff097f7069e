package com.example.beixin.presenter;

public abstract class GenericBase<T> {
}
