/*
 * Builds a payment dialog entirely in code. It has a header bar with two action buttons and a
 * scrolling notice, a left column of eight channel buttons inside a ScrollView, and a right panel
 * whose inputs, logo, product box and product-row list are switched by setMode. The constructor
 * runs buildLayout, which calls three builders to fill the noticeLayout, channelScroll and
 * payLayout fields and then nests them under rootLayout. Every button gets the same clickListener
 * object, which is built from this view. Product rows are rebuilt from PayViewConfig arrays by
 * addProductItems, which also replaces the productItems array that the host reads alongside the
 * public widget fields.
 */
package com.welvaren.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvaren.config.ShowPayViewInfo;
import com.welvaren.sdk.LocalizedStrings;
import com.welvaren.sdk.base.ui.DimenUtil;

/**
 * Keeps a reference to each widget it creates so that setMode and resetChannelIcons can change
 * them after construction. Sizes come from DimenUtil.dpToPx and images from DimenUtil.getDrawable
 * by file name, with no XML inflation.
 */
public class ThailandPayView {
	/**
	 * Used to create every widget, and passed again to addProductItems each time a product list is
	 * rebuilt.
	 */
	Context context;
	private ScrollView channelScroll;
	public FrameLayout rootLayout;
	private LinearLayout payLayout;
	private LinearLayout noticeLayout;
	public TextView noticeText;
	public Button continueButton;
	public Button visitButton;	
	public Button googleButton;	
	public Button molEwalletButton;	
	public Button trueMoneyButton;	
	public Button molCardButton;	
	public Button zestCardButton;	
	public Button dtacButton;	
	public Button myCardButton;	
	public Button easy2PayButton;	
	private LinearLayout itemContainer;
	private TextView descText;
	private RelativeLayout productLayout;
	private RelativeLayout logoLayout;
	public ImageView productImage;
	public TextView productDescText;
	private ImageView logoImage;
	public TextView priceText;
	public Button confirmButton;
	public EditText serialInput;
	public EditText pinInput;
	public Button topUpSmallButton;
	public Button topUpLargeButton;
	/**
	 * Rows for the product list now shown. Index i matches entry i of the ShowPayViewInfo array
	 * last passed to addProductItems, and each call replaces the whole array.
	 */
	public PaymentRowView[] productItems;
	/**
	 * Starts at MODE_PAY_BY_GOOGLE. setMode does not write it, so it tracks the shown mode only
	 * when other code assigns it.
	 */
	public int currentMode;
	/**
	 * Value 6 is both the starting currentMode and the setMode branch that refills the list from
	 * getGooglePayViews, the same list buildPaymentPanel shows at start.
	 */
	private final static int MODE_PAY_BY_GOOGLE = 6;
	PaymentButtonListener listener;
	public void setListener(PaymentButtonListener listener)
	{
		this.listener = listener;
	}
	/**
	 * The clickListener field initializer runs before this body, so the listener already exists
	 * when buildLayout hands it to buttons.
	 */
	public ThailandPayView(Context context)
	{
		this.context = context;
		this.currentMode = MODE_PAY_BY_GOOGLE;
		// This array sized to PayViewConfig.maxPayViews is replaced during buildLayout, because
		// addProductItems assigns a new array sized to the getGooglePayViews list.
		productItems = new PaymentRowView[PayViewConfig.maxPayViews];
		// Builds every widget synchronously, so rootLayout and the public widget fields are set
		// once the constructor returns. It throws if PayViewConfig returns a null point-card view
		// or a null array.
		buildLayout();
		
	}
	
	/**
	 * Puts all eight channel buttons back on their _normal images, including the first button,
	 * which buildChannelList gave a _cur image. It highlights none, so any highlight must be
	 * applied after this call or it is overwritten.
	 */
	final void resetChannelIcons()
	{
		googleButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_google_normal.png"));
		molEwalletButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_molcardew_normal.png"));
		trueMoneyButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_truemoney_normal.png"));
		molCardButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_molcard_normal.png"));
		zestCardButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_zestcard_normal.png"));
		dtacButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_dtac_normal.png"));
		myCardButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_mycard_normal.png"));
		easy2PayButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_easy2pay_normal.png"));

	}
	/**
	 * Runs the three builders first, then stacks the notice band above a horizontal row of channel
	 * column and payment panel, and wraps that in the root frame.
	 */
	private void buildLayout()
	{
		// The root is a PayDialogFrameLayout given this view. It is fixed to DimenUtil.layoutWidth
		// by layoutHeight and is published as rootLayout only after all children are attached.
		FrameLayout root = new PayDialogFrameLayout(this, context);
		root.setLayoutParams(new FrameLayout.LayoutParams(DimenUtil.layoutWidth, DimenUtil.layoutHeight));
		// These three must run before the assembly below. They are the only writers of
		// noticeLayout, channelScroll and payLayout, which would still be null here and fail in
		// addView.
		buildNoticeView();
		buildChannelList();
		buildPaymentPanel();
		// The white vertical container uses the same fixed size as the root, so the frame's only
		// child fills it exactly.
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(new FrameLayout.LayoutParams(DimenUtil.layoutWidth, DimenUtil.layoutHeight));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.WHITE);
		// Horizontal row: the 155 dp channel column comes first, and the MATCH_PARENT payment
		// panel after it takes the width left over.
		LinearLayout contentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		contentLayout.setLayoutParams(contentParams);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Add order sets left-to-right order, so the channel column stays on the left.
		contentLayout.addView(channelScroll);
		contentLayout.addView(payLayout);
		// The notice band is added before the content row so it sits on top. Its 85 dp height is
		// taken from the container before the content row fills the rest.
		container.addView(noticeLayout);
		container.addView(contentLayout);
		root.addView(container);
		rootLayout = root;
	}
	
	/**
	 * Builds the 85 dp header: a 60 dp coloured bar with the visit button at left and the continue
	 * button at right, then a 25 dp notice strip. 60 + 25 fills the 85 dp exactly.
	 */
	private void buildNoticeView()
	{
		// This local shadows the field of the same name. The field is assigned only at the end,
		// once the band is complete.
		LinearLayout noticeLayout = new LinearLayout(context);
		noticeLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(85.0f)));
		noticeLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(60.0f));
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.setLayoutParams(rl);
		layout.setBackgroundColor(0xFFF4700B);
		// A 115 by 35 dp button. With ALIGN_PARENT_LEFT fixing its left edge 30 dp in,
		// CENTER_IN_PARENT only centres it vertically in the 60 dp bar.
		Button visitButton = new Button(context);
		RelativeLayout.LayoutParams visitParams = new RelativeLayout.LayoutParams(
				DimenUtil.dpToPx(115.0f), DimenUtil.dpToPx(35.0f));
		visitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		visitParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		visitParams.leftMargin = DimenUtil.dpToPx(30.0f);
		visitButton.setLayoutParams(visitParams);
		visitButton.setText("Vistit Website");
		visitButton.setTextColor(Color.WHITE);
		// A bottom-to-top two-colour gradient with 5 dp corners. The continue button builds an
		// identical one of its own rather than sharing this drawable.
		GradientDrawable gd = new GradientDrawable(Orientation.BOTTOM_TOP, new int[]{0xFF04B103, 0xFF00D400});
		gd.setCornerRadius(DimenUtil.dpToPx(5.0f));
		visitButton.setBackgroundDrawable(gd);
		// The visit, continue, channel, top-up and confirm buttons all use this one listener
		// instance.
		visitButton.setOnClickListener(clickListener);
		this.visitButton = visitButton;
		layout.addView(visitButton);
		
		// the online icon and the service label are built but never attached
		ImageView onLine = new ImageButton(context);
		RelativeLayout.LayoutParams onlineParams = new RelativeLayout.LayoutParams(
				DimenUtil.dpToPx(35.0f), DimenUtil.dpToPx(35.0f));
		onlineParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		onlineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		onlineParams.leftMargin = DimenUtil.dpToPx(60.0f);
		onLine.setLayoutParams(onlineParams);
		onLine.setBackgroundDrawable(DimenUtil.getDrawable("pay_thailand_customer_online.png"));
		
		LinearLayout serviceLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				DimenUtil.dpToPx(100.0f), DimenUtil.dpToPx(35.0f));
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.leftMargin = DimenUtil.dpToPx(95.0f);
		serviceLayout.setLayoutParams(rlp);
		serviceLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams serviceTextParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(50.0f));
		TextView serviceText = new TextView(context);
		serviceText.setTextColor(Color.WHITE);
		serviceText.setLayoutParams(serviceTextParams);
		serviceText.setBackgroundColor(0xFFF4700B);
		serviceText.setText("service:" + "\n" + "support_contact");
		serviceLayout.addView(serviceText);
		
		// Mirrors the visit button: ALIGN_PARENT_RIGHT with a 30 dp right margin, vertically
		// centred in the same bar.
		Button continueButton = new Button(context);
		RelativeLayout.LayoutParams continueParams = new RelativeLayout.LayoutParams(
				DimenUtil.dpToPx(115.0f), DimenUtil.dpToPx(35.0f));
		continueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		continueParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		continueParams.rightMargin = DimenUtil.dpToPx(30.0f);
		continueButton.setLayoutParams(continueParams);
		continueButton.setText("Continue");
		continueButton.setTextColor(Color.WHITE);
		GradientDrawable continueBackground = new GradientDrawable(Orientation.BOTTOM_TOP, new int[]{0xFF04B103, 0xFF00D400});
		continueBackground.setCornerRadius(DimenUtil.dpToPx(5.0f));
		continueButton.setBackgroundDrawable(continueBackground);
		continueButton.setOnClickListener(clickListener);
		this.continueButton = continueButton;
		layout.addView(this.continueButton);
		noticeLayout.addView(layout);
		
		// The 25 dp strip centres its single notice view horizontally.
		LinearLayout noticeLay = new LinearLayout(context);
		LinearLayout.LayoutParams nl = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(25.0f));
		noticeLay.setBackgroundColor(0xFF000033);
		noticeLay.setLayoutParams(nl);
		noticeLay.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// A FocusableTextView is built with this view as well as the context.
		TextView notice = new FocusableTextView(this, context);
		notice.setLines(1);
		notice.setMaxLines(1);
		notice.setSingleLine(true);
		// A repeat limit of -1 makes TextView scroll the marquee without end. TextView runs a
		// marquee only while the view is focused or selected, and ellipsizing needs the
		// single-line setting above.
		notice.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		notice.setMarqueeRepeatLimit(-1);
		LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
		notice.setTextColor(Color.WHITE);
		notice.setGravity(Gravity.CENTER);
		// The text is looked up through LocalizedStrings.get with a fixed key rather than set
		// directly.
		notice.setText(LocalizedStrings.get("充值公告"));
		this.noticeText = notice;
		noticeLay.addView(this.noticeText);
		noticeLayout.addView(noticeLay);
		
		this.noticeLayout = noticeLayout;
	}
	
	/**
	 * Builds the left column: eight 155 by 50 dp buttons stacked in a vertical LinearLayout inside
	 * a ScrollView of the same width. The stack is 8 × 50 = 400 dp tall, so the column scrolls
	 * whenever the content area is shorter than that.
	 */
	private void buildChannelList()
	{
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout buttonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				DimenUtil.dpToPx(155.0f), LayoutParams.MATCH_PARENT); 
		buttonLayoutParams.leftMargin = DimenUtil.dpToPx(0.0f);
		buttonLayout.setLayoutParams(buttonLayoutParams);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		
		Button googleButton = new Button (context);
		// One params object is shared by all eight channel buttons, so a change to buttonParams resizes
		// every button.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				DimenUtil.dpToPx(155.0f), DimenUtil.dpToPx(50.0f));
		googleButton.setLayoutParams(buttonParams);
		// Only this first button starts on a _cur image; the other seven start on _normal.
		// resetChannelIcons later returns it to _normal as well.
		googleButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_google_cur.png"));
		googleButton.setOnClickListener(clickListener);
		this.googleButton = googleButton;
		
		Button molEwalletButton = new Button (context);
		molEwalletButton.setLayoutParams(buttonParams);
		molEwalletButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_molcardew_normal.png"));
		molEwalletButton.setOnClickListener(clickListener);
		this.molEwalletButton = molEwalletButton;
		
		Button trueMoneyButton = new Button (context);
		trueMoneyButton.setLayoutParams(buttonParams);
		trueMoneyButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_truemoney_normal.png"));
		trueMoneyButton.setOnClickListener(clickListener);
		this.trueMoneyButton = trueMoneyButton;
		
		Button molCardButton = new Button (context);
		molCardButton.setLayoutParams(buttonParams);
		molCardButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_molcard_normal.png"));
		molCardButton.setOnClickListener(clickListener);
		this.molCardButton = molCardButton;
		
		Button zestCardButton = new Button (context);
		zestCardButton.setLayoutParams(buttonParams);
		zestCardButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_zestcard_normal.png"));
		zestCardButton.setOnClickListener(clickListener);
		this.zestCardButton = zestCardButton;
		
		Button dtacCardButton = new Button (context);
		dtacCardButton.setLayoutParams(buttonParams);
		dtacCardButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_dtac_normal.png"));
		dtacCardButton.setOnClickListener(clickListener);
		// The local is named dtacCardButton, but the field it fills is dtacButton, which
		// resetChannelIcons uses.
		this.dtacButton = dtacCardButton;
		
		Button myCardButton = new Button (context);
		myCardButton.setLayoutParams(buttonParams);
		myCardButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_mycard_normal.png"));
		myCardButton.setOnClickListener(clickListener);
		this.myCardButton = myCardButton;
		
		Button easy2payButton = new Button (context);
		easy2payButton.setLayoutParams(buttonParams);
		easy2payButton.setBackgroundDrawable(DimenUtil.getDrawable("thail_pay_easy2pay_normal.png"));
		easy2payButton.setOnClickListener(clickListener);
		this.easy2PayButton = easy2payButton;
		
		// The scroll width matches the 155 dp button width, so the buttons fill it with no side
		// gap.
		ScrollView scroll = new ScrollView(context);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(DimenUtil
				.dpToPx(155.0f), LayoutParams.MATCH_PARENT);
		scroll.setLayoutParams(scrollParams);
		
		
		// Add order fixes the top-to-bottom order of the channels in the column.
		buttonLayout.addView(googleButton);
		buttonLayout.addView(molEwalletButton);
		buttonLayout.addView(trueMoneyButton);
		buttonLayout.addView(molCardButton);
		buttonLayout.addView(zestCardButton);
		buttonLayout.addView(dtacCardButton);
		buttonLayout.addView(myCardButton);
		buttonLayout.addView(easy2payButton);
		
		// A ScrollView takes only one direct child, so the buttons go into buttonLayout first.
		scroll.addView(buttonLayout);
		// The scroll bar is hidden, but touch scrolling still works over the 400 dp stack.
		scroll.setVerticalScrollBarEnabled(false);
		channelScroll = scroll;
	}
	
	/**
	 * Builds the right panel as three stacked parts: a top row (serial and PIN inputs, two top-up
	 * buttons, logo), a middle block (description, product box, price, confirm) and a ScrollView
	 * of product rows. Everything except the product list starts GONE, so at construction only the
	 * rows from getGooglePayViews show; setMode toggles the rest.
	 */
	private void buildPaymentPanel()
	{
		LinearLayout payLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
		// 17 dp side margins and 2/8 dp top/bottom margins inset the panel inside the space it
		// gets in the content row.
		params.leftMargin = DimenUtil.dpToPx(17.0f);
		params.rightMargin = DimenUtil.dpToPx(17.0f);
		params.topMargin = DimenUtil.dpToPx(2.0f);
		params.bottomMargin = DimenUtil.dpToPx(8.0f);
		payLayout.setLayoutParams(params);
		payLayout.setGravity(Gravity.CENTER);
		payLayout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable gd = new GradientDrawable();
		// -1 as an ARGB int is 0xFFFFFFFF, a white fill, drawn with 4 dp corners and a 1 dp
		// border. The serial and PIN fields repeat this style.
		gd.setColor(-1);
		gd.setCornerRadius(DimenUtil.dpToPx(4.0F));
		gd.setStroke(DimenUtil.dpToPx(1.0F), -1513240);
		payLayout.setBackgroundDrawable(gd);
		
		//payment panel
		LinearLayout topLayout = new LinearLayout(context);
		
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		linearParams.topMargin = DimenUtil.dpToPx(2.0f); 
		linearParams.rightMargin = DimenUtil.dpToPx(20.0f);
		// Children of the top row are centred vertically, so a 33 dp small top-up button lines up
		// with a single 32 dp PIN field.
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		topLayout.setLayoutParams(linearParams);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout inputLayout = new LinearLayout(context);
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		// inputLayout takes weight 1 and each top-up button takes weight 4 in topLayout. Only one
		// top-up button is shown at a time.
		inputParams.weight = 1.0f;
		inputParams.leftMargin = DimenUtil.dpToPx(10.0f);
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		inputLayout.setGravity(Gravity.CENTER_VERTICAL);
		inputLayout.setLayoutParams(inputParams);
		
		
		// The serial field is 32 dp tall and starts hidden. Only modes 4 and 5 show it.
		EditText serialIn = new EditText(context);
		LinearLayout.LayoutParams serialParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(32.0f));
		serialParams.leftMargin = DimenUtil.dpToPx(10.0f);
		serialParams.topMargin = DimenUtil.dpToPx(2.0f);
		GradientDrawable serialBackground = new GradientDrawable();
		serialBackground.setColor(-1);
		serialBackground.setCornerRadius(DimenUtil.dpToPx(4.0F));
		serialBackground.setStroke(DimenUtil.dpToPx(1.0F), -1513240);
		serialIn.setHint("Serial:");
		serialIn.setTextSize(DimenUtil.dpToPx(4.0f));
		serialIn.setBackgroundDrawable(serialBackground);
		serialIn.setLayoutParams(serialParams);
		serialIn.setVisibility(View.GONE);
		this.serialInput = serialIn;
		inputLayout.addView(this.serialInput);
		
		// The PIN field is shown in modes 2, 4, 5 and 7. It has no top margin, so it sits right
		// under the serial field when both show.
		EditText pinIn = new EditText(context);
		LinearLayout.LayoutParams pinParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(32.0f));
		pinParams.leftMargin = DimenUtil.dpToPx(10.0f);
		GradientDrawable pinBackground = new GradientDrawable();
		pinBackground.setColor(-1);
		pinBackground.setCornerRadius(DimenUtil.dpToPx(4.0F));
		pinBackground.setStroke(DimenUtil.dpToPx(1.0F), -1513240);
		pinIn.setHint("PIN:");
		pinIn.setTextSize(DimenUtil.dpToPx(4.0f));
		pinIn.setBackgroundDrawable(pinBackground);
		pinIn.setLayoutParams(pinParams);
		pinIn.setVisibility(View.GONE);
		this.pinInput = pinIn;
		inputLayout.addView(this.pinInput);
		
		// The 33 dp small top-up button is shown in modes 2 and 7, beside the lone PIN field.
		Button smallTopUp = new Button(context);
		LinearLayout.LayoutParams smallTopUpParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(33.0f));
		smallTopUpParams.weight = 4.0f;
		smallTopUpParams.leftMargin = DimenUtil.dpToPx(10.0f);
		smallTopUp.setLayoutParams(smallTopUpParams);
		smallTopUp.setBackgroundDrawable(DimenUtil.getDrawable("pay_thailand_topup_small.png"));
		smallTopUp.setGravity(Gravity.CENTER_VERTICAL);
		smallTopUp.setVisibility(View.GONE);
		smallTopUp.setOnClickListener(clickListener);
		this.topUpSmallButton = smallTopUp;
		
		
		// The 64 dp large top-up button is shown in modes 4 and 5. Its height roughly matches the
		// serial and PIN fields stacked: 32 + 32 dp plus a 2 dp margin.
		Button largeTopUp = new Button(context);
		LinearLayout.LayoutParams largeTopUpParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(64.0f));
		largeTopUpParams.weight = 4.0f;
		largeTopUpParams.leftMargin = DimenUtil.dpToPx(10.0f);
		largeTopUpParams.topMargin = DimenUtil.dpToPx(2.0f);
		largeTopUp.setLayoutParams(largeTopUpParams);
		largeTopUp.setBackgroundDrawable(DimenUtil.getDrawable("pay_thailand_topup_large.png"));
		largeTopUp.setGravity(Gravity.CENTER_VERTICAL);
		largeTopUp.setVisibility(View.GONE);
		largeTopUp.setOnClickListener(clickListener);
		this.topUpLargeButton = largeTopUp;
		
		
		// An 80 by 40 dp logo centred horizontally in a MATCH_PARENT holder. It starts on the same
		// image that mode 3 sets, and only modes 1, 3 and 8 show it.
		RelativeLayout iconLay = new RelativeLayout(context);
		LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		iconLay.setLayoutParams(logoLayoutParams);
		ImageView iconImage = new ImageView(context);
		RelativeLayout.LayoutParams logoImageParams = new RelativeLayout.LayoutParams(
				DimenUtil.dpToPx(80.0f), DimenUtil.dpToPx(40.0f));
		logoImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iconImage.setLayoutParams(logoImageParams);
		iconImage.setBackgroundDrawable(DimenUtil.getDrawable("MOL-PAY.png"));
		this.logoImage = iconImage;
		iconLay.addView(iconImage);
		iconLay.setVisibility(View.GONE);
		this.logoLayout = iconLay;
		
		// Add order places the inputs first, then the two top-up buttons and the logo holder.
		topLayout.addView(inputLayout);
		topLayout.addView(this.topUpSmallButton);
		topLayout.addView(this.topUpLargeButton);
		topLayout.addView(this.logoLayout);
		
		// The middle block is centred horizontally with 20 dp side margins. It wraps its content,
		// so it takes no height while all its children are GONE.
		LinearLayout paymentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams paymentParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		paymentParams.rightMargin = DimenUtil.dpToPx(20.0f);
		paymentParams.topMargin = DimenUtil.dpToPx(2.0f);
		paymentParams.leftMargin = DimenUtil.dpToPx(20.0f);
		paymentLayout.setOrientation(LinearLayout.VERTICAL);
		paymentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		paymentLayout.setLayoutParams(paymentParams);
		
		// The description starts on the point-card productId. Mode 1 replaces it with a fixed
		// sentence and mode 3 restores the productId.
		TextView prodectDesc = new TextView(context);
		LinearLayout.LayoutParams prodectDescParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		prodectDesc.setLayoutParams(prodectDescParams);
		prodectDesc.setTextColor(Color.BLACK);
		// getPointCardPayView() must return an object here, or reading productId throws during
		// construction.
		prodectDesc.setText(PayViewConfig.getInstance().getPointCardPayView().productId);
		prodectDesc.setVisibility(View.GONE);
		this.descText = prodectDesc;
		paymentLayout.addView(this.descText);
		
		// A 46 dp product box holding the product image and description. Only mode 3 shows it.
		RelativeLayout productLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams productLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(46.0f));
		productLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		productLayout.setLayoutParams(productLayoutParams);
		productLayout.setBackgroundDrawable(DimenUtil.getDrawable("molpay_layout.png"));
		productLayout.setVisibility(View.GONE);
		this.productLayout = productLayout;
		
		// The image is 50 by 50 dp, placed 40 dp from the left and centred vertically by
		// CENTER_IN_PARENT.
		ImageView productImage = new ImageView(context);
		RelativeLayout.LayoutParams productImageParams = new RelativeLayout.LayoutParams(DimenUtil.dpToPx(50.0f),
				DimenUtil.dpToPx(50.0f));
		productImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		productImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		productImageParams.leftMargin = DimenUtil.dpToPx(40.0f);
		productImage.setLayoutParams(productImageParams);
		productImage.setImageDrawable(DimenUtil.getImageDrawable(PayViewConfig.getInstance().
				getPointCardPayView().imageName));
		this.productImage = productImage;
		this.productLayout.addView(this.productImage);
		
		
		// The text is 200 dp wide and starts 130 dp from the left. The image ends at 40 + 50 = 90
		// dp, which leaves a 40 dp gap between them.
		TextView productDescText = new TextView(context);
		RelativeLayout.LayoutParams productDescTextParams = new RelativeLayout.LayoutParams(
				DimenUtil.dpToPx(200.0f), LayoutParams.MATCH_PARENT);
		productDescTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		productDescTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		productDescTextParams.leftMargin = DimenUtil.dpToPx(130.0f);
		productDescText.setLayoutParams(productDescTextParams);
		productDescText.setGravity(Gravity.CENTER);
		productDescText.setTextColor(Color.RED);
		productDescText.setText(PayViewConfig.getInstance().
				getPointCardPayView().productDesc);
		this.productDescText = productDescText;
		this.productLayout.addView(this.productDescText);
		
		// A 46 dp price row, shown only in mode 3.
		TextView price = new TextView(context);
		LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(46.0f));
		priceParams.topMargin = DimenUtil.dpToPx(2.0f);
		price.setLayoutParams(priceParams);
		price.setTextColor(Color.BLACK);
		price.setText(PayViewConfig.getInstance().getPointCardPayView().price);
		price.setVisibility(View.GONE);
		this.priceText = price;
		
		// A 120 by 46 dp confirm button whose background comes from an image file. It is shown
		// only in mode 3.
		Button confirm = new Button(context);
		LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
				DimenUtil.dpToPx(120.0f), DimenUtil.dpToPx(46.0f));
		confirm.setLayoutParams(confirmParams);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("Confirm");
		confirm.setTextColor(Color.WHITE);
		GradientDrawable confirmBackground = new GradientDrawable(Orientation.BOTTOM_TOP, new int[]{0xFFF4700B, 0xFFF4700B});
		confirmBackground.setCornerRadius(DimenUtil.dpToPx(5.0f));
		confirm.setBackgroundDrawable(DimenUtil.getDrawable("molButtom.png"));
		confirm.setOnClickListener(clickListener);
		confirm.setVisibility(View.GONE);
		this.confirmButton = confirm;
		
		// Add order under descText: product box, then price, then confirm.
		paymentLayout.addView(this.productLayout);
		paymentLayout.addView(this.priceText);
		paymentLayout.addView(this.confirmButton);
		
		// Holds the product rows. It is kept in itemContainer so setMode can clear and refill it.
		LinearLayout itemlLayout = new LinearLayout(context);
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		itemLayoutParams.rightMargin = DimenUtil.dpToPx(20.0f);
		itemLayoutParams.topMargin = DimenUtil.dpToPx(2.0f);
		itemLayoutParams.leftMargin = DimenUtil.dpToPx(10.0f);
		itemlLayout.setOrientation(LinearLayout.VERTICAL);
		itemlLayout.setLayoutParams(itemLayoutParams);
		// The starting list comes from getGooglePayViews, the same list setMode(6) loads. The rows
		// are added before the container enters its ScrollView.
		addProductItems(context, itemlLayout, PayViewConfig.getInstance().getGooglePayViews());
		itemContainer = itemlLayout;
		
		ScrollView pageScroll = new ScrollView(context);
		LinearLayout.LayoutParams pageScrollParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		pageScroll.setLayoutParams(pageScrollParams);
		pageScroll.setVerticalScrollBarEnabled(false);
		// These margins are set after setLayoutParams on the same params object, which the view
		// holds by reference, so they apply at the next layout.
		pageScrollParams.rightMargin = DimenUtil.dpToPx(20.0f);
		pageScrollParams.topMargin = DimenUtil.dpToPx(2.0f);
		pageScrollParams.leftMargin = DimenUtil.dpToPx(10.0f);
		// A ScrollView takes a single child, so all rows live in itemContainer and scroll
		// together.
		pageScroll.addView(itemContainer);
		
		// Panel order top to bottom: input row, middle block, scrolling product list.
		payLayout.addView(topLayout);
		payLayout.addView(paymentLayout);
		payLayout.addView(pageScroll);
		this.payLayout = payLayout;
		
	}
	
	// Lets the click listener switch the panel through the instance method below
	static void setMode(ThailandPayView view, int mode) {
		view.setMode(mode);
	}

	// Shows the inputs and product rows that belong to the selected pay channel
	void setMode(int mode)
	{
		// Each branch sets the visibility of all nine panel widgets and empties itemContainer.
		// Each branch that shows the logo or description also sets its content, so the visible
		// result depends only on mode, not on earlier calls. A value with no branch, such as 0,
		// leaves the panel untouched.
		if (mode == 1) {
			serialInput.setVisibility(View.GONE);
			pinInput.setVisibility(View.GONE);
			topUpSmallButton.setVisibility(View.GONE);
			topUpLargeButton.setVisibility(View.GONE);
			logoImage.setBackgroundDrawable(DimenUtil.getDrawable("MOL-PAY-EW.png"));
			logoLayout.setVisibility(View.VISIBLE);
			descText.setText("Via this top up channel, you will enter the MOL website and pay with E-Wallet.");
			descText.setVisibility(View.VISIBLE);
			productLayout.setVisibility(View.GONE);
			priceText.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			// Cleared first because addProductItems only appends; without this the old rows would
			// stay above the new ones.
			itemContainer.removeAllViews();
			addProductItems(context,itemContainer, PayViewConfig.getInstance().getEWalletPayViews());
		}else if(mode == 2)
		{
			// Mode 2: PIN field plus small top-up button, with an empty product list. Mode 7
			// produces the same panel.
			serialInput.setVisibility(View.GONE);
			pinInput.setVisibility(View.VISIBLE);
			topUpSmallButton.setVisibility(View.VISIBLE);
			topUpLargeButton.setVisibility(View.GONE);
			logoLayout.setVisibility(View.GONE);
			descText.setVisibility(View.GONE);
			productLayout.setVisibility(View.GONE);
			priceText.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			// Nothing is added after clearing, so this mode shows no product rows.
			itemContainer.removeAllViews();
			
		}else if(mode == 3)
		{
			// Mode 3: logo, point-card description, product box, price and confirm button, with an
			// empty product list.
			serialInput.setVisibility(View.GONE);
			pinInput.setVisibility(View.GONE);
			topUpSmallButton.setVisibility(View.GONE);
			topUpLargeButton.setVisibility(View.GONE);
			logoImage.setBackgroundDrawable(DimenUtil.getDrawable("MOL-PAY.png"));
			logoLayout.setVisibility(View.VISIBLE);
			descText.setText(PayViewConfig.getInstance().getPointCardPayView().productId);
			descText.setVisibility(View.VISIBLE);
			productLayout.setVisibility(View.VISIBLE);
			priceText.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			// The product box and price keep the texts set in buildPaymentPanel; only the
			// description is reset here.
			itemContainer.removeAllViews();
		}else if(mode == 4)
		{
			// Mode 4: serial and PIN fields with the large top-up button. It matches mode 5 except
			// that the list stays empty.
			serialInput.setVisibility(View.VISIBLE);
			pinInput.setVisibility(View.VISIBLE);
			topUpSmallButton.setVisibility(View.GONE);
			topUpLargeButton.setVisibility(View.VISIBLE);
			logoLayout.setVisibility(View.GONE);
			descText.setVisibility(View.GONE);
			productLayout.setVisibility(View.GONE);
			priceText.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			itemContainer.removeAllViews();
		}else if(mode == 7)
		{
			// Mode 7: the same visibilities as mode 2, again with no product rows.
			serialInput.setVisibility(View.GONE);
			pinInput.setVisibility(View.VISIBLE);
			topUpSmallButton.setVisibility(View.VISIBLE);
			topUpLargeButton.setVisibility(View.GONE);
			logoLayout.setVisibility(View.GONE);
			descText.setVisibility(View.GONE);
			productLayout.setVisibility(View.GONE);
			priceText.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			itemContainer.removeAllViews();
		}else if(mode == 5)
		{
			// Mode 5: serial and PIN fields, the large top-up button, and rows from
			// getMyCardPayViews.
			serialInput.setVisibility(View.VISIBLE);
			pinInput.setVisibility(View.VISIBLE);
			topUpSmallButton.setVisibility(View.GONE);
			topUpLargeButton.setVisibility(View.VISIBLE);
			logoLayout.setVisibility(View.GONE);
			descText.setVisibility(View.GONE);
			productLayout.setVisibility(View.GONE);
			priceText.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			itemContainer.removeAllViews();
			addProductItems(context,itemContainer, PayViewConfig.getInstance().getMyCardPayViews());
			// Logs the entry count appended straight to the tag text; 4 entries log
			// "PAY_BY_MYCARD4".
			Log.i("PAY_BY_MYCARD", "PAY_BY_MYCARD"+PayViewConfig.getInstance().getMyCardPayViews().length);
		}else if(mode == MODE_PAY_BY_GOOGLE)
		{
			// Mode 6 hides all nine widgets and restores the getGooglePayViews rows, giving the
			// same panel that construction leaves.
			serialInput.setVisibility(View.GONE);
			pinInput.setVisibility(View.GONE);
			topUpSmallButton.setVisibility(View.GONE);
			topUpLargeButton.setVisibility(View.GONE);
			logoLayout.setVisibility(View.GONE);
			descText.setVisibility(View.GONE);
			productLayout.setVisibility(View.GONE);
			priceText.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			itemContainer.removeAllViews();
			addProductItems(context,itemContainer, PayViewConfig.getInstance().getGooglePayViews());
		}else if(mode == 8)
		{
			// Mode 8: the logo switched to its own image and rows from getEasy2PayViews, with
			// description and inputs hidden.
			serialInput.setVisibility(View.GONE);
			pinInput.setVisibility(View.GONE);
			topUpSmallButton.setVisibility(View.GONE);
			topUpLargeButton.setVisibility(View.GONE);
			logoImage.setBackgroundDrawable(DimenUtil.getDrawable("pay_thailand_e2p_tit.png"));
			logoLayout.setVisibility(View.VISIBLE);
			descText.setVisibility(View.GONE);
			productLayout.setVisibility(View.GONE);
			priceText.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			itemContainer.removeAllViews();
			addProductItems(context,itemContainer, PayViewConfig.getInstance().getEasy2PayViews());
		}
	}
	
	/**
	 * Java runs this field initializer before the constructor body despite its place in the file.
	 * So the PayDialogClickListener is built with this view before any widget exists, and is ready
	 * when the builders attach it.
	 */
	View.OnClickListener clickListener = new PayDialogClickListener(this);
	
	/**
	 * Appends one PaymentRowView per entry to layout in array order and replaces productItems with
	 * a new array of the same length. Old rows are never removed, so callers clear layout first,
	 * as setMode does. For 3 entries, rows 0 to 2 are appended and productItems has length 3. An
	 * empty array gives no rows, and a null array throws at payviews.length.
	 */
	public void addProductItems(Context context, LinearLayout layout, ShowPayViewInfo[] payviews)
	{
		productItems = null;
		productItems = new PaymentRowView[payviews.length];
		for (int i = 0; i < payviews.length; i++) {
			// Each row gets this view plus the entry's productId, imageName, productDesc and
			// price. Only its rowLayout is attached, while the row object itself goes into
			// productItems.
			PaymentRowView row = new PaymentRowView(this, context, payviews[i].productId, payviews[i].imageName, payviews[i].productDesc, payviews[i].price);
			layout.addView(row.rowLayout);
			productItems[i] = row;
		}
	}
	
	public void setShowing(boolean isShow)
	{
	}
}
