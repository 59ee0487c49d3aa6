/*
 * Declares no members; implementing it adds only the type.
 */
package com.dravelor.recorder.image;

public interface ImageMarker{
}
