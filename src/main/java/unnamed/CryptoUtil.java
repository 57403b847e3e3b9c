/*
 * Encrypts and decrypts bytes with AES using a transformation, key and IV supplied by the caller,
 * converting to and from Base64 at the edges.
 */
package unnamed;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the given transformation, key and IV. The encrypted bytes travel as Base64 text
 * (no line breaks). Both methods return null when the cipher fails.
 */
public class CryptoUtil {

    public static byte[] encrypt(byte[] data, byte[] key, String transformation, byte[] iv) {
        // The key length picks the AES variant: 16, 24 or 32 bytes. Any other length fails in
        // init, and null is returned.
        byte[] encrypted = aes(data, key, transformation, iv, Cipher.ENCRYPT_MODE);
        return encrypted == null ? null : Base64.encode(encrypted, Base64.NO_WRAP);
    }

    public static byte[] decrypt(byte[] base64Data, byte[] key, String transformation, byte[] iv) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
        // here.
        return aes(Base64.decode(base64Data, Base64.NO_WRAP), key, transformation, iv, Cipher.DECRYPT_MODE);
    }

    private static byte[] aes(byte[] data, byte[] key, String transformation, byte[] iv, int mode) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // Every call passes an IV, so the transformation must name a mode that takes one, such
            // as CBC.
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
