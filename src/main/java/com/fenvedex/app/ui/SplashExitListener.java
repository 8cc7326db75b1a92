/*
 * Dialog button handler on the splash screen; a press on any of its buttons finishes the splash
 * activity.
 */
package com.fenvedex.app.ui;

import android.content.DialogInterface;

class SplashExitListener implements DialogInterface.OnClickListener {
    final Splash splash;

    SplashExitListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.splash.finish();
    }
}
