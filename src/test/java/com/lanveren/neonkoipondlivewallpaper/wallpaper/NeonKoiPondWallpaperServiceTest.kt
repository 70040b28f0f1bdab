/*
 * Tests the wallpaper service end to end under Robolectric: its manifest entry, the GL thread's
 * lifecycle, settings reaching a running renderer, koi steering at the screen edge, and touch
 * handling. Each test builds a fresh engine, calls its onCreate, and reads the private renderer
 * and glView fields by reflection. startSurface drives the renderer from the test thread, while
 * touches travel through the real GL thread and are awaited with awaitGlThread. The engine is
 * destroyed after every test.
 */
package com.lanveren.neonkoipondlivewallpaper.wallpaper

import android.app.WallpaperInfo
import android.content.Intent
import android.content.pm.PackageManager
import android.opengl.GLSurfaceView
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.WindowManager
import com.lanveren.neonkoipondlivewallpaper.R
import com.lanveren.neonkoipondlivewallpaper.settings.BackgroundChoice
import com.lanveren.neonkoipondlivewallpaper.settings.WallpaperSettings
import com.lanveren.neonkoipondlivewallpaper.ui.SettingsActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NeonKoiPondWallpaperServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val engine: WallpaperService.Engine =
        Robolectric.buildService(NeonKoiPondWallpaperService::class.java).create().get().onCreateEngine()
            .also { it.onCreate(it.surfaceHolder) }
    private val renderer: NeonKoiPondRenderer = field(engine, "renderer")
    private val glView: GLSurfaceView = field(engine, "glView")

    @After
    fun destroyEngine() = engine.onDestroy()

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(target: Any, name: String, type: Class<*> = target.javaClass): T =
        type.getDeclaredField(name).apply { isAccessible = true }.get(target) as T

    /** Runs the renderer as the GL thread does once the engine's surface exists. */
    private fun startSurface() {
        renderer.onSurfaceCreated(null, null)
        // 1080 × 1920 is a portrait screen. The touch test converts its pixel offsets using this
        // 1080 px width.
        renderer.onSurfaceChanged(null, 1080, 1920)
        repeat(3) { renderer.onDrawFrame(null) }
    }

    /** Waits until the GL thread has run every event queued before this call. */
    private fun awaitGlThread() {
        val done = CountDownLatch(1)
        glView.queueEvent { done.countDown() }
        // The test fails if five seconds pass before the GL thread reaches this last event.
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun pickerFindsTheServiceAndItsEngineDrawsThePond() {
        val resolved = context.packageManager.queryIntentServices(
            Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.packageName),
            PackageManager.GET_META_DATA,
        ).single()
        assertEquals(NeonKoiPondWallpaperService::class.java.name, resolved.serviceInfo.name)
        // Only holders of BIND_WALLPAPER may bind the service. The metadata must point at
        // R.xml.wallpaper, whose settings activity WallpaperInfo reads on the next line.
        assertEquals("android.permission.BIND_WALLPAPER", resolved.serviceInfo.permission)
        assertEquals(R.xml.wallpaper, resolved.serviceInfo.metaData.getInt(WallpaperService.SERVICE_META_DATA))
        assertEquals(SettingsActivity::class.java.name, WallpaperInfo(context, resolved).settingsActivity)

        startSurface()
        // GL never hands out 0 as a texture name, so a nonzero value means both textures were
        // generated.
        assertNotEquals(0, field<Int>(renderer, "koiTexture"))
        assertNotEquals(0, field<Int>(renderer, "backgroundTexture"))
        // With no background saved, the lotus drawable is the one in use.
        assertEquals(R.drawable.bg_lotus_neon, field<Int>(renderer, "activeBackgroundRes"))
        val settings = WallpaperSettings.read(context)
        // The renderer's koi and sparkle lists must match the counts that WallpaperSettings
        // derives.
        assertEquals(settings.koiCount, field<List<*>>(renderer, "koi").size)
        assertEquals(settings.particleCount, field<List<*>>(renderer, "sparkles").size)

        // mGLThread is GLSurfaceView's private thread field. It is read by passing GLSurfaceView
        // as the declaring class.
        val glThread: Thread = field(glView, "mGLThread", GLSurfaceView::class.java)
        assertTrue(glThread.isAlive)
        engine.onDestroy()
        // This is checked right after onDestroy, with no join. It relies on stopGlThread returning
        // only once the thread has finished.
        assertFalse(glThread.isAlive)
    }

    @Test
    fun savedSettingsReachTheRunningPond() {
        startSurface()
        val firstBackground = field<Int>(renderer, "backgroundTexture")
        WallpaperSettings.setKoiAmount(context, 100)
        WallpaperSettings.setBackground(context, BackgroundChoice.CYBER_ZEN)
        // The renderer is not told of the change, but one frame drawn after 600 ms must show it.
        // Amount 100 gives the top koi count of 8.
        Thread.sleep(600)
        renderer.onDrawFrame(null)
        assertEquals(8, field<List<*>>(renderer, "koi").size)
        assertEquals(R.drawable.bg_cyber_zen, field<Int>(renderer, "activeBackgroundRes"))
        // A new texture name shows that the background was uploaded again, not just that its
        // resource id changed.
        assertNotEquals(firstBackground, field<Int>(renderer, "backgroundTexture"))
    }

    @Test
    fun koiTurnBackBeforeLeavingAPortraitScreen() {
        startSurface()
        // This is the renderer's live list, so the positions set below change as frames are drawn.
        val koi: List<NeonKoiPondRenderer.Koi> = field(renderer, "koi")
        // Heading right along the middle line, where the way home flips between -π and π.
        koi.forEach { it.x = 0.9f; it.y = 0f; it.angle = 0f }
        // This is the private timestamp the renderer measures elapsed time from. Rewinding it
        // before every frame fixes each step at 50 ms, however fast the test runs.
        val lastFrame = NeonKoiPondRenderer::class.java.getDeclaredField("lastFrameNanos").apply { isAccessible = true }
        var farthest = 0f
        repeat(100) {
            // Each frame is 50 ms long, the longest step the renderer takes.
            lastFrame.setLong(renderer, System.nanoTime() - 50_000_000L)
            renderer.onDrawFrame(null)
            // The screen spans -1 to 1 in x. 100 frames of 50 ms simulate 5 seconds of swimming.
            farthest = maxOf(farthest, koi.maxOf { kotlin.math.abs(it.x) })
        }
        // Starting at x = 0.9 and heading outward, a koi must turn within 0.1 units to pass.
        assertTrue("koi reached x = $farthest", farthest < 1f)
    }

    @Test
    fun touchesReachTheRendererOnTheGlThread() {
        // A set FLAG_NOT_TOUCHABLE would keep touches from reaching onTouchEvent.
        // setTouchEventsEnabled(true) in the engine's onCreate has to leave it clear.
        val windowFlags: Int = field(engine, "mWindowFlags", WallpaperService.Engine::class.java)
        assertEquals(0, windowFlags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        startSurface()
        val ripples: List<NeonKoiPondRenderer.Ripple> = field(renderer, "ripples")
        // y stays at 960, the middle of the 1920 px height, so only x changes between touches.
        fun touch(action: Int, x: Float) = engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 960f, 0))

        touch(MotionEvent.ACTION_DOWN, 540f)
        awaitGlThread()
        // A single down adds exactly one ripple.
        assertEquals(1, ripples.size)
        // 189 px on a 1080 px screen is 0.35 in GL units: a trail of three weak ripples.
        touch(MotionEvent.ACTION_MOVE, 729f)
        awaitGlThread()
        assertEquals(4, ripples.size)
        assertEquals(0.018f, ripples.last().radius, 0f)

        touch(MotionEvent.ACTION_UP, 729f)
        awaitGlThread()
        // ACTION_UP runs clearTouchTrail, which must forget the last touch point.
        assertNull(field(renderer, "lastTouchX"))
        touch(MotionEvent.ACTION_MOVE, 300f)
        awaitGlThread()
        // With no previous point, a move adds one ripple rather than a trail. Its radius of 0.03
        // is larger than the 0.018 of the trail ripples.
        assertEquals(5, ripples.size)
        assertEquals(0.03f, ripples.last().radius, 0f)
    }
}
