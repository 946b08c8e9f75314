/*
 * Drives the buoy's video mode toward the mode last chosen in the UI, one step per call, using the
 * live, recording and playback flags from buoy status as confirmation. UI commands set
 * mTargetState and status updates refresh the flags, and both then run RunStateMachine. That
 * method moves mCurrentState at most one step and may send a command through BuoyControl. Start
 * and stop goals pass through *_REQUESTED states, in which the matching command is resent on every
 * later run until the status flag confirms the change. The transition callback hears each new
 * state and is skipped when a run leaves the state unchanged.
 */
package com.torsarel.fsep.video;

import com.torsarel.fsep.udp.buoy_control.BuoyControl;
import com.torsarel.fsep.udp.buoy_status.BuoyStatus;

import timber.log.Timber;

public class VideoStateMachine {


    public interface VideoStateTransitionCallback {
        void StateChanged(VideoState newState);
    }
    private VideoStateTransitionCallback mCallback = null;

    private BuoyControl mBuoyControl;

    private VideoState mCurrentState = VideoState.IDLE;
    /**
     * Set only by UpdateTargetFromUICommand. RunStateMachine never changes it, so the goal
     * persists until the next UI command.
     */
    private VideoState mTargetState = VideoState.IDLE;  //as commanded from the UI

    //as received from buoy status
    private boolean mLiveVideoFlag = false;
    private boolean mRecordingFlag = false;
    private boolean mPlaybackFlag = false;

    /**
     * Sent to the buoy just before each START_PLAYBACK command, so it should be set before
     * playback is requested. Changing it does not run the machine.
     */
    private int mPlaybackVideoId = 0;


    public VideoStateMachine(BuoyControl aControl)
    {
        mBuoyControl = aControl;
    }

    public void SetTransitionCallback(VideoStateTransitionCallback aVideoStateTransitionCallback)
    {
        mCallback = aVideoStateTransitionCallback;
    }

    //from buoy status
    public  void UpdateFromStatus(BuoyStatus aStatus)
    {
        // A null status is ignored, and the machine is not run.
        if(aStatus == null)
            return;
        mLiveVideoFlag = aStatus.isLiveStreamRunning();
        mRecordingFlag = aStatus.isRecordingRunning();
        mPlaybackFlag = aStatus.isPlaybackStreamRunning();

        Timber.v("New Status update: Live=%b, Rec=%b, Play=%b", mLiveVideoFlag, mRecordingFlag, mPlaybackFlag);

        RunStateMachine();
    }

    //set playback ID
    public void SetPlaybackVideoID(int aVideoID)
    {
        Timber.d("New Playback ID: %s",aVideoID );
        mPlaybackVideoId = aVideoID;

    }

    //from UI
    public void UpdateTargetFromUICommand(VideoCommand aNewCommand)
    {
        Timber.d("New Command from UI: %s", aNewCommand);
        // Stop-live and stop-playback both aim at IDLE, while stop-recording aims at
        // LIVE_VIDEO_ACTIVE, so stopping a recording falls back to the live stream rather than to
        // nothing.
        switch(aNewCommand)
        {
            case START_LIVE_VIDEO:
                mTargetState = VideoState.LIVE_VIDEO_ACTIVE;
                break;
            case STOP_LIVE_VIDEO:
                mTargetState = VideoState.IDLE;
                break;
            case START_RECORDING:
                mTargetState = VideoState.RECORDING_ACTIVE;
                break;
            case STOP_RECORDING:
                mTargetState = VideoState.LIVE_VIDEO_ACTIVE;
                break;
            case START_PLAYBACK:
                mTargetState = VideoState.PLAYBACK_ACTIVE;
                break;
            case STOP_PLAYBACK:
                mTargetState = VideoState.IDLE;
                break;
            default:
                break;
        }

        RunStateMachine();

    }

    private void RunStateMachine()
    {
        // Starting from the current state means any unmatched case leaves the state unchanged, and
        // no callback fires.
        VideoState nextState = mCurrentState;

        switch(mCurrentState)
        {
            case IDLE:
            {
                switch (mTargetState) {
                    case LIVE_VIDEO_ACTIVE:
                        // Only the state moves here. The START_LIVE_VIDEO command is first sent on
                        // the next run, once this state is current.
                        nextState = VideoState.LIVE_VIDEO_START_REQUESTED;
                        break;
                    case IDLE:
                        // With IDLE as both state and goal, whatever the buoy still reports
                        // running is stopped, recording first. For example, live and recording
                        // flags both true give RECORDING_STOP_REQUESTED, which ends in
                        // LIVE_VIDEO_ACTIVE once recording stops. The target is still IDLE, so the
                        // next step is LIVE_VIDEO_STOP_REQUESTED, and then IDLE after the live
                        // stream stops.
                        if( mRecordingFlag)
                        {
                            nextState = VideoState.RECORDING_STOP_REQUESTED;
                        }
                        else if ( mLiveVideoFlag)
                        {
                            nextState = VideoState.LIVE_VIDEO_STOP_REQUESTED;
                        }
                        else if ( mPlaybackFlag)
                        {
                            nextState = VideoState.PLAYBACK_STOP_REQUESTED;
                        }
                        break;
                    case PLAYBACK_ACTIVE:
                        nextState = VideoState.PLAYBACK_START_REQUESTED;
                        break;
                    default:
                }
            }
            break;
            case LIVE_VIDEO_ACTIVE:
            {
                switch (mTargetState) {
                    case RECORDING_ACTIVE:
                        nextState = VideoState.RECORDING_START_REQUESTED;
                        break;
                    case IDLE:
                        nextState = VideoState.LIVE_VIDEO_STOP_REQUESTED;
                        break;
                    default:
                }
            }
            break;
            case PLAYBACK_ACTIVE:
            {
                switch (mTargetState) {
                    case IDLE:
                        nextState = VideoState.PLAYBACK_STOP_REQUESTED;
                        break;
                    default:
                }
            }
            break;
            case RECORDING_ACTIVE:
            {
                switch (mTargetState) {
                    case LIVE_VIDEO_ACTIVE:
                        nextState = VideoState.RECORDING_STOP_REQUESTED;
                        break;
                    default:
                }
            }
            break;
            // For example, from IDLE, START_LIVE_VIDEO moves to this state. Each later status
            // update with the live flag false resends START_LIVE_VIDEO, and the first update with
            // the flag true moves to LIVE_VIDEO_ACTIVE. If the target changes meanwhile, this
            // state sends nothing and stays.
            case LIVE_VIDEO_START_REQUESTED:
            {
                switch (mTargetState) {
                    case LIVE_VIDEO_ACTIVE:
                        if(!mLiveVideoFlag)
                        {
                            mBuoyControl.SendVideoCommand(VideoCommand.START_LIVE_VIDEO);
                        }
                        else
                        {
                            nextState = VideoState.LIVE_VIDEO_ACTIVE;
                        }
                        break;
                    default:
                }
            }
            break;
            case LIVE_VIDEO_STOP_REQUESTED:
            {
                // Stop states ignore the target and resend their stop command until the flag
                // clears.
                if(mLiveVideoFlag)
                {
                    mBuoyControl.SendVideoCommand(VideoCommand.STOP_LIVE_VIDEO);
                }
                else
                {
                    nextState = VideoState.IDLE;
                }
            }
            break;
            case RECORDING_START_REQUESTED:
            {
                switch (mTargetState) {
                    case RECORDING_ACTIVE:
                        if (!mRecordingFlag) {
                            mBuoyControl.SendVideoCommand(VideoCommand.START_RECORDING);
                        } else {
                            nextState = VideoState.RECORDING_ACTIVE;
                        }
                        break;
                    default:
                }
            }
            break;
            case RECORDING_STOP_REQUESTED:
            {
                if(mRecordingFlag)
                {
                    mBuoyControl.SendVideoCommand(VideoCommand.STOP_RECORDING);
                }
                else
                {
                    // Recording stops back to live, not to idle. A target of IDLE then carries on
                    // through LIVE_VIDEO_STOP_REQUESTED.
                    nextState = VideoState.LIVE_VIDEO_ACTIVE;
                }
            }
            break;
            case PLAYBACK_START_REQUESTED:
            {
                switch (mTargetState) {
                    case PLAYBACK_ACTIVE:
                        if (!mPlaybackFlag) {
                            // The id is resent with every retry, so the buoy has it before each
                            // START_PLAYBACK.
                            mBuoyControl.SetPlaybackVideoId(mPlaybackVideoId);
                            mBuoyControl.SendVideoCommand(VideoCommand.START_PLAYBACK);
                        } else {
                            nextState = VideoState.PLAYBACK_ACTIVE;
                        }
                        break;
                    default:
                }
            }
            break;
            case PLAYBACK_STOP_REQUESTED:
            {
                if(mPlaybackFlag)
                {
                    mBuoyControl.SendVideoCommand(VideoCommand.STOP_PLAYBACK);
                }
                else
                {
                    nextState = VideoState.IDLE;
                }
            }
            break;
        }

        if(nextState != mCurrentState)
        {
            // The callback is given the new state before mCurrentState is updated.
            if(mCallback != null)
            {
                mCallback.StateChanged(nextState);
            }
            Timber.d("StateChange: "+ mCurrentState + "->" + nextState);
            mCurrentState = nextState;
        }
    }
}
