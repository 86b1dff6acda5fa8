package ru.selranex.qsdk;

import N1.A_2;
import N1.E_2;
import N1.G_2;
import N1.H_2;
import N1.L_2;
import N1.b_2;
import N1.l_2;
import N1.y_2;
import N1.z_2;

import U1.c_2;

import W1.N_2;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.media3.common.Metadata;
import androidx.media3.exoplayer.dash.DashMediaSource;

import c8.i_2;

import java.util.List;

import k2.h_2;

import ru.selranex.backgroundphotoupload.data.platform.ExoPlayerCache;

import wa.a_2;

public class GrymMediaPlayer implements z_2.d_2, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "Grym/GrymMediaPlayer";
    private static final String DASH_STREAM_EXTENSION = ".mpd";
    private static final int ERROR_CODE_NONE = 0;

    private final Object mMutex = new Object();
    private long mNativePtr = 0;
    private boolean mAutoLoad = false;
    private boolean mAutoPlay = false;
    private boolean mRepeat = false;
    private float mVolume = 1.f;
    private SurfaceTexture mVideoOutput = null;
    private N_2 mPlayer = null;
    private Handler mPlayerHandler = null;
    private boolean mIsReleased = false;
    private final i_2<ExoPlayerCache> playerCacheLazy = a_2.c(ExoPlayerCache.class);
    // Single instance so that removeCallbacks() matches the pending posts
    private final Runnable mInspectTimelineRunnable = this::inspectTimeline;

    public GrymMediaPlayer(long ptr) {
        mNativePtr = ptr;

        // The player is built and set up on the UI thread. Until this runnable runs, mPlayer and
        // mPlayerHandler are null. Calls that arrive earlier throw inside their own runnables and
        // are only logged.
        runOnUiThread(() -> {
            try {
                // Buffer settings: 5000 ms min and max buffer, 250 ms to start playback and 1250
                // ms after a rebuffer, assuming c() takes the standard load-control order. The
                // target buffer is 10240 * 1024 = 10 MiB, allocated in 64 KiB segments.
                mPlayer = new N_2.b_2(getActivity()).l(
                    new W1.s_2.b_2()
                        .b(new h_2(true, 65536))
                        .c(5000, 5000, 250, 1250)
                        .d(10240 * 1024)
                        .a())
                    .f();

                mPlayerHandler = new Handler(mPlayer.K());
                mPlayer.M(this);
                mPlayer.u(getAutoPlay());
                mPlayer.d(getVolume());
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    /**
     * Reports position and duration to native code. While the player is playing, it polls every
     * 100 ms on the player's looper. removeCallbacks drops any pending poll first, so that
     * repeated callbacks never stack up several polling chains.
     */
    private void inspectTimeline() {
        try {
            synchronized (mMutex) {
                // A zeroed pointer means cppDestroyed has run. Polling stops so that no callback
                // reaches a freed native object.
                if (mNativePtr == 0) {
                    return;
                }
            }
            mPlayerHandler.removeCallbacks(mInspectTimelineRunnable);

            if (mPlayer.N()) {
                synchronized (mMutex) {
                    // Long.MIN_VALUE + 1 is the sentinel sent to native code for "no timeline". It
                    // is used both for the N() branch and after an exception.
                    nativeOnTimelineChanged(mNativePtr, Long.MIN_VALUE + 1, Long.MIN_VALUE + 1);
                }
            } else {
                long position = mPlayer.b();
                long duration = mPlayer.I();

                synchronized (mMutex) {
                    nativeOnTimelineChanged(mNativePtr, position, duration);
                }

                if (mPlayer.A()) {
                    mPlayerHandler.postDelayed(mInspectTimelineRunnable, 100);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "GrymMediaPlayer exception:", t);
            synchronized (mMutex) {
                nativeOnTimelineChanged(mNativePtr, Long.MIN_VALUE + 1, Long.MIN_VALUE + 1);
            }
        }
    }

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
     * The player is released later on the UI thread, but mNativePtr is zeroed right away.
     * Callbacks already queued can still reach native code before the release runs.
     */
    public synchronized void cppDestroyed() {
        runOnUiThread(() -> {
            try {
                synchronized (mMutex) {
                    mPlayer.E(this);
                    mPlayer.stop();
                    mPlayer.e(null);
                    mPlayer.release();
                }
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
        if (mVideoOutput != null) {
            mVideoOutput.setOnFrameAvailableListener(null);
        }
        mNativePtr = 0;
    }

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

    public void onAudioAttributesChanged(b_2 audioAttributes) {
        A_2.a(this, audioAttributes);
    }

    public void onAudioSessionIdChanged(int audioSessionId) {
        A_2.b(this, audioSessionId);
    }

    @Override
    public void onAvailableCommandsChanged(z_2.b_2 availableCommands) {
        A_2.c(this, availableCommands);
    }

    @Override
    @Deprecated
    public void onCues(List cues) {
        A_2.e(this, cues);
    }

    @Override
    public void onCues(P1.b_2 cueGroup) {
        A_2.d(this, cueGroup);
    }

    public void onDeviceInfoChanged(l_2 deviceInfo) {
        A_2.f(this, deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        A_2.g(this, volume, muted);
    }

    @Override
    public void onEvents(z_2 player, z_2.c_2 events) {
        A_2.h(this, player, events);
    }

    /**
     * After release() the frame and video-size callbacks stop reaching native code. The other
     * callbacks still forward to native code.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mMutex) {
            if (!mIsReleased) {
                nativeOnFrameAvailable(mNativePtr);
            }
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        synchronized (mMutex) {
            nativeOnLoadingChanged(mNativePtr, isLoading);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        synchronized (mMutex) {
            nativeOnPlayingChanged(mNativePtr, isPlaying);
        }
        inspectTimeline();
    }

    @Override
    @Deprecated
    public void onLoadingChanged(boolean isLoading) {
        A_2.i(this, isLoading);
    }

    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        A_2.j(this, maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(N1.s_2 mediaItem, int reason) {
        A_2.k(this, mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(androidx.media3.common.b_2 mediaMetadata) {
        A_2.l(this, mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        A_2.m(this, metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        A_2.n(this, playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(y_2 playbackParameters) {
        A_2.o(this, playbackParameters);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        synchronized (mMutex) {
            nativeOnPlaybackStateChanged(mNativePtr, playbackState);
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        A_2.p(this, playbackSuppressionReason);
    }

    @Override
    public void onPlayerError(N1.x_2 error) {
        A_2.q(this, error);
    }

    @Override
    public void onPlayerErrorChanged(N1.x_2 error) {
        synchronized (mMutex) {
            // A null error means the error state was cleared. It is sent as ERROR_CODE_NONE (0).
            int errorCode = error != null ? error.a : ERROR_CODE_NONE;
            nativeOnPlaybackErrorChanged(mNativePtr, errorCode);
        }
    }

    @Override
    @Deprecated
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        A_2.r(this, playWhenReady, playbackState);
    }

    public void onPlaylistMetadataChanged(androidx.media3.common.b_2 mediaMetadata) {
        A_2.s(this, mediaMetadata);
    }

    @Override
    @Deprecated
    public void onPositionDiscontinuity(int reason) {
        A_2.t(this, reason);
    }

    @Override
    public void onPositionDiscontinuity(
            @NonNull z_2.e_2 oldPosition,
            @NonNull z_2.e_2 newPosition,
            int reason) {
        inspectTimeline();
    }

    @Override
    public void onRenderedFirstFrame() {
        A_2.u(this);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        A_2.v(this, repeatMode);
    }

    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        A_2.w(this, seekBackIncrementMs);
    }

    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        A_2.x(this, seekForwardIncrementMs);
    }

    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        A_2.y(this, shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        A_2.z(this, skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        A_2.A(this, width, height);
    }

    @Override
    public void onTimelineChanged(@NonNull E_2 timeline, int reason) {
       inspectTimeline();
    }

    public void onTrackSelectionParametersChanged(G_2 parameters) {
        A_2.B(this, parameters);
    }

    @Override
    public void onTracksChanged(H_2 tracks) {
        A_2.C(this, tracks);
    }

    @Override
    public void onVideoSizeChanged(L_2 videoSize) {
        synchronized (mMutex) {
            if (!mIsReleased) {
                nativeOnVideoSizeChanged(mNativePtr, videoSize.a, videoSize.b);
            }
        }
    }

    @Override
    public void onVolumeChanged(float volume) {
        A_2.D(this, volume);
    }

    public void open(String url) {
        runOnUiThread(() -> {
            try {
                // An empty URL does not load a source. It only calls i() on the current player.
                if (url.isEmpty()) {
                    mPlayer.i();
                } else {
                    mPlayer.stop();
                    // URLs ending in ".mpd" are played as DASH through the shared ExoPlayerCache.
                    // All other URLs go through the player's default media item path.
                    if (url.endsWith(DASH_STREAM_EXTENSION)) {
                        T1.n_2.b_2 mediaSourceFactory = new T1.n_2.b_2();
                        c_2.c_3 dataSourceFactory = new c_2.c_3()
                                .d(playerCacheLazy.getValue().getCache())
                                .e(mediaSourceFactory);
                        DashMediaSource mediaSource =
                                new DashMediaSource.Factory(dataSourceFactory)
                                        .e(N1.s_2.b(url));
                        mPlayer.c(mediaSource);
                    } else {
                        mPlayer.j(N1.s_2.b(url));
                    }
                    if (getAutoLoad()) {
                        mPlayer.a();
                    }
                    mPlayer.u(getAutoPlay());
                }
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void pause() {
        runOnUiThread(() -> {
            try {
                mPlayer.u(false);
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void play() {
        runOnUiThread(() -> {
            try {
                mPlayer.a();
                mPlayer.u(true);
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void release() {
        synchronized (mMutex) {
            mIsReleased = true;
        }
    }

    public void seek(long target) {
        runOnUiThread(() -> {
            try {
                mPlayer.q(target);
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
                if (autoLoad) {
                    int state = mPlayer.p();
                    // Loading starts only when p() returns a positive state; a zero state is left
                    // alone.
                    if (state > 0) {
                        mPlayer.a();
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
                mPlayer.u(autoPlay);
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
                // The repeat flag maps to repeat mode 1 or 0. Only those two values are ever sent.
                mPlayer.D(repeat ? 1 : 0);
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void setVideoOutput(SurfaceTexture output) {
        synchronized (mMutex) {
            if (mVideoOutput != null) {
                mVideoOutput.setOnFrameAvailableListener(null);
            }
            mVideoOutput = output;
            if (mVideoOutput != null) {
                mVideoOutput.setOnFrameAvailableListener(this);
            }
        }
        // The surface is attached under mMutex, so it uses whichever output is current when the
        // runnable runs, not necessarily the argument of this call.
        runOnUiThread(() -> {
            try {
                synchronized (mMutex) {
                    if (mVideoOutput != null) {
                        mPlayer.e(new Surface(mVideoOutput));
                    } else {
                        mPlayer.s();
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void setVolume(float volume) {
        synchronized (mMutex) {mVolume = volume;}
        runOnUiThread(() -> {
            try {
                mPlayer.d(volume);
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public void stop() {
        runOnUiThread(() -> {
            try {
                mPlayer.stop();
                mPlayer.l();
            } catch (Throwable t) {
                Log.e(TAG, "GrymMediaPlayer exception:", t);
            }
        });
    }

    public native Activity getActivity();
    public native void nativeOnFrameAvailable(long ptr);
    public native void nativeOnLoadingChanged(long ptr, boolean isLoading);
    public native void nativeOnPlaybackStateChanged(long ptr, int state);
    public native void nativeOnPlaybackErrorChanged(long ptr, int errorCode);
    public native void nativeOnPlayingChanged(long ptr, boolean isPlaying);
    public native void nativeOnTimelineChanged(long ptr, long position, long duration);
    public native void nativeOnVideoSizeChanged(long ptr, int width, int height);
}
