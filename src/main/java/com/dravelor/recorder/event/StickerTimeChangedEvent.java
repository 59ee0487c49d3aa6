package com.dravelor.recorder.event;

/**
 * Posted when a sticker's time range was changed on the time selector.
 */
public class StickerTimeChangedEvent {
}
