/*
 * A button that shows one of three background icons for its State and routes each click to the
 * VideoTriStateButtonCallback method matching the current State. SetState and SetIcons both redraw
 * the background. A state whose icon is null leaves the previous background in place.
 */
package com.torsarel.fsep.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class VideoTriStateButton extends AppCompatButton implements View.OnClickListener
{

    /**
     * May stay null, in which case clicks are ignored in every state.
     */
    public VideoTriStateButtonCallback Callbacks;

    public enum State {ON, OFF, DISABLED}
    private State mCurrentState = State.OFF;

    private Drawable mIconOn;
    private Drawable mIconOff;
    private Drawable mIconDisabled;


    public void SetIcons(Drawable aIconOn, Drawable aIconOff, Drawable aIconDisabled)
    {
        mIconOn = aIconOn;
        mIconOff = aIconOff;
        mIconDisabled = aIconDisabled;
        UpdateButton();
    }


    public VideoTriStateButton(Context context) {
        super(context);
        init();
    }

    public VideoTriStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTriStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void SetText(String aText)
    {
        this.setText(aText);
    }

    public  void  SetState(State aNewState)
    {
        mCurrentState = aNewState;
        UpdateButton();
    }
    public State GetState()
    {
        return mCurrentState;
    }

    /**
     * Runs from every constructor. The icons are still null here, so the UpdateButton call changes
     * no background until SetIcons is called.
     */
    private void init() {

        this.setTextColor(Color.GRAY);
        // TextView.setTextSize(float) takes scaled pixels, so this sets 25sp.
        this.setTextSize(25);

        // View.setForegroundGravity exists only from API 23, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.setForegroundGravity(Gravity.CENTER);
        }

        this.setOnClickListener(this);

        //build out initial state
        UpdateButton();

    }

    @Override
    public void onClick(View view) {
        switch(mCurrentState)
        {
            case ON:
                if(Callbacks != null)
                    Callbacks.onOnClick(view);
                break;
            case OFF:
                if(Callbacks != null)
                    Callbacks.onOffClick(view);
                break;
            // DISABLED only changes the icon and the callback. The view itself stays enabled and
            // still delivers clicks.
            case DISABLED:
                if(Callbacks != null)
                    Callbacks.onDisabledClick(view);
                break;
            default:
                break;
        }
    }

    private void UpdateButton()
    {
        switch(mCurrentState)
        {
            case ON:
                if(mIconOn != null)
                    this.setBackground(mIconOn);
                break;
            case OFF:
                if(mIconOff != null)
                    this.setBackground(mIconOff);
                break;
            case DISABLED:
                if(mIconDisabled != null)
                    this.setBackground(mIconDisabled);
                break;
        }
    }
}
