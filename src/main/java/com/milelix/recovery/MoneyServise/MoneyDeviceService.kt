/*
 * Reads the note acceptor on /dev/ttyS3 at 9600 baud, cuts the byte stream into frames and acts on
 * each valid one. The enable state and faults become RxBus events, and a stacked note is credited
 * to the server on an IO coroutine, with the result posted on RxBus. Login and logout events heard
 * on RxBus send the enable and disable frames. The static instance lets other code ask isConnected
 * while the service is alive.
 */
package com.milelix.recovery.MoneyServise

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.milelix.recovery.CashDispenserServise.XC100ProtocolUtil
import com.milelix.recovery.api.Api
import com.milelix.recovery.bean.RxBusBean
import com.milelix.recovery.utils.GetAndroidUniqueMark
import com.milelix.recovery.utils.JavaHexStr
import com.milelix.recovery.utils.LogUtils
import com.milelix.recovery.utils.RxBus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import rx.Subscription

/**
 * Owns the serial link to the note acceptor. TYPE_USER_LOGIN / TYPE_USER_LOGOUT on RxBus enable
 * and disable it; each stacked note is credited with set_score_up and answered on RxBus.
 */
class MoneyDeviceService : Service() {

    private val TAG = "MoneyDeviceService"
    /**
     * With SupervisorJob, one failed credit coroutine does not cancel the others; onDestroy
     * cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val rsManager = RSManager()
    /**
     * Holds received bytes that do not yet make a whole frame. It is filled from the serial
     * reader's callback.
     */
    private val recvBuffer = mutableListOf<Byte>()
    private var rxBusSub: Subscription? = null

    companion object {
        private var instance: MoneyDeviceService? = null

        @JvmStatic
        fun getInstance(): MoneyDeviceService? = instance
    }

    fun isConnected(): Boolean = rsManager.isConnected()

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The path may be remapped by the serial_ports setting. A failed connect is only logged:
        // the service keeps running, and each later command fails in sendCommand and is logged.
        if (rsManager.connect("/dev/ttyS3", 9600) { bytes -> bytes?.let { assembleFrames(it) } }) {
            LogUtils.i(TAG, "进钞机 RSManager 连接成功")
        } else {
            LogUtils.e(TAG, "进钞机 RSManager 连接失败")
        }
        // Subscribed at once (no subscribeOn): events posted right after onCreate are not missed.
        rxBusSub = RxBus.getInstance().toObservable(RxBusBean::class.java)
            .subscribe({ event ->
                when (event.rxBusType) {
                    // Commands go out on the thread that delivers the event, as the subscription
                    // sets no observeOn.
                    RxBusBean.TYPE_USER_LOGIN -> sendCommand(AcceptorConstant.enableCmd)
                    RxBusBean.TYPE_USER_LOGOUT -> sendCommand(AcceptorConstant.disableCmd)
                }
            }, { throwable -> LogUtils.e(TAG, "RxBus 异常：" + throwable.message) })
    }

    // A frame runs from 0x02 to the first 0x03 after it; bytes before a head are dropped.
    private fun assembleFrames(data: ByteArray) {
        recvBuffer.addAll(data.toList())
        while (true) {
            // Example: bytes 0x41 0x02 0x30 0x61 arrive. The 0x41 is dropped, and with no ETX yet
            // the other three wait in the buffer for more bytes.
            val start = recvBuffer.indexOf(2.toByte())
            if (start == -1) {
                // Without an STX no kept byte can start a frame, so the whole buffer is discarded.
                recvBuffer.clear()
                return
            }
            recvBuffer.subList(0, start).clear()
            // After the drop, index 0 is the STX, so end marks the first ETX after it.
            val end = recvBuffer.indexOf(3.toByte())
            if (end == -1) return
            val frame = recvBuffer.subList(0, end + 1).toByteArray()
            recvBuffer.subList(0, end + 1).clear()
            LogUtils.i(TAG, "进钞机接收：" + JavaHexStr.bcd2Str(frame))
            // A frame with a bad length or checksum is only logged above, and the loop goes on
            // with the bytes that remain.
            if (XC100ProtocolUtil.checkResponseFrame(frame)) parseFrame(frame)
        }
    }

    private fun parseFrame(frame: ByteArray) {
        // The data length is frame.size - 7: STX, address, command and length in front, two
        // checksum digits and ETX behind. checkResponseFrame has already matched it to the length
        // digit.
        val data = String(frame, 4, frame.size - 7, Charsets.US_ASCII)
        // Example: a valid 'n' frame with data "50" calls scoreUp(50). An 'f' frame with code '2'
        // posts the full-cash-box text from FAULT_MAP, and an unlisted code posts the
        // unknown-fault text with the data appended.
        when (XC100ProtocolUtil.getResponseCmd(frame)) {
            'a' -> RxBus.getInstance().post(RxBusBean(
                if (data == "1") RxBusBean.ACTIVATE_THE_CASH_MACHINE else RxBusBean.DISABLE_THE_CASH_MACHINE))
            'n' -> scoreUp(data.toInt())
            'f' -> RxBus.getInstance().post(RxBusBean(RxBusBean.CSCH_COLLECTION_MACHINE_MALFUNCTIONING,
                AcceptorConstant.FAULT_MAP[data[0]] ?: ("進鈔機未知故障碼" + data)))
            else -> LogUtils.w(TAG, "未知响应指令码: " + frame[2].toInt().toChar())
        }
    }

    /** Credits one note of the given value; TYPE_ACCOUNT_FAILURE when the server refuses or fails. */
    private fun scoreUp(value: Int) {
        // blockingFirst waits for the server, so it runs on the IO scope rather than on the serial
        // reader thread, which goes on reading meanwhile.
        scope.launch {
            val type = try {
                val result = Api.getInstance().set_score_up(GetAndroidUniqueMark.getUniqueId(this@MoneyDeviceService), value).blockingFirst()
                // Only code 1 counts as credited. Any other code, like an exception, yields
                // TYPE_ACCOUNT_FAILURE.
                if (result.code == 1) RxBusBean.TYPE_MONEY_SUCCESS else RxBusBean.TYPE_ACCOUNT_FAILURE
            } catch (e: Exception) {
                LogUtils.e(TAG, "上分失败：" + e.message)
                RxBusBean.TYPE_ACCOUNT_FAILURE
            }
            LogUtils.i(TAG, "进钞 $value 上分结果：$type")
            // Posted from the IO thread in every outcome, with the note's value attached.
            RxBus.getInstance().post(RxBusBean(type, value))
        }
    }

    private fun sendCommand(cmd: ByteArray) {
        try {
            // RSManager throws when no port is open or the write is short; the command is then
            // logged as failed and not retried.
            rsManager.sendCommand(cmd)
            LogUtils.i(TAG, "进钞机发送：" + JavaHexStr.bcd2Str(cmd))
        } catch (e: Exception) {
            LogUtils.e(TAG, "指令发送失败：" + e.message)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Unsubscribing before disconnect stops login and logout events from writing to the closing
     * port; scope.cancel then cancels credit coroutines still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        instance = null
        rxBusSub?.unsubscribe()
        rsManager.disconnect()
        scope.cancel()
    }
}
