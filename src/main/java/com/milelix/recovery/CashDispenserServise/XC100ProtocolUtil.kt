package com.milelix.recovery.CashDispenserServise

/**
 * Reads the dispenser's reply frames (format in DispenserConstant): [0] STX, [1] address,
 * [2] command, [3] data length, [4..] data, two hex checksum digits, ETX.
 */
object XC100ProtocolUtil {

    fun checkResponseFrame(frame: ByteArray): Boolean {
        if (frame.size < 7 || frame[0] != 0x02.toByte() || frame[frame.size - 1] != 0x03.toByte()) return false
        val length = frame[3] - '0'.code.toByte()
        if (length < 0 || frame.size != 4 + length + 3) return false
        val expected = DispenserConstant.buildFrame(getResponseCmd(frame), String(frame, 4, length, Charsets.US_ASCII))
        return expected.contentEquals(frame)
    }

    fun getResponseCmd(frame: ByteArray): Char = frame[2].toInt().toChar()

    /** The count reply's three digits; -1 when they are not digits. */
    fun parseCurrentOutCount(frame: ByteArray): Int =
        String(frame, 4, frame[3] - '0'.code.toByte(), Charsets.US_ASCII).toIntOrNull() ?: -1
}
