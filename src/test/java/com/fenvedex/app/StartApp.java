package com.fenvedex.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvedex.app.ui.Login;
import com.fenvedex.app.ui.Splash;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): runs the app from Splash in Robolectric against the provider stand-in,
 * builds each screen the app asks for, as the phone would, and prints what each shows until Login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = Phone.startProvider();
        Phone.registerContacts();
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        show(screen);
        while (!(screen instanceof Login)) {
            Intent next = Phone.nextStarted();
            if (next == null) {
                System.out.println("(no next screen)");
                break;
            }
            // The class comes from the intent's component name, and the intent is passed on, so
            // the new screen sees the same extras it would on a phone.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(screen);
        }
        server.stop(0);
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here skips the view's whole subtree, so children of a hidden group are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Current text wins; an empty field falls back to its hint in parentheses, e.g.
            // "(Password)"; with neither, nothing prints.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (shown.length() > 0) {
                // Button extends TextView, so buttons land in this branch and are marked with
                // brackets.
                System.out.println((view instanceof Button ? "  [" + shown + "]" : "  " + shown));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
