/*
 * Starts the app from its launcher under Robolectric against the StubServer that JobTestBase
 * starts. It prints the ports, the screen reached after the splash and every visible text on it.
 */
package com.prirabex.voicegames;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start (not a test of the suite): starts the stand-in server, runs the app from its launcher
 * (SplashActivity) under Robolectric against it, and prints the screens it shows with their visible text.
 * Run: {@code mvn -q test -Dtest=AppStartRun}
 */
public class AppStartRun extends JobTestBase {

    @Test
    public void run() {
        System.out.println("stand-in server: http " + server.httpPort + ", im " + server.imPort + ", nat " + server.natPort
                + " (voicegames.http=" + System.getProperty("voicegames.http") + ")");
        System.out.println("app: launching SplashActivity");
        // launch() already waits past the splash timer, so this is the screen the splash led to.
        Activity shown = launch();
        List<String> texts = new ArrayList<>();
        visibleTexts(shown.getWindow().getDecorView(), texts);
        System.out.println("app: now showing " + shown.getClass().getSimpleName() + " " + texts);
    }

    /**
     * Walks the view tree depth first in child order. A view that is not VISIBLE hides its whole
     * subtree, and empty texts are left out.
     */
    private static void visibleTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                visibleTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
