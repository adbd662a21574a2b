/*
 * Logs each SDK callback and forwards it to the Unity object "MainController", calling the method
 * named func with param.
 */
package com.belreza.an.en4399;

import com.ssj.ssjsdklib.SDKCallBack;
import com.unity3d.player.UnityPlayer;

public class PlatformHandler extends SDKCallBack {
	
	@Override
    public  void CallBack(String func,String param){
		MainActivity.ShowLog("Callback:"+func+" param="+param);
		UnityPlayer.UnitySendMessage("MainController",func,param);
	}

}
