package com.dravaren.basesdk.network.base;

import com.dravaren.basesdk.service.base.BaseEntityT;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Turns a server reply into success (code 0) or failure (any other code, with the server's
 * message). A request that fails without a reply reports its HTTP status, or -1.
 */
public abstract class BaseObserver<T> implements Observer<BaseEntityT<T>> {
    private long startAtMillis;

    /**
     * When the request was subscribed, in epoch milliseconds.
     */
    public long getStartAtMillis() {
        return startAtMillis;
    }

    @Override
    public void onSubscribe(Disposable d) {
        startAtMillis = System.currentTimeMillis();
    }

    @Override
    public void onNext(BaseEntityT<T> entity) {
        if (entity.getCode() == 0) {
            onSuccess(entity, System.currentTimeMillis() - startAtMillis);
        } else {
            onFailure(entity.getCode(), entity.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e instanceof HttpException ? ((HttpException) e).code() : -1, e.getMessage());
    }

    @Override
    public void onComplete() {
    }

    /**
     * @param procTime milliseconds from subscription to the reply
     */
    protected abstract void onSuccess(BaseEntityT<T> entity, long procTime);

    protected abstract void onFailure(int code, String msg);
}
