/*
 * Static helpers for a payment app: number and date formatting, reading a stream to text,
 * SharedPreferences access with PrefCipher encryption or through a fixed "utils_set" file, toasts
 * and dialogs, and SIM and operator queries. The only mutable shared state is one static Toast,
 * reused by both toast methods so a new message replaces the text of the toast already created.
 * Preference writes use commit, which writes synchronously and blocks the caller.
 */
package com.jalbenex.payment.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PaymentUtils {

    public static final String MONEY_FORMAT = "###,###,##0.00";
    public static final String INTEGER_FORMAT = "###,###,###,##0";
    public static final String RATE_FORMAT = "0.000";
    private static final String SETTINGS_FILE = "utils_set";
    private static final String SESSION_ID_KEY = "sessionid_pre";
    private static Toast toast;

    // Lower-case hex MD5 of the UTF-8 bytes; blank or null input is returned unchanged.
    private static String md5Hex(String str) {
        if (str != null && !"".equals(str.trim())) {
            MessageDigest messagedigest = null;
            try {
                messagedigest = MessageDigest.getInstance("MD5");
                messagedigest.reset();
                messagedigest.update(str.getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] bb = messagedigest.digest();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < bb.length; i++) {
                // Bytes below 0x10 give a single hex digit, so a "0" is prepended: 0x0A becomes
                // "0a", keeping the result at 32 characters.
                if (Integer.toHexString(0xFF & bb[i]).length() == 1) {
                    buf.append("0").append(Integer.toHexString(0xFF & bb[i]));
                } else {
                    buf.append(Integer.toHexString(0xFF & bb[i]));
                }
            }
            str = buf.toString();
        }
        return str;
    }

    private static String formatAmount(double d) {
        // No grouping and always two decimals: 1234.5 gives "1234.50".
        DecimalFormat df = new DecimalFormat("#####0.00");
        return df.format(d);
    }

    private static String formatPercent(int total, int day) {
        DecimalFormat df = new DecimalFormat("##0.00%");
        // The quotient is taken in double and the % pattern multiplies it by 100: day 3 and total
        // 8 give 0.375, shown as "37.50%".
        return df.format(day / (double) total);
    }

    private static String formatCurrentDateTime(Application app) {
        // Date and time in the device locale, with month and weekday names abbreviated.
        return DateUtils.formatDateTime(app, System.currentTimeMillis(),
                DateUtils.FORMAT_ABBREV_ALL
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Reads one byte at a time until -1 and decodes the whole buffer as UTF-8 at the end, so
     * multi-byte characters are never split; a null stream gives "" and the stream is not closed
     * here.
     */
    public static String readStreamAsString(InputStream in) throws IOException {
        String result = "";
        if (in != null) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = in.read();
            while (i != -1) {
                bo.write(i);
                i = in.read();
            }
            result = bo.toString("UTF-8");
        }
        return result;
    }

    public static void saveEncryptedPref(final Context c, final String value,
                                         final String prefName, final String key) {
        try {
            // Any failure in encryption or writing is printed and swallowed, leaving the stored
            // value as it was.
            String saveString = PrefCipher.encrypt(value);
            SharedPreferences.Editor prefsEditor = c.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                    .edit();
            prefsEditor.putString(key, saveString);
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates a centered short toast; later calls reuse that same toast, change its
     * text and switch it to the long duration.
     */
    public static void showToast(String msg, Context c) {
        if (toast != null) {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    private static void showMessageDialog(String title, String msg, Context ctx, DialogInterface.OnClickListener onOK) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setPositiveButton("OK", onOK).show();
    }

    private static String currentTimestamp() {
        // 24-hour clock in the default time zone, seconds included.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

    public static String formatMoney(long money) {
        DecimalFormat df = new DecimalFormat(MONEY_FORMAT);
        // Amount is in hundredths: 123456 gives "1,234.56".
        return df.format(money / 100d);
    }

    /**
     * Same body as showToast, sharing the same static Toast.
     */
    private static void showToastOnce(String msg, Context c) {
        if (toast != null) {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static String formatInteger(long num) {
        DecimalFormat df = new DecimalFormat(INTEGER_FORMAT);
        // Grouped every three digits with no decimals: 1234567 gives "1,234,567".
        return df.format(num);
    }

    public static String getDecryptedPref(final Context c, final String prefName,
                                          final String key) {
        String string = "";
        String result;
        try {
            // A missing key reads as "", which is passed to PrefCipher.decrypt just like a stored
            // value.
            string = c.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(
                    key, "");
            string = PrefCipher.decrypt(string);
            // Built-in defaults for the phone and e-mail preferences when nothing is stored.
            result = "";
            // Defaults are chosen by preference file name, not by key, and any non-empty decrypted
            // value overrides them.
            if ("mol_phone_num".equals(prefName)) {
                result = "123456";
            } else if ("mol_email".equals(prefName)) {
                result = "user@mail.example";
            }

            if (!TextUtils.isEmpty(string)) {
                result = string;
            }
        } catch (Exception e) {
            // If decryption throws, the raw stored text is returned; if the read itself throws, ""
            // is returned.
            result = string;
        }
        return result;
    }

    private static void openUrl(String url, Context c) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Throws ActivityNotFoundException when no installed app handles the URI.
        c.startActivity(intent);
    }

    private static void putSetting(Context c, String key, String val) {
        SharedPreferences.Editor prefsEditor = c.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE).edit();
        prefsEditor.putString(key, val);
        prefsEditor.commit();
    }

    private static void saveSessionId(Context c, String sessionid) {
        SharedPreferences.Editor prefsEditor = c.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE).edit();
        // Writes to the same file as putSetting, so putSetting with this key overwrites the
        // session id.
        prefsEditor.putString(SESSION_ID_KEY, sessionid);
        prefsEditor.commit();
    }

    private static String getSetting(Context c, String key) {
        // Absent keys read as "".
        return c.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    private static String getSessionId(Context c) {
        return c.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE).getString(SESSION_ID_KEY, "");
    }

    private static SharedPreferences getSettingsPrefs(Context c) {
        return c.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
    }

    private static boolean isSimReady(Context c) {
        // True only for SIM_STATE_READY; absent, locked or unknown SIM states all give false.
        return ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getOperatorName(Context c) {
        String operator;
        TelephonyManager telManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // Prefers the SIM operator code and falls back to the network operator; the result can
        // still be empty when both are.
        operator = telManager.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            operator = telManager.getNetworkOperator();
        }
        return operator;
    }
}
