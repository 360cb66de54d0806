package it.taldalor.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtility {

    /**
     * Deletes a file, or a folder with all it holds. True when nothing is left at the path.
     */
    public static boolean deleteFileOrFolder(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteFileOrFolder(child);
        return file.delete() || !file.exists();
    }

    public static boolean deleteFileOrFolder(String path) {
        return deleteFileOrFolder(new File(path));
    }

    /**
     * The bytes of all the files under the folder.
     */
    public static long dirSize(File dir) {
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null)
            for (File child : children)
                size += child.isDirectory() ? dirSize(child) : child.length();
        return size;
    }

    public static void writeStringAsFile(String content, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static String readFromFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
