/*
 * Runs the about screen. initData sets the toolbar as the action bar and makes its back button
 * finish the activity. It then fills the version text with the app name and version name, and
 * passes the version and icon views to bindClick. onBindClick matches the clicked view against
 * those two and only logs a warning for each.
 */
package com.cyrenex.enjoynews.about

import android.os.Bundle
import android.view.View
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseActivity
import com.cyrenex.enjoynews.java.AppUtils
import com.cyrenex.enjoynews.util.AppLogger
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity(){
    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initView() {

    }

    override fun initData(savedInstanceState:Bundle?) {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        version.text = getString(R.string.app_name) + " " + AppUtils.getVersionName(applicationContext)
        bindClick(version)
        bindClick(icon)
    }

    override fun onBindClick(view: View) {
        when(view){
            version ->{
                AppLogger.logWarning("click version")
            }
            icon ->{
                AppLogger.logWarning("click icon")
            }
        }
    }

}
