/*
 * Static entry point for the offer wall. init stores the account key, app key and context in
 * shared static fields, validates them, sets up the helper classes and starts SsjjAdService. show
 * builds an SsjjOffersView inside a full-screen dialog and keeps at most one open dialog in
 * mDialog. Point queries, spends and awards all go through changePoints, which wraps the caller's
 * listener and passes a signed delta to SsjjAdService. init must run before show or changePoints,
 * because both call check on the stored fields.
 */
package com.ixvator.offers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.ixvator.net.AdsUtil;
import com.ixvator.view.SsjjDialog;

/**
 * 广告墙主类
 */
public class SsjjOffersManager {
	/** 用户账号id */
	protected static String mIdKey = "";
	/** 用户 应用 id */
	protected static String mAppKey = "";
	/** 应用上下文 */
	protected static Context mContext = null;

	/** 改变积分接口回调 */
	private static OnPointsChangeListener mOnPointsChangeListener = null;
	/** 广告墙对话框 */
	private static SsjjDialog mDialog = null;

	/** 初始化SDK. 需要在使用广告墙前调用这个方法。
	 * @param context 应用上下文对象
	 * @param idKey 用户帐号唯一id
	 * @param appKey 用户应用唯一id
	 */
	public static void init(Context context, String idKey, String appKey) {
		// The fields are stored before check runs, so check validates exactly the arguments just
		// passed. A null or blank key throws IllegalArgumentException before any service starts.
		mIdKey = idKey;
		mAppKey = appKey;
		mContext = context;
		
		check();
		AdsUtil.init(context);
		SsjjOffersNet.init(context);

		Intent intent = new Intent();
		intent.setClass(context, SsjjAdService.class);
		intent.putExtra(SsjjAdService.KEY_ACTION, SsjjAdService.ACTION_START_SERVER);
		// The service is started here; the view later sends download clicks to the same service
		// through further startService intents.
		context.startService(intent);
	}

	/**
	 * 检测初始化是否完成
	 */
	private static boolean check() {
		if (mContext == null) {
			throw new IllegalArgumentException("未设置 context，请参看文档");
		}
		if (mIdKey == null || mIdKey.trim().length() == 0) {
			throw new IllegalArgumentException("未设置 idKey，请参看文档");
		}
		if (mAppKey == null || mAppKey.trim().length() == 0) {
			throw new IllegalArgumentException("未设置 appKey，请参看文档");
		}
		return true;
	}

	protected static OnPointsChangeListener getOnPointsChangeListener() {
		return mOnPointsChangeListener;
	}

	/**
	 * 显示广告墙充值页面。
	 * @param context Activity 上下文对象
	 */
	public static void show(Context context) {
		show(context, null);
	}

	/**
	 * 显示广告墙充值页面。
	 * @param context Activity 上下文对象
	 * @param onPointsChange 积分变化回调接口
	 */
	public static void show(Context context, OnPointsChangeListener onPointsChange) {
		// check reads the static fields set by init, not the context passed here, so calling show
		// before init throws.
		check();
		
		// Closing first keeps only one wall open and ends the previous dialog before its listener
		// is replaced.
		close();

		mOnPointsChangeListener = onPointsChange;

		// 广告墙view
		final SsjjOffersView view = new SsjjOffersView(context);

		// 创建容器对话框
		SsjjDialog dlg = new SsjjDialog(context, android.R.style.Theme_Black);
		
		// 设置对话框属性
		dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dlg.setContentView(view);
		// 对话框关闭时，清理广告墙view
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				view.clear();
				// Clears mDialog only while it still refers to this dialog, so a dismiss that
				// arrives after a newer show keeps the newer reference.
				if (mDialog == dialog) mDialog = null;
			}
		});
		view.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The view's close request goes through close, which dismisses the dialog and so
				// triggers the cleanup listener above.
				close();
			}
		});

		dlg.show();
		mDialog = dlg;
	}

	/** 关闭广告墙(webview方式) */
	public static void close() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}

	/**
	 * 根据错误码返回错误描述
	 */
	public static String getStringByErrorCode(int errCode) {
		String errMsg = "未知错误";
		switch (errCode) {
		case SsjjAdService.ERROR_NONE:
			errMsg = "无错误";
			break;
		case SsjjAdService.ERROR_POINT_NOT_ENOUGH:
			errMsg = "积分不足";
			break;
		}
		return errMsg;
	}

	/**
	 * 查询积分信息
	 */
	public static void queryPoints(OnPointsChangeListener listener) {
		// A delta of 0 asks for the current total without changing it.
		changePoints(0, listener);
	}

	/** 改变积分数目<br>
	 * 减少积分时需调用此方法。
	 * @param changePoint 改变的积分数目。正值表示增加，负值表示减少
	 * @param listener 改变积分的回调接口
	 */
	public static void changePoints(int changePoint, OnPointsChangeListener listener) {
		check();
		SsjjAdService.changePoints(changePoint, listener);
	}

	/** 查询积分信息
	 * @param listener 查询积分回调接口
	 */
	public static void queryPoints(final OnQueryPointsListener listener) {
		// With a null listener no request is sent; spendPoints and awardPoints behave the same
		// way.
		if (listener != null) {
			OnPointsChangeListener pointsListener = new OnPointsChangeListener() {

				@Override
				public void onPointsChange(int deltaPoint, int curTotalPoint) {
					listener.onSuccess(curTotalPoint);
				}

				@Override
				public void onFail(int errCode) {
					listener.onFail(errCode);
				}
			};
			SsjjOffersManager.queryPoints(pointsListener);
		}
	}

	/** 减少积分<br>
	 * @param spendPoint 消耗积分。正值
	 * @param listener 接口回调
	 */
	public static void spendPoints(int spendPoint, final OnSpendPointsListener listener) {
		if (listener != null) {
			OnPointsChangeListener pointsListener = new OnPointsChangeListener() {

				@Override
				public void onPointsChange(int changePoint, int curTotalPoint) {
					listener.onSuccess(curTotalPoint);
				}

				@Override
				public void onFail(int errCode) {
					listener.onFail(errCode);
				}
			};
			// The amount is negated, so a spend of 50 becomes a delta of -50.
			changePoints(-spendPoint, pointsListener);
		}
	}

	/** 增加积分<br>
	 * @param awardPoint 添加积分。正值
	 * @param listener 接口回调
	 */
	public static void awardPoints(int awardPoint, final OnAwardPointsListener listener) {
		if (listener != null) {
			OnPointsChangeListener pointsListener = new OnPointsChangeListener() {

				@Override
				public void onPointsChange(int changePoint, int curTotalPoint) {
					listener.onSuccess(curTotalPoint);
				}

				@Override
				public void onFail(int errCode) {
					listener.onFail(errCode);
				}
			};
			changePoints(awardPoint, pointsListener);
		}
	}
}
