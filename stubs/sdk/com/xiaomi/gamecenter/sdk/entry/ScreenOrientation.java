/* Stand-in for the Xiaomi game-centre SDK's screen orientations. */
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
	horizontal
}
