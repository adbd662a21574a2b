/*
 * Runs one client session with a customer-service chat server: it opens a ConnCtrl link, exchanges
 * protobuf Chat messages over it, stores messages through DataChat in the database DataHelper
 * opens, and forwards events to one OnReceiveDataListener. Callers set the user id, server and
 * key, call openData with an Activity, then openConnReq or openConnQuery. A successful connect
 * triggers handshake, a HANDSHAKE_ACK starts the heartbeat timer and resends delayed messages, and
 * a failed or broken link schedules reconnects. The same fields are read and written from the
 * connection callbacks, the heartbeat Timer thread and runnables posted to the Activity's decor
 * view.
 */
package com.welvaren.sdk.ocs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.assistant.entity.AppInfo;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.ocs.ChatProto.Chat;
import com.welvaren.sdk.ocs.OcsCtrl.ListItemData;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.SEventLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton from getInstance; the session, timer and receiver state lives in its
 * fields until closeAll.
 */
public class CSCtrl {

    private final static String TAG = CSCtrl.class.getSimpleName();
    private static CSCtrl mCSCtrl = null;

    /**
     * Sent as the "connType" handshake pair and checked in doHandshakeNAK, where a failed query
     * connection closes everything but a failed request connection only closes the link.
     */
    public static final int CONN_TYPE_QUERY = 0;
    public static final int CONN_TYPE_REQ = 1;

    /**
     * Compared against the "errcode" value a HANDSHAKE_NAK carries; doHandshakeAck resets the code
     * to ERR_CODE_NONE.
     */
    public static final int ERR_CODE_NONE = 0;
    public static final int ERR_CODE_UNKNOWN = 1;
    public static final int ERR_CODE_LOGIN_FAIL = 2;
    public static final int ERR_CODE_NO_SESSION = 3;
    public static final int ERR_CODE_FINISH_NOTICE = 4;
    public static final int ERR_CODE_QUEUE_IS_FULL = 5;
    public static final int ERR_CODE_IN_BLACK_LIST = 6;

    /**
     * The timer ticks every 10 s, so a heartbeat request goes out every 50 / 10 = 5 ticks, the
     * link counts as dead after 100 s without a heartbeat, and a full queue is retried after 180
     * s.
     */
    private final static int HEART_BEAT_INTERVAL = 10 * 1000;
    private final static int HEART_BEAT_INTERVAL_TO_SERVER = 5 * HEART_BEAT_INTERVAL;
    private final static int MAX_HEART_BEAT_INTERVAL = 10 * HEART_BEAT_INTERVAL;
    private final static int QUEUE_IS_FULL_RECONN_INTERVAL = 3 * 60 * 1000;

    private int mConnType = CONN_TYPE_QUERY;
    private int mErrCode = ERR_CODE_NONE;
    /**
     * Highest row id in the chat table when a listener was attached; passed to
     * DataChat.updateStatusForQueueIsFull when the server reports a full queue.
     */
    private int mMaxRowid = 0;

    private Context mContext = null;
    /**
     * Decor view of the Activity given to openData, used only to post work to that view's thread;
     * while it is null, posted toasts, status handling and listener delivery do not happen.
     */
    private View mViewForPost = null;

    private ConnCtrl mConnCtrl = null;
    /**
     * Placeholders until the setters run; openSocket parses mOcsPort and gives up when it is not a
     * number.
     */
    private String mOcsKey = "0";
    private String mOcsServer = "0";
    private String mOcsPort = "0";
    private int mUserId = 0;
    private String mUserName = "";
    private int mKFId = 0;
    private String mKFName = "";
    private String mSessionId = "";

    /**
     * isHandshakeSuccess is true only between a HANDSHAKE_ACK and the next status change, NAK or
     * score message.
     */
    private boolean isHandshakeSuccess = false;
    private boolean isOpenData = false;
    private boolean hasSendEventLogForFirstConnFailed = false;

    /**
     * Receives link state from ConnCtrl and handles it 100 ms later on the view's thread: a
     * connect sends the handshake, a failure or break closes the link and schedules a reconnect,
     * and every state is passed on to the listener; the break branch is also reached from the
     * heartbeat timer.
     */
    private ConnCtrl.OnStatusChangedListener mOnStatusChangedListener = new ConnCtrl.OnStatusChangedListener() {

		@Override
		public void onStatusChanged(final int status, final String message) {
			if(mViewForPost != null) {
				mViewForPost.postDelayed(new Thread() {
					@Override
					public void run() {
						isHandshakeSuccess = false;
						String msg = message;
						boolean isToast = true;
						if(status == ConnCtrl.STATE_CONNECT_START) {
							msg = "正在连接，请稍后...";
							isToast = false;
						} else if(status == ConnCtrl.STATE_CONNECT_SUCCESS) {
							msg = "连接成功";
							handshake();
						} else if(status == ConnCtrl.STATE_CONNECT_FAILED) {
							msg = "连接失败 " + message;
							closeConn();
							reconnDeley();
						} else if(status == ConnCtrl.STATE_CONNECT_BREAK) {
							msg = "连接已断开" + message;
							closeConn();
							reconnDeley();
						}
						if(isToast) {
							LogUtil.toast(mContext, msg);
						}
						LogUtil.dev(TAG, "onStatusChange = " + status + "\n" + msg);
						LogUtil.dev(TAG, "--------------");
						
						if(mOnReceiveDataListener != null) {
							mOnReceiveDataListener.onStatusChange(status, message);
						}
					}
				}, 100);
			}
		}
    };

    /**
     * Chat screen callback; when it is null, incoming messages are stored as unread instead of
     * being delivered.
     */
    private OnReceiveDataListener mOnReceiveDataListener = null;

    private ConnCtrl.OnReceiveListener mOnReceiveListener = new ConnCtrl.OnReceiveListener() {

		@Override
		public void onReceive(byte[] data, int start, int len) {
			// The item is filled with the current user, agent and session before parsing, so
			// fields the message lacks keep these values.
			final ListItemData itemData = new ListItemData();
			itemData.dataChat = new DataChat();
			itemData.dataChat.userId = mUserId;
			itemData.dataChat.kfId = mKFId;
			itemData.dataChat.kfName = mKFName;
			itemData.dataChat.senderType = DataChat.SENDER_TYPE_KF;
			itemData.dataChat.sessionId = mSessionId;
			try {
				// The whole array is parsed; start and len are not read here.
				Chat chat = Chat.parseFrom(data);
				itemData.dataChat.fillFrom(chat);
				itemData.dataChat.time = getTimeStamp();
				final String logMsg = "收到：" + chat.getCmd().name() + ", " + chat.getContentType() + ", " + chat.getMsgId();
				LogUtil.dev(TAG, logMsg);
				LogUtil.dev(TAG, "content = " + chat.getContent().toStringUtf8());
				LogUtil.dev(TAG, "--------------");

				// Heartbeats only refresh the last-receive time (a request is also answered) and
				// return before any toast, storage or confirmation.
				if(chat.getCmd() == Chat.CmdType.HEART_BEAT_REQ) {
					sendCmd(Chat.CmdType.HEART_BEAT_RES);
					doHeartBeatReceive();
					return;
				} else if(chat.getCmd() == Chat.CmdType.HEART_BEAT_RES) {
					doHeartBeatReceive();
					return;
				}
				
				// Every other command is shown as a short toast 10 ms later on the view's thread.
				if(mViewForPost != null) {
					mViewForPost.postDelayed(new Thread() {
						@Override
						public void run() {
							LogUtil.toast(mContext, logMsg);
						}
					}, 10);
				}
				
				// Acks and handshake rejections update state through their handlers and are
				// neither stored nor confirmed.
				if(chat.getCmd() == Chat.CmdType.MESSAGE_ACK) {
					doMessageAck(chat);
					return;
				} else if(chat.getCmd() == Chat.CmdType.HANDSHAKE_NAK) {
					doHandshakeNAK(chat);
					return;
				}
				
				// A message that arrives while no listener is attached is stored with
				// STATUS_UNREAD, and those rows feed the unread count shown by PluginManager.
				if(mOnReceiveDataListener != null) {
					itemData.dataChat.status = DataChat.STATUS_OK;
				} else {
					// 用于判断未读消息
					itemData.dataChat.status = DataChat.STATUS_UNREAD;
				}

				// A handshake ack only updates session state and is not stored; every other
				// command is treated as a chat message from the agent.
				if(chat.getCmd() == Chat.CmdType.HANDSHAKE_ACK) {
					doHandshakeAck(chat);
				} else {
					// An agent id or name sent with a message replaces the session-wide values and
					// the item's copy; an agent id that is not a number becomes -1.
					List<Chat.Parameter> list = chat.getKvPairList();
					for(Chat.Parameter p : list) {
						String key = p.getKey().toStringUtf8();
						String val = p.getVal().toStringUtf8();
						LogUtil.i(TAG, key + " = " + val);
						if(key.equalsIgnoreCase("kfid")) {
							try {
								mKFId = Integer.valueOf(val);
							} catch (NumberFormatException e) {
								e.printStackTrace();
								mKFId = -1;
							}
							itemData.dataChat.kfId = mKFId;
						} else if(key.equalsIgnoreCase("kfname")) {
							mKFName = val;
							itemData.dataChat.kfName = mKFName;
						}
					}
					// Text, image and notice messages are stored as they came; content types
					// outside the four listed here are not stored but are still confirmed.
					if (chat.getContentType() == DataChat.DATA_TYPE_TEXT) {
						itemData.dataChat.insertToDB(getDB());
					} else if (chat.getContentType() == DataChat.DATA_TYPE_IMAGE) {
                        itemData.dataChat.insertToDB(getDB());
                    } else if (chat.getContentType() == DataChat.DATA_TYPE_NOTICE) {
                        itemData.dataChat.insertToDB(getDB());
                    } else if (chat.getContentType() == DataChat.DATA_TYPE_SCORE) {
						// A score message ends the session: it is stored, automatic reconnects are
						// turned off, the heartbeat stops and the link is closed.
						isHandshakeSuccess = false;
						isNeedReconn = false;
						itemData.dataChat.insertToDB(getDB());
						stopHeartBeat();
						mCSCtrl.closeConn();
					}
					// The server is told the message id was received, and 55 ms later the unread
					// count is recomputed from the database on the view's thread.
					sendConfirm(chat.getMsgId());
					if(mViewForPost != null) {
						mViewForPost.postDelayed(new Thread() {
							@Override
							public void run() {
								int cnt = DataChat.getUnreadMsgCnt(getDB(), mUserId);
								LogUtil.dev(TAG, "unread " + cnt);
								PluginManager.getInstance().setOcsMsgNum(cnt);
							}
						}, 55);
					} else {
						Log.e(TAG, "view post == null");
					}
					// The chat's list changes only on the view's thread.
					if(mOnReceiveDataListener != null && mViewForPost != null) {
						mViewForPost.post(new Thread() {
							@Override
							public void run() {
								if(mOnReceiveDataListener != null) {
									mOnReceiveDataListener.onReceiveData(itemData);
								}
							}
						});
					}
				}
			} catch (InvalidProtocolBufferException e) {
				// Data that is not a Chat message is logged as text and dropped.
				e.printStackTrace();
				String text = new String(data);
				LogUtil.i(TAG, "InvalidProtocolBufferException, " + text);
			}
		}
    };

    /**
     * Reconnect and heartbeat bookkeeping: doHandshakeAck resets mHandshakeFailCnt and mReconnCnt
     * and doHandshakeNAK increments the fail count; isNeedReconn is cleared by a NAK or a score
     * message and set again by an ack.
     */
    private int mHandshakeFailCnt = 0;
    private Timer mTimerHeartBeat = null;
    private long mIntervalCntQueueIsFull = 0;
    private long mLastHeartBeatReceiveTime = 0;
    private int mHeartBeatCntToServer = 0;
    private boolean isNeedReconn = true;
    private int mReconnCnt = 0;

    private CSCtrl() {
    }

    /**
     * Lazily creates the single instance; the method is synchronized so concurrent first calls get
     * the same object.
     */
    public static synchronized CSCtrl getInstance() {
        if (mCSCtrl == null) {
            mCSCtrl = new CSCtrl();
        }
        return mCSCtrl;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setOcsKey(String ocsKey) {
        mOcsKey = ocsKey;
    }

    public void setServer(String ocsServer, String ocsPort) {
        mOcsServer = ocsServer;
        mOcsPort = ocsPort;
    }

    /**
     * A user id that is not a number is logged and stored as 0, which openData then rejects.
     */
    public void setUserId(String userId) {
        int id = 0;
        try {
            id = Integer.valueOf(userId);
        } catch(NumberFormatException e) {
            Log.e(TAG, "id = " + userId);
            e.printStackTrace();
        }
        setUserId(id);
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getOcsKey() {
        return mOcsKey;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public int getUserId() {
        return mUserId;
    }

    public int getKFId() {
        return mKFId;
    }

    public String getKFName() {
        return mKFName;
    }

    /**
     * Invoke before conn request
     */
    public boolean openData(Context context) {
        // Succeeds only with a positive user id and an open database; context must be an Activity
        // because its decor view becomes the posting view.
        boolean ret = false;

        mContext = context;

        if (mUserId <= 0) {
            Log.i("ocs", "初始化失败，请先设置userId");
            LogUtil.toast(mContext, "初始化失败，请先设置userId");
        } else {
        	mViewForPost = ((Activity)context).getWindow().getDecorView();
        	if(mViewForPost == null) {
        		Log.e(TAG, "view post = null");
        	}
            DataHelper.init(mContext);
            // Rows left in STATUS_SENDING by an earlier run are marked failed, and the unread
            // count is published before any connection opens.
            if (getDB() != null) {
                updateUnSendMsgStatus();
                showUnReadMsg();
                isOpenData = true;
                ret = true;
            }
        }
        return ret;
    }

    public void closeData() {
       DataHelper.close();
       isOpenData = false;
    }

    /**
     * May return null before DataHelper.init or after closeData; checkInit relies on that.
     */
    public SQLiteDatabase getDB() {
        return DataHelper.getDB();
    }

    private void updateUnSendMsgStatus() {
        DataChat.updateStatus(getDB(), mUserId, DataChat.STATUS_SENDING, DataChat.STATUS_SEND_FAIL);
    }

    private void showUnReadMsg() {
        int unreadCnt = DataChat.getUnreadMsgCnt(getDB(), mUserId);

        PluginManager.getInstance().setOcsMsgNum(unreadCnt);
    }

    /**
     * Both entry points only record the connection type for the handshake pair and open the link
     * the same way.
     */
    public void openConnReq() {
        mConnType = CONN_TYPE_REQ;
        openSocket();
    }

    public void openConnQuery() {
        mConnType = CONN_TYPE_QUERY;
        openSocket();
    }
    
    public void closeConn() {
        closeSocket();
    }

    /**
     * With no ConnCtrl yet, a connection is always needed; otherwise ConnCtrl decides.
     */
    public boolean isNeedConn() {
    	boolean needConn = true;
    	if(mConnCtrl != null) {
    		needConn = mConnCtrl.isNeedConn();
    	}
    	return needConn;
    }

    /**
     * Does nothing while the current link still reports itself connected, so repeated calls do not
     * open a second link.
     */
    private void openSocket() {
    	if(isNeedConn()) {
	    	if(mConnCtrl != null) {
	    		mConnCtrl.close();
	    	}
	    	LogUtil.dev(TAG, "open conn");
	        mConnCtrl = new ConnCtrl();
	        String ip = mOcsServer;
	        int port;
	        try {
	            port = Integer.valueOf(mOcsPort);
	        } catch (NumberFormatException e) {
	            e.printStackTrace();
	            Log.i(TAG, "port err");
	            return;
	        }
            // The handshake flag is cleared before opening so nothing counts as handshaken until
            // the new link's ack arrives.
            isHandshakeSuccess = false;
	        mConnCtrl.open(ip, port, mOnStatusChangedListener, mOnReceiveListener);
    	}
    }

    private void closeSocket() {
    	if(mConnCtrl != null) {
	    	LogUtil.dev(TAG, "close conn");
	        mConnCtrl.close();
	        mConnCtrl = null;
    	}
    }

    /**
     * Scans the events for a "SHOW_OCS" type, compared ignoring case; the first match opens the
     * data and a query connection and stops the scan, and null arguments do nothing.
     */
    public void checkPreConn(Context context, ArrayList<EventItem> eventList) {
        if(eventList != null && context != null) {
            for(int i= 0; i< eventList.size(); i++) {
                String eventType = eventList.get(i).eventType;
                if("SHOW_OCS".equalsIgnoreCase(eventType)) {
                    checkPreConn(context);
                    return;
                }
            }
        }
    }

    private void checkPreConn(Context context) {
        openData(context);
        openConnQuery();
    }

    /**
     * True only while DataHelper holds an open database.
     */
    public boolean checkInit() {
        boolean ret = false;

        if (getDB() == null) {
            Log.i("sdk", "ocs db null");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * The timer is stopped first, since its ticks send heartbeats and may treat a closed link as a
     * break; the SD card receiver is unregistered last.
     */
    public void closeAll() {
    	stopHeartBeat();
        closeConn();
        closeData();
        unregisterSDCardStaticReceiver();
    }
    
    /**
     * First message on a new link: identifies the user, app and device through key-value pairs
     * with session id "0"; the reply reaches doHandshakeAck or doHandshakeNAK through onReceive.
     */
    private void handshake() {
        Chat.Builder builder = Chat.newBuilder();
        builder.setVer(1);
        builder.setCmd(Chat.CmdType.HANDSHAKE_REQ);
        builder.setUserId(mUserId);
        // Seconds from the server-corrected clock, cast to int as the protobuf field takes.
        builder.setTimestamp((int) (getTimeStamp() / 1000));
        builder.setSender(Chat.MsgSender.CLIENT);
        builder.setSessionId(ByteString.copyFromUtf8("0"));

        addKvPair(builder, "user_id", "" + mUserId);
        addKvPair(builder, "ocs_key", mOcsKey);

        AppInfo appInfo = PluginManager.getInstance().getAppInfo();
        addKvPair(builder, "client_id", appInfo.clientId);
        addKvPair(builder, "server_id", appInfo.serverId);
        addKvPair(builder, "device_id", appInfo.did);
        addKvPair(builder, "device_name", appInfo.device);
        addKvPair(builder, "screen", appInfo.screenStr);
        addKvPair(builder, "channel_id", appInfo.channel_id);
        addKvPair(builder, "net_type", appInfo.nm);
        addKvPair(builder, "mno", appInfo.mno);
        addKvPair(builder, "os_version", appInfo.osVersion);
        addKvPair(builder, "sdk_version", appInfo.sdkVersion);
        // The concatenation turns a null token into the text "null" instead of passing null to the
        // string encoding.
        addKvPair(builder, "token", ""+PluginManager.getInstance().getUser().access_token);
        addKvPair(builder, "connType", "" + mConnType);

        // The 100 s heartbeat timeout is measured from the handshake, because no heartbeat has
        // arrived yet on this link.
        mLastHeartBeatReceiveTime = System.currentTimeMillis();
        isHandshakeSuccess = false;

        Chat chat = builder.build();
        send(chat);
    }
    
    private void addKvPair(Chat.Builder builder, String key, String val) {
        Chat.Parameter.Builder b = Chat.Parameter.newBuilder();
        b.setKey(ByteString.copyFromUtf8(key));
        b.setVal(ByteString.copyFromUtf8(val));
        builder.addKvPair(b.build());
    }

    // 毫秒数
    long getTimeStamp() {
    	// timeDelta is 0 until a handshake ack carries the server time; then the result follows
    	// the server clock.
    	return System.currentTimeMillis() + timeDelta;
    }

    private int getMsgId() {
        // Example: a timestamp ending in 123456 ms and a random 789 give 123456 * 1000 + 789 =
        // 123456789; the largest value, 999999999, still fits in an int.
        return (int)(getTimeStamp() % 1000000 * 1000 + new Random().nextInt(1000));
    }

    private long serverTime = 0;
    private long timeDelta = 0;

    private void syncServerTime(String time) {
    	// 秒级
    	try {
			// The server sends seconds; if it sends "1000" while the local clock reads 999000 ms,
			// timeDelta becomes 1000 and later timestamps run 1 s ahead. A value that is not a
			// number leaves the old delta.
			serverTime = Long.valueOf(time) * 1000;
			timeDelta = serverTime - System.currentTimeMillis();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Attaching a listener also snapshots the highest row id, used later if the server reports a
     * full queue.
     */
    public void setOnReceiveDataListener(OnReceiveDataListener l) {
        mOnReceiveDataListener = l;
        if(mOnReceiveDataListener != null) {
            mMaxRowid = DataChat.getMaxRowid(getDB());
        }
    }

    /**
     * Both helpers post to the view's thread and do nothing while no view is set.
     */
    private void toastOnUIThread(final String text) {
        if(mViewForPost != null) {
            mViewForPost.post(new Thread() {
                @Override
                public void run() {
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                };
            });
        }
    }

    private void toastOnUIThreadTest(final String text) {
        if(mViewForPost != null) {
            mViewForPost.post(new Thread() {
                @Override
                public void run() {
                    LogUtil.toast(mContext, text);
                };
            });
        }
    }
    
    private void doMessageAck(Chat chat) {
    	LogUtil.dev(TAG, "do ack");
    	int msgId = chat.getMsgId();
    	// Message id 0 is ignored; otherwise the stored message with that id is marked sent and
    	// the listener is told.
    	if(msgId != 0) {
    		DataChat.updateStatusByMsgId(getDB(), mUserId, msgId, DataChat.STATUS_OK);
            if(mOnReceiveDataListener != null) {
                mOnReceiveDataListener.onDataAck(msgId);
            }
    	}
    }

    private void checkSessionIdForSendEventLog(String sessionId) {
        if(mContext != null) {
            // The last session id is kept in private preferences, so "session_start" is recorded
            // only when the id differs, ignoring case, from the stored one, even across app
            // restarts.
            SharedPreferences pref = mContext.getSharedPreferences("ocs_tmp", Context.MODE_PRIVATE);

            String lastSessionId = pref.getString("s", ""); // 上次保存的session id
            if(!lastSessionId.equalsIgnoreCase(sessionId)) { // session 改变了
                SEventLog.record(mContext, "ocs", "session_start", "");
                pref.edit().putString("s", sessionId).commit();
            }
        }
    }

    /**
     * Reads server time, session id and agent from the pairs; an agent id that is not a number
     * becomes -1.
     */
    private void doHandshakeAck(Chat chat) {
    	List<Chat.Parameter> list = chat.getKvPairList();
    	for(Chat.Parameter p : list) {
    		String key = p.getKey().toStringUtf8();
    		String val = p.getVal().toStringUtf8();
    		LogUtil.i(TAG, key + " = " + val);
    		if(key.equalsIgnoreCase("timestamp") || key.equalsIgnoreCase("server_time")) {
    			syncServerTime(val);
    		} else if(key.equalsIgnoreCase("sessionid")) {
    			mSessionId = val;

                checkSessionIdForSendEventLog(mSessionId);
            } else if(key.equalsIgnoreCase("kfid")) {
    			try {
    				mKFId = Integer.valueOf(val);
    			} catch (NumberFormatException e) {
    				e.printStackTrace();
					mKFId = -1;
    			}
    		} else if(key.equalsIgnoreCase("kfname")) {
    			mKFName = val;
    		}
    	}

    	toastOnUIThreadTest("sessionId: " + mSessionId);
    	// Success clears the failure count, error code and reconnect count and turns automatic
    	// reconnects back on.
    	mHandshakeFailCnt = 0;
        mErrCode = ERR_CODE_NONE;
        mReconnCnt = 0;
        isHandshakeSuccess = true;
        isNeedReconn = true;
        
        LogUtil.dev(TAG, "握手 " + isHandshakeSuccess);
        LogUtil.dev(TAG, "--------------");

        // Heartbeats start, messages held back by a full queue are sent again, and the listener
        // always receives ERR_CODE_NONE here because the flag was just set.
        startHeartBeat();
        resendAfterQueueIsFull();

        if(mOnReceiveDataListener != null) {
            mOnReceiveDataListener.onHandshake(isHandshakeSuccess ? CSCtrl.ERR_CODE_NONE : CSCtrl.ERR_CODE_UNKNOWN);
        }
    }

    /**
     * Each stored row in STATUS_SEND_DELAY is rebuilt on a text template, filled from the row and
     * sent; rows that cannot be sent stay in the database unchanged, and the cursor is closed
     * afterwards.
     */
    private void resendAfterQueueIsFull() {
    	Cursor cur = DataChat.queryByStatus(getDB(), mUserId, DataChat.STATUS_SEND_DELAY);
    	if(cur != null) {
			while(cur.moveToNext()) {
	    		DataChat dataChat = DataChat.parse(cur);
	    		Chat.Builder builder = newChatForTxt("");
	            dataChat.fillTo(builder);
	    		Chat chat = builder.build();
	    		send(chat);
	    	}
			cur.close();
    	}
    }
    
    public int getHandshakeFailCnt() {
    	return mHandshakeFailCnt;
    }
    
    public int getErrCode() {
    	return mErrCode;
    }
    
    /**
     * A NAK without an errcode pair leaves mErrCode at its previous value; a value that is not a
     * number becomes ERR_CODE_UNKNOWN.
     */
    private void doHandshakeNAK(Chat chat) {
    	LogUtil.dev(TAG, "do NAK");
    	List<Chat.Parameter> list = chat.getKvPairList();
        for(Chat.Parameter p : list) {
        	String key = p.getKey().toStringUtf8();
    		String val = p.getVal().toStringUtf8();
    		LogUtil.i(TAG, key + " = " + val);
    		if(key.equalsIgnoreCase("errcode")) {
    			try {
					mErrCode = Integer.valueOf(val);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					mErrCode = ERR_CODE_UNKNOWN;
				}
    		}
        }
        isHandshakeSuccess = false;
        mHandshakeFailCnt += 1;
        // Every rejection turns off the automatic reconnect in reconnDeley; only the queue-full
        // retry in the heartbeat timer can open the link again.
        isNeedReconn = false;
        // A failed login also closes the database when no chat screen is attached.
        if(mErrCode == ERR_CODE_LOGIN_FAIL) {
        	stopHeartBeat();
            closeConn();

            if(mOnReceiveDataListener == null) {
                closeData();
            }
        } else if(mErrCode == ERR_CODE_QUEUE_IS_FULL) {
    		// 更改 数据库消息状态
    		DataChat.updateStatusForQueueIsFull(getDB(), mMaxRowid);
    		// The heartbeat timer is not stopped in this branch; if one is running, its ticks
    		// count toward the queue-full reconnect.
    		closeConn();
    	}
        else {
            if(mViewForPost != null) {
                mViewForPost.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        LogUtil.toast(mContext, "无会话，即将断开连接");
                    }
                }, 10);
            }

    		// Any other error ends a query connection completely, while a request connection only
    		// stops the heartbeat and closes the link.
    		if(mConnType == CONN_TYPE_QUERY) {
    			closeAll();
    		} else {
    			stopHeartBeat();
    			closeConn();
    		}
        }
        LogUtil.dev(TAG, "握手 " + isHandshakeSuccess);
        LogUtil.dev(TAG, "--------------");
        
        if(mOnReceiveDataListener != null) {
            mOnReceiveDataListener.onHandshake(mErrCode);
        }
    }
    
    /**
     * The first tick runs 10 s after start and then every 10 s on the Timer's own thread, not on
     * the view's thread.
     */
    private void startHeartBeat() {
    	stopHeartBeat();
    	mTimerHeartBeat = new Timer();
    	mTimerHeartBeat.schedule(new TimerTask() {
			@Override
			public void run() {
				// 队列已满
				if(mErrCode == ERR_CODE_QUEUE_IS_FULL){
					// Example: with a full queue the counter goes from 0 to 18 over 18 ticks; on
					// the next tick 18 * 10000 reaches 180000, so the counter resets and a request
					// connection is opened.
					if(mIntervalCntQueueIsFull * HEART_BEAT_INTERVAL >=
							QUEUE_IS_FULL_RECONN_INTERVAL) {
						mIntervalCntQueueIsFull = 0;
						LogUtil.dev(TAG, "reconn, queue is full");
						openConnReq();
					} else {
						mIntervalCntQueueIsFull += 1;
					}
				}
				// 超过100秒未收到心跳
				LogUtil.i(TAG, "on heart beat");
				// The receive time is reset at once so the next check waits another 100 s.
				if(System.currentTimeMillis() - mLastHeartBeatReceiveTime > MAX_HEART_BEAT_INTERVAL) {
					LogUtil.i(TAG, "    no receive heart beat");
					toastOnUIThreadTest("no heart beat, reconn");
					mLastHeartBeatReceiveTime = System.currentTimeMillis();
					// A link that still counts as open is dead: it is handled as a break,
					// closed and opened again.
					if(!isNeedConn()) {
						mOnStatusChangedListener.onStatusChanged(ConnCtrl.STATE_CONNECT_BREAK, "");
					}
				}
				// 每50秒发送一次
				mHeartBeatCntToServer += 1;
				// 50000 / 10000 = 5, so heartbeat requests go out on ticks 5, 10, 15 and so on.
				if(mHeartBeatCntToServer % (HEART_BEAT_INTERVAL_TO_SERVER / HEART_BEAT_INTERVAL) == 0) {
					sendCmd(Chat.CmdType.HEART_BEAT_REQ);
				}
			}
		}, HEART_BEAT_INTERVAL, HEART_BEAT_INTERVAL);
    }
    
    /**
     * Safe to call repeatedly; the field is cleared so startHeartBeat always makes a fresh Timer.
     */
    private void stopHeartBeat() {
    	if(mTimerHeartBeat != null) {
    		mTimerHeartBeat.cancel();
    		mTimerHeartBeat = null;
    	}
    }
    
    /**
     * Read by the heartbeat timer's 100 s check.
     */
    private void doHeartBeatReceive() {
    	mLastHeartBeatReceiveTime = System.currentTimeMillis();
    }
    
    private void reconnDeley() {
    	LogUtil.dev(TAG, "reconn, " + isNeedReconn + ", " + mReconnCnt);
    	// Up to 20 attempts are scheduled, each 30 s after its failure, and the count resets on a
    	// successful handshake; the view must already be set.
    	if (isNeedReconn && mReconnCnt < 20) {
            mViewForPost.postDelayed(new Thread() {
                @Override
                public void run() {
                    openConnReq();
                }
            }, 30 * 1000);
            mReconnCnt += 1;
    	} else {
            // The flag is only ever set, so "connection_failed" is recorded at most once per
            // instance.
            if(!hasSendEventLogForFirstConnFailed) {
                hasSendEventLogForFirstConnFailed = true;
                SEventLog.record(mContext, "ocs", "connection_failed", "");
            }
    	}
    }
    
    /**
     * Starts an outgoing user message stamped with the current agent, session and corrected time;
     * msgId 0 is skipped by doMessageAck, and STATUS_SENDING rows left after a restart are turned
     * into STATUS_SEND_FAIL by openData.
     */
    public DataChat newDataChat() {
    	DataChat data = new DataChat();
    	data.senderType = DataChat.SENDER_TYPE_USER;
		data.userId = mUserId;
		data.time = getTimeStamp();
		data.status = DataChat.STATUS_SENDING;
        data.msgId = 0;
        data.kfId = mKFId;
        data.kfName = mKFName;
        data.sessionId = mSessionId;
        return data;
    }
    
    /**
     * The row is written before anything is sent, so the message stays stored even when the link
     * is down.
     */
    public DataChat saveChatText(String text) {
    	DataChat data = newDataChat();
    	data.dataType = DataChat.DATA_TYPE_TEXT;
    	data.data = text;
    	data.insertToDB(DataHelper.getDB());
    	return data;
    }

    public DataChat saveChatImage(String localPath) {
        DataChat data = newDataChat();
        data.dataType = DataChat.DATA_TYPE_IMAGE;
        data.data = localPath;
        data.insertToDB(DataHelper.getDB());
        return data;
    }

    /**
     * Common header for every client message: version 1, corrected time in seconds, a new message
     * id and session id "0".
     */
    public Chat.Builder newChat(Chat.CmdType cmd, int contentType, String content) {
    	Chat.Builder builder = Chat.newBuilder();
        builder.setVer(1);
        builder.setUserId(mUserId);
        builder.setTimestamp((int) (getTimeStamp() / 1000));
        builder.setMsgId(getMsgId());
        builder.setSender(Chat.MsgSender.CLIENT);
        builder.setSessionId(ByteString.copyFromUtf8("0"));

        builder.setCmd(cmd);
        builder.setContentType(contentType);
        builder.setContent(ByteString.copyFromUtf8(content));
        
        return builder;
    }
    
    public Chat.Builder newChatForTxt(String content) {
    	return newChat(Chat.CmdType.MESSAGE_ASK, DataChat.DATA_TYPE_TEXT, content);
    }

    public Chat.Builder newChatForImg(String imgUrl) {
    	return newChat(Chat.CmdType.MESSAGE_ASK, DataChat.DATA_TYPE_IMAGE, imgUrl);
    }

    /**
     * Control messages carry content type 1 and empty content.
     */
    public Chat.Builder newChatForCmd(Chat.CmdType cmd) {
    	return newChat(cmd, 1, "");
    }

    /**
     * The received message id replaces the new one so the server can match the confirmation.
     */
    public Chat.Builder newChatForConfirm(int msgId) {
    	Chat.Builder builder = newChat(Chat.CmdType.MESSAGE_ACK, 1, "");
    	builder.setMsgId(msgId);
    	return builder;
    }
    
    /**
     * Returns true only when a link exists and reports itself connected; true means the bytes went
     * to ConnCtrl.send, and delivery is confirmed later by a MESSAGE_ACK in doMessageAck.
     */
    public boolean send(Chat chat) {
        boolean ret = false;
        if (mConnCtrl != null) {
        	if(!mConnCtrl.isNeedConn()) {
		    	LogUtil.dev(TAG, "发送：" + chat.getCmd().name() + ", " + chat.getContentType() + ", " + chat.getMsgId());
		    	LogUtil.dev(TAG, "content = " + chat.getContent().toStringUtf8());
		        mConnCtrl.send(chat.toByteArray());
		        ret = true;
        	} else {
        		LogUtil.dev(TAG, "连接已断开");
        	}
        } else {
        	LogUtil.dev(TAG, "send cancel, conn null");
        }
        return ret;
    }
    
    /**
     * The built message is returned even when sending failed, so the caller still has its message
     * id.
     */
    public Chat sendTxt(String content) {
        Chat chat = newChatForTxt(content).build();
        send(chat);
        return chat;
    }

    public Chat sendImg(String imgUrl) {
        Chat chat = newChatForImg(imgUrl).build();
        send(chat);
        return chat;
    }

    public boolean sendCmd(Chat.CmdType cmd) {
    	return send(newChatForCmd(cmd).build());
    }
    
    public void sendConfirm(int msgId) {
    	send(newChatForConfirm(msgId).build());
    }

    /**
     * onReceiveData is posted to the view's thread; the other callbacks run wherever their
     * handlers run, including the status runnable on the view's thread.
     */
    public interface OnReceiveDataListener {
        public void onReceiveData(ListItemData data);
        public void onDataAck(int msgId);
        public void onHandshake(int errCode);
        public void onStatusChange(int status, String message);
    }

    //////////////////////////////////////////////////////////////////////////////

    private boolean mShouldCheckSDCard = true;
    /**
     * mShouldCheckSDCard caches a mounted result until the receiver reports removal;
     * mHasRegSDCardStaticReceiver keeps the receiver from being registered twice.
     */
    private boolean mHasRegSDCardStaticReceiver = false;

    /**
     * Registers the media receiver on first use, then polls the storage state only while no
     * mounted state is cached.
     */
    public boolean isSDCardAvailable() {
        boolean ret = false;
        registerSDCardStaticReceiver();
        if(!mShouldCheckSDCard) {
            ret = true;
        } else {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                mShouldCheckSDCard = false;
                ret = true;
            }
        }
        return ret;
    }

    private final BroadcastReceiver mSDCardStaticReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i("TAG", "receive " + action);
            // Mount and scanner events cache the card as available; removal, unmount and bad
            // removal force the next check to poll again.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)
                    || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                mShouldCheckSDCard = false;
                LogUtil.toast(mContext, "SD卡已挂载");
            } else if(Intent.ACTION_MEDIA_REMOVED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                mShouldCheckSDCard = true;
                Toast.makeText(context, "SD卡已被移除", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Needs a context from setContext or openData; without one nothing is registered and
     * isSDCardAvailable keeps polling.
     */
    public void registerSDCardStaticReceiver() {
        if(mContext!=null && !mHasRegSDCardStaticReceiver) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            mContext.registerReceiver(mSDCardStaticReceiver, intentFilter);
            mHasRegSDCardStaticReceiver = true;
        }
    }

    /**
     * Only unregisters what this instance registered, so calling it again or before registering
     * does nothing.
     */
    public void unregisterSDCardStaticReceiver() {
        if(mContext!=null && mHasRegSDCardStaticReceiver) {
            mContext.unregisterReceiver(mSDCardStaticReceiver);
            mHasRegSDCardStaticReceiver = false;
        }
    }
}
