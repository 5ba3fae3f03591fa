package array.rstb.biomass.gpf.regression;

import java.util.List;

/**
 * Exponential regression y = yMin + a * exp(b * x), fitted as ln(y - yMin) = ln(a) + b * x.
 */
public class ExponentialRegression extends BaseRegression {

    private double a;
    private double b;

    /**
     * Fits the curve on the samples with y - yMin > 0; xMin is not used by this fit.
     */
    public void setValues(final double[] y, final double[] x, final double yMin, final double xMin) {
        final List<Integer> used = aboveMin(y, yMin);
        final int n = used.size();
        final double[] ys = new double[n];
        final double[] lnY = new double[n];
        final double[][] xs = new double[n][1];
        for (int k = 0; k < n; k++) {
            ys[k] = y[used.get(k)];
            lnY[k] = Math.log(ys[k] - yMin);
            xs[k][0] = x[used.get(k)];
        }
        final double[] beta = fitOLS(lnY, xs);
        a = Math.exp(beta[0]);
        b = beta[1];
        final double[] yHat = new double[n];
        for (int k = 0; k < n; k++) {
            yHat[k] = yMin + a * Math.exp(b * xs[k][0]);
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
