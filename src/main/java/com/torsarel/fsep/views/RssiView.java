/*
 * Shows a signal-strength icon as the view's background, chosen from an RSSI value and tinted red
 * when the access point warning is set. Battery and power states are layered over that icon.
 * setRssiValue keeps the latest level icon, which the other states fall back to when they clear. A
 * low battery report starts a self-rescheduling task on the view's handler that blinks between the
 * battery icon and the level icon. The powered-down icon takes priority over both while set. Each
 * constructor creates its Handler on the calling thread, so the view must be built on a thread
 * with a Looper.
 */
package com.torsarel.fsep.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.torsarel.fsep.R;

public class RssiView extends AppCompatImageView {

    private Boolean mAccessPointWarning = false;
    private Boolean mLowBatteryWarning = false;
    private Boolean mPoweredDown = false;
    /**
     * Picks which icon the next blink tick shows; each tick flips it, so the two icons alternate.
     */
    private Boolean mShowLowBattery = false;
    private Drawable mCurrentLevelDrawable = null;
    private Drawable mLowBatteryWarningDrawable = null;
    private Drawable mPoweredDownDrawable = null;

    private Handler mUpdateHandler;
    private Runnable mUpdateTask;

    public RssiView(Context context) {
        super(context);
        InitialiseUpdateHandler();
    }

    public RssiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitialiseUpdateHandler();
    }

    public RssiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        InitialiseUpdateHandler();
    }

    private void InitialiseUpdateHandler() {
        mUpdateHandler = new Handler();
        // Once run, this reschedules itself every 1000 ms, alternating the battery and level icons
        // for one second each. removeCallbacks in setBatteryWarning or onDetachedFromWindow stops it.
        // While powered down it keeps running but shows the powered-down icon.
        mUpdateTask = new Runnable() {
            @Override
            public void run() {
                if (mPoweredDown) {
                    setBackground(mPoweredDownDrawable);
                } else if (mLowBatteryWarning) {
                    setBackground(mShowLowBattery ? mLowBatteryWarningDrawable : mCurrentLevelDrawable);
                    mShowLowBattery = !mShowLowBattery;
                } else {
                    setBackground(mCurrentLevelDrawable);
                }
                mUpdateHandler.postDelayed(this, 1000);
            }
        };
    }

    // Higher RSSI value is better (closer to zero).
    public void setRssiValue(int rssiValue) {
        Drawable levelDrawable;
        // For example, -68 fails the first test and passes the second, giving level 3, while -90
        // and anything below it give level 0.
        if (rssiValue > -67) {
            levelDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.level_4_50, null);
        } else if (rssiValue > -70) {
            levelDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.level_3_50, null);
        } else if (rssiValue > -80) {
            levelDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.level_2_50, null);
        } else if (rssiValue > -90) {
            levelDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.level_1_50, null);
        } else {
            levelDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.level_0_50, null);
        }

        // A failed lookup keeps the previous level icon rather than clearing it.
        if (levelDrawable != null) {
            // The flag is only read here, so a change from setAccessPointWarning shows on the next
            // RSSI update.
            if (mAccessPointWarning) {
                // mutate keeps the tint off the other icons drawn from the same resource.
                levelDrawable.mutate().setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY));
            }
            mCurrentLevelDrawable = levelDrawable;
        }

        // While a warning or power-down owns the background, only the stored icon changes; the
        // blink task or clearPoweredDown shows it later.
        if (!mLowBatteryWarning && !mPoweredDown) {
            if (mCurrentLevelDrawable != null) {
                setBackground(mCurrentLevelDrawable);
            }
        }
    }

    public void setBatteryWarning(int batteryLevel) {
        // Battery Warning
        if (batteryLevel < 10 && !mLowBatteryWarning) {
            if (mLowBatteryWarningDrawable == null) {
                mLowBatteryWarningDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_battery_20_white_48dp, null);
            }
            mShowLowBattery = true;
            mLowBatteryWarning = true;
            // Running the task directly shows the battery icon now and schedules the next tick;
            // the flag check above keeps repeated low reports from posting a second copy.
            mUpdateTask.run();
        } else if (batteryLevel > 20 && mLowBatteryWarning) {
            mLowBatteryWarning = false;
            mUpdateHandler.removeCallbacks(mUpdateTask);
            setBackground(mCurrentLevelDrawable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The blink stops with the view; a later low battery report starts it again.
        mUpdateHandler.removeCallbacks(mUpdateTask);
        mLowBatteryWarning = false;
        super.onDetachedFromWindow();
    }

    public void setAccessPointWarning(String rssiName) {
        // Any name not starting with "ep" counts as a warning, an empty name included; a null name
        // throws.
        mAccessPointWarning = !rssiName.startsWith("ep");
    }

    public void setPoweredDown() {
        if (mPoweredDownDrawable == null) {
            mPoweredDownDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_error_outline_white_48dp, null);
        }
        setBackground(mPoweredDownDrawable);
        // The flag stops setRssiValue from replacing this icon, and a running blink task keeps
        // repeating it.
        mPoweredDown = true;
    }

    public void clearPoweredDown() {
        mPoweredDown = false;
        // If a low battery warning is still on, the blink task is still running, and its next tick
        // resumes the alternation.
        setBackground(mCurrentLevelDrawable);
    }
}
