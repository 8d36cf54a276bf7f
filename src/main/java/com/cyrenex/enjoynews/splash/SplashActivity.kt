/*
 * Runs the startup steps in a fixed chain before opening the main screen. initView requests the
 * phone-state permission. That stream's doFinally starts the auth request, the auth stream's
 * doFinally starts ad loading, and the ad stream's doFinally opens MainActivity and finishes this
 * activity. Each step starts when the one before completes, fails or is disposed, so a failure or
 * skip never stops the chain. Every subscription goes into the base activity's disposables. A
 * ResponseEvent delivered to onEvent shows an update prompt.
 */
package com.cyrenex.enjoynews.splash

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.ad.b.AdManager
import com.cyrenex.enjoynews.base.BaseActivity
import com.cyrenex.enjoynews.http.ApiHolder
import com.cyrenex.enjoynews.http.ApiRequests
import com.cyrenex.enjoynews.http.AuthResponse
import com.cyrenex.enjoynews.http.ResponseObserver
import com.cyrenex.enjoynews.java.MarketLauncher
import com.cyrenex.enjoynews.main.MainActivity
import com.cyrenex.enjoynews.status.StatusMessages
import com.cyrenex.enjoynews.util.AppLogger
import com.cyrenex.enjoynews.util.PrefsUtils
import com.cyrenex.enjoynews.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {
    /**
     * Set in initView. While null, requestPhonePermission's safe calls subscribe to nothing, so
     * requestAuth is never reached.
     */
    private var rxPermissions: RxPermissions? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        rxPermissions = RxPermissions(this)
        requestPhonePermission()
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    private fun loadAds() {
        // take(2) completes after two emissions at most. timeout fails the stream if 20 seconds
        // pass before an emission. The failure goes to ErrorConsumer, and doFinally still opens
        // the main screen either way.
        val adDisposable = AdManager.instance.loadAd(applicationContext)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .take(2)
                .timeout(20, TimeUnit.SECONDS)
                .doOnSubscribe {
                    val view = findViewById<TextView>(R.id.notice)
                    view.text = "拉取广告。。。"
                }
                .doFinally {
                    // The timeout error is emitted off the main thread, so the text update and
                    // navigation are posted to the UI thread.
                    runOnUiThread {
                        val view = findViewById<TextView>(R.id.notice)
                        view.text = "拉取广告完毕。。。"
                        openMainActivity()
                    }
                }
                .subscribe(AdsLoadedConsumer, ErrorConsumer)
        disposables.add(adDisposable)
    }

    private fun openMainActivity() {
        startActivity(Intent(applicationContext, MainActivity::class.java))
        finish()
    }

    /**
     * 请求电话权限
     */
    private fun requestPhonePermission() {
        // Disposing in doOnSubscribe when the permission is already granted skips the prompt.
        // Because doFinally sits upstream, that disposal still triggers requestAuth.
        val permissionDisposable = rxPermissions?.request(Manifest.permission.READ_PHONE_STATE)
                ?.doFinally { requestAuth() }
                ?.doOnSubscribe { disposable ->
                    run {
                        AppLogger.logWarning("权限申请")
                        if (rxPermissions?.isGranted(Manifest.permission.READ_PHONE_STATE) == true) {
                            disposable?.dispose()
                        }
                    }
                }
                ?.subscribe { result ->
                    run {
                        AppLogger.logWarning("result $result")
                        // A refusal only shows a warning dialog. The startup chain goes on
                        // regardless.
                        if (!result) {
                            ToastUtils.createAlertDialog(this,
                                    "注意",
                                    "拒絕電話權限可能影響您部分功能的使用，請在必要時授予它")
                                    .setPositiveButton("確定", DialogDismissListener)
                                    .show()
                        }
                    }
                }
        if (permissionDisposable != null) disposables.add(permissionDisposable)
    }

    /**
     * The call runs on the IO scheduler and delivers on the main thread. loadAds runs through
     * doFinally after success, failure or the disposal below.
     */
    private fun requestAuth() {
        val authObservable = ApiHolder.api
                .getAuth(ApiRequests.getAuthParams(this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { loadAds() }
                .doOnSubscribe { disposable ->
                    run {
                        // an authorized user without the phone permission skips the request
                        if (PrefsUtils.getBoolean("user_auth_")) {
                            if (rxPermissions?.isGranted(Manifest.permission.READ_PHONE_STATE)?.not()!!) {
                                disposable?.dispose()
                            }
                        }
                    }
                }

        authObservable.subscribe(object : ResponseObserver<AuthResponse>(applicationContext) {
            override fun onData(response: AuthResponse?) {
                // The stored "user_auth_" flag is what the next launch's doOnSubscribe check
                // reads. The icon and name are written only when isUser is true.
                if (response != null) {
                    PrefsUtils.putInt("device_id", response.uid)
                    PrefsUtils.putBoolean("user_auth_", response.isUser)
                    if (response.isUser) {
                        PrefsUtils.putString("user_icon", response.icon!!)
                        PrefsUtils.putString("user_name", response.name!!)
                    }
                }

                // This runs even when the response is null, so the notice always moves past its
                // loading text.
                val view = findViewById<TextView>(R.id.notice)
                view.text = "初始化完畢。。。"
            }
        })
    }

    /**
     * The positive button closes the dialog and opens the store page for this app's own package
     * name. The negative button only dismisses.
     */
    override fun onEvent(event: StatusMessages.Event) {
        if (event is StatusMessages.ResponseEvent) {
            ToastUtils.createAlertDialog(this, "注意", "為了您更好地體驗軟體，請去Google Play商店更新最新版本")
                    .setPositiveButton("立刻下載") { di, _ ->
                        di.dismiss()
                        MarketLauncher.openMarket(applicationContext, packageName, false)
                    }
                    .setNegativeButton("稍等一會", DialogDismissListener)
                    .show()
        }
    }

    override fun isEventEnabled(): Boolean {
        return true
    }

    /**
     * Errors, including the ad timeout, are only printed. Navigation still happens through
     * doFinally.
     */
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * The adapters decide on ad insertion from AdManager.instance.adLoaded, not from this value,
     * which is only logged.
     */
    private object AdsLoadedConsumer : Consumer<Boolean> {
        override fun accept(loaded: Boolean?) {
            AppLogger.logWarning("Got ads $loaded")
        }
    }
}
