package com.welvaren.sdk.ocs;

import static com.welvaren.sdk.assistant.Assi.find;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belreza.an.en4399.Host;
import com.welvaren.sdk.assistant.Assi;

import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.util.ReflectionHelpers;

/** Opens the customer-service chat as the user does (assistant menu, SHOW_OCS), and reads what it shows. */
class Ocs {
	/** A new process's chat: logged in as user, the assistant shown; the chat not yet opened. */
	static Host start(String user) throws Exception {
		if (ReflectionHelpers.getStaticField(CSCtrl.class, "mCSCtrl") != null) {
			CSCtrl.getInstance().closeConn(); // the earlier test's process ends
		}
		for (Object[] f : new Object[][] { { CSCtrl.class, "mCSCtrl" }, { OcsCtrl.class, "mOcsCtrl" }, { DataHelper.class, "mCosSQLiteOpenHelper" } }) {
			ReflectionHelpers.setStaticField((Class<?>) f[0], (String) f[1], null);
		}
		ReflectionHelpers.setStaticField(PathOcs.class, "hasInit", false);
		return Assi.start(user);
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

	static Button button(Dialog d, String text) {
		return button(d.getWindow().getDecorView(), text);
	}

	static Button button(android.view.View v, String text) {
		for (Button b : find(v, Button.class)) {
			if (text.contentEquals(b.getText())) {
				return b;
			}
		}
		return null;
	}

	static void send(Dialog d, String text) throws Exception {
		find(d.getWindow().getDecorView(), EditText.class).get(0).setText(text);
		Assi.tap(button(d, "发送"));
	}

	static ListView list(Dialog d) {
		return find(d.getWindow().getDecorView(), ListView.class).get(0);
	}

	/** The chat rows, the last first searched: the newest with text. */
	static DataChat row(String data) {
		for (int i = OcsCtrl.getInstance().mMsgList.size() - 1; i >= 0; i--) {
			DataChat c = OcsCtrl.getInstance().mMsgList.get(i).dataChat;
			if (data.equals(c.data)) {
				return c;
			}
		}
		return null;
	}

	/** Lets real time pass until the condition holds (at most 10 s). */
	static void until(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			Assi.idle(50);
		}
		Assert.assertTrue(c.getAsBoolean());
	}
}
