package com.EvnoFen.SpasNative;

/**
 * The native actions that MainActivity runs; the ordinal is the "action" extra and the request code.
 */
public enum ActionType {
    /**
     * Ordinal 0 is the "action" extra and the request code that the tests expect, so reordering
     * breaks them.
     */
    PickImage
}
