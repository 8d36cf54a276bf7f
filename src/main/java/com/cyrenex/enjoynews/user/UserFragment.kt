/*
 * Profile page with a header and a menu of options. loadData fills the header from stored
 * preferences. If no "user_icon" URL is stored, the name shows text_uname formatted with the
 * device id and the uid field is left alone. Otherwise the photo is loaded and the stored name and
 * device id are shown. initView routes the five option rows to this fragment's onClick. That
 * handler matches the clicked row and opens the activity for it.
 */
package com.cyrenex.enjoynews.user

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.about.AboutActivity
import com.cyrenex.enjoynews.base.BaseFragment
import com.cyrenex.enjoynews.collection.CollectionActivity
import com.cyrenex.enjoynews.glide.GlideImageLoader
import com.cyrenex.enjoynews.history.HistoryActivity
import com.cyrenex.enjoynews.message.MessageActivity
import com.cyrenex.enjoynews.news.HotNewsActivity
import com.cyrenex.enjoynews.util.PrefsUtils

class UserFragment: BaseFragment(), View.OnClickListener {


    /**
     * 加载fragment的布局
     */
    override fun getLayoutId(): Int = R.layout.fragment_user

    /**
     * 加载 fragment的数据
     */
    override fun loadData() {
        // A null result picks the fallback branch. A stored empty string still takes the photo
        // branch.
        val userPhotoUrl = PrefsUtils.getStringOrDefault("user_icon", null)
        if (userPhotoUrl == null) {
            requireView().findViewById<TextView>(R.id.name).text = getString(R.string.text_uname, PrefsUtils.getInt("device_id"))

        } else {
            // context!! throws if the fragment is detached when loading.
            GlideImageLoader.loadWithPriority(context!!, userPhotoUrl, requireView().findViewById(R.id.selfie))
            requireView().findViewById<TextView>(R.id.name).text = PrefsUtils.getString("user_name")
            // The device id doubles as the displayed uid.
            requireView().findViewById<TextView>(R.id.uid).text = PrefsUtils.getInt("device_id").toString()
        }
    }



    /**
     * 初始化 view
     */
    override fun initView() {
        // Each of the five rows must exist in fragment_user, or findViewById yields null and this
        // fails.
        val messageView = requireView().findViewById<FrameLayout>(R.id.message_option)
        messageView.setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.reading_history_option).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.collections_option).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.hotnews_option).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.info_option).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Compares the clicked view against each row looked up again by id. A view that matches
        // none does nothing.
        when (v) {
            requireView().findViewById<FrameLayout>(R.id.message_option) -> openActivity(MessageActivity::class.java)
            requireView().findViewById<FrameLayout>(R.id.reading_history_option) -> openActivity(HistoryActivity::class.java)
            requireView().findViewById<FrameLayout>(R.id.collections_option) -> openActivity(CollectionActivity::class.java)
            requireView().findViewById<FrameLayout>(R.id.hotnews_option) -> openActivity(HotNewsActivity::class.java)
            requireView().findViewById<FrameLayout>(R.id.info_option) -> openActivity(AboutActivity::class.java)
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
