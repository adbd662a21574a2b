// Stand-in for xUtils 2.x ResponseInfo (obfuscated here as c.i): a request's answer; a holds the body.
package com.welvaren.xutils.c;

public class i {
	public Object a;

	@Override
	public String toString() {
		return String.valueOf(a);
	}
}
