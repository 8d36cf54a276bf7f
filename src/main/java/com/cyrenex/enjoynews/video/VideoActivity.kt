/*
 * Plays the one video passed in the launching intent, shows its title and source, lists
 * recommended videos below it and lets the user collect or uncollect it through the API. A reward
 * countdown is driven by the player: state callbacks and onPause assign pauseTimer, whose delegate
 * starts or resumes a CountDownTimer one second later, while the running timer saves its remaining
 * time and cancels itself once pauseTimer is true. When the countdown ends, a reward request is
 * sent, but only if the reward view is visible. The collected delegate keeps the button text, its
 * selected state and the entity's flag in step. The network calls dereference video with !!, so
 * they rely on the intent extra that initView reads.
 */
package com.cyrenex.enjoynews.video

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.jzvd.Jzvd
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.ad.b.AdController
import com.cyrenex.enjoynews.base.BaseActivity
import com.cyrenex.enjoynews.base.ItemClickListener
import com.cyrenex.enjoynews.entity.VideoEntity
import com.cyrenex.enjoynews.glide.GlideImageLoader
import com.cyrenex.enjoynews.http.ApiHolder
import com.cyrenex.enjoynews.http.DataModel
import com.cyrenex.enjoynews.http.ApiRequests
import com.cyrenex.enjoynews.http.ResponseObserver
import com.cyrenex.enjoynews.http.RewardResponse
import com.cyrenex.enjoynews.http.VideoResponse
import com.cyrenex.enjoynews.status.StatusMessages
import com.cyrenex.enjoynews.util.AppLogger
import com.cyrenex.enjoynews.util.PrefsUtils
import com.cyrenex.enjoynews.util.ToastUtils
import com.cyrenex.enjoynews.video.adapter.SmallPicAdAdapter
import com.cyrenex.enjoynews.widget.CountDownFabView
import com.cyrenex.enjoynews.widget.RelativeLayoutForDu
import com.cyrenex.enjoynews.widget.VideoView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_video.*
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class VideoActivity : BaseActivity(), ItemClickListener<VideoEntity>, VideoView.OnVideoStateListener {
    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this with a non-Activity context, as
         * onItemClick does with the application context; the entity travels under the "data" key
         * that initView reads back.
         */
        fun createIntent(context: Context, data: VideoEntity): Intent {
            return Intent(context, VideoActivity::class.java)
                    .putExtra("data", data)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    override fun getLayoutId(): Int {
        // The fullscreen window flag is set as a side effect of supplying the layout id.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        return R.layout.activity_video
    }

    /**
     * The reward view is shown only when the "user_auth_" preference is true; that visibility
     * later decides whether requestReward sends anything at all.
     */
    @SuppressLint("RestrictedApi")
    override fun initData(savedInstanceState: Bundle?) {
        // Reward count down view
        findViewById<CountDownFabView>(R.id.reward_count_down_view)?.also { rewardCountDownView ->
            rewardCountDownView.visibility =
                if (PrefsUtils.getBoolean("user_auth_"))
                    View.VISIBLE
                else
                    View.INVISIBLE
        }

        // Collect button
        findViewById<TextView>(R.id.collect).also { collectButton ->
            bindClick(collectButton)
        }

        // Recommend Adapter
        findViewById<RecyclerView>(R.id.recommend_rv).also { recommendRv ->
            recommendAdapter = SmallPicAdAdapter().apply { setListener(this@VideoActivity) }
            recommendRv.layoutManager = LinearLayoutManager(applicationContext).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            recommendRv.adapter = recommendAdapter
            val dividerItemDecoration = DividerItemDecoration(applicationContext, DividerItemDecoration.VERTICAL)
            val drawable : Drawable? = ContextCompat.getDrawable(applicationContext, R.drawable.bg_divider)
            // The !! throws if the divider drawable cannot be loaded, so bg_divider must exist.
            dividerItemDecoration.setDrawable(drawable!!)
            recommendRv.addItemDecoration(dividerItemDecoration)
        }
    }

    override fun onBindClick(view: View) {
        when (view) {
            // findViewById returns the same view instance each time, so matching the clicked view
            // against a fresh lookup works.
            findViewById<TextView>(R.id.collect) -> {
                // Only the request is sent here; collected flips in the success callbacks, so a
                // failed call leaves the button unchanged.
                if (!collected) collectVideo() else uncollectVideo()
            }
        }
    }

    override fun onItemClick(data: VideoEntity, index: Int) {
        // A tapped recommendation opens another instance of this activity on top, with its own
        // timer and collect state.
        startActivity(createIntent(applicationContext, data))
    }

    private var video: VideoEntity? = null
    private var collected by CollectedProperty(false, this)
    /**
     * Every assignment to pauseTimer runs its delegate, even when the value does not change, so
     * each false schedules a delayed timer start.
     */
    private var pauseTimer by PauseTimerProperty(false, this)
    /**
     * -1 means the timer has never started, a positive value is the time left when paused, and 0
     * means it runs or finished.
     */
    private var remainingTime: Long = -1
    private var recommendAdapter: SmallPicAdAdapter? = null
    private var countDownTimer: CountDownTimer? = null

    override fun initView() {
        // Without the extra nothing is bound and video stays null.
        intent.getParcelableExtra<VideoEntity>("data")?.let {
            video = it
            // This assignment runs CollectedProperty, so the button text matches the server flag
            // on open.
            collected = it.collected
            videoplayer.setUp(it.videoUrl, it.title, 0)
            GlideImageLoader
                .loadSkipMemoryCache(applicationContext, it.imgUrl!!,
                    videoplayer.thumbImageView)
            tv_title.text = it.title
            tv_author.text = it.sourceName
            videoplayer.setOnVideoStateListener(this)
            videoplayer.resetVideo()
            loadRecommend()
        }
    }

    private var adHelper: AdController? = null

    override fun initListeners() {
        super.initListeners()
        // The controller created here lives until releaseAds destroys it and clears the field.
        adHelper = AdController()
        adHelper?.also {
            it.showPrimaryAd(findViewById<RelativeLayoutForDu>(R.id.ad_container))
        }
    }

    override fun releaseAds() {
        super.releaseAds()
        adHelper?.also {
            it.destroyAds()
            adHelper = null
        }
    }

    /**
     * Video id with type 2 asks for the reward; doOnSubscribe disposes the request before it is
     * sent when the reward view is not visible, so hidden-view users never call the API.
     */
    private fun requestReward() {
        ApiHolder.api
            .getReward(ApiRequests.getRewardParams(video!!.id!!, 2)!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                if (findViewById<CountDownFabView>(R.id.reward_count_down_view).visibility != View.VISIBLE) {
                    it.dispose()
                }
            }
            .subscribe(object : ResponseObserver<RewardResponse>(applicationContext) {
                override fun onData(response: RewardResponse?) {
                    response?.also {
                        // The coins field must be present in a successful response or the !!
                        // throws.
                        ToastUtils.showRewardToast(applicationContext, it.coins!!)
                    }
                }
            })
    }

    private fun collectVideo() {
        // Bound to the lifecycle, so the response is dropped if the activity is destroyed first.
        ApiHolder.api
            .collect(ApiRequests.getCollectParams(video!!.id!!, 2)!!)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResponseObserver<DataModel>(applicationContext) {
                override fun onData(data: DataModel?) {
                    collected = true
                    ToastUtils.showToast(applicationContext, getString(R.string.msg_collect_success))
                }
            })
    }

    private fun uncollectVideo() {
        ApiHolder.api
            .cancelCollect(ApiRequests.getCollectParams(video!!.id!!, 2)!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResponseObserver<DataModel>(applicationContext) {
                override fun onData(data: DataModel?) {
                    collected = false
                    ToastUtils.showToast(applicationContext, getString(R.string.msg_uncollect_success))
                }
            })
    }

    /**
     * Recommendations are fetched by the video's category and id; a subscription started while
     * finishing is disposed at once.
     */
    private fun loadRecommend() {
        video?.also {
            ApiHolder.api
                .getRecommendVideos(ApiRequests.getRecommendParams(it.catId!!, video!!.id!!)!!)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { if (isFinishing) it.dispose() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RecommendCallback(applicationContext, this))
        }
    }

    /**
     * Defaults to 15000 ms with a tick every 10 ms; progress is 1500 minus the remaining time in
     * hundredths of a second, so 15000 ms left gives 0, 7500 gives 750, and resuming with 6000
     * left starts at 900.
     */
    private fun startTimer(initialTime: Long = 1500 * 10L) {
        AppLogger.logWarning("start timer")
        // Zero marks the timer as running, so further delayed starts from PauseTimerProperty skip
        // it.
        remainingTime = 0
        countDownTimer = object : CountDownTimer(initialTime, 10) {
            override fun onFinish() {
                // remainingTime stays 0 after this, so no later play state restarts the countdown
                // and the reward is requested once per screen.
                requestReward()
                remainingTime = 0
                cancel()
            }

            override fun onTick(millisUntilFinished: Long) {
                // A pause is noticed only on the next tick, within about 10 ms; the positive time
                // saved here is what the delegate resumes from.
                if (pauseTimer) {
                    remainingTime = millisUntilFinished
                    cancel()
                } else {
                    findViewById<CountDownFabView>(R.id.reward_count_down_view)
                        .progress = 1500 - millisUntilFinished / 10
                }
            }
        }.start()
    }

    /**
     * Holds the activity directly and checks isFinishing before touching its adapter, since the
     * response arrives asynchronously.
     */
    private class RecommendCallback(context: Context, private val activity: VideoActivity)
        : ResponseObserver<VideoResponse>(context) {

        override fun onData(response: VideoResponse?) {
            if (activity.isFinishing) return
            response?.recVideos?.map {
                // Each recommended entity gets view type 2 before reaching the adapter, which
                // picks its row layout from that field.
                it.viewType = 2
                it
            }?.also {
                activity.recommendAdapter!!.addAll(it)
            }
        }
    }

    /**
     * Only PLAYING and PAUSE drive the timer; every other state leaves it as it is.
     */
    override fun onStateChanged(state: VideoView.State) {
        when (state) {
            VideoView.State.PLAYING -> {
                pauseTimer = false
            }
            VideoView.State.PAUSE -> {
                pauseTimer = true
            }
            else -> {}
        }
    }

    override fun onError(what: Int, extra: Int) {
        // Runs the interface's own onError body before showing the toast.
        super<VideoView.OnVideoStateListener>.onError(what, extra)
        ToastUtils.showToast(applicationContext, "視頻出錯")
    }
    override fun onBackPressed() {
        // When the player consumes the back press, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // The timer notices this flag on its next tick, saves its remaining time and stops; then
        // all playback is released.
        pauseTimer = true
        Jzvd.releaseAllVideos()
    }

    // Callback
    override fun onEvent(event: StatusMessages.Event) {
        AppLogger.logWarning("Receive event $event")
        // Only Code events are acted on, and codes other than the two below are logged and
        // ignored.
        if (event is StatusMessages.Code) {
            val code = event.code
            when (code) {
                StatusMessages.Code.rewardLimitedCode -> {
                    AppLogger.logWarning("Receive event")
                    ToastUtils.showCustomToast(
                        applicationContext,
                        getString(R.string.msg_video_reward_limited)
                    )
                }

                StatusMessages.Code.alreadyRewardedCode -> {
                    ToastUtils.showCustomToast(
                        applicationContext,
                        getString(R.string.msg_news_rewarded)
                    )
                }
            }
        }
    }

    /**
     * Turns on event delivery, which onEvent depends on.
     */
    override fun isEventEnabled(): Boolean = true

    // Delegates
    private class PauseTimerProperty(initValue: Boolean, private val activity: VideoActivity)
        : ObservableProperty<Boolean>(initValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // Only a change to false, meaning playing, schedules work. After 1000 ms the timer
            // resumes from the saved time, or starts fresh if it never ran. It is left alone while
            // it runs and once finished.
            if (!newValue) {
                // If play is reported twice within a second, both runnables fire, but the first
                // startTimer sets remainingTime to 0, so the second does nothing.
                activity.findViewById<CountDownFabView>(R.id.reward_count_down_view)?.postDelayed(
                    object : Runnable {
                        override fun run() {
                            if (activity.remainingTime > 0L) {
                                activity.startTimer(activity.remainingTime)
                            } else if (activity.remainingTime == -1L) {
                                activity.startTimer()
                            }
                        }
                    }, 1000L)
            }
        }
    }

    private class CollectedProperty(initValue: Boolean, private val activity: VideoActivity)
        : ObservableProperty<Boolean>(initValue) {
        /**
         * Runs on every assignment, so button text, the selected state and the entity's collected
         * flag always follow the latest value, even when it did not change.
         */
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (newValue) {
                activity.findViewById<TextView>(R.id.collect)
                    .text = activity.getString(R.string.text_uncollect)
            } else {
                activity.findViewById<TextView>(R.id.collect)
                    .text = activity.getString(R.string.text_collect)
            }
            activity.video?.also {
                it.collected = newValue
            }
            activity.findViewById<TextView>(R.id.collect)
                .apply {
                    isSelected = newValue
                }
        }
    }
}
