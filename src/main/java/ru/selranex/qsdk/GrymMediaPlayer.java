/*
 * Wraps a media3 ExoPlayer for a native object identified by mNativePtr. Native code drives it
 * through open, play, pause, seek, stop and the setters, and gets player events back through the
 * native callbacks. Work that touches the player is handed to the UI thread of the activity from
 * getActivity, where the constructor builds the player. Settings are also stored under mMutex so
 * later open calls apply them. Every callback checks mNativePtr under that lock, so once
 * cppDestroyed zeroes it no native call is made. inspectTimeline reports position and duration and
 * reposts itself every 100 ms while playing.
 */
package ru.selranex.qsdk;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

import java.util.List;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

import ru.selranex.backgroundphotoupload.data.platform.ExoPlayerCache;

/**
 * Registered as the player's listener in the constructor and as the frame listener of the current
 * SurfaceTexture; both kinds of callback reach native code only while mNativePtr is non-zero.
 */
public class GrymMediaPlayer implements Player.Listener, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "Grym/GrymMediaPlayer";
    private static final String DASH_STREAM_EXTENSION = ".mpd";
    /**
     * Sent to native code when the player error is cleared, which arrives as a null error.
     */
    private static final int ERROR_CODE_NONE = 0;

    /**
     * Guards the settings, mVideoOutput, mIsReleased and mNativePtr; each native call is made
     * while holding it, so cppDestroyed cannot zero the pointer between the check and the call.
     */
    private final Object mMutex = new Object();
    /**
     * Handle passed back to every native callback; zero means the native side is gone and
     * callbacks are skipped.
     */
    private long mNativePtr = 0;
    /**
     * When false, open sets the source but leaves the player idle until play or setAutoLoad(true)
     * prepares it.
     */
    private boolean mAutoLoad = false;
    /**
     * Applied as playWhenReady when the player is built and on every non-empty open.
     */
    private boolean mAutoPlay = false;
    private boolean mRepeat = false;
    /**
     * Read once when the player is built; later changes go through setVolume.
     */
    private float mVolume = 1.f;
    private SurfaceTexture mVideoOutput = null;
    private ExoPlayer mPlayer = null;
    /**
     * Bound to the player's application looper, the UI thread here because the player is built
     * there; it carries the 100 ms timeline polling.
     */
    private Handler mPlayerHandler = null;
    /**
     * Set by release; only the frame and video-size callbacks check it.
     */
    private boolean mIsReleased = false;
    /**
     * Resolved through Koin only when a DASH URL is first opened, because getValue is called only
     * on that path.
     */
    private final Lazy<ExoPlayerCache> playerCacheLazy = KoinJavaComponent.inject(ExoPlayerCache.class);
    // Single instance so that removeCallbacks() matches the pending posts
    private final Runnable mInspectTimelineRunnable = this::inspectTimeline;

    /**
     * Returns before the player exists, because creation is handed to runOnUiThread. mPlayer and
     * mPlayerHandler stay null until that task runs, and stay null for good if getActivity returns
     * null.
     */
    public GrymMediaPlayer(long ptr) {
        mNativePtr = ptr;

        runOnUiThread(() -> {
            try {
                // Buffer settings: 5000 ms min and max buffer, 250 ms to start playback and 1250
                // ms after a rebuffer, in setBufferDurationsMs() order. The
                // target buffer is 10240 * 1024 = 10 MiB, allocated in 64 KiB segments.
                mPlayer = new ExoPlayer.Builder(getActivity()).setLoadControl(
                    new DefaultLoadControl.Builder()
                        .setAllocator(new DefaultAllocator(true, 65536))
                        .setBufferDurationsMs(5000, 5000, 250, 1250)
                        .setTargetBufferBytes(10240 * 1024)
                        .build())
                    .build();

                mPlayerHandler = new Handler(mPlayer.getApplicationLooper());
                mPlayer.addListener(this);
                // Settings stored before this task ran are applied here.
                mPlayer.setPlayWhenReady(getAutoPlay());
                mPlayer.setVolume(getVolume());
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    /**
     * Called from the playing, discontinuity and timeline callbacks so that changes are reported
     * at once, and from its own 100 ms posts, which give ten reports a second while playing.
     */
    private void inspectTimeline() {
        try {
            synchronized (mMutex) {
                if (mNativePtr == 0) {
                    return;
                }
            }
            // Dropping any pending post first keeps a single polling chain; a listener call while
            // a post is queued would otherwise start a second one.
            mPlayerHandler.removeCallbacks(mInspectTimelineRunnable);

            // Live items get the no-timeline marker and no repost, so live playback is not polled.
            if (mPlayer.isCurrentMediaItemLive()) {
                synchronized (mMutex) {
                    // Long.MIN_VALUE + 1 is the sentinel sent to native code for "no timeline". It
                    // is used both for the isCurrentMediaItemLive() branch and after an exception.
                    if (mNativePtr != 0) {
                        nativeOnTimelineChanged(mNativePtr, Long.MIN_VALUE + 1, Long.MIN_VALUE + 1);
                    }
                }
            } else {
                // Both values are in milliseconds. While the duration is unknown, getDuration
                // returns media3's C.TIME_UNSET, which equals Long.MIN_VALUE + 1, so native code
                // sees the same marker then.
                long position = mPlayer.getCurrentPosition();
                long duration = mPlayer.getDuration();

                synchronized (mMutex) {
                    if (mNativePtr != 0) {
                        nativeOnTimelineChanged(mNativePtr, position, duration);
                    }
                }

                // Polling stops once playback stops; onIsPlayingChanged calls back here when
                // playback resumes and starts a new chain.
                if (mPlayer.isPlaying()) {
                    mPlayerHandler.postDelayed(mInspectTimelineRunnable, 100);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "GrymMediaPlayer exception:", t);
            synchronized (mMutex) {
                if (mNativePtr != 0) {
                    nativeOnTimelineChanged(mNativePtr, Long.MIN_VALUE + 1, Long.MIN_VALUE + 1);
                }
            }
        }
    }

    /**
     * Exceptions and a null activity are logged and the task is dropped, so callers never see a
     * failure.
     */
    private void runOnUiThread(Runnable r) {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(r);
            } else {
                Log.e(TAG, "GrymMediaPlayer error: Activity is null");
            }
        } catch (Throwable t) {
            Log.e(TAG, "GrymMediaPlayer exception:", t);
        }
    }

    /**
     * The player is released later on the UI thread, but mNativePtr is zeroed right away under
     * mMutex. Callbacks that run afterwards skip native code.
     */
    public synchronized void cppDestroyed() {
        // Removing the listener first keeps player callbacks raised during stop and release from
        // reaching this object.
        runOnUiThread(() -> {
            try {
                synchronized (mMutex) {
                    mPlayer.removeListener(this);
                    mPlayer.stop();
                    mPlayer.setVideoSurface(null);
                    mPlayer.release();
                }
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
        // This part runs on the calling thread without waiting for the release task, so native
        // callbacks stop as soon as this method returns.
        synchronized (mMutex) {
            if (mVideoOutput != null) {
                mVideoOutput.setOnFrameAvailableListener(null);
            }
            mNativePtr = 0;
        }
    }

    /**
     * The getters read under mMutex because setters and UI-thread tasks reach these fields from
     * different threads.
     */
    public boolean getAutoLoad() {
        synchronized (mMutex) {
            return mAutoLoad;
        }
    }

    public boolean getAutoPlay() {
        synchronized (mMutex) {
            return mAutoPlay;
        }
    }

    public boolean getRepeat() {
        synchronized (mMutex) {
            return mRepeat;
        }
    }

    public float getVolume() {
        synchronized (mMutex) {return mVolume;}
    }

    /**
     * This override, like the others that only call Player.Listener.super, leaves its event
     * ignored, because the interface's default methods are empty.
     */
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    @Deprecated
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    /**
     * Called for each new frame in the SurfaceTexture; native code is only told that a frame is
     * ready and does not receive the frame here.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mMutex) {
            if (!mIsReleased && mNativePtr != 0) {
                nativeOnFrameAvailable(mNativePtr);
            }
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        synchronized (mMutex) {
            if (mNativePtr != 0) {
                nativeOnLoadingChanged(mNativePtr, isLoading);
            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Reporting the playing state before calling inspectTimeline starts polling when playback
        // begins and sends one final position when it stops.
        synchronized (mMutex) {
            if (mNativePtr != 0) {
                nativeOnPlayingChanged(mNativePtr, isPlaying);
            }
        }
        inspectTimeline();
    }

    @Override
    @Deprecated
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        synchronized (mMutex) {
            if (mNativePtr != 0) {
                // playbackState is passed as media3's raw value: 1 idle, 2 buffering, 3 ready, 4
                // ended.
                nativeOnPlaybackStateChanged(mNativePtr, playbackState);
            }
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        synchronized (mMutex) {
            // A null error means the error was cleared, and it is sent as ERROR_CODE_NONE.
            int errorCode = error != null ? error.errorCode : ERROR_CODE_NONE;
            if (mNativePtr != 0) {
                nativeOnPlaybackErrorChanged(mNativePtr, errorCode);
            }
        }
    }

    @Override
    @Deprecated
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    @Deprecated
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPositionDiscontinuity(
            @NonNull Player.PositionInfo oldPosition,
            @NonNull Player.PositionInfo newPosition,
            int reason) {
        // A seek or other jump is reported at once, even while paused and not polling.
        inspectTimeline();
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(@NonNull Timeline timeline, int reason) {
       // A new or updated timeline, such as after open, is reported at once.
       inspectTimeline();
    }

    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        synchronized (mMutex) {
            // Checked against both release and detach, like frames.
            if (!mIsReleased && mNativePtr != 0) {
                nativeOnVideoSizeChanged(mNativePtr, videoSize.width, videoSize.height);
            }
        }
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    /**
     * A URL ending in .mpd is played as DASH through the shared cache. Any other URL, including a
     * .mpd link with a query such as "a.mpd?x=1", goes to setMediaItem. A null url throws inside
     * the task and is only logged.
     */
    public void open(String url) {
        runOnUiThread(() -> {
            try {
                // An empty URL does not load a source. It only calls clearMediaItems() on the current player.
                if (url.isEmpty()) {
                    mPlayer.clearMediaItems();
                } else {
                    mPlayer.stop();
                    if (url.endsWith(DASH_STREAM_EXTENSION)) {
                        DefaultHttpDataSource.Factory mediaSourceFactory = new DefaultHttpDataSource.Factory();
                        CacheDataSource.Factory dataSourceFactory = new CacheDataSource.Factory()
                                .setCache(playerCacheLazy.getValue().getCache())
                                .setUpstreamDataSourceFactory(mediaSourceFactory);
                        DashMediaSource mediaSource =
                                new DashMediaSource.Factory(dataSourceFactory)
                                        .createMediaSource(MediaItem.fromUri(url));
                        mPlayer.setMediaSource(mediaSource);
                    } else {
                        mPlayer.setMediaItem(MediaItem.fromUri(url));
                    }
                    // Without autoLoad the new item stays unprepared, but playWhenReady is set
                    // either way. With autoPlay on and autoLoad off, playback starts only once
                    // play or setAutoLoad(true) prepares the item.
                    if (getAutoLoad()) {
                        mPlayer.prepare();
                    }
                    mPlayer.setPlayWhenReady(getAutoPlay());
                }
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void pause() {
        runOnUiThread(() -> {
            try {
                mPlayer.setPlayWhenReady(false);
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void play() {
        runOnUiThread(() -> {
            try {
                // prepare is called every time, so play works after an open without autoLoad and
                // after stop.
                mPlayer.prepare();
                mPlayer.setPlayWhenReady(true);
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    /**
     * Only sets mIsReleased; it does not stop or free the player, which cppDestroyed does.
     */
    public void release() {
        synchronized (mMutex) {
            mIsReleased = true;
        }
    }

    public void seek(long target) {
        runOnUiThread(() -> {
            try {
                // target is a position in milliseconds.
                mPlayer.seekTo(target);
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void setAutoLoad(boolean autoLoad) {
        synchronized (mMutex) {
            mAutoLoad = autoLoad;
        }
        runOnUiThread(() -> {
            try {
                // Turning autoLoad off does not unload an item that is already prepared.
                if (autoLoad) {
                    int state = mPlayer.getMediaItemCount();
                    // Loading starts only when getMediaItemCount() returns a positive count; a zero count is left
                    // alone.
                    if (state > 0) {
                        mPlayer.prepare();
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        synchronized (mMutex) {
            mAutoPlay = autoPlay;
        }
        runOnUiThread(() -> {
            try {
                mPlayer.setPlayWhenReady(autoPlay);
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void setRepeat(boolean repeat) {
        synchronized (mMutex) {
            mRepeat = repeat;
        }
        runOnUiThread(() -> {
            try {
                // 1 and 0 are media3's REPEAT_MODE_ONE and REPEAT_MODE_OFF, so repeat loops the
                // current item.
                mPlayer.setRepeatMode(repeat ? 1 : 0);
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void setVideoOutput(SurfaceTexture output) {
        synchronized (mMutex) {
            // The frame listener moves from the old texture to the new one under the lock, so
            // frames of a replaced texture stop reaching native code.
            if (mVideoOutput != null) {
                mVideoOutput.setOnFrameAvailableListener(null);
            }
            mVideoOutput = output;
            if (mVideoOutput != null) {
                mVideoOutput.setOnFrameAvailableListener(this);
            }
        }
        runOnUiThread(() -> {
            try {
                // The task reads mVideoOutput when it runs rather than the argument, so if several
                // calls are queued each one applies the latest texture.
                synchronized (mMutex) {
                    if (mVideoOutput != null) {
                        mPlayer.setVideoSurface(new Surface(mVideoOutput));
                    } else {
                        mPlayer.clearVideoSurface();
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void setVolume(float volume) {
        // Stored so that the constructor task applies it if that task has not run yet.
        synchronized (mMutex) {mVolume = volume;}
        runOnUiThread(() -> {
            try {
                mPlayer.setVolume(volume);
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void stop() {
        runOnUiThread(() -> {
            try {
                // stop keeps the media item, and seekToDefaultPosition moves to its default
                // position, the start for a non-live item, so a later play prepares and plays from
                // there.
                mPlayer.stop();
                mPlayer.seekToDefaultPosition();
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    /**
     * Supplies the activity whose UI thread runs the player work; a null result makes
     * runOnUiThread drop the task.
     */
    public native Activity getActivity();
    /**
     * Each of these takes mNativePtr as its first argument and is called only while holding mMutex
     * with a non-zero pointer.
     */
    public native void nativeOnFrameAvailable(long ptr);
    public native void nativeOnLoadingChanged(long ptr, boolean isLoading);
    public native void nativeOnPlaybackStateChanged(long ptr, int state);
    public native void nativeOnPlaybackErrorChanged(long ptr, int errorCode);
    public native void nativeOnPlayingChanged(long ptr, boolean isPlaying);
    public native void nativeOnTimelineChanged(long ptr, long position, long duration);
    public native void nativeOnVideoSizeChanged(long ptr, int width, int height);
}
