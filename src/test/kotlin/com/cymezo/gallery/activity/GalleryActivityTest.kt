/*
 * Runs the gallery picker end to end under Robolectric against an in-memory media table. setUp
 * fills a SQLite files table, serves it to any MediaStore query through a fake provider and grants
 * storage permission. open() then sets up a plain host activity, calls
 * Gallery.with(host).selectImage with a callback that stores the uri in picked, and builds the
 * GalleryActivity intent the host started. The tests click the grid, the album list, done or the
 * preview, then check that picked holds the expected image uri and that the gallery is finishing.
 */
package com.cymezo.gallery.activity

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.gallery.Gallery
import com.cymezo.gallery.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import testutil.Env
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by the selectImage callback registered in open(); tests wait for it to become
     * non-null before comparing, since the callback can arrive after the click.
     */
    private var picked: Uri? = null
    /**
     * One controller is shared by open() and tearDown, so the host set up in a test is destroyed
     * after it.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java)

    @Before
    fun setUp() {
        // A null path gives an in-memory database, so every test starts from the same six rows.
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER, _data TEXT, _display_name TEXT, date_modified INTEGER, mime_type TEXT, width INTEGER, height INTEGER, _size INTEGER, duration INTEGER, media_type INTEGER)")
        // Each entry is id, relative path, date_modified, _size, media_type. Type 3 gets mime type
        // video/mp4 and the others image/x. Row 5 has size 0 and row 6 has no file on disk, so the
        // gallery meets a video, an empty entry and a missing file among the images.
        listOf(
            arrayOf(1, "DCIM/a.jpg", 100, 9, 1), arrayOf(2, "Pictures/b.png", 300, 9, 1), arrayOf(3, "DCIM/c.gif", 200, 9, 1),
            arrayOf(4, "DCIM/v.mp4", 400, 9, 3), arrayOf(5, "DCIM/e.jpg", 500, 0, 1), arrayOf(6, "DCIM/gone.jpg", 600, 9, 1)
        ).forEach { (id, name, modified, size, type) ->
            val file = File(app.cacheDir, name as String).apply { parentFile!!.mkdirs() }
            // Row 6 keeps its table entry, but its _data path points at a file that is never
            // written.
            if (id != 6) file.writeBytes(ByteArray(9))
            // Width and height are fixed at 1 and duration at 0. _data gets the absolute cache
            // path, not the relative name.
            db.execSQL("INSERT INTO files VALUES (?, ?, ?, ?, ?, 1, 1, ?, 0, ?)",
                arrayOf(id, file.path, file.name, modified, if (type == 3) "video/mp4" else "image/x", size, type))
        }
        // Every query to the MediaStore authority ignores the uri and grouping and passes
        // projection, selection, arguments and sort order to the one table. insert, delete and
        // update change nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = db.query("files", p, s, a, null, null, o)
            override fun getType(u: Uri): String? = null
            override fun insert(u: Uri, v: ContentValues?): Uri? = null
            override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        // Granted before any activity exists, because open() only runs after setUp.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        host.destroy()
    }

    /**
     * Order matters here. The host must be set up before selectImage, which starts the gallery
     * from it. That started intent is then taken from the host's shadow and built. The wait for
     * row 0's view holder means callers can reach bound rows.
     */
    private fun open(): GalleryActivity {
        val host = host.setup().get()
        Gallery.with(host).selectImage { picked = it }
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertTrue(Env.idleUntil { gallery.findViewById<RecyclerView>(R.id.rv_photos).findViewHolderForAdapterPosition(0) != null })
        return gallery
    }

    /**
     * Advances the main looper 100 ms so pending work settles before the lookup. The !! fails the
     * test if position i is not laid out.
     */
    private fun photo(gallery: Activity, i: Int) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)).let { gallery }.findViewById<RecyclerView>(R.id.rv_photos).findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * For example, id 1 gives the external images content uri with "1" appended, which is the form
     * picked is compared with.
     */
    private fun image(id: Int) = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "$id")

    // Job: selectImage lists the media store's images newest first, one is ticked and done returns its uri.
    @Test
    fun listsImagesAndReturnsChosenUri() {
        val gallery = open()
        // The table has six rows, and only two are expected in the grid.
        assertEquals(2, gallery.findViewById<RecyclerView>(R.id.rv_photos).adapter!!.itemCount)
        photo(gallery, 1).findViewById<View>(R.id.tv_selector).performClick()
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.tv_done).visibility)
        gallery.findViewById<View>(R.id.tv_done).performClick()
        Env.idleUntil { picked != null }
        // Position 1 ticked above is expected to be the row with id 1.
        assertEquals(image(1), picked)
        assertTrue(gallery.isFinishing)
    }

    // Rules: albums by folder (all first), switching album, untick hides done, preview's choice is returned.
    @Test
    fun albumsUntickAndPreviewChoice() {
        val gallery = open()
        val albums = gallery.findViewById<RecyclerView>(R.id.rv_album_items)
        gallery.findViewById<View>(R.id.g_album_select).performClick()
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.root_view_album_items).visibility)
        assertTrue(Env.idleUntil { albums.findViewHolderForAdapterPosition(2) != null })
        // Expected album order is the all-images entry first, then Pictures, then DCIM, taken from
        // the folders of the rows' paths.
        assertEquals(listOf("所有图片", "Pictures", "DCIM"), (0..2).map {
            albums.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_album_name).text.toString()
        })
        // Choosing DCIM leaves a single photo in the grid.
        albums.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(1, gallery.findViewById<RecyclerView>(R.id.rv_photos).adapter!!.itemCount)
        // The album panel is given up to 2000 ms to go GONE after the choice.
        assertTrue(Env.idleUntil(2000) { gallery.findViewById<View>(R.id.root_view_album_items).visibility == View.GONE })

        // Ticking and then unticking the same photo must hide done again.
        photo(gallery, 0).findViewById<View>(R.id.tv_selector).performClick()
        photo(gallery, 0).findViewById<View>(R.id.tv_selector).performClick()
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.tv_done).visibility)
        // Clicking the image rather than its selector starts the preview for a result.
        photo(gallery, 0).findViewById<View>(R.id.iv_photo).performClick()
        val previewIntent = shadowOf(gallery).nextStartedActivityForResult.intent
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, previewIntent).setup().get()
        preview.findViewById<View>(R.id.tv_done).performClick()
        assertTrue(preview.isFinishing)
        // The two activities were built separately, so the preview's result code and intent are
        // delivered to the gallery through its shadow.
        shadowOf(gallery).receiveResult(previewIntent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        Env.idleUntil { picked != null }
        // The one photo left in DCIM is expected to be id 1, and it returns through the same
        // callback as a ticked photo.
        assertEquals(image(1), picked)
        assertTrue(gallery.isFinishing)
    }
}
