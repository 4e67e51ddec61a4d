package com.jalvidor.base.ui.course.ui;

/**
 * What an ElnVideoView tells its host: play state, position, duration, buffer, progress ticks,
 * the end, errors, taps, and when the host is to retry or replay. Times are in milliseconds.
 */
public interface VideoViewCallback {

    /**
     * 1 plays a network address, 2 a local file.
     */
    int getPlayMode();

    void onPlayStateChanged(ElnVideoView.PlayState state);

    void onPositionUpdate(int position);

    void onDurationUpdate(int duration);

    void onBufferUpdate(int bufferTime);

    void onPlayProgress(String url, int position, int duration);

    void onPlayCompleted(String url);

    void onPlayError(String url, int what, int extra);

    /**
     * The retry button was pressed after a network error.
     */
    void onRetry();

    void onSingleTap();

    /**
     * The view could not start by itself (the source is being prepared again): the host replays.
     */
    void onReplay();
}
