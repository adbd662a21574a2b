/*
 * Builds one product row for ThailandPayView: a horizontal LinearLayout holding an info panel,
 * with an icon and red description text, next to a buy button that shows the price. The finished
 * row is exposed as rowLayout for the caller to add to its container, with button and sku kept
 * beside it.
 */
package com.welvaren.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaren.sdk.base.ui.DimenUtil;

class PaymentRowView
{
    public Button button;
    /**
     * Set from productDesc, not from price; the price string appears only as the button's text.
     */
    public String priceText;
    public String sku;
    public LinearLayout rowLayout;
    final ThailandPayView payView;

    public PaymentRowView(ThailandPayView payView, Context context, String sku, String imageName, String productDesc, String price)
    {
        this.payView = payView;
        // Must be set before buildLayout, which creates every view with it.
        mContext = context;
        this.sku = sku;
        priceText = productDesc;
        buildLayout(imageName, productDesc, price);
    }

    private void buildLayout(String imageName, String productDesc, String price)
    {
        LinearLayout linearlayout = new LinearLayout(mContext);
        // Each row is 46 dp tall with a 5 dp gap above it, converted to pixels by
        // DimenUtil.dip2px.
        android.widget.LinearLayout.LayoutParams rowParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(46F));
        rowParams.topMargin = DimenUtil.dip2px(5F);
        linearlayout.setLayoutParams(rowParams);
        linearlayout.setOrientation(LinearLayout.HORIZONTAL);
        linearlayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout relativelayout = new RelativeLayout(mContext);
        android.widget.LinearLayout.LayoutParams infoParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(46F));
        // The panel has weight 1 and the button weight 4, and both are MATCH_PARENT wide, so the
        // negative leftover width is shared by weight and the smaller weight ends up wider.
        // Example: a 500 px row leaves -500; the panel gets 500-100=400 and the button
        // 500-400=100.
        infoParams.weight = 1.0F;
        infoParams.gravity = Gravity.CENTER_VERTICAL;
        relativelayout.setLayoutParams(infoParams);
        relativelayout.setBackgroundDrawable(DimenUtil.getDrawable("pay_thailand_sl.9.png"));
        ImageView imageview = new ImageView(mContext);
        android.widget.RelativeLayout.LayoutParams iconParams = new android.widget.RelativeLayout.LayoutParams(DimenUtil.dip2px(50F), DimenUtil.dip2px(50F));
        // ALIGN_PARENT_LEFT fixes the left edge, so CENTER_IN_PARENT only centers the 50 dp icon
        // vertically within the 46 dp panel.
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconParams.leftMargin = DimenUtil.dip2px(20F);
        imageview.setLayoutParams(iconParams);
        // findDrawable is tried first, and getDrawable supplies the image only when it returns
        // null.
        if(DimenUtil.findDrawable(imageName) == null)
            imageview.setImageDrawable(DimenUtil.getDrawable(imageName));
        else
            imageview.setImageDrawable(DimenUtil.findDrawable(imageName));
        relativelayout.addView(imageview);
        TextView textview = new TextView(mContext);
        android.widget.RelativeLayout.LayoutParams textParams = new android.widget.RelativeLayout.LayoutParams(DimenUtil.dip2px(300F), ViewGroup.LayoutParams.MATCH_PARENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // A 70 dp left margin clears the icon's 20 dp margin plus its 50 dp width, so the text
        // starts right after the icon.
        textParams.leftMargin = DimenUtil.dip2px(70F);
        textview.setLayoutParams(textParams);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.RED);
        textview.setText(productDesc);
        relativelayout.addView(textview);
        Button button = new Button(mContext);
        android.widget.LinearLayout.LayoutParams buttonParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(46F));
        buttonParams.weight = 4F;
        button.setLayoutParams(buttonParams);
        button.setBackgroundDrawable(DimenUtil.getDrawable("pay_thailand_orgbtn.9.png"));
        button.setText(price);
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(payView.clickListener);
        this.button = button;
        linearlayout.addView(relativelayout);
        linearlayout.addView(button);
        rowLayout = linearlayout;
    }

    private Context mContext;
}
