/*
 * Checks the four regression fits on small exact data: the simple, logarithmic and exponential
 * fits must recover the coefficients of the line or curve that generated y, and the multiple fit
 * the plane over two X columns. One simple fit is compared with hand-computed goodness-of-fit
 * values, and too few usable samples must throw. In every call y comes before x.
 */
package array.rstb.biomass.gpf.regression;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class RegressionFitsTest {

    private static final double EPS = 1e-9;

    @Test
    public void slrRecoversLine() {
        final SimpleLinearRegression r = new SimpleLinearRegression();
        // y = 2 + 3x at x = 1 to 4, so intercept 2, slope 3 and R² 1.
        r.setValues(new double[]{5, 8, 11, 14}, new double[]{1, 2, 3, 4}, 0, 0);
        assertEquals(2, r.getIntercept(), EPS);
        assertEquals(3, r.getSlope(), EPS);
        assertEquals(1, r.getRSquared(), EPS);
    }

    @Test
    public void logRecoversCurveAndSkipsXAtOrBelowXMin() {
        final double[] x = {2, 3, 5, 9, 1, 0.5};
        final double[] y = new double[x.length];
        for (int i = 0; i < 4; i++) {
            y[i] = 1 + 2 * Math.log(x[i] - 1);
        }
        y[4] = 99;
        y[5] = -99;
        final LogarithmicRegression r = new LogarithmicRegression();
        // The fourth argument is 1, so x of 1 and 0.5, at or below it, must be skipped; their y of
        // 99 and -99 would otherwise spoil the exact fit of y = 1 + 2 log(x - 1).
        r.setValues(y, x, 0, 1);
        assertEquals(1, r.getA(), EPS);
        assertEquals(2, r.getB(), EPS);
        assertEquals(0, r.getRMSE(), EPS);
    }

    @Test
    public void expRecoversCurveAndSkipsYAtOrBelowYMin() {
        final double[] x = {0, 1, 2, 3, 4, 5};
        final double[] y = new double[x.length];
        for (int i = 0; i < 4; i++) {
            y[i] = 10 + 2 * Math.exp(0.5 * x[i]);
        }
        y[4] = 10;
        y[5] = 5;
        final ExponentialRegression r = new ExponentialRegression();
        // The third argument is 10, so y of 10 and 5 must be skipped, leaving y = 10 + 2 exp(0.5x)
        // fitted exactly with zero MAE.
        r.setValues(y, x, 10, 0);
        assertEquals(2, r.getA(), EPS);
        assertEquals(0.5, r.getB(), EPS);
        assertEquals(0, r.getMAE(), EPS);
    }

    @Test
    public void mlrRecoversPlaneWithTwoX() {
        final double[][] x = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {2, 3}};
        final double[] y = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            y[i] = 1 + 2 * x[i][0] - 3 * x[i][1];
        }
        final MultipleLinearRegression r = new MultipleLinearRegression();
        r.setValues(y, x);
        assertEquals(1, r.getIntercept(), EPS);
        assertArrayEquals(new double[]{2, -3}, r.getSlopes(), EPS);
        // The plane fits every sample exactly, so each predicted y equals its observed y.
        assertArrayEquals(y, r.getPredictedY(), EPS);
    }

    @Test
    public void statisticsMatchHandValues() {
        // fit y = 0.5 + 0.8x; residuals -0.3, 0.9, -0.9, 0.3; SSres 1.8, SStot 5, mean y 2.5
        final SimpleLinearRegression r = new SimpleLinearRegression();
        // R² = 1 - 1.8 / 5 = 0.64; adjusted R² = 1 - 0.36 * (4 - 1) / (4 - 2) = 0.46; RMSE =
        // sqrt(1.8 / 4); MAE = (0.3 + 0.9 + 0.9 + 0.3) / 4 = 0.6; CV = RMSE / 2.5.
        r.setValues(new double[]{1, 3, 2, 4}, new double[]{1, 2, 3, 4}, 0, 0);
        assertEquals(0.5, r.getIntercept(), EPS);
        assertEquals(0.8, r.getSlope(), EPS);
        assertEquals(0.64, r.getRSquared(), EPS);
        assertEquals(0.46, r.getAdjustedRSquared(), EPS);
        assertEquals(Math.sqrt(0.45), r.getRMSE(), EPS);
        assertEquals(0.6, r.getMAE(), EPS);
        assertEquals(Math.sqrt(0.45) / 2.5, r.getCV(), EPS);
    }

    @Test
    public void tooFewSamplesThrow() {
        // One sample for the simple fit; for the exponential fit a y minimum of 2 leaves only y =
        // 3; for the multiple fit two samples against three coefficients.
        assertThrows(RuntimeException.class,
                () -> new SimpleLinearRegression().setValues(new double[]{1}, new double[]{1}, 0, 0));
        assertThrows(RuntimeException.class, () -> new ExponentialRegression()
                .setValues(new double[]{1, 2, 3}, new double[]{1, 2, 3}, 2, 0));
        assertThrows(RuntimeException.class, () -> new MultipleLinearRegression()
                .setValues(new double[]{1, 2}, new double[][]{{1, 2}, {3, 5}}));
    }
}
