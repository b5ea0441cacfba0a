package com.milelix.recovery.OpenCabinetServise

import android.app.Service
import android.content.Intent
import android.os.IBinder

class GridBoardService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
