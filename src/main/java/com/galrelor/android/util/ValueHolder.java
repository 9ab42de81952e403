package com.galrelor.android.util;

/**
 * Holds a value that is set after it is captured, e.g. by an anonymous class.
 */
public class ValueHolder<T> {
    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public boolean has() {
        return value != null;
    }
}
