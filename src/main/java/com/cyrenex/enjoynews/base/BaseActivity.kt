/*
 * Base for the app's activities. onCreate runs a fixed order of subclass hooks, and the lifecycle
 * callbacks feed lifecycleSubject so that bindToLifecycle can end streams. Umeng analytics is told
 * of each resume and pause. When a subclass enables it, dispatchTouchEvent adds a swipe from the
 * left edge that moves this window's decor view and the previous activity's decor view together,
 * then either finishes with an animation or slides back. Subscriptions made through bindClick and
 * subscribeEvents go into disposables, which onDestroy disposes along with the ads.
 */
package com.cyrenex.enjoynews.base

import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableTransformer
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.cyrenex.enjoynews.ad.b.AdManager
import com.cyrenex.enjoynews.lifecycle.LifecycleEvents
import com.cyrenex.enjoynews.main.App
import com.cyrenex.enjoynews.status.StatusMessages
import com.cyrenex.enjoynews.util.RxBus
import com.cyrenex.enjoynews.util.StatusBarUtils
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

// activity base.
@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Created lazily by findCachedView; it maps a view id to the View found for it, which may be
     * null.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Set only at the end of onCreate, and the swipe code dereferences it with !!, so touch
     * handling relies on onCreate having run.
     */
    private var decorView: ViewGroup? = null
    /**
     * Disposed in onDestroy; under RxJava rules, anything added to a disposed CompositeDisposable
     * is disposed at once.
     */
    protected var disposables = CompositeDisposable()
    /**
     * A PublishSubject delivers only to current subscribers, so a stream bound after an event
     * never sees that event.
     */
    protected val lifecycleSubject: PublishSubject<LifecycleEvents.Event> = PublishSubject.create()
    /**
     * Copied from isSwipeBackEnabled once in onCreate, so later changes to what the override
     * returns are not picked up.
     */
    private var swipeBackEnabled = false
    /**
     * True from an edge ACTION_DOWN until the next ACTION_UP; touchDownX holds the x of that down
     * event.
     */
    private var swiping = false
    private var touchDownX = 0f
    /**
     * Decor view of the activity beneath this one, captured when a swipe starts; it is null when
     * no such activity was found.
     */
    private var previousView: View? = null

    companion object {
        /**
         * The width in pixels of the left edge strip where a swipe may start, and the length in ms
         * of both settle animations.
         */
        private const val SWIPE_BACK_DISTANCE = 50
        private const val SWIPE_BACK_DURATION = 200L
    }

    /**
     * Content is set before initData and initView so they can find views, and the swipe flag is
     * read only after the subclass hooks have run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(LifecycleEvents.Event.CREATE)
        StatusBarUtils.setLightStatusBar(this)
        setContentView(getLayoutId())
        initData(savedInstanceState)
        subscribeEvents()
        initView()
        initListeners()
        swipeBackEnabled = isSwipeBackEnabled()
        decorView = window.decorView as ViewGroup
    }

    override fun onPause() {
        super.onPause()
        // Paired with MobclickAgent.onResume so Umeng analytics can track the page session.
        MobclickAgent.onPause(this)
        lifecycleSubject.onNext(LifecycleEvents.Event.PAUSE)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onStop() {
        super.onStop()
        lifecycleSubject.onNext(LifecycleEvents.Event.STOP)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Emitted before disposing, so streams bound with bindToLifecycle complete first; the
        // subscriptions in disposables and the ads are released after that.
        lifecycleSubject.onNext(LifecycleEvents.Event.DESTROY)
        disposables.dispose()
        releaseAds()
    }

    /**
     * Overridable; the default calls destroy on the shared AdManager.instance.
     */
    open fun releaseAds() {
        AdManager.instance.destroy()
    }

    /**
     * Runs before any child view sees the touch. A down within 50 px of the left edge starts a
     * swipe and is consumed, so children never get it. Rightward moves shift both decor views,
     * while a leftward move falls through to normal dispatch. On up, a drag past half the window
     * width finishes the activity; for example, 600 px on a 1080 px window (half is 540) finishes
     * it, and anything shorter slides the window back.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (swipeBackEnabled) {
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (ev.x < SWIPE_BACK_DISTANCE) {
                        swiping = true
                        touchDownX = ev.x
                        captureUnderlyingView()
                        return true
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (swiping) {
                        val distanceX = ev.x - touchDownX
                        if (distanceX > 0) {
                            decorView!!.translationX = distanceX
                            translatePreviousView(distanceX)
                            return true
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (swiping) {
                        val distanceX = ev.x - touchDownX
                        if (distanceX > (decorView!!.width / 2)) finishWithAnimation(distanceX)
                        else restoreDecorView()
                        swiping = false
                        return true
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Keeps the previous screen just left of this one, with a 10 px offset: a 1080 px wide view
     * and a 100 px drag give a translationX of -1080 + 100 + 10 = -970.
     */
    private fun translatePreviousView(distanceX: Float) {
        previousView?.translationX = (-(previousView!!.width) + distanceX + 10)
    }

    /**
     * Takes the second-to-last entry of App.instance.activities as the screen beneath. With fewer
     * than two entries, previousView keeps whatever value it already had.
     */
    private fun captureUnderlyingView() {
        val application = App.instance
        if (application != null) {
            val stack = application.activities
            if (stack != null && stack.size >= 2) {
                val previousActivity = stack[stack.size - 2]
                val previousWindow = previousActivity.window
                val previousDecorView = previousWindow.decorView
                previousView = previousDecorView
            }
        }
    }

    /**
     * Animates x from the current drag offset to the full width, so the window leaves to the right
     * while the previous view follows at the animated value minus its width. When the animation
     * ends, it drops previousView and finishes.
     */
    private fun finishWithAnimation(distanceX: Float) {
        val valueAnimator = ValueAnimator.ofFloat(distanceX, decorView!!.width.toFloat())
        valueAnimator.duration = SWIPE_BACK_DURATION
        valueAnimator.addUpdateListener { animation ->
            decorView!!.x = (animation?.animatedValue as Float)
            if (previousView != null) {
                previousView!!.x = (-(previousView!!.width.toFloat()) + animation.animatedValue as Float)
            }
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                previousView = null
                finish()
            }
        })
        valueAnimator.start()
    }

    /**
     * If a previous view is still captured, puts it back at x 0 before closing.
     */
    override fun finish() {
        if (previousView != null) previousView!!.x = 0f
        super.finish()
    }

    /**
     * Animates the X property back to 0 over SWIPE_BACK_DURATION, which undoes the drag on this
     * window.
     */
    private fun restoreDecorView() {
        ObjectAnimator.ofFloat(decorView!!, "X", 0f)
                .setDuration(SWIPE_BACK_DURATION)
                .start()
    }

    /**
     * Turns clicks into emissions by installing a click listener on the view when the Observable
     * is subscribed.
     */
    private class ClickEmitter(private val view: View) : ObservableOnSubscribe<View> {
        override fun subscribe(emitter: ObservableEmitter<View>) {
            view.setOnClickListener { emitter.onNext(it) }
        }
    }

    /**
     * Clicks within 800 ms of one that got through are dropped, so a double tap calls onBindClick
     * only once; the subscription is kept in disposables.
     */
    fun bindClick(view: View) {
        disposables.add(Observable.create(ClickEmitter(view))
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(Consumer { view: View -> onBindClick(view) }))
    }

    open fun isSwipeBackEnabled(): Boolean = false

    open fun initListeners() {}

    open fun onBindClick(view: View) {}

    open fun isEventEnabled(): Boolean = false

    open fun onEvent(event: StatusMessages.Event) {}

    protected abstract fun getLayoutId(): Int

    protected abstract fun initData(savedInstanceState: Bundle?)

    protected abstract fun initView()

    /**
     * A view that was found is answered from the map. A null result is stored too, but it is
     * looked up again next time because the check is for null.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * The stream ends at the first STOP or DESTROY emitted after subscribing: skipWhile lets that
     * event through, and takeUntil stops upstream on it. PAUSE alone does not end the stream.
     */
    fun <T> bindToLifecycle(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> upstream.takeUntil(lifecycleSubject
                .skipWhile {
                    it != LifecycleEvents.Event.DESTROY
                            && it != LifecycleEvents.Event.STOP
                }) }
    }

    /**
     * Runs only when isEventEnabled is true, and events arrive on the main thread. Any exception
     * while getting the bus or subscribing is swallowed, which leaves the activity without events.
     */
    protected fun subscribeEvents () {
        if (!isEventEnabled()) return
        try {
            val rxBus = RxBus.getInstance()!!
            val subscription = rxBus.subscribe(
                    StatusMessages.Event::class.java,
                    AndroidSchedulers.mainThread(),
                    Consumer { event -> onEvent(event) })
            disposables.add(subscription)
        } catch (e: Exception) { /*ignore*/ }
    }
}
