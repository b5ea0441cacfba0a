package com.milelix.recovery.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object DialogUtils {

    /**
     * Safe to call from any thread: the toast is posted to the main looper and uses the
     * application context, so it outlives a finishing activity or service.
     */
    fun showMsgToast(context: Context, title: String?, msg: String?) {
        val text = if (title.isNullOrEmpty()) (msg ?: "") else title + "：" + (msg ?: "")
        val appContext = context.applicationContext
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(appContext, text, Toast.LENGTH_LONG).show()
        }
    }
}
