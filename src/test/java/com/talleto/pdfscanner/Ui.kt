package com.talleto.pdfscanner

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import androidx.core.content.FileProvider
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper

/**
 * Drives MainActivity's Compose tree as a user would, through its semantics: no ui-test here.
 */
class Ui {
    init {
        // FileProvider keeps its roots in a static cache, and Robolectric gives each test a new
        // data directory.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // Robolectric empties the main looper after each test; Compose's main dispatcher, kept from
        // test to test, may still count on a dispatch queued there and then never dispatch again.
        val main = AndroidUiDispatcher.Main[CoroutineDispatcher]!!
        ReflectionHelpers.setField(main, "scheduledTrampolineDispatch", false)
        ReflectionHelpers.setField(main, "scheduledFrameDispatch", false)
    }

    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // Runs the main looper's tasks and a few frames, then lays out what they composed (Compose lays
    // out new content when it draws, and Robolectric draws nothing).
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        roots().forEach { it.measureAndLayoutForTest() }
    }

    // Waits, with the main looper running, until the condition holds (Room and the view model work on other threads).
    fun until(what: String = "condition", cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; screen shows ${texts()}" }
            Thread.sleep(20)
        }
    }

    // The Compose roots on screen: a showing dialog's first, as it lies on top, then the activity's.
    private fun roots(): List<ViewRootForTest> {
        fun find(v: View): ViewRootForTest? = v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        return listOfNotNull(dialog?.let(::find), find(activity.window.decorView))
    }

    private fun all(): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return roots().flatMap { walk(it.semanticsOwner.rootSemanticsNode) }
    }

    private fun labels(node: SemanticsNode) =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun texts(): List<String> = all().flatMap(::labels)

    fun shows(text: String) = texts().any { it.contains(text) }

    fun waitFor(text: String) = until(text) { shows(text) }

    // Clicks the n-th clickable node labelled so.
    fun click(label: String, n: Int = 0) {
        waitFor(label)
        val node = all().filter { labels(it).any { l -> l == label } && SemanticsActions.OnClick in it.config }.getOrNull(n)
            ?: error("no clickable '$label' number $n in ${texts()}")
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    // Clicks what opens a picker, then answers it with the Uri, as the host would.
    fun pick(label: String, uri: Uri) {
        click(label)
        val shadow = shadowOf(activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    // Types into the n-th text field on screen.
    fun type(text: String, index: Int = 0) {
        all().filter { SemanticsActions.SetText in it.config }[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    val vm: ScanViewModel get() = androidx.lifecycle.ViewModelProvider(activity)[ScanViewModel::class.java]
}
