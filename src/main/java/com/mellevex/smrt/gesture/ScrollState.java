/*
 * Three-valued scroll direction: stopped, up or down.
 */
package com.mellevex.smrt.gesture;

public enum ScrollState {
    STOP, UP, DOWN
}
