/*
 * Extracts every non-directory entry of a zip file into one destination directory, keeping only
 * the last part of each entry's path. The archive is read entry by entry in archive order, and
 * each entry is streamed into a new file.
 */
package ac.util;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks every file entry of a zip into one directory under the entry's bare name.
 */
public class ZipDecompressUtil {
    private final File zip;
    private final String dest;

    /** dest ends with a path separator. */
    public ZipDecompressUtil(File zip, String dest) {
        this.zip = zip;
        this.dest = dest;
    }

    public void unzip() {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    // The output path is dest joined directly to the bare name, so "docs/a.txt"
                    // with dest "/data/x/" is written to "/data/x/a.txt". If two entries share a
                    // bare name, the later entry overwrites the earlier file.
                    try (InputStream in = zipFile.getInputStream(entry);
                         OutputStream out = new FileOutputStream(dest + new File(entry.getName()).getName())) {
                        IOUtils.copy(in, out);
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException, including one when opening the archive, ends the whole loop, and
            // files already written are left in place.
            e.printStackTrace();
        }
    }
}
