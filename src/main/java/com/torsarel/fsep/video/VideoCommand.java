/*
 * Video commands, taken from the UI by VideoStateMachine and sent through BuoyControl.
 */
package com.torsarel.fsep.video;

public enum VideoCommand
{
    START_LIVE_VIDEO,
    STOP_LIVE_VIDEO,
    START_RECORDING,
    STOP_RECORDING,
    START_PLAYBACK,
    STOP_PLAYBACK
}
