// Stand-in for the Appnext ad service, which no registry here serves: its bubble shows nothing.
package com.appnext.appnextsdk;

import android.content.Context;

public class Appnext {
    public Appnext(Context context) {
    }

    public void setAppID(String appId) {
    }

    public void showBubble() {
    }
}
