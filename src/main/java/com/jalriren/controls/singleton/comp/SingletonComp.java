package com.jalriren.controls.singleton.comp;

import com.jalriren.controls.singleton.SingletonDataStore;

import java.io.Serializable;

/**
 * Base class for components used in SingletonDataStore
 * It is created for splitting a huge component into several
 * others
 */

public class SingletonComp implements Serializable {
    /**
     * Transient: after deserialization this is null until init() runs again.
     */
    protected transient SingletonDataStore singletonDataStore;

    protected void init(SingletonDataStore singletonDataStore){
        this.singletonDataStore = singletonDataStore;
    }
}
