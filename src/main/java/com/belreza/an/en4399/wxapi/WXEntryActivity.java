/*
 * Inherits all behaviour from WXEventHandlerActivity and adds no members.
 */
package com.belreza.an.en4399.wxapi;

import com.welvaren.sdk.wxapi.WXEventHandlerActivity;

public class WXEntryActivity extends WXEventHandlerActivity{

}
