package com.dravelor.recorder.event;

/**
 * Posted when the video library has reloaded its videos and albums.
 */
public class VideoListRefreshEvent {
}
