package app.imaging

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

/**
 * A copy of [bitmap] with its corners rounded by [radius] pixels (half the side gives a circle),
 * transparent outside; null when the copy can't be made.
 */
fun roundBitmap(bitmap: Bitmap, radius: Int): Bitmap? {
    if (bitmap.width <= 0 || bitmap.height <= 0) return null
    val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
    Canvas(output).drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
    return output
}
