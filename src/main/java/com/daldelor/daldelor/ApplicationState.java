/*
 * Run state kept by LocationService: pauseRun sets PAUSED, while resumeRun and first binding set
 * RUNNING.
 */
package com.daldelor.daldelor;

public enum ApplicationState {
    RUNNING,
    PAUSED;
}
