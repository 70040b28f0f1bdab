/*
 * Renders an animated koi pond with OpenGL ES 2.0: each frame draws a textured background, rising
 * sparkles, expanding touch ripples, koi sprites and a caustics overlay, blended with source
 * alpha. All geometry is in normalized device coordinates (-1 to 1), and x extents are divided by
 * the width/height aspect so circles and sprites keep their shape on non-square surfaces. One
 * shared direct buffer holds a single four-vertex quad, so every draw fills it with putQuad, binds
 * it with bindQuad, then calls glDrawArrays, in that order. Settings are polled about every half
 * second, and the koi and sparkle lists are resized to match them. onTouch and onDrawFrame both
 * change the ripple list with no locking, so they need to run on one thread.
 */
package com.lanveren.neonkoipondlivewallpaper.wallpaper

import android.content.Context
import android.graphics.Color
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.lanveren.neonkoipondlivewallpaper.R
import com.lanveren.neonkoipondlivewallpaper.settings.GlowColorChoice
import com.lanveren.neonkoipondlivewallpaper.settings.WallpaperSettings
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

class NeonKoiPondRenderer(private val context: Context) : GLSurfaceView.Renderer {
    /**
     * Position in device coordinates; radius is the starting radius, and age counts up in seconds
     * until it passes life, when updateRipples drops the ripple.
     */
    data class Ripple(var x: Float, var y: Float, var radius: Float, var age: Float, val life: Float)
    /**
     * One drifting particle; twinkle is the angular frequency of its alpha pulse and seed its
     * phase offset.
     */
    data class Sparkle(
        var x: Float,
        var y: Float,
        var vx: Float,
        var vy: Float,
        var size: Float,
        var age: Float,
        var life: Float,
        var twinkle: Float,
        var seed: Float
    ) {
        /**
         * Copies motion and look from a freshly generated sparkle but pins y to -1.10, just below
         * the bottom edge, and age to 0, so a recycled particle enters from the bottom and rises
         * (createSparkle always gives vy > 0) instead of appearing mid-screen.
         */
        fun resetFrom(other: Sparkle) {
            x = other.x
            y = -1.10f
            vx = other.vx
            vy = other.vy
            size = other.size
            age = 0f
            life = other.life
            twinkle = other.twinkle
            seed = other.seed
        }
    }

    /**
     * angle is the heading in radians, with 0 pointing along +x; phase drives the body pulse in
     * drawKoi and seed offsets the heading wobble in updateKoi.
     */
    data class Koi(
        var x: Float,
        var y: Float,
        var angle: Float,
        var speed: Float,
        var size: Float,
        var phase: Float,
        var seed: Float,
        val body: FloatArray
    )

    /**
     * Read once at construction, then replaced by refreshSettings.
     */
    private var settings = WallpaperSettings.read(context)
    private var texturedProgram = 0
    private var fishProgram = 0
    private var circleProgram = 0
    private var causticsProgram = 0
    private var backgroundTexture = 0
    private var koiTexture = 0
    /**
     * Resource id behind backgroundTexture, compared with the settings so the texture is reloaded
     * only when the choice changes.
     */
    private var activeBackgroundRes = 0
    /**
     * 0 means no frame has run yet; onDrawFrame then uses a fixed step.
     */
    private var lastFrameNanos = 0L
    private var lastSettingsRead = 0L
    /**
     * Kept at least 1 so the aspect ratio and touch normalization never divide by zero.
     */
    private var width = 1
    private var height = 1
    /**
     * Animation time in seconds, built from clamped steps so it does not jump after a pause.
     */
    private var elapsed = 0f
    /**
     * Last touch in device coordinates; null after clearTouchTrail, so the next touch starts a
     * fresh strong ripple.
     */
    private var lastTouchX: Float? = null
    private var lastTouchY: Float? = null
    private val ripples = ArrayList<Ripple>(32)
    private val koi = ArrayList<Koi>(8)
    private val sparkles = ArrayList<Sparkle>(240)
    /**
     * Room for 16 floats (4 vertices of x, y, u, v) at 4 bytes each, in native byte order because
     * GL reads this client memory directly.
     */
    private val quadBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0.010f, 0.020f, 0.040f, 1f)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        // All GL objects are created here because onSurfaceCreated runs each time a new GL context
        // is made, and objects from an earlier context are gone.
        texturedProgram = createProgram(VERTEX_SHADER, TEXTURE_SHADER)
        fishProgram = createProgram(VERTEX_SHADER, FISH_SHADER)
        circleProgram = createProgram(VERTEX_SHADER, CIRCLE_SHADER)
        causticsProgram = createProgram(VERTEX_SHADER, CAUSTICS_SHADER)
        koiTexture = AssetLoader(context).loadTexture(R.drawable.koi_sprite)
        // force skips the same-resource check, since a texture handle from a previous context
        // cannot be reused.
        loadBackgroundIfNeeded(force = true)
        ensureKoiCount()
        ensureSparkles()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        this.width = width.coerceAtLeast(1)
        this.height = height.coerceAtLeast(1)
        GLES20.glViewport(0, 0, this.width, this.height)
    }

    override fun onDrawFrame(gl: GL10?) {
        val now = System.nanoTime()
        // The first frame uses 0.016 s; later frames clamp the real gap into 1–50 ms, so a 2 s
        // pause advances the scene by only 0.05 s and nothing jumps.
        val dt = if (lastFrameNanos == 0L) 0.016f else ((now - lastFrameNanos) / 1_000_000_000f).coerceIn(0.001f, 0.05f)
        lastFrameNanos = now
        elapsed += dt

        // Settings and list sizes are synced before updating and drawing, so this frame already
        // uses the current counts.
        refreshSettings(now)
        loadBackgroundIfNeeded(force = false)
        ensureKoiCount()
        ensureSparkles()

        // Order matters with blending: the opaque background first, then sparkles and ripples, koi
        // over them, and caustics last as a translucent layer over everything.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        drawBackground()
        updateSparkles(dt)
        updateKoi(dt)
        updateRipples(dt)
        drawSparkles()
        drawRipples()
        drawKoi()
        drawCaustics()
    }

    fun onTouch(x: Float, y: Float, connectFromPrevious: Boolean) {
        // Pixels to device coordinates, with y flipped because screen y grows downward; for a 1080
        // x 1920 surface, (540, 0) maps to (0, 1).
        val nx = (x / width) * 2f - 1f
        val ny = 1f - (y / height) * 2f
        val previousX = lastTouchX
        val previousY = lastTouchY

        if (connectFromPrevious && previousX != null && previousY != null) {
            // Fill the gap from the previous touch point with a trail of weaker ripples.
            val distance = hypot(nx - previousX, ny - previousY)
            // One ripple per 0.10 units of travel, clamped to 1..8; a 0.35 move gives 3 ripples at
            // t = 1/3, 2/3 and 1, so the last lands on the new point and the previous point, which
            // already has one, is skipped.
            val steps = (distance / 0.10f).toInt().coerceIn(1, 8)
            for (step in 1..steps) {
                val t = step / steps.toFloat()
                spawnRipple(previousX + (nx - previousX) * t, previousY + (ny - previousY) * t, strong = false)
            }
        } else {
            // With no earlier point, or when not connecting, a single strong ripple marks the
            // touch.
            spawnRipple(nx, ny, strong = true)
        }

        lastTouchX = nx
        lastTouchY = ny
    }

    fun clearTouchTrail() {
        lastTouchX = null
        lastTouchY = null
    }

    private fun refreshSettings(now: Long) {
        // 500,000,000 ns is 0.5 s between settings reads.
        if (now - lastSettingsRead > 500_000_000L) {
            settings = WallpaperSettings.read(context)
            lastSettingsRead = now
        }
    }

    private fun loadBackgroundIfNeeded(force: Boolean) {
        val res = settings.background.drawableRes
        // Nothing to do when not forced, the resource is unchanged and a texture exists.
        if (!force && res == activeBackgroundRes && backgroundTexture != 0) return
        // The old texture is deleted before its replacement is loaded, so changing backgrounds
        // does not pile up GPU textures.
        if (backgroundTexture != 0) GLES20.glDeleteTextures(1, intArrayOf(backgroundTexture), 0)
        backgroundTexture = AssetLoader(context).loadTexture(res)
        activeBackgroundRes = res
    }

    private fun ensureKoiCount() {
        // New koi are appended with their index, so body colours cycle by position; shrinking
        // removes from the end, so the remaining fish keep their state.
        while (koi.size < settings.koiCount) koi.add(createKoi(koi.size))
        while (koi.size > settings.koiCount) koi.removeAt(koi.lastIndex)
    }

    private fun ensureSparkles() {
        // Same grow-and-trim rule as the koi; new sparkles get a random age, so they do not all
        // expire together.
        while (sparkles.size < settings.particleCount) sparkles.add(createSparkle())
        while (sparkles.size > settings.particleCount) sparkles.removeAt(sparkles.lastIndex)
    }

    private fun updateKoi(dt: Float) {
        val aspect = width.toFloat() / height.toFloat()
        // Each fish animates at a slightly different rate: index 0 at 1.2 per second, index 3 at
        // 1.44.
        koi.forEachIndexed { index, fish ->
            fish.phase += dt * (1.2f + index * 0.08f)
            // The heading wobbles at most 0.38 rad/s, and seed keeps fish from turning in step.
            fish.angle += sin(elapsed * 0.75f + fish.seed) * dt * 0.38f
            // Dividing the x step by the aspect keeps on-screen speed equal on both axes; at
            // aspect 0.5 the x step in device units doubles.
            fish.x += cos(fish.angle) * fish.speed * settings.speedMultiplier * dt / aspect
            fish.y += sin(fish.angle) * fish.speed * settings.speedMultiplier * dt
            // Near the edge, steer gradually back toward the centre.
            if (max(abs(fish.x), abs(fish.y)) > 0.88f) {
                // x is scaled by the aspect so the direction home is measured in screen
                // proportions, matching the aspect-corrected movement.
                val homeAngle = atan2(-fish.y, -fish.x * aspect)
                // Each frame moves the heading 18% of the shorter way round toward the centre,
                // which gives a smooth turn instead of a bounce.
                fish.angle += atan2(sin(homeAngle - fish.angle), cos(homeAngle - fish.angle)) * 0.18f
            }
        }
    }

    private fun updateRipples(dt: Float) {
        // An explicit iterator lets expired ripples be removed during the loop.
        val iterator = ripples.iterator()
        while (iterator.hasNext()) {
            val ripple = iterator.next()
            ripple.age += dt
            if (ripple.age > ripple.life) iterator.remove()
        }
    }

    private fun updateSparkles(dt: Float) {
        sparkles.forEach { particle ->
            particle.age += dt
            particle.x += particle.vx * dt
            particle.y += particle.vy * dt
            // A particle is recycled when its life is over or when it leaves the 1.10 box at the
            // top or sides; the bottom is not checked because it always rises.
            if (particle.age > particle.life || particle.y > 1.10f || particle.x < -1.10f || particle.x > 1.10f) {
                // The new sparkle only supplies random values; the list keeps the same object.
                particle.resetFrom(createSparkle())
            }
        }
    }

    private fun spawnRipple(x: Float, y: Float, strong: Boolean) {
        // At 32 ripples the oldest is dropped, so fast dragging cannot grow the list without
        // bound.
        if (ripples.size >= 32) ripples.removeAt(0)
        // Strong ripples start at radius 0.03 and last 1.35 s; trail ripples start at 0.018 and
        // last 0.95 s.
        ripples.add(Ripple(x, y, if (strong) 0.03f else 0.018f, 0f, if (strong) 1.35f else 0.95f))
    }

    private fun drawBackground() {
        GLES20.glUseProgram(texturedProgram)
        // Full-screen quad; the vertex order bottom-left, bottom-right, top-left, top-right forms
        // two triangles as a strip.
        putQuad(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        bindQuad(texturedProgram)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTexture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(texturedProgram, "uTexture"), 0)
        GLES20.glUniform4f(GLES20.glGetUniformLocation(texturedProgram, "uTint"), 1f, 1f, 1f, 1f)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    private fun drawKoi() {
        GLES20.glUseProgram(texturedProgram)
        // drawKoi adds only 18% of the glow colour onto a 0.82 base, so each sprite keeps its
        // texture colours with a faint cast.
        val glowTint = tintFor(settings.glowColor, 1f, elapsed)
        val aspect = width.toFloat() / height.toFloat()
        koi.forEachIndexed { index, fish ->
            val wave = sin(fish.phase * 4f + index) * 0.08f
            val tailMotion = sin(fish.phase * 5f) * 0.04f
            // The body length pulses by up to ±8% of the base length and the width by up to ±4%,
            // each from its own sine of phase.
            val halfLength = fish.size * (1.55f + wave)
            // The sprite's half-width, aspect-corrected like the positions.
            val halfWidth = fish.size * (0.82f + tailMotion) / aspect
            // Subtracting HALF_PI makes the sprite's local +y axis, along its length, point along
            // the heading, since angle 0 is +x.
            val drawAngle = fish.angle - HALF_PI
            val sin = sin(drawAngle)
            val cos = cos(drawAngle)

            // Corner order matches putQuad's strip order; each corner gives an x, y pair, so
            // corners holds 8 floats.
            val corners = floatArrayOf(
                *corner(fish, cos, sin, -halfWidth, -halfLength),
                *corner(fish, cos, sin, halfWidth, -halfLength),
                *corner(fish, cos, sin, -halfWidth, halfLength),
                *corner(fish, cos, sin, halfWidth, halfLength)
            )
            putQuad(corners[0], corners[1], corners[2], corners[3], corners[4], corners[5], corners[6], corners[7])
            bindQuad(texturedProgram)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, koiTexture)
            GLES20.glUniform1i(GLES20.glGetUniformLocation(texturedProgram, "uTexture"), 0)
            GLES20.glUniform4f(
                GLES20.glGetUniformLocation(texturedProgram, "uTint"),
                0.82f + glowTint[0] * 0.18f,
                0.82f + glowTint[1] * 0.18f,
                0.82f + glowTint[2] * 0.18f,
                0.95f
            )
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }
    }

    // Rotates a local sprite offset by the given angle and moves it to the fish position.
    private fun corner(fish: Koi, cos: Float, sin: Float, localX: Float, localY: Float): FloatArray =
        floatArrayOf(fish.x + localX * cos - localY * sin, fish.y + localX * sin + localY * cos)

    private fun drawCaustics() {
        GLES20.glUseProgram(causticsProgram)
        val tint = tintFor(settings.glowColor, 1f, elapsed)
        putQuad(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        bindQuad(causticsProgram)
        GLES20.glUniform1f(GLES20.glGetUniformLocation(causticsProgram, "uTime"), elapsed)
        // The aspect lets the shader scale x so the pattern's cells are not stretched.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(causticsProgram, "uAspect"), width.toFloat() / height.toFloat())
        GLES20.glUniform4f(
            GLES20.glGetUniformLocation(causticsProgram, "uColor"),
            0.45f + tint[0] * 0.35f,
            0.78f + tint[1] * 0.16f,
            1.00f,
            0.24f
        )
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    private fun drawRipples() {
        GLES20.glUseProgram(circleProgram)
        val tint = tintFor(settings.glowColor, 1f, elapsed)
        val aspect = width.toFloat() / height.toFloat()
        ripples.forEach { ripple ->
            val t = ripple.age / ripple.life
            // t runs from 0 to 1 over the life: the radius grows by 0.34 and alpha fades linearly;
            // a strong ripple at 0.675 s has t = 0.5, radius 0.03 + 0.17 = 0.20 and half of
            // rippleAlpha.
            val radius = ripple.radius + t * 0.34f
            val alpha = (1f - t) * settings.rippleAlpha
            // Half-width in device units is divided by the aspect so the ring is round in pixels.
            val rx = radius / aspect
            putQuad(ripple.x - rx, ripple.y - radius, ripple.x + rx, ripple.y - radius, ripple.x - rx, ripple.y + radius, ripple.x + rx, ripple.y + radius)
            bindQuad(circleProgram)
            GLES20.glUniform4f(GLES20.glGetUniformLocation(circleProgram, "uColor"), tint[0], tint[1], tint[2], alpha)
            // uMode 1 picks the ring branch of CIRCLE_SHADER.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(circleProgram, "uMode"), 1f)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }
    }

    private fun drawSparkles() {
        GLES20.glUseProgram(circleProgram)
        val tint = tintFor(settings.glowColor, 1f, elapsed)
        val aspect = width.toFloat() / height.toFloat()
        sparkles.forEach { particle ->
            val twinkle = 0.45f + 0.55f * sin(elapsed * particle.twinkle + particle.seed)
            // The pulse runs at particle.twinkle rad/s, and seed offsets each particle's phase.
            val alpha = min(0.55f, 0.42f * twinkle)
            val rx = particle.size / aspect
            val ry = particle.size
            putQuad(particle.x - rx, particle.y - ry, particle.x + rx, particle.y - ry, particle.x - rx, particle.y + ry, particle.x + rx, particle.y + ry)
            bindQuad(circleProgram)
            GLES20.glUniform4f(GLES20.glGetUniformLocation(circleProgram, "uColor"), tint[0], tint[1], tint[2], alpha)
            // uMode 0 picks the soft-dot branch of CIRCLE_SHADER.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(circleProgram, "uMode"), 0f)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }
    }

    private fun putQuad(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, x4: Float, y4: Float) {
        // clear resets position and limit so the 16 floats are written from the start.
        quadBuffer.clear()
        // Each vertex is x, y, u, v; v is 1 on the first two vertices and 0 on the last two.
        quadBuffer.put(
            floatArrayOf(
                x1, y1, 0f, 1f,
                x2, y2, 1f, 1f,
                x3, y3, 0f, 0f,
                x4, y4, 1f, 0f
            )
        )
        // Position back to 0 so the next reader starts at the first vertex.
        quadBuffer.position(0)
    }

    private fun bindQuad(program: Int) {
        // Locations are looked up on each call because the same quad is bound to different
        // programs.
        val posLoc = GLES20.glGetAttribLocation(program, "aPosition")
        val uvLoc = GLES20.glGetAttribLocation(program, "aTexCoord")
        quadBuffer.position(0)
        GLES20.glEnableVertexAttribArray(posLoc)
        // Stride 16 bytes is one vertex of four floats; GL takes the buffer's position when this
        // call is made, so moving to position 2 before the second pointer makes the UVs start at
        // the third float.
        GLES20.glVertexAttribPointer(posLoc, 2, GLES20.GL_FLOAT, false, 16, quadBuffer)
        quadBuffer.position(2)
        GLES20.glEnableVertexAttribArray(uvLoc)
        GLES20.glVertexAttribPointer(uvLoc, 2, GLES20.GL_FLOAT, false, 16, quadBuffer)
    }

    private fun createKoi(index: Int): Koi {
        // Body colours repeat every four koi, chosen by index.
        val colors = arrayOf(
            floatArrayOf(1.00f, 0.35f, 0.18f),
            floatArrayOf(0.96f, 0.94f, 0.86f),
            floatArrayOf(0.16f, 0.82f, 1.00f),
            floatArrayOf(1.00f, 0.62f, 0.22f)
        )
        return Koi(
            x = Random.nextFloat() * 1.20f - 0.60f,
            y = Random.nextFloat() * 1.40f - 0.70f,
            angle = Random.nextFloat() * 6.28f,
            speed = 0.10f + Random.nextFloat() * 0.07f,
            size = 0.135f + Random.nextFloat() * 0.04f,
            phase = Random.nextFloat() * 6.28f,
            seed = Random.nextFloat() * 20f,
            body = colors[index % colors.size]
        )
    }

    private fun createSparkle(): Sparkle =
        Sparkle(
            x = Random.nextFloat() * 2.20f - 1.10f,
            y = Random.nextFloat() * 2.20f - 1.10f,
            vx = Random.nextFloat() * 0.018f - 0.009f,
            vy = 0.012f + Random.nextFloat() * 0.026f,
            size = 0.006f + Random.nextFloat() * 0.010f,
            age = Random.nextFloat() * 5.0f,
            life = 4.0f + Random.nextFloat() * 5.0f,
            twinkle = 2.5f + Random.nextFloat() * 4.0f,
            seed = Random.nextFloat() * 20f
        )

    /**
     * In RAINBOW mode the hue advances 48 degrees per second, one full cycle every 7.5 s, at
     * saturation 0.70; other choices return their fixed rgb. The given alpha becomes the fourth
     * element.
     */
    private fun tintFor(choice: GlowColorChoice, alpha: Float, time: Float): FloatArray =
        if (choice == GlowColorChoice.RAINBOW) {
            val hsv = floatArrayOf((time * 48f) % 360f, 0.70f, 1f)
            val c = Color.HSVToColor(hsv)
            floatArrayOf(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f, alpha)
        } else {
            floatArrayOf(choice.rgb[0], choice.rgb[1], choice.rgb[2], alpha)
        }

    /**
     * Compiles both shaders and links them into a program whose handle is returned.
     */
    private fun createProgram(vertex: String, fragment: String): Int {
        val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertex)
        val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragment)
        return GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, vertexShader)
            GLES20.glAttachShader(it, fragmentShader)
            GLES20.glLinkProgram(it)
        }
    }

    private fun loadShader(type: Int, source: String): Int =
        GLES20.glCreateShader(type).also {
            GLES20.glShaderSource(it, source)
            GLES20.glCompileShader(it)
        }

    companion object {
        private const val HALF_PI = 1.5707964f

        /**
         * Positions pass through unchanged because every transform is done on the CPU before
         * putQuad.
         */
        private const val VERTEX_SHADER = """
            attribute vec2 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                vTexCoord = aTexCoord;
                gl_Position = vec4(aPosition, 0.0, 1.0);
            }
        """

        /**
         * Multiplies the sampled texel by uTint, so a white tint leaves the texture as it is.
         */
        private const val TEXTURE_SHADER = """
            precision mediump float;
            uniform sampler2D uTexture;
            uniform vec4 uTint;
            varying vec2 vTexCoord;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord) * uTint;
            }
        """

        /**
         * d is 0 at the quad centre and 1 at its edge midpoints; ring mode draws a thin band
         * between about 0.82 and 1.0 plus a 12% inner fill, and dot mode fades with a squared
         * falloff.
         */
        private const val CIRCLE_SHADER = """
            precision mediump float;
            uniform vec4 uColor;
            uniform float uMode;
            varying vec2 vTexCoord;
            void main() {
                vec2 p = vTexCoord - vec2(0.5);
                float d = length(p) * 2.0;
                float alpha;
                if (uMode > 0.5) {
                    float ring = smoothstep(0.82, 0.88, d) * (1.0 - smoothstep(0.93, 1.0, d));
                    float inner = (1.0 - smoothstep(0.0, 0.90, d)) * 0.12;
                    alpha = ring + inner;
                } else {
                    alpha = 1.0 - smoothstep(0.0, 1.0, d);
                    alpha *= alpha;
                }
                gl_FragColor = vec4(uColor.rgb, alpha * uColor.a);
            }
        """

        /**
         * Draws a fish from two ellipses and a diamond-shaped tail: mask is the solid body, edge a
         * glow band just outside it, and two wavy stripes tint the body toward cream.
         */
        private const val FISH_SHADER = """
            precision mediump float;
            uniform vec4 uBody;
            uniform vec4 uGlow;
            uniform float uWag;
            uniform float uPattern;
            varying vec2 vTexCoord;

            float ellipse(vec2 p, vec2 c, vec2 r) {
                vec2 q = (p - c) / r;
                return dot(q, q);
            }

            void main() {
                vec2 uv = vTexCoord;
                uv.x += sin((uv.y + uPattern) * 11.0) * uWag * smoothstep(0.0, 0.35, uv.x);
                float body = ellipse(uv, vec2(0.50, 0.52), vec2(0.25, 0.43));
                float head = ellipse(uv, vec2(0.50, 0.18), vec2(0.19, 0.18));
                float tail = abs(uv.x - 0.50) + abs(uv.y - 0.92) * 0.70;
                float tailMask = smoothstep(0.42, 0.28, tail) * smoothstep(0.68, 0.52, uv.y);
                float mask = max(max(smoothstep(1.08, 0.82, body), smoothstep(1.05, 0.82, head)), tailMask);
                float edge = max(max(smoothstep(1.34, 1.05, body), smoothstep(1.26, 1.02, head)), smoothstep(0.48, 0.39, tail)) - mask;

                float stripe1 = smoothstep(0.035, 0.0, abs(uv.y - 0.42 - sin(uv.x * 16.0 + uPattern) * 0.018));
                float stripe2 = smoothstep(0.030, 0.0, abs(uv.y - 0.62 + sin(uv.x * 12.0 + uPattern) * 0.018));
                vec3 patternColor = mix(uBody.rgb, vec3(1.0, 0.95, 0.82), 0.42);
                vec3 color = mix(uBody.rgb, patternColor, max(stripe1, stripe2) * 0.55);
                color += uGlow.rgb * edge * 0.85;
                gl_FragColor = vec4(color, mask * uBody.a + edge * uGlow.a);
            }
        """

        /**
         * Builds caustic lines from a cellular pattern: causticWeb finds the nearest and
         * second-nearest moving cell points and lights pixels where the two distances are close,
         * that is near cell borders. Three rotated, scaled and scrolling layers are summed, a
         * second offset and slower pass adds softness, and the result fades out near the top and
         * bottom.
         */
        private const val CAUSTICS_SHADER = """
            precision highp float;
            uniform float uTime;
            uniform float uAspect;
            uniform vec4 uColor;
            varying vec2 vTexCoord;

            mat2 rot(float a) {
                float c = cos(a);
                float s = sin(a);
                return mat2(c, -s, s, c);
            }

            float sat(float v) {
                return clamp(v, 0.0, 1.0);
            }

            vec2 hash22(vec2 p) {
                vec2 q = vec2(
                    dot(p, vec2(127.1, 311.7)),
                    dot(p, vec2(269.5, 183.3))
                );
                return fract(sin(q) * 43758.5453);
            }

            float causticWeb(vec2 p, float t) {
                vec2 i = floor(p);
                vec2 f = fract(p);
                float f1 = 10.0;
                float f2 = 10.0;

                for (int y = -1; y <= 1; y++) {
                    for (int x = -1; x <= 1; x++) {
                        vec2 g = vec2(float(x), float(y));
                        vec2 o = hash22(i + g);
                        o = 0.5 + 0.5 * sin(t + 6.2831853 * o);
                        vec2 r = g + o - f;
                        float d = dot(r, r);
                        if (d < f1) {
                            f2 = f1;
                            f1 = d;
                        } else if (d < f2) {
                            f2 = d;
                        }
                    }
                }

                float ridge = sqrt(f2) - sqrt(f1);
                float line = 1.0 - smoothstep(0.080, 0.260, ridge);
                float core = 1.0 - smoothstep(0.030, 0.110, ridge);
                return sat(line * 0.72 + core * 0.95);
            }

            float causticLayer(vec2 uv, float t) {
                vec2 p = vec2((uv.x - 0.5) * uAspect, uv.y - 0.5);
                vec2 wave = vec2(
                    sin(p.y * 6.0 + t * 2.4) * 0.030 + cos(p.x * 4.0 - t * 1.8) * 0.020,
                    cos(p.x * 5.0 - t * 1.7) * 0.030 + sin(p.y * 3.8 + t * 1.4) * 0.020
                );
                vec2 base = p + wave;

                vec2 p1 = rot(0.42) * (base * 5.1);
                p1 += vec2(0.08, 0.24) * t * 1.50;

                vec2 p2 = rot(-0.68) * (base * 7.2 + vec2(4.3, 1.7));
                p2 += vec2(-0.15, 0.12) * t * 1.20;

                vec2 p3 = rot(1.12) * (base * 3.4 + vec2(-2.4, 6.1));
                p3 += vec2(0.06, -0.08) * t * 0.82;

                float web = causticWeb(p1, t * 0.75);
                web += causticWeb(p2, t * 0.58) * 0.70;
                web += causticWeb(p3, t * 0.38) * 0.38;
                web *= 0.70;

                float shimmer = 0.78 + 0.22 * sin(t * 2.8 + uv.x * 9.0 + uv.y * 5.0);
                return pow(sat(web * shimmer), 1.08);
            }

            void main() {
                vec2 uv = vTexCoord;
                float t = uTime;
                float web = causticLayer(uv, t);
                float soft = causticLayer(uv + vec2(0.035, -0.025), t * 0.82) * 0.45;
                float vignette = smoothstep(0.04, 0.18, uv.y) * (1.0 - smoothstep(0.86, 1.0, uv.y));
                float alpha = (web + soft) * vignette;

                gl_FragColor = vec4(uColor.rgb, alpha * uColor.a);
            }
        """
    }
}
