package com.dravelor.recorder.event;

/**
 * Posted when the video just recorded was deleted from its pop-up, which then closes.
 */
public class RecordDeleteEvent {
}
