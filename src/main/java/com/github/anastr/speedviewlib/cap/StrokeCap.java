/*
 * Enumerates three stroke end styles: ROUND, BUTT and SQUARE.
 */
package com.github.anastr.speedviewlib.cap;

public enum StrokeCap {
    ROUND, BUTT, SQUARE
}
