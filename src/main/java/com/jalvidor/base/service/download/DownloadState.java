package com.jalvidor.base.service.download;

/**
 * State of a course download, stored by name in the download table.
 */
public enum DownloadState {
    TOSTART, WAIT, STARTED, PAUSED, STOPPED, FINISHED
}
