// Stand-in for the maker's framework (not to be had here): writes a bundled file out to disk.
package com.evvalia.resources.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class ConfigUtil {
    private ConfigUtil() {
    }

    public static void load(File file, InputStream content) throws IOException {
        if (content == null) throw new IOException("nothing bundled for " + file.getName());
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (content) {
            Files.copy(content, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
