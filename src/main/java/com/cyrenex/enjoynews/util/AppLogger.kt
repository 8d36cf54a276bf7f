package com.cyrenex.enjoynews.util

import android.util.Log
import com.b.a.a_2
import com.b.a.f
import com.b.a.h
import com.cyrenex.enjoynews.main.App

object AppLogger {

    private var initialized: Boolean = false
    private var debugMode: Boolean = false

    private var TAG = "enjoynews"

    /**
     * initialized mirrors debugMode; while it is false every log method below is a no-op.
     */
    fun init(){
        if (debugMode) {
            initialized = true
        }else{
            initialized = false
        }
          val logConfig = h.a()
                .a(false)
                .a(1)
                .b(5)
                .a(TAG)
                .a();
        // The override reads initialized on every call, returning it for any level and tag.
        f.a(object :a_2(logConfig){
            override fun a(logLevel: Int, tag: String?): Boolean {
               return initialized
            }
        })
    }

    fun logInfo(msg: String) {
        if (initialized) {
            f.a(msg)
        }
    }
    fun logWarning(msg:String){
        if (initialized){
            f.b(msg)
        }
    }
    fun logError(msg: String){
        if (initialized){
            Log.e(App.getInstance()?.packageName,msg)
        }
    }

}
