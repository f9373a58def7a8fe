/*
 * Stand-in for the Facebook SDK's Sharer (a social service, not rebuilt): Result is what a finished
 * share hands its callback.
 */
package com.facebook.share;

public interface Sharer {

    class Result {
    }
}
