/*
 * Drives a customer-service chat dialog. It builds the dialog and a paged, pull-to-load message
 * list, and keeps the in-memory mMsgList in step with the chat database through CSCtrl and
 * DataChat. show() must run first: it resets paging, runs init and posts a delayed list build
 * whose adapter renders each ListItemData. User sends append, store and send an item or request a
 * connection, while the receive listener appends incoming items and acknowledgements change
 * status. A repeating timer started by the first send adds a waiting notice and marks stale sends
 * failed, and AsyncTasks fetch thumbnails and full images into a local folder.
 */
package com.welvaren.sdk.ocs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.handler.FileChooseHandler;
import com.welvaren.sdk.assistant.ui.PullLayout;
import com.welvaren.sdk.assistant.ui.SdkDialog;
import com.welvaren.sdk.assistant.ui.photo.PhotoView;
import com.welvaren.sdk.assistant.ui.photo.PhotoViewAttacher.OnPhotoTapListener;
import com.welvaren.sdk.ocs.CSCtrl.OnReceiveDataListener;
import com.welvaren.sdk.ocs.ChatProto.Chat;
import com.welvaren.sdk.ocs.SdkDialogOcsFrame.OnPopAllDismissListener;
import com.welvaren.sdk.utils.CommonUtil;
import com.welvaren.sdk.utils.CyptoUtil;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.MsgUtil;
import com.welvaren.sdk.utils.NetUtil;
import com.welvaren.sdk.utils.NetUtil.ProgressHandler;
import com.welvaren.sdk.utils.SEventLog;
import com.welvaren.sdk.utils.SsjjSdkException;
import com.welvaren.sdk.utils.TimeLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ocs对话界面管理类
 * 
 *
 */
public class OcsCtrl {
	private static final String TAG = OcsCtrl.class.getSimpleName();
	private static final String TAG_TIME = "osc";//记录时间用

	/**
	 * Shared instance returned by getInstance; its fields live on between show calls, which is why
	 * show resets the paging fields before init.
	 */
	private static OcsCtrl mOcsCtrl = null;
	
	private Context mContext = null;
	private SdkDialogOcsFrame mFrame;//ocs客服界面框架
	private Dialog mDialog;//dialog 代表业务对话框
	private CSCtrl mCSCtrl = null;//聊天服务器通信控制
	private int CNT_PRE_PAGE = 20;//每页显示20条信息
	/**
	 * Row offset into the user's chat table of the oldest page loaded so far. Integer.MAX_VALUE
	 * only lets the first loadLocalDataMore call pass its "> 0" check, and 0 means every stored
	 * row is in the list.
	 */
	private int mCurAllOffset = Integer.MAX_VALUE;//加载 列表时保存当前位置， 默认取最大值
	/**
	 * Total row count read on the first page load; -1 marks that no page has been loaded since
	 * show reset it.
	 */
	private int mLoadDataTotal = -1;//当前加载数量
	private long mStartShowDlgTime = 0;//dialog显示时间
	//控制上拉加载，重写Listview
	private PullLayout mPullLayout;
	private ListView mListView;

	/**
	 * Backing list for mAdapter, ordered oldest first. It holds stored rows plus welcome, notice
	 * and score items that exist only in memory; init and loadLocalDataAll replace it with a new
	 * list.
	 */
	ArrayList<ListItemData> mMsgList = null;//聊天信息列表

	//默认文本
	private String mWelcomeTextKF = "您好，欢迎使用示例手游客服系统，我们将竭诚为您服务！";
	private String mWelcomeTextNotice = "【系统提示】您好，欢迎使用示例手游在线客服系统，请描述您的问题，意见或建议。";
	/**
	 * Notice text that the receive-check timer appends once when neither a send nor a reply has
	 * happened within CHECK_RECEIVE_TIME.
	 */
	private String mWaitingText = "【系统提示】目前暂无客服为您解答，请您详细描述问题，我们会尽快回复。（服务时间09：00-21：00）";

	/**
	 * 0 means no agent reply has been seen since the timer started, so the waiting notice may
	 * still be added. It becomes 1 on any received item and is incremented after the notice is
	 * added, so the notice shows at most once per timer run.
	 */
	private static int addNoKFNoticeCnt = 0; //无客服回复提示计数，收到回复时置1

	/**
	 * ocs对话界面 listview 适配器
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return mMsgList == null ? 0 : mMsgList.size();
		}

		// Builds one chat row. Recycled rows keep their listeners, and only the new ones get the
		// bubble and hide-keyboard handlers. Per-item state such as sender name, time, body,
		// status and title visibility is set again on every call, so a recycled view never shows
		// stale content.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ListItemView item = new ListItemView(mContext);
				item.ivBubble.setOnClickListener(new BubbleOnClick(mContext, item));
				item.setOnClickListener(hideImmOnClick);
				item.titleLayout.setOnClickListener(hideImmOnClick);
				item.bubbleLayout.setOnClickListener(hideImmOnClick);
				convertView = item;
			}
			ListItemView item = (ListItemView) convertView;
			final ListItemData itemData = mMsgList.get(position);
			item.setSenderType(itemData.dataChat.senderType);
			//名字显示
			if (itemData.dataChat.senderType == DataChat.SENDER_TYPE_USER) {
				item.tvName.setText("我");
			} else {

				String kf = "示例客服";
				// Agent label: a non-blank kfName is appended to the base label; otherwise a
				// positive kfId is appended as a job number; otherwise the base label stands
				// alone.
				if (strIsNotNull(itemData.dataChat.kfName)) {
					kf = "示例客服 " + itemData.dataChat.kfName;
				} else {
					if (itemData.dataChat.kfId > 0)
						kf = "示例客服 工号"+ itemData.dataChat.kfId;
				}
				item.tvName.setText(kf);
			}
			//会话时间显示
			if (itemData.dataChat.time == 0) {
				// A zero time hides the time row, and the welcome and notice items built by the
				// addChat* helpers set no time.
				item.tvTime.setText("");
				if (item.ivTime.getVisibility() != View.GONE)
					item.ivTime.setVisibility(View.GONE);
			} else {
				if (item.ivTime.getVisibility() != View.VISIBLE)
					item.ivTime.setVisibility(View.VISIBLE);
				item.tvTime.setText(formatTime(itemData.dataChat.time));
			}
			item.setContentType(itemData.dataChat.dataType);
			if (itemData.dataChat.dataType == DataChat.DATA_TYPE_TEXT) {
				String text = itemData.dataChat.data;
				// Only the user's own text is entity-escaped before setBubbleText. For example "a
				// <b>" becomes "a&nbsp;&lt;b&gt;" and a newline becomes a br tag, while agent text
				// and notices pass through unchanged.
				if (itemData.dataChat.senderType == DataChat.SENDER_TYPE_USER) {//自己的信息，对内容进行处理
					text = text.replace("&", "&amp;");
					text = text.replace("<", "&lt;");
					text = text.replace(">", "&gt;");
					text = text.replace(" ", "&nbsp;");
					text = text.replace("\n", "<br />");
					
				}
				item.setBubbleText(text);
			} else if (itemData.dataChat.dataType == DataChat.DATA_TYPE_NOTICE) {
				item.setBubbleText(itemData.dataChat.data);
			} else if (itemData.dataChat.dataType == DataChat.DATA_TYPE_IMAGE) {
				if (itemData.dataImg == null) {
					item.setBubbleImage(getImageDownloading());		//没加载图片的icon，显示下载中
					item.ivBubble.setTag(itemData);
					String url = itemData.dataChat.data;
					if(url != null && url.contains("http://")){
						downloadPicThumb(itemData);
					}
				} else {
					// dataImg exists but no local thumbnail name is recorded, so a placeholder is
					// kept in the weak reference until downloadPicThumb fills data2 and reloads.
					if (strIsNull(itemData.dataChat.data2)) {
						if (itemData.dataImg.bmThumbReference == null
								|| itemData.dataImg.bmThumbReference.get() == null) {
							itemData.dataImg.bmThumbReference = new WeakReference<Bitmap>(
									getImageDownloading());
						}

						// 下载图片
						String url = itemData.dataChat.data;
						if(url != null && url.contains(("http://"))){
							downloadPicThumb(itemData);
						}
					} else {
						
						// Weak references can be cleared by the garbage collector, so the
						// thumbnail is decoded again from the local image folder when needed.
						Bitmap bmThumb = null;
						if (itemData.dataImg.bmThumbReference != null)
							bmThumb = itemData.dataImg.bmThumbReference.get();						
						if (bmThumb == null) {
							bmThumb = BitmapFactory
									.decodeFile(PathOcs.getSDPathImg() + itemData.dataChat.data2);
							// Decoding failed. A remote image is fetched again and shows the
							// downloading icon meanwhile. A local-only image shows the fail icon
							// and its status is stored as OK, so the row stops showing a send
							// state.
							if (bmThumb == null) {
								String url = itemData.dataChat.data;
								if(url != null && url.contains("http://")){//是网络图片，下载到本地
									downloadPicThumb(itemData);
									bmThumb = getImageDownloading();
								}else{//本地图片
									bmThumb = getImageDownloadFail();
									
									if(itemData.dataChat.status != DataChat.STATUS_OK){
										itemData.dataChat.status = DataChat.STATUS_OK;
										itemData.dataChat.updateToDB(mCSCtrl.getDB());
									}
								}
							}
							itemData.dataImg.bmThumbReference = new WeakReference<Bitmap>(bmThumb);
						}
					}
					
					item.setBubbleImage(itemData.dataImg.bmThumbReference.get());
					item.ivBubble.setTag(itemData);
				}
			} else if (itemData.dataChat.dataType == DataChat.DATA_TYPE_SCORE) {
				// The score text is parsed. A blank value, or one that throws
				// NumberFormatException, leaves the rating at 0. A missing session id falls back
				// to the current CSCtrl session, and only a submit that succeeds writes the new
				// score back to the item and the database.
				int score = 0;
				try {
					if (itemData.dataChat.data != null && itemData.dataChat.data.trim().length() > 0) {
						score = Integer.valueOf(itemData.dataChat.data);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				String session = itemData.dataChat.sessionId;
				if (session == null || session.trim().length() == 0) {
					session = mCSCtrl.getSessionId();
				}
				item.setRating(score, "", session, mCSCtrl.getOcsKey(), 
						new ListItemView.OnScoreSubmitFinishListener(){
					@Override
					public void onSubmitFinish(int score, boolean isOk) {
						if (isOk) {
							itemData.dataChat.data = "" + score;
							itemData.dataChat.updateToDB(mCSCtrl.getDB());
						}
					}

				});
			}

			// Resend handler: it marks the item sending, gives it a new CSCtrl timestamp, deletes
			// and re-inserts the row and moves the item to the end of mMsgList. It then sends, or
			// opens a connection whose successful handshake resends every sending item.
			// onClickSend may start the receive-check timer.
			item.showStatus(itemData.dataChat.status, new OnClickListener() {//提供重发接口

				@Override
				public void onClick(View v) {
						mListView.postDelayed(new Thread() {
							public void run() {
								itemData.dataChat.status = DataChat.STATUS_SENDING;
								itemData.dataChat.time = mCSCtrl.getTimeStamp();
								itemData.dataChat.delFromDB(mCSCtrl.getDB());
								itemData.dataChat.insertToDB(mCSCtrl.getDB());
								mMsgList.remove(itemData);
								mMsgList.add(itemData);
								if (mCSCtrl.isNeedConn())
									mCSCtrl.openConnReq();// 重新连接
								else
									sendDataChat(itemData);
								updateList(true);
								onClickSend();
							}
						}, 100);
				}
			});
			// 显示title
			if (position > 0) {
				// For rows after the first, notices and score items never show a title, and a row
				// right after one of them always shows it. Otherwise the title is hidden only for
				// the same sender, kfId and kfName (case-insensitive) within 600000 ms: 9 minutes
				// apart hides it, 11 minutes shows it.
				if (itemData.dataChat.dataType == DataChat.DATA_TYPE_NOTICE
						|| itemData.dataChat.dataType == DataChat.DATA_TYPE_SCORE) {
					item.showTitle(false);
				} else {
					ListItemData prevItemData = mMsgList.get(position - 1);
					if (prevItemData.dataChat.dataType == DataChat.DATA_TYPE_NOTICE
							|| prevItemData.dataChat.dataType == DataChat.DATA_TYPE_SCORE) {
						item.showTitle(true);
					} else {
						if (prevItemData.dataChat.senderType == itemData.dataChat.senderType
								&& (itemData.dataChat.time - prevItemData.dataChat.time) < 10 * 60 * 1000
								&& itemData.dataChat.kfId == prevItemData.dataChat.kfId
								&& strIsEqualIgnoreCase(itemData.dataChat.kfName, prevItemData.dataChat.kfName)) {//同一个人的信息，小于10分钟，才不显示名字
							item.showTitle(false);
						} else {
							item.showTitle(true);
						}
					}
				}
			}
			return convertView;
		}
	};
	
	private Bitmap mBitmapImageDownloading = null;
	private Bitmap mBitmapImageDownloadFail = null;
	private OcsCtrl() {
	}

	/**
	 * Lazily creates the single instance on first call; later calls return the same object.
	 */
	public static OcsCtrl getInstance() {
		if (mOcsCtrl == null) {
			mOcsCtrl = new OcsCtrl();
		}
		return mOcsCtrl;
	}

	/**
	 * Order matters: initDialog must run before initFrame, which sets the dialog's content view.
	 * If openData fails, no listener is set, mMsgList is not recreated and loadListView is not
	 * called, so the list is never built.
	 */
	private void init(Context context) {
		TimeLog.init(context);
		TimeLog.start(TAG_TIME);

		mContext = context;

		NetOcs.init(context);// 网络初始化

		initDialog(context);
		initFrame(context);

		//聊天服务器通信控制类初始化
		mCSCtrl = CSCtrl.getInstance();// 使用单例实现对聊天服务器的访问
		if(mCSCtrl.getUserId() <= 0){
			Toast.makeText(mContext, "userId 未设置！", Toast.LENGTH_LONG).show();
		}

		//开始管理数据库、聊天列表
		boolean ret = mCSCtrl.openData(context);
		if (!ret) {
			Log.e(TAG,"open data err");
		} else {
			mCSCtrl.setOnReceiveDataListener(mOnReceiveDataListener);//设置回调

			//读取聊天记录
			mMsgList = new ArrayList<ListItemData>();
			mMsgList.clear();
			// Unread rows for this user are cleared before the list loads, and show later resets
			// the plugin's message count to 0.
			DataChat.clearUnreadMsg(mCSCtrl.getDB(), mCSCtrl.getUserId());

			loadListView();
			
			TimeLog.toc(TAG_TIME, "init end");
		}
	}

	/**
	 * 构造dialog样式
	 * @param context 上下文，Activity
	 */
	private void initDialog(Context context) {
		// The dialog is cancelable, so back or an outside touch ends in the same onDismiss path as
		// dismiss(), which runs onCloseDlg.
		mDialog = SdkDialog.getDialog(context);
		mDialog.setCancelable(true);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onCloseDlg();
			}
		});
		mDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {

				// Back on key-up first closes the full-screen image layer and consumes the key.
				// Any other key, or back with nothing layered, returns false so the dialog handles
				// it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (mFrame.popAllLayout.isShowing()) {
							mFrame.popAllLayout.dismiss();
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * 构造dialog
	 * @param context 上下文，Activity
	 */
	private void initFrame(Context context) {
		Config.init(context);
		mFrame = new SdkDialogOcsFrame(context) {
			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				super.onWindowFocusChanged(hasWindowFocus);
				// On every focus gain the dialog window is stretched to MATCH_PARENT in both
				// directions.
				if (hasWindowFocus) {
					if (mDialog != null) {
						WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
						params.width = WindowManager.LayoutParams.MATCH_PARENT;
						params.height = WindowManager.LayoutParams.MATCH_PARENT;
						mDialog.getWindow().setAttributes(params);
					}
				}
			}

		};

		mFrame.footLayout.btnPic.setOnClickListener(mOnClick);
		mFrame.footLayout.btnSend.setOnClickListener(mOnClick);
		mFrame.titleLayout.btnClose.setOnClickListener(mOnClick);

		mDialog.setContentView(mFrame.topLayout);
	}

	/**
	 * 显示聊天界面
	 */
	private void loadListView() {
		// A loading label fills the content area first. After 250 ms a posted task builds the
		// list, loads the newest page, selects the last row and replaces the label with a
		// PullLayout wrapping the list.
		TextView tv = new TextView(mContext);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(18));
		tv.setTextColor(0xff999999);
		tv.setText("正在加载……");
		tv.setPadding(Config.dpiToPx(15), Config.dpiToPx(10), 0, 0);
		mFrame.contentLayout.addView(tv);

		mFrame.contentLayout.postDelayed(new Thread() {
			public void run() {
				mListView = getListView(mContext);
				loadLocalDataMore();
				mListView.setAdapter(mAdapter);
				mListView.setSelection(mMsgList.size() - 1);
				mFrame.contentLayout.removeAllViews();

				mPullLayout = new PullLayout(mContext);
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				mPullLayout.setLayoutParams(params);
				mPullLayout.addView(mListView);
				mFrame.contentLayout.addView(mPullLayout);

				OnScrollListener mOnScrollListener = new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, 
							int scrollState) {
						/*
						 * 判断listview是否在顶部，是并且不可见则滚动到上次可见位置
						 */
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							View topView = mListView.getChildAt(mListView
									.getFirstVisiblePosition());
							if (topView != null && topView.getTop() == 0) {
								mPullLayout.startTopScroll();
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// While older rows remain (mCurAllOffset > 0) the flag is set to false,
						// and it becomes true once the first page has been reached.
						if (mPullLayout != null) {
							if (mCurAllOffset > 0) {
								mPullLayout.setIsCloseTopAllowRefersh(false);
							} else {
								mPullLayout.setIsCloseTopAllowRefersh(true);
							}
						}
					}
				};

				PullLayout.OnRefreshDataListener mOnRefreshAdapterDataListener = new PullLayout.OnRefreshDataListener() {
					/**
					 * 加载顶部数据的异步任务
					 */
					AsyncTask<String, Integer, Integer> refreshTask = null;

					@Override
					public void refreshDataAtTop() {
						if (refreshTask == null) {
							refreshTask = new AsyncTask<String, Integer, Integer>() {
								@Override
								protected Integer doInBackground(String... params) {
									// No background work is done; the task only defers the page
									// load to onPostExecute.
									return 0;
								}

								protected void onPostExecute(Integer result) {
									// The rows go into the list here, on the list's thread, just
									// before the adapter is told.
									result = loadLocalDataMore();
									refreshTask = null; 
									// 顶部数据加载完成，刷新结束
									mPullLayout.finishRefresh();
									if (result > 0) {
										// 顶部有数据刷新，计算最新位置
										mAdapter.notifyDataSetChanged();
										// result rows were inserted at the top. Selecting position
										// result + 1, offset by the header height plus the old
										// second child's top, keeps the previously visible rows in
										// place instead of jumping to the top.
										int top = 0;
										if (mListView.getChildCount() > 1) {
											View topView = mListView.getChildAt(1);
											top = topView.getTop();
										}
										mListView.setSelectionFromTop(
												result + 1, mPullLayout
														.getTopViewHeight()
														+ top);
									} else {
										// 顶部没有数据刷新，位置跳转到上次位置
										mListView
												.setSelectionFromTop(
														1,
														mPullLayout
																.getTopViewHeight());
									}
								}

							};
							refreshTask.execute();
						}
					}

					@Override
					public void refreshDataAtBottom() {
						//不刷新底部数据
					}
				};

				mListView.setOnScrollListener(mOnScrollListener);
				// TRANSCRIPT_MODE_NORMAL makes the list follow new rows only when its last row is
				// already visible, so reading older messages is not interrupted.
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				// 设置显示顶部显示刷新
				mPullLayout.setTopViewVisibility(true);
				mPullLayout.setIsCloseTopAllowRefersh(false);
				// 设置无数据时底部不显示刷新
				mPullLayout.setHasbottomViewWithoutscroll(false);
				// 设置刷新监听
				mPullLayout.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
				mPullLayout
						.setOnListViewTopListener(new PullLayout.OnListViewGetAtTopOrBottomListener(
								mListView));
			}
		}, 250);

	}

	/**
	 * 获得Listview
	 * @param context 上下文，Activity
	 * @return listview列表
	 */
	private ListView getListView(Context context) {
		// A bare ListView with transparent cache, selector and drawing cache, no dividers, no
		// fading edges and no selection mode, so the chat bubbles draw the whole look.
		Config.init(context);
		ListView lv = new ListView(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lv.setLayoutParams(params);
		lv.setCacheColorHint(0);
		lv.setSelector(new ColorDrawable(0));
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
		lv.setDrawingCacheBackgroundColor(0);
		lv.setFadingEdgeLength(0);

		return lv;
	}

	/**
	 * 关闭聊天窗口时的处理
	 */
	private void onCloseDlg() {
		// Runs from the dialog's dismiss listener. The receive listener is removed and mCSCtrl is
		// set to null, so later callbacks do not reach this dialog; canSend fetches the CSCtrl
		// instance again if needed.
		LogUtil.dev(TAG, "dlg close");
		// The back key and an outside touch close the dialog without dismiss().
		stopCheckReceive();
		if (mCSCtrl != null) {
			mCSCtrl.setOnReceiveDataListener(null);
			mCSCtrl = null;
		}
		SEventLog.record(mContext, "ocs", "dismiss_ocs", "");
		SEventLog.send(mContext);
	}

	/**
	 * 设置欢迎提示语
	 * @param text 回话提示语
	 */
	public void setWelcomeText(String text) {
		// Null or whitespace-only text is ignored and the current text kept; the same rule holds
		// for the two setters below.
		if (text != null && text.trim().length() > 0) {
			mWelcomeTextNotice = text;
		}
	}
	
	/**
	 * 设置首次欢迎提语
	 * @param text 首次欢迎语
	 */
	public void setWelcomeTextKF(String text) {
		if (text != null && text.trim().length() > 0) {
			mWelcomeTextKF = text;
		}
	}
	
	/**
	 * 沟通时间超过设定时间（300秒），自动推送语
	 * @param text 设置超过时间的推送语
	 */
	public void setWaitingText(String text) {
		if (text != null && text.trim().length() > 0) {
			mWaitingText = text;
		}
	}

	/**
	 * 添加提示
	 * @param offset 插入位置
	 * @param text 提示语
	 * @return
	 */
	private ListItemData addChatNotice(int offset, String text) {
		// Builds an agent-side notice that exists only in memory and is not written to the
		// database. A negative offset appends it; any other offset inserts it at that index.
		ListItemData itemData = new ListItemData();
		DataChat dataChat = new DataChat();
		itemData.dataChat = dataChat;
		dataChat.senderType = DataChat.SENDER_TYPE_KF;
		dataChat.dataType = DataChat.DATA_TYPE_NOTICE;
		dataChat.data = text;
		if (offset < 0) {
			mMsgList.add(itemData);
		} else {
			mMsgList.add(offset, itemData);
		}
		return itemData;
	}

	/**
	 * 客服回复内容
	 * @param offset 插入位置
	 * @param text 提示语
	 * @return
	 */
	private ListItemData addChatKF(int offset, String text) {
		// Same as addChatNotice but as a plain agent text item. Here offset 0 or more inserts and
		// a negative offset appends.
		ListItemData itemData = new ListItemData();
		DataChat dataChat = new DataChat();
		itemData.dataChat = dataChat;
		dataChat.senderType = DataChat.SENDER_TYPE_KF;
		dataChat.dataType = DataChat.DATA_TYPE_TEXT;
		dataChat.data = text;
		if (offset >= 0) {
			mMsgList.add(offset, itemData);
		} else {
			mMsgList.add(itemData);
		}
		return itemData;
	}
	
	/**
	 * 添加打分语
	 * @param offset 添加位置
	 * @param score 客服打分
	 * @return
	 */
	private ListItemData addChatScore(int offset, int score) {
		// In-memory score item whose data is the decimal score text, for example 4 becomes "4".
		ListItemData itemData = new ListItemData();
		DataChat dataChat = new DataChat();
		itemData.dataChat = dataChat;
		dataChat.senderType = DataChat.SENDER_TYPE_KF;
		dataChat.dataType = DataChat.DATA_TYPE_SCORE;
		dataChat.data = "" + score;
		if (offset < 0) {
			mMsgList.add(itemData);
		} else {
			mMsgList.add(offset, itemData);
		}
		return itemData;
	}

	/**
	 * 获得聊天总条数
	 * @return 总数
	 */
	private int getTotalChatCnt() {
		// Counts every stored chat row for the current user; a null cursor counts as 0.
		int ret = 0;
		Cursor cur = DataChat.queryAll(mCSCtrl.getDB(), mCSCtrl.getUserId());
		if (cur != null) {
			ret = cur.getCount();
			cur.close();
		}
		return ret;
	}

	/**
	 * 加载之前聊天信息，一页加载20条。底部为最后聊天信息
	 * @return
	 */
	int loadLocalDataMore() {
		// Loads the previous page of 20 rows above what is shown and returns how many items it
		// inserted at the top. With 45 rows: the first call loads offset 25 with limit 20, the
		// second loads offset 5, and the third gets -15, so it loads limit 5 at offset 0 and adds
		// the two welcome items. A further call returns 0.
		int ret = 0;

		if (mCSCtrl != null && mCurAllOffset > 0) {

			int limit = CNT_PRE_PAGE;
			if (mLoadDataTotal < 0) {
				mLoadDataTotal = getTotalChatCnt();
				mCurAllOffset = 0;
				if (mLoadDataTotal > CNT_PRE_PAGE) {
					mCurAllOffset = mLoadDataTotal - CNT_PRE_PAGE;
				}
			} else {
				mCurAllOffset -= CNT_PRE_PAGE;
			}
			if (mCurAllOffset < 0) {
				limit = mCurAllOffset + CNT_PRE_PAGE;
				mCurAllOffset = 0;
			}
			Cursor cur = DataChat.queryAll(mCSCtrl.getDB(), mCSCtrl.getUserId(), limit, mCurAllOffset);
			if (cur != null) {
				// The cursor is walked from its last row back to its first, each row inserted at
				// index 0, so the page keeps the cursor's order and sits above the rows already
				// shown.
				cur.moveToPosition(cur.getCount());
				while (cur.moveToPrevious()) {
					DataChat dataChat = DataChat.parse(cur);
					if (dataChat == null) {
						continue;
					}
					
					ListItemData itemData = new ListItemData();
					itemData.dataChat = dataChat;
					mMsgList.add(0, itemData);
					
					if (dataChat.dataType == DataChat.DATA_TYPE_TEXT) {
					
					} else if (dataChat.dataType == DataChat.DATA_TYPE_IMAGE) {
						loadLocalImage(itemData);
					} else if(dataChat.dataType == DataChat.DATA_TYPE_SCORE){

						// A score row gets a welcome text inserted right after it (index 1 while
						// the score is at 0), and ret counts both.
						addChatKF(1, mWelcomeTextKF);
						ret++;
					}
					ret++;
				}
				cur.close();
			}
			
			// Offset 0 means the oldest row is now loaded, so the notice and welcome go above
			// everything. Inserting at 0 twice leaves the notice first and the welcome second.
			if (mCurAllOffset == 0) {
				//第一次为欢迎语和提示语
				addChatKF(0, mWelcomeTextKF);
				addChatNotice(0, mWelcomeTextNotice);
				ret++;
				ret++;
			}
		}

		return ret;
	}

	/**
	 * 加载聊天信息
	 */
	void loadLocalDataAll() {
		// Rebuilds the whole list in one pass, oldest first, under the same notice and welcome
		// header, and writes any unread row back as OK. Each score row is followed by a new
		// welcome text, as in paged loading.
		mMsgList = new ArrayList<ListItemData>();
		mMsgList.clear();
		//聊天欢迎语
		addChatNotice(-1, mWelcomeTextNotice);
		addChatKF(-1, mWelcomeTextKF);
		Cursor cur = DataChat.queryAll(mCSCtrl.getDB(), mCSCtrl.getUserId());
		if (cur != null) {
			while (cur.moveToNext()) {
				DataChat dataChat = DataChat.parse(cur);
				if (dataChat == null) {
					continue;
				}
				
				ListItemData itemData = new ListItemData();
				itemData.dataChat = dataChat;
				mMsgList.add(itemData);
				if (dataChat.status == DataChat.STATUS_UNREAD) {
					dataChat.status = DataChat.STATUS_OK;
					dataChat.updateToDB(mCSCtrl.getDB());
				}
				if(dataChat.dataType == DataChat.DATA_TYPE_TEXT){
				}else if (dataChat.dataType == DataChat.DATA_TYPE_IMAGE) {
					loadLocalImage(itemData);
				}else if(dataChat.dataType == DataChat.DATA_TYPE_SCORE){
					//客服打分后欢迎语
					addChatKF(-1, mWelcomeTextKF);
				}
			}
			cur.close();
		}
	}

	/**
	 * 更新聊天信息列表
	 * @param isSelectLast 时候选择最下面的一条数据
	 */
	private void updateList(boolean isSelectLast) {
		// Must run on the list's thread. Selecting size - 1 scrolls to the newest item; with an
		// empty list that is -1.
		LogUtil.dev(TAG, "update list, " + isSelectLast);
		mAdapter.notifyDataSetChanged();
		if (isSelectLast) {
			mListView.setSelection(mMsgList.size() - 1);
		}
	}

	/**
	 * 防止刷新过频，延迟刷新
	 */
	private void updateListDelay() {
		updateListDelay(false);
	}

	/**
	 * 更新聊天列表
	 * @param isSelectLast 是否需要选中最底下一条数据
	 */
	private void updateListDelay(final boolean isSelectLast) {
		// Posts the refresh 33 ms later on the list's thread. Before the list is built (mListView
		// null) nothing is posted; the list's first load reads mMsgList directly.
		if (mListView != null) {
			mListView.postDelayed(new Thread() {
				public void run() {
					updateList(isSelectLast);
				}
			}, 33);
		}
	}

	/**
	 * 获得图片下载中标志
	 * @return 下载中标志图片
	 */
	private Bitmap getImageDownloading() {
		// Decoded once and cached. Returns null if the drawable cannot be found, and the next call
		// tries again.
		if (mBitmapImageDownloading == null) {
			BitmapDrawable d = (BitmapDrawable) Config
					.getDrawable("ocs_ic_download_image.png");
			if (d != null) {
				mBitmapImageDownloading = d.getBitmap();
			}
		}
		return mBitmapImageDownloading;
	}

	/**
	 * 获得下载失败标志
	 * @return 下载失败标志
	 */
	private Bitmap getImageDownloadFail() {
		if (mBitmapImageDownloadFail == null) {
			BitmapDrawable d = (BitmapDrawable) Config
					.getDrawable("ocs_ic_download_image_fail.png");
			if (d != null) {
				mBitmapImageDownloadFail = d.getBitmap();
			}
		}
		return mBitmapImageDownloadFail;
	}

	/**
	 * 接受处理类
	 */
	private OnReceiveDataListener mOnReceiveDataListener = new OnReceiveDataListener() {
		@Override
		public void onReceiveData(ListItemData itemData) {
			// Every accepted type is appended to mMsgList and counts as a reply for the waiting
			// notice. A score also stops the receive-check timer. Any other type is dropped, but a
			// refresh is still posted.
			if (itemData == null || itemData.dataChat == null) {
				LogUtil.i(TAG, "r item data null");
				return;
			}
			boolean isSelectLast = false;
			if (itemData.dataChat.dataType == DataChat.DATA_TYPE_TEXT) {
				mMsgList.add(itemData);
				onReceiveAvailData();
				isSelectLast = true;
				SEventLog.record(mContext, "ocs", "session_get_reply", "");
			} else if (itemData.dataChat.dataType == DataChat.DATA_TYPE_IMAGE) {
				mMsgList.add(itemData);
				onReceiveAvailData();
				isSelectLast = true;
			} else if(itemData.dataChat.dataType == DataChat.DATA_TYPE_SCORE){
				//满意度评分，停止检测
				mMsgList.add(itemData);
				onReceiveAvailData();
				stopCheckReceive();
				isSelectLast = true;
				SEventLog.record(mContext, "ocs", "session_end", "");

			} else if (itemData.dataChat.dataType == DataChat.DATA_TYPE_NOTICE) {
				mMsgList.add(itemData);
				onReceiveAvailData();
				isSelectLast = true;
			}
			updateListDelay(isSelectLast);
		}

		@Override
		public void onHandshake(int errcode) {
			// A handshake before init has built the list is ignored. On success every item still
			// sending is sent again, newest first; on login failure a toast is shown. Every
			// non-success code is logged as an event.
			if (mMsgList == null) {
				return;
			}
			if (errcode == CSCtrl.ERR_CODE_NONE) {
                for(int i= mMsgList.size()-1; i>=0; i--){
                    ListItemData itemData = mMsgList.get(i);
                    if (itemData.dataChat.status == DataChat.STATUS_SENDING) {
                        sendDataChat(itemData);
					}
                }
            } else if(errcode == CSCtrl.ERR_CODE_LOGIN_FAIL) {
				toastOnUIThread("登录客服失败");
			}
			if(errcode != CSCtrl.ERR_CODE_NONE) {
				SEventLog.record(mContext, "ocs", "handshake_failed", "");
			}
		}

		@Override
		public void onDataAck(int msgId) {// 发送成功
			// Searches from the newest item and marks only the first item with the acknowledged
			// msgId as OK. This changes memory only, with no database write, and a text item also
			// logs a send-success event.
			for (int i = mMsgList.size() - 1; i >= 0; i--) {
				ListItemData itemData = mMsgList.get(i);
				if (itemData.dataChat.msgId == msgId) {
					LogUtil.dev(TAG, "find " + msgId);
					itemData.dataChat.status = DataChat.STATUS_OK;
					if (itemData.dataChat.dataType == DataChat.DATA_TYPE_TEXT) {
						SEventLog.record(mContext, "ocs", "send_message_succeed", "");
					}
					break;
				}
			}
			updateListDelay();

		}

		@Override
		public void onStatusChange(int status, String msg) {// 服务器返回状态码变化
			// A failed and a broken connection both mark every pending message as failed.
			if (status == ConnCtrl.STATE_CONNECT_FAILED) {
				//清除输入过的状态
				updateAllStatusToSendFail();
			}else if(status == ConnCtrl.STATE_CONNECT_BREAK){
				// 排队已满
				updateAllStatusToSendFail();
			}
		}
	};

	/**
	 * 图片处理点击监听器，点击后大图显示
	 *
	 */
	private class BubbleOnClick implements OnClickListener {

		/**
		 * Context and the row view this listener was made for. The item itself is read from the
		 * bubble's tag on each click, so a recycled row opens whatever item it shows now.
		 */
		Context context;
		ListItemView itemView;

		BubbleOnClick(Context context, ListItemView itemView) {
			this.context = context;
			this.itemView = itemView;
		}

		@Override
		public void onClick(View v) {
			// The tag is set in getView's image branch; dataImg is null until the image is loaded.
			final ListItemData itemData = (ListItemData) itemView.ivBubble.getTag();
			// A click does nothing while there is no dataImg or no local thumbnail name.
			if (itemData.dataImg == null) {
				LogUtil.dev(TAG, "onClick, dataImg null");
				return;
			}
			if (itemData.dataChat.data2 == null) {
				LogUtil.dev(TAG, "onClick, data2 = null");
				return;
			}

			// Image choice: the cached full bitmap if still referenced, else the full file if it
			// exists, else the local thumbnail. If nothing decodes, nothing is shown.
			Bitmap bm = null;
			if (itemData.dataImg.bmRawWeakReference != null) {
				bm = itemData.dataImg.bmRawWeakReference.get();
			}
			
			final String thumbPath = PathOcs.getSDPathImg() + itemData.dataChat.data2;
			final String rawPath = PathOcs.getSDPathImg() + thumbNameToRawName(itemData.dataChat.data2);
			final File fileRaw = new File(rawPath);
			if (bm == null) {
				String bitmapPath = thumbPath;
				if (fileRaw.exists()) {
					// 存在大图
					bitmapPath = rawPath;
				}

				bm = BitmapFactory.decodeFile(bitmapPath);

			}

			// The viewer is a FrameLayout holding a PhotoView and, during a download, a centered
			// rounded progress label. Tapping the photo toggles the title bar.
			if (bm != null) {
				// 构造父容器
				final FrameLayout pvLayout = new FrameLayout(context);
				pvLayout.setLayoutParams(new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));

				// 构造图片查看控件
				final PhotoView pv = new PhotoView(context);

				// 下载进度
				final TextView tvProgress = new TextView(context);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				tvProgress.setLayoutParams(params);
				int padding = Config.dpiToPx(30);
				tvProgress.setPadding(padding, padding, padding, padding);
				tvProgress.setTextColor(0xfffcfcfc);
				tvProgress.getPaint().setFakeBoldText(true);
				tvProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(0xaf000000);
				float r = Config.dpiToPx(5);
				gd.setCornerRadii(new float[] { r, r, r, r, r, r, r, r });
				tvProgress.setBackgroundDrawable(gd);

				// 在父容器中布局
				pvLayout.addView(pv);

				// 设置点击图片事件
				pv.setOnPhotoTapListener(new OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						mFrame.popAllLayout.toggleTitleLayout();
					}
				});
				pv.setImageBitmap(bm);

				// 显示刚才建立的图片查看布局
				mFrame.popAllLayout.titleLayout.tvTitle.setText("查看图片");
				mFrame.popAllLayout.show(pvLayout,
						new OnPopAllDismissListener() {
							@Override
							public void onDismiss() {
								// Closing the viewer cancels a running full-image download and
								// clears the task, so the next click can start a new one.
								if (itemData.dataImg.downloadRawPicTask != null
										&& !itemData.dataImg.downloadRawPicTask
												.isCancelled()) {
									itemData.dataImg.downloadRawPicTask.cancel(true);
									itemData.dataImg.downloadRawPicTask = null;
								}
							}
						});

				mFrame.popAllLayout.hideTitleDelay(1000);

				// 判断是否需要显示下载界面
				if (!fileRaw.exists() && itemData.dataImg.downloadRawPicTask == null
						&& strIsNotNull(itemData.dataChat.data)) {

					// 构造进度显示器
					final ProgressHandler progressHandler = new ProgressHandler() {
						// percent = curSize * 100 / totalSize in integer math, so 512 of 2048
						// bytes gives 25. Text is posted only when the percent changes and while
						// the viewer is still open.
						int lastProgress = -1;
						int progress = 0;
						@Override
						public void onProgress(int curSize, int totalSize) {
							if (mFrame.popAllLayout.isShowing()) {
								progress = curSize * 100 / totalSize;
								if (lastProgress != progress) {
									lastProgress = progress;
									final String text = progress + "%";
									// 开始下载
									LogUtil.i(TAG, curSize + ", " +  totalSize + ", " +  text);
									tvProgress.post(new Thread() {
										public void run() {
											tvProgress.setText(text);
										}
									});
								}
							}
						}

						@Override
						public void onFinished(int totalSize) {
							// When the download finishes, the temp file is renamed to the
							// full-image name, the image is decoded and, on the UI thread, shown
							// if the viewer is still open, and the progress label is removed
							// either way.
							LogUtil.i(TAG, "finish, " + totalSize);
							// 下载完成
							// 重命名文件
							File fileRaw = new File(rawPath);
							File fileFinish = new File(rawNameToTempName(rawPath));
							fileFinish.renameTo(fileRaw);
							// 加载并且显示图片
							final Bitmap bm = BitmapFactory
									.decodeFile(fileRaw.exists() ? fileRaw.getPath() : itemData.dataChat.data);
							tvProgress.post(new Thread() {
								public void run() {
									if (mFrame.popAllLayout.isShowing()) {
										pv.setImageBitmap(bm);
									}
									// 移除进度显示器
									pvLayout.removeView(tvProgress);
								}
							});
						}
					};
					// A download starts only when no full file exists, no task is running for this
					// item and a remote address is stored. The task is kept in dataImg to block
					// duplicates.
					tvProgress.setText("0%");
					pvLayout.addView(tvProgress);

					// 下载
					itemData.dataImg.downloadRawPicTask = downloadPicRaw(
							itemData, progressHandler);
				}
			}
		}
	}

	/**
	 * 数据管理类
	 *
	 */
	static class ListItemData {
		/**
		 * Pairs a chat record with its view-side image state; dataImg stays null for non-image
		 * items and for images not loaded yet.
		 */
		DataChat dataChat;
		ListItemDataImg dataImg = null;
	}

	/**
	 * 图片数据管理类
	 *
	 */
	static class ListItemDataImg {

		/**
		 * Weak references let the garbage collector free bitmaps, so getView and the click handler
		 * decode again when needed.
		 */
		WeakReference<Bitmap> bmThumbReference;
		WeakReference<Bitmap> bmRawWeakReference;
		AsyncTask downloadRawPicTask = null;
	}

	/**
	 * 消息发送数据
	 * @param itemData
	 */
	public void sendDataChat(ListItemData itemData) {
		// A stored image URL is sent at once. An image with no URL yet is uploaded first, and
		// builder is set back to null so nothing is sent here; uploadPic sends after a successful
		// upload. Any other type goes as text.
		DataChat dataChat = itemData.dataChat;
		Chat.Builder builder = null;
		if (dataChat.dataType == DataChat.DATA_TYPE_IMAGE) {
			if (dataChat.data == null || dataChat.data.trim().length() == 0) {
				// 图片未上传,上传
				LogUtil.dev(TAG, "图片未上传");
				dataChat.data = "";
				builder = mCSCtrl.newChatForImg(dataChat.data);
				//开始上传图片，上传成功后再发送
				uploadPic(itemData, builder);
				builder = null;
			} else {
				builder = mCSCtrl.newChatForImg(dataChat.data);
			}
		} else {
			builder = mCSCtrl.newChatForTxt(dataChat.data);
		}
		if (builder != null) {
			dataChat.fillTo(builder);
			mCSCtrl.send(builder.build());
		}
	}

	/**
	 * 时间戳转换
	 * @param time 时间戳
	 * @return time 显示时间
	 */
	private String formatTime(long time) {
		
		// Formats with the date: "yyyy-MM-dd " followed by two-digit hour and minute in the device
		// time zone.
		return formatTime(time, true);
	}
	

	
	/**
	 * 时间戳转换
	 * @param time 时间戳
	 * @param hasDay 动态切换时间显示
	 * @return time 显示时间
	 */
	private String formatTime(long time, boolean hasDay) {
		Date date = new Date(time);
		String timeStr = String.format("%02d:%02d", date.getHours(), date.getMinutes());
		if (hasDay) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
			timeStr = sdf.format(date) + timeStr;
		}
		return timeStr;
	}

	/**
	 * 图片压缩处理
	 */
	private Bitmap getThumbBitmap(Bitmap bmRaw) {
		// Images larger than 360 in either dimension go through CommonUtil.resizeImage with a 360
		// by 360 box; smaller ones are returned as the same bitmap, so 300 by 200 stays as is.
		int w = 360;
		int h = 360;
		
		Bitmap bmThumb = null;
		if (bmRaw.getWidth() > w || bmRaw.getHeight() > h) {
			bmThumb = CommonUtil.resizeImage(bmRaw, w, h, false);
		} else {
			bmThumb = bmRaw;
		}
		
		return bmThumb;
	}

	/**
	 * 读取缩微本地图片
	 */
	private void loadLocalImage(ListItemData itemData) {
		// Always requests the thumbnail, which is the only image this code loads into dataImg.
		loadLocalImage(itemData, true);
	}
	
	/**
	 * 读取本地图片
	 */
	private void loadLocalImage(ListItemData itemData, boolean isLoadThumb) {		
		// 初始化
		itemData.dataImg = new ListItemDataImg();
		// A fresh ListItemDataImg replaces any earlier one, which drops a running full-image task
		// reference. A missing thumbnail file leaves bmThumbReference null and is only logged.
		itemData.dataImg.bmRawWeakReference = null;
		
		// 缩略图裁剪
		if (isLoadThumb) {
			Bitmap bmThumb = BitmapFactory.decodeFile(PathOcs.getSDPathImg() + itemData.dataChat.data2);
			if (bmThumb != null) {
				itemData.dataImg.bmThumbReference = new WeakReference<Bitmap>(bmThumb);
			} else {
				Log.i("sdk", "not found " + itemData.dataChat.data2);
			}
		}
	}

	/**
	 * 上传图片
	 * @param itemData
	 * @param builder
	 */
	private void uploadPic(final ListItemData itemData, final Chat.Builder builder) {
		// The upload needs a local thumbnail name, because the full file's path is derived from it
		// by removing "_thumb".
		if (strIsNull(itemData.dataChat.data2)) {
			LogUtil.dev(TAG, "pic path err");
			return;
		}

		String rawPath = PathOcs.getSDPathImg() + thumbNameToRawName(itemData.dataChat.data2);
		new AsyncTask<String, Integer, String>() {

			long start = 0;

			@Override
			protected String doInBackground(String... params) {
				String ret = null;
				try {
					start = System.currentTimeMillis();
					// Parameters are session id, full-image path and OCS key, in the order passed
					// to execute below. A SsjjSdkException leaves ret null, which counts as a
					// failed upload.
					ret = NetOcs.uploadImg(params[0], params[1], params[2]);
				} catch (SsjjSdkException e) {
					e.printStackTrace();
				}
				return ret;
			}

			protected void onPostExecute(String result) {
				LogUtil.i(TAG, "upload finish, " + (System.currentTimeMillis() - start)
						+ ", "+ result);
				// Success needs JSON with code 1 and a non-blank msg holding the image URL. The
				// URL becomes the chat content, is sent, and is stored in the record and database.
				// Other replies mark the message failed, and a JSON parse error is only printed,
				// leaving the status unchanged.
				if (result == null || result.trim().length() == 0) {
					updateStatusToSendFail(itemData.dataChat.msgId);
					LogUtil.toast(mContext, "图片上传失败 result = " + result);
					SEventLog.record(mContext, "ocs", "upload_pic_failed", "");
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					String imgUrl = json.getString("msg");
					if (builder != null && code == 1 && imgUrl != null && imgUrl.trim().length() > 0) {
						builder.setContent(ByteString.copyFromUtf8(imgUrl));
						//返回图片路径，发送图片
						Chat chat = builder.build();
						mCSCtrl.send(chat);

						itemData.dataChat.fillFrom(chat);
						itemData.dataChat.data = imgUrl;
						itemData.dataChat.updateToDB(mCSCtrl.getDB());
						
						LogUtil.toast(mContext, "图片上传成功 " + imgUrl);
						SEventLog.record(mContext, "ocs", "upload_pic_succeed", "");
					} else {
						updateStatusToSendFail(itemData.dataChat.msgId);
						LogUtil.toast(mContext, "图片上传失败 " + imgUrl);
						SEventLog.record(mContext, "ocs", "upload_pic_failed", "");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}.execute(mCSCtrl.getSessionId(), rawPath, mCSCtrl.getOcsKey());
	}

	/**
	 * 获取缩微图URl
	 * @param bigPicUrl 原图URl
	 * @return 缩微图URL
	 */
	private String getThumbImgUrl(String bigPicUrl) {
		// Appends a 360x360 size suffix to the image URL to address the thumbnail, matching the
		// box getThumbBitmap uses locally.
		return bigPicUrl + "~360x360";
	}

	/**
	 * 缩微图命名
	 * @param thumbName 缩微图文件名
	 * @return 原图名称
	 */
	private String thumbNameToRawName(String thumbName) {
		// Removes every "_thumb" in the name, so "abc42_thumb.jpg" becomes "abc42.jpg".
		return thumbName.replace("_thumb", "");
	}
	
	/**
	 * 原图命名
	 * @param name 原图名称
	 * @return 临时图片名称
	 */
	private String rawNameToTempName(String name) {
		// Partial downloads are written under name + ".temp" and renamed once complete.
		return name + ".temp";
	}
	
	/**
	 * 临时图片命名
	 * @param name 临时图片名称
	 * @return 原图名称
	 */
	private String tempNameToRawName(String name) {
		// Inverse of rawNameToTempName: every ".temp" in the name is removed.
		return name.replace(".temp", "");
	}

	/**
	 * URL转缩微图名称
	 * @param url 原图URL
	 * @return 缩微图名称
	 */
	private String urlToThumbName(String url) {
		// Local thumbnail name derived from the lowercased URL: MD5 hex, "_thumb", then an
		// extension from the URL's ending (png, gif, bmp, otherwise jpg). The same URL always maps
		// to the same file, which downloadPicThumb uses as a cache check; a null or blank URL gets
		// a fixed error name.
		String fileName = "error_thumb.jpg";
		if (url != null && url.trim().length() != 0) {
			url = url.toLowerCase();
			fileName = CyptoUtil.md5(url) + "_thumb";
			if (url.endsWith("png")) {
				fileName += ".png";
			} else if (url.endsWith("gif")) {
				fileName += ".gif";
			} else if (url.endsWith("bmp")) {
				fileName += ".bmp";
			} else {
				fileName += ".jpg";
			}
		}
		return fileName;
	}

	/**
	 * URL转文件名称
	 * @param url 拼接URL，组成文件名称
	 * @return 文件名称
	 */
	public static String urlToName(String url) {
		// Same rule as urlToThumbName without the "_thumb" part, so the two names differ only by
		// that marker.
		String fileName = "error.jpg";
		if (url != null && url.trim().length() != 0) {
			url = url.toLowerCase();
			fileName = CyptoUtil.md5(url);
			if (url.endsWith("png")) {
				fileName += ".png";
			} else if (url.endsWith("gif")) {
				fileName += ".gif";
			} else if (url.endsWith("bmp")) {
				fileName += ".bmp";
			} else {
				fileName += ".jpg";
			}
		}
		return fileName;
	}

	/**
	 * 文件路径转缩微图名称
	 * @param rawPath 发送文件路径
	 * @return 缩微图名称
	 */
	private String newProcessThumbName(String rawPath) {
		// Name for a newly picked image: MD5 of the lowercased path, a random number from 0 to
		// 9999 and "_thumb", with .png for png paths and .jpg otherwise. The random part lets the
		// same file be sent twice under different names.
		String fileName = PathOcs.getSDPathImg() + "error.jpg";
		if (rawPath != null && rawPath.trim().length() != 0) {
			rawPath = rawPath.toLowerCase();
			fileName = CyptoUtil.md5(rawPath) + new Random().nextInt(10000) + "_thumb";
			if (rawPath.endsWith("png")) {
				fileName += ".png";
			} else {
				fileName += ".jpg";
			}
		}
		return fileName;
	}

	/**
	 * 下载缩略图
	 * @param listItemData 填充内容
	 */
	private void downloadPicThumb(final ListItemData listItemData) {
		// Reuses an existing local thumbnail for this URL. Otherwise it starts at most one task
		// per thumbnail URL, tracked in mDownloadThumbTaskMap, because getView can ask for the
		// same image many times while scrolling.
		final String localThumbName = urlToThumbName(listItemData.dataChat.data);
		final String localThumbPath = PathOcs.getSDPathImg() + localThumbName;
		if (new File(localThumbPath).exists()) {
			loadLocalImage(listItemData);
		} else {
			final String tempPath = localThumbPath + ".temp";
			final String url = getThumbImgUrl(listItemData.dataChat.data);
			if (mDownloadThumbTaskMap == null) {
				mDownloadThumbTaskMap = new HashMap<String, AsyncTask>();
			}
			if (mDownloadThumbTaskMap.get(url) == null) {
				AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {
					@Override
					protected Integer doInBackground(String... params) {
						int retSize = -1;
						try {
							long start = System.currentTimeMillis();
							LogUtil.i(TAG, url + "");
							retSize = NetUtil.downloadFile(url, localThumbPath, null);
							LogUtil.i(TAG, (System.currentTimeMillis() - start)
									+ ", " +  tempPath);
						} catch (SsjjSdkException e) {
							e.printStackTrace();
						}
						return retSize;
					}

					protected void onPostExecute(Integer result) {
						// The map entry is removed first, so a failed thumbnail can be requested
						// again on the next getView.
						mDownloadThumbTaskMap.remove(url);
						LogUtil.dev(TAG, "download: " + result);
						// A negative size means failure and the item becomes RECEIVE_FAIL.
						// Otherwise data2 gets the local name and the thumbnail is loaded.
						if (result < 0) {
							listItemData.dataChat.status = DataChat.STATUS_RECEIVE_FAIL;
						} else {
							new File(tempPath).renameTo(new File(localThumbPath));
							listItemData.dataChat.status = DataChat.STATUS_OK;
							listItemData.dataChat.data2 = localThumbName;
							loadLocalImage(listItemData);
						}
						// The chat may have closed meanwhile, which clears mCSCtrl.
						listItemData.dataChat.updateOrInsertToDB(DataHelper.getDB());
						updateListDelay();
					}
				};
				mDownloadThumbTaskMap.put(url, task);
				task.execute();
			}
		}
	}

	/**
	 * 异步下载大图
	 *
	 * @param listItemData 填充内容
	 * @param progressHandler 进度条
	 * @return 下载大图任务
	 */
	private AsyncTask<String, Integer, Integer> downloadPicRaw(
			final ListItemData listItemData, final ProgressHandler progressHandler) {

		// If data2 is blank it is filled from the URL, so the temp path can be derived. For
		// example "abc_thumb.jpg" gives "abc.jpg.temp", which onFinished in the click handler
		// renames to "abc.jpg".
		final String url = listItemData.dataChat.data;
		if (strIsNull(listItemData.dataChat.data2)) {
			listItemData.dataChat.data2 = urlToThumbName(url);
		}
		final String tempPath = PathOcs.getSDPathImg()
				+ rawNameToTempName(thumbNameToRawName(listItemData.dataChat.data2));
		AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				int retSize = -1;
				try {
					long start = System.currentTimeMillis();
					LogUtil.i(TAG, url + "");
					retSize = NetUtil.downloadFile(url, tempPath, progressHandler);
					LogUtil.i(TAG, (System.currentTimeMillis() - start)
							+ ", " + tempPath + ", " +  retSize);
				} catch (SsjjSdkException e) {
					e.printStackTrace();
				}
				return retSize;
			}

			// The result is not used here; the view updates live in the ProgressHandler the caller
			// passes in.
			protected void onPostExecute(Integer result) {
			}
		};
		task.execute();
		return task;
	}

	/**
	 * 传送图片
	 * @param v
	 */
	private void doClickPic(View v) {
		
		// 判断是否可以发送数据
		if (!canSend()) {
			return;
		}
		
		// canSend is checked again after the file chooser returns, because the connection state
		// may have changed while it was open.
		ValueCallback<Uri> uploadMsg = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri uri) {
				LogUtil.dev(TAG, "select file: "+ uri);
				if (uri == null) {
					return;
				}
				// 判断是否可以发送图片
				if (!canSend()) {
					return;
				}
				long start = System.currentTimeMillis();

				String imgPath = CommonUtil.getImagePathFromUri(uri, mContext);
				Bitmap bmDecoded = BitmapFactory.decodeFile(imgPath);
				if (bmDecoded == null) {
					Log.d("sdk", "read error " + imgPath);
					MsgUtil.toast(mContext, "图片解析错误: " + imgPath);
					return;
				}

				LogUtil.dev(TAG, "readed, " + (System.currentTimeMillis() - start));
				// 检查是否需要裁剪原图
				Bitmap bmRaw = bmDecoded;
				// Anything over 1280 in either dimension is resized to fit 1280 by 1280 before
				// saving. The full image and the thumbnail are both saved locally, because
				// uploadPic sends the full file and the list shows the thumbnail.
				if (bmRaw.getWidth() > 1280 || bmRaw.getHeight() > 1280) {
					bmRaw = CommonUtil.resizeImage(bmDecoded, 1280, 1280, false);
				}
				// 压缩图片
				Bitmap bmThumb = getThumbBitmap(bmRaw);
				if (bmThumb == null) {
					Log.d("sdk", "process error " + imgPath);
					MsgUtil.toast(mContext, "图片解析错误 (2): " + imgPath);
					return;
				}

				// 保存图片
				String thumbProcessName = newProcessThumbName(imgPath);
				String rawProcessName = thumbNameToRawName(thumbProcessName);
				String rawPath = PathOcs.getSDPathImg() + rawProcessName;
				String thumbPath = PathOcs.getSDPathImg() + thumbProcessName;
				CommonUtil.saveBitmap(bmRaw, rawPath);
				CommonUtil.saveBitmap(bmThumb, thumbPath);

				//记录发送
				onClickSend();

				// 创建会话msg
				final ListItemData itemData = new ListItemData();
				// The record is built from a chat with empty content and inserted as sending.
				// uploadPic fills in the URL and sends it, and a connection request follows if
				// CSCtrl says one is needed.
				final Chat.Builder builder = mCSCtrl.newChatForImg("");
				final DataChat dataChat = mCSCtrl.newDataChat();
				dataChat.fillFrom(builder.build());


				itemData.dataImg = new ListItemDataImg();
				itemData.dataImg.bmThumbReference = new WeakReference<Bitmap>(bmThumb);
				itemData.dataChat = dataChat;
				itemData.dataChat.data2 = thumbProcessName;
				// 保存到接收数据中
				mMsgList.add(itemData);
				// 将图片发送插入数据库
				dataChat.insertToDB(mCSCtrl.getDB());
				updateListDelay(true);
				// 上传图片并且发送给客服
				uploadPic(itemData, builder);
				// 检查是否需要连接
				if (mCSCtrl.isNeedConn()) {
					mCSCtrl.openConnReq();
				}

				LogUtil.dev(TAG, "send pic end, " +  (System.currentTimeMillis() - start));

			}
		};
		FileChooseHandler.openFileChooser(mContext, uploadMsg);
	}

	/**
	 * Blank or whitespace-only input is cleared and not sent. Otherwise the trimmed text becomes a
	 * user item that is listed, stored, then sent, or held as sending until the handshake resends
	 * it.
	 */
	private void doClickSend(View v) {
		// 判断是否可以发送数据
		if (!canSend()) {
			return;
		}
		String text = mFrame.footLayout.edtSend.getText().toString();

		if (strIsNull(text)) {
			mFrame.footLayout.edtSend.setText("");
			return;
		}
		onClickSend();
		TimeLog.toc(TAG_TIME, "do send start");
		
		text = text.trim();
		Chat chat = mCSCtrl.newChatForTxt(text).build();
		ListItemData itemData = new ListItemData();
		DataChat dataChat = mCSCtrl.newDataChat();
		dataChat.fillFrom(chat);
		
		itemData.dataChat = dataChat;
		itemData.dataChat.senderType = DataChat.SENDER_TYPE_USER;
		
		mMsgList.add(itemData);
		itemData.dataChat.insertToDB(mCSCtrl.getDB());
		updateListDelay(true);
		mFrame.footLayout.edtSend.setText("");
		TimeLog.toc(TAG_TIME, "do send end");
		if (mCSCtrl.isNeedConn()) {
			mCSCtrl.openConnReq();
		} else {
			mCSCtrl.send(chat);
		}
	}

	/**
	 * 判断是否可以发送数据
	 * @return true 可发送，false 不可以发送
	 */
	private boolean canSend() {
		// Blocks sending after more than 10 failed handshakes (11 or more) or while the server
		// reports a full queue, with a toast in each case. A null mCSCtrl left by onCloseDlg is
		// fetched again from CSCtrl.
		boolean allowed = false;
		if (mCSCtrl == null) {
			mCSCtrl = CSCtrl.getInstance();
		}
		
		if (mCSCtrl.getHandshakeFailCnt() > 10) {
			Toast.makeText(mContext, "用户异常", Toast.LENGTH_SHORT).show();
		} else if(mCSCtrl.getErrCode() == CSCtrl.ERR_CODE_QUEUE_IS_FULL){
			Toast.makeText(mContext, "客服系统排队满，请稍后", Toast.LENGTH_SHORT).show();
			LogUtil.i(TAG, "queue is full");
		} else {
			allowed = true;
		}
		
		return allowed;
	}

	/**
	 * 单击发送，记录上次发送时间
	 */
	private int mClickSendCnt = 0;
	/**
	 * Send and receive times in wall-clock milliseconds, compared by the receive-check timer
	 * against CHECK_RECEIVE_TIME.
	 */
	private long mLastSendTime = 0;
	private long mLastReceiveTime = 0;
	/**
	 * Only the first send after show starts the receive-check timer, since show sets mClickSendCnt
	 * back to 0. Later sends only update the last-send time.
	 */
	private void onClickSend() {
		mClickSendCnt++;
		if (mClickSendCnt == 1) {
			startCheckReceive();
		}
		mLastSendTime = System.currentTimeMillis();
	}

	private OnClickListener mOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The three buttons share one listener and are told apart by identity; send and
			// picture taps are logged as events first.
			if (v == mFrame.footLayout.btnSend) {
				SEventLog.record(mContext, "ocs", "click_send_button", "");
				doClickSend(v);
			} else if (v == mFrame.titleLayout.btnClose) {
				dismiss();
			} else if (v == mFrame.footLayout.btnPic) {
				SEventLog.record(mContext, "ocs", "click_pic_button", "");
				doClickPic(v);
			}
		}
	};

	private OnClickListener hideImmOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mFrame.showInputMethod(false);
		}
	};

	/**
	 * 显示ocs聊天界面
	 * @param context
	 */
	public void show(Context context) {
		// Paging is reset before init so the reopened dialog loads the newest page again. If
		// checkInit fails, a toast and event are the only result and the dialog is not shown.
		mLoadDataTotal = -1;
		mCurAllOffset = Integer.MAX_VALUE;
		init(context);
		mClickSendCnt = 0;
		if (!mCSCtrl.checkInit()) {
			Toast.makeText(mContext, "初始化错误！", Toast.LENGTH_SHORT).show();
			SEventLog.record(mContext, "ocs", "init_ocs_failed", "");
		} else {
			mFrame.footLayout.btnPic.setEnabled(true);
			mFrame.footLayout.edtSend.setEnabled(true);
			mStartShowDlgTime = System.currentTimeMillis();
			mDialog.show();
			PluginManager.getInstance().setOcsMsgNum(0);
			
			SEventLog.record(mContext, "ocs", "open_ocs", "");

		}
	}

	/**
	 * Stops the timer and closes the shared database helper before dismissing; the dismiss
	 * listener then runs onCloseDlg.
	 */
	public void dismiss() {
		stopCheckReceive();
		DataHelper.close();
		mDialog.dismiss();
	}

	/**
	 * 设置无客服回复提示的等待时间
	 * @param seconds 等待时间
	 */
	public void setWaitingTime(int seconds) {
		// Values under 60 seconds are ignored. The field is static, so 120 sets 120000 ms for
		// every later timer check.
		if (seconds >= 60) {
			CHECK_RECEIVE_TIME = seconds * 1000;
		}
	}

	/**
	 * Marks a reply for the timer: the receive time moves forward and the flag blocks the waiting
	 * notice.
	 */
	private void onReceiveAvailData() {
		mLastReceiveTime = System.currentTimeMillis();
		addNoKFNoticeCnt = 1;
	}
	
	/**
	 *  检测间隔
	 */
	private static final int CHECK_RECEIVE_INTERVAL = 10000;  
	/**
	 * Wait before the waiting notice, 300000 ms by default; the check runs every 10000 ms.
	 */
	private static int CHECK_RECEIVE_TIME = 5 * 60 * 1000;
	/**
	 * 10秒计时器
	 */
	private Timer mTimerCheckRecieve = null;
	
	/**
	 * 启动检测时间计时器
	 */
	private void startCheckReceive() {
		// Any previous timer is cancelled and both times and the notice flag reset. The
		// java.util.Timer then runs the check on its own thread every 10 s, starting 10 s after
		// scheduling.
		LogUtil.i(TAG, "start timer check receive");
		stopCheckReceive();
		
		mLastSendTime = System.currentTimeMillis();
		mLastReceiveTime = mLastSendTime;
		addNoKFNoticeCnt = 0;
		mTimerCheckRecieve = new Timer();
		mTimerCheckRecieve.schedule(new TimerTask() {
						
			@Override
			public void run() {
				
				LogUtil.i(TAG, "on timer check receive");

				boolean shouldUpdata = false;
				long curTime = System.currentTimeMillis();
				// 未收到客服回复，添加等待提示语
				if (addNoKFNoticeCnt == 0 
						&& curTime - mLastReceiveTime > CHECK_RECEIVE_TIME
						&& curTime - mLastSendTime > CHECK_RECEIVE_TIME) {
					final String text = mWaitingText;
					// The notice is added on the list's thread, which is told at once.
					mFrame.contentLayout.post(new Thread() {
						public void run() {
							addChatNotice(-1,  text);
							updateList(false);
						}
					});
					shouldUpdata = true;
					//客服没回复
					addNoKFNoticeCnt++;
					SEventLog.record(mContext, "ocs", "session_300s_noreply", "");
				}
				
				// 60s未收到回复，显示发送失败
				for (int i = mMsgList.size() - 1; i >= 0; i--) {
					DataChat dataChat = mMsgList.get(i).dataChat;
					if (dataChat.status != DataChat.STATUS_SENDING) {
						continue;
					}
					if ((mCSCtrl.getTimeStamp() - dataChat.time) > SEND_FAIL_TIME) {
						shouldUpdata = true;
						dataChat.status = DataChat.STATUS_SEND_FAIL;
						dataChat.updateToDB(mCSCtrl.getDB());
						SEventLog.record(mContext, "ocs", "send_message_failed", "");
					}
				}
				if (shouldUpdata) {
					updateListDelay();
				}
			}
		}, CHECK_RECEIVE_INTERVAL, CHECK_RECEIVE_INTERVAL);
	}

	/**
	 * 停止检测时间
	 */
	private void stopCheckReceive() {
		// Cancelling the Timer ends further runs; the field is set to null so startCheckReceive
		// and repeated stops stay simple.
		if (mTimerCheckRecieve != null) {
			mTimerCheckRecieve.cancel();
			mTimerCheckRecieve = null;
		}
	}

	/**
	 * Null and whitespace-only strings both count as empty; strIsNotNull is its exact negation.
	 */
	private boolean strIsNull(String str) {
		if (str == null || str.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	private boolean strIsNotNull(String str) {
		if (str != null && str.trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Two nulls are equal and one null is not; otherwise the comparison ignores case, so "abc"
	 * equals "ABC".
	 */
	private boolean strIsEqualIgnoreCase(String str1, String str2) {
		if (str1 == null) {
			return str2 == null;
		} else {
			return str1.equalsIgnoreCase(str2);
		}
	}

	/**
	 * Writes the failed status by msgId to the database, then marks the newest matching in-memory
	 * item and refreshes.
	 */
	private void updateStatusToSendFail(int msgId) {
		DataChat.updateStatusByMsgId(mCSCtrl.getDB(), mCSCtrl.getUserId(), msgId, DataChat.STATUS_SEND_FAIL);
		
		// update list
		for (int i = mMsgList.size() - 1; i >= 0; i--) {
			ListItemData itemData = mMsgList.get(i);
			if (itemData.dataChat.msgId == msgId) {
				LogUtil.dev(TAG, "find " + itemData.dataChat.msgId);
				itemData.dataChat.status = DataChat.STATUS_SEND_FAIL;
				break;
			}
		}
		updateListDelay();
	}

	/**
	 * Every item still sending, in memory and in the database, is marked failed; sent and received
	 * items keep their status.
	 */
	private void updateAllStatusToSendFail() {
		for (int i = mMsgList.size() - 1; i >= 0; i--) {
			DataChat data = mMsgList.get(i).dataChat;
			if (data.status == DataChat.STATUS_SENDING) {
				data.status = DataChat.STATUS_SEND_FAIL;
				data.updateToDB(mCSCtrl.getDB());
			}
		}
		updateListDelay();
	}

	/**
	 * The toast is shown from a task posted to the content view 33 ms later, so it runs on that
	 * view's thread whatever thread called this.
	 */
	private void toastOnUIThread(final String text) {
		mFrame.contentLayout.postDelayed(new Thread() {
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		}, 33);

	}

	/**
	 * 发送失败界定时间
	 */
	private static final int SEND_FAIL_TIME = 60 * 1000;
	/**
	 * Running thumbnail downloads keyed by thumbnail URL, created on first use; entries are
	 * removed when each task finishes.
	 */
	private HashMap<String, AsyncTask> mDownloadThumbTaskMap = null;

}
