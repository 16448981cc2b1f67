/*
 * Encrypts request bodies and decrypts byte arrays with AES in CBC mode without padding, using a
 * key and IV built inside each call. encrypt first zero-fills the input up to a multiple of 16
 * bytes, because NoPadding accepts only whole 16-byte blocks.
 */
package com.melmenia.smartsecurity.service;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataSecurity {

    public static byte[] encrypt(byte[] plaintext) throws Exception {
        int inputLen;
        byte[] buffer;
        buffer = construct16TimesBytes(plaintext);//补位
        inputLen = buffer.length;
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        byte[] aesKeyData = "AES_KEY_16_BYTES".getBytes();
        SecretKeySpec myKey = new SecretKeySpec(aesKeyData, "AES");
        c.init(Cipher.ENCRYPT_MODE, myKey, new IvParameterSpec(new byte[]{0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));

        return c.doFinal(buffer, 0, inputLen);
    }

    private static byte[] construct16TimesBytes(byte[] plaintext){
        byte[] newByte;
        // E.g. 20 bytes: remainder 4, new length 20-4+16 = 32, and bytes 20..31 stay 0. A length
        // of 32 comes back as the same array.
        int remainder = plaintext.length%16;
        if(remainder%16 != 0){
            int len = plaintext.length-remainder+16;
            newByte = new byte[len];
            for(int index = 0, loopLen = plaintext.length; index<loopLen; index++){
                newByte[index] = plaintext[index];
            }
            return newByte;
        }
        return plaintext;
    }

    /**
     * Input length must be a multiple of 16 or doFinal throws IllegalBlockSizeException; any zero
     * fill added by encrypt stays in the result.
     */
    public static byte[] decrypt(byte[] ciphertext) throws Exception{
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        int inputLen = ciphertext.length;

        //AES_KEY
        byte[] aesKeyData = "AES_KEY_16_BYTES".getBytes();
        SecretKeySpec myKey = new SecretKeySpec(aesKeyData, "AES");
        c.init(Cipher.DECRYPT_MODE, myKey, new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
        return c.doFinal(ciphertext, 0, inputLen);
    }


}
