/*
 * Sets a boolean state to true while a press is held, and back to false on release or cancel.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

suspend fun PressGestureScope.onPressAwaitRelease(offset: Offset, pressed: MutableState<Boolean>) {
    pressed.value = true
    tryAwaitRelease()
    pressed.value = false
}
