package array.rstb.biomass;

import org.esa.snap.engine_utilities.util.ResourceUtils;

public class rstbBiomassModule  {

    /**
     * Installs the graph files bundled under array/rstb/biomass/graphs/ when run.
     */
    public static class StartOp implements Runnable {

        @Override
        public void run() {
            // Installing graphs
            ResourceUtils.installGraphs(getClass(), "array/rstb/biomass/graphs/");
        }
    }
}
