// Stand-in for xUtils 2.x HttpRequest.HttpMethod (obfuscated here as c.b.d).
package com.welvaren.xutils.c.b;

public enum d {
	GET, POST
}
