/*
 * Keeps one websocket to the server and turns its messages into RxBus events. ensureConnected
 * opens the socket on first use and queues callbacks until it opens; onOpen first sends the
 * machine message, then runs the queued callbacks. onClosed and onFailure both go through closed,
 * which forgets the socket, so the next ensureConnected opens a new connection. The joined channel
 * is remembered, so leaving sends the same name that was joined.
 */
package com.milelix.recovery

import android.content.Context

import com.milelix.recovery.base.DefaultContext
import com.milelix.recovery.bean.RxBusBean
import com.milelix.recovery.utils.GetAndroidUniqueMark
import com.milelix.recovery.utils.LogUtils
import com.milelix.recovery.utils.RxBus

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.json.JSONObject

/**
 * The server's push channel: one websocket per process to DefaultContext.PUSHER_MESSAGE (or the
 * "pusher_url" setting). Every message is JSON {"event": ..., "data": {...}}. Once open the app
 * names its machine ({"event":"machine","no":...}) and joins or leaves the logged-in member's
 * channel "user.<userId>" ({"event":"subscribe","channel":...,"token":...} / "unsubscribe").
 * Pushes become RxBus events: "balance" -> PUSHER_BALANCE with score, "logout" ->
 * TOKEN_LOCE_EFFICACY, "open_door" -> TYPE_OPEN_DOOR, "close" -> the Integer 444.
 */
class MessagePusher private constructor(private val context: Context) {
    private val TAG = "MessagePusher"
    private var socket: WebSocket? = null
    /**
     * True only between onOpen and closed for the current socket, and guarded by the instance
     * lock.
     */
    private var open = false
    /**
     * Callbacks waiting for the socket to open. They are run and cleared when it opens, or cleared
     * without running when it closes first.
     */
    private val onOpen = mutableListOf<() -> Unit>()
    private var channel: String? = null

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            LogUtils.i(TAG, "推送已連接")
            webSocket.send(JSONObject().put("event", "machine").put("no", GetAndroidUniqueMark.getUniqueId(context)).toString())
            // Locks the same object as the @Synchronized methods. The queue is copied and cleared
            // under the lock and run outside it, so a callback that calls ensureConnected sees
            // open already true and runs directly instead of joining the list being iterated.
            val callbacks = synchronized(this@MessagePusher) {
                open = true
                onOpen.toList().also { onOpen.clear() }
            }
            callbacks.forEach { it() }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            LogUtils.i(TAG, "收到推送：$text")
            // Text that is not JSON throws here. A missing or unknown event gives a string that
            // matches no branch, and the message is ignored.
            val message = JSONObject(text)
            when (message.optString("event")) {
                "balance" -> RxBus.getInstance().post(RxBusBean(RxBusBean.PUSHER_BALANCE).apply {
                    // getJSONObject and getDouble throw when data or score is missing, and then no
                    // balance event is posted.
                    score = message.getJSONObject("data").getDouble("score")
                })
                "logout" -> RxBus.getInstance().post(RxBusBean(RxBusBean.TOKEN_LOCE_EFFICACY))
                "open_door" -> RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_OPEN_DOOR))
                "close" -> RxBus.getInstance().post(444)
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            closed(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            LogUtils.e(TAG, "推送連接失敗：" + t.message)
            closed(webSocket)
        }
    }

    @Synchronized
    private fun closed(webSocket: WebSocket) {
        // A close or failure from an older socket, arriving after a newer one was created, leaves
        // the newer one untouched.
        if (socket === webSocket) {
            socket = null
            open = false
            // Callbacks queued for a connection that never opened are dropped, not run, and need a
            // new ensureConnected.
            onOpen.clear()
        }
    }

    @Synchronized
    fun ensureConnected(onConnected: () -> Unit) {
        if (open) {
            onConnected()
            return
        }
        // Queued even while a socket is already connecting, so several callers waiting on one
        // connection each run once it opens.
        onOpen.add(onConnected)
        if (socket == null) {
            // A stored pusher_url replaces the built-in address.
            val url = InitApp.getString("pusher_url", DefaultContext.PUSHER_MESSAGE)
            socket = client.newWebSocket(Request.Builder().url(url).build(), listener)
        }
    }

    @Synchronized
    fun subscribeUserChannel() {
        // userId 0 is used when none is stored. With no socket, the channel is remembered but
        // nothing is sent.
        channel = "user." + InitApp.getInt("userId", 0)
        socket?.send(JSONObject().put("event", "subscribe").put("channel", channel)
            .put("token", InitApp.getString("access_token", "")).toString())
    }

    @Synchronized
    fun unsubscribeUserChannel() {
        // Sends nothing unless a channel was joined, so a second call sends no second unsubscribe.
        channel?.let { socket?.send(JSONObject().put("event", "unsubscribe").put("channel", it).toString()) }
        channel = null
    }

    fun destroy() {
        // 1000 is the normal-closure code. When the close completes, onClosed clears socket
        // through closed.
        socket?.close(1000, null)
        synchronized(Companion) {
            // Clears the singleton only if it still points here, under the same Companion lock as
            // getInstance, so a later getInstance builds a fresh pusher.
            if (instance === this) instance = null
        }
    }

    companion object {
        /**
         * One OkHttpClient is shared by every pusher, including one created after destroy.
         */
        private val client = OkHttpClient()
        private var instance: MessagePusher? = null

        /**
         * Stores the application context, not the caller's, so the singleton holds no activity.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MessagePusher =
            instance ?: MessagePusher(context.applicationContext).also { instance = it }
    }
}
