/*
 * Reads a coherence band and an SNR band found by name, and writes a single float gamma_vol band
 * of the same size, pixel by pixel over the same tile rectangle. initialize chooses the two bands
 * and builds the target. computeTile checks both samples with isValid and turns the SNR into an
 * SNR coherence. It then divides the coherence magnitude by that and by the system correction
 * factor, capping the result at 1. Invalid pixels and pixels with poor SNR coherence are written
 * as 0, which is also the band's no-data value.
 */
package array.rstb.biomass.gpf.treeheight;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.Rectangle;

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
 * Compensates a single-pol coherence for the SNR and system decorrelation:
 * gamma_vol = |gamma| / (sysCorrFactor * gamma_SNR), at most 1, with gamma_SNR = SNR / (1 + SNR).
 */
@OperatorMetadata(alias = "Single-Pol-Coherence-Compensation",
        category = "Radar/Biomass",
        description = "Compensates single-pol coherence for SNR and system decorrelation")
public class SinglePolCoherenceCompensationOp extends Operator {

    /**
     * Name of the only target band.
     */
    public static final String GAMMA_VOL = "gamma_vol";

    @SourceProduct(alias = "source")
    private Product sourceProduct;
    @TargetProduct
    private Product targetProduct;

    @Parameter(description = "System decorrelation gamma_sys", defaultValue = "1.0",
            label = "System Correction Factor")
    private Float sysCorrFactor = 1.0f;

    /**
     * When masking is on, pixels with gamma_SNR below this get 0; with the default 0.5 that means
     * an SNR below 1.
     */
    @Parameter(description = "Pixels with a lower SNR coherence are masked out", defaultValue = "0.5",
            label = "Minimum Gamma SNR")
    private Float minGammaSNR = 0.5f;

    @Parameter(description = "Mask out pixels of poor SNR coherence", defaultValue = "true",
            label = "Mask Out Poor Coherence Area")
    private Boolean maskOutPoorCoherenceArea = true;

    private Band cohBand;
    private Band snrBand;

    @Override
    public void initialize() throws OperatorException {

        // A band that matches both tests is taken as coherence as long as none has been found,
        // because the coherence test is tried first.
        for (Band band : sourceProduct.getBands()) {
            final String name = band.getName().toLowerCase();
            if (cohBand == null && name.startsWith("coh")) {
                cohBand = band;
            } else if (snrBand == null && name.contains("snr")) {
                snrBand = band;
            }
        }
        if (cohBand == null) {
            throw new OperatorException("No coherence band (name starting with coh) in " + sourceProduct.getName());
        }
        if (snrBand == null) {
            throw new OperatorException("No SNR band (name containing snr) in " + sourceProduct.getName());
        }

        final int w = sourceProduct.getSceneRasterWidth();
        final int h = sourceProduct.getSceneRasterHeight();
        targetProduct = new Product(sourceProduct.getName() + "_gamma_vol", w, h);
        final Band targetBand = new Band(GAMMA_VOL, ProductData.TYPE_FLOAT32, w, h);
        // 0 also marks masked and invalid pixels, so a computed 0 reads as no-data too.
        targetBand.setNoDataValue(0);
        targetBand.setNoDataValueUsed(true);
        targetProduct.addBand(targetBand);
    }

    @Override
    public void computeTile(Band targetBand, Tile targetTile, ProgressMonitor pm) throws OperatorException {

        final Rectangle rect = targetTile.getRectangle();
        // Each output pixel uses only the two samples at the same place, so source tiles of the
        // target rectangle are enough.
        final Tile cohTile = getSourceTile(cohBand, rect);
        final Tile snrTile = getSourceTile(snrBand, rect);
        for (int y = rect.y; y < rect.y + rect.height; y++) {
            for (int x = rect.x; x < rect.x + rect.width; x++) {
                final double coh = cohTile.getSampleDouble(x, y);
                final double snr = snrTile.getSampleDouble(x, y);
                double gammaVol = 0;
                if (isValid(cohBand, coh) && isValid(snrBand, snr)) {
                    // For example, SNR 3 gives 0.75, and a coherence of 0.6 with factor 1 then
                    // gives 0.8.
                    final double gammaSNR = snr / (1 + snr);
                    if (!maskOutPoorCoherenceArea || gammaSNR >= minGammaSNR) {
                        // The cap keeps the result at most 1: coherence 0.9 at gamma_SNR 0.75
                        // gives 1.2, which is written as 1.
                        gammaVol = Math.min(Math.abs(coh) / (sysCorrFactor * gammaSNR), 1);
                    }
                }
                targetTile.setSample(x, y, gammaVol);
            }
        }
    }

    /**
     * A sample is invalid when it is NaN or, if the band uses one, equal to its no-data value.
     */
    private static boolean isValid(Band band, double value) {
        return !Double.isNaN(value) && !(band.isNoDataValueUsed() && value == band.getNoDataValue());
    }

    /**
     * Service provider through which SNAP's operator registry finds and creates this operator.
     */
    public static class Spi extends OperatorSpi {

        public Spi() {
            super(SinglePolCoherenceCompensationOp.class);
        }
    }
}
