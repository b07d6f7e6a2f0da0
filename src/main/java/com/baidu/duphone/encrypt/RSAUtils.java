/*
 * Encrypts text with an RSA public key supplied as Base64 X.509 data and PKCS#1 v1.5 padding. It
 * returns the "#"-joined Base64 pieces built by CipherUtil. The UTF-8 bytes are cut into 117-byte
 * pieces, which fits a 1024-bit key: its 128-byte block loses 11 bytes to padding. Any failure
 * inside encrypt, such as a malformed key, yields null instead of an exception, so callers must
 * check the result.
 */
package com.baidu.duphone.encrypt;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * 用于RSA加密的类，
 * <p/>
 * 这里使用的是“RSA/ECB/PKCS1Padding” 填充方式。
 */
public class RSAUtils {


    /**
     * A Base64 key that callers can pass as publixKey. Its embedded \r separators are whitespace
     * that the decoder skips.
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDPTyfdQx1AtM4wc5Iskpt67LQq\r" +
            "6NVuoUNb4FPdR/FMPkYCkkzWaM86iR19v6IM+eNBA+2KhOE0ptlNsjG3D2W1pooC\r" +
            "fK0A2E+wqEsKuqdlQ4I0Gwr6ieqMdc6E2MTCQ8Ux8atzUvwg/pfxfue9w419CDyK\r" +
            "saWwwquVHJvvzpT3XQIDAQAB";

    public static final String RSA_ALGORITHM = "RSA";

    public static String encrypt(String plaintextValue, final String publixKey)
            throws NoSuchAlgorithmException,
            InvalidKeySpecException, InvalidKeyException, SignatureException,
            UnsupportedEncodingException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, ShortBufferException {
        String encryptedValue = null;
        try {
            final PublicKey publicKey = generatePublicKey(RSA_ALGORITHM, publixKey);
            // With RSA, ECB only means that each doFinal call encrypts one block; the chunking is
            // done in CipherUtil.
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            encryptedValue = CipherUtil.encryptChunked(cipher, 117, plaintextValue.getBytes("UTF-8"));
        } catch (Exception e) {
        }

        return encryptedValue;
    }

    /**
     * Creates a public key from a Base64 encoded X.509 key.
     *
     * @param algorithm ie "RSA"
     * @param key       Base64 encoded X.509 public key
     * @return the decoded PublicKey
     * @throws NoSuchAlgorithmException
     * @throws Exception
     */
    private static PublicKey generatePublicKey(final String algorithm, final String key) throws NoSuchAlgorithmException, Exception {
        final byte[] byteText = android.util.Base64.decode(key, android.util.Base64.DEFAULT);
        final X509EncodedKeySpec pubX509 = new X509EncodedKeySpec(byteText);
        final KeyFactory fact = KeyFactory.getInstance(algorithm);

        // generatePublic throws InvalidKeySpecException for bytes that are not a valid key of this
        // algorithm, and encrypt turns that into a null result.
        return fact.generatePublic(pubX509);
    }


}
