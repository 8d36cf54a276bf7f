/*
 * Sorts each Retrofit answer into one outcome. A non-2xx status, an empty body, a timeout or
 * another error becomes a toast or a retry event; body code 1 reaches the subclass's onData; code
 * 426 becomes the update event. Reward result codes are posted to RxBus before the body code is
 * looked at. Texts come from StatusMessages.messages keyed by the code as text, falling back to
 * the server's msg or to the generic server error entry.
 */
package com.cyrenex.enjoynews.http

import android.content.Context
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseResponse
import com.cyrenex.enjoynews.status.StatusMessages
import com.cyrenex.enjoynews.util.NetworkUtils
import com.cyrenex.enjoynews.util.RxBus
import com.cyrenex.enjoynews.util.ToastUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.Response
import java.net.SocketTimeoutException

// Top level, not in a companion object: a companion's receiver would shadow `this` in the
// constructor arguments of subclasses (HistoryFragment passes `this`, its context).
private const val SUCCESS_CODE = 1
// The server's answer to an app code (RequestInterceptor) it no longer serves, as in HTTP 426
// Upgrade Required.
private const val APP_OUTDATED_CODE = 426
/**
 * The key of the generic error text; every !! on messageOf below assumes the table holds it.
 */
private const val SERVER_ERROR_CODE = -1

/**
 * Hands the data of a successful response to onData and answers every other outcome itself:
 * toasts, or events on RxBus. Subscribe it on the main thread, since it shows toasts.
 */
abstract class ResponseObserver<T : DataModel>(private val context: Context) : Observer<Response<BaseResponse<T>>> {

    /**
     * Called for body code 1, also when the body carries no data.
     */
    abstract fun onData(response: T?)

    /**
     * No Disposable is kept, so this observer never cancels itself; any cancelling lies with the
     * subscriber.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(response: Response<BaseResponse<T>>) {
        val body = response.body()
        // Both failures report the HTTP code: a 500 with an empty body looks up "500" and falls
        // back to the generic text.
        if (!response.isSuccessful || body == null) {
            onHttpError(response.code())
            return
        }
        // A reward outcome (1: limit reached, 2: already rewarded) goes to the open article or
        // video.
        if (body.result == StatusMessages.Code.rewardLimitedCode || body.result == StatusMessages.Code.alreadyRewardedCode) {
            // Posted before the code switch, so the event goes out whatever body.code is, and
            // onData or a toast still follows.
            RxBus.getInstance()?.post(StatusMessages.Code(body.result))
        }
        // An unknown code without a table entry shows the server's msg; for example, code 7 with
        // no "7" key toasts body.msg.
        when (body.code) {
            SUCCESS_CODE -> onData(body.data)
            // SplashActivity answers with the update dialog.
            APP_OUTDATED_CODE -> RxBus.getInstance()?.post(StatusMessages.ResponseEvent())
            else -> ToastUtils.showToast(context, messageOf(body.code) ?: body.msg)
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        when {
            !NetworkUtils.isNetworkAvailable(context) ->
                ToastUtils.showToast(context, context.getString(R.string.msg_network_unavailable))
            // Checked after the network test, so a timeout while offline shows the offline toast
            // rather than a retry.
            e is SocketTimeoutException -> onHttpError(HttpStatusCodes.timeoutCode)
            else -> ToastUtils.showToast(context, messageOf(SERVER_ERROR_CODE)!!)
        }
    }

    override fun onComplete() {}

    /**
     * A timeout asks the visible list to retry; any other code is shown.
     */
    private fun onHttpError(code: Int) {
        if (code == HttpStatusCodes.timeoutCode) {
            RxBus.getInstance()?.post(StatusMessages.RetryEvent())
        } else {
            ToastUtils.showToast(context, messageOf(code) ?: messageOf(SERVER_ERROR_CODE)!!)
        }
    }

    /**
     * The code is looked up as decimal text, so 426 is looked up as "426"; the result is null when
     * the table lacks the key.
     */
    private fun messageOf(code: Int): String? = StatusMessages.messages[code.toString()]
}
