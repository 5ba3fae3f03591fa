package array.rstb.biomass.gpf.regression;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

/**
 * Base class of the regression fits: holds the goodness-of-fit statistics.
 */
public abstract class BaseRegression {

    private double rSquared;
    private double adjustedRSquared;
    private double rmse;
    private double mae;
    private double cv;

    /**
     * Ordinary least squares with intercept; returns {b0, b1, ..., bp}.
     * Throws a commons-math exception if there are too few samples.
     *
     * @param y observed values
     * @param x explanatory values as [sample][variable]
     */
    protected static double[] fitOLS(final double[] y, final double[][] x) {
        final OLSMultipleLinearRegression ols = new OLSMultipleLinearRegression();
        ols.newSampleData(y, x);
        return ols.estimateRegressionParameters();
    }

    /**
     * The indices of the samples with values[i] - min > 0, in sample order.
     */
    protected static List<Integer> aboveMin(final double[] values, final double min) {
        final List<Integer> used = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            if (values[i] - min > 0) {
                used.add(i);
            }
        }
        return used;
    }

    /**
     * Computes the statistics from the samples used in the fit.
     *
     * @param y observed values
     * @param yHat predicted values
     * @param p number of explanatory variables
     */
    protected void computeStatistics(final double[] y, final double[] yHat, final int p) {
        final int n = y.length;
        double mean = 0;
        for (double v : y) {
            mean += v;
        }
        mean /= n;
        double ssRes = 0, ssTot = 0, sumAbs = 0;
        for (int i = 0; i < n; i++) {
            final double e = y[i] - yHat[i];
            ssRes += e * e;
            sumAbs += Math.abs(e);
            ssTot += (y[i] - mean) * (y[i] - mean);
        }
        rSquared = 1 - ssRes / ssTot;
        adjustedRSquared = 1 - (1 - rSquared) * (n - 1) / (n - p - 1);
        rmse = Math.sqrt(ssRes / n);
        mae = sumAbs / n;
        cv = rmse / mean;
    }

    public double getRSquared() {
        return rSquared;
    }

    public double getAdjustedRSquared() {
        return adjustedRSquared;
    }

    public double getRMSE() {
        return rmse;
    }

    public double getMAE() {
        return mae;
    }

    public double getCV() {
        return cv;
    }
}
