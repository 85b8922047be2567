/*
 * Encrypts text with an RSA public key read from a resource file and returns the ciphertext as
 * uppercase hex. setRsaFile names the file and loads the key. encrypt reloads the key if it is
 * missing, then calls rsaEncrypt to run RSA with PKCS#1 padding. The file name and parsed key are
 * static and shared by every caller. Failures are logged and turned into an empty string, except
 * calling encrypt before a file is set.
 */
package com.solmero.android.encrypt;

import android.text.TextUtils;
import android.util.Base64;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.FileUtil;
import com.solmero.android.common.utils.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptUtils {
  //加密公钥
  private static PublicKey publicKey;

  private static String keyFile = "";

  public static void setRsaFile(String rsaFile) {
    // Reloads only when the name changes, so passing the same name again keeps the key already
    // parsed.
    if (!EncryptUtils.keyFile.equals(rsaFile)) {
      EncryptUtils.keyFile = rsaFile;
      publicKey = loadPublicKey();
    }
  }

  public static String encrypt(String plainText) {
    if (TextUtils.isEmpty(plainText)) {
      return "";
    }
    if (TextUtils.isEmpty(keyFile)) {
      throw new NullPointerException("Please set rsa file first!");
    }
    // Covers a key whose earlier load failed, retrying the read on each call until one succeeds.
    if (publicKey == null || publicKey.getEncoded() == null) {
      publicKey = loadPublicKey();
    }

    if (publicKey != null) {
      try {
        byte[] plainBytes = plainText.getBytes("UTF-8");
        return HexUtils.toHex(rsaEncrypt(publicKey.getEncoded(), plainBytes));
      } catch (Exception e) {
        Log.debug("EncryptUtils", "encryptDatas throw exception " + e.toString());
      }
    }
    return "";
  }

  private static PublicKey loadPublicKey() {
    // The resource holds the key as Base64 of an X.509-encoded public key; a key spec the factory
    // rejects is logged and gives null.
    String publicKeyStr = FileUtil.readFile(AppContext.getContext().getResources(), keyFile);
    try {
      X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKeyStr, Base64.DEFAULT));
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      //取公钥匙对象
      return keyFactory.generatePublic(keySpec);
    } catch (NoSuchAlgorithmException e) {
      Log.debug("EncryptUtils", "generatePublicKey throw NoSuchAlgorithmException " + e.toString());
    } catch (InvalidKeySpecException e) {
      Log.debug("EncryptUtils", "generatePublicKey throw InvalidKeySpecException " + e.toString());
    }
    return null;
  }

  private static byte[] rsaEncrypt(byte[] key, byte[] plainText)
    throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException,
    BadPaddingException, IllegalBlockSizeException {
    KeySpec keySpec = new X509EncodedKeySpec(key);
    KeyFactory kf = KeyFactory.getInstance("RSA");
    PublicKey pub = kf.generatePublic(keySpec);
    // PKCS#1 padding limits one call to the key's byte length minus 11 bytes of input, for example
    // 245 bytes for a 2048-bit key; longer text makes doFinal throw, and encrypt logs it.
    Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, pub);
    return cipher.doFinal(plainText);
  }
}
