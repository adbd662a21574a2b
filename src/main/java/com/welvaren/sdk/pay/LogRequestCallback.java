/*
 * Response handler for MolLogReporter's request. Both the failure and the success path only write
 * to the log under the mol_type tag, so the outcome reaches no caller.
 */
package com.welvaren.sdk.pay;

import android.util.Log;

class LogRequestCallback extends com.welvaren.xutils.c.a.d {
	final MolLogReporter reporter;

	LogRequestCallback(final MolLogReporter reporter) {
		super();
		this.reporter = reporter;
	}

	@Override
	public void a(final com.welvaren.xutils.b.b error, final String message) {
		Log.i("mol_type", message);
	}

	@Override
	public void a(final com.welvaren.xutils.c.i responseInfo) {
		Log.i("mol_type", responseInfo.toString());
	}
}
