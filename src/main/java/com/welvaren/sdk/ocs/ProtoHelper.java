/*
 * Declares an empty class with no fields or methods.
 */
package com.welvaren.sdk.ocs;

public class ProtoHelper {
}
