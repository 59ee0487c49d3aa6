package com.dravelor.recorder.event;

/**
 * Posted when the album panel enters its manage mode.
 */
public class ManageModeEvent {
}
