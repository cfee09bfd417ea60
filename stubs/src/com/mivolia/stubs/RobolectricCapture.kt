// Part of the Robolectric host (stubs/): captures what the app shows as a bitmap.
package com.mivolia.stubs

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsNodeInteraction
import org.robolectric.Shadows.shadowOf

/**
 * captureToImage() for Robolectric. Compose's own captureToImage() first forces a redraw and waits
 * for a FrameCommitCallback (the window is hardware accelerated), which Robolectric never fires, so
 * it times out after 2000 ms. The PixelCopy part works under @GraphicsMode(NATIVE): do just that.
 */
fun SemanticsNodeInteraction.captureToBitmap(): Bitmap {
    val node = fetchSemanticsNode()
    var root: SemanticsNode = node
    while (root.parent != null) root = root.parent!!
    val owner = rootViews().firstNotNullOfOrNull { findOwner(it, root.id) }
        ?: error("no compose view owns semantics node ${node.id}")
    val window = owner.view.rootView
    val full = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
    var result = -1
    PixelCopy.request(
        PixelCopy.Request.Builder.ofWindow(window)
            .setSourceRect(Rect(0, 0, window.width, window.height))
            .setDestinationBitmap(full).build(),
        { it.run() },
    ) { result = it.status }
    shadowOf(Looper.getMainLooper()).idle()
    check(result == PixelCopy.SUCCESS) { "PixelCopy failed: $result" }
    val b = node.boundsInWindow
    val r = Rect(b.left.toInt(), b.top.toInt(), b.right.toInt(), b.bottom.toInt())
    r.intersect(0, 0, full.width, full.height)
    return Bitmap.createBitmap(full, r.left, r.top, r.width(), r.height())
}

private fun findOwner(v: View, rootId: Int): ViewRootForTest? {
    if (v is ViewRootForTest && v.semanticsOwner.unmergedRootSemanticsNode.id == rootId) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) findOwner(v.getChildAt(i), rootId)?.let { return it }
    return null
}

/** All window root views (android.view.WindowManagerGlobal is hidden API; reflection keeps it tidy). */
private fun rootViews(): List<View> {
    val wmg = Class.forName("android.view.WindowManagerGlobal")
    val instance = wmg.getMethod("getInstance").invoke(null)
    val f = wmg.getDeclaredField("mViews").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    return ArrayList(f.get(instance) as List<View>)
}
