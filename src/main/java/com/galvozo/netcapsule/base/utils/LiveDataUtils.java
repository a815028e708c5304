package com.galvozo.netcapsule.base.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

public class LiveDataUtils {
    /**
     * A LiveData that follows the source while observed and that can't be set from outside.
     */
    public static <T> LiveData<T> copy(LiveData<T> source) {
        MediatorLiveData<T> copy = new MediatorLiveData<>();
        copy.addSource(source, copy::setValue);
        return copy;
    }
}
