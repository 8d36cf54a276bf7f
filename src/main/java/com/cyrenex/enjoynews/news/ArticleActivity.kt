/*
 * Shows one news article passed in the launching intent. Its HTML body goes into a WebView built
 * at runtime, recommended articles fill a RecyclerView, and a toggle sends collect or uncollect
 * requests. Once the page reports full progress, a 15-second countdown drives the reward widget,
 * and when the countdown ends it requests a reward. Three Boolean delegated properties tie state
 * to the UI: the collected flag restyles the toggle, the pause flag saves and resumes the
 * countdown across onPause and onResume, and the start flag launches the countdown. Network calls
 * run on the io scheduler and deliver results on the main thread, while ads are set up in
 * initListeners and released in releaseAds.
 */
package com.cyrenex.enjoynews.news

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.ad.b.AdController
import com.cyrenex.enjoynews.status.StatusMessages.Event
import com.cyrenex.enjoynews.status.StatusMessages.Code
import com.cyrenex.enjoynews.base.BaseActivity
import com.cyrenex.enjoynews.base.ItemClickListener
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.http.ApiHolder
import com.cyrenex.enjoynews.http.ApiRequests
import com.cyrenex.enjoynews.http.DataModel
import com.cyrenex.enjoynews.http.NewsResponse
import com.cyrenex.enjoynews.http.RewardResponse
import com.cyrenex.enjoynews.http.ResponseObserver
import com.cyrenex.enjoynews.news.adapter.NewsFeedAdAdapter
import com.cyrenex.enjoynews.util.AnimUtils
import com.cyrenex.enjoynews.util.AppLogger
import com.cyrenex.enjoynews.util.PrefsUtils
import com.cyrenex.enjoynews.util.ToastUtils
import com.cyrenex.enjoynews.util.ViewUtils
import com.cyrenex.enjoynews.widget.CountDownFabView
import com.cyrenex.enjoynews.widget.RelativeLayoutForDu
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ArticleActivity : BaseActivity(), ItemClickListener<NewsEntity> {

    /**
     * Timer driving the reward widget; it is replaced on each start and cancelled in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null
    private var webView: WebView? = null
    private var adController: AdController? = null
    /**
     * Milliseconds left when the countdown was paused. Zero means there is nothing to resume,
     * which is also the value before any countdown and after one finishes.
     */
    private var remainingMillis: Long = 0
    private var recommendAdapter: NewsFeedAdAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_article
    }

    override fun isEventEnabled(): Boolean {
        return true
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    @SuppressLint("RestrictedApi")
    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // The reward widget is visible only when the stored boolean preference is true. Otherwise
        // it stays invisible, and requestReward later drops its request because of that.
        rewardCountDownView?.visibility = if (PrefsUtils.getBoolean("user_auth_")) View.VISIBLE else View.INVISIBLE
        recommendAdapter = NewsFeedAdAdapter()
        // The adapter reports taps on recommended items to onItemClick.
        recommendAdapter!!.setListener(this)
        val collect = findViewById<TextView>(R.id.collect)
        bindClick(collect)

        val recommendNewsRv: RecyclerView = findViewById(R.id.recommend_news_rv)
        val mLayoutManager = LinearLayoutManager(applicationContext)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recommendNewsRv.layoutManager = mLayoutManager
        recommendNewsRv.adapter = recommendAdapter
        val divider = DividerItemDecoration(
            applicationContext,
            DividerItemDecoration.VERTICAL
        )
        val drawable =
                ContextCompat.getDrawable(applicationContext, R.drawable.bg_divider)
        divider.setDrawable(drawable!!)
        recommendNewsRv.addItemDecoration(divider)
    }

    override fun onBindClick(view: View) {
        // Compares against a fresh lookup of the toggle, so only it sends a request. The current
        // flag picks collect or uncollect, and the flag itself changes only after the server
        // answers.
        if (view == findViewById<TextView>(R.id.collect)) {
            if (!mCollected) {
                collectArticle()
            } else {
                uncollectArticle()
            }
        }
    }

    /**
     * Read from the intent on first access and reused after that; it is null if the "news" extra
     * is absent.
     */
    private val mArticle by lazy { intent.getParcelableExtra<NewsEntity>("news") }


    override fun initView() {
        // Without an article nothing is shown, and neither the countdown nor the recommendations
        // start, because the start flag is only set from the page-load callback below.
        if (mArticle != null) {
            // Assigning through the delegate also sets the toggle text and selection to match the
            // article.
            mCollected = mArticle?.collected ?: false
            val titleView = findViewById<TextView>(R.id.news_title)
            titleView.text = mArticle!!.title
            val date = findViewById<TextView>(R.id.date)
            date.text = mArticle!!.timeAgo
            val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // Created in code with match-parent width and wrap-content height and added to the
            // container; onDestroy later removes and destroys it.
            webView = WebView(this)
            webView?.layoutParams = params
            val container = findViewById<FrameLayout>(R.id.webview_container)
            container.addView(webView)
            // The body is passed through ViewUtils.formatHtmlImages and loaded as an HTML string
            // with no base URL.
            webView?.loadDataWithBaseURL(null, ViewUtils.formatHtmlImages(mArticle!!.content), "text/html", "charset=UTF-8", null)
            webView?.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // Only the value 100 acts here. The bar is filled, then after 1.5 s it slides
                    // out and hides, and setting the start flag launches the countdown. Later
                    // reports of 100 set the flag again, but its observer only reacts to a change
                    // from false to true, so the countdown starts once.
                    if (newProgress == 100) {
                        val progressBar = findViewById<ProgressBar>(R.id.article_loading_progress)
                        progressBar.progress = newProgress
                        findViewById<ProgressBar>(R.id.article_loading_progress).postDelayed({
                            AnimUtils.playAnimation(applicationContext, progressBar, R.anim.slide_right_out)
                            progressBar.visibility = View.INVISIBLE
                            mStartCountDownedFlag = true
                        }, 1500L)
                    }
                }
            }
            val webSettings = webView?.settings
            webSettings?.setAppCacheEnabled(true)
            webSettings?.setDefaultTextEncodingName("UTF-8")
            loadRecommendNews()
        }
    }

    /**
     * Looked up on every access instead of cached. The null-safe calls tolerate its absence, but
     * startCountDown and requestReward use it with !!.
     */
    private val rewardCountDownView: CountDownFabView?
        get() = findViewById<CountDownFabView>(R.id.reward_count_down_view)

    override fun initListeners() {
        super.initListeners()
        // A new controller fills the banner and ad containers. releaseAds destroys it and clears
        // the reference, so a second release does nothing.
        adController = AdController()
        adController?.showPrimaryAd(findViewById<RelativeLayoutForDu>(R.id.banner_container))
        adController?.showSecondaryAd(findViewById<RelativeLayoutForDu>(R.id.ad_container))
    }

    private fun collectArticle() {
        // Marks the article on the server. Only a successful response flips mCollected, which
        // updates the toggle, and the chain is bound to the activity lifecycle.
        ApiHolder.api.collect(ApiRequests.getCollectParams(mArticle!!.id, 1)!!).compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResponseObserver<DataModel>(applicationContext) {
                    override fun onData(response: DataModel?) {
                        mCollected = true
                        ToastUtils.showToast(applicationContext, getString(R.string.msg_collect_success))
                    }
                })
    }

    /**
     * Every assignment, even of the same value, runs afterChange. This keeps the toggle's text,
     * its selected state and the article's own collected field in step.
     */
    private var mCollected: Boolean by CollectedObserver(false)

    private fun uncollectArticle() {
        // Same as collectArticle but with the cancel endpoint; a successful response sets the flag
        // back to false.
        ApiHolder.api.cancelCollect(ApiRequests.getCollectParams(mArticle!!.id,1)!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResponseObserver<DataModel>(applicationContext) {
                    override fun onData(response: DataModel?) {
                        mCollected = false
                        ToastUtils.showToast(applicationContext, getString(R.string.msg_uncollect_success))
                    }
                })
    }

    /**
     * Inner so it can reach findViewById, getString and mArticle of the activity.
     */
    private inner class CollectedObserver(initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>,
                                 oldValue: Boolean, newValue: Boolean) {
            val collect = findViewById<TextView>(R.id.collect)
            if (newValue) {
                collect.text = getString(R.string.text_uncollect)
            } else {
                collect.text = getString(R.string.text_collect)
            }
            // Writes the state back into the entity read from the intent, so the in-memory article
            // matches the toggle.
            mArticle?.collected = newValue
            collect.isSelected = newValue
        }
    }


    override fun onResume() {
        super.onResume()
        // Setting the flag false makes its observer post a restart of any saved countdown one
        // second later.
        mPauseTimerFlag = false
    }

    override fun onPause() {
        super.onPause()
        // Pausing only sets the flag. The running timer notices it on its next tick and stops
        // itself.
        mPauseTimerFlag = true
    }

    override fun releaseAds() {
        super.releaseAds()
        if (adController != null) {
            adController!!.destroyAds()
            adController = null
        }
    }

    private var mPauseTimerFlag: Boolean by PauseTimerObserver(false)

    private inner class PauseTimerObserver(initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>,
                                 oldValue: Boolean, newValue: Boolean) {
            // Every false assignment, including the first onResume, posts a check one second
            // later. It restarts only if a paused countdown left remainingMillis above zero; for
            // example, pausing with 6000 ms left resumes a 6000 ms countdown. Assigning true does
            // nothing here.
            if (!newValue) {
                rewardCountDownView?.postDelayed({
                    if (remainingMillis > 0) {
                        startCountDown(remainingMillis)
                    }
                }, 1000L)
            }
        }
    }

    private inner class StartCountDownObserver(initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // Reacts only to a change from false to true, so repeated true assignments start no
            // extra timers. The flag is never reset to false.
            if (oldValue == false && newValue == true) {
                startCountDown()
            }
        }
    }

    private var mStartCountDownedFlag: Boolean by StartCountDownObserver(false)

    /**
     * A fresh start uses the default of 15000 ms, while a resumed start passes the saved
     * remainder. Ticks arrive every 10 ms.
     */
    private fun startCountDown(millisInFuture: Long = 15000L) {
        val countDownInterval = 10L
        AppLogger.logWarning("start timer")
        countDownTimer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // When paused, the remaining time is saved and the timer cancels itself, so a
                // pause takes effect at the next tick rather than at once.
                if (mPauseTimerFlag) {
                    remainingMillis = millisUntilFinished
                    cancel()
                } else {
                    // Progress rises in 10 ms steps from 0 to 1500. With 15000 ms left it is 1500
                    // - 1500 = 0, and with 7500 ms left it is 750. A resumed countdown stays on
                    // the same scale because the remaining time, not the elapsed time, drives it.
                    rewardCountDownView!!.progress = 1500 - millisUntilFinished / countDownInterval
                }
            }

            override fun onFinish() {
                // The reward is requested once the full time has elapsed. Clearing remainingMillis
                // keeps a later resume from restarting the countdown.
                requestReward()
                remainingMillis = 0
                cancel()
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is emptied, stopped and removed from its container before destroy(), and
        // then the reference is dropped. The timer is cancelled as well, so no tick touches views
        // after destruction.
        if (webView != null) {
            webView?.clearCache(true)
            webView?.clearFormData()
            webView?.clearHistory()
            webView?.stopLoading()
            val container = findViewById<FrameLayout>(R.id.webview_container)
            container.removeView(webView)
            container.removeAllViews()
            webView?.destroy()
            webView = null
        }
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    private fun requestReward() {
        ApiHolder.api.getReward(ApiRequests.getRewardParams(mArticle!!.id,1)!!).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable ->
                    if (rewardCountDownView!!.visibility != View.VISIBLE) {
                        AppLogger.logWarning("dispose ")
                        disposable.dispose()
                    }
                }
                .subscribe(object : ResponseObserver<RewardResponse>(applicationContext) {
                    override fun onData(response: RewardResponse?) {
                        if (response != null) {
                            // Shows the coin count carried by the response.
                            ToastUtils.showRewardToast(applicationContext, response.coins!!)
                        }
                    }
                })
    }

    private fun loadRecommendNews() {
        // Requests recommendations for the article's category and id, and the chain is bound to
        // the lifecycle. A non-null recNews list is appended to the adapter; a null response or
        // list leaves the adapter unchanged.
        ApiHolder.api.getRecommendNews(
                ApiRequests.getRecommendParams(mArticle!!.catId, mArticle!!.id)!!
        )
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(NoOpConsumer)
                .subscribe(object : ResponseObserver<NewsResponse>(applicationContext) {
                    override fun onData(response: NewsResponse?) {
                        if (response != null) {
                            if (response.recNews != null) {
                                recommendAdapter!!.addAll(response.recNews!!)
                            }
                        }
                    }
                })
    }

    override fun onItemClick(data: NewsEntity, position: Int) {
        // Opens the chosen recommendation in a new ArticleActivity, which runs its own countdown
        // and reward request for that article.
        startActivity(createIntent(applicationContext, data))
    }

    private object NoOpConsumer : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
        }
    }


    /**
     * Only Code events act. The two known codes show a toast for a reached reward limit or for an
     * article that was already rewarded, and any other event is only logged.
     */
    override fun onEvent(event: Event) {
        AppLogger.logWarning("Receive event $event")
        if (event is Code) {
            val code = event.code
            if (code == Code.rewardLimitedCode) {
                AppLogger.logWarning("Receive event")
                ToastUtils.showCustomToast(applicationContext, getString(R.string.msg_news_reward_limited))
            } else if (code == Code.alreadyRewardedCode) {
                ToastUtils.showCustomToast(applicationContext, getString(R.string.msg_news_rewarded))
            }
        }
    }

    companion object {

        /**
         * The article travels as the "news" extra that mArticle reads. FLAG_ACTIVITY_NEW_TASK is
         * needed because callers pass the application context, and starting an activity from a
         * non-activity context requires that flag.
         */
        fun createIntent(context: Context, article: NewsEntity): Intent {
            return Intent(context, ArticleActivity::class.java)
                    .putExtra("news", article)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
