/*
 * Implemented by views that hold bitmaps and can free them on request.
 */
package com.motorola.inputmethod.motosmarthandwriting;

interface BitmapManipulater {
    void releaseBitmaps();
}
