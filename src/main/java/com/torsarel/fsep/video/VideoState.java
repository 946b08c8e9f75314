/*
 * States of VideoStateMachine: idle, the three active modes, and a start-requested and a
 * stop-requested state for each mode.
 */
package com.torsarel.fsep.video;

public enum VideoState
{
    IDLE,
    LIVE_VIDEO_START_REQUESTED,
    LIVE_VIDEO_ACTIVE,
    LIVE_VIDEO_STOP_REQUESTED,
    RECORDING_START_REQUESTED,
    RECORDING_ACTIVE,
    RECORDING_STOP_REQUESTED,
    PLAYBACK_START_REQUESTED,
    PLAYBACK_ACTIVE,
    PLAYBACK_STOP_REQUESTED
}
