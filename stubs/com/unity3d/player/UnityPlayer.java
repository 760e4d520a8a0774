// Stand-in for Unity's engine class, which is not rebuilt here: only the field that the plug-in reads.
// Unity (here the examples and tests) sets it to the activity that runs the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
