package com.welvaren.net;

/**
 * One purchase: filled by the game, completed by the pay dialog (money, sku).
 */
public class WelvarenTradeInfo {
	public String money;
	public String roleLevel;
	/** Google Play RSA public key */
	public String GWPublicKey;
	/** true shows the other channels beside Google Play */
	public boolean isShowMC;
	public String serverId;
	public String roleId;
	public String callbackInfo;
	/** Easy2Pay merchant id and secret */
	public String merchantId;
	public String secret;
	public String sku;
}
