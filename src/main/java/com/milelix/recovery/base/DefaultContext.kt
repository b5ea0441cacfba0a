/*
 * Singleton holding a mutable, process-wide device ID and a constant push endpoint URL.
 */
package com.milelix.recovery.base

object DefaultContext {
    var DEVICE_ID: String = ""
    const val PUSHER_MESSAGE = "wss://push.example"

}
