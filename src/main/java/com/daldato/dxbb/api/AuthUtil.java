/*
 * Encrypts request JSON with triple DES in CBC mode, using a timestamp as the IV, and wraps the
 * result for sending. encryptRequest stamps the current time and encrypts the JSON text with a
 * fixed secret. It returns an object holding the Base64 cipher text under msg and the time under
 * createTime. decrypt reverses encrypt only when given the same secret and that same createTime.
 * Cipher setup failures surface as SecurityException.
 */
package com.daldato.dxbb.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthUtil {

    public static JSONObject encryptRequest(JSONObject jsonObject) throws JSONException {
        JSONObject result = null;

        try {
            long createTime = System.currentTimeMillis();
            // The same createTime is both the IV source and the value sent alongside, so the
            // receiver can rebuild the IV.
            String encryptedStr = encrypt("YOUR_SIGN_SECRET_PLACEHOLDER", createTime, jsonObject.toString());
            result = new JSONObject();
            result.put("msg", encryptedStr);
            result.put("createTime", createTime);
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null instead of an exception when the wrapper object cannot be built.
            result = null;
        }

        return result;
    }


    /**
     * Returns an empty string if UTF-8 is unsupported; cipher errors are not caught here and
     * propagate as SecurityException.
     */
    public static String encrypt(String secret, long createTime, String plainText) {
        String result = "";

        try {
            byte[] iv = longToBytes(createTime);
            byte[] bytes = desEncrypt(secret.getBytes("utf-8"), iv, plainText.getBytes("utf-8"));
            // DEFAULT flags insert line breaks into long output; decrypt decodes with the same
            // flags.
            result = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }


    public static String decrypt(String secret, long createTime, String cipherText) throws UnsupportedEncodingException {
        byte[] iv = longToBytes(createTime);
        byte[] bytes = Base64.decode(cipherText, Base64.DEFAULT);
        byte[] data = desDecrypt(secret.getBytes("utf-8"), iv, bytes);
        return new String(data, "utf-8");
    }


    private static byte[] desEncrypt(byte[] keyBytes, byte[] iv, byte[] plainText) {
        try {
            Cipher desCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            // The key spec reads the first 24 bytes of keyBytes and rejects shorter keys, which
            // ends up as a SecurityException.
            DESedeKeySpec spec = new DESedeKeySpec(keyBytes);

            // CBC with a 64-bit block needs an 8-byte IV, which longToBytes supplies.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKey key = keyFactory.generateSecret(spec);
            desCipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
            return desCipher.doFinal(plainText);
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }


    private static byte[] desDecrypt(byte[] keyBytes, byte[] iv, byte[] plainText) {
        try {
            Cipher desCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            DESedeKeySpec spec = new DESedeKeySpec(keyBytes);

            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKey key = keyFactory.generateSecret(spec);
            desCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            return desCipher.doFinal(plainText);
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }


    private static byte[] longToBytes(long v) {
        // Writes the long as 8 big-endian bytes; e.g. 1 becomes 00 00 00 00 00 00 00 01, and 256
        // becomes 00 00 00 00 00 00 01 00.
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putLong(v);
        return bb.array();
    }
}
