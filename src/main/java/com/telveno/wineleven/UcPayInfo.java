/*
 * Plain mutable record of one payment order, with every field kept as a string. Callers fill it
 * one field at a time through the setters and read it back through the getters. Nothing here
 * checks that a field was set, so any field never set reads back as null.
 */
package com.telveno.wineleven;

public class UcPayInfo {
	private String customInfo;
	private String serverId;
	private String roleId;
	private String roleName;
	private String amount;
	/**
	 * Stored as given, with no check that it is a well-formed URL.
	 */
	private String notifyUrl;
	private String cpOrderId;
	private String accountId;
	private String signType;
	private String sign;

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * The amount stays text exactly as passed in, such as "6.00", so no rounding or numeric
	 * conversion happens in this class.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getSignType() {
		return signType;
	}

	public String getSign() {
		return sign;
	}
}
