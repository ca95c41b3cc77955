package com.dravaren.vtbrsdk.audio.base;

/**
 * Holds a value set from another thread.
 */
class ObjectWrapper<T> {
    private volatile T value;

    void set(T value) {
        this.value = value;
    }

    T get() {
        return value;
    }
}
