/*
 * Registers a task run when the module starts, installing the graph files from the module's graphs
 * resource folder.
 */
package array.rstb.biomass;

import org.esa.snap.engine_utilities.util.ResourceUtils;
import org.openide.modules.OnStart;

public class rstbBiomassModule  {

    @OnStart
    public static class StartOp implements Runnable {

        @Override
        public void run() {
            // Installing graphs
            ResourceUtils.installGraphs(getClass(), "array/rstb/biomass/graphs/");
        }
    }
}
