/*
 * Encrypts strings with a password. The password bytes seed a SHA1PRNG generator, which yields a
 * 128-bit AES key. The text is then encrypted with the provider's default AES transformation, and
 * the ciphertext travels as uppercase hex. decrypt rebuilds the key the same way, so it depends on
 * the generator giving the same bytes for the same seed. The hex helpers are public and also
 * convert plain text to and from hex.
 */
package com.baidu.duphone.encrypt;

import android.os.Build;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /**
     * From this API level the generator is requested by name from the "Crypto" provider. Older
     * levels take whatever provider supplies SHA1PRNG.
     */
    private static final int MIN_SDK_CRYPTO_PROVIDER = 17;


    /**
     * 通过AES加密，对加密结果中的2进制数据进行16进制编码。
     *
     * @param key     加密用密钥
     * @param content 原文
     * @return 加密后的字符串
     */
    public static String encrypt(String key, String content) throws Exception {
        // The key and the content are both encoded with the platform default charset through
        // getBytes.
        byte[] keyData = generateAesKey(key.getBytes());
        byte[] encryptedBytes = aesEncrypt(keyData, content.getBytes());

        return bytesToHex(encryptedBytes);
    }


    /**
     * 通过AES解密，输入的加密字符串会被作为16进制字符串来处理。
     *
     * @param key            加密用密钥
     * @param encryptedBytes 加密后的字符串
     * @return 解密后的原文
     */
    public static String decrypt(String key, String encryptedBytes) throws Exception {
        byte[] keyData = generateAesKey(key.getBytes());
        // The hex is decoded before decryption, and the text is rebuilt with the default charset,
        // so both ends must use the same one.
        byte decryptedBsgiytes[] = aesDecrypt(keyData, hexToBytes(encryptedBytes));

        return new String(decryptedBsgiytes);
    }

    /**
     * 以密码为种子，通过SHA1PRNG随机数生成器生成128位AES密钥。
     *
     * @param password
     * @return aes密钥
     */
    private static byte[] generateAesKey(byte[] password) throws Exception {

        final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        final SecureRandom random;
        if (Build.VERSION.SDK_INT >= MIN_SDK_CRYPTO_PROVIDER){
            random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            random = SecureRandom.getInstance("SHA1PRNG");
        }
        // The seed is set before the generator produces any output, so the key is derived from the
        // password bytes.
        random.setSeed(password);
        keyGen.init(128, random);
        SecretKey aesKey = keyGen.generateKey();
        return aesKey.getEncoded();
    }

    /**
     * AES加密。
     *
     * @param key       AES密钥
     * @param clearText 原文
     * @return
     */
    private static byte[] aesEncrypt(byte[] key, byte[] clearText) throws Exception {

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        // Plain "AES" leaves mode and padding to the provider default. aesDecrypt asks for the
        // same string, so both sides agree.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

        return cipher.doFinal(clearText);
    }

    /**
     * AES解密。
     *
     * @param key           AES密钥
     * @param encryptedText 加密后的字符串
     * @return
     */
    private static byte[] aesDecrypt(byte[] key, byte[] encryptedText) throws Exception {

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

        return cipher.doFinal(encryptedText);
    }

    /**
     * 生成2进制数据对应的16进制字符串。
     *
     * @param bytesInString 源字串
     * @return
     */
    public static String toHex(String bytesInString) {
        // The hex is taken over the default-charset bytes; for example, "A" gives "41".
        byte[] hedStringBytes = bytesInString.getBytes();

        return bytesToHex(hedStringBytes);
    }

    /**
     * 解析16进制字符串对应的2进制数据。
     *
     * @param hexInString 源字串
     * @return
     */
    public static String fromHex(String hexInString) {
        byte[] texByte = hexToBytes(hexInString);

        // The reverse of toHex. Decoded bytes are turned into text with the default charset.
        return new String(texByte);
    }

    /**
     * 解析16进制字符串对应的2进制数据。
     *
     * @param hexInString 源字串
     * @return
     */
    public static byte[] hexToBytes(String hexInString) {
        // Two characters make one byte, and an odd trailing character is dropped; for example,
        // "ABC" gives the single byte 0xAB.
        int tableLen = hexInString.length() / 2;
        byte retByte[] = new byte[tableLen];

        for (int i = 0; i < tableLen; i++) {
            // Each pair is parsed as an int before the low byte is taken, so "FF" becomes -1
            // instead of failing. A non-hex pair throws NumberFormatException.
            retByte[i] = Integer.valueOf(hexInString.substring(i * 2, i * 2 + 2), 16).byteValue();
        }

        return retByte;
    }

    /**
     * 生成2进制数据对应的16进制字符串。
     *
     * @param buffer 源字串
     * @return
     */
    public static String bytesToHex(byte[] buffer) {
        // A null buffer yields an empty string rather than an exception.
        if (null == buffer) {
            return "";
        } else {
            final StringBuffer sb = new StringBuffer(buffer.length * 2);
            for (int i = 0; i < buffer.length; ++i) {
                appendHexByte(sb, buffer[i]);
            }

            return sb.toString();
        }
    }

    private static final String HEX_CHARS = "0123456789ABCDEF";

    private static void appendHexByte(StringBuffer sb, byte b) {
        // The shift sign-extends negative bytes, but the 0x0f mask keeps only the high nibble. For
        // example, (byte)0xA5 is -91, -91 >> 4 is -6, and masking gives 10, so the output is "A5".
        sb.append(HEX_CHARS.charAt((b >> 4) & 0x0f)).append(HEX_CHARS.charAt(b & 0x0f));
    }
    
}
