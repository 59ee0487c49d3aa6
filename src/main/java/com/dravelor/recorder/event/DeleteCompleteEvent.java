package com.dravelor.recorder.event;

/**
 * Posted after the delete dialog has handled a video.
 */
public class DeleteCompleteEvent {
}
