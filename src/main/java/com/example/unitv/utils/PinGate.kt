package com.example.unitv.utils

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

/** Parental lock: adult channels ask for the PIN stored in "UnitVPrefs" ("0000" when unset). */
object PinGate {
    /**
     * These are substrings of the upper-cased name, so "Filmes Adultos" is locked too.
     */
    private val lockedTerms = listOf("XXX", "ADULT", "+18")

    fun isLocked(name: String): Boolean {
        val upper = name.uppercase()
        return lockedTerms.any { upper.contains(it) }
    }

    /** Shows the PIN dialog; OK calls back with whether the PIN matched, Cancel just closes it. */
    fun requestPin(activity: Activity, callback: (Boolean) -> Any?) {
        val pin = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).getString("pin", null) ?: "0000"
        val input = EditText(activity)
        // Numeric keypad with masked digits.
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.hint = "PIN"
        // The PIN is read on each call, so a PIN changed in "UnitVPrefs" applies to the next
        // dialog. OK compares the exact strings, so leading zeros count. Cancel never calls back.
        AlertDialog.Builder(activity)
            .setTitle("Canal bloqueado: digite o PIN")
            .setView(input)
            .setPositiveButton("OK") { _, _ -> callback(input.text.toString() == pin) }
            .setNegativeButton("Cancelar", null)
            .show()
    }
}
