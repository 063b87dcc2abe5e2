package ac.util;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip under their bare names (flat). Missing files and repeated names are
 * left out.
 */
public class ZipCompressUtil {
    private final File[] files;
    private final File zip;

    public ZipCompressUtil(File[] files, File zip) {
        this.files = files;
        this.zip = zip;
    }

    public void zip() {
        Set<String> names = new HashSet<>();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                if (file != null && file.isFile() && names.add(file.getName())) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    try (FileInputStream in = new FileInputStream(file)) {
                        IOUtils.copy(in, out);
                    }
                    out.closeEntry();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
