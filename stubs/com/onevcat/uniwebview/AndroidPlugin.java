// Stand-in for the web-view plug-in's activity, which the game's build takes from the plug-in
// and which runs on Unity's player. Neither is served by a registry and the engine is not rebuilt
// here: this plain Activity only lets MainActivity build and start.
package com.onevcat.uniwebview;

import android.app.Activity;

/**
 * Empty, so MainActivity inherits only plain Activity behaviour; the plug-in's class extends
 * Unity's player activity, which starts the player.
 */
public class AndroidPlugin extends Activity {
}
