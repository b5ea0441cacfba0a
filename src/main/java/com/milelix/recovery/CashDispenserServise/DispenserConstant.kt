package com.milelix.recovery.CashDispenserServise

/**
 * Dispenser commands. A frame is STX(0x02), address '0', command, data length (one ASCII digit),
 * the data, a two-digit ASCII hex XOR of address..data, ETX(0x03). No byte before ETX can be
 * 0x02 or 0x03.
 */
object DispenserConstant {
    const val ADDRESS = '0'

    /** 's': the device answers main state, error code, cassette present, note ready. */
    val pollStatusCmd: ByteArray = buildFrame('s', "")

    /** 'c': the device answers the notes paid out since the last clear, three digits. */
    val queryCurrentCountCmd: ByteArray = buildFrame('c', "")

    /** 'r': clears the fault and the count. */
    val clearAllCmd: ByteArray = buildFrame('r', "")

    /** Error codes (sub state) and what the operator reads. '0' is no fault. */
    val ERROR_MAP: Map<Char, String> = mapOf(
        '1' to "出鈔口卡鈔，請清理出鈔通道",
        '2' to "鈔箱未到位，請重新安裝鈔箱",
        '3' to "出鈔感應器故障，請檢查感應器",
        '7' to "疊鈔：請清潔滾輪並調整間隙",
        'o' to "鈔箱鈔票不足，請補充鈔票",
        'w' to "設備忙碌中",
        'e' to "出鈔機離線或無應答"
    )

    /** 'd' with the note count as three digits. */
    fun getDispenseCmd(count: Int): ByteArray {
        return buildFrame('d', "%03d".format(count))
    }

    fun buildFrame(cmd: Char, data: String): ByteArray {
        val body = byteArrayOf(ADDRESS.code.toByte(), cmd.code.toByte(), ('0'.code + data.length).toByte()) +
            data.toByteArray(Charsets.US_ASCII)
        var xor = 0
        body.forEach { xor = xor xor (it.toInt() and 0xFF) }
        return byteArrayOf(0x02) + body + "%02X".format(xor).toByteArray(Charsets.US_ASCII) + byteArrayOf(0x03)
    }
}
