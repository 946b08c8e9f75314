/*
 * Click handlers, one per VideoTriStateButton state, chosen by the button's current state.
 */
package com.torsarel.fsep.video;

import android.view.View;

public interface VideoTriStateButtonCallback
{
    void onOnClick(View v);
    void onOffClick(View v);
    void onDisabledClick(View v);
}
