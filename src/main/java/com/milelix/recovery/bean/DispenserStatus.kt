package com.milelix.recovery.bean

/**
 * One status reply of the note dispenser. machineState is 'r' (ready), 'w' (busy) or 'e'
 * (offline); errCode '0' means no fault.
 */
data class DispenserStatus(
    val machineState: Char,
    val errCode: Char,
    val cassetteHave: Boolean,
    val isNoteReady: Boolean,
    val isOnline: Boolean,
    val currentOutCount: Int
) {
    fun isNormal(): Boolean = isOnline && cassetteHave && machineState != 'e' && errCode == '0'
}
