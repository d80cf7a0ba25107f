/**
 * Stand-in for Play Core's AppUpdateType: the kind of update flow asked for.
 */
package com.google.android.play.core.install.model;

public interface AppUpdateType {
    int IMMEDIATE = 1;
}
