/*
 * Encrypts data too long for one cipher call. The data is split into pieces of at most
 * fencedBlockSize bytes, and each piece goes through its own doFinal on the already-initialised
 * cipher. The pieces are Base64-encoded and joined with "#". The caller must choose a size the
 * cipher accepts per call, and a receiver must split on "#" and decrypt each piece on its own.
 * Input that fits in one piece produces a single segment with no separator.
 */
package com.baidu.duphone.encrypt;

import android.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public abstract class CipherUtil {

    /**
     * 加密（根据块大小自动分段，结果用"#"分隔，结果使用base 64进行编码）
     *
     * @param cipher
     * @param fencedBlockSize 每段原文的最大字节数
     * @param inBytes
     * @return
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws javax.crypto.ShortBufferException
     */
    public static String encryptChunked(final Cipher cipher, int fencedBlockSize, byte[] inBytes) throws IllegalBlockSizeException,
            BadPaddingException, ShortBufferException {
        int index = 0;
        final StringBuffer result = new StringBuffer();
        byte[] encryptedBytes;

        if (inBytes.length <= fencedBlockSize) {
            encryptedBytes = cipher.doFinal(inBytes);
            result.append(new String(Base64.encode(encryptedBytes, Base64.DEFAULT)));

        } else {

            // The loop stops once the remainder is no larger than the piece size, so the final
            // piece is never empty. Example: 250 bytes with size 117 gives loop pieces at 0 and
            // 117, then a final 16-byte piece starting at 234.
            for (; index + fencedBlockSize < inBytes.length; index += fencedBlockSize) {
                encryptedBytes = cipher.doFinal(inBytes, index, fencedBlockSize);
                result.append(new String(Base64.encode(encryptedBytes, Base64.DEFAULT)) + "#");

            }

            encryptedBytes = cipher.doFinal(inBytes, index, inBytes.length - index);
            result.append(new String(Base64.encode(encryptedBytes, Base64.DEFAULT)));
        }

        return result.toString();
    }
    
}
