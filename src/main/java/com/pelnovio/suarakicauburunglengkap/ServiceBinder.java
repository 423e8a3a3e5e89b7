package com.pelnovio.suarakicauburunglengkap;

import android.os.Binder;

/** Hands a bound client the service itself; the client and the service share a process. */
public class ServiceBinder<T> extends Binder {
    private final T service;

    ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
