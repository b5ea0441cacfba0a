package com.milelix.recovery.api;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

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
        if (t instanceof ResultPrize) {
            ResultPrize<?> result = (ResultPrize<?>) t;
            if (result.code == 1) {
                onSuccess(t);
            } else {
                onError(result.code, result.msg);
            }
        } else {
            onError(-1, "數據異常，請稍後再試");
        }
    }

    @Override
    public void onError(Throwable e) {
        String msg;
        if (e instanceof HttpException) {
            msg = "網絡異常，請稍後再試（" + ((HttpException) e).code() + "）";
        } else if (e instanceof SocketTimeoutException) {
            msg = "網絡超時，請稍後再試";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            msg = "網絡連接失敗，請檢查網絡";
        } else if (e instanceof JsonParseException) {
            msg = "數據解析異常，請稍後再試";
        } else {
            msg = "網絡異常，請稍後再試" + (e.getMessage() == null ? "" : "：" + e.getMessage());
        }
        onError(-1, msg);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onError(int code, String msg);
}
