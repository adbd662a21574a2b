// Stand-in for xUtils 2.x HttpException (obfuscated here as b.b): why a request failed.
package com.welvaren.xutils.b;

public class b extends Exception {
	public b(String message) {
		super(message);
	}

	public b(Throwable cause) {
		super(cause);
	}
}
