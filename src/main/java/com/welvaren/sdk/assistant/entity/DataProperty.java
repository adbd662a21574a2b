/*
 * Parses the "property" block of the configuration: the floating window's default position, the
 * menu, hiding and welcome options, and the float icon and button sizes. Sizes and positions
 * accept "px" values, "dp" values converted through Config.dpiToPx, plain numbers above 1 taken as
 * pixels, and numbers up to 1 taken as a fraction of the Config screen size. Icon and button sizes
 * are written into the static ConfigUI fields, not into the returned object.
 */
package com.welvaren.sdk.assistant.entity;

import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.ConfigUI;
import com.welvaren.sdk.utils.SLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 属性信息，config中的property字段
 */

public class DataProperty {

    public int defaultX = 100; //悬浮窗口默认位置的x坐标
    public int defaultY = 200; //悬浮窗口默认位置的y坐标
    public int defaultIsShowMenu = 0;    //默认是否显示悬浮菜单


    public int hidenType = 1;    //隐藏方式
    public String hidenAlpha = "0";    //icon隐藏时悬浮图标的透明度

    public String welcomeStyle = "0"; //欢迎语显示样式

    /**
     * Same conversion as getSizeY but scaled by Config.screenWidth; it returns 0 when the number
     * cannot be parsed.
     */
    private static int getSizeX(String x){
        int ret = 0;

        try{
            if(x.endsWith("px")){
                ret = Integer.valueOf(x.substring(0, x.length() - 2));
            }else if(x.endsWith("dp")){
                ret = Integer.valueOf(x.substring(0, x.length() - 2));
                ret = Config.dpiToPx(ret);
            }else{
                float xx;
                xx = Float.valueOf(x);
                if (xx > 1) {
                    ret = (int) xx;
                }else{
                    ret = (int) (Config.screenWidth * xx);
                }
            }

        }catch(NumberFormatException e){
            e.printStackTrace();
            SLog.e(e);
        }
        return ret;
    }

    /**
     * Example with Config.screenHeight 1920: "0.25" gives 480, "1" counts as a fraction and gives
     * 1920, "300" gives 300, and "40dp" gives Config.dpiToPx(40). The suffix test is
     * case-sensitive, and a bad number is logged and yields 0.
     */
    private static int getSizeY(String y){
        int ret = 0;

        try{
            if(y.endsWith("px")){
                ret = Integer.valueOf(y.substring(0, y.length() - 2));
            }else if(y.endsWith("dp")){
                ret = Integer.valueOf(y.substring(0, y.length() - 2));
                ret = Config.dpiToPx(ret);
            }else{
                float xx;
                xx = Float.valueOf(y);
                if (xx > 1){
                    ret = (int) xx;
                }else{
                    ret = (int) (Config.screenHeight * xx);
                }
            }
        }catch(NumberFormatException e){
            e.printStackTrace();
            SLog.e(e);
        }
        return ret;
    }

    public static DataProperty parse(String jsonStr) {
        DataProperty ret = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            ret = parse(jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
            SLog.e(e);
        }
        return ret;
    }

    public static DataProperty parse(JSONObject jsonObj) {

        DataProperty ret = null;

        try {

            ret = new DataProperty();

            String x;
            String y;

            // Both keys are required. If either is missing, the caught JSONException leaves the
            // defaults 100 and 200 and skips every later key. Lowercasing lets "PX" and "DP"
            // match.
            x = jsonObj.getString("defaultX").toLowerCase();
            y = jsonObj.getString("defaultY").toLowerCase();

            // The suffix of x alone picks the branch; in the px and dp branches y goes through
            // getSizeY and may use any of its forms.
            if (x.endsWith("px")) {

                ret.defaultX = Integer.valueOf(x.substring(0, x.length() - 2));
                ret.defaultY = getSizeY(y);

            } else if (x.endsWith("dp")) {

                ret.defaultX = Integer.valueOf(x.substring(0, x.length() - 2));
                ret.defaultY = getSizeY(y);
                ret.defaultX = Config.dpiToPx(ret.defaultX);

            } else {

                // In this branch y is also read with Float.valueOf, so it must be a plain number
                // as well.
                float xx;
                float yy;
                xx = Float.valueOf(x);
                yy = Float.valueOf(y);
                if (xx > 1) {
                    ret.defaultX = (int) xx;
                } else {
                    ret.defaultX = (int) (Config.screenWidth * xx);
                }

                if (yy > 1) {
                    ret.defaultY = (int) yy;
                } else {
                    ret.defaultY = (int) (Config.screenHeight * yy);
                }

            }

            if(jsonObj.has("defaultIsShowMenu")){
                ret.defaultIsShowMenu = jsonObj.getInt("defaultIsShowMenu");
            }

            if(jsonObj.has("hidenAlpha")){
                ret.hidenAlpha = jsonObj.getString("hidenAlpha");
            }

            int size = 0;

            if(jsonObj.has("floatIconHeight")){
                x = jsonObj.getString("floatIconHeight");
                // These sizes are not lowercased. A result of 10 or less, including the 0 that
                // getSizeY returns for bad input, leaves the existing ConfigUI value unchanged.
                size = getSizeY(x);
                if(size > 10) {
                    ConfigUI.floatIconHeight = size;
                }
            }

            if(jsonObj.has("btnMenuHeight")){
                x = jsonObj.getString("btnMenuHeight");
                size = getSizeY(x);
                if(size > 10) {
                    ConfigUI.btnMenuHeight = size;
                }
            }

            if(jsonObj.has("bthShareHeight")){
                x = jsonObj.getString("bthShareHeight");
                size = getSizeY(x);
                if(size > 10) {
                    ConfigUI.bthShareHeight = size;
                }
                // The width copies the current height even when the new size was rejected, so
                // width and height stay equal.
                ConfigUI.btnShareWidth = ConfigUI.bthShareHeight;
            }

            if(jsonObj.has("btnCloseHeight")){
                x = jsonObj.getString("btnCloseHeight");
                size = getSizeY(x);
                if(size > 10) {
                    ConfigUI.btnCloseHeight = size;
                }
                ConfigUI.btnCloseWidth = ConfigUI.btnCloseHeight;
            }

            if(jsonObj.has("hidenType")){
                ret.hidenType = jsonObj.getInt("hidenType");
            }

            if(jsonObj.has("welcomeStyle")){
                ret.welcomeStyle = jsonObj.getString("welcomeStyle");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            SLog.e(e);
        }

        return ret;
    }
}
