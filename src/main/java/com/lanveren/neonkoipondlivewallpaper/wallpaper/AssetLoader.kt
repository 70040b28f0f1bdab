/*
 * Turns a drawable resource into an OpenGL ES 2 texture for the renderer. It has to run on a
 * thread with a current GL context, because every GLES20 call here acts on that context.
 */
package com.lanveren.neonkoipondlivewallpaper.wallpaper

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils

class AssetLoader(private val context: Context) {
    /**
     * Decodes the drawable at its own size and uploads it as a GL texture; returns the texture name.
     */
    fun loadTexture(resId: Int): Int {
        val bitmap = BitmapFactory.decodeResource(context.resources, resId, BitmapFactory.Options().apply { inScaled = false })
        val names = IntArray(1)
        GLES20.glGenTextures(1, names, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, names[0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        // Clamping at the edges stops linear filtering from blending in texels from the opposite
        // side of the image.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        bitmap.recycle()
        // The new texture is still bound to GL_TEXTURE_2D when this returns.
        return names[0]
    }
}
