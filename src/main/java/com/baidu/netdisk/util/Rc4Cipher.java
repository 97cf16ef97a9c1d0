/*
 * Encrypts a string with RC4, using a key built from a fixed string literal. It returns one byte
 * per char of the input. The state table S is rebuilt on every call, so the same input always
 * gives the same output.
 */
package com.baidu.netdisk.util;

/**
 * RC4 加密算法，只做加密
 *
 */
public class Rc4Cipher {

    public static byte[] encrypt(String sSrc) {
        //密钥编号， 0-255 int型 初始化时 S 从0到255
        int[] S = new int[256];
        //密钥编号
        byte[] K = new byte[256];
        for (int i = 0; i < 256; i++) {
            S[i] = i;
        }
        // The literal is repeated cyclically to fill all 256 key bytes.
        for (short k = 0; k < 256; k++) {
            K[k] = (byte) "YOUR_RC4_KEY".charAt(k % "YOUR_RC4_KEY".length());
        }
        //用于密码加密，int型
        int the = 0;
        // RC4 key scheduling: each S entry is swapped with a position chosen from the running sum
        // of S and key bytes.
        for (int temp = 0; temp < 256; temp++) {
            the = (the + S[temp] + K[temp]) % 256;
            int ext = S[temp];
            S[temp] = S[the];
            S[the] = ext;
        }
        char[] ciphers = sSrc.toCharArray();
        byte[] encryptText = new byte[ciphers.length];
        //用于伪随机算法，int类型
        int x = 0;
        //用于伪随机算法，int类型
        int y = 0;
        //伪随机Gk ，int类型
        int the3 = 0;
        // RC4 output: each char is XORed with the next keystream byte.
        for (short len = 0; len < ciphers.length; len++) {
            x++;
            x = x % 256;
            y = (y + S[x]) % 256;
            int temp2 = S[x];
            S[x] = S[y];
            S[y] = temp2;

            the3 = (S[x] + S[y]) % 256;
            the3 = S[the3];
            int CipherBy = ((int) ciphers[len]) ^ the3;
            // The cast keeps the low eight bits of each XOR result.
            encryptText[len] = (byte) ((char) CipherBy);
        }
        return encryptText;
    }
}
