// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): the engine hands
// UnitySendMessage to a method of the game's scene object; here each message is one line on
// standard output, "UnitySendMessage <object> <method> <argument>", for the host driver to read.
package com.unity3d.player;

public class UnityPlayer {
	public static void UnitySendMessage(String object, String method, String arg) {
		System.out.println("UnitySendMessage " + object + " " + method + " " + arg);
		System.out.flush();
	}
}
