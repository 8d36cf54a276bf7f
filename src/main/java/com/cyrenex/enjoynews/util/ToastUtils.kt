/*
 * Shows messages to the user: two centred toasts built from layout_reward_toast, a plain short
 * toast, and an AlertDialog builder with the title and message already set.
 */
package com.cyrenex.enjoynews.util

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.cyrenex.enjoynews.R

object ToastUtils {


    fun showRewardToast(context: Context, gold:Int){
        val inflater = LayoutInflater.from(context)
        // With a null root, the layout's root layout params are ignored; the Toast hosts the view
        // itself.
        val view = inflater.inflate(R.layout.layout_reward_toast, null)
        val rewardNotice = view.findViewById<TextView>(R.id.reward_notice)
        // %d inserts gold as a whole number; for example, 50 is written into the message as "50".
        val msg = String.format("恭喜您獲得%d金幣",gold)
        rewardNotice.text = msg
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0,0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = view
        toast.show()

    }

    fun showCustomToast(context: Context, msg: String){
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_reward_toast, null)
        val toastText = view.findViewById<TextView>(R.id.reward_notice)
        toastText.text = msg
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0,0)
        // Uses the same view as the reward toast, but shown for the short duration.
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        toast.show()
    }

    fun showToast(context: Context, msg:String){
        Toast.makeText(context,msg, Toast.LENGTH_SHORT).show()
    }

    fun createAlertDialog(context: Context, title:String, msg:String):AlertDialog.Builder{
        // Returns the builder so callers can add buttons before calling show().
        return AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)

    }


}
