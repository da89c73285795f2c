/*
 * Builds the database-backed repository and a single ScanViewModel, then hosts every screen in a
 * string-routed NavHost under a themed scaffold. The scaffold shows the view model's messages as
 * toasts. The "scan" and "scan_ocr" routes reuse the camera screen, and the mode they pass decides
 * where a captured or picked image goes.
 */
package com.talleto.pdfscanner

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.talleto.pdfscanner.data.AppDatabase
import com.talleto.pdfscanner.domain.ScanRepository

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new repository is built on every onCreate, but ViewModelProvider returns the existing
        // view model after a configuration change, so the factory, and with it this repository, is
        // used only when the view model is first created.
        val repo = ScanRepository(applicationContext, AppDatabase.create(applicationContext).scanDao())
        // One view model, shared by every screen.
        val vm = ViewModelProvider(this, ScanViewModelFactory(repo))[ScanViewModel::class.java]
        setContent {
            MaterialTheme(colorScheme = lightColorScheme(primary = Purple, background = SoftPanel, surface = Color.White, onSurface = TextPrimary)) {
                val nav = rememberNavController()
                AppScaffold(vm) {
                    NavHost(nav, startDestination = "home") {
                        composable("home") { HomeScreen(nav, vm) }
                        composable("scan") { CameraScannerScreen(nav, vm, "document") }
                        composable("scan_ocr") { CameraScannerScreen(nav, vm, "ocr") }
                        composable("edit") { DocumentEditScreen(nav, vm) }
                        composable("preview") { PdfPreviewScreen(nav, vm) }
                        composable("files") { FilesScreen(nav, vm) }
                        composable("viewer") { ViewerScreen(nav, vm) }
                        composable("ocr") { OcrScreen(nav, vm) }
                        composable("import") { ImportOptionsScreen(nav, vm) }
                        composable("idcard") { IdCardScreen(nav, vm) }
                    }
                }
            }
        }
    }
}

// Shows each message of the view model as a toast, then clears it.
@Composable
fun AppScaffold(vm: ScanViewModel, content: @Composable (PaddingValues) -> Unit) {
    val context = LocalContext.current
    // Keyed on the message, so each new message restarts the effect. Clearing it to null restarts
    // the effect once more, which does nothing. Because of the clear, the same text set again
    // later still changes the key and shows again.
    LaunchedEffect(vm.message) {
        vm.message?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            vm.message = null
        }
    }
    Scaffold(containerColor = SoftPanel) { padding ->
        BoxWithConstraints { AppScaffoldContent(padding, content, vm) }
    }
}
