/*
 * Produces 40dp round avatar bitmaps from a downloaded image or from text, and caches each result
 * as a PNG in the app cache directory. A downloaded image is fetched at a size-suffixed URL,
 * scaled to 32dp and painted inside a white disc with a 1dp black ring. Text avatars draw the text
 * centered on a grey 32dp disc inside the same ring. Both paths share one cache whose file name
 * comes from the hash code of the URL or text, so a hit skips the download or the drawing
 * entirely.
 */
package ru.selranex.friendsonmap.data.repoImpl

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.util.TypedValue
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import ru.selranex.friendsonmap.domain.repository.IFriendAvatarRepo
import ru.selranex.friendsonmap.domain.repository.IFriendAvatarService

class FriendsAvatarRepoImpl constructor(
    private val avatarService: IFriendAvatarService,
    private val context: Context
) : IFriendAvatarRepo {

    /**
     * The cache is keyed by the original URL, not the size-suffixed one, so save and load use the
     * same key. A null download yields null and nothing is cached, so the next call tries again.
     */
    override suspend fun getFriendAvatar(avatarUrl: String): Bitmap? {
        // 1. Проверяем кэш перед загрузкой
        val cached = getCachedAvatar(avatarUrl)
        if (cached != null) return cached

        // 2. Модифицируем URL и загружаем аватар
        val modifiedUrl = modifyUrl(avatarUrl)
        val originalBitmap = avatarService.downloadAvatar(modifiedUrl)
        val circularBitmap = createCircularImage(originalBitmap)

        // 3. Кэшируем результат
        circularBitmap?.let {
            saveAvatarToCache(avatarUrl, it)
        }

        return circularBitmap
    }
    /**
     * Text keys and URL keys share one cache directory, so the same string maps to the same file
     * either way.
     */
    override fun getGeneratedAvatar(text: String): Bitmap {
        // 1. Проверяем кэш перед генерацией
        getCachedAvatar(text)?.let { return it }

        // 2. Генерируем новый аватар
        val avatar = createRoundTextBitmap(text)

        // 3. Кэшируем результат
        saveAvatarToCache(text, avatar)
        return avatar
    }

    /**
     * All sizes come from dp at the current density. At density 3 the bitmap is 120px, the ring
     * 3px wide and the grey disc 96px across.
     */
    private fun createRoundTextBitmap(text: String): Bitmap {
        val sizePx: Int =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                40f,
                context.resources.displayMetrics
            ).toInt()
        val borderWidthPx: Int =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f,
                context.resources.displayMetrics
            ).toInt()
        val borderRadiusPx: Int =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                32f,
                context.resources.displayMetrics
            ).toInt()

        val bitmap = createBitmap(sizePx, sizePx)
        val canvas = Canvas(bitmap)

        val borderPaint = android.graphics.Paint().apply {
            color = Color.BLACK
            style = android.graphics.Paint.Style.STROKE
            strokeWidth = borderWidthPx.toFloat()
            isAntiAlias = true
        }

        val circlePaint = android.graphics.Paint().apply {
            color = Color.parseColor("#FFFFFF")
            style = android.graphics.Paint.Style.FILL
            isAntiAlias = true
        }

        val backgroundPaint = android.graphics.Paint().apply {
            color = Color.parseColor("#B8B8B8")
            style = android.graphics.Paint.Style.FILL
            isAntiAlias = true
        }

        val textPaint = android.graphics.Paint().apply {
            color = Color.parseColor("#FFFFFF")
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14f,
                context.resources.displayMetrics
            )
            textAlign = android.graphics.Paint.Align.CENTER
            isAntiAlias = true
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }

        val centerX = (sizePx / 2).toFloat()
        val centerY = (sizePx / 2).toFloat()
        val radius = sizePx / 2f

        canvas.drawCircle(centerX, centerY, radius, circlePaint)
        // A stroke is centered on its path, so the radius shrinks by half the width to keep the
        // ring inside the bitmap, giving 60 - 1.5 = 58.5 at density 3.
        canvas.drawCircle(centerX, centerY, radius - borderWidthPx / 2f, borderPaint)
        canvas.drawCircle(centerX, centerY, borderRadiusPx / 2f, backgroundPaint)

        // Ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down to center the glyphs. For ascent -40 and descent 10 at centerY 60, textY
        // is 60 + 15 = 75.
        val textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, centerX, textY, textPaint)

        return bitmap
    }

    /**
     * The file name is the key's hashCode as decimal text, which may be negative. An existing file
     * that fails to decode makes decodeFile return null.
     */
    override fun getCachedAvatar(key: String): Bitmap? {
        val cacheFile = File(context.cacheDir, key.hashCode().toString())
        return if (cacheFile.exists()) {
            BitmapFactory.decodeFile(cacheFile.absolutePath)
        } else null
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. A write failure is only printed,
     * and callers still return the avatar.
     */
    private fun saveAvatarToCache(key: String, bitmap: Bitmap) {
        val cacheFile = File(context.cacheDir, key.hashCode().toString())
        try {
            FileOutputStream(cacheFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Sizes here multiply density directly and truncate. At density 2.625, the outer square is
     * 105px, the inner image 84px and the ring 2.625px.
     */
    fun createCircularImage(originalBitmap: Bitmap?): Bitmap? {
        if (originalBitmap == null) {
            return null
        }

        val density = context.resources.displayMetrics.density
        val outerSize: Int = (40f * density).toInt()
        val innerSize: Int = (32f * density).toInt()
        val borderWidth = 1f * density

        val bitmap: Bitmap = createBitmap(outerSize, outerSize)
        val canvas = Canvas(bitmap)

        val whitePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        val blackPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = borderWidth
        }

        val centerX = outerSize / 2f
        val centerY = outerSize / 2f
        val outerRadius = outerSize / 2f

        canvas.drawCircle(centerX, centerY, outerRadius, whitePaint)
        canvas.drawCircle(centerX, centerY, outerRadius - borderWidth / 2, blackPaint)

        // The image is stretched to a square, so a non-square source loses its aspect ratio.
        val scaledBitmap = originalBitmap.scale(innerSize, innerSize)
        val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The shader samples from the bitmap origin, so the matrix shifts it by the margin to
            // center the image under the inner circle, (120 - 96) / 2 = 12px at density 3. CLAMP
            // only matters outside the image, which the inner circle never reaches.
            shader = BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
                val matrix = Matrix().apply {
                    val dx = (outerSize - innerSize) / 2f
                    val dy = (outerSize - innerSize) / 2f
                    setTranslate(dx, dy)
                }
                setLocalMatrix(matrix)
            }
        }

        canvas.drawCircle(centerX, centerY, innerSize / 2f, imagePaint)

        return bitmap
    }

    /**
     * Inserts "_NxN" before the dot that starts the file name's extension (the last dot after the
     * last '/'), where N is 32dp in pixels. At density 3, "a.jpg" becomes "a_96x96.jpg". A string
     * with no such dot is returned unchanged.
     */
    fun modifyUrl(url: String): String {
        val size: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            32f,
            context.resources.displayMetrics
        ).toInt()
        var modifiedUrl = url
        // A dot at or before the last slash lies in a directory or host name. For "host.com/x",
        // the dot is at 4 and the slash at 8, so pos becomes -1.
        val pos = url.lastIndexOf(".").takeIf { it > url.lastIndexOf("/") } ?: -1

        if (pos != -1) {
            val beforeDot = url.substring(0, pos)
            val afterDot = url.substring(pos)
            modifiedUrl = "${beforeDot}_${size}x$size$afterDot"
        }

        return modifiedUrl
    }
}
