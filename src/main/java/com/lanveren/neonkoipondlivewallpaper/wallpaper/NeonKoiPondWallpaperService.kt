/*
 * Runs the pond as a live wallpaper. Each engine drives a NeonKoiPondRenderer through a
 * GLSurfaceView that draws into the wallpaper's own surface. Visibility changes pause and resume
 * the GL thread, touches reach the renderer as events queued on that thread, and onDestroy ends
 * the thread. renderer and glView are set in onCreate, so every other callback needs onCreate to
 * have run first.
 */
package com.lanveren.neonkoipondlivewallpaper.wallpaper

import android.opengl.GLSurfaceView
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder

class NeonKoiPondWallpaperService : WallpaperService() {
    override fun onCreateEngine(): Engine = PondEngine()

    inner class PondEngine : Engine() {
        private lateinit var renderer: NeonKoiPondRenderer
        private lateinit var glView: EngineGLSurfaceView

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            setTouchEventsEnabled(true)
            renderer = NeonKoiPondRenderer(this@NeonKoiPondWallpaperService)
            glView = EngineGLSurfaceView().apply {
                setEGLContextClientVersion(2)
                setRenderer(renderer)
                // In continuous mode frames are drawn back to back, so the pond animates without
                // anyone calling requestRender.
                renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) glView.onResume() else glView.onPause()
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            // The renderer's ripple lists belong to the GL thread, so touches are queued there.
            val x = event.x
            val y = event.y
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> glView.queueEvent { renderer.onTouch(x, y, false) }
                MotionEvent.ACTION_MOVE -> glView.queueEvent { renderer.onTouch(x, y, true) }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> glView.queueEvent { renderer.clearTouchTrail() }
            }
        }

        override fun onDestroy() {
            glView.stopGlThread()
            super.onDestroy()
        }

        /**
         * Draws into the engine's surface instead of a window of its own.
         */
        private inner class EngineGLSurfaceView : GLSurfaceView(this@NeonKoiPondWallpaperService) {
            /**
             * GLSurfaceView registers its surface callbacks on whatever getHolder returns. This
             * override therefore sends the created, changed and destroyed events of the engine's
             * surface to the GL thread.
             */
            override fun getHolder(): SurfaceHolder = surfaceHolder

            /**
             * onDetachedFromWindow is what ends GLSurfaceView's GL thread. This view is not added
             * to any window, so nothing else calls it.
             */
            fun stopGlThread() = onDetachedFromWindow()
        }
    }
}
