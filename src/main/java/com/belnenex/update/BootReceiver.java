package com.belnenex.update;

import static com.belnenex.update.UpdateUtils.getDefaultInstallPaths;
import static com.belnenex.update.UpdateUtils.getSilentInstallPaths;
import static com.belnenex.update.UpdateUtils.isInstalled;
import static com.belnenex.update.UpdateUtils.log;
import static com.belnenex.update.UpdateUtils.logError;
import static com.belnenex.update.UpdateUtils.removeInvalidPath;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        log("onReceive, action = " + action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || "com.belnenex.update.action.CHECK_INSTALL_PATHS".equals(action)) {
            Set<String> installPaths = getSilentInstallPaths(context);
            String key;
            if (installPaths == null) {
                installPaths = getDefaultInstallPaths(context);
                key = "silent_install_paths2";
            } else {
                key = "silent_install_paths";
            }

            if (installPaths == null) {
                logError("bootCheck, installPathsNull");
                return;
            }
            // 开机静默安装
            UpdateManager manager = UpdateManager.getInstance();
            for (String pathPair : installPaths) {
                String[] split = pathPair.split(":");
                if (split.length != 2) {
                    removeInvalidPath(context, pathPair);
                    continue;
                }
                // 已安装则跳过
                if (isInstalled(context, split[0])) {
                    continue;
                }
                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.setPackageName(split[0]);
                // 安装类型: 4 来自 silent_install_paths, 5 来自 silent_install_paths2
                updateInfo.setInstallType("silent_install_paths".equals(key) ? 4 : 5);
                logError("bootSilentInstall, " + Arrays.toString(split) + ", " + updateInfo);
                manager.installSilently(context, new File(split[1]), updateInfo, null);
            }
        }
    }
}
