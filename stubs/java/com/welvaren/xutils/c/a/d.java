// Stand-in for xUtils 2.x RequestCallBack (obfuscated here as c.a.d): takes a request's outcome on the
// main thread.
package com.welvaren.xutils.c.a;

public abstract class d {
	/** The request failed: the error and its message. */
	public abstract void a(com.welvaren.xutils.b.b error, String msg);

	/** The request was answered: info.a holds the body as a String. */
	public abstract void a(com.welvaren.xutils.c.i info);
}
