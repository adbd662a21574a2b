/*
 * Keeps events as a JSON array string in private SharedPreferences and uploads them in the
 * background. record appends each event to a static list, loaded first from the new-events field,
 * and rewrites that field on every call. send merges the awaiting batch with the new events and
 * keeps the newest 3000. It stores them all as the awaiting batch, empties the new-events field
 * and, two seconds later, starts a SendResultTask; only a reply of "1" clears the awaiting batch.
 * The list, the current task and the last send start time are static and shared by every caller.
 */
package com.welvaren.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.welvaren.sdk.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues events in SharedPreferences and uploads them in batches. EVENT_LOG_FIELD holds events
 * recorded since the last send, and EVENT_LOG_FIELD_PENDING holds the batch waiting for the server to
 * confirm it.
 */
public class SEventLog {
    private static final String TAG = "EventLog";
    private static final String EVENT_LOG_URL = "http://log.sdk.example/event.php";
    private static String EVENT_LOG_FILE = "event_log_assi";
    private static String EVENT_LOG_FIELD = "event_field";
    private static String EVENT_LOG_FIELD_PENDING = "event_field2";
    private static ArrayList<JSONObject> array = null;
    private static SendResultTask mSendResultTask = null;
    private static long mStartSendTime = 0;

    public static void sendWithCheckLastSend(Context context) {
        int prudenceTime = 2 * 60 * 1000; // 用于免除重复发送.
        sendWithCheckLastSend(context, prudenceTime);
    }

    /**
     * Sends only when more than prudenceTime ms have passed since the last send began; with the
     * default 120000, a call 90000 ms after a send does nothing. mStartSendTime starts at 0, so
     * the first call always passes.
     */
    public static void sendWithCheckLastSend(Context context, int prudenceTime) {
        if (System.currentTimeMillis() - mStartSendTime > prudenceTime) {
            send(context);
        }
    }

    public static void send(Context context) {
        // Skips when a task already exists and the last send began under 10 s ago; after 10 s a
        // lingering task is cancelled and replaced further down.
        if (context == null || mSendResultTask != null && System.currentTimeMillis() - mStartSendTime < 10 * 1000) {
            return;
        }
        mStartSendTime = System.currentTimeMillis();
        String events = context.getSharedPreferences(EVENT_LOG_FILE,
                Context.MODE_PRIVATE).getString(EVENT_LOG_FIELD, "");
        String eventsSend = context.getSharedPreferences(EVENT_LOG_FILE,
                Context.MODE_PRIVATE).getString(EVENT_LOG_FIELD_PENDING, "");

        // Pending events go in before new ones, so the oldest sit at the front and trimming from
        // index 0 keeps the newest; for example, 3500 merged events lose their first 500.
        ArrayList<JSONObject> arr = new ArrayList<JSONObject>();
        jsonToArr(arr, eventsSend);
        jsonToArr(arr, events);

        int max = 3000;
        if (arr.size() > max) {
            int del = arr.size() - max;
            while (del-- > 0) {
                arr.remove(0);
            }
        }
        final String allEvent = arrToStr(arr);

        // Moving everything to pending before the upload lets events recorded meanwhile collect in
        // the emptied new-events field, apart from this batch. Clearing the list makes record
        // reload from that field.
        context.getSharedPreferences(EVENT_LOG_FILE,
                Context.MODE_PRIVATE).edit().putString(EVENT_LOG_FIELD_PENDING,
                allEvent).commit();
        context.getSharedPreferences(EVENT_LOG_FILE,
                Context.MODE_PRIVATE).edit().putString(EVENT_LOG_FIELD, "")
                .commit();
        array = null;

        if (TextUtil.isEmpty(allEvent)) {
            return;
        }
        
        int delayTime = 2000;
        if (mSendResultTask != null){
        	mSendResultTask.cancel(true);
        	mSendResultTask = null;
        }
        mSendResultTask = new SendResultTask(context);
        ((Activity)context).getWindow().getDecorView().postDelayed(new Thread() {
			@Override
			public void run() {
				if (mSendResultTask != null){
					mSendResultTask.execute(allEvent);
				}
			}
		}, delayTime);
    }

    public static void record(Context context, String eventId, String eventName, String eventValue) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (array == null || array.size() == 0) { // first load
            array = new ArrayList<JSONObject>();
            String oldEvent = sp.getString(EVENT_LOG_FIELD, "");
            jsonToArr(array, oldEvent);
        }

        // An empty eventId leaves the object empty, but it is still stored; t is the time in whole
        // seconds, kept as a string.
        JSONObject eventJson = new JSONObject();
        if (TextUtil.isNotEmpty(eventId)) {
            try {
                eventJson.put("id", eventId);
                eventJson.put("n", eventName);
                eventJson.put("v", eventValue);
                eventJson.put("t", "" + System.currentTimeMillis() / 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Removes one oldest entry only when the list already exceeds 2000, so after the add it
        // holds at most 2001 events.
        int max = 2000;
        if (array.size() > max) {
            array.remove(0);
        }

        LogUtil.i(TAG, eventId + ", " + eventName + ", " + eventValue);
        array.add(eventJson);
        JSONArray eventArray = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            eventArray.put(array.get(i));
        }
        String str = arrToStr(array);
        editor.putString(EVENT_LOG_FIELD, str);
        editor.commit();
    }

    /**
     * A parse error or a non-object element is caught and printed, and elements read before it
     * stay in the list.
     */
    private static void jsonToArr(ArrayList<JSONObject> array, String json) {
        if (TextUtil.isNotEmpty(json)) {
            try {
                JSONArray oldJson = new JSONArray(json);
                for (int i = 0; i < oldJson.length(); i++) {
                    array.add((JSONObject) oldJson.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String arrToStr(ArrayList<JSONObject> array) {
        if (array == null || array.size() == 0) {
            return "";
        }
        JSONArray eventArray = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            eventArray.put(array.get(i));
        }
        return eventArray.toString();
    }

    // 在后台发送所有待发送的日志事件
    private static class SendResultTask extends AsyncTask<String, Void, String> {
        private Context mContext;

        private SendResultTask(Context context) {
            mContext = context;
        }

        /**
         * Receives the batch string as its only parameter; on SsjjSdkException it logs to SLog and
         * returns null.
         */
        @Override
        protected String doInBackground(String... params) {
            // 获取整个字符串
            String ret = null;
            try {
                String eventLogs = params[0];
                LogUtil.i(TAG, "-- send: " + eventLogs);
                ret = send(mContext, eventLogs);
            } catch (SsjjSdkException e) {
                e.printStackTrace();
                SLog.e(e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtil.dev(TAG, "event result = " + result);
            // A null result becomes "null" here, so any reply other than "1" keeps the pending
            // batch. The next send then merges it back in front of newer events.
            if ("1".equalsIgnoreCase(("" + result).trim())) {

                mContext.getSharedPreferences(EVENT_LOG_FILE,
                        Context.MODE_PRIVATE).edit().putString(EVENT_LOG_FIELD_PENDING, "")
                        .commit();
                array = null;
                LogUtil.dev(TAG, "-- send ok...");
            }
            // Cleared on every outcome, so the next send does not wait out the 10 s guard.
            mSendResultTask = null;
        }
    }

    /**
     * Posts the time, flag and data fields that PluginManager derives from the batch string and
     * returns NetUtil's result; any other exception is wrapped as a network SsjjSdkException.
     */
    private static String send(Context context, String eventLogs)
            throws SsjjSdkException {
        try {
            Bundle params = PluginManager.getInstance().getEventLogParams(
                    eventLogs);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("time", params.getString("time"));
            map.put("flag", params.getString("flag"));
            map.put("data", params.getString("data"));

            return NetUtil.httpPost(context, EVENT_LOG_URL, map, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof SsjjSdkException) {
                throw (SsjjSdkException) e;
            } else {
                throw SsjjSdkException.network(e);
            }
        }

    }

}
