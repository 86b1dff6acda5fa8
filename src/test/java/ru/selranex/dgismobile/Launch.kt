package ru.selranex.dgismobile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: `mvn -B test -Dtest=Launch` (or -Dlaunch.activity=FQCN) starts the
 * launcher activity in Robolectric, prints its view tree and writes target/screenshots/launch.png.
 * The name does not match Surefire's default includes, so a plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
  @Test fun start() {
    val app = RuntimeEnvironment.getApplication()
    val name = System.getProperty("launch.activity")
    // An absent or empty property falls back to the manifest's MAIN/LAUNCHER activity.
    val intent = if (name.isNullOrEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)
        ?: error("no MAIN/LAUNCHER activity in the manifest")
      else Intent().setClassName(app, name)
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    val activity = Robolectric.buildActivity(cls, intent).setup().get()
    // Without this idle the decor view may still be 0x0, and createBitmap throws for a zero width
    // or height.
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()   // run pending layout passes
    println("== ${cls.name} (${activity.title})")
    dump(activity.window.decorView, "")
    val png = File("target/screenshots/launch.png")
    screenshot(activity, png)
    println("== screenshot: ${png.absolutePath}")
  }

  private fun dump(v: View, indent: String) {
    // Ids that are not in the resources, such as generated ones, make getResourceEntryName throw.
    // They print with no #name.
    val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
    val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
    val vis = if (v.visibility == View.VISIBLE) "" else " (vis=${v.visibility})"
    // A line reads, for example: TextView #title [0,48 1080x120] "Maps" (vis=8).
    println("$indent${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""} [${v.left},${v.top} ${v.width}x${v.height}]$text$vis")
    if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
  }
}

/** Draws the decor view into a Bitmap with Robolectric's native graphics and saves it as a PNG. */
fun screenshot(activity: Activity, file: File): android.graphics.Bitmap {
  val root = activity.window.decorView
  val bmp = android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)
  root.draw(android.graphics.Canvas(bmp))
  // Creates target/screenshots on the first run. The path always has a parent directory.
  file.parentFile.mkdirs()
  // PNG is lossless, so the quality of 100 has no effect.
  file.outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
  return bmp
}
