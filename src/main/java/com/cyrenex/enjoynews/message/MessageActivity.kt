package com.cyrenex.enjoynews.message

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseActivity
import com.cyrenex.enjoynews.util.ViewUtils
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity:BaseActivity(){
    override fun initView() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The synthetic property is cast to Toolbar; the navigation listener is attached after the
        // toolbar becomes the action bar.
        setSupportActionBar(toolbar as Toolbar)
        (toolbar as Toolbar).setNavigationOnClickListener { finish() }
        // The page always shows the no-message placeholder text.
        ViewUtils.setNoDataMessage(common_widget as View, getString(R.string.msg_no_message_data))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message
    }
}
