package com.valsalia.mdm.relative.utilities;

import com.valsalia.mdm.relative.RelativeApp;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Encryption {

    private Encryption() {
    }

    /**
     * AES/ECB/PKCS5Padding of the UTF-8 text with MdmServerEnv's aesKey, the key the server
     * decrypts with.
     */
    public static byte[] encryptAES(String text) throws GeneralSecurityException {
        byte[] key = MdmServerEnv.get(RelativeApp.getContext()).aesKey.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }
}
