/*
 * Requests and releases transient audio focus for spoken navigation guidance, and sets which
 * stream the hardware volume keys control. setAudioFocus keeps process-wide state: mFocus is the
 * last on/off state it applied, and mRequest holds the API 26+ request so that the same object can
 * later be abandoned. Older API levels use the legacy stream-based calls instead. A call that
 * repeats the current state is ignored with a warning, so on and off calls are expected to
 * alternate.
 */
package ru.selranex.qsdk;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import ru.selranex.logging.Log;

public class AudioFocusHelper
{
    /**
     * IGNORE_OTHERS is not mapped by behaviourToFocusGain, so when no music is playing it reaches
     * the default branch, is logged as unknown and requests ducking focus.
     */
    public final static int BEHAVIOUR_IGNORE_OTHERS = 0;
    public final static int BEHAVIOUR_DUCK_OTHERS = 1;
    public final static int BEHAVIOUR_MUTE_OTHERS = 2;

    private static final String TAG = "Grym/AudioFocusH";

    /**
     * Only updated when setAudioFocus finishes its request or release without returning early or
     * throwing.
     */
    private static boolean mFocus = false;
    /**
     * Kept from an API 26+ focus request, because abandoning focus needs this same instance; it is
     * cleared after the release.
     */
    private static AudioFocusRequest mRequest = null;

    private static String behaviourToString(int behaviour)
    {
        switch (behaviour)
        {
            case BEHAVIOUR_IGNORE_OTHERS: return "IGNORE_OTHERS";
            case BEHAVIOUR_DUCK_OTHERS: return "DUCK_OTHERS";
            case BEHAVIOUR_MUTE_OTHERS: return "MUTE_OTHERS";
            default:
                return "UNKNOWN #" + behaviour;
        }
    }

    /**
     * DUCK maps to GAIN_TRANSIENT_MAY_DUCK and MUTE to GAIN_TRANSIENT_EXCLUSIVE; any other value
     * logs an error and also yields GAIN_TRANSIENT_MAY_DUCK.
     */
    private static int behaviourToFocusGain(int behaviour)
    {
        switch (behaviour)
        {
            case BEHAVIOUR_DUCK_OTHERS:
                return AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
            case BEHAVIOUR_MUTE_OTHERS:
                return AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
            default:
                Log.e(TAG, "[Audio] Unknown behaviour: " + behaviour);
                return AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
        }
    }

    /**
     * Used only on API 26+. setWillPauseWhenDucked(false) tells the system this app keeps playing
     * when ducked, so the system may lower its volume itself.
     */
    private static AudioFocusRequest getFocusRequest(int behaviour)
    {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                .build();
        NoOpHelper.noOp();
        return new AudioFocusRequest.Builder(behaviourToFocusGain(behaviour))
                .setAudioAttributes(attributes)
                .setWillPauseWhenDucked(false)
                .build();
    }

    /**
     * Synchronized on the class, so calls from different threads are applied one at a time against
     * mFocus and mRequest.
     */
    synchronized
    public static void setAudioFocus(Context context, boolean focus, int behaviour)
    {
        try
        {
            if (null == context)
            {
                Log.e(TAG, "[Audio] setAudioFocus: context is null!");
                return;
            }

            // Example: two calls with focus=true in a row; the second only logs a warning, so the
            // system sees a single request.
            if (focus == mFocus)
            {
                Log.w(TAG, "[Audio] setAudioFocus: focus is already " + focus);
                return;
            }

            if (focus)
                Log.i(TAG, "[Audio] setAudioFocus ON, behaviour: " + behaviourToString(behaviour));
            else
                Log.i(TAG, "[Audio] setAudioFocus OFF");

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // With IGNORE_OTHERS while music plays, nothing is requested and mFocus stays false,
            // so a later OFF call also returns early here.
            if (focus && (BEHAVIOUR_IGNORE_OTHERS == behaviour) && audioManager.isMusicActive())
            {
                Log.i(TAG, "[Audio] setAudioFocus: ignoring focus because music is active.");
                return;
            }

            if (focus)
            {
                if (Build.VERSION.SDK_INT < 26)
                {
                    // Before API 26 focus is requested on the music stream with no listener, and
                    // the result code is not checked.
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, behaviourToFocusGain(behaviour));
                }
                else
                {
                    mRequest = getFocusRequest(behaviour);
                    // A failed or delayed result is only logged; mFocus is still set to true
                    // below.
                    int result = audioManager.requestAudioFocus(mRequest);
                    switch (result)
                    {
                        case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                            break;
                        case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                            Log.e(TAG, "[Audio] Audio focus request failed!");
                            break;
                        case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                            Log.e(TAG, "[Audio] Audio focus request delayed!");
                            break;
                        default:
                            Log.e(TAG, "[Audio] Audio focus request: unexpected response " + result);
                            break;
                    }
                }
            }
            else
            {
                if (Build.VERSION.SDK_INT < 26)
                {
                    // Legacy release with a null listener, matching the null listener used when
                    // focus was requested.
                    audioManager.abandonAudioFocus(null);
                }
                else if (null != mRequest)
                {
                    // When mRequest is null on API 26+, nothing is abandoned, yet mFocus still
                    // becomes false.
                    int result = audioManager.abandonAudioFocusRequest(mRequest);
                    if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != result)
                        Log.e(TAG, "[Audio] Abandon audio focus request failed!");
                    mRequest = null;
                }
            }

            // Reached on every path that did not return early, including after a failed request.
            mFocus = focus;
        }
        catch (Throwable thr)
        {
            // An exception skips the mFocus update, so a later call with the same value tries
            // again.
            Log.e(TAG, "[Audio] setAudioFocus(" + focus + ") exception: ", thr);
        }
    }

    /**
     * Points the activity's volume keys at the music stream. With enable false it passes
     * Integer.MIN_VALUE, the value of AudioManager.USE_DEFAULT_STREAM_TYPE, which hands the choice
     * back to the system.
     */
    public static void setVolumeControl(Activity activity, boolean enable)
    {
        final int control = enable ? AudioManager.STREAM_MUSIC : Integer.MIN_VALUE;
        try
        {
            Log.i(TAG, "[Audio] Setting volume control stream: " + String.format("0x%08X", control));
            activity.setVolumeControlStream(control);
        }
        catch (Throwable thr)
        {
            Log.e(TAG, "[Audio] Could not set volume control stream: ", thr);
        }
    }
}
