// Stand-in for the Easy2Pay carrier-billing SDK's language setting (obfuscated here as f).
package com.android.easy2pay;

public enum f {
	EN
}
