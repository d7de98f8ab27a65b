/*
 * Starts the API stub, builds an ACTION_MAIN intent for the chosen activity class, and sets the
 * activity up through Robolectric. It then runs the main looper for a fixed four seconds so posted
 * work settles. Finally it prints the visible texts and writes a PNG, drawn for real in NATIVE
 * graphics mode or as painted view boxes otherwise.
 */
package app.launch

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apistub.ApiStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The start command (README): boots the Application and opens a screen under Robolectric, as the system's launcher
 * would, against the API stand-in; prints the screen's texts and saves a screenshot to target/screens/.
 * -Dscreen=<activity class> (default HomeActivity), -Dextras=key=value,key=value (string extras).
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun launch() {
        ApiStub.start()
        val screen = System.getProperty("screen")?.takeIf { it.isNotBlank() } ?: "com.cymezo.pro.view.activity.HomeActivity"
        val intent = Intent(Intent.ACTION_MAIN)
        // Items without '=' are skipped, and the key ends at the first '='. For example, "a=b=c"
        // puts extra a with the value "b=c". A value can't contain a comma.
        System.getProperty("extras")?.split(',')?.filter { '=' in it }?.forEach {
            intent.putExtra(it.substringBefore('='), it.substringAfter('='))
        }
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(screen) as Class<Activity>, intent).setup()
        // The looper is idled for the full four seconds in 50 ms steps, whether or not work is
        // still pending.
        val until = System.currentTimeMillis() + 4000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val root = controller.get().window.decorView
        println("== $screen")
        texts(root).forEach { println("   $it") }
        // The file is named after the simple class name, for example HomeActivity.png, and mkdirs
        // creates target/screens when it is missing.
        val out = File("target/screens/${screen.substringAfterLast('.')}.png").apply { parentFile.mkdirs() }
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } else {
            // Robolectric's legacy graphics draw no pixels: paint the laid-out views' boxes, colours and texts instead.
            val image = BufferedImage(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            g.color = java.awt.Color.WHITE
            g.fillRect(0, 0, image.width, image.height)
            g.font = Font(Font.SANS_SERIF, Font.PLAIN, 28)
            paint(root, g, 0, 0)
            ImageIO.write(image, "png", out)
        }
        println("== screenshot: ${out.absolutePath}")
    }

    /**
     * Depth-first, in child order: a view that isn't shown is dropped along with its subtree, and
     * only TextViews with non-blank text yield a line.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun paint(view: View, g: java.awt.Graphics2D, x0: Int, y0: Int) {
        // Unlike texts, this checks only the view's own visibility; INVISIBLE and GONE skip the
        // view and all its children.
        if (view.visibility != View.VISIBLE) return
        // Positions build up from each parent's origin plus the child's left and top, so the boxes
        // land where the layout put them.
        val x = x0 + view.left - view.scrollX
        val y = y0 + view.top
        (view.background as? ColorDrawable)?.color?.takeIf { Color.alpha(it) > 0 }?.let {
            g.color = java.awt.Color(Color.red(it), Color.green(it), Color.blue(it))
            g.fillRect(x, y, view.width, view.height)
        }
        g.color = java.awt.Color.LIGHT_GRAY
        g.drawRect(x, y, view.width, view.height)
        if (view is TextView && view.text.isNotBlank()) {
            val c = view.currentTextColor
            g.color = java.awt.Color(Color.red(c), Color.green(c), Color.blue(c))
            // The text is drawn on one line, 4 px in and 10 px below the view's middle, with no
            // wrapping or clipping.
            g.drawString(view.text.toString(), x + 4, y + view.height / 2 + 10)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) paint(view.getChildAt(i), g, x, y - view.scrollY)
    }
}
