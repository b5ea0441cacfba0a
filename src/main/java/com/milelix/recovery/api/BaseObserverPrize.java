package com.milelix.recovery.api;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Splits a ResultPrize reply into onSuccess (code 1) and onError (any other code, with the
 * server's msg). Transport and parse failures arrive in onError with code -1.
 */
public abstract class BaseObserverPrize<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        ResultPrize<?> result = (ResultPrize<?>) t;
        if (result.code == 1) {
            onSuccess(t);
        } else {
            onError(result.code, result.msg);
        }
    }

    @Override
    public void onError(Throwable e) {
        onError(-1, "網絡異常，請稍後再試");
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onError(int code, String msg);
}
