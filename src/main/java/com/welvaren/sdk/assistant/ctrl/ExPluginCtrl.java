/*
 * Declares an empty control class with no fields or methods.
 */
package com.welvaren.sdk.assistant.ctrl;

public class ExPluginCtrl {
}
