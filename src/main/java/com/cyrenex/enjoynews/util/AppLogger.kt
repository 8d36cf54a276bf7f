/*
 * Wraps the Logger library behind one on/off flag. init() copies debugMode into initialized and
 * registers a formatted adapter whose isLoggable reads that flag. As a result, both the adapter
 * and each log method's own check stay silent until init() has run with debugMode true. Errors
 * bypass Logger and go to android.util.Log under the app's package name.
 */
package com.cyrenex.enjoynews.util

import android.util.Log
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.cyrenex.enjoynews.main.App

object AppLogger {

    private var initialized: Boolean = false
    private var debugMode: Boolean = false

    private var TAG = "enjoynews"

    fun init(){
        if (debugMode) {
            initialized = true
        }else{
            initialized = false
        }
          // Each message shows one method line, skips five stack frames, hides thread info and
          // uses TAG.
          val logConfig = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(1)
                .methodOffset(5)
                .tag(TAG)
                .build();
        Logger.addLogAdapter(object :AndroidLogAdapter(logConfig){
            // The flag is read on every message, so later changes apply without registering a new
            // adapter.
            override fun isLoggable(logLevel: Int, tag: String?): Boolean {
               return initialized
            }
        })
    }

    fun logInfo(msg: String) {
        if (initialized) {
            Logger.i(msg)
        }
    }
    fun logWarning(msg:String){
        if (initialized){
            Logger.w(msg)
        }
    }
    fun logError(msg: String){
        if (initialized){
            // When App.instance is null, the tag passed here is null.
            Log.e(App.instance?.packageName,msg)
        }
    }

}
