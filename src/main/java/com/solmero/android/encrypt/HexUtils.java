/*
 * Converts bytes to uppercase hex, two characters per byte with the high nibble first; for example
 * byte -1 masks to 255 and becomes "FF".
 */
package com.solmero.android.encrypt;

public class HexUtils {
  protected final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

  public static String toHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      int v = bytes[j] & 0xFF;
      hexChars[j * 2] = HEX_CHARS[v >>> 4];
      hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
    }
    return new String(hexChars);
  }
}
