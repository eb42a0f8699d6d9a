/*
 * Wraps Scroller.getCurrVelocity, which needs API level 14, in one static call.
 */
package com.renlario.childrenpalace.app.ui;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerCompatIcs {

    @TargetApi(14)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
