// Stand-in for CameraX's camera-view PreviewView: a plain dark view, as there are no camera frames
// to show under Robolectric.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.view.View

class PreviewView(context: Context) : View(context) {
    val surfaceProvider: Any = this

    init { setBackgroundColor(Color.DKGRAY) }
}
