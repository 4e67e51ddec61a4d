// Stand-in for the Gensee SDK wrapper around the recorded-lecture player. It joins like the live
// player and records the playback state; pause and resume are reported as onPublish(false/true).
package com.gensee.wrap;

public class VodPlayerWrapper extends PlayerWrapper {
    private boolean paused;
    private int position;

    public void pause() {
        paused = true;
        report(new Runnable() {
            @Override
            public void run() {
                listener.onPublish(false);
            }
        });
    }

    public void resume() {
        paused = false;
        report(new Runnable() {
            @Override
            public void run() {
                listener.onPublish(true);
            }
        });
    }

    public void seekTo(int position) {
        this.position = position;
    }

    public void stop() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getPosition() {
        return position;
    }
}
