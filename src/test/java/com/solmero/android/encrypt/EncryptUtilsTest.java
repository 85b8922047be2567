package com.solmero.android.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * The form fields the app encrypts at its start-up key open with the replacement server's
 * private key.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptUtilsTest {

    @Test
    public void fieldsEncryptedByTheAppDecryptWithTheServersKey() throws Exception {
        String hex = EncryptUtils.encrypt("Secret123");

        assertTrue(hex, hex.matches("[0-9A-F]{512}"));
        assertEquals("Secret123", decrypt(hex));
        // A new padding each time, so equal passwords don't look alike on the wire.
        assertTrue(!hex.equals(EncryptUtils.encrypt("Secret123")));
        assertEquals("", EncryptUtils.encrypt(""));
    }

    private static String decrypt(String hex) throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get("stubs/server/data/rsa_private_key.pem")),
                StandardCharsets.US_ASCII);
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
