package com.welvaren.sdk.pay;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaren.sdk.base.ui.DimenUtil;

class PaymentRowView
{
    public Button button;
    public String priceText;
    public String sku;
    public LinearLayout rowLayout;
    final ThailandPayView payView;

    public PaymentRowView(ThailandPayView thailandpayview, Context context, String s, String s1, String s2, String s3)
    {
        payView = thailandpayview;
        mContext = context;
        sku = s;
        priceText = s2;
        buildLayout(s1, s2, s3);
    }

    private void buildLayout(String s, String s1, String s2)
    {
        LinearLayout linearlayout = new LinearLayout(mContext);
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, DimenUtil.dip2px(46F));
        layoutparams.topMargin = DimenUtil.dip2px(5F);
        linearlayout.setLayoutParams(layoutparams);
        linearlayout.setOrientation(0);
        linearlayout.setGravity(16);
        RelativeLayout relativelayout = new RelativeLayout(mContext);
        android.widget.LinearLayout.LayoutParams layoutparams1 = new android.widget.LinearLayout.LayoutParams(-1, DimenUtil.dip2px(46F));
        layoutparams1.weight = 1.0F;
        layoutparams1.gravity = 16;
        relativelayout.setLayoutParams(layoutparams1);
        relativelayout.setBackgroundDrawable(DimenUtil.getDrawable("pay_thailand_sl.9.png"));
        ImageView imageview = new ImageView(mContext);
        android.widget.RelativeLayout.LayoutParams layoutparams2 = new android.widget.RelativeLayout.LayoutParams(DimenUtil.dip2px(50F), DimenUtil.dip2px(50F));
        layoutparams2.addRule(9);
        layoutparams2.addRule(13);
        layoutparams2.leftMargin = DimenUtil.dip2px(20F);
        imageview.setLayoutParams(layoutparams2);
        if(DimenUtil.findDrawable(s) == null)
            imageview.setImageDrawable(DimenUtil.getDrawable(s));
        else
            imageview.setImageDrawable(DimenUtil.findDrawable(s));
        relativelayout.addView(imageview);
        TextView textview = new TextView(mContext);
        android.widget.RelativeLayout.LayoutParams layoutparams3 = new android.widget.RelativeLayout.LayoutParams(DimenUtil.dip2px(300F), -1);
        layoutparams3.addRule(13);
        layoutparams3.addRule(9);
        layoutparams3.leftMargin = DimenUtil.dip2px(70F);
        textview.setLayoutParams(layoutparams3);
        textview.setGravity(17);
        textview.setTextColor(-65536);
        textview.setText(s1);
        relativelayout.addView(textview);
        Button button = new Button(mContext);
        android.widget.LinearLayout.LayoutParams layoutparams4 = new android.widget.LinearLayout.LayoutParams(-1, DimenUtil.dip2px(46F));
        layoutparams4.weight = 4F;
        button.setLayoutParams(layoutparams4);
        button.setBackgroundDrawable(DimenUtil.getDrawable("pay_thailand_orgbtn.9.png"));
        button.setText(s2);
        button.setTextColor(-1);
        button.setOnClickListener(payView.clickListener);
        this.button = button;
        linearlayout.addView(relativelayout);
        linearlayout.addView(button);
        rowLayout = linearlayout;
    }

    private Context mContext;
}
