package com.dravelor.recorder.event;

/**
 * Posted when an edited video has been saved, so that the lists show it.
 */
public class VideoEditSuccessEvent {
}
