/*
 * Holds the app's palette and the shared Compose building blocks the screens are built from:
 * action and import cards, OCR tabs and panel, the top bar, buttons, a busy badge, the empty state
 * and the document row. The colors are top-level values read directly by each component, so a
 * change here shows everywhere. The pressable cards keep their own pressed flag, hand it to a
 * press helper inside the tap detector, and pick their background from it. The document row calls
 * the view model directly to favourite, rename, share and delete.
 */
package com.talleto.pdfscanner

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.Intent
import android.graphics.BitmapFactory
import com.talleto.pdfscanner.data.ScanDocument

/**
 * Each color is written as 0xAARRGGBB; the leading FF makes it fully opaque.
 */
val Purple = Color(0xFF6C4DF6)
val Border = Color(0xFFE3E0F0)
val TextPrimary = Color(0xFF1C1B29)
val TextSecondary = Color(0xFF6E6B80)
val SoftPanel = Color(0xFFF1EEFB)
val Dark = Color(0xFF24232F)

/**
 * One tile of the home screen's Quick Actions grid.
 */
data class QuickAction(val title: String, val subtitle: String, val icon: ImageVector, val onClick: () -> Unit)

// Two tiles a row, in list order.
@Composable
fun QuickActionGrid(actions: List<QuickAction>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // chunked(2) splits five actions into rows of 2, 2 and 1. The lone last tile has weight 1f
        // with no sibling, so it spans the whole row.
        actions.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { ActionCard(it, Modifier.weight(1f)) }
            }
        }
    }
}

// The card darkens while pressed (handlePress); a tap, or the semantics click, runs the action.
@Composable
private fun ActionCard(action: QuickAction, modifier: Modifier) {
    val pressed = remember { mutableStateOf(false) }
    // pointerInput is keyed on the action, so the tap detector restarts with the new callback when
    // the action changes. The semantics onClick returns true to report the click as handled, which
    // gives accessibility services a click action that detectTapGestures alone does not add.
    Column(
        modifier.clip(RoundedCornerShape(18.dp)).background(if (pressed.value) SoftPanel else Color.White)
            .border(1.dp, Border, RoundedCornerShape(18.dp))
            .pointerInput(action) { detectTapGestures(onPress = { handlePress(pressed) }, onTap = { action.onClick() }) }
            .semantics(mergeDescendants = true) { onClick { action.onClick(); true } }.padding(14.dp),
    ) {
        Icon(action.icon, null, tint = Purple)
        Text(action.title, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(action.subtitle, color = TextSecondary, fontSize = 12.sp)
    }
}

/**
 * A full-width card that works like ActionCard: it is keyed on onClick, so the detector restarts
 * when the callback changes, and it exposes the same semantics click.
 */
@Composable
fun ImportOptionCard(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit) {
    val pressed = remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(if (pressed.value) SoftPanel else Color.White)
            .border(1.dp, Border, RoundedCornerShape(18.dp))
            .pointerInput(onClick) { detectTapGestures(onPress = { onPressAwaitRelease(it, pressed) }, onTap = { onClick() }) }
            .semantics(mergeDescendants = true) { onClick { onClick(); true } }.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = Purple)
        Spacer(Modifier.width(14.dp))
        Column {
            Text(title, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = TextSecondary, fontSize = 12.sp)
        }
    }
}

/**
 * White content on a background color the caller supplies; clickable gives the ripple and the
 * click semantics.
 */
@Composable
fun OcrImportCard(title: String, subtitle: String, icon: ImageVector, color: Color, modifier: Modifier, onClick: () -> Unit) {
    Column(modifier.clip(RoundedCornerShape(18.dp)).background(color).clickable(onClick = onClick).padding(14.dp)) {
        Icon(icon, null, tint = Color.White)
        Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = Color.White, fontSize = 12.sp)
    }
}

/**
 * A fixed 36 dp pill that switches to a white background and purple content when selected.
 */
@Composable
fun OcrSourceTab(label: String, icon: ImageVector, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Row(
        modifier.height(36.dp).clip(RoundedCornerShape(18.dp)).background(if (selected) Color.White else SoftPanel).clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(18.dp), tint = if (selected) Purple else TextSecondary)
        Text(label, Modifier.padding(start = 6.dp), color = if (selected) Purple else TextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Holds no text state of its own: the field shows ocrText, and every edit goes back through
 * onTextChange. The field has a fixed 220 dp height.
 */
@Composable
fun OcrResultPanel(ocrText: String, busy: Boolean, wordCount: Int, onTextChange: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Color.White).border(1.dp, Border, RoundedCornerShape(18.dp)).padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Extracted Text", Modifier.weight(1f), color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The spinner shows only while busy, between the title and the word count.
            if (busy) CircularProgressIndicator(Modifier.size(18.dp), color = Purple, strokeWidth = 2.dp)
            Text(" $wordCount words", color = TextSecondary, fontSize = 12.sp)
        }
        OutlinedTextField(ocrText, onTextChange, Modifier.fillMaxWidth().height(220.dp), placeholder = { Text("Recognized text appears here") })
    }
}

/**
 * The back icon calls onBack; an empty subtitle is left out, so the title alone fills the column.
 */
@Composable
fun TopBar(title: String, subtitle: String, icon: ImageVector, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = TextPrimary) }
        Column(Modifier.weight(1f)) {
            Text(title, color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            if (subtitle.isNotEmpty()) Text(subtitle, color = TextSecondary, fontSize = 12.sp)
        }
        Icon(icon, null, tint = Purple)
    }
}

/**
 * PurpleButton and DarkButton differ only in the container color they pass to AppButton.
 */
@Composable
fun PurpleButton(text: String, modifier: Modifier = Modifier, icon: ImageVector? = null, enabled: Boolean = true, onClick: () -> Unit) =
    AppButton(text, modifier, icon, enabled, Purple, onClick)

@Composable
fun DarkButton(text: String, modifier: Modifier = Modifier, icon: ImageVector? = null, enabled: Boolean = true, onClick: () -> Unit) =
    AppButton(text, modifier, icon, enabled, Dark, onClick)

/**
 * When disabled the container turns the Border color. The text always keeps its 6 dp start
 * padding, with or without an icon.
 */
@Composable
private fun AppButton(text: String, modifier: Modifier, icon: ImageVector?, enabled: Boolean, color: Color, onClick: () -> Unit) {
    Button(onClick, modifier, enabled, RoundedCornerShape(14.dp), ButtonDefaults.buttonColors(containerColor = color, disabledContainerColor = Border)) {
        if (icon != null) Icon(icon, null, Modifier.size(18.dp))
        Text(text, Modifier.padding(start = 6.dp))
    }
}

@Composable
fun BusyBadge() {
    // A spinner on a dark rounded square, with no size of its own beyond its padding.
    Box(Modifier.clip(RoundedCornerShape(18.dp)).background(Dark).padding(18.dp)) { CircularProgressIndicator(color = Color.White) }
}

@Composable
fun EmptyState(title: String, subtitle: String, onClick: () -> Unit) {
    // The whole panel is clickable, so a tap anywhere on it runs onClick.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(SoftPanel).clickable(onClick = onClick).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Filled.Description, null, Modifier.size(40.dp), tint = Purple)
        Text(title, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = TextSecondary, fontSize = 13.sp)
    }
}

// Type, pages and size, as the document rows and the viewer show them.
fun documentDetails(doc: ScanDocument) = "${doc.fileType} · ${doc.pageCount} page(s) · ${doc.fileSize / 1024} KB"

// One document row: its thumbnail where set, name and details; a tap opens it, and the icons
// favourite, rename (in a dialog), share and delete it.
@Composable
fun DocumentListPreview(doc: ScanDocument, vm: ScanViewModel, onClick: () -> Unit) {
    val context = LocalContext.current
    var renaming by remember { mutableStateOf(false) }
    // Keyed on the path, so the file is decoded once per path rather than on every recomposition.
    // A null path, or a file decodeFile cannot read, gives null and the description icon.
    val thumbnail = remember(doc.thumbnailPath) { doc.thumbnailPath?.let(BitmapFactory::decodeFile)?.asImageBitmap() }
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color.White).border(1.dp, Border, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)).background(SoftPanel), contentAlignment = Alignment.Center) {
            // Crop fills the 44 dp square and trims whatever overflows.
            if (thumbnail != null) Image(thumbnail, null, Modifier.size(44.dp), contentScale = ContentScale.Crop)
            else Icon(Icons.Filled.Description, null, tint = Purple)
        }
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(doc.fileName, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(documentDetails(doc), color = TextSecondary, fontSize = 12.sp, maxLines = 1)
            Row {
                IconButton({ vm.favorite(doc) }) { Icon(if (doc.favorite) Icons.Filled.Star else Icons.Filled.StarBorder, "Favorite", tint = Purple) }
                IconButton({ renaming = true }) { Icon(Icons.Filled.Edit, "Rename", tint = TextSecondary) }
                // The share intent comes from the view model for the document's path and is
                // wrapped in a chooser before it is started.
                IconButton({ context.startActivity(Intent.createChooser(vm.shareIntent(doc.filePath), "Share document")) }) { Icon(Icons.Filled.Share, "Share", tint = TextSecondary) }
                IconButton({ vm.delete(doc) }) { Icon(Icons.Filled.Delete, "Delete", tint = TextSecondary) }
            }
        }
    }
    if (renaming) {
        // Remembered inside the if, so this state starts fresh each time the dialog opens.
        // "scan.pdf" starts as "scan", "a.b.pdf" as "a.b", and a name with no dot is used whole.
        var name by remember { mutableStateOf(doc.fileName.substringBeforeLast('.')) }
        // Confirming passes the edited name to vm.rename as typed and closes the dialog;
        // dismissing or cancelling only closes it.
        AlertDialog(
            onDismissRequest = { renaming = false },
            confirmButton = { TextButton({ vm.rename(doc, name); renaming = false }) { Text("Rename") } },
            dismissButton = { TextButton({ renaming = false }) { Text("Cancel") } },
            title = { Text("Rename document") },
            text = { OutlinedTextField(name, { name = it }, singleLine = true) },
        )
    }
}
