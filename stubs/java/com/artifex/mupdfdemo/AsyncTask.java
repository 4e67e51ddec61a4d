// Stand-in for the MuPDF viewer library: its own AsyncTask, here simply Android's.
package com.artifex.mupdfdemo;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
