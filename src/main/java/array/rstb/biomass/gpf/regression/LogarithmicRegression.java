package array.rstb.biomass.gpf.regression;

import java.util.List;

/**
 * Logarithmic regression y = a + b * ln(x - xMin).
 */
public class LogarithmicRegression extends BaseRegression {

    private double a;
    private double b;

    /**
     * Fits the curve on the samples with x - xMin > 0; yMin is not used by this fit.
     */
    public void setValues(final double[] y, final double[] x, final double yMin, final double xMin) {
        final List<Integer> used = aboveMin(x, xMin);
        final int n = used.size();
        final double[] ys = new double[n];
        final double[][] lnX = new double[n][1];
        for (int k = 0; k < n; k++) {
            ys[k] = y[used.get(k)];
            lnX[k][0] = Math.log(x[used.get(k)] - xMin);
        }
        final double[] beta = fitOLS(ys, lnX);
        a = beta[0];
        b = beta[1];
        final double[] yHat = new double[n];
        for (int k = 0; k < n; k++) {
            yHat[k] = a + b * lnX[k][0];
        }
        computeStatistics(ys, yHat, 1);
    }

    public double getA() {
        return a;
    }

    public double getB() {
        return b;
    }
}
