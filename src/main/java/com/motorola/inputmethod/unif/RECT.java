/*
 * Four short rectangle edges, filled from an android Rect for the native engine.
 */
package com.motorola.inputmethod.unif;

class RECT
{
    public short m_Left;
    public short m_Right;
    public short m_Top;
    public short m_Bottom;
}
