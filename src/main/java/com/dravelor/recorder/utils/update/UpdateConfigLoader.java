/*
 * Receives the preload completion callback, decodes a Base64 JSON update config and saves the
 * first entry suited to this device through UpdateChecker.saveUpdateInfo. Each entry becomes an
 * UpdateInfo whose country, language and version lists are checked in that order. The version list
 * accepts exact codes and an "N+" entry meaning N or later. After parsing, a separate
 * comma-separated config sets the block_se preference. The constructor registers the singleton as
 * a listener with PreloadManager, so nothing is parsed until getInstance has created it.
 */
package com.dravelor.recorder.utils.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.ox.component.AppContextHolder;
import com.ox.component.log.LogSink;
import com.ox.component.log.Logger;
import com.ox.component.utils.AppInfo;
import com.ox.component.utils.DebugMode;
import com.dravelor.recorder.preload.PreloadManager;
import com.dravelor.recorder.store.module.StoreCache;
import com.dravelor.recorder.utils.AppUtils;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.update.UpdateChecker.UpdateInfo;
import com.daltarel.core.Debugger;
import com.daltarel.core.locale.CountryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class UpdateConfigLoader implements StoreCache.UpdateCallback {
    private final static boolean DEBUG = DebugMode.isDebug() || Debugger.DebugFlags.isDebugEnabled();
    private static UpdateConfigLoader instance = null;
    private static final Object lock = new Object();

    private String tag = UpdateConfigLoader.class.getSimpleName();

    private boolean enabled = true;
    /**
     * Matches entries such as "10+": one or more digits followed by a single plus sign.
     */
    private Pattern versionPattern = Pattern.compile("[0-9]+\\+");

    private PreloadManager configStore;

    public static synchronized UpdateConfigLoader getInstance() {
        if (instance == null) {
            instance = new UpdateConfigLoader();
        }

        return instance;
    }

    private UpdateConfigLoader() {
        configStore = PreloadManager.getInstance();

        configStore.addListener(this);
    }

    @Override
    public void onResult(boolean isFinish) {
        if (isFinish) {
            if (DEBUG) {
                LogSink.log(tag, "start preload...");
            }
            String json = configStore.getConfigName("9002");
            if (!TextUtils.isEmpty(json)) {
                parseUpdateConfig(json);
                applyBlockSetting();
            }
        }
    }

    private void parseUpdateConfig(String configName) {
        // The decoded text has newlines and tabs stripped before Gson parses it, and the JSON must
        // hold an "update" array.
        String temp = new String(Base64.decode(configName, Base64.CRLF));
        if (!TextUtils.isEmpty(temp)) {
            temp = temp.replaceAll("\n", "").replaceAll("\t", "");
            Gson gson = new Gson();
            JsonObject obj = gson.fromJson(temp, JsonObject.class);
            JsonArray items = obj.get("update").getAsJsonArray();
            int itemNum = items.size();
            if (itemNum == 0) {
                return;
            }
            List<UpdateInfo> upInfos = new ArrayList<>();
            for (int i = 0;i < itemNum;i ++) {
                JsonElement tmp = items.get(i);
                if (tmp == null || tmp instanceof JsonNull) {
                    continue;
                }
                Map<String, Object> params = gson.fromJson(tmp.toString(), Map.class);
                Map<String, String> formatedParams = new HashMap<>();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Gson turns JSON numbers into Double, so 12 would become "12.0" and fail
                    // getInt; converting through intValue stores "12" instead.
                    if (entry.getValue() instanceof Double) {
                        formatedParams.put(entry.getKey(), String.valueOf(((Double) entry.getValue()).intValue()));
                    } else {
                        formatedParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                UpdateInfo.Builder upInfoBuilder = new UpdateInfo.Builder();
                upInfoBuilder.putAll(formatedParams);
                // If a key is missing, this stores null under it, which getInt and getString then
                // map to their defaults.
                upInfoBuilder.put("version", formatedParams.get("version"));
                upInfoBuilder.put("frequency", formatedParams.get("frequency"));
                upInfoBuilder.put("msgid", formatedParams.get("msgid"));

                upInfos.add(upInfoBuilder.build());
            }
            if (upInfos.isEmpty()) {
                return;
            }

            UpdateInfo upInfo = null;
            // Entries are tried in config order and only the first applicable one is saved; if
            // none apply, stored preferences stay as they were.
            for (UpdateInfo tmp : upInfos) {
                if (tmp != null && isUpdateApplicable(tmp)) {
                    upInfo = tmp;
                    break;
                }
            }

            if (upInfo != null) {
                UpdateChecker.saveUpdateInfo(upInfo);
            }
        }
    }

    private boolean isUpdateApplicable(UpdateChecker.UpdateInfo upInfo) {
        boolean ok = false;

        String countryList = upInfo.getString("enableCountries", "");
        String languageList = upInfo.getString("enableLanguages", "");
        String verList = upInfo.getString("enableVersion", "");
        Context ctx = AppContextHolder.getContext();

        // Country and language use substring matching on the upper-cased list, e.g. "US,GB"
        // accepts "US", or the whole list may be exactly "ALL".
        boolean okC = countryList.toUpperCase().contains(CountryUtils.getCountryCode().toUpperCase()) || TextUtils.equals("ALL", countryList.toUpperCase());
        boolean okL = languageList.toUpperCase().contains(ctx.getResources().getConfiguration().locale.getLanguage().toUpperCase())
                || TextUtils.equals("ALL", languageList.toUpperCase());
        // Both country and language must match; the version list then decides.
        if (okC && okL) {
            String verPlus = "";
            ok = isEnabledFor(verList, verPlus, AppUtils.getVersionCode(ctx));
            if (!okL) {
                Logger.log(tag, "当前版本不满足升级要求");
            }
        } else {
            if (!okC) {
                Logger.log(tag, "国家不满足升级要求");
            }
            if (!okL) {
                Logger.log(tag, "语言不满足升级要求");
            }
        }

        return ok;
    }

    /**
     * Returns false for an empty version or when no lists are given; an exact match returns true
     * at once, otherwise the last "+" entry decides. Example: verList "5,10+" with version "12"
     * misses "5", keeps "10+", and matchPlusRule("10+", true, 12) gives true.
     */
    private boolean isEnabledFor(String verList, String verPlus, String version) {
        if (TextUtils.isEmpty(version) || (TextUtils.isEmpty(verList)
                && TextUtils.isEmpty(verPlus))) {
            return false;
        }

        StringBuffer verPlusBuilder = new StringBuffer();
        StringBuffer verPlusStoreBuilder = new StringBuffer();
        if (matchEntry(verList, version, verPlusBuilder)) {
            return true;
        }
        if (matchEntry(verPlus, version, verPlusStoreBuilder)) {
            return false;
        }

        int ver = Integer.valueOf(version);
        if (verPlusBuilder.length() < 1 ^ verPlusStoreBuilder.length() < 1) {
            boolean useFrontPlus = verPlusBuilder.length() > 0;
            return matchPlusRule(useFrontPlus ? verPlusBuilder.toString() : verPlusStoreBuilder.toString(),
                    useFrontPlus, ver);
        } else {
            // With no "+" entry in either list and no exact hit, this version is not listed.
            return verPlusBuilder.length() > 0
                    && matchVersionRange(verPlusBuilder.toString(), verPlusStoreBuilder.toString(), ver);
        }
    }

    /**
     * Returns true on the first exact, untrimmed match; each "+" item seen replaces whatever
     * sbPlus held, so only the last one survives.
     */
    private boolean matchEntry(String entries, String entry, StringBuffer sbPlus) {
        if (TextUtils.isEmpty(entries)) {
            return false;
        }

        String[] items = entries.split(",");
        if (items == null || items.length <= 0) {
            return false;
        }

        for (String item : items) {
            if (!TextUtils.isEmpty(item)) {
                if (!item.contains("+")) {
                    if (entry.equals(item)) {
                        return true;
                    }
                } else {
                    sbPlus.delete(0, sbPlus.length());
                    sbPlus.append(item);
                }
            }
        }
        return false;
    }

    /**
     * For "10+": ok = ver < 10, then flipped when firstGreater, so ver 10 or 12 gives true and 9
     * gives false; text not in "N+" form returns true unchanged.
     */
    private boolean matchPlusRule(String plusExpr, boolean firstGreater, int ver) {
        boolean ok = true;
        if (versionPattern.matcher(plusExpr).matches()) {
            int v = Integer.valueOf(plusExpr.substring(0, plusExpr.length() - 1));
            ok = ver < v;
            ok ^= firstGreater;
        }
        return ok;
    }

    /**
     * With both in "N+" form: ver equal to f gives true, equal to s gives false; when f < s, ver
     * counts only if it lies between them, since distances add up to s - f (f=10, s=20, ver=15:
     * 5+5=10); otherwise ver must exceed f.
     */
    private boolean matchVersionRange(String front, String store, int ver) {
        boolean ok = true;
        if (!versionPattern.matcher(front).matches()) {
            ok = matchPlusRule(store, false, ver);
        } else if (!versionPattern.matcher(store).matches()) {
            ok = matchPlusRule(front, true, ver);
        } else {
            int f = Integer.valueOf(front.substring(0, front.length() - 1));
            int s = Integer.valueOf(store.substring(0, store.length() - 1));
            if (ver != f) {
                if (ver == s) {
                    ok = false;
                } else if (f < s) {
                    int distF = Math.abs(ver - f);
                    int distS = distF + Math.abs(ver - s);
                    int dist = s - f;
                    ok = distS == dist ? true : false;
                } else {
                    ok = ver > f ? true : false;
                }
            }
        }
        return ok;
    }

    /**
     * When the config is empty the block_se preference keeps its previous value; otherwise it
     * becomes true only if an item equals this app's identifier.
     */
    private void applyBlockSetting() {
        String config = PreloadManager.getInstance().getConfigName("9999");
        if (!TextUtils.isEmpty(config)) {
            boolean blocked = false;
            String[] items = config.split(",");
            for (String item : items) {
                if (item.equals(String.valueOf(AppInfo.getIdentifier(AppContextHolder.getContext())))) {
                    blocked = true;
                    break;
                }
            }
            Preferences.getGlobal().setBoolean("block_se", blocked);
        }
    }
}
