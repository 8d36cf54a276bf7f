/*
 * Switches an activity's status bar to a mode meant for light backgrounds. On API 23 and up it
 * sets the platform light-status-bar flag. Below that, it tries setMeizuLightStatusBar, then
 * setMiuiLightStatusBar, and if both return false it falls back to a translucent status bar. Each
 * helper uses reflection and swallows every exception, so it returns true only when all of its
 * reflective steps succeed.
 */
package com.cyrenex.enjoynews.util

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtils {

    private fun setTranslucentFlag(activity:Activity){
        // Passing the flag as both value and mask sets only that bit and leaves the other window
        // flags unchanged.
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    fun setLightStatusBar(activity: Activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            val decorView = activity.window.decorView
            // This assignment replaces any other system UI visibility flags already set on the
            // decor view.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }else{
            // The chain stops at the first helper that returns true; the translucent flag is used
            // only when both return false.
            if(!setMeizuLightStatusBar(activity, true)) {
                if (!setMiuiLightStatusBar(activity, true)) {
                    setTranslucentFlag(activity)
                }
            }
        }
    }

    @SuppressLint("PrivateApi")
    private fun setMiuiLightStatusBar(activity:Activity, dark:Boolean):Boolean{
        var result = false
        if (activity.window != null){
           val clazz = activity.window.javaClass
            try {
                // Class.forName throws when the class is absent; the catch then leaves result
                // false.
                val clazzLayoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = clazzLayoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(clazzLayoutParams)
                val method = clazz.getMethod("setExtraFlags", Integer.TYPE,Integer.TYPE)
                if (dark){
                    // With dark true the flag is passed in both arguments; otherwise 0 is passed,
                    // then the flag.
                    method.invoke(activity.window, darkModeFlag, darkModeFlag)
                }else{
                    method.invoke(activity.window, 0, darkModeFlag)
                }
                // On API 23 and up, the platform light flag is also set together with
                // layout-fullscreen, or every visibility flag is cleared when dark is false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (dark) {
                        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    } else {
                        activity.window.decorView.systemUiVisibility = 0
                    }
                }
                result = true
            }catch (e:Exception){

            }


        }
        return result
    }

    private fun setMeizuLightStatusBar(activity: Activity, dark:Boolean):Boolean{
        var result = false
        if (activity.window != null){
            try {
                val lp = activity.window.attributes
                // Both fields are looked up by name on the platform LayoutParams class;
                // getDeclaredField throws if either is missing, so the method returns false.
                val darkFlag = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meiZuFlags = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meiZuFlags.isAccessible = true
                // darkFlag is read with a null instance, so this works only for a static field;
                // meizuFlags is read from the window's current attributes.
                val bit = darkFlag.getInt(null)
                var value = meiZuFlags.getInt(lp)
                if (dark){
                    value = value or bit
                }else{
                    value = value and bit

                }
                meiZuFlags.setInt(lp,value)
                // Assigning the attributes back to the window is what notifies it of the changed
                // flags.
                activity.window.attributes = lp
                result = true
            }catch (e: Exception){

            }

        }

        return result
    }




}
