package com.milelix.recovery.MoneyServise

import com.milelix.recovery.CashDispenserServise.DispenserConstant

/**
 * Note acceptor frames, in the dispenser's format (DispenserConstant.buildFrame). The device
 * answers 'a' with "1" (enabled) or "0" (disabled), reports a stacked note as 'n' with its value
 * in digits and a fault as 'f' with its code.
 */
object AcceptorConstant {
    val enableCmd: ByteArray = DispenserConstant.buildFrame('E', "")
    val disableCmd: ByteArray = DispenserConstant.buildFrame('D', "")

    val FAULT_MAP: Map<Char, String> = mapOf(
        '1' to "進鈔口卡鈔，請清理進鈔通道",
        '2' to "錢箱已滿，請清空錢箱",
        '3' to "錢箱未到位，請重新安裝錢箱",
        '4' to "識別器故障，請清潔感應器"
    )
}
