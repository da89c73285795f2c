// Stand-in for ML Kit's Latin TextRecognizerOptions: the one set of options the stand-in knows.
package com.google.mlkit.vision.text.latin

class TextRecognizerOptions private constructor() {
    companion object {
        @JvmField
        val DEFAULT_OPTIONS = TextRecognizerOptions()
    }
}
