/*
 * Shows a message screen whose toolbar back button closes it and whose shared widget displays a
 * no-messages notice.
 */
package com.cyrenex.enjoynews.message

import android.os.Bundle
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseActivity
import com.cyrenex.enjoynews.util.ViewUtils
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity:BaseActivity(){
    override fun initView() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The navigation listener is attached after the toolbar becomes the action bar.
        setSupportActionBar(toolbar)
        // finish() ends this activity and returns to the previous screen on the back stack.
        toolbar.setNavigationOnClickListener { finish() }
        // The notice is set every time, since this screen loads no messages.
        ViewUtils.setNoDataMessage(common_widget, getString(R.string.msg_no_message_data))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message
    }
}
