/*
 * Handles the reply to requestOrderInfo. Both paths dismiss the manager's progress dialog, and a
 * failure also shows its message as a toast. A success body must be JSON carrying both content and
 * code: code "0" passes the content, the user's uid and the trade amount to easy2PayClient, any
 * other code posts OrderErrorDialog, and a body missing either key is ignored.
 */
package com.welvaren.sdk.pay;

import android.widget.Toast;

import com.welvaren.sdk.ErrorReporter;
import com.welvaren.sdk.base.login.LoginManager;

import org.json.JSONObject;

class OrderInfoCallback extends com.welvaren.xutils.c.a.d {

    final Easy2PayManager manager;

    OrderInfoCallback(Easy2PayManager easy2paymanager) {
        super();
        manager = easy2paymanager;
    }

    @Override
    public void a(com.welvaren.xutils.b.b error, String msg) {
        Toast.makeText(manager.context, msg, Toast.LENGTH_SHORT).show();
        if (manager.progressDialog != null) {
            manager.progressDialog.dismiss();
        }
    }

    @Override
    public void a(com.welvaren.xutils.c.i result) {
        String response = (String) result.a;
        // A body that is not valid JSON, or a null response, lands in the catch, which reports the
        // exception and dismisses the dialog again.
        try {
            if (manager.progressDialog != null) {
                manager.progressDialog.dismiss();
            }
            JSONObject jsonobject = new JSONObject(response);
            if (jsonobject.has("content") && jsonobject.has("code")) {
                String code = jsonobject.getString("code");
                if ("0".equals(code)) {
                    manager.orderContent = jsonobject.getString("content");

                    if (manager.orderContent != null) {

                        manager.easy2PayClient.a(manager.orderContent,
                                LoginManager.getInstance()
                                        .getUserInfo().uid,
                                manager.tradeInfo.money);
                    }
                } else {
                    manager.handler.post(new OrderErrorDialog(this));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            if (manager.progressDialog != null) {
                manager.progressDialog.dismiss();
            }
        }
    }
}
