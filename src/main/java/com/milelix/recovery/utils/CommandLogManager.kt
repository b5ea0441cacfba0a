package com.milelix.recovery.utils

/**
 * Logs serial commands per device, one line each under the tag "CMD-<device>".
 */
enum class CommandLogManager {
    DISPENSER;

    /**
     * direction: 1 = sent, 2 = received.
     */
    fun log(direction: Int, hex: String, description: String) {
        val arrow = if (direction == 1) "发送" else "接收"
        LogUtils.i("CMD-$name", "$arrow [$description] $hex")
    }
}
