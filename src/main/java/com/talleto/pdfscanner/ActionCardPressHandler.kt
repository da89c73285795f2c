package com.talleto.pdfscanner

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

// ActionCard press feedback: pressed while the pointer is down
internal suspend fun PressGestureScope.handlePress(pressed: MutableState<Boolean>) {
    pressed.value = true
    // tryAwaitRelease returns on release or cancel, so pressed always resets.
    tryAwaitRelease()
    pressed.value = false
}
