package com.welvaren.sdk.ocs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;

import com.belreza.an.en4399.Host;
import com.welvaren.sdk.assistant.Assi;
import com.welvaren.sdk.assistant.ui.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OcsProbeTest {
	@Test
	public void probe() throws Exception {
		Host h = Ocs.start("frank");
		Dialog d = Ocs.open();
		android.widget.EditText e = Assi.find(d.getWindow().getDecorView(), android.widget.EditText.class).get(0);
		e.setText("where is my sword?");
		Ocs.button(d, "发送").performClick();
		Ocs.button(d, "回游戏").performClick();
		System.out.println("SHOWING " + d.isShowing());
		Assi.idle(2500);
		for (View p : Assi.panels()) for (BadgeView b : Assi.find(p, BadgeView.class)) System.out.println("BADGE " + b.getVisibility() + " '" + b.getText() + "'");
		Assi.tap(Assi.sprite());
		for (View p : Assi.panels()) for (BadgeView b : Assi.find(p, BadgeView.class)) System.out.println("BADGE2 " + b.getVisibility() + " '" + b.getText() + "'");
		Assi.tap(Assi.menu().get(2));
		d = Assi.dialogWith(ListView.class);
		for (View p : Assi.panels()) for (BadgeView b : Assi.find(p, BadgeView.class)) System.out.println("BADGE3 " + b.getVisibility() + " '" + b.getText() + "'");
		for (OcsCtrl.ListItemData r : OcsCtrl.getInstance().mMsgList) System.out.println("ROW " + r.dataChat.senderType + " " + r.dataChat.dataType + " " + r.dataChat.status + " " + r.dataChat.data + " " + r.dataChat.data2);
		Ocs.send(d, "ok, bye");
		Ocs.until(() -> { for (OcsCtrl.ListItemData r : OcsCtrl.getInstance().mMsgList) if (r.dataChat.dataType == 4) return true; return false; });
		Assi.idle(500);
		ListView lv = Ocs.list(d);
		int n = lv.getAdapter().getCount();
		View v = lv.getAdapter().getView(n - 1, null, lv);
		RatingBar rb = Assi.find(v, RatingBar.class).get(0);
		rb.setRating(4);
		Assi.tap(Ocs.button(v, "提交评价"));
		Assi.idle(1000);
		for (OcsCtrl.ListItemData r : OcsCtrl.getInstance().mMsgList) System.out.println("ROW " + r.dataChat.senderType + " " + r.dataChat.dataType + " " + r.dataChat.status + " " + r.dataChat.data + " " + r.dataChat.sessionId);
		System.out.println("NEEDCONN " + CSCtrl.getInstance().isNeedConn());
	}
}
