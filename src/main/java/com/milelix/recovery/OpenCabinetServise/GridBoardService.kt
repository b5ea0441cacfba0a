/*
 * Drives the lock board on /dev/ttyS4 at 9600 baud. heartbeatLoop runs for the life of the
 * service; each pass counts the beat as missed before sending it, and any 'h' reply resets that
 * count. assembleFrame cuts bytes into frames and checks them, and a reply whose command matches
 * the pending request completes it, which is how request gets its answers. openAllGrids reads the
 * lock count with a heartbeat, then opens locks 1..count in order, stopping at the first lock not
 * confirmed open.
 */
package com.milelix.recovery.OpenCabinetServise

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.milelix.recovery.CashDispenserServise.XC100ProtocolUtil
import com.milelix.recovery.MoneyServise.RSManager
import com.milelix.recovery.bean.RxBusBean
import com.milelix.recovery.utils.LogUtils
import com.milelix.recovery.utils.RxBus

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Owns the serial link to the lock board of the gift cabinet. A heartbeat every 3 s; after two
 * unanswered ones it posts TYPE_GRID_BOARD_HEARTBEAT_DISCONNECTED and reopens the port on every
 * beat until the board answers. The open-all action opens the locks one by one.
 */
class GridBoardService : Service() {

    private val TAG = "GridBoardService"
    /**
     * onStartCommand runs openAllGrids only for an intent carrying exactly this action.
     */
    private val ACTION_OPEN_ALL_GRIDS = "com.example.wanding.ACTION_OPEN_ALL_GRIDS"

    /**
     * Created in onCreate, so heartbeatLoop and openAllGrids depend on onCreate having run.
     */
    private lateinit var scope: CoroutineScope
    private val rsManager = RSManager()
    private val recvBuffer = mutableListOf<Byte>()
    /**
     * Counts beats sent since the last 'h' reply. It is 0 right after a reply, 1 while a beat
     * awaits its answer, and 2 or more once replies have stopped.
     */
    @Volatile
    private var missedHeartbeats = 0
    /** The command awaiting its reply and the reply's data. */
    @Volatile
    private var pending: Pair<Char, CompletableDeferred<String>>? = null

    override fun onCreate() {
        super.onCreate()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // When the first open fails, no heartbeat loop is launched, so nothing retries the port.
        if (connect()) {
            LogUtils.i(TAG, "格子板串口连接成功")
            RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_GRID_BOARD_CONNECTED))
            scope.launch { heartbeatLoop() }
        } else {
            LogUtils.e(TAG, "格子板串口连接失败")
            RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_GRID_BOARD_ERROR))
        }
    }

    private fun connect(): Boolean =
        rsManager.connect("/dev/ttyS4", 9600, RSManager.OnDataReceivedListener { assembleFrame(it) })

    private suspend fun heartbeatLoop() {
        while (scope.isActive) {
            // Example: beats at 0 s and 3 s go unanswered, so the pass at 6 s sees 2, posts the
            // disconnect event once and reopens the port. Passes at 9 s and later see 3, 4 and up,
            // and reopen the port each time without posting again.
            if (missedHeartbeats >= 2) {
                if (missedHeartbeats == 2) {
                    LogUtils.w(TAG, "格子板心跳断开，正在尝试重新连接...")
                    RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_GRID_BOARD_HEARTBEAT_DISCONNECTED))
                }
                rsManager.disconnect()
                connect()
            }
            // Incremented before sending, so a reply that arrives within the 3 s wait brings it
            // back to 0 before the next check.
            missedHeartbeats++
            sendCommand(GridBoardConstant.heartbeatCmd)
            delay(3000)
        }
    }

    // STX starts a frame and the first ETX ends it.
    private fun assembleFrame(data: ByteArray) {
        for (b in data) {
            // A new STX discards any partial frame, so a frame cut short does not swallow the next
            // one.
            if (b == 0x02.toByte()) recvBuffer.clear()
            recvBuffer.add(b)
            if (b == 0x03.toByte()) {
                parseResponseFrame(recvBuffer.toByteArray())
                recvBuffer.clear()
            }
        }
    }

    private fun parseResponseFrame(frame: ByteArray) {
        if (!XC100ProtocolUtil.checkResponseFrame(frame)) {
            LogUtils.w(TAG, "格子板返回帧校验失败，丢弃数据")
            return
        }
        val cmd = XC100ProtocolUtil.getResponseCmd(frame)
        if (cmd == 'h') {
            // A count above 2 means the disconnect event was posted, so CONNECTED is posted again
            // only on recovery from that state.
            if (missedHeartbeats > 2) {
                LogUtils.i(TAG, "格子板重新连接成功")
                RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_GRID_BOARD_CONNECTED))
            }
            missedHeartbeats = 0
        }
        // Only the data part is handed over, for example "08" from a board with eight locks. A
        // heartbeat reply also completes a pending heartbeat request, which is how openAllGrids
        // reads the count.
        pending?.takeIf { it.first == cmd }?.second?.complete(String(frame, 4, frame.size - 7, Charsets.US_ASCII))
    }

    /** The reply's data, or null after 3 s. */
    private suspend fun request(cmd: ByteArray): String? {
        val deferred = CompletableDeferred<String>()
        // Set before sending, so a reply that comes back at once finds its deferred. The key is
        // the command byte, frame[2], and a new request replaces the previous entry.
        pending = cmd[2].toInt().toChar() to deferred
        sendCommand(cmd)
        // After a timeout, pending still holds this entry, and a late reply completes a deferred
        // that nobody awaits.
        return withTimeoutOrNull(3000) { deferred.await() }
    }

    private fun sendCommand(cmd: ByteArray) {
        try {
            rsManager.sendCommand(cmd)
        } catch (e: Exception) {
            LogUtils.e(TAG, "格子板指令发送失败：" + e.message)
        }
    }

    private fun openAllGrids() = scope.launch {
        // No reply, non-digit data or a count of 0 all stop here, before any lock is touched.
        val count = request(GridBoardConstant.heartbeatCmd)?.toIntOrNull() ?: 0
        if (count == 0) {
            LogUtils.e(TAG, "格子板无应答，无法开门")
            return@launch
        }
        for (lock in 1..count) {
            // Expects the lock number as two digits followed by '1', for example "031" for lock 3.
            // A different state or a 3 s timeout stops the loop, leaves higher locks closed and
            // posts no success event.
            if (request(GridBoardConstant.getOpenLockCmd(lock)) != "%02d1".format(lock)) {
                LogUtils.e(TAG, "格子" + lock + " 开门失败")
                return@launch
            }
        }
        LogUtils.i(TAG, "所有格子已打开：$count")
        RxBus.getInstance().post(RxBusBean(RxBusBean.TYPE_OPEN_ALL_GRIDS_SUCCESS))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart, or any other action only keeps the service
        // running.
        if (intent?.action == ACTION_OPEN_ALL_GRIDS) openAllGrids()
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        // The scope is cancelled before the port is closed; the heartbeat loop stops at its delay,
        // the point where each pass suspends.
        scope.cancel()
        rsManager.disconnect()
    }
}
