/*
 * Builds one GSV band for each polarization that is enabled and has sigma0 bands in the source,
 * and fills every pixel from whole-scene sigma0 and VCF rasters. initialize finds the VCF band and
 * creates the target bands. computeTile reads the full scene of the VCF band and of each sigma0
 * band of the tile's polarization, then calls gsv for each pixel. For each acquisition, gsv asks
 * backscatter for a ground level and a dense-forest level around the pixel. It inverts the water
 * cloud model with them and averages the estimates weighted by contrast. backscatter widens its
 * window and relaxes its VCF threshold through the values steps gives, and reduces the chosen
 * pixels with central.
 */
package array.rstb.biomass.gpf;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.gpf.Operator;
import org.esa.snap.core.gpf.OperatorException;
import org.esa.snap.core.gpf.OperatorSpi;
import org.esa.snap.core.gpf.Tile;
import org.esa.snap.core.gpf.annotations.OperatorMetadata;
import org.esa.snap.core.gpf.annotations.Parameter;
import org.esa.snap.core.gpf.annotations.SourceProduct;
import org.esa.snap.core.gpf.annotations.TargetProduct;

/**
 * BIOMASAR: retrieves growing stock volume (GSV) from a multi-temporal stack of sigma0 bands and a VCF band by
 * inverting the water cloud model per acquisition and combining the estimates weighted by their sigma0 contrast.
 * Gives one GSV band per retrieved polarization.
 */
@OperatorMetadata(alias = "BIOMASAR", category = "Radar/Biomass",
        description = "Retrieves growing stock volume from a multi-temporal sigma0 stack and a VCF band")
public class BIOMASAROp extends Operator {

    /**
     * Index order must match the retrieve flags built in initialize; each entry is matched in
     * sigma0 band names as "_" plus the entry, and upper-cased it forms the target band suffix.
     */
    public static final String[] allPols = {"hh", "hv", "vh", "vv"};

    /** Two-way forest transmissivity coefficient of the water cloud model (ha/m^3). */
    public static final double BETA = 0.006;

    /**
     * These labels are both the offered parameter values and what backscatter and central compare
     * with equals, so editing the text changes which values the parameters accept and which branch
     * they select.
     */
    private static final String ADAPTIVE_VCF_THRESHOLD = "Use adaptive VCF threshold";
    private static final String PERCENTAGE_OF_MAX_VCF = "Use percentage of max VCF as threshold";
    private static final String MEAN = "Use mean";
    private static final String MEDIAN = "Use median";
    private static final String MODE = "Use mode";
    /**
     * Written by gsv when too few acquisitions give an estimate, and declared as the target bands'
     * no-data value.
     */
    private static final double NO_DATA = -1;

    @SourceProduct
    private Product sourceProduct;
    @TargetProduct
    private Product targetProduct;

    /**
     * When true, values reads sigma0 samples as dB and turns them linear before any other use.
     */
    @Parameter(defaultValue = "false", label = "Use dB")
    private Boolean useDB;
    @Parameter(defaultValue = "3", label = "Minimum observations")
    private Integer minObservations;
    /**
     * Compared in gsv with the contrast between the volume and ground backscatter in dB; an
     * acquisition with less contrast is ignored.
     */
    @Parameter(defaultValue = "0.5", label = "Minimum weight", unit = "dB")
    private Float minWeight;
    @Parameter(defaultValue = "0", label = "Minimum retrievable GSV", unit = "m^3/ha")
    private Float minRetrievableGSV;
    @Parameter(defaultValue = "50", label = "Maximum retrievable GSV offset from V_df", unit = "m^3/ha")
    private Float maxRetrievableGSVOffsetFromVdf;
    /**
     * The GSV at which the dense-forest level is taken to be reached in the inversion; gsv adds
     * the offset above to it for the upper clamp of each estimate.
     */
    @Parameter(defaultValue = "300", label = "V_df", unit = "m^3/ha")
    private Float vDF;
    @Parameter(defaultValue = "true", label = "Retrieve GSV from sigma0 HH bands")
    private Boolean retrieveHH;
    @Parameter(defaultValue = "true", label = "Retrieve GSV from sigma0 HV bands")
    private Boolean retrieveHV;
    @Parameter(defaultValue = "true", label = "Retrieve GSV from sigma0 VH bands")
    private Boolean retrieveVH;
    @Parameter(defaultValue = "true", label = "Retrieve GSV from sigma0 VV bands")
    private Boolean retrieveVV;

    // Ground parameters

    @Parameter(defaultValue = "5", label = "Ground pixels initial window radius", unit = "pixels")
    private Integer initWindowRadiusGr;
    @Parameter(defaultValue = "5", label = "Ground pixels window radius step size", unit = "pixels")
    private Integer windowRadiusStepSizeGr;
    @Parameter(defaultValue = "20", label = "Ground pixels maximum window radius", unit = "pixels")
    private Integer maxWindowRadiusGr;
    /**
     * With the step and maximum, steps expands this into the rising ground VCF thresholds that are
     * tried: the defaults give 10, 15, 20, 25 and 30.
     */
    @Parameter(defaultValue = "10", label = "Ground pixels initial VCF threshold", unit = "%")
    private Float initVCFThresholdGr;
    @Parameter(defaultValue = "5", label = "Ground pixels VCF threshold step size", unit = "%")
    private Float vcfThresholdStepSizeGr;
    @Parameter(defaultValue = "30", label = "Ground pixels maximum VCF threshold", unit = "%")
    private Float maxVCFThresholdGr;
    /**
     * backscatter makes two tries: the whole threshold and radius search runs first with this
     * share of the window, and then again with the second share.
     */
    @Parameter(defaultValue = "10", label = "Minimum % of ground pixels (1st try)", unit = "%")
    private Float minPixelsPercentageGr1stTry;
    @Parameter(defaultValue = "5", label = "Minimum % of ground pixels (2nd try)", unit = "%")
    private Float minPixelsPercentageGr2ndTry;
    @Parameter(valueSet = {MEAN, MEDIAN, MODE}, defaultValue = MEAN, label = "Central statistic measure (ground pixels)")
    private String centralStatsMeasureGr;

    // Dense forest parameters

    @Parameter(defaultValue = "5", label = "Dense forest pixels initial window radius", unit = "pixels")
    private Integer initWindowRadiusDF;
    @Parameter(defaultValue = "5", label = "Dense forest pixels window radius step size", unit = "pixels")
    private Integer windowRadiusStepSizeDF;
    @Parameter(defaultValue = "20", label = "Dense forest pixels maximum window radius", unit = "pixels")
    private Integer maxWindowRadiusDF;
    @Parameter(valueSet = {ADAPTIVE_VCF_THRESHOLD, PERCENTAGE_OF_MAX_VCF}, defaultValue = ADAPTIVE_VCF_THRESHOLD,
            label = "Dense forest VCF threshold")
    private String dfVCFThresholdToUse;
    /**
     * Dense-forest thresholds fall from here to minVCFThresholdDF: the defaults give 70, 65, 60,
     * 55 and 50.
     */
    @Parameter(defaultValue = "70", label = "Dense forest pixels initial VCF threshold", unit = "%")
    private Float initVCFThresholdDF;
    @Parameter(defaultValue = "5", label = "Dense forest pixels VCF threshold step size", unit = "%")
    private Float vcfThresholdStepSizeDF;
    @Parameter(defaultValue = "50", label = "Dense forest pixels minimum VCF threshold", unit = "%")
    private Float minVCFThresholdDF;
    /**
     * Used only with PERCENTAGE_OF_MAX_VCF, where the threshold is this share of the highest VCF
     * in each window; for example, 90% of 80 gives 72.
     */
    @Parameter(defaultValue = "90", label = "Percentage of maximum VCF", unit = "%")
    private Float percentageOfMaxVCF;
    @Parameter(defaultValue = "10", label = "Minimum % of dense forest pixels (1st try)", unit = "%")
    private Float minPixelsPercentageDF1stTry;
    @Parameter(defaultValue = "5", label = "Minimum % of dense forest pixels (2nd try)", unit = "%")
    private Float minPixelsPercentageDF2ndTry;
    @Parameter(valueSet = {MEAN, MEDIAN, MODE}, defaultValue = MEAN, label = "Central statistic measure (dense forest pixels)")
    private String centralStatsMeasureDF;

    /**
     * The first source band whose name contains VCF, matched case-sensitively.
     */
    private Band vcfBand;
    /**
     * Scene size; values reads whole scenes of this size, and pixel arrays are indexed as y *
     * width + x.
     */
    private int width;
    private int height;

    @Override
    public void initialize() throws OperatorException {
        width = sourceProduct.getSceneRasterWidth();
        height = sourceProduct.getSceneRasterHeight();
        for (Band band : sourceProduct.getBands()) {
            if (vcfBand == null && band.getName().contains("VCF")) {
                vcfBand = band;
            }
        }
        if (vcfBand == null) {
            throw new OperatorException("The source product has no VCF band");
        }
        targetProduct = new Product(sourceProduct.getName() + "_GSV", width, height);
        final Boolean[] retrieve = {retrieveHH, retrieveHV, retrieveVH, retrieveVV};
        for (int p = 0; p < allPols.length; p++) {
            // A polarization gets a target band only if it is enabled and at least one sigma0 band
            // matches it, so computeTile never gets an empty band list for a band created here.
            if (retrieve[p] && !sigma0Bands(allPols[p]).isEmpty()) {
                // computeTile cuts the first four characters "GSV_" off this name to recover the
                // polarization.
                final Band band = new Band("GSV_" + allPols[p].toUpperCase(), ProductData.TYPE_FLOAT32, width, height);
                band.setUnit("m^3/ha");
                band.setNoDataValue(NO_DATA);
                band.setNoDataValueUsed(true);
                targetProduct.addBand(band);
            }
        }
        if (targetProduct.getBands().length == 0) {
            throw new OperatorException("The source product has no sigma0 band of a polarization to retrieve");
        }
    }

    @Override
    public void computeTile(Band targetBand, Tile targetTile, ProgressMonitor pm) throws OperatorException {
        // Strips "GSV_" to get back the lower-case polarization used to pick the sigma0 bands.
        final List<Band> bands = sigma0Bands(targetBand.getName().substring(4).toLowerCase());
        // Whole-scene arrays are used because backscatter's windows reach up to the maximum radius
        // around each pixel of the tile, across tile borders.
        final double[] vcf = values(vcfBand, false);
        final double[][] sigma0 = new double[bands.size()][];
        for (int i = 0; i < sigma0.length; i++) {
            sigma0[i] = values(bands.get(i), true);
        }
        final Rectangle rect = targetTile.getRectangle();
        for (int y = rect.y; y < rect.y + rect.height; y++) {
            for (int x = rect.x; x < rect.x + rect.width; x++) {
                targetTile.setSample(x, y, gsv(sigma0, vcf, x, y));
            }
        }
    }

    /**
     * The sigma0 bands (name starting with "Sigma0") of the polarization, found as "_PP" in the name in any case.
     */
    private List<Band> sigma0Bands(String pp) {
        final List<Band> bands = new ArrayList<>();
        for (Band band : sourceProduct.getBands()) {
            final String name = band.getName().toLowerCase();
            // Lower-casing the name makes the match case-insensitive; for example, Sigma0_HV_slv1
            // matches hv.
            if (name.startsWith("sigma0") && name.contains("_" + pp)) {
                bands.add(band);
            }
        }
        return bands;
    }

    /**
     * The band's samples, NaN where invalid; sigma0 samples are made linear and are invalid when not above 0.
     */
    private double[] values(Band band, boolean sigma0) {
        // Requests the full scene as one source tile.
        final Tile tile = getSourceTile(band, new Rectangle(0, 0, width, height));
        final double[] values = new double[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double v = tile.getSampleDouble(x, y);
                // The no-data value is rounded to float precision before the comparison.
                if (band.isNoDataValueUsed() && v == (float) band.getNoDataValue()) {
                    v = Double.NaN;
                } else if (sigma0 && useDB) {
                    // Converts dB to linear; for example, -10 dB gives 0.1.
                    v = Math.pow(10, v / 10);
                }
                // !(v > 0) is also true for NaN, so for sigma0 both no-data and non-positive
                // values end up as NaN; VCF keeps its values apart from no-data.
                values[y * width + x] = sigma0 && !(v > 0) ? Double.NaN : v;
            }
        }
        return values;
    }

    /**
     * The contrast-weighted mean of the acquisitions' GSV estimates at the pixel, or the no-data value when fewer
     * than minObservations acquisitions give one.
     */
    private double gsv(double[][] sigma0, double[] vcf, int x, int y) {
        // Two-way transmissivity at V_df: with the defaults exp(-0.006 * 300) is about 0.165, and
        // maxGSV is 300 + 50 = 350.
        final double attenuation = Math.exp(-BETA * vDF);
        final double maxGSV = vDF + maxRetrievableGSVOffsetFromVdf;
        double sumW = 0;
        double sumWV = 0;
        int n = 0;
        for (double[] s : sigma0) {
            final double s0 = s[y * width + x];
            // The ground search runs only for a valid sigma0, and the dense-forest search runs
            // only when the ground search succeeded; any NaN skips the acquisition.
            final double gr = Double.isNaN(s0) ? Double.NaN : backscatter(s, vcf, x, y, true);
            final double df = Double.isNaN(gr) ? Double.NaN : backscatter(s, vcf, x, y, false);
            if (Double.isNaN(df)) {
                continue;
            }
            // Solves the water cloud model df = gr * T + veg * (1 - T) at T = attenuation for the
            // vegetation backscatter veg.
            final double veg = (df - gr * attenuation) / (1 - attenuation);
            // Contrast in dB; gr comes from positive sigma0 samples, but veg can be 0 or negative,
            // so veg > 0 is required as well.
            final double w = 10 * Math.log10(veg) - 10 * Math.log10(gr);
            if (veg > 0 && w >= minWeight) {
                // The same model solved for T at this pixel: T = (s0 - veg) / (gr - veg) and V =
                // -ln(T) / BETA. For gr 0.02, veg 0.1 and s0 0.06, T is 0.5 and V is about 115.5.
                final double ratio = (s0 - veg) / (gr - veg);
                // A T at or above 1 gives the minimum, a T at or below 0 gives maxGSV, and any
                // other estimate is clamped to that range.
                final double v = ratio >= 1 ? minRetrievableGSV : ratio <= 0 ? maxGSV
                        : Math.min(Math.max(-Math.log(ratio) / BETA, minRetrievableGSV), maxGSV);
                // The contrasts are the weights, so acquisitions with a stronger forest-ground
                // contrast count more.
                sumW += w;
                sumWV += w * v;
                n++;
            }
        }
        return n >= minObservations ? sumWV / sumW : NO_DATA;
    }

    /**
     * Ground (VCF at most the threshold) or dense forest (VCF at least the threshold) backscatter around the pixel:
     * the central statistic of the first window sample that is large enough, on the first try or else on the
     * second; NaN when there is none.
     */
    private double backscatter(double[] s, double[] vcf, int x, int y, boolean ground) {
        final float[] tries = ground ? new float[]{minPixelsPercentageGr1stTry, minPixelsPercentageGr2ndTry}
                : new float[]{minPixelsPercentageDF1stTry, minPixelsPercentageDF2ndTry};
        // The defaults give radii 5, 10, 15 and 20.
        final double[] radii = ground ? steps(initWindowRadiusGr, windowRadiusStepSizeGr, maxWindowRadiusGr, 1)
                : steps(initWindowRadiusDF, windowRadiusStepSizeDF, maxWindowRadiusDF, 1);
        final boolean percentage = !ground && PERCENTAGE_OF_MAX_VCF.equals(dfVCFThresholdToUse);
        final double[] thresholds = ground ? steps(initVCFThresholdGr, vcfThresholdStepSizeGr, maxVCFThresholdGr, 1)
                : percentage ? new double[]{Double.NaN} : steps(initVCFThresholdDF, vcfThresholdStepSizeDF, minVCFThresholdDF, -1);
        // The loop nesting sets the search order: for each try and threshold, all radii are tried
        // before the threshold is relaxed, and the second try starts only after the first fails
        // for every combination.
        for (float minPercentage : tries) {
            for (double threshold : thresholds) {
                for (double radius : radii) {
                    final int r = (int) radius;
                    // The window is clipped at the image edges, so pixels near the border get
                    // smaller windows.
                    final int x0 = Math.max(0, x - r), x1 = Math.min(width - 1, x + r);
                    final int y0 = Math.max(0, y - r), y1 = Math.min(height - 1, y + r);
                    double t = threshold;
                    if (percentage) {
                        double maxVCF = Double.NEGATIVE_INFINITY;
                        for (int j = y0; j <= y1; j++) {
                            for (int i = x0; i <= x1; i++) {
                                // A NaN VCF never compares greater, so it does not affect the
                                // maximum.
                                if (vcf[j * width + i] > maxVCF) {
                                    maxVCF = vcf[j * width + i];
                                }
                            }
                        }
                        t = percentageOfMaxVCF / 100 * maxVCF;
                    }
                    // Sized to the clipped window; only the first n entries get filled.
                    final double[] sample = new double[(x1 - x0 + 1) * (y1 - y0 + 1)];
                    int n = 0;
                    for (int j = y0; j <= y1; j++) {
                        for (int i = x0; i <= x1; i++) {
                            final int k = j * width + i;
                            // Ground keeps VCF at or below the threshold and dense forest keeps
                            // VCF at or above it; a NaN VCF fails either test.
                            if (!Double.isNaN(s[k]) && (ground ? vcf[k] <= t : vcf[k] >= t)) {
                                sample[n++] = s[k];
                            }
                        }
                    }
                    // The minimum share is taken of the whole clipped window, valid or not: a
                    // radius-5 window has 121 pixels and at 10% needs 13, since 100 * 12 < 1210.
                    if (n > 0 && 100.0 * n >= minPercentage * sample.length) {
                        // copyOf trims the sample to its n values, and central sorts that copy.
                        return central(Arrays.copyOf(sample, n), ground ? centralStatsMeasureGr : centralStatsMeasureDF);
                    }
                }
            }
        }
        return Double.NaN;
    }

    /**
     * The values from init towards end (direction dir, +1 up or -1 down) by step; only init when step is not positive.
     */
    private static double[] steps(double init, double step, double end, int dir) {
        // The count is the floor of the signed distance over the step, plus one; the 1e-6 keeps an
        // end that is reached exactly despite rounding. For example, init 70, end 50, step 5 and
        // dir -1 give 4 + 1 = 5 values, and an end on the wrong side of init gives 0, so
        // backscatter finds nothing.
        final int n = step > 0 ? Math.max(0, (int) Math.floor(dir * (end - init) / step + 1e-6) + 1) : 1;
        final double[] values = new double[n];
        for (int k = 0; k < n; k++) {
            values[k] = init + dir * k * step;
        }
        return values;
    }

    /**
     * Mean, median or mode (centre of the fullest of 100 equal bins between the sample's minimum and maximum).
     */
    private static double central(double[] sample, String measure) {
        // Sorting orders the sample for the median and puts the minimum and maximum at its ends
        // for the mode.
        Arrays.sort(sample);
        final int n = sample.length;
        if (MEDIAN.equals(measure)) {
            return n % 2 == 1 ? sample[n / 2] : (sample[n / 2 - 1] + sample[n / 2]) / 2;
        } else if (MODE.equals(measure)) {
            final double min = sample[0];
            final double binWidth = (sample[n - 1] - min) / 100;
            // All values are equal, so the range is 0 and no bins can be formed.
            if (binWidth == 0) {
                return min;
            }
            final int[] counts = new int[100];
            int best = 0;
            for (double v : sample) {
                // The maximum falls at exactly 100 and is clamped into the last bin.
                final int bin = Math.min((int) ((v - min) / binWidth), 99);
                // Only a strictly higher count moves best, so with sorted input the lower bin wins
                // a tie.
                if (++counts[bin] > counts[best]) {
                    best = bin;
                }
            }
            // For example, min 0.01 and max 0.11 give a width of 0.001, and bin 7 returns 0.0175.
            return min + (best + 0.5) * binWidth;
        }
        // The mean is returned for MEAN and for any other measure.
        double sum = 0;
        for (double v : sample) {
            sum += v;
        }
        return sum / n;
    }

    /**
     * Service provider through which SNAP's operator registry finds and creates this operator.
     */
    public static class Spi extends OperatorSpi {

        public Spi() {
            super(BIOMASAROp.class);
        }
    }
}
