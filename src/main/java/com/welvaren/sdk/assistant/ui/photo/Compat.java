/*
 * Posts a runnable to a view after a fixed 16 ms delay, the integer result of 1000 / 60, rather
 * than at the next frame.
 */
package com.welvaren.sdk.assistant.ui.photo;

import android.view.View;

public class Compat {
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
}
