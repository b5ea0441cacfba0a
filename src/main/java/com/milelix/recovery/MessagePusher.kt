package com.milelix.recovery

import android.content.Context

class MessagePusher private constructor(context: Context) {
    fun ensureConnected(onConnected: () -> Unit) {
        onConnected()
    }

    fun subscribeUserChannel() {}

    fun unsubscribeUserChannel() {}

    fun destroy() {
        instance = null
    }

    companion object {
        private var instance: MessagePusher? = null

        @JvmStatic
        fun getInstance(context: Context): MessagePusher =
            instance ?: MessagePusher(context.applicationContext).also { instance = it }
    }
}
