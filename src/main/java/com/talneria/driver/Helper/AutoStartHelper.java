package com.talneria.driver.Helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Opens the phone maker's auto-start settings, where the maker has such a screen, so the driver
 * can let the app start by itself. MainActivity asks only while "autoStart" is unset.
 */
public class AutoStartHelper {

    private static final String[][] SETTINGS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"asus", "com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
    };

    private static final AutoStartHelper instance = new AutoStartHelper();

    public static AutoStartHelper getInstance() {
        return instance;
    }

    public void getAutoStartPermission(Context context) {
        context.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("autoStart", "asked").apply();
        for (String[] setting : SETTINGS) {
            if (Build.MANUFACTURER.equalsIgnoreCase(setting[0])) {
                Intent intent = new Intent().setComponent(new ComponentName(setting[1], setting[2]));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A phone whose maker moved or dropped the screen has nothing to open.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
                return;
            }
        }
    }
}
