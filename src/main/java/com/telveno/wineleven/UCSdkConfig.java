package com.telveno.wineleven;

public class UCSdkConfig {
	// the game's id in the SDK's console
	public static final int GAMEID = 0;
	public static final boolean DEBUGMODE = false;
}
