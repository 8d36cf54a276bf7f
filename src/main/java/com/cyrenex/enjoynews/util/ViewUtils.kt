/*
 * Helpers for screen content. One rewrites HTML so that its images fit the container width. The
 * others toggle a progress bar and a no-data message, each found inside a given view by a fixed
 * id. A null view is ignored.
 */
package com.cyrenex.enjoynews.util

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.cyrenex.enjoynews.R
import org.jsoup.Jsoup

object ViewUtils {



    fun formatHtmlImages(htmlString: String?):String?{
        var result:String? = null
        // Null input returns null. Otherwise Jsoup wraps the HTML in a full document, so the
        // returned string includes html, head and body tags.
        if (htmlString != null) {
            val doc =  Jsoup.parse(htmlString)
            val elements = doc.getElementsByTag("img")
            for (element in elements){
                // Replaces any existing style on each img; for example, a 300px-wide image becomes
                // full container width with a height capped at 600px.
                element.attr("style","display:block;width:100%;max-height:600px")
            }
            result  = doc.toString()
        }

        return result
    }

    fun setLoading(view:View?, isLoading:Boolean = true){
        if(view != null) {
            if (isLoading) {
                view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the bar's space in the layout instead of collapsing it.
                view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            }
        }

    }

    fun setNoDataMessage(view: View?, msg:String?){
        if (view != null) {
            // A non-null msg shows the text; null hides the view but keeps its space.
            if (msg != null) {
                view.findViewById<TextView>(R.id.no_data_msg).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.no_data_msg).text = msg
            } else {
                view.findViewById<TextView>(R.id.no_data_msg).visibility = View.INVISIBLE
            }
        }

    }

}
