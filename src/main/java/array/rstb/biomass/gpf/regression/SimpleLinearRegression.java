package array.rstb.biomass.gpf.regression;

/**
 * Simple linear regression y = intercept + slope * x.
 */
public class SimpleLinearRegression extends BaseRegression {

    private double intercept;
    private double slope;

    /**
     * Fits the line; yMin and xMin are not used by this fit.
     */
    public void setValues(final double[] y, final double[] x, final double yMin, final double xMin) {
        final double[][] xs = new double[x.length][];
        for (int i = 0; i < x.length; i++) {
            xs[i] = new double[]{x[i]};
        }
        final double[] beta = fitOLS(y, xs);
        intercept = beta[0];
        slope = beta[1];
        final double[] yHat = new double[y.length];
        for (int i = 0; i < y.length; i++) {
            yHat[i] = intercept + slope * x[i];
        }
        computeStatistics(y, yHat, 1);
    }

    public double getIntercept() {
        return intercept;
    }

    public double getSlope() {
        return slope;
    }
}
