/*
 * Renders the two capture buttons for an ID card and starts the camera for the chosen side. The
 * caller supplies the camera launcher, the two shared states and the URI factory. Each press
 * writes the side, then a new URI, then launches the camera, so both states are already set when
 * the launcher's Boolean result comes back.
 */
package com.talleto.pdfscanner

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Front/back capture buttons of the ID card screen; stacked vertically on narrow screens,
// side by side otherwise. Each button records the side, creates a fresh capture URI and
// launches the camera with it.
internal class IdCardCaptureContent(
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val targetSideState: MutableState<String>,
    private val pendingCaptureUriState: MutableState<Uri?>,
    private val newCaptureUri: (Context) -> Uri
) {
    /**
     * Takes the BoxWithConstraints scope only to read maxWidth, so it must be called from inside
     * BoxWithConstraints content.
     */
    @Composable
    fun invoke(scope: BoxWithConstraintsScope) {
        // Strict comparison: a maxWidth of 320.dp gives the Column with full-width buttons, while
        // exactly 360.dp or more gives the Row.
        if (scope.maxWidth < 360.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                PurpleButton("Capture Front", Modifier.fillMaxWidth(), Icons.Filled.CreditCard) {
                    targetSideState.value = "front"
                    // Each press replaces any earlier pending URI, so only the latest capture
                    // target is kept.
                    pendingCaptureUriState.value = newCaptureUri(context)
                    // The !! reads back the value assigned on the line above.
                    cameraLauncher.launch(pendingCaptureUriState.value!!)
                }
                PurpleButton("Capture Back", Modifier.fillMaxWidth(), Icons.Filled.CreditCard) {
                    targetSideState.value = "back"
                    pendingCaptureUriState.value = newCaptureUri(context)
                    cameraLauncher.launch(pendingCaptureUriState.value!!)
                }
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Inside the Row, weight(1f) on both buttons splits the width left after the 10.dp
                // gap into two equal halves.
                PurpleButton("Capture Front", Modifier.weight(1f), Icons.Filled.CreditCard) {
                    targetSideState.value = "front"
                    pendingCaptureUriState.value = newCaptureUri(context)
                    cameraLauncher.launch(pendingCaptureUriState.value!!)
                }
                PurpleButton("Capture Back", Modifier.weight(1f), Icons.Filled.CreditCard) {
                    targetSideState.value = "back"
                    pendingCaptureUriState.value = newCaptureUri(context)
                    cameraLauncher.launch(pendingCaptureUriState.value!!)
                }
            }
        }
    }
}
