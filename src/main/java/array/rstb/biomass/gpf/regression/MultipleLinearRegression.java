package array.rstb.biomass.gpf.regression;

import java.util.Arrays;

/**
 * Multiple linear regression y = intercept + sum of slopes[j] * x[j].
 */
public class MultipleLinearRegression extends BaseRegression {

    private double intercept;
    private double[] slopes;
    private double[] predictedY;

    /**
     * Fits the plane.
     *
     * @param y observed values
     * @param x explanatory values as [sample][variable]
     */
    public void setValues(final double[] y, final double[][] x) {
        final double[] beta = fitOLS(y, x);
        intercept = beta[0];
        slopes = Arrays.copyOfRange(beta, 1, beta.length);
        predictedY = new double[y.length];
        for (int i = 0; i < y.length; i++) {
            double v = intercept;
            for (int j = 0; j < slopes.length; j++) {
                v += slopes[j] * x[i][j];
            }
            predictedY[i] = v;
        }
        computeStatistics(y, predictedY, slopes.length);
    }

    public double getIntercept() {
        return intercept;
    }

    public double[] getSlopes() {
        return slopes;
    }

    /**
     * Returns the predicted y, one per sample in input order.
     */
    public double[] getPredictedY() {
        return predictedY;
    }
}
