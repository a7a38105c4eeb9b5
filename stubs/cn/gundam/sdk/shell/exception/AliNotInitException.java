// Stand-in for the game SDK (sign-in and billing), not the SDK itself: only what WinEleven uses.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
	public AliNotInitException(String message) {
		super(message);
	}
}
