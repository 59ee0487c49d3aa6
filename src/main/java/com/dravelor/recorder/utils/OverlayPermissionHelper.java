package com.dravelor.recorder.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class OverlayPermissionHelper {

    private static final int sdkVersion = Build.VERSION.SDK_INT;
    private static final String brand = Build.BRAND;
    private static final String host = Build.HOST;
    private static final String manufacturer = Build.MANUFACTURER;

    /**
     * Checks whether the overlay permission still has to be requested.
     *
     * @param context
     * @return true if the permission is missing or cannot be confirmed, false if it is granted
     */
    public static boolean needsOverlayPermission(Context context) {
        if (sdkVersion >= 19) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return !Settings.canDrawOverlays(context);
            } else if (isOverlayOpAllowed(context)) return false;
        }

        // MIUI V6 and later
        if (isMiui() && isMiuiV6OrLater()) {
            return true;
        }

        boolean needsPermission;
        if (isMiui() && isMiuiV5()) { // MIUI V5
            needsPermission = isLargeScreenTablet(context) || sdkVersion >= 19 || !isTopActivityOwnApp(context);
        } else if (isHuawei()) {
            needsPermission = !isTopActivityOwnApp(context);
        } else {
            needsPermission = isMeizu();
        }
        return needsPermission;
    }

    /**
     * When API is 23+ it opens Settings.ACTION_MANAGE_OVERLAY_PERMISSION which allows you to enable overlay permission manually
     * <p>
     * For devices with API < 23 check code below
     *
     * @param context
     */
    public static void requestOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openOverlaySettings(context);
        } else if (isMiui()) {
            openMiuiPermissionEditor(context);
        } else if (isHuawei()) {
            openHuaweiNotificationSettings(context);
        } else if (isMeizu()) {
            openMeizuSecuritySettings(context);
        }
    }

    /**
     * This method is called only when "Android API" >= 23
     *
     * @param context
     */
    @TargetApi(23)
    private static void openOverlaySettings(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * On Android 8.0 and 8.1 Settings.canDrawOverlays() reports a fresh grant only after a moment,
     * so callers check again later.
     */
    public static boolean shouldDelayCheck() {
        return sdkVersion == Build.VERSION_CODES.O || sdkVersion == Build.VERSION_CODES.O_MR1;
    }

    public static boolean isOverlayOpAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkAppOpAllowed(context, 24);
        } else {
            ApplicationInfo appInfo = context.getApplicationInfo();
            return (appInfo.flags & 0x8000000) == 0x8000000;
        }
    }

    protected static boolean checkAppOpAllowed(Context context, int permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) (context.getSystemService(Context.APP_OPS_SERVICE));
            try {
                int result = (Integer) invokeAppOpsMethod(appOpsManager, "checkOp", permission, Binder.getCallingUid(), getAppPackageName(context));
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static String getAppPackageName(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return packageInfo.packageName;
    }

    public static Object invokeAppOpsMethod(AppOpsManager appOpsManager, String methodName, int op, int uid, String packageName) {
        Class appOpsManagerClass = appOpsManager.getClass();
        Class[] methodParameterTypes = new Class[]{Integer.TYPE, Integer.TYPE, String.class};
        Object[] methodParameters = new Object[]{Integer.valueOf(op), Integer.valueOf(uid), packageName};
        Object result;

        try {
            Method method = appOpsManagerClass.getDeclaredMethod(methodName, methodParameterTypes);
            result = method.invoke(appOpsManager, methodParameters);
        } catch (Exception e) {
            e.printStackTrace();
            result = Integer.valueOf(-1);
        }

        return result;
    }

    public static boolean isHuawei() {
        return brand != null && brand.equalsIgnoreCase("Huawei");
    }

    public static void openHuaweiNotificationSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
        } catch (SecurityException e) {
        }
    }

    public static boolean isMiui() {
        if (Build.VERSION.SDK_INT < 16 || host == null) return false;

        String strHost = host.toLowerCase();
        return strHost != null && strHost.contains("miui");
    }

    public static boolean isMeizu() {
        return (manufacturer != null && manufacturer.equalsIgnoreCase("Meizu"))
                || (brand != null && brand.equalsIgnoreCase("Meizu"));
    }

    public static boolean isLargeScreenTablet(Context _context) {
        String[] excludedModels1 = {"XM50h"}; // Models excluded from the large-screen check
        String[] excludedModels2 = {"MediaPad X1 7.0"}; // Models excluded from the large-screen check
        return (!isModelIn(excludedModels1)
                && !isModelIn(excludedModels2)
                && ((_context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE));
    }

    public static boolean isModelIn(String[] models) {
        boolean isModelIn = false;
        String modelDevice = Build.MODEL;

        try {
            if (modelDevice != null) {
                for (String model : models) {
                    if (modelDevice.equals(model)
                            || modelDevice.equals(model.toLowerCase())
                            || modelDevice.equals(model.toUpperCase())) {
                        isModelIn = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return isModelIn;
    }

    public static void openMiuiPermissionEditor(Context context) {
        try {
            Intent intent = new Intent("emui.intent.action.APP_PERM_EDITOR");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException anfe) {
            //Open default Settings to indicate user that have to enable permission
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe2) {
            } catch (SecurityException se) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openMeizuSecuritySettings(Context context) {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.dravelor.recording.videoeditor");
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);

            e.printStackTrace();
        }
    }

    public static boolean isMiuiV6OrLater() {
        try {
            String miui_version_name = BuildProp.getInstance().getProperty("ro.miui.ui.version.name", null);
            if (miui_version_name != null) {
                return TextUtils.equals("V6", miui_version_name) || TextUtils.equals("V7", miui_version_name) || TextUtils.equals("V8", miui_version_name);
            }

        } catch (IOException e) {
        }

        return false;
    }

    public static boolean isMiuiV5() {
        boolean res = false;
        try {
            String miui_version_name = BuildProp.getInstance().getProperty("ro.miui.ui.version.name", null);
            if (miui_version_name != null) return TextUtils.equals("V5", miui_version_name);

        } catch (IOException e) {
        }

        return res;
    }

    public static boolean isTopActivityOwnApp(Context _context) {
        ActivityManager am = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

        return _context.getPackageName().equalsIgnoreCase(taskList.get(0).baseActivity.getPackageName()); //Top activity belongs to this app
    }
}
