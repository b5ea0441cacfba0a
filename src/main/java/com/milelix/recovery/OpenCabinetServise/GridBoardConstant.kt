package com.milelix.recovery.OpenCabinetServise

import com.milelix.recovery.CashDispenserServise.DispenserConstant

/**
 * Lock board commands, in the dispenser's frame format (DispenserConstant.buildFrame). Replies
 * carry the same command character.
 */
object GridBoardConstant {
    /** 'h': heartbeat; the board answers its lock count, two digits. */
    val heartbeatCmd: ByteArray = DispenserConstant.buildFrame('h', "")

    /** 'o' with the lock number (1..count), two digits; the board answers the number and the lock's state, '1' open. */
    fun getOpenLockCmd(lock: Int): ByteArray = DispenserConstant.buildFrame('o', "%02d".format(lock))
}
