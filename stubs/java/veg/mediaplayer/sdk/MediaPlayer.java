// Stand-in for the VXG player view (veg.mediaplayer.sdk, served by no registry; it is a renderer).
// It decodes and draws nothing: Open connects to the host and port of the configured URL and
// reads the stream until the server ends it, reporting the connection, the play and the last
// frame through the callback as the real player does.
package veg.mediaplayer.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;

public class MediaPlayer extends View {

    public interface MediaPlayerCallback {
        int Status(int arg);

        int OnReceiveData(ByteBuffer buffer, int size, long pts);
    }

    public enum PlayerState { Closed, Opening, Opened, Started, Paused, Stopped }

    public enum PlayerNotifyCodes {
        CP_CONNECT_STARTING(1), CP_CONNECT_SUCCESSFUL(2), CP_CONNECT_FAILED(3), PLP_PLAY_SUCCESSFUL(20),
        VRP_LASTFRAME(40), UNKNOWN(-1);

        private final int value;

        PlayerNotifyCodes(int value) { this.value = value; }

        public int getValue() { return value; }

        public static PlayerNotifyCodes forValue(int value) {
            for (PlayerNotifyCodes code : values()) {
                if (code.value == value) return code;
            }
            return UNKNOWN;
        }
    }

    private volatile PlayerState state = PlayerState.Closed;
    private volatile Socket socket;
    private long playedMs, startedAt;
    private volatile long durationMs;

    public MediaPlayer(Context context) { super(context); }

    public MediaPlayer(Context context, AttributeSet attrs) { super(context, attrs); }

    public PlayerState getState() { return state; }

    public void Open(MediaPlayerConfig config, MediaPlayerCallback callback) {
        state = PlayerState.Opening;
        playedMs = 0;
        durationMs = 0;
        new Thread(() -> {
            callback.Status(PlayerNotifyCodes.CP_CONNECT_STARTING.value);
            try {
                URI uri = URI.create(config.getConnectionUrl());
                Socket s = new Socket();
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 554 : uri.getPort()), 3000);
                socket = s;
                state = PlayerState.Opened;
                callback.Status(PlayerNotifyCodes.CP_CONNECT_SUCCESSFUL.value);
                Play();
                callback.Status(PlayerNotifyCodes.PLP_PLAY_SUCCESSFUL.value);
                InputStream in = s.getInputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    callback.OnReceiveData(ByteBuffer.wrap(buffer, 0, n), n, getStreamPosition());
                }
                durationMs = getStreamPosition();
                callback.Status(PlayerNotifyCodes.VRP_LASTFRAME.value);
            } catch (Exception e) {
                if (state == PlayerState.Opening) {
                    state = PlayerState.Closed;
                    callback.Status(PlayerNotifyCodes.CP_CONNECT_FAILED.value);
                }
            }
        }, "MediaPlayer").start();
    }

    public synchronized void Play() {
        if (state != PlayerState.Started) {
            startedAt = System.currentTimeMillis();
            state = PlayerState.Started;
        }
    }

    public synchronized void Pause() {
        if (state == PlayerState.Started) {
            playedMs += System.currentTimeMillis() - startedAt;
            state = PlayerState.Paused;
        }
    }

    public void Stop() {
        Pause();
        state = PlayerState.Stopped;
    }

    public void Close() {
        state = PlayerState.Closed;
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
    }

    /** Milliseconds played so far. */
    public synchronized long getStreamPosition() {
        return state == PlayerState.Started ? playedMs + System.currentTimeMillis() - startedAt : playedMs;
    }

    /** The stream's length once the server has ended it, else the time played so far. */
    public long getStreamDuration() {
        return durationMs > 0 ? durationMs : getStreamPosition();
    }
}
