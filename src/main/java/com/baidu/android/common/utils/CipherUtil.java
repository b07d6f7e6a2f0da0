/*
 * Runs a Cipher over the input in chunks of at most bloc bytes, with a separate doFinal for each
 * chunk. Each chunk's output is Base64-encoded, and the pieces are joined with "#". Example: bloc
 * 117 and 300 input bytes give chunks of 117, 117 and 66, so the result is three Base64 strings
 * with two "#" between them.
 */
package com.baidu.android.common.utils;

import android.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Cipher 相关的工具类
 * 
 */
public abstract class CipherUtil {

    /*
     * 每次最多处理 bloc 字节的数据，超过时分块处理，
     * 各块的 Base64 结果之间用分隔符"#"连接
     */
    public static String doFinalBase64Blocks(Cipher cipher, int bloc, byte[] encodeData)
            throws IllegalBlockSizeException, BadPaddingException, ShortBufferException {
        String cipherText = null;
        StringBuffer sb = new StringBuffer();
        // 小于或等于 bloc 直接处理
        if (encodeData.length <= bloc) {
            // Flag 0 is Base64.DEFAULT, which wraps lines, so each encoded piece may contain
            // newlines.
            byte[] encrypted = cipher.doFinal(encodeData);
            String enc = new String(Base64.encode(encrypted, 0));
            cipherText = sb.append(enc).toString();
        } else {
            int offset = 0;
            /*
             * 超过 bloc 字节，需要分块处理
             */
            while (offset + bloc < encodeData.length) {
                byte[] encrypted = cipher.doFinal(encodeData, offset, bloc);
                String enc = new String(Base64.encode(encrypted, 0));
                sb.append(enc + "#");
                offset += bloc;
            }
            // The remainder, 1 to bloc bytes, is encoded without a trailing "#".
            byte[] lastBlock = cipher.doFinal(encodeData, offset, encodeData.length - offset);
            String lastBlockEnc = new String(Base64.encode(lastBlock, 0));
            cipherText = sb.append(lastBlockEnc).toString();
        }
        return cipherText;
    }

}
