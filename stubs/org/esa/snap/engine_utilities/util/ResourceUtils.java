// Stand-in for SNAP Engine (SNAP is not served by any registry here): the SNAP user folder and the
// installation of a module's bundled graph files into its graphs folder.
package org.esa.snap.engine_utilities.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The SNAP user folder: the system property snap.userdir, else ~/.snap.
     */
    public static File getApplicationUserDir() {
        return new File(System.getProperty("snap.userdir", System.getProperty("user.home") + File.separator + ".snap"));
    }

    public static File getGraphFolder() {
        return new File(getApplicationUserDir(), "graphs");
    }

    /**
     * Copies every file under the resource folder (from the classes folder or the jar that holds the class)
     * into the user's graphs folder, keeping the files' paths below the resource folder.
     */
    public static void installGraphs(final Class callingClass, final String path) {
        final Path target = getGraphFolder().toPath();
        try {
            final Path source = Paths.get(callingClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(source)) {
                final Path folder = source.resolve(path);
                if (!Files.isDirectory(folder)) {
                    return;
                }
                try (Stream<Path> files = Files.walk(folder)) {
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        final Path dest = target.resolve(folder.relativize(file).toString());
                        Files.createDirectories(dest.getParent());
                        Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } else {
                try (JarFile jar = new JarFile(source.toFile())) {
                    final Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        final JarEntry entry = entries.nextElement();
                        if (entry.isDirectory() || !entry.getName().startsWith(path)) {
                            continue;
                        }
                        final Path dest = target.resolve(entry.getName().substring(path.length()));
                        Files.createDirectories(dest.getParent());
                        try (InputStream in = jar.getInputStream(entry)) {
                            Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            System.err.println("Unable to install graphs: " + e.getMessage());
        }
    }
}
