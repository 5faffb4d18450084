/*
 * Static encoding, hashing and identity helpers: base64 and hex conversion, MD5 digests, a DES
 * cipher, permission checks, device identifiers, and comparison of an APK's certificate
 * fingerprint. The only shared state is sDeskey, built once in the static block and used by both
 * desEncrypt and desDecrypt. checkApkSignature combines md5 and bytesToString to produce the
 * colon-separated fingerprint that Utilities.isPaid compares with its SIG constant.
 */
package mobi.rentanix.BookmarkPlugin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class SecurityUtil {
    private static final String BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
    /**
     * Stays null if key creation fails; cipher.init then throws inside desEncrypt or desDecrypt,
     * which log the error and return null.
     */
    private static Key sDeskey = null;
    static {
        try {
            DESKeySpec key = new DESKeySpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            sDeskey = keyFactory.generateSecret(key);
        } catch (Exception e) {
            Log.e("SecurityUtil", "Init key error:" + e.toString());
        }
    }

    public static String base64Encode(byte[] data) {
        StringBuilder builder = new StringBuilder();
        int[] temp = new int[4];

        // Rounds the length down to a multiple of 3, so 7 bytes give 6 here and the last byte is
        // handled by the tail code below.
        int len = data.length - data.length % 3;
        for (int i = 0; i < len; i += 3) {
            int goal = 0;
            for (int j = 0; j < 3; j++) {
                // Packs three bytes into 24 bits, most significant first.
                goal <<= 8;
                goal |= (data[i + j] & 0xff);
            }

            int k;
            // Takes 6-bit groups from the low end and stores them in reverse; the loop below emits
            // them high first, so bytes 0x4D 0x61 0x6E give indices 19, 22, 5, 46, which is
            // "TWFu".
            for (k = 0; k < 4; k++) {
                temp[k] = goal & 0x3f;
                goal >>= 6;
            }

            for (k = 3; k >= 0; k--) {
                builder.append(BASE64_ALPHABET.charAt(temp[k]));
            }
        }

        int tmp = data.length % 3;
        // One leftover byte: its top 6 bits, then its low 2 bits moved to the top of a 6-bit
        // index, then "=="; for example 0x4D gives "TQ==".
        if (1 == tmp) {
            int index = (data[data.length - 1] & 0xff) >> 2;
            builder.append(BASE64_ALPHABET.charAt(index));
            index = (data[data.length - 1] & 3) << 4;
            builder.append(BASE64_ALPHABET.charAt(index));
            builder.append("==");
        } else if (2 == tmp) {
            int index = (data[data.length - 2] & 0xff) >> 2;
            builder.append(BASE64_ALPHABET.charAt(index));

            index = ((data[data.length - 2] & 3) << 4) | ((data[data.length - 1] & 0xff) >> 4);
            builder.append(BASE64_ALPHABET.charAt(index));

            index = (data[data.length - 1] & 0x0f) << 2;
            builder.append(BASE64_ALPHABET.charAt(index));

            builder.append('=');
        }

        return builder.toString();
    }

    public static byte[] base64Decode(String data) {
        char[] chArray = data.toCharArray();
        int len = chArray.length;
        // Expects a length that is a multiple of 4: each 4-character group yields 3 bytes, so
        // "TQ==" first gives 3 bytes and is trimmed to 1 below. An empty string throws at the
        // padding check.
        byte[] result = new byte[len * 3 / 4];
        int res_i = 0;
        for (int i = 0; i < len; i += 4) {
            int goal = 0;
            int index;
            for (int k = 0; k < 4; k++) {
                // '=' is at index 64 of the alphabet, so padding characters contribute bits only
                // to the trailing bytes that are cut off below.
                index = BASE64_ALPHABET.indexOf(chArray[i + k]);
                goal = (goal << 6) | index;
            }
            for (int j = 2; j >= 0; j--) {
                result[res_i + j] = (byte)(goal);
                goal >>= 8;
            }
            res_i += 3;
        }

        byte[] ret = null;
        // One trailing '=' drops the last decoded byte and "==" drops the last two.
        if (chArray[len - 1] == '=') {
            if (chArray[len - 2] == '=') {
                //last two are '=='
                ret = new byte[result.length - 2];
                for (int i = 0; i < result.length - 2; i++) {
                    ret[i] = result[i];
                }
            } else {
                //last one is '='
                ret = new byte[result.length - 1];
                for (int i = 0; i < result.length - 1; i++) {
                    ret[i] = result[i];
                }
            }
        } else {
            ret = result;
        }

        return ret;
    }

    public static String asHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Writes two uppercase hex digits per byte; negative bytes are formatted as unsigned,
            // so -1 gives "FF".
            sb.append(String.format("%02X", b));
        }

        return sb.toString();
    }

    public static byte[] fromHexString(String hexString) {
        byte[] result = null;
        // Null or empty input gives an empty array; otherwise each pair of hex characters becomes
        // one byte, and a non-hex pair throws NumberFormatException.
        if (TextUtils.isEmpty(hexString)) {
            result = new byte[0];
        } else {
            if (hexString.length() % 2 != 0) {
                throw new IllegalArgumentException("The length of the hex string must be 2x.");
            }

            int size = hexString.length() / 2;
            result = new byte[size];
            for (int i = 0; i < size; i++) {
                result[i] = (byte)Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
            }
        }

        return result;
    }

    /**
     * Returns null if the MD5 algorithm is unavailable.
     */
    public static byte[] md5(byte[] data) {
        byte[] hash = null;
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            msgDigest.update(data);
            hash = msgDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash;
    }

    public static byte[] md5(String s) {
        byte[] hash = null;
        try {
            // Hashes the UTF-8 bytes, so the result does not depend on the platform default
            // charset.
            byte[] data = s.getBytes("utf-8");
            hash = md5(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return hash;
    }

    public static String md5String(byte[] data) {
        byte[] digest = md5(data);
        return asHexString(digest);
    }

    public static String md5String(String s) {
        byte[] digest = md5(s);
        return asHexString(digest);
    }

    public static void checkPermissions(Context context, String... permissions) throws SecurityException {
        for (String permission : permissions) {
            // Throws on the first denied permission in argument order, naming it in the message;
            // later permissions are not checked.
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                throw new SecurityException("You must add permission:<uses-permission android:name=\"" + permission + "\" />");
            }
        }
    }

    public static String generateGUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    public static String getSystemDeviceID(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getDeviceId();
    }

    public static String getSystemDeviceSoftwareVersion(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getDeviceSoftwareVersion();
    }

    public static String desEncrypt(String text) {
        String result = null;
        // Null or empty text returns null without encrypting. The plaintext uses the platform
        // default charset, and the output is hex from asHexString, the format desDecrypt expects.
        if (!TextUtils.isEmpty(text)) {
            try {
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, sDeskey);
                byte cipherByte[] = cipher.doFinal(text.getBytes());

                result = asHexString(cipherByte);
            } catch (Exception e) {
                Log.e("DESEncrypt", e.toString());
            }
        }

        return result;
    }

    public static String desDecrypt(String text) {
        String result = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, sDeskey);
                // Odd-length or non-hex input makes fromHexString throw, and the catch below turns
                // that into a null result.
                byte[] clearByte = cipher.doFinal(fromHexString(text));

                result = new String(clearByte);
            } catch (Exception e) {
                Log.e("DESDecrypt", e.toString());
            }
        }

        return result;
    }

    public static boolean checkApkSignature(Context ctx, String packageName, String finger) {
        boolean success = false;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo pinfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signature = pinfo.signatures;
            // Only a package with exactly one signing certificate can match; none or several
            // always give false.
            if (signature != null && signature.length == 1) {
                byte[] certBytes = signature[0].toByteArray();
                byte[] sigbytes = md5(certBytes);
                // The 16-byte MD5 digest becomes 16 colon-separated uppercase hex pairs, the same
                // format as the finger argument it is compared with.
                String sig = bytesToString(sigbytes);
                if (finger.equals(sig)) {
                    success = true;
                }
            }
        } catch (Exception e) {
        }

        return success;
    }

    public static String bytesToString(byte[] data) {
        // Joins uppercase hex pairs with ':', for example bytes 0x0A and 0xFF give "0A:FF"; an
        // empty array gives "".
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            if (builder.length() > 0) {
                builder.append(":");
            }
            builder.append(String.format("%02X", data[i]));
        }
        return builder.toString();
    }

}
