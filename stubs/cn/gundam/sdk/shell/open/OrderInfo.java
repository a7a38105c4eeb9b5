// Stand-in for the game SDK (sign-in and billing), not the SDK itself: only what WinEleven uses.
package cn.gundam.sdk.shell.open;

public class OrderInfo {
	private final String orderAmount;

	public OrderInfo(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getOrderAmount() {
		return orderAmount;
	}
}
