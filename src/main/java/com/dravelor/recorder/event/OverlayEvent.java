/*
 * An empty class with no fields or methods; an instance carries only its type.
 */
package com.dravelor.recorder.event;

public class OverlayEvent {
}
