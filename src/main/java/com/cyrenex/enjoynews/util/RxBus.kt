package com.cyrenex.enjoynews.util

import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

class RxBus {

    companion object {

        @Volatile
        private var sInstance: RxBus? = null

        fun getInstance(): RxBus? {
            if (sInstance == null) {
                synchronized(RxBus::class.java) {
                    if (sInstance == null) {
                        sInstance = RxBus()
                    }
                }
            }
            return sInstance
        }
    }

    private var mBus: Relay<Any>?

    init {
        mBus = PublishRelay.create<Any>().toSerialized()
    }

    fun post(event: Any) {
        mBus!!.accept(event)
    }

    /**
     * Emits only posted events that are instances of eventType, subclasses included.
     */
    fun <T> toObservable(eventType: Class<T>): Observable<T> {
        return mBus!!.ofType(eventType)
    }

    /**
     * @param eventType event types you want to observe
     * @param scheduler RxJava scheduler,default= AndroidSchedulers.mainThread(),if you don't want to pass this parameter
     * @param onError  default = Functions.ON_ERROR_MISSING,don't pass if you don't want
     * @param onComplete default = Functions.EMPTY_ACTION, don't pass if you don't want
     * @param onSubscribe default = Functions.emptyConsumer(),don't pass if you don't want
     */
    fun <T> subscribe(eventType: Class<T>,
                      scheduler: Scheduler = AndroidSchedulers.mainThread(),
                      onNext: Consumer<T>,
                      onError: Consumer<in Throwable> =  Functions.ON_ERROR_MISSING,
                      onComplete: Action =  Functions.EMPTY_ACTION,
                      onSubscribe: Consumer<in Disposable> =  Functions.emptyConsumer()) : Disposable
                     {
        // Callbacks run on scheduler, the main thread by default. Dispose the returned Disposable
        // to stop receiving. With the default onError, errors go to RxJavaPlugins.onError.
        return this
                .toObservable<T>(eventType)
                .observeOn(scheduler)
                .subscribe(onNext,onError,onComplete,onSubscribe)
    }


}
