package ru.selranex.qsdk

import android.graphics.SurfaceTexture
import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal

/** The core's video player on media3, reporting back through its native callbacks. */
@RunWith(RobolectricTestRunner::class)
class GrymMediaPlayerTest {
    @Test fun coreDrivesThePlayerAndHearsItsEvents() {
        val app = RuntimeEnvironment.getApplication()
        // The map activity is set up before the player is made.
        Robolectric.buildActivity(GrymMobileActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val main = shadowOf(Looper.getMainLooper())
        main.idle()
        NativeJournal.clear()
        // 8 is the pointer echoed in every native callback, as in "nativeOnFrameAvailable(8)".
        val player = GrymMediaPlayer(8)
        main.idle()
        // The ExoPlayer is private; it is read through reflection to check what the calls set.
        val exo = GrymMediaPlayer::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }.get(player) as ExoPlayer
        player.setVolume(0.5f)
        player.setRepeat(true)
        player.setAutoPlay(false)
        // Volume, repeat and autoplay set before open must still hold once the item is loaded.
        player.open("http://127.0.0.1:1/clip.mp4")
        main.idle()
        assertEquals(0.5f, exo.volume)
        assertEquals(Player.REPEAT_MODE_ONE, exo.repeatMode)
        assertFalse(exo.playWhenReady)
        assertEquals("http://127.0.0.1:1/clip.mp4", exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        player.play()
        player.seek(1500)
        main.idle()
        assertTrue(exo.playWhenReady)
        player.pause()
        player.stop()
        main.idle()
        assertFalse(exo.playWhenReady)

        val texture = SurfaceTexture(0)
        player.setVideoOutput(texture)
        main.idle()
        player.onFrameAvailable(texture)
        player.onVideoSizeChanged(VideoSize(640, 360))
        // STATE_BUFFERING is 2 in media3, hence "(8, 2)" below.
        player.onPlaybackStateChanged(Player.STATE_BUFFERING)
        player.release()
        player.onFrameAvailable(texture)        // released: frames no longer reported
        val calls = NativeJournal.calls().filter { it.startsWith("GrymMediaPlayer.native") }
        // Exactly one frame is counted: the call after release adds none.
        assertEquals(1, calls.count { it == "GrymMediaPlayer.nativeOnFrameAvailable(8)" })
        assertTrue(calls.toString(), calls.contains("GrymMediaPlayer.nativeOnVideoSizeChanged(8, 640, 360)"))
        assertTrue(calls.contains("GrymMediaPlayer.nativeOnPlaybackStateChanged(8, 2)"))
        player.cppDestroyed()
        main.idle()
        // After the core is gone the player ends up idle.
        assertEquals(Player.STATE_IDLE, exo.playbackState)

        val listener = SurfaceTextureOnFrameAvailableListener()
        // With no pointer set yet nothing is reported; only the call after setNativePtr(4) is.
        listener.onFrameAvailable(texture)
        listener.setNativePtr(4)
        listener.onFrameAvailable(texture)
        assertEquals(listOf("SurfaceTextureOnFrameAvailableListener.frameAvailable(4)"),
            NativeJournal.calls().filter { it.startsWith("SurfaceTextureOnFrameAvailableListener") })
    }
}
