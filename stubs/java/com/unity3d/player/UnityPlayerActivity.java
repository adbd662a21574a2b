// Stand-in for the Unity engine's host activity (com.unity3d.player.UnityPlayerActivity): the
// engine draws the game into this activity's window; here an empty view takes its place.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}
}
