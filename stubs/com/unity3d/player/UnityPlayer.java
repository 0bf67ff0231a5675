/*
 * Stand-in for Unity's player class, which is not rebuilt here: only the members the plugin calls.
 * UnitySendMessage logs the message (tag "Unity") instead of handing it to a game script.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
