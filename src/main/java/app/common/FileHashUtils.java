/*
 * Computes a file's MD5 as lowercase hex by streaming the file through a digest in 8 KB chunks.
 */
package app.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHashUtils {

    /**
     * 文件的md5（小写十六进制），读取失败返回null
     */
    public static String md5(File file) {
        // Any failure, such as a missing file or an unavailable algorithm, is caught below and
        // yields null, so callers cannot tell errors apart.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so each of the 16 digest bytes gives two characters
                // and the result is 32 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
