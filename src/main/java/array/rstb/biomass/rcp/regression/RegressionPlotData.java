package array.rstb.biomass.rcp.regression;

import array.rstb.biomass.gpf.regression.BaseRegression;
import array.rstb.biomass.gpf.regression.ExponentialRegression;
import array.rstb.biomass.gpf.regression.LogarithmicRegression;
import array.rstb.biomass.gpf.regression.MultipleLinearRegression;
import array.rstb.biomass.gpf.regression.SimpleLinearRegression;

import com.bc.ceres.core.Assert;
import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.glevel.MultiLevelImage;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CancellationException;

import javax.media.jai.ROI;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Mask;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductNodeGroup;
import org.esa.snap.core.datamodel.RasterDataNode;
import org.esa.snap.engine_utilities.db.CommonReaders;
import org.esa.snap.rcp.SnapApp;

/**
 * Data for the regression plot.
 * Performs actual regression.
 */
public class RegressionPlotData {

    private String title; // optional title for plot

    private final File[] files; // file list (maybe empty if products are open)
    private final Product[] productList; // product list

    // data
    private Band yBand = null;
    private Band[] xBands = null;
    private double yMin;
    private double yMax;
    private double[] xMins;
    private double[] xMaxs;

    // current plot data
    private Band yPlotBand = null;
    private Band xPlotBand = null;
    private double yPlotMin;
    private double yPlotMax;
    private double xPlotMin;
    private double xPlotMax;

    private double[] yPlotValues = null; // null for single-variable regressions
    private double[] xPlotValues = null;

    // roi mask
    private Mask roiMask = null;

    /**
     * Inner class for y values and x values, used for computation of linear regressions
     */
    public class YXValues {

        private double[] yValues; // length is the number of samples
        private double[][] xValues; // size is num samples x num explanatory variables
        private Point[] pixelPoses;

        /**
         * For one X band the layout is [1][numSamples]; for several it is [numSamples][numX]. Only
         * y and pixel position counts are checked against each other.
         */
        YXValues(final double[] yValues, final double[][] xValues, final Point[] pixelPoses) {
            this.yValues = yValues;
            this.xValues = xValues;
            this.pixelPoses = pixelPoses;
            if (yValues.length != pixelPoses.length) {
                throw new IllegalArgumentException("yValues and pixelPoses must have same length");
            }
        }

        public double[] getYValues() {
            return yValues;
        }

        public double[][] getXValues() {
            return xValues;
        }

        public Point[] getPixelPoses() {
            return pixelPoses;
        }
    }

    /**
     * Inner class to hold the result (statistical measures) of a linear regression
     */
    public class StatisticalMeasures {

        private double rSq;
        private double adjRSq;
        private double rmse;
        private double mae;
        private double cv;

        StatisticalMeasures(final double rSq, final double adjRSq, final double rmse, final double mae, final double cv) {
            this.rSq = rSq;
            this.adjRSq = adjRSq;
            this.rmse = rmse;
            this.mae = mae;
            this.cv = cv;
        }

        public double getRSq() {
            return rSq;
        }

        public double getAdjRSq() {
            return adjRSq;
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

    /**
     * Base class for the result of a regression
     */
    public class RegressionResult {
        private StatisticalMeasures statsMeasures;

        public RegressionResult(StatisticalMeasures statsMeasures) {
            this.statsMeasures = statsMeasures;
        }

        public StatisticalMeasures getResult() {
            return statsMeasures;
        }
    }

    public class SLRResult extends RegressionResult {
        private double intercept;
        private double slope;

        public SLRResult(double intercept, double slope, StatisticalMeasures statsMeasures) {
            super(statsMeasures);
            this.intercept = intercept;
            this.slope = slope;
        }

        public double getIntercept() {
            return intercept;
        }

        public double getSlope() {
            return slope;
        }
    }

    public class ExpRegressionResult extends RegressionResult {
        private double a;
        private double b;
        private double yOffset;

        public ExpRegressionResult(double a, double b, double yOffset,
                              StatisticalMeasures statsMeasures) {
            super(statsMeasures);
            this.a = a;
            this.b = b;
            this.yOffset = yOffset;
        }

        public double getA() {
            return a;
        }

        public double getB() {
            return b;
        }

        public double getYOffset() {
            return yOffset;
        }
    }

    public class LogRegressionResult extends RegressionResult {
        private double a;
        private double b;
        private double xOffset;

        public LogRegressionResult(double a, double b, double xOffset,
                              StatisticalMeasures statsMeasures) {
            super(statsMeasures);
            this.a = a;
            this.b = b;
            this.xOffset = xOffset;
        }

        public double getA() {
            return a;
        }

        public double getB() {
            return b;
        }

        public double getXOffset() {
            return xOffset;
        }
    }

    public class MLRResult extends RegressionResult {
        private double intercept; // b0
        private double[] slopes; // b1 b2 b3 b4 ...

        public MLRResult(double intercept, double[] slopes, StatisticalMeasures statsMeasures) {
            super(statsMeasures);
            this.intercept = intercept;
            this.slopes = slopes;
        }

        public double getIntercept() {
            return intercept;
        }

        public double[] getSlopes() {
            return slopes;
        }

        public double getSlope(int i) {
            return slopes[i];
        }
    }

    /**
     * These strings are the keys of resultMap. A single X band yields SLR, LOG and EXP. Several X
     * bands yield only MLR.
     */
    public static final String[] REGRESSION_TYPE = new String[]{"SLR", "EXP", "MLR", "LOG"};
    private HashMap<String, RegressionResult> resultMap = new HashMap<>();

    /**
     * Constructs empty instance
     */
    public RegressionPlotData(final String title) {
        // No bands, results or products are set, so getProducts returns null and every
        // getRegressionResult call returns null.
        this.title = title;
        files = new File[0];
        productList = null;
    }

    /**
     * Constructs and performs regressions.
     * Note that bandDatas must have length of at least 2 and have exactly one y variable
     *
     * @param title The title of the plot
     * @param files The list of files which can be a subset of all files of the product list
     * @param bandDatas The variables (bands) that have been defined
     * @param roiMaskName The name of the roi mask
     * @param pm Progress monitor (cannot be null)
     */
    public RegressionPlotData(final String title, final File[] files,
                              final RegressionPlotBandModel.BandData[] bandDatas, final String roiMaskName,
                              final ProgressMonitor pm) {
        this.title = title;
        this.files = files;
        // With fewer than two variables nothing is computed and productList stays null; the
        // constructor returns without error.
        if (bandDatas.length < 2) {
            productList = null;
            return;
        }
        // Exactly one Y is expected, so there is one X slot per remaining entry.
        xBands = new Band[bandDatas.length - 1];
        xMins = new double[xBands.length];
        xMaxs = new double[xBands.length];
        int j = 0;
        for (RegressionPlotBandModel.BandData curBandData : bandDatas) {
            if (curBandData.isY()) {
                if (yBand != null) {
                    throw new IllegalArgumentException("Cannot have more than one Y band");
                }
                yBand = curBandData.getBand();
                yMin = curBandData.getMin();
                yMax = curBandData.getMax();
                if (yMin > yMax) {
                    throw new IllegalArgumentException("yMin > yMax");
                }
            } else {
                // If no entry is marked Y, there is one X too many; this guard drops it and the
                // check below then throws.
                if (j < xBands.length) {
                    xBands[j] = curBandData.getBand();
                    xMins[j] = curBandData.getMin();
                    xMaxs[j] = curBandData.getMax();
                    if (xMins[j] > xMaxs[j]) {
                        throw new IllegalArgumentException("xMin > xMax");
                    }
                    j++;
                }
            }
        }
        if (yBand == null || j != xBands.length) {
            throw new IllegalArgumentException("missing Y or X bands");
        }
        // Products are read only after the bands are validated. Products not already open in the
        // application must be closed by the caller.
        productList = readProducts(files);

        // check for ROI mask
        final Product product = yBand.getProduct();
        // The mask is looked up only in the Y band's product. A null or unknown name leaves
        // roiMask null, so all pixels are sampled.
        final ProductNodeGroup<Mask> maskGroup = product.getMaskGroup();
        if (roiMaskName != null && maskGroup.contains(roiMaskName)) {
            roiMask = maskGroup.get(roiMaskName);
        }

        // see if we have one explanatory variable or more for the respective regression type
        if (xBands.length == 1) {
            doSingleVariableRegressions(pm);
        }
        else {
            doMultiVariableLinearRegression(pm);
        }
    }

    private void doSingleVariableRegressions(final ProgressMonitor pm) {
        yPlotBand = yBand;
        yPlotMin = yMin;
        yPlotMax = yMax;
        xPlotBand = xBands[0];
        xPlotMin = xMins[0];
        xPlotMax = xMaxs[0];
        // y and x values
        final YXValues yxValues = prepareDataForRegression(true, pm);

        // SLR
        final SimpleLinearRegression slr = new SimpleLinearRegression();
        slr.setValues(yxValues.getYValues(), yxValues.getXValues()[0], yPlotMin, xPlotMin);
        final SLRResult slrResult = new SLRResult(slr.getIntercept(), slr.getSlope(),
                createStatisticalMeasures(slr));

        // Cancellation is checked after each fit and before its result is stored, so a cancelled
        // run throws and the constructor never returns.
        if (pm.isCanceled()) {
            throw new CancellationException("Process terminated by user.");
        }
        resultMap.put("SLR", slrResult);

        // LOG
        final LogarithmicRegression logReg = new LogarithmicRegression();
        logReg.setValues(yxValues.getYValues(), yxValues.getXValues()[0], yPlotMin, xPlotMin);
        final LogRegressionResult logRegressionResult
                = new LogRegressionResult(logReg.getA(), logReg.getB(), xPlotMin,
                createStatisticalMeasures(logReg));


        if (pm.isCanceled()) {
            throw new CancellationException("Process terminated by user.");
        }
        resultMap.put("LOG", logRegressionResult);

        // EXP
        final ExponentialRegression expReg = new ExponentialRegression();
        expReg.setValues(yxValues.getYValues(), yxValues.getXValues()[0], yPlotMin, xPlotMin);
        // set yOffset to the y minimum threshold
        final ExpRegressionResult expRegressionResult
                = new ExpRegressionResult(expReg.getA(), expReg.getB(), yPlotMin,
                createStatisticalMeasures(expReg));

        if (pm.isCanceled()) {
            throw new CancellationException("Process terminated by user.");
        }
        resultMap.put("EXP", expRegressionResult);
    }

    private void doMultiVariableLinearRegression(final ProgressMonitor pm) {
        // y and x values
        final YXValues yxValues = prepareDataForRegression(false, pm);

        final MultipleLinearRegression mlr = new MultipleLinearRegression();
        mlr.setValues(yxValues.getYValues(), yxValues.getXValues());
        final MLRResult mlrResult = new MLRResult(mlr.getIntercept(), mlr.getSlopes(),
                createStatisticalMeasures(mlr));
        resultMap.put("MLR", mlrResult);

        // The MLR plot shows observed Y against predicted Y. xPlotBand stays null and the X range
        // comes from the predictions, e.g. {2.5, 1.0, 4.0} gives xPlotMin 1.0 and xPlotMax 4.0.
        yPlotValues = yxValues.getYValues();
        xPlotValues = mlr.getPredictedY();
        yPlotMin = yMin;
        yPlotMax = yMax;
        // If the prediction array is empty, reading element 0 throws.
        xPlotMin = xPlotValues[0];
        xPlotMax = xPlotValues[0];
        for (int i = 1; i < xPlotValues.length; i++) {
            if (xPlotValues[i] > xPlotMax) {
                xPlotMax = xPlotValues[i];
            }
            if (xPlotValues[i] < xPlotMin) {
                xPlotMin = xPlotValues[i];
            }
        }
    }

    /**
     * Index 0 is always Y and indices 1..n are the X bands in order. mins, maxs and the value
     * lists all use this same indexing.
     */
    private YXValues prepareDataForRegression(final boolean isSingleX, final ProgressMonitor pm) {
        final Band[] bands = new Band[xBands.length + 1];
        final double[] mins = new double[bands.length];
        final double[] maxs = new double[bands.length];
        bands[0] = yBand;
        mins[0] = yMin;
        maxs[0] = yMax;
        for (int i = 0; i < xBands.length; i++) {
            bands[i + 1] = xBands[i];
            mins[i + 1] = xMins[i];
            maxs[i + 1] = xMaxs[i];
        }
        // retrieve all values for all bands (they should have a Product, but this is not enforced)
        final ArrayList<ArrayList<Double>> values = new ArrayList<>(bands.length);
        for (Band ignored : bands) {
            values.add(new ArrayList<>());
        }
        final ArrayList<Point> pixelPoses = new ArrayList<>();
        // Without a mask, whole rasters are read at once. With a mask, values are read pixel by
        // pixel, but only inside the ROI.
        if (roiMask == null) {
            getAllValues(bands, values, mins, maxs, pixelPoses, pm);
        } else {
            // build a ROI from the mask image
            final MultiLevelImage maskImage = roiMask.getImageType().createImage(roiMask);
            final ROI roi = new ROI(maskImage);
            getValuesInROI(bands, roi, values, mins, maxs, pixelPoses, pm);
            Assert.argument(pixelPoses.size() == values.get(0).size());
        }
        // check all same size
        for (int i = 1; i < values.size(); i++) {
            Assert.argument(values.get(0).size() == values.get(i).size(), "values have different size");
        }

        // All lists were asserted equal in length, so Y's count is the sample count for every
        // band.
        final int numSamples = values.get(0).size();
        final double[] yArray = new double[numSamples];
        final Point[] pixelPosArray = new Point[numSamples];
        final double[][] xArray;
        if (isSingleX) {
            xArray = new double[1][numSamples];
            for (int i = 0; i < numSamples; i++) {
                yArray[i] = values.get(0).get(i);
                pixelPosArray[i] = pixelPoses.get(i);
                xArray[0][i] = values.get(1).get(i);
            }
        } else {
            xArray = new double[numSamples][values.size() - 1];
            for (int i = 0; i < numSamples; i++) {
                yArray[i] = values.get(0).get(i);
                pixelPosArray[i] = pixelPoses.get(i);
                for (int j = 1; j < values.size(); j++) {
                    xArray[i][j - 1] = values.get(j).get(i);
                }
            }
        }
        return new YXValues(yArray, xArray, pixelPosArray);
    }

    private StatisticalMeasures createStatisticalMeasures(final BaseRegression regression) {
        return new StatisticalMeasures(
                regression.getRSquared(),
                regression.getAdjustedRSquared(),
                regression.getRMSE(),
                regression.getMAE(),
                regression.getCV());
    }
    /**
     * quick sanity check on parameters
     *
     * @param bands The bands
     * @param values The values
     * @param mins The min thresholds
     * @param maxs The max thresholds
     * @param pixelPoses The pixel positions
     */
    private static void check(final Band[] bands, final ArrayList<ArrayList<Double>> values,
                              final double[] mins, final double[] maxs, final ArrayList<Point> pixelPoses) {
        Assert.notNull(bands, "bands");
        Assert.notNull(values, "values");
        Assert.notNull(mins, "mins");
        Assert.notNull(maxs, "maxs");
        // values must already hold one empty list per band, because the getters append to
        // values.get(b) by band index.
        Assert.argument(bands.length > 0,"bands length is zero");
        Assert.argument(values.size() == bands.length,
                "bands and values must have same size " + values.size() + " " + bands.length);
        Assert.argument(mins.length == bands.length, "mins and bands must have same length");
        Assert.argument(maxs.length == bands.length, "maxs and bands must have same length");
        Assert.notNull(pixelPoses, "pixelPoses");
    }

    /**
     * do dimension check on rasters
     *
     * @param bands The bands from which to obtain the raster data
     * @return The raster data nodes
     */
    private static RasterDataNode[] getRasters(final Band[] bands) {
        // get dimension from band 0
        final int w = bands[0].getRasterWidth();
        final int h = bands[0].getRasterHeight();

        final RasterDataNode[] rasters = new RasterDataNode[bands.length];
        for (int i = 0; i < bands.length; i++) {
            if (bands[i].getRasterWidth() != w || bands[i].getRasterHeight() != h) {
                throw new IllegalArgumentException("Bands do not have same dimensions");
            }
            rasters[i] = bands[i];
        }
        return rasters;
    }

    /**
     * Add all values from bands to values between mins and maxs values
     *
     * @param bands      The bands from which to obtain the raster data
     * @param values     the output values
     * @param mins       the min threshold
     * @param maxs       the max threshold
     * @param pixelPoses the pixel positions (corresponding to values valid)
     * @param pm         the progress monitor, must not be null
     */
    public static void getAllValues(final Band[] bands, final ArrayList<ArrayList<Double>> values,
                                    final double[] mins, final double[] maxs, final ArrayList<Point> pixelPoses,
                                    final ProgressMonitor pm) {
        check(bands, values, mins, maxs, pixelPoses);
        final RasterDataNode[] rasters = getRasters(bands);

        for (RasterDataNode raster : rasters) {
            try {
                // This loads the full raster into memory. An IOException becomes
                // IllegalArgumentException without its cause.
                raster.readRasterDataFully();
            } catch (IOException e) {
                throw new IllegalArgumentException("bad raster");
            }
        }

        final int w = bands[0].getRasterWidth();
        final int h = bands[0].getRasterHeight();
        final double[] vals = new double[rasters.length];
        for (int y = 0; y < h; y++) {
            // Cancellation is checked once per row here, and once per pixel in getValuesInROI.
            if (pm.isCanceled()) {
                throw new CancellationException("Process terminated by user.");
            }
            // Raster data is row-major, e.g. w=100, y=3, x=5 gives element 305.
            final int stride = w * y;
            for (int x = 0; x < w; x++) {
                boolean keepIt = true;
                for (int b = 0; b < rasters.length; b++) {
                    vals[b] = rasters[b].scale(rasters[b].getRasterData().getElemDoubleAt(stride+x));
                    // A pixel is dropped if any band holds NaN or its no-data value, or lies outside
                    // the inclusive [min, max] range for that band.
                    if (Double.isNaN(vals[b]) || rasters[b].getGeophysicalNoDataValue() == vals[b] ||
                            vals[b] < mins[b] || vals[b] > maxs[b]) {
                        keepIt = false;
                        break;
                    }
                }
                // Positions and values are appended together, so index k in pixelPoses and in
                // every value list refers to the same pixel.
                if (keepIt) {
                    pixelPoses.add(new Point(x, y));
                    for (int b = 0; b < rasters.length; b++) {
                        values.get(b).add(vals[b]);
                    }
                }
            }
        }
    }

    /**
     * add all values from bands to values between mins and maxs threshold values, and inside the ROI mask
     *
     * @param bands      the bands from which to obtain the values
     * @param roi        the ROI
     * @param values     the output values
     * @param mins       the min thresholds
     * @param maxs       the max thresholds
     * @param pixelPoses the pixel positions (corresponding to values valid)
     * @param pm         the progress monitor; must not be null
     */
    public static void getValuesInROI(final Band[] bands, final ROI roi, final ArrayList<ArrayList<Double>> values,
                                      final double[] mins, final double[] maxs, final ArrayList<Point> pixelPoses,
                                      final ProgressMonitor pm) {
        check(bands, values, mins, maxs, pixelPoses);
        Assert.notNull(roi, "roi");
        final int w = bands[0].getRasterWidth();
        final int h = bands[0].getRasterHeight();
        final Rectangle roiRectangle = roi.getBounds();
        // The ROI bounds must match the raster size exactly, so mask coordinates can be used
        // directly as pixel coordinates.
        if (roiRectangle.width != w || roiRectangle.height != h) {
            throw new IllegalArgumentException("ROI and bands do not have same dimensions");
        }
        final RasterDataNode[] rasters = getRasters(bands);

        final double[] vals = new double[rasters.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (pm.isCanceled()) {
                    throw new CancellationException("Process terminated by user.");
                }
                if (roi.contains(x, y)) {
                    boolean keepIt = true;
                    for (int i = 0; i < rasters.length; i++) {
                        double val;
                        try {
                            // Each band is read one pixel per call.
                            val = rasters[i].readPixels(x, y, 1, 1, new double[1], ProgressMonitor.NULL)[0];
                        } catch (IOException e) {
                            // A failed read counts as no-data, so that pixel is skipped rather
                            // than aborting the whole scan.
                            val = rasters[i].getGeophysicalNoDataValue();
                        }
                        if (Double.isNaN(val) || rasters[i].getGeophysicalNoDataValue() == val ||
                                val < mins[i] || val > maxs[i]) {
                            keepIt = false;
                            break;
                        }
                        // vals is filled only up to the rejecting band; it is used only when every
                        // band passed.
                        vals[i] = val;
                    }
                    if (keepIt) {
                        pixelPoses.add(new Point(x, y));
                        for (int i = 0; i < rasters.length; i++) {
                            values.get(i).add(vals[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns product array from file list; products already open in the application are reused
     *
     * @param fileList the file list
     * @return a product array; products newly read must be closed by caller
     */
    public static Product[] readProducts(final File[] fileList) {

        // Products already open are matched by file location and reused instead of being read
        // again.
        final Product[] openedProducts = SnapApp.getDefault().getProductManager().getProducts();

        final Product[] prodList = new Product[fileList.length];
        int i = 0;
        for (File file : fileList) {
            // Files with empty names are skipped. i advances for every file, so a skipped or failed
            // file leaves a null entry at its own index.
            if (!file.getName().isEmpty()) {
                try {
                    Product foundProduct = null;
                    for (Product openedProd : openedProducts) {
                        if (file.equals(openedProd.getFileLocation())) {
                            foundProduct = openedProd;
                            break;
                        }
                    }

                    if (foundProduct != null) {
                        prodList[i] = foundProduct;
                    } else {
                        prodList[i] = CommonReaders.readProduct(file);
                    }
                } catch (Exception e) {
                    // A read failure is only printed; that file has no product in the result.
                    e.printStackTrace();
                }
            }
            i++;
        }
        return prodList;
    }

    public String getTitle() {
        return title;
    }

    public File[] getFileList() {
        return files;
    }

    public Product[] getProducts() {
        return productList;
    }

    public Band getYPlotBand() {
        return yPlotBand;
    }

    public double getYPlotMin() {
        return yPlotMin;
    }

    public double getYPlotMax() {
        return yPlotMax;
    }

    public Band getXPlotBand() {
        return xPlotBand;
    }

    public double getXPlotMin() {
        return xPlotMin;
    }

    public double getXPlotMax() {
        return xPlotMax;
    }

    public double[] getYPlotValues() {
        return yPlotValues;
    }
    public double[] getXPlotValues() {
        return xPlotValues;
    }

    public Band getYBand() {
        return yBand;
    }

    public Band[] getXBands() {
        return xBands;
    }

    public double getYMin() {
        return yMin;
    }

    public double getYMax() {
        return yMax;
    }

    public double[] getXMins() {
        return xMins;
    }

    public double[] getXMaxs() {
        return xMaxs;
    }

    public Mask getROIMask() {
        return roiMask;
    }

    /**
     * Returns null for a type that was not computed in this instance.
     */
    public RegressionResult getRegressionResult(String regressionType) {
        return resultMap.get(regressionType);
    }
}
