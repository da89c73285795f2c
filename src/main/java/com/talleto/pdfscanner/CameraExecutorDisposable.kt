package com.talleto.pdfscanner

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.ExecutorService

// CameraScannerScreen - shuts down the camera executor on dispose
internal class CameraExecutorDisposable(
    private val cameraExecutor: ExecutorService,
) : DisposableEffectResult {
    override fun dispose() {
        // shutdown lets queued tasks finish but accepts no new ones.
        cameraExecutor.shutdown()
    }
}
