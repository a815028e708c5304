package com.galvozo.tahiti.security;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts what the API server sends: AES/CBC/PKCS5Padding under the project's key, with the
 * 16-character IV the server sends beside the data.
 */
public class SecurityManager {
    private static final String KEY = "Qm7vT2xLp9RzK4cW8nHs3JdY6bFa1GeU";

    private static SecurityManager sSecurityManager;

    private SecurityManager() {
    }

    public static synchronized SecurityManager getInstance(Context context) {
        if (sSecurityManager == null) {
            sSecurityManager = new SecurityManager();
        }
        return sSecurityManager;
    }

    /**
     * Returns the UTF-8 text, or null when the data can't be decrypted under this key and IV.
     */
    public String decrypt(String base64, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
