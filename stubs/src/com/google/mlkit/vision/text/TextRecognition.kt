// Stand-in for ML Kit text recognition (com.google.mlkit text-recognition), whose native library
// cannot run under Robolectric. The recognition is handed on to Debian's tesseract
// (`tesseract <png> stdout`); the result comes as a real play-services Task, failed on any error.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

class Text(val text: String)

class TextRecognizer internal constructor() : Closeable {
    // Each call starts its own tesseract process, so there is nothing to release.
    override fun close() {}

    fun process(image: InputImage): Task<Text> = Tasks.call(executor) { Text(tesseract(image.bitmap)) }

    private fun tesseract(bitmap: Bitmap): String {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val process = ProcessBuilder("tesseract", png.absolutePath, "stdout").redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val out = process.inputStream.bufferedReader().readText()
            if (process.waitFor() != 0) throw IOException("tesseract failed")
            return out.trim()
        } finally {
            png.delete()
        }
    }

    private companion object {
        val executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    }
}

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions): TextRecognizer = TextRecognizer()
}
