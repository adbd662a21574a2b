/*
 * Computes the folders where OCS data and images live, and creates them on the first init. init
 * moves both paths under a dot-prefixed per-package folder. That folder sits on external storage
 * when it is mounted, and otherwise in the app's data directory. Later init calls change nothing.
 */
package com.welvaren.sdk.ocs;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Resolves per-package folders for OCS data and images. Until init runs, the getters return the
 * shared defaults under /welvaren/ocs/.
 */
public class PathOcs {
    private static String DB_PATH_SD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/welvaren/ocs/bin/";
    private static String IMG_PATH_SD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/welvaren/ocs/image/";
    private static String DB_PATH_DATA;
    private static String IMG_PATH_DATA;
    /**
     * Guards init so paths are computed and folders created only on the first call while the class
     * stays loaded.
     */
    private static boolean hasInit = false;

    public static void init(Context context) {
        if (!hasInit) {
            // Prefixing "" turns a null package name into the text "null" instead of failing on
            // concatenation.
            String gamepkgName = "" + context.getPackageName();
            String SD_CARD_FILE_PATH_DB = "/.welvaren/" + gamepkgName + "/ocs/bin/";
            String SD_CARD_FILE_PATH_IMG = "/.welvaren/" + gamepkgName + "/ocs/image/";
            String fullpath = "";
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                fullpath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath(); // 获取根目录
            } else {
                // Reached only when external storage is not mounted.
                fullpath = context.getApplicationInfo().dataDir + "/";
            }

            DB_PATH_SD = fullpath + SD_CARD_FILE_PATH_DB;
            IMG_PATH_SD = fullpath + SD_CARD_FILE_PATH_IMG;
            File bin = new File(DB_PATH_SD);
            if(!bin.exists()) {
                bin.mkdirs();
            }
            File pic = new File(IMG_PATH_SD);
            if(!pic.exists()) {
                pic.mkdirs();
            }
            hasInit = true;
        }
    }

    public static String getSDPathDB() {
        return DB_PATH_SD;
    }

    public static String getSDPathImg() {
        return IMG_PATH_SD;
    }
}
