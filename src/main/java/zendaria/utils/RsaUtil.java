/*
 * Converts data to and from RSA PKCS#1 ciphertext by splitting it into cipher-sized blocks.
 * parsePublicKey builds the key from Base64 X.509 bytes. encrypt returns the Base64 of the joined
 * ciphertext blocks, and decrypt takes that Base64 text back to plaintext. Every failure is logged
 * and returns null instead of throwing.
 */
package zendaria.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    public static RSAPublicKey parsePublicKey(String publicKey) {
        RSAPublicKey key;
        try {
            byte[] keyBytes = Base64.decode(publicKey.getBytes(), Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

            // The cast to RSAPublicKey fails for a non-RSA key; the catch then logs it and returns
            // null.
            key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(keySpec);
        } catch (Exception e) {
            Logger.log("[-]\t" + e.toString());
            key = null;
        }

        return key;
    }

    public static byte[] encrypt(Key key, byte[] data) {
        byte[] encrypted;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            int blockSize = cipher.getBlockSize();
            // Rounds up the block count, e.g. 250 bytes with blockSize 117 gives 2 full blocks
            // plus 16 bytes, so 3.
            int blockCount = data.length % blockSize != 0 ?
                    data.length / blockSize + 1 : data.length / blockSize;
            int outputBlockSize = cipher.getOutputSize(data.length);

            byte[] temp = new byte[blockCount * outputBlockSize];
            // Each doFinal writes one ciphertext block at its own slot; for 250 bytes, i=0 and i=1
            // take 117 bytes each, i=2 takes the last 16, and i=3 stops.
            for (int i = 0; data.length - i * blockSize > 0; i++) {
                if (data.length - i * blockSize > blockSize) {
                    cipher.doFinal(data, i * blockSize, blockSize, temp, i * outputBlockSize);
                } else {
                    cipher.doFinal(data, i * blockSize, data.length - i * blockSize, temp, i * outputBlockSize);
                }
            }

            // decrypt expects this Base64 text as its input.
            encrypted = Base64.encode(temp, Base64.DEFAULT);
        } catch (Exception e) {
            Logger.log("[-]\t" + e.toString());
            encrypted = null;
        }

        return encrypted;
    }

    public static byte[] decrypt(Key key, String data) {
        byte[] decrypted;
        try {
            byte[] temp = Base64.decode(data.getBytes(), Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            int blockSize = cipher.getBlockSize();
            int i = 0;
            ByteArrayOutputStream stream = new ByteArrayOutputStream(64);
            // Only chunks strictly larger than one block stay in the loop, so the final chunk,
            // even an exact full block, is handled below.
            for (; temp.length - i * blockSize > blockSize; i++) {
                stream.write(cipher.doFinal(temp, i * blockSize, blockSize));
            }
            stream.write(cipher.doFinal(temp, i * blockSize, temp.length - i * blockSize));
            decrypted = stream.toByteArray();
        } catch (Exception e) {
            Logger.log("[-]\t" + e.toString());
            decrypted = null;
        }
        return decrypted;
    }
}
