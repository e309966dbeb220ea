package com.player.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's content, as lower-case hex.
 */
public class Md5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * @return the hex digest, or null when the file cannot be read
     */
    public static String getFileMd5(String filePath) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] md5 = digest.digest();
            char[] out = new char[md5.length * 2];
            for (int i = 0; i < md5.length; i++) {
                out[i * 2] = HEX[(md5[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[md5[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            DLog.e("Md5Util", e);
        } catch (IOException e) {
            DLog.e("Md5Util", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}
