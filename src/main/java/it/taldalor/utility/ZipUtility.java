/*
 * Extracts a zip archive into the folder that holds it, streaming each entry into its own file and
 * stopping at the first entry whose resolved path leaves that folder.
 */
package it.taldalor.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtility {

    /**
     * Unpacks folder + zipName into folder (which ends with a slash). False when the zip can't be read
     * or an entry would land outside the folder.
     */
    public static boolean unpackZip(String folder, String zipName) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(folder + zipName))) {
            // The trailing separator makes the prefix check refuse a sibling such as /data/issues2
            // when the root is /data/issues.
            String root = new File(folder).getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // Canonical paths resolve ".." segments, so an entry named ../x fails here; files
                // already written stay in place.
                if (!target.getCanonicalPath().startsWith(root))
                    return false;
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A zip may list a file without a folder entry for it, so its parents are made
                // here.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    // read gives -1 at the end of the current entry, not of the archive, so the
                    // outer loop moves on.
                    while ((read = zip.read(buffer)) != -1)
                        out.write(buffer, 0, read);
                }
            }
            return true;
        } catch (IOException e) {
            DSLog.e("ZipUtility", "Errore unzip " + zipName + ": " + e.getMessage());
            return false;
        }
    }
}
