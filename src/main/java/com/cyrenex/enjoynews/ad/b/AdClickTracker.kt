/*
 * Reports ad clicks to the server and turns the reply into reward toasts. Each of the five report
 * methods follows the same path. It gets the application context from App.instance and returns
 * silently if that is absent. It reads its own click parameters, sends reportAdClick on the io
 * scheduler and observes on the main thread. parseRewardResponse then decides from the body's code
 * whether the response reaches the observer built by createRewardObserver, which shows the coin
 * reward. No subscription is kept, so requests cannot be cancelled from here.
 */
package com.cyrenex.enjoynews.ad.b

import android.content.Context
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseResponse
import com.cyrenex.enjoynews.http.ApiHolder
import com.cyrenex.enjoynews.http.ApiRequests
import com.cyrenex.enjoynews.http.ResponseObserver
import com.cyrenex.enjoynews.http.RewardResponse
import com.cyrenex.enjoynews.main.App
import com.cyrenex.enjoynews.util.AppLogger
import com.cyrenex.enjoynews.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * 统一 AD 点击事件及奖励处理
 */
object AdClickTracker {

    fun reportBannerClick() {
        AppLogger.logWarning("click du banner")
        val app = App.instance ?: return
        val context = app.applicationContext ?: return
        // If no banner click parameters are available, the !! throws a NullPointerException here,
        // before any request is sent; the other report methods do the same with their own
        // parameters.
        val params = ApiRequests.getBannerClickParams()!!
        ApiHolder.api.reportAdClick(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { response -> parseRewardResponse(context, response) }
            .subscribe(createRewardObserver(context))
    }

    fun reportNativeClick() {
        AppLogger.logWarning("click du native")
        val app = App.instance ?: return
        val context = app.applicationContext ?: return
        val params = ApiRequests.nativeClickParams!!
        ApiHolder.api.reportAdClick(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { response -> parseRewardResponse(context, response) }
            .subscribe(createRewardObserver(context))
    }

    fun reportAdmobClick() {
        AppLogger.logWarning("click admob")
        val app = App.instance ?: return
        val context = app.applicationContext ?: return
        val params = ApiRequests.admobClickParams!!
        ApiHolder.api.reportAdClick(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { response -> parseRewardResponse(context, response) }
            .subscribe(createRewardObserver(context))
    }

    fun reportInterstitialClick() {
        val app = App.instance ?: return
        val context = app.applicationContext ?: return
        val params = ApiRequests.getInterstitialClickParams()!!
        ApiHolder.api.reportAdClick(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { response -> parseRewardResponse(context, response) }
            .subscribe(createRewardObserver(context))
    }

    fun reportThirdPartyClick() {
        val app = App.instance ?: return
        val context = app.applicationContext ?: return
        val params = ApiRequests.thirdPartyClickParams!!
        ApiHolder.api.reportAdClick(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { response -> parseRewardResponse(context, response) }
            .subscribe(createRewardObserver(context))
    }

    /**
     * Example: code 1 forwards the response unchanged. Code 2 shows the reward-limited toast. Code
     * 0 or a missing body returns Observable.never(), which emits nothing and never terminates, so
     * no reward toast appears.
     */
    private fun parseRewardResponse(context: Context, response: Response<BaseResponse<RewardResponse>>): Observable<Response<BaseResponse<RewardResponse>>> {
        val code = response.body()?.code
        AppLogger.logWarning("code $code, coin ${response.body()?.data?.coins}")
        return if (code != null && code == 1) {
            Observable.just(response)
        } else {
            if (code != null && code == 2) {
                ToastUtils.showCustomToast(context, context.getString(R.string.msg_reward_limited))
            }
            Observable.never()
        }
    }

    /**
     * A new observer is built for each request and keeps the context it was given; onData returns
     * without a toast when the data or its coins are null.
     */
    private fun createRewardObserver(context: Context): ResponseObserver<RewardResponse> {
        return object : ResponseObserver<RewardResponse>(context) {
            override fun onData(response: RewardResponse?) {
                val amount = response?.coins?.toInt() ?: return
                ToastUtils.showRewardToast(context, amount)
            }
        }
    }
}
