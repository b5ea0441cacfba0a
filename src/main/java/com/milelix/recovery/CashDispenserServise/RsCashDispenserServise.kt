/*
 * Runs an Android foreground service that owns a serial link to a cash dispenser, assembles its
 * replies into frames and carries out dispense requests that arrive over RxBus. Bytes from the
 * RSManager listener go through assembleAndParseFrame to parseResponseFrame. That parser completes
 * whichever CompletableDeferred a suspended query has installed (countDeferred for counts,
 * statusAwaitDeferred for status) and caches the latest status. dispenseByCount runs its guards on
 * the caller's thread, then works on the IO scope: status check, wait for a non-'w' state, clear,
 * dispense, timed wait, count query, final status check and an RxBus result. A background loop
 * polls status every 5 s in parallel, through the same parser. onCreate builds the scope and
 * rsManager before anything uses them, and onDestroy tears both down.
 */
package com.milelix.recovery.CashDispenserServise

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager

import com.milelix.recovery.R
import com.milelix.recovery.MoneyServise.RSManager
import com.milelix.recovery.bean.DispenserStatus
import com.milelix.recovery.bean.RxBusBean
import com.milelix.recovery.utils.CommandLogManager
import com.milelix.recovery.utils.DialogUtils
import com.milelix.recovery.utils.JavaHexStr
import com.milelix.recovery.utils.LogUtils
import com.milelix.recovery.utils.RxBus

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.max

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class RsCashDispenserServise : Service() {

    private val TAG = "CashDispenserServise"
    private val CHANNEL_ID = "dispenser_background_channel"

    /**
     * Created in onCreate with a SupervisorJob on Dispatchers.IO, so one failed coroutine does not
     * cancel the polling loops or other launches; cancelled in onDestroy.
     */
    private lateinit var scope: CoroutineScope
    private var pollingJob: Job? = null
    private var backgroundKeepJob: Job? = null
    /**
     * Minimum gap in ms between accepted dispenseByCount calls. The timestamp is stored before the
     * connection and range checks, so a call rejected by those checks still starts a new 2 s
     * window.
     */
    private val debounceInterval = 2000L

    @Volatile
    private var lastDispenseTime = 0L
    @Volatile
    private var currentMachineStatus: DispenserStatus? = null
    /**
     * Bytes received but not yet consumed as a complete frame; read and changed only in
     * assembleAndParseFrame.
     */
    private val recvBuffer = mutableListOf<Byte>()
    /**
     * Installed by getRealMachineStatus before it sends a poll and cleared in its finally; while
     * it is null, 's' replies only update currentMachineStatus.
     */
    private var statusAwaitDeferred: CompletableDeferred<DispenserStatus>? = null

    /**
     * Set at the start of the dispense coroutine and cleared in its finally and in onDestroy.
     */
    private val isDispensing = AtomicBoolean(false)

    /**
     * Installed per attempt by getCurrentOutCountWithRetry and completed by a 'c' reply.
     */
    internal var countDeferred: CompletableDeferred<Int>? = null
    /**
     * One query round is at most three attempts, each with a 5 s timeout followed by a 500 ms
     * pause.
     */
    private val QUERY_RETRY_MAX = 3
    private val QUERY_RETRY_DELAY = 500L

    /**
     * Checked only before each poll in waitMachineIdle, and each poll can take up to 5 s, so the
     * loop can run past 10 s.
     */
    private val WAIT_BUSY_TIMEOUT = 10000L
    /**
     * Floor for the post-dispense wait; above 10 bills the 150 ms per-bill term is larger, e.g. 20
     * bills gives 3000 ms.
     */
    private val MIN_DISPENSE_WAIT = 1500L

    private var wakeLock: PowerManager.WakeLock? = null
    private lateinit var rsManager: RSManager
    private var rxBusSub: CompositeSubscription? = null

    companion object {
        @JvmStatic
        fun isConnected(): Boolean {
            // Returns false when no service exists, since instance is set in onCreate and cleared
            // in onDestroy.
            return instance?.rsManager?.isConnected() ?: false
        }

        private var instance: RsCashDispenserServise? = null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        try {
            rsManager = RSManager()
            // Bytes can arrive in fragments; each non-null chunk goes to the frame assembler.
            val connectSuccess = rsManager.connect("/dev/ttyS1", 9600, object : RSManager.OnDataReceivedListener {
                override fun onData(bytes: ByteArray?) {
                    bytes?.let {
                        LogUtils.i(TAG + " 出钞机接收数据：" + JavaHexStr.bcd2Str(it))
                        assembleAndParseFrame(it)
                    }
                }
            })
            if (connectSuccess) {
                LogUtils.i(TAG + " 出钞机 RSManager 连接成功")
                DialogUtils.showMsgToast(this, "提示", "出鈔機已準備就緒")
            } else {
                LogUtils.e(TAG + " 出钞机 RSManager 连接失败")
                DialogUtils.showMsgToast(this, "错误", "未檢測到出鈔機，請檢查 USB 連接")
            }
        } catch (e: Exception) {
            LogUtils.e(TAG + " RSManager 初始化异常：" + e.message)
            DialogUtils.showMsgToast(this, "错误", "出鈔機初始化失敗：" + e.message)
        }

        // Registered even when connect fails; dispenseByCount then rejects requests through
        // canSendCmd.
        registerRxBus()
        createNotifyChannel()
        startForegroundService()
        acquireWakeLock()

        // Polling and the first clear start only if the link is up at creation; a later connection
        // does not start them here.
        if (rsManager.isConnected()) {
            startLoopTask()
            scope.launch {
                delay(500)
                sendCommand(DispenserConstant.clearAllCmd)
                logSend("清除故障/计数", DispenserConstant.clearAllCmd)
            }
        }
    }

    // Frames are delimited by 0x02 (head) and 0x03 (tail)
    private fun assembleAndParseFrame(data: ByteArray) {
        // Example: buffer [00, 02, A, 03, 02, B] gives start 1 and end 3; frame [02 A 03] is
        // parsed and the first four bytes are removed, then [02 B] has no tail and waits for the
        // next chunk.
        recvBuffer.addAll(data.toList())
        while (true) {
            val start = recvBuffer.indexOf(2.toByte())
            if (start == -1) {
                // No frame head anywhere, so every buffered byte is discarded.
                recvBuffer.clear()
                break
            }
            val end = recvBuffer.indexOf(3.toByte())
            // Head found but no tail yet; keep the bytes for the next chunk.
            if (end == -1) break
            if (end < start) {
                // Drop a stale tail byte left before the frame head
                recvBuffer.subList(0, start).clear()
                continue
            }
            val fullFrame = recvBuffer.subList(start, end + 1).toByteArray()
            // Removes the frame and any bytes before its head, so the next pass sees only later
            // data.
            recvBuffer.subList(0, end + 1).clear()
            LogUtils.i(TAG + " 完整接收：" + fullFrame.joinToString { "%02X".format(it) })
            logReceive("出钞机应答", fullFrame)
            parseResponseFrame(fullFrame)
        }
    }

    private fun parseResponseFrame(rawData: ByteArray) {
        // A frame that fails the check completes no waiter, so the pending query ends by timeout.
        if (!XC100ProtocolUtil.checkResponseFrame(rawData)) {
            LogUtils.w(TAG + " 返回帧校验失败，丢弃数据")
            return
        }

        val responseCmd = XC100ProtocolUtil.getResponseCmd(rawData)
        when (responseCmd) {
            'c' -> {
                val currentCount = XC100ProtocolUtil.parseCurrentOutCount(rawData)
                // Completes only if a count query is waiting; completing an already completed
                // deferred has no effect.
                countDeferred?.complete(currentCount)
            }
            's' -> {
                // Fixed offsets 4 to 7 hold the main state, the sub state and two flags, and each
                // flag is true only when its byte equals 0x31.
                val mainState = rawData[4].toInt().toChar()
                val subState = rawData[5].toInt().toChar()
                val cassetteHave = rawData[6].toInt() == 0x31
                val isNoteReady = rawData[7].toInt() == 0x31
                // Any main state other than 'e' counts as online.
                val isOnline = mainState != 'e'
                val status = DispenserStatus(
                    mainState,
                    subState,
                    cassetteHave,
                    isNoteReady,
                    isOnline,
                    currentMachineStatus?.currentOutCount ?: 0
                )
                currentMachineStatus = status
                statusAwaitDeferred?.complete(status)
            }
            else -> LogUtils.w(TAG + " 未知响应指令码: " + responseCmd)
        }
    }

    /**
     * Returns the count, or -1 after QUERY_RETRY_MAX failed attempts. The deferred is installed
     * before the send so a fast reply is not lost, and the finally clears it after every attempt,
     * so a reply arriving between attempts completes nothing.
     */
    private suspend fun getCurrentOutCountWithRetry(): Int {
        var retry = 0
        while (retry < QUERY_RETRY_MAX) {
            try {
                countDeferred = CompletableDeferred()
                sendCommand(DispenserConstant.queryCurrentCountCmd)
                logSend("查询出钞机本次出钞数量", DispenserConstant.queryCurrentCountCmd)
                // A timeout throws TimeoutCancellationException, which the catch counts as a
                // failed attempt; a missing deferred yields 0.
                val result = withTimeout(5000) { countDeferred?.await() ?: 0 }
                if (result >= 0) return result
            } catch (e: Exception) {
                retry++
                LogUtils.w(TAG + " 查询出钞数第" + retry + " 次超时，重试中...")
                delay(QUERY_RETRY_DELAY)
            } finally {
                countDeferred = null
            }
        }
        LogUtils.e(TAG + " 查询本次出钞数全部重试超时，无法获取计数")
        return -1
    }

    /**
     * Does not throw on timeout or error: it returns a fallback status with main state 'e' and
     * online false.
     */
    private suspend fun getRealMachineStatus(): DispenserStatus {
        return try {
            statusAwaitDeferred = CompletableDeferred()
            sendCommand(DispenserConstant.pollStatusCmd)
            logSend("查询出钞机实时状态", DispenserConstant.pollStatusCmd)
            withTimeout(5000) { statusAwaitDeferred?.await() ?: DispenserStatus('e', ' ', true, true, false, 0) }
        } catch (e: Exception) {
            LogUtils.e(TAG + " 获取设备状态超时:" + e.message)
            DispenserStatus('e', ' ', true, true, false, 0)
        } finally {
            statusAwaitDeferred = null
        }
    }

    /**
     * Polls 300 ms apart until the main state is not 'w'. On timeout it returns the cached status,
     * which may come from a background poll, or a 'w' status if none is cached; dispenseByCount
     * cancels on 'w'.
     */
    private suspend fun waitMachineIdle(): DispenserStatus {
        val start = System.currentTimeMillis()
        while (System.currentTimeMillis() - start < WAIT_BUSY_TIMEOUT) {
            val status = getRealMachineStatus()
            if (status.machineState != 'w') return status
            delay(300)
        }
        LogUtils.w(TAG + " 等待设备空闲超时")
        return currentMachineStatus ?: DispenserStatus('w', ' ', false, false, false, 0)
    }

    /**
     * The debounce and busy checks come first. Every rejection posts CASH_DISPENSING_FAILED and
     * returns without launching.
     */
    fun dispenseByCount(billCount: Int) {
        val now = System.currentTimeMillis()
        if (now - lastDispenseTime < debounceInterval) {
            DialogUtils.showMsgToast(this, "提示", "操作过于频繁，请稍后再试")
            RxBus.getInstance().post(RxBusBean(RxBusBean.CASH_DISPENSING_FAILED))
            return
        }
        if (isDispensing.get()) {
            DialogUtils.showMsgToast(this, "提示", "正在執行出鈔，請等待完成")
            RxBus.getInstance().post(RxBusBean(RxBusBean.CASH_DISPENSING_FAILED))
            return
        }
        lastDispenseTime = now

        if (!canSendCmd()) {
            DialogUtils.showMsgToast(this, "错误", "出鈔機串口未連接")
            RxBus.getInstance().post(RxBusBean(RxBusBean.CASH_DISPENSING_FAILED))
            return
        }
        // Accepts 1 to 999 inclusive; 0 and 1000 are rejected.
        if (billCount !in 1..999) {
            DialogUtils.showMsgToast(this, "参数错误", "出鈔張數範圍1~999，超出出鈔範圍")
            RxBus.getInstance().post(RxBusBean(RxBusBean.CASH_DISPENSING_FAILED, "出鈔張數範圍1~999，超出出鈔範圍"))
            return
        }

        scope.launch {
            isDispensing.set(true)
            try {
                val preStatus = getRealMachineStatus()
                if (!preStatus.isNormal()) {
                    // Unknown error codes get a generic message that includes the raw code.
                    val msg = DispenserConstant.ERROR_MAP[preStatus.errCode] ?: ("未知故障码" + preStatus.errCode)
                    DialogUtils.showMsgToast(this@RsCashDispenserServise, "设备故障", msg)
                    RxBus.getInstance().post(RxBusBean(RxBusBean.CASH_DISPENSING_FAILED, "设备故障：$msg"))
                    return@launch
                }
                val idleStatus = waitMachineIdle()
                if (idleStatus.machineState == 'w') {
                    DialogUtils.showMsgToast(this@RsCashDispenserServise, "提示", "设备长时间繁忙，出钞取消")
                    RxBus.getInstance().post(RxBusBean(RxBusBean.CASH_DISPENSING_FAILED, "设备长时间繁忙，出钞取消"))
                    return@launch
                }

                // Clears errors and the counter so the later count query covers only this
                // dispense; the 300 ms pause separates the clear from the dispense command.
                sendCommand(DispenserConstant.clearAllCmd)
                logSend("清除出钞机错误/计数", DispenserConstant.clearAllCmd)
                delay(300)
                val dispenseCmd = DispenserConstant.getDispenseCmd(billCount)
                sendCommand(dispenseCmd)
                logSend("出钞 ${billCount}张", dispenseCmd)
                LogUtils.i(TAG + " 下发出钞指令，目标张数：$billCount")

                // For 5 bills, max(1500, 750) is 1500 ms, plus 400 ms, so the count is queried
                // about 1.9 s after the command; 40 bills give 6000 + 400 ms.
                val waitTime = max(MIN_DISPENSE_WAIT, billCount * 150L)
                delay(waitTime)
                delay(400)

                var actualCount = getCurrentOutCountWithRetry()
                if (actualCount == -1) {
                    LogUtils.w(TAG + " 首次查询计数超时，重试查询")
                    // A second full retry round, with no clear in between, since a clear would reset
                    // the count. Two rounds can take about 33 s before -1 is accepted.
                    delay(500)
                    actualCount = getCurrentOutCountWithRetry()
                }

                // When the count fails (-1), 10 requested bills give 11 here, so a failed count
                // never reaches the success branch.
                val notDispense = billCount - actualCount
                val checkStatus = getRealMachineStatus()
                LogUtils.i(TAG + " 出钞校验：目标=$billCount 实际吐出=$actualCount 剩余=$notDispense 故障码=${checkStatus.errCode}")

                // A zero or negative shortfall counts as full success; the clear afterwards resets
                // the counter for the next dispense.
                if (notDispense <= 0) {
                    RxBus.getInstance().post(RxBusBean(RxBusBean.CASH_DISPENSING_SUCCESSFUL, "全額出鈔${actualCount} 張完成", actualCount))
                    sendCommand(DispenserConstant.clearAllCmd)
                    logSend("清除出钞机错误/计数", DispenserConstant.clearAllCmd)
                    return@launch
                }

                when {
                    // Checked in order: error '7', then 'o', then a failed count, so a failed
                    // count together with either error code posts a partial result carrying -1.
                    checkStatus.errCode == '7' -> {
                        val msg = "叠钞异常：指令${billCount} 张，实际吐出${actualCount} 张\n处理：清洁滚轮/顺时针调间隙螺丝一圈"
                        DialogUtils.showMsgToast(this@RsCashDispenserServise, "叠钞报警", msg)
                        RxBus.getInstance().post(RxBusBean(RxBusBean.PARTIAL_CASH_DISPENSING, msg, actualCount))
                        sendCommand(DispenserConstant.clearAllCmd)
                        logSend("清除出钞机错误/计数", DispenserConstant.clearAllCmd)
                    }
                    checkStatus.errCode == 'o' -> {
                        val msg = "出鈔機钞票不足，已吐出${actualCount} 张，未出${notDispense} 张"
                        DialogUtils.showMsgToast(this@RsCashDispenserServise, "部分出钞", msg)
                        RxBus.getInstance().post(RxBusBean(RxBusBean.PARTIAL_CASH_DISPENSING, msg, actualCount))
                        sendCommand(DispenserConstant.clearAllCmd)
                        logSend("清除出钞机错误/计数", DispenserConstant.clearAllCmd)
                    }
                    // Unlike the other branches, no clear is sent here, so the machine counter is
                    // kept.
                    actualCount == -1 -> {
                        DialogUtils.showMsgToast(this@RsCashDispenserServise, "通讯异常", "计数查询超时，无法确认实际出钞数量，请检查串口与传感器")
                        RxBus.getInstance().post(RxBusBean(RxBusBean.CASH_DISPENSING_FAILED, "计数查询超时，无法确认实际出钞数量，请检查串口与传感器", actualCount))
                    }
                    else -> {
                        val msg = "设备异常，已吐出${actualCount} 张，未出${notDispense} 张"
                        DialogUtils.showMsgToast(this@RsCashDispenserServise, "部分出钞", msg)
                        RxBus.getInstance().post(RxBusBean(RxBusBean.PARTIAL_CASH_DISPENSING, msg, actualCount))
                        sendCommand(DispenserConstant.clearAllCmd)
                        logSend("清除出钞机错误/计数", DispenserConstant.clearAllCmd)
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG + " 出钞流程异常:" + e.message)
                DialogUtils.showMsgToast(this@RsCashDispenserServise, "出钞异常", "执行失败：" + e.message)
                RxBus.getInstance().post(RxBusBean(RxBusBean.CASH_DISPENSING_FAILED, "出钞流程异常：" + e.message))
            } finally {
                // Runs on every exit, including the early return@launch paths.
                isDispensing.set(false)
            }
        }
    }

    /**
     * The isInitialized check covers an onCreate where constructing RSManager threw before
     * assignment.
     */
    private fun canSendCmd(): Boolean {
        if (::rsManager.isInitialized && rsManager.isConnected()) {
            return true
        }
        LogUtils.w(TAG + " RSManager 未初始化/未连接")
        return false
    }

    /**
     * Does nothing when disconnected and only logs send errors, so a waiting query learns of a
     * failed send only by timing out.
     */
    private fun sendCommand(cmd: ByteArray) {
        if (!canSendCmd()) return
        try {
            rsManager.sendCommand(cmd)
        } catch (e: Exception) {
            LogUtils.e(TAG + " 指令发送失败：" + e.message)
        }
    }

    private fun logSend(description: String, data: ByteArray) {
        CommandLogManager.DISPENSER.log(1, JavaHexStr.bcd2Str(data), description)
    }

    private fun logReceive(description: String, data: ByteArray) {
        CommandLogManager.DISPENSER.log(2, JavaHexStr.bcd2Str(data), description)
    }

    private fun startLoopTask() {
        // Only logs every 30 s and holds no resources.
        backgroundKeepJob = scope.launch {
            while (isActive) {
                delay(30000)
                LogUtils.d(TAG + " 后台保活")
            }
        }
        // Replies to these polls go through the same parser, so one can complete a dispense's
        // pending statusAwaitDeferred. When disconnected, the loop checks again every 10 s.
        pollingJob = scope.launch {
            while (isActive) {
                if (canSendCmd()) {
                    sendCommand(DispenserConstant.pollStatusCmd)
                    logSend("轮询出钞机状态", DispenserConstant.pollStatusCmd)
                    delay(5000)
                } else {
                    delay(10000)
                }
            }
        }
    }

    /**
     * Cancels only the two loops; a running dispense stops when onDestroy cancels the whole scope.
     */
    private fun stopAllJobs() {
        pollingJob?.cancel()
        backgroundKeepJob?.cancel()
    }

    private fun registerRxBus() {
        rxBusSub = CompositeSubscription()
        // Only TYPE_DISPENSE_BY_AMOUNT events are handled, and their totalAmount is passed on as
        // the bill count.
        rxBusSub?.add(RxBus.getInstance().toObservable(RxBusBean::class.java)
            .subscribeOn(Schedulers.io())
            .subscribe({ event ->
                if (event.rxBusType == RxBusBean.TYPE_DISPENSE_BY_AMOUNT) {
                    dispenseByCount(event.totalAmount)
                }
            }, { throwable ->
                LogUtils.e(TAG + " RxBus 异常：" + throwable.message)
            }))
    }

    private fun createNotifyChannel() {
        // Notification channels exist only from API 26; older versions skip this, and the builder
        // below uses the constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "出钞机后台服务", NotificationManager.IMPORTANCE_LOW))
        }
    }

    private fun startForegroundService() {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, CHANNEL_ID) else Notification.Builder(this)
        startForeground(2, builder.setContentTitle("出钞机服务运行中").setContentText("串口已连接").setSmallIcon(R.mipmap.ic_launcher).setOngoing(true).build())
    }

    private fun acquireWakeLock() {
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off; it is acquired with no
        // timeout and released only in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Dispenser:WakeLock")
        wakeLock?.acquire()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    /**
     * Clearing instance makes isConnected return false. The loops and bus subscription stop before
     * the port closes, and cancelling the scope last ends any dispense still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        instance = null // 清空静态引用
        isDispensing.set(false)
        stopAllJobs()
        rxBusSub?.unsubscribe()
        try {
            if (::rsManager.isInitialized) {
                rsManager.disconnect()
            }
        } catch (e: Exception) {
            LogUtils.e(TAG + " RSManager 断开异常：" + e.message)
        }
        wakeLock?.release()
        scope.cancel()
    }
}
