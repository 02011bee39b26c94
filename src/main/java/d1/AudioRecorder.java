package d1;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.brinelix.fcc.Audio;

import java.nio.ByteBuffer;

/**
 * Microphone → session: records 16-bit mono PCM and hands each block to Audio.encodeAndSend. Built for every
 * session; the microphone is only opened by start().
 */
public class AudioRecorder implements Runnable {
    public static final int SAMPLE_RATE = 16000;
    /** 20 ms of 16-bit mono samples */
    public static final int BLOCK_BYTES = SAMPLE_RATE / 50 * 2;

    public final Audio audio;
    public AudioRecord record;
    public Thread thread;
    public volatile boolean running;

    public AudioRecorder(Audio audio) {
        this.audio = audio;
    }

    public synchronized boolean start() {
        if (running) {
            return true;
        }
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), BLOCK_BYTES * 4);
        AudioRecord created = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (created.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e("AudioRecorder", "microphone not available");
            created.release();
            return false;
        }
        created.startRecording();
        record = created;
        running = true;
        thread = new Thread(this, "AudioRecorder");
        thread.start();
        return true;
    }

    @Override
    public void run() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(BLOCK_BYTES);
        AudioRecord source = record;
        while (running) {
            buffer.clear();
            int read = source.read(buffer, BLOCK_BYTES);
            if (read < 0) {
                Log.e("AudioRecorder", "read failed: " + read);
                running = false;
                break;
            }
            if (read > 0 && running) {
                audio.encodeAndSend(buffer, read / 2);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        record.stop();
        record.release();
        record = null;
    }

    public void release() {
        stop();
    }
}
