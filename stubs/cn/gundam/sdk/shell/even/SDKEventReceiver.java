// Stand-in for the game SDK (sign-in and billing), not the SDK itself: only what WinEleven uses.
package cn.gundam.sdk.shell.even;

// A receiver's methods marked @Subscribe get the SDK's events.
public abstract class SDKEventReceiver {
}
