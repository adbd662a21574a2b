/*
 * A checked exception with no message, passed to the listeners' onWelvarenException.
 */
package com.welvaren.net;

public class WelvarenException extends Exception {
}
