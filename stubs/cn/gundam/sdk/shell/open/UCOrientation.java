// Stand-in for the game SDK (sign-in and billing), not the SDK itself: only what WinEleven uses.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
	PORTRAIT
}
