package com.talleto.pdfscanner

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
        owner().measureAndLayoutForTest()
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

    private fun owner(): ViewRootForTest {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val view = content!!.getChildAt(0) as ViewGroup
        return view.getChildAt(0) as ViewRootForTest
    }

    private fun root(): SemanticsNode = owner().semanticsOwner.rootSemanticsNode

    private fun all(node: SemanticsNode = root()): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)

    private fun labels(node: SemanticsNode) =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun texts(): List<String> = all().flatMap(::labels)

    fun shows(text: String) = texts().any { it.contains(text) }

    fun waitFor(text: String) = until(text) { shows(text) }

    private fun find(label: String) = all().firstOrNull { n -> labels(n).any { it == label } && SemanticsActions.OnClick in n.config }
        ?: error("no clickable '$label' in ${texts()}")

    fun click(label: String) {
        waitFor(label)
        find(label).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    // Types into the n-th text field on screen.
    fun type(text: String, index: Int = 0) {
        all().filter { SemanticsActions.SetText in it.config }[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    val vm: ScanViewModel get() = androidx.lifecycle.ViewModelProvider(activity)[ScanViewModel::class.java]
}
