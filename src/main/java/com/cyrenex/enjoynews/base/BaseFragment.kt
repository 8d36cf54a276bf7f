/*
 * Base for the app's fragments, with lazy loading: loadData runs once, after the fragment is both
 * visible to the user and past onActivityCreated, whichever happens last. Views are found through
 * a cache that lives as long as each view. Status events arrive through RxBus subscriptions that
 * are cleared with the view, and lifecycleSubject lets bindToLifecycle end streams on DESTROY or
 * DETACH.
 */
package com.cyrenex.enjoynews.base

import io.reactivex.functions.Consumer
import io.reactivex.ObservableTransformer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyrenex.enjoynews.lifecycle.LifecycleEvents
import com.cyrenex.enjoynews.status.StatusMessages
import com.cyrenex.enjoynews.util.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

//view base.
abstract class BaseFragment :Fragment() {
    private var className: String? = null
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Cleared, not disposed, in onDestroyView, so it can still hold the subscriptions for the next
     * view.
     */
    private var disposables = CompositeDisposable()
    private var hostActivity: FragmentActivity? = null
    /**
     * These three flags gate loadDataIfReady. dataLoaded is never reset in this class, so loadData
     * runs at most once per fragment instance.
     */
    private var visibleToUser = false
    private var viewCreated = false
    private var dataLoaded = false
    protected val lifecycleSubject: PublishSubject<LifecycleEvents.Event> = PublishSubject.create()

    /**
     * A ViewPager may call this before the view exists; the flag is recorded, and loadDataIfReady
     * waits for onActivityCreated when needed.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            visibleToUser = true
            loadDataIfReady()
        } else {
            visibleToUser = false
        }
    }

    open fun isEventEnabled(): Boolean = false

    open fun onEvent(event: StatusMessages.Event) {}

    abstract fun initView()

    abstract fun getLayoutId(): Int

    // Support Fragment 28 has no requireView(); this stands in for it.
    protected fun requireView(): View = view!!

    abstract fun loadData()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        className = javaClass.simpleName
        // The cast throws for a context that is not a FragmentActivity; a null context gives null.
        hostActivity = context as FragmentActivity?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(LifecycleEvents.Event.CREATE)
        // Falls back to the fragment's activity if onAttach left the field null.
        if (hostActivity == null) hostActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView and subscribeEvents run before the view is marked created, so loadData never
        // runs on a view that is not set up.
        initView()
        subscribeEvents()
        viewCreated = true
        loadDataIfReady()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleSubject.onNext(LifecycleEvents.Event.DESTROY)
    }

    override fun onStop() {
        super.onStop()
        lifecycleSubject.onNext(LifecycleEvents.Event.STOP)
    }

    override fun onDetach() {
        super.onDetach()
        lifecycleSubject.onNext(LifecycleEvents.Event.DETACH)
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached View objects belong to the destroyed view and must not be returned for the
        // next one.
        clearViewCache()
        // onActivityCreated subscribes again for the next view.
        disposables.clear()
    }

    /**
     * Unlike the activity version, STOP does not end the stream; only the first DESTROY or DETACH
     * after subscribing does.
     */
    fun <T> bindToLifecycle(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> upstream.takeUntil(lifecycleSubject
                .skipWhile {
                    it != LifecycleEvents.Event.DESTROY
                            && it != LifecycleEvents.Event.DETACH
                }) }
    }

    protected fun loadDataIfReady() {
        if (!dataLoaded && visibleToUser && viewCreated) {
            loadData()
            dataLoaded = true
        }
    }

    fun openActivity(activityClass: Class<*>) {
        if (hostActivity != null) hostActivity?.startActivity(Intent(hostActivity, activityClass))
    }

    /**
     * Unlike the activity version, a missing bus or a failed subscribe throws here.
     */
    protected fun subscribeEvents () {
        if (!isEventEnabled()) return
        val rxBus = RxBus.getInstance()!!
        val subscription = rxBus.subscribe(
                StatusMessages.Event::class.java,
                AndroidSchedulers.mainThread(),
                Consumer { event -> onEvent(event) })
        disposables.add(subscription)
    }

    open fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            // Before the view exists, or after it is gone, this returns null without caching
            // anything.
            val fragmentView = this.view ?: return null
            view = fragmentView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
