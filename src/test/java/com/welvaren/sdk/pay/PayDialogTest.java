/*
 * Exercises the pay dialog through the game's own commands. A Host is created, the user logs in
 * through the account dialog, and a platformPay command opens the dialog, whose ThailandPayView is
 * kept in v. The game's purchase listener field is replaced by reflection with recorder, so each
 * purchase result is added to outcome and the tests compare it with the list they expect. tap
 * clicks a view and then calls HostDriver.settle before any assertion. Channel tabs, product rows
 * and inputs are read straight from the view's fields.
 */
package com.welvaren.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belreza.an.en4399.Host;
import com.belreza.an.en4399.MainActivity;
import com.welvaren.billing.util.BillingHelper;
import com.welvaren.net.SsjjPurchaseCallBackListener;
import com.welvaren.sdk.LocalizedStrings;
import com.welvaren.sdk.base.login.LoginManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HostDriver;

/** The pay dialog's jobs, started as the game starts them (platformPay after platformLogin). */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
	/**
	 * The game's pay command; its fields 1001 and 55 come back as server_id and callback_info in
	 * the requests checked below.
	 */
	static final String PAY = "platformPay 0.99,12,TRUE,1001,55,FALSE";
	Host h;
	ThailandPayView v;
	final List<String> outcome = new ArrayList<>();
	final SsjjPurchaseCallBackListener recorder = new SsjjPurchaseCallBackListener() {
		public void onPurchaseSuccess() {
			outcome.add("success");
		}

		public void onPurchaseFailure() {
			outcome.add("failure");
		}
	};

	/** Logs in through the account dialog; the game's purchase listener records the outcome. */
	void login() throws Exception {
		Field game = MainActivity.class.getDeclaredField("pSsjjPurchaseCallBackListener");
		game.setAccessible(true);
		// Only the listener field is swapped; login and pay still run through the game's own
		// commands.
		game.set(h.activity, recorder);
		h.type("platformLogin").answer("payer", DialogInterface.BUTTON_POSITIVE);
	}

	/** Opens the pay dialog (logged in first). */
	ThailandPayView open(String pay) throws Exception {
		// The first open builds the host and logs in; later opens in the same test reuse them and
		// only open a new dialog.
		if (h == null) {
			h = new Host();
			login();
		}
		h.type(pay);
		// The latest dialog's content is a PayDialogFrameLayout whose layout field is the pay
		// view.
		return v = ((PayDialogFrameLayout) content(ShadowDialog.getLatestDialog())).layout;
	}

	static View content(Dialog d) {
		return ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void tap(View b) throws Exception {
		b.performClick();
		HostDriver.settle();
	}

	static List<String> rows(ThailandPayView v) {
		List<String> r = new ArrayList<>();
		for (PaymentRowView row : v.productItems) {
			// Each row reads as its sku, price text and button label, joined by spaces.
			r.add(row.sku + " " + row.priceText + " " + row.button.getText());
		}
		return r;
	}

	/** The page the latest (web) dialog shows. */
	static String page() {
		// In the web dialog, the second child of the content is the WebView, and its last loaded
		// URL is the page shown.
		return shadowOf((WebView) ((ViewGroup) content(ShadowDialog.getLatestDialog())).getChildAt(1)).getLastLoadedUrl();
	}

	@Test
	public void opensOnTheGoogleTabOnlyForALoggedInUser() throws Exception {
		h = new Host().type("platformLogOut").type(PAY);
		// While logged out, the pay command shows no dialog at all.
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		login();
		open(PAY);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Mode 6 is the googleButton channel, which is selected on open.
		assertEquals(6, v.currentMode);
		for (View b : new View[] { v.googleButton, v.molEwalletButton, v.molCardButton, v.myCardButton, v.easy2PayButton }) {
			assertEquals(View.VISIBLE, b.getVisibility());
		}
		for (View b : new View[] { v.trueMoneyButton, v.zestCardButton, v.dtacButton }) {
			assertEquals(View.GONE, b.getVisibility());
		}
		assertEquals(6, rows(v).size());
		assertEquals("4399en_hk_google_1 60 Gems 0.99USD", rows(v).get(0));
		assertEquals("4399en_hk_google_6 6480 Gems 99.99USD", rows(v).get(5));

		// With the third field FALSE and the last TRUE, only googleButton stays visible, and the
		// list changes to seven rows that start with the month card.
		open("platformPay 4.99,12,FALSE,1001,55,TRUE");
		assertEquals(View.VISIBLE, v.googleButton.getVisibility());
		for (View b : new View[] { v.molEwalletButton, v.molCardButton, v.myCardButton, v.easy2PayButton }) {
			assertEquals(View.GONE, b.getVisibility());
		}
		assertEquals(7, rows(v).size());
		assertEquals("4399en_hk_google_8 Month Card 4.99USD", rows(v).get(0));
	}

	@Test
	public void eachChannelShowsItsPanel() throws Exception {
		open(PAY);
		tap(v.molEwalletButton);
		assertEquals(1, v.currentMode);
		assertEquals("4399en_gdlr_ewallet_1 0.99USD——60Gems 60Gems", rows(v).get(0));
		tap(v.molCardButton);
		// The point-card channel takes its rows out of the layout and shows one description and a
		// confirm button instead.
		assertNull(v.productItems[0].rowLayout.getParent());
		assertEquals(View.VISIBLE, v.confirmButton.getVisibility());
		assertEquals("1USD——60Gems", v.productDescText.getText().toString());
		for (int pin : new int[] { 2, 4, 7 }) { // the PIN channels, after the point card
			// Going to mode 3 first means each PIN mode is entered from the point-card layout,
			// whose description, price and confirm must then be hidden.
			ThailandPayView.setMode(v, 3);
			ThailandPayView.setMode(v, pin);
			assertTrue(!v.productDescText.isShown() && !v.priceText.isShown() && !v.confirmButton.isShown());
		}
		tap(v.myCardButton);
		assertEquals(View.VISIBLE, v.serialInput.getVisibility());
		assertEquals(View.VISIBLE, v.pinInput.getVisibility());
		assertEquals(View.VISIBLE, v.topUpLargeButton.getVisibility());
		assertEquals(View.GONE, v.confirmButton.getVisibility());
		// Eleven rows here, against five for easy2PayButton.
		assertEquals(11, v.productItems.length);
		tap(v.easy2PayButton);
		assertEquals(View.GONE, v.serialInput.getVisibility());
		assertEquals("4399en_gdlr_maxis_1 3MYR-49Gems 49Gems", rows(v).get(0));
		assertEquals(5, v.productItems.length);
		tap(v.googleButton);
		assertEquals(6, v.currentMode);
		assertEquals("4399en_hk_google_1 60 Gems 0.99USD", rows(v).get(0));
	}

	@Test
	public void googlePurchaseEndsUnpaidThroughTheActivityResult() throws Exception {
		open(PAY);
		tap(v.productItems[1].button);
		// The second row's tap starts a purchase for its sku; the cancelled result is recorded as
		// failure.
		assertEquals("4399en_hk_google_2", GoogleWalletManager.getInstance().tradeInfo.sku);
		assertEquals(List.of("failure"), outcome);
		// the cancelled result reached the manager through the activity: it lifted the 4-s throttle
		tap(v.productItems[1].button);
		// Had the 4-s throttle stayed, the second tap would have recorded nothing.
		assertEquals(List.of("failure", "failure"), outcome);
	}

	@Test
	public void molEWalletOpensThePayPageOfTheOrder() throws Exception {
		open(PAY);
		tap(v.molEwalletButton);
		tap(v.productItems[1].button);
		// The second row asks for 5.99 on channel 1, and the order id of the page below starts
		// with mol1-, as channel 2's starts with mol2-.
		Host.request("api.sdk-vendor.example/pay/gmol/pay", "amount=5.99", "payment_channel_id=1", "currencyCode=USD",
				"server_id=1001", "callback_info=55", "-> 200");
		assertTrue(page(), page().startsWith("http://api.sdk-vendor.example/pay/gmol/page?order_id=mol1-"));
		Host.request("log.sdk.example/sdk.php", "mol_type=Mol-EW", "mol_operation=init");
		Host.request("log.sdk.example/sdk.php", "mol_type=Mol-EW", "mol_operation=geturl", "mol_message=http://api.sdk-vendor.example/pay/gmol/page");
	}

	@Test
	public void molPointCardRunsToItsPayPage() throws Exception {
		open(PAY);
		tap(v.molCardButton);
		tap(v.confirmButton);
		Host.request("api.sdk-vendor.example/pay/gmol/point_card", "payment_channel_id=2", "amount=0.99", "-> 200");
		Host.request("log.sdk.example/sdk.php", "mol_type=Mol-PC", "mol_operation=init");
		assertTrue(page(), page().startsWith("http://api.sdk-vendor.example/pay/gmol/page?order_id=mol2-"));
	}

	@Test
	public void myCardIsChargedUnpaid() throws Exception {
		open(PAY);
		tap(v.myCardButton);
		v.serialInput.setText("MC0001");
		v.pinInput.setText("4321");
		tap(v.topUpLargeButton);
		// The returned order is only used as the message of the next assert.
		String order = Host.request("pay/mycard/ingame_get_order_id/", "server_id=1001", "callback_info=55");
		// The card number and PIN typed above go in the pay request, together with the order id.
		Host.request("POST api.sdk-vendor.example/pay/mycard/ingame_pay/", "card_id=MC0001", "card_pwd=4321", "order_id=mycard-");
		assertTrue(order, ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("MyCard MC0001 was not charged"));
		assertEquals(List.of("failure"), outcome);
	}

	@Test
	public void easy2PayOrderThenUnpaidCharge() throws Exception {
		open(PAY);
		tap(v.easy2PayButton);
		tap(v.productItems[2].button);
		// The third row asks for 10 MYR.
		Host.request("api.sdk-vendor.example/pay/easy2pay/get_order_info", "get_money=10", "currency_code=MYR", "-> 200");
		assertEquals("Charging fail! Please try again later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void visitWebsiteThenContinueCloses() throws Exception {
		open(PAY);
		Dialog pay = ShadowDialog.getLatestDialog();
		tap(v.visitButton);
		assertEquals("http://portal.example", page());
		// The dismiss listener is read by reflection and wrapped, so the test counts dismissals
		// while the game's listener still runs; its class must be an inner class of MainActivity.
		Field f = PayDialog.class.getDeclaredField("dismissListener");
		f.setAccessible(true);
		final DialogInterface.OnDismissListener game = (DialogInterface.OnDismissListener) f.get(((PayDialogWindowView) v).payDialog);
		assertTrue(game.getClass().getName().startsWith(MainActivity.class.getName() + "$"));
		final List<DialogInterface> dismissed = new ArrayList<>();
		((PayDialogWindowView) v).payDialog.setOnDismissListener(d -> {
			dismissed.add(d);
			game.onDismiss(d);
		});
		tap(v.continueButton);
		assertTrue(shadowOf(pay).hasBeenDismissed());
		// Exactly one dismissal, so continue must not dismiss twice.
		assertEquals(1, dismissed.size());
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void aTokenTheServerRefusesEndsEachChannelWithItsMessage() throws Exception {
		open(PAY);
		// Both token fields are set, so whichever one a channel sends is refused.
		LoginManager.getInstance().getUserInfo().token = LoginManager.getInstance().getUserInfo().oauthToken = "expired";
		tap(v.molEwalletButton);
		tap(v.productItems[0].button);
		assertEquals("code=-1 result=invalid_token", ShadowToast.getTextOfLatestToast());
		tap(v.myCardButton);
		v.serialInput.setText("MC0002");
		v.pinInput.setText("1234");
		tap(v.topUpLargeButton);
		assertEquals(LocalizedStrings.get("验证已过期，请重新登录"), ShadowToast.getTextOfLatestToast());
		tap(v.easy2PayButton);
		tap(v.productItems[0].button);
		assertEquals(LocalizedStrings.get("获取数据失败，请重新获取！"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused token reaches no purchase result for any channel.
		assertEquals(List.of(), outcome);
	}

	@Test
	public void myCardRefusesAnEmptyCardNumberOrPin() throws Exception {
		open(PAY);
		tap(v.myCardButton);
		v.pinInput.setText("4321");
		tap(v.topUpLargeButton);
		// The card number is checked first, then the PIN.
		assertEquals(LocalizedStrings.get("请输入卡号"), ShadowToast.getTextOfLatestToast());
		v.serialInput.setText("MC0003");
		v.pinInput.setText("");
		tap(v.topUpLargeButton);
		assertEquals(LocalizedStrings.get("请输入充值卡密码"), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), outcome);
	}

	@Test
	public void myCardChargeAnswers() throws Exception {
		MyCardPayment m = new MyCardPayment();
		m.setContext(Robolectric.buildActivity(Activity.class).setup().get());
		m.purchaseListener = recorder;
		com.welvaren.xutils.c.i paid = new com.welvaren.xutils.c.i();
		paid.a = "{\"code\":\"0\",\"content\":\"Top-up done\"}";
		// MyCardPayCallback is driven directly with a success reply, an unparsable body and a
		// failure, and each ends in its own dialog or toast.
		new MyCardPayCallback(m).a(paid);
		assertEquals("Top-up done", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		com.welvaren.xutils.c.i garbled = new com.welvaren.xutils.c.i();
		garbled.a = "<html>";
		new MyCardPayCallback(m).a(garbled);
		assertEquals("Network connection failed, please try again later", ShadowToast.getTextOfLatestToast());
		new MyCardPayCallback(m).a(new com.welvaren.xutils.b.b("timeout"), "timeout");
		assertEquals("timeout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Only the success and the failure reach the listener; the unparsable reply reports
		// nothing.
		assertEquals(List.of("success", "failure"), outcome);
	}

	@Test
	public void aPaidGooglePurchaseIsConsumedAndSucceeds() throws Exception {
		Field paid = BillingHelper.class.getDeclaredField("paid");
		paid.setAccessible(true);
		open(PAY);
		// The static flag is set only around the tap and is reset in finally, so later tests get
		// an unpaid purchase again.
		paid.set(null, true);
		try {
			tap(v.productItems[0].button);
		} finally {
			paid.set(null, false);
		}
		assertEquals(List.of("success"), outcome);
	}

	@Test
	public void easy2PayNeedsTheMerchant() throws Exception {
		open(PAY);
		((PayDialogWindowView) v).payDialog.tradeInfo.merchantId = "";
		// With the merchant id emptied, the easy2PayButton purchase stops at a warning dialog
		// before any order request.
		tap(v.easy2PayButton);
		tap(v.productItems[0].button);
		assertEquals("警告提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
