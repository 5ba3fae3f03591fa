/*
 * Runs every Runnable registered under the Modules/Start lookup path with snap.userdir pointed at
 * a temporary folder, then checks that the BIOMASAR and Single-Pol-Coherence-Compensation graph
 * files were written to its graphs subfolder.
 */
package array.rstb.biomass;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.lookup.Lookups;

import static org.junit.Assert.assertTrue;

public class ModuleStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startRunnablesInstallTheGraphs() throws Exception {
        final File userDir = tmp.newFolder("snap");
        System.setProperty("snap.userdir", userDir.getPath());
        try {
            for (Runnable runnable : Lookups.forPath("Modules/Start").lookupAll(Runnable.class)) {
                runnable.run();
            }
        } finally {
            // Cleared in finally so later tests do not see the temporary folder, even when a
            // runnable throws.
            System.clearProperty("snap.userdir");
        }
        assertTrue(new File(userDir, "graphs/BIOMASAR.xml").isFile());
        assertTrue(new File(userDir, "graphs/Single-Pol-Coherence-Compensation.xml").isFile());
    }
}
