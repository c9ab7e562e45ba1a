/*
 * Provides DES encryption and decryption of strings with Base64 text output, plus an MD5 hex
 * digest. Both DES methods take the key and the IV from the same eight key bytes produced by trim,
 * so a string only decrypts with the key used to encrypt it. Both return null instead of throwing
 * when anything fails.
 */
package com.ellaria.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密算法
 *
 */
public class EncryptUtils {

    /**
     * 加密
     *
     * @param cryptoString 被加密的字段
     * @param cryptoKey    密匙
     */
    public static String encryptDES(String cryptoString, String cryptoKey) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The key's UTF-8 bytes are cut or zero-padded to exactly eight. Those same bytes are
            // the key material here and the IV below.
            byte[] k8 = trim(cryptoKey.getBytes("UTF-8"), 8);

            DESKeySpec dks = new DESKeySpec(k8);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // key的长度不能够小于8位字节
            SecretKey secretKey = keyFactory.generateSecret(dks);
            IvParameterSpec iv = new IvParameterSpec(k8);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] encryptedData = cipher.doFinal(cryptoString.getBytes("UTF-8"));
            // Base64.DEFAULT inserts line breaks, and decryptDES decodes with the same flag, so
            // the two formats match.
            result = new String(Base64.encode(encryptedData, Base64.DEFAULT));
        } catch (Exception e) {
        }
        // Any exception inside the try, including one caused by a null argument, leaves result
        // null.
        return result;
    }

    /**
     * 解密
     *
     * @param decodeString 被解密的字段
     * @param decodeKey    密匙,必须与加密时候的密匙一致
     */
    public static String decryptDES(String decodeString, String decodeKey) {
        String result = null;
        try {
            byte[] k8 = trim(decodeKey.getBytes("UTF-8"), 8);
            IvParameterSpec iv = new IvParameterSpec(k8);
            // Builds the key straight from the eight bytes, which gives the same effective DES key
            // as the factory path in encryptDES.
            SecretKeySpec skeySpec = new SecretKeySpec(k8, "DES");

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] encryptedPwdBytes = Base64.decode(decodeString, Base64.DEFAULT);
            byte[] decryptedData = cipher.doFinal(encryptedPwdBytes);
            result = new String(decryptedData);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns a new array of exactly size bytes. Shorter input is copied and followed by zeros,
     * and longer input is cut, so a source of bytes a, b, c with size 8 gives a, b, c and five
     * zero bytes.
     */
    public static byte[] trim(byte[] source, int size) {
        byte[] newBytes = new byte[size];
        if (source.length < size) {
            System.arraycopy(source, 0, newBytes, 0, source.length);
        } else {
            System.arraycopy(source, 0, newBytes, 0, size);
        }
        return newBytes;
    }

    /**
     * 给指定字符串按照MD5算法加密
     *
     * @param content 字符串
     * @return 加密后的字符串
     */
    public static String MD5(String content) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(content.getBytes("UTF-8"));
            byte[] digestData = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digestData.length; i++) {
                // Each byte is masked to 0-255 and written as two lowercase hex digits, with a
                // leading zero added to single digits, so the result is 32 characters long; byte
                // 10 becomes "0a".
                if (Integer.toHexString(0xFF & digestData[i]).length() == 1)
                    sb.append("0").append(Integer.toHexString(0xFF & digestData[i]));
                else
                    sb.append(Integer.toHexString(0xFF & digestData[i]));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return result;
        } catch (UnsupportedEncodingException e)
        {
        }
        return result;

    }
}
