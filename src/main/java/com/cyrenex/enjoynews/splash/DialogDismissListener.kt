/*
 * Used as a dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.cyrenex.enjoynews.splash

import android.content.DialogInterface

internal object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
