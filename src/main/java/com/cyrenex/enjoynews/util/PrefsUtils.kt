/*
 * Holds one SharedPreferences file and a single editor for the whole app. init() must run before
 * any other call, because both fields are lateinit. Each write goes through the shared editor and
 * is applied asynchronously. Reads fall back to defaults when a key is absent.
 */
package com.cyrenex.enjoynews.util

import android.content.Context
import android.content.SharedPreferences

object PrefsUtils {

    private lateinit var sp : SharedPreferences

    private lateinit var editor: SharedPreferences.Editor

    fun init(context: Context, spName:String){
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        editor = sp.edit()
        editor.apply()
    }

    fun putString(key:String?, value:String){
        // apply() updates the in-memory values at once and writes to disk in the background,
        // without reporting whether the write failed.
        editor.putString(key, value).apply()
    }

    fun getString(key: String?):String
    {
        // The !! holds because the default passed is non-null, so a missing key returns that
        // default.
        return getStringOrDefault(key,"")!!
    }


    fun getStringOrDefault(key: String?, defaultValue:String?):String?{
        return sp.getString(key, defaultValue)
    }

    fun putInt(key: String?, value: Int){
        editor.putInt(key, value).apply()
    }

    fun getInt(key:String?):Int{
        // A stored -1 cannot be told apart from a missing key.
        return getIntOrDefault(key,-1)
    }

    fun getIntOrDefault(key: String?, defaultValue:Int):Int{
        return sp.getInt(key,defaultValue)
    }

    fun putBoolean(key: String?,value:Boolean){
        editor.putBoolean(key, value).apply()
    }

    fun getBoolean(key: String?):Boolean{
        return getBooleanOrDefault(key, false)
    }

    fun getBooleanOrDefault(key:String?, defaultValue: Boolean):Boolean{
        return sp.getBoolean(key, defaultValue)
    }
}
