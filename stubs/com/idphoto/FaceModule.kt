/*
 * Stand-in for the native face SDK com.idphoto.FaceModule (not loadable on the JVM). Faces are
 * counted as large connected areas of skin colour on a coarse grid of the bitmap (none on a blank
 * image), and the environment values are measured on the last picture a handle looked at:
 *   0 light imbalance between the face's left and right halves, percent
 *   1 horizontal offset of the face from the picture's centre, percent of half the width
 *   2 tilt of the face's long axis from upright, degrees
 *   3 share of dark pixels in the face, percent
 *   4 share of overexposed pixels in the face, percent
 *   5 share of the background that differs from its usual colour, percent
 *   6 mean brightness of the face, 0..100
 */
package com.idphoto

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class FaceModule {
    private class Grid(val cols: Int, val rows: Int, val colors: IntArray, val face: BooleanArray)

    private val lastPictures = HashMap<Long, Grid?>()
    private var nextHandle = 1L

    @Synchronized
    fun LQ_Init(context: Context): Long {
        val handle = nextHandle++
        lastPictures[handle] = null
        return handle
    }

    @Synchronized
    fun LQ_Uninit(handle: Long) {
        lastPictures.remove(handle)
    }

    @Synchronized
    fun LQ_GetFaceNumber(handle: Long, bitmap: Bitmap): Int {
        val step = max(1, max(bitmap.width, bitmap.height) / GRID)
        val cols = bitmap.width / step
        val rows = bitmap.height / step
        val colors = IntArray(cols * rows) { bitmap.getPixel((it % cols) * step, (it / cols) * step) }
        val skin = BooleanArray(colors.size) { isSkinColor(colors[it]) }
        val face = BooleanArray(colors.size)
        var faces = 0
        var largest = 0
        val seen = BooleanArray(colors.size)
        for (start in colors.indices) {
            if (!skin[start] || seen[start]) continue
            val area = fill(start, cols, rows, skin, seen)
            if (area.size >= colors.size * MIN_FACE_SHARE) {
                faces++
                if (area.size > largest) {
                    largest = area.size
                    face.fill(false)
                    area.forEach { face[it] = true }
                }
            }
        }
        lastPictures[handle] = Grid(cols, rows, colors, face)
        return faces
    }

    @Synchronized
    fun LQ_GetEnvironment(handle: Long): IntArray {
        val grid = lastPictures[handle] ?: throw IllegalStateException("no picture on handle $handle")
        val cells = grid.face.indices.filter { grid.face[it] }
        if (cells.isEmpty()) throw IllegalStateException("no face on handle $handle")
        val xs = cells.map { (it % grid.cols).toDouble() }
        val ys = cells.map { (it / grid.cols).toDouble() }
        val cx = xs.average()
        val cy = ys.average()
        val luma = cells.map { luma(grid.colors[it]) }
        val left = cells.indices.filter { xs[it] < cx }.map { luma[it] }
        val right = cells.indices.filter { xs[it] >= cx }.map { luma[it] }
        val imbalance = if (left.isEmpty() || right.isEmpty()) 0.0 else abs(left.average() - right.average()) * 100 / 255
        val offset = abs(cx - (grid.cols - 1) / 2.0) * 100 / (grid.cols / 2.0)
        var mu20 = 0.0
        var mu02 = 0.0
        var mu11 = 0.0
        for (i in cells.indices) {
            mu20 += (xs[i] - cx) * (xs[i] - cx)
            mu02 += (ys[i] - cy) * (ys[i] - cy)
            mu11 += (xs[i] - cx) * (ys[i] - cy)
        }
        // A roundish area has no long axis to lean.
        val elongation = sqrt((mu20 - mu02) * (mu20 - mu02) + 4 * mu11 * mu11)
        val tilt = if (elongation < 0.1 * (mu20 + mu02)) 0.0
        else abs(90 - abs(Math.toDegrees(0.5 * atan2(2 * mu11, mu20 - mu02))))
        val dark = luma.count { it < 50 } * 100 / luma.size
        val bright = luma.count { it > 240 } * 100 / luma.size
        val background = grid.colors.indices.filter { !grid.face[it] }.map { grid.colors[it] }
        val clutter = if (background.isEmpty()) 0 else {
            val usual = Color.rgb(
                background.map { Color.red(it) }.sorted()[background.size / 2],
                background.map { Color.green(it) }.sorted()[background.size / 2],
                background.map { Color.blue(it) }.sorted()[background.size / 2]
            )
            background.count { distance(it, usual) > 60 } * 100 / background.size
        }
        return intArrayOf(
            imbalance.toInt(), offset.toInt(), tilt.toInt(), dark, bright, clutter, (luma.average() * 100 / 255).toInt()
        )
    }

    /** The cells of the skin area holding [start], marking them seen. */
    private fun fill(start: Int, cols: Int, rows: Int, skin: BooleanArray, seen: BooleanArray): List<Int> {
        val area = ArrayList<Int>()
        val stack = ArrayDeque<Int>()
        stack.add(start)
        seen[start] = true
        while (stack.isNotEmpty()) {
            val cell = stack.removeLast()
            area.add(cell)
            val x = cell % cols
            val y = cell / cols
            for ((nx, ny) in listOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1)) {
                if (nx !in 0 until cols || ny !in 0 until rows) continue
                val next = ny * cols + nx
                if (skin[next] && !seen[next]) {
                    seen[next] = true
                    stack.add(next)
                }
            }
        }
        return area
    }

    private fun luma(color: Int): Double =
        0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)

    private fun distance(a: Int, b: Int): Int =
        abs(Color.red(a) - Color.red(b)) + abs(Color.green(a) - Color.green(b)) + abs(Color.blue(a) - Color.blue(b))

    private companion object {
        /** Cells along the picture's longer side. */
        const val GRID = 80
        /** A face covers at least this share of the picture. */
        const val MIN_FACE_SHARE = 0.015
    }
}

/** The usual RGB rule for skin colour under daylight. */
internal fun isSkinColor(color: Int): Boolean {
    val r = Color.red(color)
    val g = Color.green(color)
    val b = Color.blue(color)
    return r > 95 && g > 40 && b > 20 && max(r, max(g, b)) - min(r, min(g, b)) > 15 &&
        abs(r - g) > 15 && r > g && r > b
}
