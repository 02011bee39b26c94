package d1;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.brinelix.fcc.Audio;
import com.brinelix.fcc.AudioListener;

/**
 * Session → speaker: plays the 16-bit mono PCM samples the session's Audio delivers.
 */
public class AudioSessionBridge implements AudioListener {
    public final Audio audio;
    public AudioTrack track;

    public AudioSessionBridge(Audio audio) {
        this.audio = audio;
        audio.getListener().addListener(this);
    }

    @Override
    public void onAudioOpusEnabled(boolean enabled) {
        Log.i("AudioSessionBridge", "opus enabled:" + enabled);
    }

    @Override
    public synchronized void onAudioSamplesNotification(Audio.SamplesNotificationArgument notification) {
        if (track == null) {
            int size = Math.max(AudioTrack.getMinBufferSize(AudioRecorder.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), AudioRecorder.BLOCK_BYTES * 4);
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, AudioRecorder.SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.play();
        }
        track.write(notification.getData(), 0, notification.getSize());
    }

    /** When the session ends: the speaker's track goes; a late sample only fails to play. */
    public synchronized void release() {
        if (track != null) {
            track.release();
        }
    }
}
