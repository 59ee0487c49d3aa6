package com.dravelor.recorder.event;

/**
 * Posted when the user saves from the full-screen edit preview; the editor under it saves and closes.
 */
public class PreviewSaveEvent {
}
