package com.welvaren.sdk.ocs;

import static com.welvaren.sdk.assistant.Assi.find;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belreza.an.en4399.Host;
import com.welvaren.sdk.assistant.Assi;
import com.welvaren.sdk.assistant.ui.PullLayout;

import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.util.ReflectionHelpers;

/** Opens the customer-service chat as the user does (assistant menu, SHOW_OCS), and reads what it shows. */
class Ocs {
	/** A new process on the device: logged in as user, the assistant shown (the chat pre-connects). */
	static Host start(String user) throws Exception {
		for (Object[] f : new Object[][] { { CSCtrl.class, "mCSCtrl" }, { OcsCtrl.class, "mOcsCtrl" }, { DataHelper.class, "mCosSQLiteOpenHelper" },
				{ PathOcs.class, "hasInit" } }) {
			ReflectionHelpers.setStaticField((Class<?>) f[0], (String) f[1], f[1].equals("hasInit") ? false : null);
		}
		return Assi.start(user);
	}

	/** The process ends, after what it has under way: the chat's link, timer, store and receiver go with it. */
	static void end() throws Exception {
		OcsCtrl ocs = ReflectionHelpers.getStaticField(OcsCtrl.class, "mOcsCtrl");
		if (ocs != null && ReflectionHelpers.getField(ocs, "mDialog") != null) {
			ocs.dismiss();
		}
		CSCtrl.getInstance().closeAll();
		Assi.idle(300);
		ReflectionHelpers.setStaticField(CSCtrl.class, "mCSCtrl", null);
	}

	/** Opens the chat from the menu's SHOW_OCS item (the third served). */
	static Dialog open() throws Exception {
		Assi.tap(Assi.sprite());
		if (Assi.menu().isEmpty()) { // the first tap only closed the greeting
			Assi.tap(Assi.sprite());
		}
		Assi.tap(Assi.menu().get(2));
		return Assi.dialogWith(ListView.class);
	}

	static Button button(View v, String text) {
		for (Button b : find(v, Button.class)) {
			if (text.contentEquals(b.getText())) {
				return b;
			}
		}
		return null;
	}

	/** Types text and taps 发送, leaving the app to go on by itself. */
	static DataChat type(Dialog d, String text) {
		find(d.getWindow().getDecorView(), EditText.class).get(0).setText(text);
		button(d.getWindow().getDecorView(), "发送").performClick();
		return row(text);
	}

	/** The newest chat row holding data. */
	static DataChat row(String data) {
		for (int i = OcsCtrl.getInstance().mMsgList.size() - 1; i >= 0; i--) {
			DataChat c = OcsCtrl.getInstance().mMsgList.get(i).dataChat;
			if (data.equals(c.data)) {
				return c;
			}
		}
		return null;
	}

	/** The newest row of a data type from the agent. */
	static DataChat agent(int type) {
		for (int i = OcsCtrl.getInstance().mMsgList.size() - 1; i >= 0; i--) {
			DataChat c = OcsCtrl.getInstance().mMsgList.get(i).dataChat;
			if (c.senderType == 0 && c.dataType == type && c.rowid >= 0) {
				return c;
			}
		}
		return null;
	}

	/** The list's view of a row, as the list shows it. */
	static ListItemView view(Dialog d, DataChat c) {
		ListView lv = find(d.getWindow().getDecorView(), ListView.class).get(0);
		for (int i = 0; i < OcsCtrl.getInstance().mMsgList.size(); i++) {
			if (OcsCtrl.getInstance().mMsgList.get(i).dataChat == c) {
				return (ListItemView) lv.getAdapter().getView(i, null, lv);
			}
		}
		return null;
	}

	/** The user's finger pulls the list down from its top; the screen draws the frames that follow. */
	static void pull(Dialog d) throws Exception {
		View root = d.getWindow().getDecorView();
		PullLayout pl = find(root, PullLayout.class).get(0);
		find(root, ListView.class).get(0).setSelection(0);
		Assi.idle(100);
		pl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 70; y <= 300; y += 20) {
			pl.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pl.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 100, 300, 0));
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 40; i++) {
			root.draw(new Canvas(frame));
			Assi.idle(50);
		}
	}

	/** Lets real time pass until the condition holds (at most 10 s). */
	static void until(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			Assi.idle(50);
		}
		Assert.assertTrue(c.getAsBoolean());
	}
}
