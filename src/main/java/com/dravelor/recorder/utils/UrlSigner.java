package com.dravelor.recorder.utils;

import android.os.Build;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.ox.gpuimage.util.Base64;
import com.ox.gpuimage.util.CryptTool;
import com.ox.imageutil.NativeImageUtil;

import java.security.PublicKey;
import java.util.UUID;

public class UrlSigner {

    private static String signatureSuffix;

    private synchronized static String getSignatureSuffix() {
        if (signatureSuffix == null) {
            signatureSuffix = getDeviceFingerprint() + "-" + getDeviceUuid() + "=" + getEncryptedDeviceKey() + "-" +
                    AppContextHolder.getContext().getPackageName() + "-" + AppUtils.getVersionCode(AppContextHolder.getContext());
        }

        return signatureSuffix;
    }

    private static String encryptedDeviceKey;
    private static String deviceUuid;

    // Device UUID encrypted with CryptTool and RSA, as URL-safe Base64
    private static String getEncryptedDeviceKey() {
        if (encryptedDeviceKey != null) return encryptedDeviceKey;

        String deviceKey = getDeviceUuid();
        String encryptDeviceKey = CryptTool.encrypt(deviceKey, NativeImageUtil.getOxString());
        if (encryptDeviceKey != null) {
            try {
                PublicKey pub = RsaUtils.getPublicKey("" +
                        "" +
                        "" +
                        "");
                byte[] cipherText = RsaUtils.encrypt(encryptDeviceKey.getBytes(), pub);
                encryptDeviceKey = Base64.encodeBytes(cipherText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        encryptedDeviceKey = Base64.replaceIllegalUrlString(encryptDeviceKey);
        return encryptedDeviceKey;
    }

    private static String getDeviceUuid() {
        if (deviceUuid != null) return deviceUuid;

        String dev = Build.SERIAL;
        String m_szDevIDShortInfo = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                + Build.USER.length() % 10;

        UUID deviceUuid = new UUID(m_szDevIDShortInfo.hashCode(), dev.hashCode());
        UrlSigner.deviceUuid = deviceUuid.toString();
        return UrlSigner.deviceUuid;
    }

    private static String getDeviceFingerprint() {
        String text = Build.MODEL + "/" + Build.ID;
        text = CryptTool.encrypt(text, NativeImageUtil.getOxString());
        return Base64.replaceIllegalUrlString(text);
    }

    public static String appendSignature(String urlString) {
        if (TextUtils.isEmpty(urlString)) return urlString;
        if (urlString.contains(getSignatureSuffix())) return urlString;

        int start = urlString.indexOf("?");
        if (start == -1) {
            urlString = urlString + "?" + getSignatureSuffix();
        } else {
            String key = urlString.substring(0, start);
            String value = urlString.substring(start + 1, urlString.length());
            if (TextUtils.isEmpty(value)) {
                urlString = key + "?" + getSignatureSuffix();
            } else {
                urlString = urlString + "&" + getSignatureSuffix();
            }
        }

        return urlString;
    }
}
