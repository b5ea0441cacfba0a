package com.milelix.recovery.MoneyServise

import android.app.Service
import android.content.Intent
import android.os.IBinder

class MoneyDeviceService : Service() {
    private var rsManager: RSManager? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun isConnected(): Boolean = rsManager?.isConnected() ?: false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    companion object {
        private var instance: MoneyDeviceService? = null

        @JvmStatic
        fun getInstance(): MoneyDeviceService? = instance
    }
}
