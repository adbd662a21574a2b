/*
 * Handles both outcomes of the call that MolPayment.startPayment makes with this callback, and
 * reads context and progressDialog from that shared MolPayment, so init and startPayment must run
 * first. The overload taking an error toasts its message and reports it under "Mol-PC". The
 * overload taking responseInfo casts its a field to a String and parses it as JSON. A code of "0"
 * with a non-empty result stores that result in the static MolPayment.payUrl and opens it in a
 * WebViewDialog. Any other reply, or a JSON error, is toasted and reported under "Mol-PC", and
 * each branch dismisses progressDialog when it is set.
 */
package com.welvaren.sdk.pay;

import android.widget.Toast;

import com.welvaren.sdk.LogUploader;
import com.welvaren.sdk.base.ui.WebViewDialog;

import org.json.JSONException;
import org.json.JSONObject;

class MolPayCallback extends com.welvaren.xutils.c.a.d {
	final MolPayment payment;

	MolPayCallback(MolPayment molPayment) {
		this.payment = molPayment;
	}

	@Override
	public void a(com.welvaren.xutils.b.b error, String msg) {// 网络请求地址失败
		Toast.makeText(payment.context, msg, Toast.LENGTH_SHORT).show();
		if (payment.progressDialog != null)
			payment.progressDialog.dismiss();
		MolLogReporter.getInstance().reportMolLog("Mol-PC", "geturl", msg);
	}

	@Override
	public void a(com.welvaren.xutils.c.i responseInfo) {// 网络请求支付地址 成功

		String result = (String) responseInfo.a;

		try {
			JSONObject res = new JSONObject(result);
			LogUploader.upload(payment.context, "0002", "mol_1请求成功",
					"result:" + res, true);
			// getString throws JSONException when either key is missing, which sends control to
			// the catch block rather than the else branch.
			if ("0".equals(res.getString("code"))
					&& !"".equals(res.getString("result"))) {
				// success

				if (payment.progressDialog != null)
					payment.progressDialog.dismiss();
				MolPayment.payUrl = res.getString("result");
				// 上报日志
				LogUploader.upload(payment.context, "0003", "mol_1跳转网址",
						"mol_pay_url:" + MolPayment.payUrl, true);
				MolLogReporter.getInstance().reportMolLog("Mol-EW", "geturl",
						MolPayment.payUrl);
				WebViewDialog webCtrl = new WebViewDialog(payment.context, MolPayment.payUrl, null, null);

				webCtrl.show("Mol-EW", "MOLPoints Cash In Cyberspace");

			} else {

				if (payment.progressDialog != null)
					payment.progressDialog.dismiss();

				// For a reply {"code":"2","result":"x"} the toast reads "code=2 result=x".
				String message = "code=" + res.getString("code") + " result="
						+ res.getString("result");
				Toast.makeText(payment.context, message, Toast.LENGTH_SHORT)
						.show();

				MolLogReporter.getInstance().reportMolLog("Mol-PC", "geturl",
						message);

			}
		} catch (JSONException e) {
			e.printStackTrace();

			Toast.makeText(payment.context,"Network connection failed, please try again later",
					Toast.LENGTH_SHORT).show();
			// 上报日志
			LogUploader.upload(payment.context, "0004", "mol_1解析出错",
					"e:" + e.toString(), true);
			if (payment.progressDialog != null)
				payment.progressDialog.dismiss();
			MolLogReporter.getInstance().reportMolLog("Mol-PC", "geturl",
					e.toString());
		}
	}

}
