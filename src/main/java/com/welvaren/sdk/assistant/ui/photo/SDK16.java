/*
 * Declares an empty class marked with API level 16; it has no members.
 */
package com.welvaren.sdk.assistant.ui.photo;

import android.annotation.TargetApi;

@TargetApi(16)
public class SDK16 {

}
