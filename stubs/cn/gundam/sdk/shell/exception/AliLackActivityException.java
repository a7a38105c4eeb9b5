// Stand-in for the game SDK (sign-in and billing), not the SDK itself: only what WinEleven uses.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
	public AliLackActivityException(String message) {
		super(message);
	}
}
