package org.obvolix.browser.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Files of saved pages: written as UTF-8 into the app's files directory and read back by path.
 */
public class FileUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String getFilesDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean writeToFile(String data, String fileName, String dir, Context context) {
        boolean result = false;
        OutputStream out = null;
        try {
            File dirFile = new File(dir);
            if (!dirFile.exists())
                dirFile.mkdirs();
            out = new FileOutputStream(new File(dirFile, fileName));
            out.write(data.getBytes(UTF8));
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * "file:///data/x.html" (as SavedPagesActivity builds it), "file://data/x.html" and
     * "file:/data/x.html" all give "/data/x.html"; text without the "file:" scheme is returned as it is.
     */
    public static String getFilePathFromFileUrl(String fileUrl) {
        if (fileUrl == null || !fileUrl.startsWith("file:"))
            return fileUrl;

        String path = fileUrl.substring("file:".length());
        int i = 0;
        while (i < path.length() && path.charAt(i) == '/')
            i++;
        return "/" + path.substring(i);
    }

    public static boolean fileExists(String filePath) {
        return filePath != null && new File(filePath).isFile();
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String getFileContent(String filePath) {
        String result = null;
        InputStream in = null;
        try {
            File file = new File(filePath);
            byte[] buffer = new byte[(int) file.length()];
            in = new FileInputStream(file);
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0)
                    break;
                read += n;
            }
            result = new String(buffer, 0, read, UTF8);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean deleteFile(String filePath) {
        return filePath != null && new File(filePath).delete();
    }
}
