// Stand-in for Unity's player activity: Unity's engine is not rebuilt, so this is an empty Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
