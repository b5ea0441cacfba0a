/*
 * A single lazily created instance wraps one subject. post pushes any object into it, and
 * toObservable filters the stream by type.
 */
package com.milelix.recovery.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus on RxJava 1. Subscribers only see events posted after they subscribe.
 */
public class RxBus {

    /**
     * volatile makes the double-checked lock publish a fully built instance.
     */
    private static volatile RxBus instance;
    /**
     * SerializedSubject lets post be called from several threads at once.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
