/* Stand-in for the Baidu CyberPlayer video SDK (com.baidu.video.CyberPlayer), whose native decoder
 * and renderer can't be had here. It renders nothing: it keeps the player state machine of the SDK
 * (idle, initialized, preparing, prepared, started, paused, stopped, completed, released), takes the
 * address, reports prepared, buffering, position and duration, pause and seek, and completion
 * through the SDK's listener interfaces, with the position advancing on the wall clock while
 * started. Positions and durations are in seconds, as the SDK's player API gives them (the app's
 * panel shows and seeks them as seconds). A network address is fetched when prepared: an answer
 * other than 2xx is an error, and an M3U8 play list gives the sum of its #EXTINF durations. Else
 * the duration is read from the media's metadata when the platform can read it, else 0 (unknown,
 * and playback then never completes on its own). It neither performs nor gets past the SDK's
 * AK/SK licence check (com.baidu.cyberplayer.Auth). */
package com.baidu.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Player with the SDK's MediaPlayer-like API. Listener callbacks run on the looper of the thread
 * that created the player (the main looper when that thread has none).
 */
public class CyberPlayer {

    /** Info code: buffering started. */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    /** Info code: buffering ended. */
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /** Error code: unknown error. */
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    /** Error code: no input file given. */
    public static final int MEDIA_ERROR_NO_INPUTFILE = 301;
    /** Error code: the input file can't be opened. */
    public static final int MEDIA_ERROR_INVALID_INPUTFILE = 302;
    /** Error code: a call the player's state doesn't allow. */
    public static final int MEDIA_ERROR_INVALID_OPERATION = -38;

    private static final String VERSION = "stand-in";

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_COMPLETED = 7;
    private static final int STATE_RELEASED = 8;
    private static final int STATE_ERROR = 9;

    private static String nativeLibsDirectory;

    /** Called when the media is ready to start. */
    public interface OnPreparedListener {
        void onPrepared(CyberPlayer player);
    }

    /** Called when playback reaches the end of the media. */
    public interface OnCompletionListener {
        void onCompletion(CyberPlayer player);
    }

    /** Called with the buffered share of a network stream, in percent. */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(CyberPlayer player, int percent);
    }

    /** Called when a seek has completed. */
    public interface OnSeekCompleteListener {
        void onSeekComplete(CyberPlayer player);
    }

    /** Called on an error; returns true when the error was handled. */
    public interface OnErrorListener {
        boolean onError(CyberPlayer player, int what, int extra);
    }

    /** Called with information or warnings; returns true when handled. */
    public interface OnInfoListener {
        boolean onInfo(CyberPlayer player, int what, int extra);
    }

    private final Handler handler;
    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            checkCompletion();
        }
    };

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private CyberPlayerSurface display;
    private String dataSource;
    private int state = STATE_IDLE;
    /** Generation of the current data source; results of an older prepare are dropped. */
    private int generation;

    private int durationMs;
    private int videoWidth;
    private int videoHeight;
    /** Position when playback last started or was seeked, in ms. */
    private int basePositionMs;
    /** Uptime when playback last started, while started. */
    private long startedAtMs;
    /** Position asked for before the media was prepared, or -1. */
    private int pendingSeekMs = -1;

    public CyberPlayer(Context context) {
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * Folder of the SDK's native libraries. The stand-in loads none and only keeps the value.
     */
    public static void setNativeLlibsDirectory(String directory) {
        nativeLibsDirectory = directory;
    }

    public static String getNativeLibsDirectory() {
        return nativeLibsDirectory;
    }

    public String getVersion() {
        return VERSION;
    }

    public void setDisplay(CyberPlayerSurface surface) {
        display = surface;
    }

    public CyberPlayerSurface getDisplay() {
        return display;
    }

    /**
     * Sets the address (local path or URL) to play.
     *
     * @throws IllegalStateException when the player is not idle
     * @throws IllegalArgumentException when the address is empty
     */
    public synchronized void setDataSource(String path) throws IOException, IllegalArgumentException,
            IllegalStateException {
        if (state != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (path == null || path.length() == 0) {
            throw new IllegalArgumentException("empty data source");
        }
        dataSource = path;
        state = STATE_INITIALIZED;
    }

    public synchronized String getDataSource() {
        return dataSource;
    }

    /**
     * Prepares the media on a background thread and reports onPrepared, or onError when the
     * address can't be read.
     */
    public synchronized void prepareAsync() throws IllegalStateException {
        if (state != STATE_INITIALIZED && state != STATE_STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = STATE_PREPARING;
        final int gen = ++generation;
        final String source = dataSource;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final int[] meta = readMetadata(source);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPrepareDone(gen, meta);
                    }
                });
            }
        }, "CyberPlayer-prepare");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Reads duration, width and height; a missing local file gives null.
     */
    private static int[] readMetadata(String source) {
        boolean remote = source.startsWith("http://") || source.startsWith("https://")
                || source.startsWith("rtsp://");
        if (!remote && !new java.io.File(source.startsWith("file://") ? source.substring(7) : source).exists()) {
            return null;
        }
        int[] meta = new int[3];
        if (remote && !source.startsWith("rtsp://")) {
            return fetchRemote(source, meta);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (remote) {
                retriever.setDataSource(source, new java.util.HashMap<String, String>());
            } else {
                retriever.setDataSource(source.startsWith("file://") ? source.substring(7) : source);
            }
            meta[0] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            meta[1] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            meta[2] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // Metadata unreadable: duration and size stay unknown.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
        return meta;
    }

    /**
     * Fetches a network address as the player would: an answer other than 2xx, or no answer,
     * gives null; an M3U8 play list gives the sum of its #EXTINF durations.
     */
    private static int[] fetchRemote(String source, int[] meta) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String first = reader.readLine();
                if (first != null && first.trim().startsWith("#EXTM3U")) {
                    double seconds = 0;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.startsWith("#EXTINF:")) {
                            String value = line.substring(8);
                            int comma = value.indexOf(',');
                            seconds += Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
                        }
                    }
                    meta[0] = (int) Math.round(seconds * 1000);
                }
            } finally {
                reader.close();
            }
            return meta;
        } catch (IOException e) {
            return null;
        } catch (NumberFormatException e) {
            return meta;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static int parse(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void onPrepareDone(int gen, int[] meta) {
        OnPreparedListener prepared;
        OnBufferingUpdateListener buffering;
        OnErrorListener error;
        synchronized (this) {
            if (gen != generation || state != STATE_PREPARING) {
                return;
            }
            if (meta == null) {
                state = STATE_ERROR;
                error = onErrorListener;
                prepared = null;
                buffering = null;
            } else {
                durationMs = meta[0];
                videoWidth = meta[1];
                videoHeight = meta[2];
                basePositionMs = pendingSeekMs < 0 ? 0
                        : (durationMs > 0 ? Math.min(pendingSeekMs, durationMs) : pendingSeekMs);
                pendingSeekMs = -1;
                state = STATE_PREPARED;
                prepared = onPreparedListener;
                buffering = onBufferingUpdateListener;
                error = null;
            }
        }
        if (meta == null) {
            boolean handled = error != null && error.onError(this, MEDIA_ERROR_INVALID_INPUTFILE, 0);
            if (!handled && onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
            return;
        }
        if (buffering != null) {
            buffering.onBufferingUpdate(this, 100);
        }
        if (prepared != null) {
            prepared.onPrepared(this);
        }
    }

    /**
     * Starts or resumes playback. In a state where it can't start (not prepared), the player goes
     * to the error state and reports onError, as the platform player does.
     */
    public void start() throws IllegalStateException {
        synchronized (this) {
            checkNotReleased();
            if (state == STATE_STARTED) {
                return;
            }
            if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED) {
                if (state == STATE_COMPLETED) {
                    basePositionMs = 0;
                }
                startedAtMs = SystemClock.uptimeMillis();
                state = STATE_STARTED;
                scheduleCompletion();
                return;
            }
        }
        postInvalidStateError();
    }

    /**
     * Pauses playback; a player that is not playing stays as it is.
     */
    public synchronized void pause() throws IllegalStateException {
        checkNotReleased();
        if (state != STATE_STARTED) {
            return;
        }
        basePositionMs = currentPosition();
        state = STATE_PAUSED;
        handler.removeCallbacks(completionCheck);
    }

    /**
     * Stops playback (and a prepare in progress); the player must be prepared again to play. An
     * idle player stays idle.
     */
    public synchronized void stop() throws IllegalStateException {
        checkNotReleased();
        if (state == STATE_IDLE || state == STATE_ERROR) {
            return;
        }
        basePositionMs = currentPosition();
        state = STATE_STOPPED;
        generation++;
        handler.removeCallbacks(completionCheck);
    }

    /**
     * Moves to the given position in seconds (clamped to the duration when known) and reports
     * onSeekComplete. Before the media is prepared, the position is kept and applied once it is.
     */
    public void seekTo(int seconds) throws IllegalStateException {
        synchronized (this) {
            checkNotReleased();
            int target = (int) Math.min(Math.max(0L, seconds * 1000L), Integer.MAX_VALUE);
            if (state != STATE_PREPARED && state != STATE_STARTED && state != STATE_PAUSED
                    && state != STATE_COMPLETED) {
                pendingSeekMs = target;
                return;
            }
            if (durationMs > 0) {
                target = Math.min(target, durationMs);
            }
            basePositionMs = target;
            startedAtMs = SystemClock.uptimeMillis();
            if (state == STATE_COMPLETED) {
                state = STATE_PAUSED;
            }
            if (state == STATE_STARTED) {
                scheduleCompletion();
            }
        }
        postSeekComplete();
    }

    private void postSeekComplete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnSeekCompleteListener listener = onSeekCompleteListener;
                if (listener != null) {
                    listener.onSeekComplete(CyberPlayer.this);
                }
            }
        });
    }

    private void checkNotReleased() {
        if (state == STATE_RELEASED) {
            throw new IllegalStateException("player released");
        }
    }

    /** A call the current state doesn't allow: the player goes to the error state. */
    private void postInvalidStateError() {
        synchronized (this) {
            state = STATE_ERROR;
            handler.removeCallbacks(completionCheck);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnErrorListener listener = onErrorListener;
                if (listener != null) {
                    listener.onError(CyberPlayer.this, MEDIA_ERROR_INVALID_OPERATION, 0);
                }
            }
        });
    }

    public synchronized boolean isPlaying() {
        return state == STATE_STARTED;
    }

    /** @return the position in seconds */
    public synchronized int getCurrentPosition() {
        return currentPosition() / 1000;
    }

    private int currentPosition() {
        if (state != STATE_STARTED) {
            return basePositionMs;
        }
        long position = basePositionMs + (SystemClock.uptimeMillis() - startedAtMs);
        if (durationMs > 0 && position > durationMs) {
            position = durationMs;
        }
        return (int) Math.min(position, Integer.MAX_VALUE);
    }

    /** @return the duration in seconds, 0 when unknown */
    public synchronized int getDuration() {
        return durationMs / 1000;
    }

    public synchronized int getVideoWidth() {
        return videoWidth;
    }

    public synchronized int getVideoHeight() {
        return videoHeight;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionCheck);
        if (durationMs > 0) {
            long remaining = durationMs - currentPosition();
            handler.postDelayed(completionCheck, Math.max(0, remaining));
        }
    }

    private void checkCompletion() {
        OnCompletionListener listener;
        synchronized (this) {
            if (state != STATE_STARTED) {
                return;
            }
            if (currentPosition() < durationMs) {
                scheduleCompletion();
                return;
            }
            basePositionMs = durationMs;
            state = STATE_COMPLETED;
            listener = onCompletionListener;
        }
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    /**
     * Back to idle: the address, duration and position are dropped, listeners are kept.
     */
    public synchronized void reset() {
        handler.removeCallbacks(completionCheck);
        generation++;
        dataSource = null;
        pendingSeekMs = -1;
        durationMs = 0;
        videoWidth = 0;
        videoHeight = 0;
        basePositionMs = 0;
        state = STATE_IDLE;
    }

    /**
     * Frees the player; it can't be used afterwards.
     */
    public synchronized void release() {
        reset();
        state = STATE_RELEASED;
        display = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * The stand-in never sends info codes; the listener is kept for the SDK's API.
     */
    public OnInfoListener getOnInfoListener() {
        return onInfoListener;
    }
}
