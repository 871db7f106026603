/*
 * Encrypts and decrypts strings with AES, using the UTF-8 bytes of a caller's string as the key
 * and carrying ciphertext as Base64 without line breaks. Both methods print any exception and
 * return "-2" instead of throwing.
 */
package security;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    public static String encrypt(String src, String key) {
        try {
            // The encoded key must be 16, 24 or 32 bytes; any other length makes init throw, so
            // the method returns "-2".
            byte[] keyBytes = key.getBytes("UTF-8");
            Cipher cipher;
            byte[] encrypted;
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(src.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-2";
    }

    public static String decrypt(String src, String key) {
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decryptedMessage = cipher.doFinal(Base64.decode(src.getBytes(), Base64.NO_WRAP));
            // trim removes leading and trailing characters at or below U+0020 from the decoded
            // text.
            return new String(decryptedMessage, "utf-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-2";
    }

}
