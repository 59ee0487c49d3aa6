package com.dravelor.recorder.event;

/**
 * Posted when the video library has dropped a moved or removed video.
 */
public class VideoRemovedEvent {
}
