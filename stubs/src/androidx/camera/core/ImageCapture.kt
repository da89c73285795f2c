// Stand-in for CameraX's camera-core (not served here; there is no camera device under
// Robolectric). takePicture copies the frame that the run supplies, an image file named by the
// system property `camera.frame`, into the output file; with no frame, the capture fails.
package androidx.camera.core

import java.io.File
import java.util.concurrent.Executor

abstract class UseCase

class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

class ImageCaptureException(message: String) : Exception(message)

class Preview private constructor() : UseCase() {
    var surfaceProvider: Any? = null
        private set

    fun setSurfaceProvider(provider: Any?) { surfaceProvider = provider }

    class Builder {
        fun build() = Preview()
    }
}

class ImageCapture private constructor() : UseCase() {
    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    class OutputFileResults

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class Builder {
        fun build() = ImageCapture()
    }

    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val frame = System.getProperty("camera.frame")?.let(::File)?.takeIf(File::isFile)
        executor.execute {
            if (frame == null) {
                callback.onError(ImageCaptureException("No camera frame"))
            } else {
                frame.copyTo(outputFileOptions.file, overwrite = true)
                callback.onImageSaved(OutputFileResults())
            }
        }
    }
}
