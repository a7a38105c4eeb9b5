/*
 * Holds one player's role and zone details as strings, set once by the constructor and only read
 * back afterwards, since the class has no setters.
 */
package com.telveno.wineleven;

public class GameExtendData {
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String roleCTime;
	private String zoneId;
	private String zoneName;

	/**
	 * Each argument is stored exactly as given, with no parsing or null checks, so a level such as
	 * "12" or a creation time stays text.
	 */
	public GameExtendData(String roleId, String roleName, String roleLevel, String roleCTime, String zoneId, String zoneName) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.roleCTime = roleCTime;
		this.zoneId = zoneId;
		this.zoneName = zoneName;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleCTime() {
		return roleCTime;
	}

	public String getZoneId() {
		return zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}
}
