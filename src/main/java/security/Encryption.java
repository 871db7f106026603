/*
 * Bridges to native routines in the "security" library and adds three independent Java helpers: a
 * lookup in the app's default shared preferences, an MD5 hex digest and a raw file reader. The
 * native methods work only after the static block has loaded that library.
 */
package security;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vellavel.MyApplication;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encryption {
    static {
        // Runs once, when the class is first used; if the library is missing, this throws
        // UnsatisfiedLinkError and the class fails to initialise.
        System.loadLibrary("security");
    }

    public static native String pk();

    public static native String sk();

    public static native String encrypt(String src);

    public static native String decrypt(String src);

    public static native String encrypt2(String src);

    public static native String decrypt2(String src);

    public static String get(String name) {
        SharedPreferences defaultSPs =
                PreferenceManager.getDefaultSharedPreferences(MyApplication.Companion.getAppContext());
        // Returns an empty string when nothing is stored under the name.
        return defaultSPs.getString(name, "");
    }

    public static String md5(String str) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset.
            m.update(str.getBytes());
            byte[] s = m.digest();
            StringBuilder resultSb = new StringBuilder();
            for (byte aS : s) {
                // Masking turns byte -1 into 255, giving "ff" rather than "ffffffff". The loop
                // below pads single digits, so 10 becomes "0a" and the result is always 32
                // characters.
                String dst = Integer.toHexString(aS & 0xFF);
                while (dst.length() < 2) dst = "0" + dst;
                resultSb.append(dst);
            }
            return resultSb.toString();
        } catch (NoSuchAlgorithmException ignore) {
            ignore.printStackTrace();
        }
        return "";
    }

    // Reads the file up to the first NUL character; returns "0" on any failure.
    public static String runCmd(String cmd){
        BufferedReader bis = null;
        StringBuilder sb = null;
        int data;
        String data_s;
        try {
            sb = new StringBuilder();
            // ISO-8859-1 maps each byte to one char of the same value, so the text keeps the
            // file's raw bytes.
            bis = new BufferedReader(new InputStreamReader(new FileInputStream(cmd), "iso-8859-1"));
            while ((data = bis.read()) > 0){
                sb.append((char)data);
            }
            data_s = sb.toString();
            return data_s;
        } catch (UnsupportedEncodingException uce ){
            uce.printStackTrace();
        } catch (FileNotFoundException fnfe){
            fnfe.printStackTrace();
            return "0";
        } catch (IOException io){
            io.printStackTrace();
        } finally {
            // Closing here covers every path, including both early returns.
            if(bis != null){
                try {
                    bis.close();
                } catch (IOException ioe){
                    ioe.printStackTrace();
                }
            }
        }
        return "0";
    }
}
