/*
 * Computes MD5 digests of a string or a file and renders them as 32 lowercase hex characters.
 * Neither path throws: md5 returns null when MD5 is unavailable, and md5File returns an empty
 * string on any error, such as a missing file. Two separate hex routines produce the same format.
 */
package com.baidu.duphone.encrypt;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f' };

    // 返回字符串的MD5值
    public static String md5(String plainText) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The text is encoded with the platform default charset, so the digest of non-ASCII
            // text depends on that charset.
            messageDigest.update(plainText.getBytes());
            return digestToHex(messageDigest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String digestToHex(MessageDigest messageDigest) {
        StringBuilder md5StrBuff = new StringBuilder();
        byte[] digest = messageDigest.digest();

        for (byte b : digest) {
            // Each value is masked to the range 0 to 15, so Integer.toHexString emits exactly one
            // lowercase digit per nibble.
            md5StrBuff.append(Integer.toHexString((b >> 4) & 0xF));
            md5StrBuff.append(Integer.toHexString(b & 0xF));
        }
        return md5StrBuff.toString();
    }

    // 返回文件md5值
    public static String md5File(String filepath) {
        InputStream fis = null;
        byte[] buffer = new byte[1024];
        int numRead = 0;
        MessageDigest md5;
        try {
            fis = new FileInputStream(filepath);
            md5 = MessageDigest.getInstance("MD5");
            // The file is read 1 KB at a time, and the loop ends when read returns -1 at end of
            // file.
            while ((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            return toHex(md5.digest());
        } catch (Exception e) {
            return "";
        } finally {
            // The stream is closed on every path, including the error return. A failure to close
            // is only printed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The unsigned shift after masking selects the high nibble; for example, 0xA5 maps to
            // 'a' and then '5'.
            ret.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return ret.toString();
    }

}
