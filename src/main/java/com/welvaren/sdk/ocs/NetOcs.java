/*
 * Sends two kinds of signed POST requests tied to a session id: an image upload and a numeric
 * score submission. Each stamps the form with the current Unix time in seconds. Each signs it with
 * an MD5 digest over the session id, the timestamp, any payload value and a caller-supplied key.
 * The form then goes to NetUtil.httpPost with the context stored by init, so init has to run
 * before either request. Failures reach the caller as SsjjSdkException.
 */
package com.welvaren.sdk.ocs;

import android.content.Context;

import com.welvaren.sdk.assistant.SsjjNet;
import com.welvaren.sdk.utils.CyptoUtil;
import com.welvaren.sdk.utils.LogUtil;
import com.welvaren.sdk.utils.NetUtil;
import com.welvaren.sdk.utils.SsjjSdkException;

import java.io.File;
import java.util.HashMap;

public class NetOcs {
    private static final String TAG = SsjjNet.class.getSimpleName();
    /**
     * Set by init and passed to every httpPost call made here.
     */
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Returns the text after the last '/' or, if there is none, after the last '\\'; a path with
     * neither comes back unchanged, e.g. "a/b\\c.png" gives "b\\c.png" because '/' is searched
     * first.
     */
    public static String getNameFromPath(String path) {
        int idx = path.lastIndexOf("/");
        if (idx < 0) {
            idx = path.lastIndexOf("\\");
        }
        return idx >= 0 ? path.substring(idx + 1, path.length()) : path;
    }

    /**
     * 文件上传
     */
    public static String uploadImg(String session_id, String filePath, String key) throws SsjjSdkException {
        try {
            String result = null;
            LogUtil.i(TAG, "upload, from " + filePath);
            File upfile = new File(filePath);
            // A missing file is only logged; the method then returns null without contacting the
            // server.
            if (!upfile.exists()) {
                LogUtil.i(TAG, "upload, not found " + filePath);
            } else {
                HashMap<String, File> files = new HashMap<String, File>();
                files.put("image_name", upfile);
                // Whole seconds since the epoch as a string, e.g. 12345 ms becomes "12".
                String ts = System.currentTimeMillis() / 1000 + "";
                // Parts are joined with no separator before hashing, so changing their order
                // changes the digest.
                String sign = session_id + ts + key;
                sign = CyptoUtil.md5(sign);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("session_id", session_id);
                map.put("ts", ts);
                map.put("sign", sign);
                String url = "https://api.example/api/work/upload/";
                result = NetUtil.httpPost(mContext, url, map, files);
            }
            return result;
        } catch (Exception e) {
            LogUtil.i(TAG, "" + e);
            e.printStackTrace();
            // An exception already of the SDK type is rethrown as is; any other, including one
            // from md5 or httpPost, is wrapped by SsjjSdkException.network.
            if (e instanceof SsjjSdkException) {
                throw (SsjjSdkException) e;
            } else {
                throw SsjjSdkException.network(e);
            }
        }
    }

    /**
     * 发送评分
     */
    public static String submitScore(String session_id, int mark, String key) throws SsjjSdkException {
        String ts = System.currentTimeMillis() / 1000 + "";
        String smark = mark + "";
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("session_id", session_id);
        map.put("mark", smark);
        map.put("ts", ts);
        // For scores the mark sits between timestamp and key, e.g. session "s", ts "12", mark 5
        // and key "k" hash the string "s125k".
        String sign = session_id + ts + smark + key;
        sign = CyptoUtil.md5(sign);
        map.put("sign", sign);
        LogUtil.i(TAG, smark + ", " + ts);
        String url = SsjjNet.SERVER_SCORE + "";
        try {
            return NetUtil.httpPost(mContext, url, map, null);
        } catch (SsjjSdkException e) {
            LogUtil.i(TAG, "" + e);
            e.printStackTrace();
            if (e instanceof SsjjSdkException) {
                throw e;
            } else {
                throw SsjjSdkException.network(e);
            }
        }
    }
}
