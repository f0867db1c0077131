package com.transsion.widgetslib.util;

import java.util.function.Supplier;

/**
 * A value made on first use by its supplier, then kept (a null result is asked for again).
 */
public class Singleton<T> {
    private final Supplier<T> mCreator;
    private volatile T mInstance;

    public Singleton(Supplier<T> creator) {
        mCreator = creator;
    }

    public T get() {
        T instance = mInstance;
        if (instance == null) {
            synchronized (this) {
                instance = mInstance;
                if (instance == null) {
                    instance = mCreator.get();
                    mInstance = instance;
                }
            }
        }
        return instance;
    }
}
