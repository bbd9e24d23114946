/*
 * Gathers device identifiers into the map that every signed request starts from, signs a map by
 * hashing its sorted key=value text, checks form input against fixed patterns, and reads the saved
 * accounts from the local account database. getBaseParams pulls the id getters below together.
 * getSign hashes whatever the map holds when it is called, so it must run after every field is in
 * place. The imei, mac and android id getters return empty text instead of null or an exception.
 */
package com.pridanix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.pridanix.bean.AccountData;
import com.pridanix.bean.UserParam;
import com.pridanix.db.AccountDbHelper;
import com.tracking.sdk.TrackingEntry;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Device ids, the request signature, form rules and the saved accounts.
 */
public class DeviceUtil {

    /**
     * Returns lowercase hex, always 32 characters. The 0xff mask stops negative bytes from
     * sign-extending, so byte -1 prints as ff rather than ffffffff.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static String getBase64(String text) {
        // NO_WRAP keeps the result on one line, so long text does not put a newline into a query
        // value.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /**
     * MD5 of the params sorted by key, as key=value joined by '&'.
     */
    public static String getSign(HashMap<String, Object> params) {
        StringBuilder text = new StringBuilder();
        // The TreeMap orders keys by natural String order, so the sign does not depend on HashMap
        // order. For example, {time=5, os=android} is hashed as os=android&time=5. Values go in
        // through toString, so a null value appears as the text null.
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            // The separator goes before every pair but the first, so the text has no leading or
            // trailing '&'.
            if (text.length() > 0) {
                text.append("&");
            }
            text.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return getMD5(text.toString());
    }

    /**
     * The device and product params that every signed request carries, sign not yet added.
     */
    public static HashMap<String, Object> getBaseParams(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("product_code", UserParam.getProductCode());
        // Milliseconds since the epoch, so two calls in different milliseconds give different maps
        // and therefore different signs.
        params.put("time", System.currentTimeMillis());
        // getImei is read twice, so uniqueid and imei always carry the same value.
        params.put("uniqueid", getImei(context));
        params.put("mac", getMac());
        params.put("idfa", "");
        params.put("oaid", getOaid(context.getApplicationContext()));
        params.put("os", "android");
        // equipmentname and equipmentos carry Base64 text, so the receiver must decode them to
        // read the model and the release.
        params.put("equipmentname", getBase64(getDeviceModel()));
        params.put("equipmentos", getBase64(getDeviceVersion()));
        params.put("version", "2.1.3");
        params.put("package_code", getChannel(context));
        params.put("uuid", getUuid(context));
        params.put("imei", getImei(context));
        params.put("androidid", getAndroidid(context));
        return params;
    }

    /**
     * 6 to 20 letters, digits or underscores.
     */
    public static boolean isUserNameCorrect(String userName) {
        // matches requires the whole string to fit. "abc de" fails on the space, a 21-character
        // name fails on length, and a null argument throws.
        return userName.matches("[A-Za-z0-9_]{6,20}");
    }

    /**
     * 6 to 20 letters or digits.
     */
    public static boolean isPwdCorrect(String pwd) {
        // Unlike the user name, an underscore is refused here: pass_12 fails while pass123 passes.
        return pwd.matches("[A-Za-z0-9]{6,20}");
    }

    /**
     * Each place is drawn independently from the chosen alphabet (10 or 62 characters), so repeats
     * can occur. A length of 0 or less gives empty text.
     */
    public static String createRandom(boolean digitsOnly, int length) {
        String chars = digitsOnly ? "0123456789" : "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    /**
     * The saved accounts, the most recently logged in first.
     */
    public static ArrayList<AccountData> getAccountList(Context context) {
        ArrayList<AccountData> list = new ArrayList<>();
        SQLiteDatabase db = new AccountDbHelper(context).getReadableDatabase();
        // time is cast to integer for ordering, so values stored as text sort by number: "999"
        // comes after "1000" as text but before it here. desc puts the newest first.
        Cursor cursor = db.rawQuery("select id,username,password from account_table order by cast(time as integer) desc", null);
        while (cursor.moveToNext()) {
            AccountData account = new AccountData();
            account.id = cursor.getString(0);
            account.userName = cursor.getString(1);
            account.password = cursor.getString(2);
            list.add(account);
        }
        // Cursor and database are closed before returning. The AccountData objects hold plain
        // Strings, so they stay usable afterwards.
        cursor.close();
        db.close();
        return list;
    }

    /**
     * True unless a login was saved today (LoginBase writes the day).
     */
    public static boolean isTodayFirstLogin(Context context) {
        // The day uses the device's default time zone, so the answer flips at local midnight. A
        // missing key reads as empty text, which never equals a formatted date, so the first run
        // counts as a first login.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences preferences = context.getSharedPreferences("LastLoginTime", Context.MODE_PRIVATE);
        return !today.equals(preferences.getString("LoginTime", ""));
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
        // plus 0.5 gives 5 rather than 4.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Never returns null. An app without meta-data, or one not found, gets an empty
            // Bundle, so callers can read keys directly.
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getProductCode(Context context) {
        // String.valueOf turns a missing key into the text null rather than a null reference, and
        // turns a numeric value into its digits.
        return String.valueOf(getMetaData(context).get("PRIDANIX_PRODUCT_CODE"));
    }

    public static String getChannel(Context context) {
        return TrackingEntry.getInstance().getSubPackageChannel(context);
    }

    /**
     * Empty where the system keeps the IMEI from apps.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac() {
        try {
            // Only the interface named wlan0 that has a hardware address counts. If none is found,
            // or listing the interfaces fails, the result is empty.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (networkInterface.getName().equals("wlan0") && address != null) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        // Bytes print as uppercase hex pairs joined by colons, for example
                        // 0A:1B:2C:3D:4E:5F.
                        mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xff));
                    }
                    return mac.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The OAID needs a phone maker's identifier service, which this SDK does not carry: always empty.
     */
    public static String getOaid(Context context) {
        return "";
    }

    /**
     * A random id made once and kept in the app's preferences.
     */
    public static String getUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Device", Context.MODE_PRIVATE);
        // A missing key reads as null, which triggers creating a new id. apply updates the
        // in-memory preferences at once, so a second call in the same process gets the same id.
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getAndroidid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Empty rather than null when the setting is absent.
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
