/*
 * Reads the channel_id string resource and parses it as an int; text that is not a whole number
 * makes parseInt throw NumberFormatException.
 */
package com.telveno.wineleven;

import android.content.Context;

import com.telveno.wineleven.uc.R;

public class Channel {
	public static int getChannelId(Context context){
		int channelId=Integer.parseInt(context.getString(R.string.channel_id));
		return channelId;
	}
}
