/*
 * Tests the BIOMASAR operator through GPF on a synthetic 30 x 10 stack of three HH backscatter
 * bands and a VCF band, reading the GSV_HH output pixels. One test edits the operator's UI form
 * and checks that an edited V_df reaches the operator and that the threshold mode switches which
 * fields are shown. The others change one or two parameters at a time and check the estimate at
 * the middle, ground, dense forest or bright pixel, and that missing input bands make product
 * creation throw OperatorException.
 */
package array.rstb.biomass.gpf;

import array.rstb.biomass.gpf.ui.BIOMASAROpUI;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntToDoubleFunction;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.gpf.GPF;
import org.esa.snap.core.gpf.OperatorException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class BIOMASAROpTest {

    /** sigma0_gr and sigma0_veg (linear) of the three acquisitions; contrasts 6.0, 5.2 and 6.0 dB. */
    private static final double[][] ACQ = {{0.02, 0.08}, {0.03, 0.10}, {0.015, 0.06}};
    /** Pixels (x, y) = (15, 5) middle, (5, 5) ground, (25, 5) dense forest, (10, 0) brighter than sigma0_veg. */
    private static final int M = 165, G = 155, F = 175, B = 10;

    @Test
    public void formEditsReachTheOperator() {
        // The defaults are copied into a mutable map because the form writes its values back into
        // this same map on updateParameters, which the product is then built from.
        final Map<String, Object> params = new HashMap<>(GPF.getDefaultParameters("BIOMASAR"));
        final BIOMASAROpUI ui = new BIOMASAROpUI();
        final JComponent tab = ui.CreateOpTab("BIOMASAR", params, null);
        final JTextField vDF = (JTextField) field(tab, "V_df (m\u00B3/ha):");
        final JComboBox<?> mode = (JComboBox<?>) field(tab, "Dense forest VCF threshold: ");
        final JComponent initVCF = field(tab, "Dense forest pixels initial VCF threshold (%):");
        final JComponent percentage = field(tab, "Percentage of maximum VCF (%):");
        assertEquals("300.0", vDF.getText());
        assertEquals("Use adaptive VCF threshold", mode.getSelectedItem());
        // In the adaptive mode the initial VCF field is shown and the percentage field hidden; the
        // last assertion checks the reverse after the mode changes.
        assertTrue(initVCF.isVisible() && initVCF.isEnabled() && !percentage.isVisible());

        // 250 is the GSV of the dense forest pixels in stack, replacing the 300 default checked
        // above.
        vDF.setText("250");
        ui.updateParameters();
        final Product target = GPF.createProduct("BIOMASAR", params, stack(90, false));
        final Band band = target.getBand("GSV_HH");
        assertEquals(1, target.getBands().length);
        assertEquals("m^3/ha", band.getUnit());
        assertTrue(band.isNoDataValueUsed() && band.getNoDataValue() == -1);
        // Row 0 is skipped because pixel (10, 0) is the bright pixel B; every other pixel of
        // columns 10 to 19 must come out at GSV 120 within 1 m³/ha.
        for (int y = 1; y < 10; y++) {
            for (int x = 10; x < 20; x++) {
                assertEquals(120, band.getRasterData().getElemDoubleAt(y * 30 + x), 1);
            }
        }

        mode.setSelectedItem("Use percentage of max VCF as threshold");
        assertTrue(!initVCF.isVisible() && percentage.isVisible() && percentage.isEnabled());
    }

    @Test
    public void secondTryAndTooFewOrTooWeakObservations() {
        final Product stack = stack(90, false);
        // Each gsv call changes only the named parameters from the defaults, plus vDF 250; -1 is
        // the output's no-data value checked in the form test.
        assertEquals(120, gsv(stack, "minPixelsPercentageGr1stTry", 90f)[M], 1);
        assertEquals(-1, gsv(stack, "minPixelsPercentageGr1stTry", 90f, "minPixelsPercentageGr2ndTry", 90f)[M], 0);
        assertEquals(-1, gsv(stack, "minObservations", 4)[M], 0);
        assertEquals(-1, gsv(stack, "minWeight", 5.5f)[M], 0);
        assertEquals(120, gsv(stack, "minWeight", 5.5f, "minObservations", 2)[M], 1);
    }

    @Test
    public void estimatesKeepWithinTheRetrievableLimits() {
        final Product stack = stack(90, false);
        float[] gsv = gsv(stack, "minRetrievableGSV", 130f);
        // A 130 minimum raises both the middle pixel's 120 and the ground pixel's 0 to 130.
        assertEquals(130, gsv[M], 1e-3);
        assertEquals(130, gsv[G], 1e-3);
        // With vDF 250 an offset of -150 gives a maximum of 250 - 150 = 100, which caps the middle
        // pixel's 120 and the forest's 250 at 100.
        gsv = gsv(stack, "maxRetrievableGSVOffsetFromVdf", -150f);
        assertEquals(100, gsv[M], 1e-3);
        assertEquals(100, gsv[F], 1e-3);
        assertEquals(300, gsv(stack)[B], 1e-3);
    }

    @Test
    public void dBInputAndPercentageOfMaxVCFThreshold() {
        assertEquals(120, gsv(stack(90, true), "useDB", true)[M], 1);
        // dense forest VCF 45 is below the adaptive search's minimum threshold of 50
        final Product sparse = stack(45, false);
        // The estimate fails to no-data with the adaptive default and succeeds once the threshold
        // is taken as a percentage of the maximum VCF.
        assertEquals(-1, gsv(sparse)[M], 0);
        assertEquals(120, gsv(sparse, "dfVCFThresholdToUse", "Use percentage of max VCF as threshold")[M], 1);
    }

    @Test
    public void missingBandsAreReported() {
        // Turning off HH retrieval and leaving out the VCF band must both make product creation
        // throw OperatorException.
        assertThrows(OperatorException.class, () -> gsv(stack(90, false), "retrieveHH", false));
        final Product noVCF = new Product("noVCF", 30, 10);
        add(noVCF, "Sigma0_HH_01Jan2010", k -> 0.05);
        assertThrows(OperatorException.class, () -> gsv(noVCF));
    }

    private static float[] gsv(Product source, Object... nameValues) {
        final Map<String, Object> params = new HashMap<>();
        // vDF 250 matches the GSV stack gives dense forest, not the operator's 300 default.
        params.put("vDF", 250f);
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put((String) nameValues[i], nameValues[i + 1]);
        }
        return GPF.createProduct("BIOMASAR", params, source).getBand("GSV_HH").getRasterData().getElems();
    }

    /**
     * 30 x 10 pixels from the water cloud model: ground (VCF 0) at x < 10, GSV 120 (VCF 40) at x < 20, dense forest
     * (VCF forestVCF) at GSV 250 beyond; pixel (10, 0) is 1.2 sigma0_veg.
     */
    private static Product stack(float forestVCF, boolean dB) {
        final Product product = new Product("stack", 30, 10);
        for (double[] a : ACQ) {
            // Bands are numbered from the current band count, giving Sigma0_HH_01Jan2010, _02 and
            // _03 before VCF is added.
            add(product, "Sigma0_HH_0" + (product.getBands().length + 1) + "Jan2010", k -> {
                // k % 30 is the column x of pixel k: columns 0 to 9 get GSV 0, 10 to 19 GSV 120
                // and 20 to 29 GSV 250, and t = exp(-0.006 * GSV) is 1 on ground.
                final double t = Math.exp(-0.006 * (k % 30 < 10 ? 0 : k % 30 < 20 ? 120 : 250));
                // For the first acquisition at GSV 120, t = exp(-0.72) ≈ 0.487, so s ≈ 0.02 *
                // 0.487 + 0.08 * 0.513 ≈ 0.0508; on ground s is sigma0_gr, 0.02.
                final double s = k == B ? 1.2 * a[1] : a[0] * t + a[1] * (1 - t);
                // In dB mode the value is 10 * log10(s), e.g. 0.02 gives about -17.0.
                return dB ? 10 * Math.log10(s) : s;
            });
        }
        // VCF follows the same column bands as GSV: 0, then 40, then forestVCF.
        add(product, "VCF", k -> k % 30 < 10 ? 0 : k % 30 < 20 ? 40 : forestVCF);
        return product;
    }

    private static void add(Product product, String name, IntToDoubleFunction f) {
        // One value per pixel of the 30 x 10 raster, indexed as in the pixel constants.
        final float[] elems = new float[300];
        for (int k = 0; k < elems.length; k++) {
            elems[k] = (float) f.applyAsDouble(k);
        }
        final Band band = new Band(name, ProductData.TYPE_FLOAT32, 30, 10);
        band.setRasterData(ProductData.createInstance(elems));
        product.addBand(band);
    }

    /** The form's component in the row of the label. */
    private static JComponent field(JComponent tab, String label) {
        final Component[] row = ((JPanel) ((JScrollPane) tab).getViewport().getView()).getComponents();
        int i = 0;
        // Walks the form's components in order to the label with exactly this text and returns the
        // component after it; a label that is not there runs off the array with
        // ArrayIndexOutOfBoundsException.
        while (!(row[i] instanceof JLabel && label.equals(((JLabel) row[i]).getText()))) {
            i++;
        }
        return (JComponent) row[i + 1];
    }
}
