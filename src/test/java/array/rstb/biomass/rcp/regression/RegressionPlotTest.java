/*
 * Tests regression plotting end to end on a 5 by 4 product whose bands are exact functions of one
 * another. The product is written as ENVI files to a temporary folder and read back through
 * RegressionPlotData.readProducts. Bands then go into a RegressionPlotBandModel, are fitted, and
 * are drawn by RegressionPlotPanel. The assertions read the fit coefficients, the chart dataset
 * (series 0 holds the samples and series 1 the fitted curve) and the statistics text. The empty
 * invokeAndWait calls wait for work already queued on the Swing event thread before anything is
 * checked.
 */
package array.rstb.biomass.rcp.regression;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.Container;
import java.io.File;
import java.util.Locale;
import java.util.function.IntToDoubleFunction;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.esa.snap.core.dataio.ProductIO;
import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Mask;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.datamodel.RasterDataNode;
import org.esa.snap.graphbuilder.rcp.dialogs.support.FileTableModel;
import org.jfree.data.xy.XYDataset;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static array.rstb.biomass.rcp.ComponentSearch.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class RegressionPlotTest {

    /**
     * W times H gives the 20 samples that the assertions count on.
     */
    private static final int W = 5;
    private static final int H = 4;
    /**
     * Samples are stored as float32, so coefficients are compared with this tolerance rather than
     * exactly.
     */
    private static final double EPS = 1e-4;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Pixel i holds hv = i + 1; the Y bands follow known curves of hv (pixel 0 is their minimum). */
    private Product product() throws Exception {
        // Pixel i is row-major (i = y * W + x) and hv = i + 1, so hv runs from 1 to 20 and x = hv
        // - 1 for the ROI checks.
        final Product p = new Product("p", W, H);
        p.addBand(fill(new Band("hv", ProductData.TYPE_FLOAT32, W, H), i -> i + 1));
        // vv cycles 1, 2, 3 and serves as the second X of the MLR test.
        p.addBand(fill(new Band("vv", ProductData.TYPE_FLOAT32, W, H), i -> 1 + i % 3));
        // lin = 2 + 3 * hv, so SLR must give intercept 2 and slope 3, and the curve reaches 2 + 3
        // * 20 = 62 at hv = 20.
        p.addBand(fill(new Band("lin", ProductData.TYPE_FLOAT32, W, H), i -> 2 + 3 * (i + 1)));
        // Pixel 0 holds 0 and pixel i holds 1 + 2 ln i; at pixel 19 (hv = 20) that is 1 + 2 ln 19,
        // the value the LOG curve is expected to reach.
        p.addBand(fill(new Band("log", ProductData.TYPE_FLOAT32, W, H), i -> i == 0 ? 0 : 1 + 2 * Math.log(i)));
        // Pixel 0 holds 3 and pixel i holds 3 + 0.5 e^(0.1 hv), which is 3 + 0.5 e^2 at hv = 20,
        // the value the EXP curve is expected to reach.
        p.addBand(fill(new Band("exp", ProductData.TYPE_FLOAT32, W, H), i -> 3 + (i == 0 ? 0 : 0.5 * Math.exp(0.1 * (i + 1)))));
        // mlr = 1 + 2 * hv + 3 * vv exactly, so MLR must give intercept 1 and slopes {2, 3}.
        p.addBand(fill(new Band("mlr", ProductData.TYPE_FLOAT32, W, H), i -> 1 + 2 * (i + 1) + 3 * (1 + i % 3)));
        // Only columns 0 and 1 are inside the mask, which is 2 of each 4-row column pair, 8 pixels
        // in all.
        p.addMask(fill(new Mask("roi", W, H), i -> i % W < 2 ? 1 : 0));
        final File file = new File(tmp.getRoot(), "p.hdr");
        ProductIO.writeProduct(p, file);
        // Returns the product read back from disk, so the tests use what the reader yields; p.hdr
        // stays in the folder for the settings dialog test.
        return RegressionPlotData.readProducts(new File[]{file})[0];
    }

    private static <T extends RasterDataNode> T fill(T raster, IntToDoubleFunction f) {
        final float[] v = new float[W * H];
        for (int i = 0; i < v.length; i++) {
            v[i] = (float) f.applyAsDouble(i);
        }
        raster.setRasterData(ProductData.createInstance(v));
        return raster;
    }

    /** Adds the bands with their full ranges as the settings dialog does, applies, then draws. */
    private static RegressionPlotPanel plot(Product p, String y, String roi, String... xs) throws Exception {
        // The X bands are added first and then the Y band, each with its full range taken from its
        // statistics.
        final RegressionPlotBandModel model = new RegressionPlotBandModel();
        for (String x : xs) {
            model.addXBand(p.getBand(x), p.getBand(x).getStx().getMinimum(), p.getBand(x).getStx().getMaximum());
        }
        model.addYBand(p.getBand(y), p.getBand(y).getStx().getMinimum(), p.getBand(y).getStx().getMaximum());
        final RegressionPlotPanel panel = new RegressionPlotPanel(new RegressionPlotToolView(), "");
        // The data is built with no product array, no files and an ROI name, which may be null for
        // all pixels. updateComponents must come before updateChartData.
        panel.settings.setRegressionPlotData(new RegressionPlotData(null, new File[0], model.getBandData(), roi, ProgressMonitor.NULL));
        panel.updateComponents();
        panel.updateChartData();
        SwingUtilities.invokeAndWait(() -> { });
        return panel;
    }

    private static void show(RegressionPlotPanel panel, String fit) throws Exception {
        // Choosing a fit in the combo model redraws the chart, and the wait lets that finish.
        panel.fitModel.setSelectedItem(fit);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static XYDataset chart(RegressionPlotPanel panel) {
        return panel.chart.getXYPlot().getDataset();
    }

    private static double lastCurveY(RegressionPlotPanel panel) {
        final XYDataset d = chart(panel);
        // The curve's last point must lie at hv's maximum, 20.
        assertEquals(20, d.getXValue(1, d.getItemCount(1) - 1), EPS);
        return d.getYValue(1, d.getItemCount(1) - 1);
    }

    @Test
    public void singleXFitsAndTheirCurves() throws Exception {
        final Product p = product();
        RegressionPlotPanel panel = plot(p, "lin", null, "hv");
        // A single X offers three fits; SLR is the one shown first, as the statistics text
        // confirms.
        assertEquals(3, panel.fitModel.getSize());
        final RegressionPlotData.SLRResult slr = (RegressionPlotData.SLRResult) panel.settings.getRegressionPlotData().getRegressionResult("SLR");
        assertEquals(2, slr.getIntercept(), EPS);
        assertEquals(3, slr.getSlope(), EPS);
        assertEquals(20, chart(panel).getItemCount(0));
        assertEquals(62, lastCurveY(panel), EPS);
        assertTrue(panel.statsText.getText().startsWith("SLR fit, 20 samples"));

        panel = plot(p, "log", null, "hv");
        show(panel, "LOG");
        final RegressionPlotData.LogRegressionResult log = (RegressionPlotData.LogRegressionResult) panel.settings.getRegressionPlotData().getRegressionResult("LOG");
        assertEquals(1, log.getA(), EPS);
        assertEquals(2, log.getB(), EPS);
        assertEquals(1 + 2 * Math.log(19), lastCurveY(panel), EPS);

        panel = plot(p, "exp", null, "hv");
        show(panel, "EXP");
        final RegressionPlotData.ExpRegressionResult exp = (RegressionPlotData.ExpRegressionResult) panel.settings.getRegressionPlotData().getRegressionResult("EXP");
        assertEquals(0.5, exp.getA(), EPS);
        assertEquals(0.1, exp.getB(), EPS);
        assertEquals(3 + 0.5 * Math.exp(2), lastCurveY(panel), EPS);
        assertTrue(panel.statsText.getText().startsWith("EXP fit"));
    }

    @Test
    public void twoXGiveMlrPlottedAsObservedAgainstPredicted() throws Exception {
        final RegressionPlotPanel panel = plot(product(), "mlr", null, "hv", "vv");
        // With two X bands only MLR is offered.
        assertEquals(1, panel.fitModel.getSize());
        final RegressionPlotData.MLRResult mlr = (RegressionPlotData.MLRResult) panel.settings.getRegressionPlotData().getRegressionResult("MLR");
        assertEquals(1, mlr.getIntercept(), EPS);
        assertArrayEquals(new double[]{2, 3}, mlr.getSlopes(), EPS);
        final XYDataset d = chart(panel);
        assertEquals(20, d.getItemCount(0));
        for (int i = 0; i < 20; i++) {
            // The fit is exact, so every predicted value (x) equals the observed one (y).
            assertEquals(d.getYValue(0, i), d.getXValue(0, i), EPS);
        }
        assertEquals("Predicted mlr", panel.chart.getXYPlot().getDomainAxis().getLabel());
    }

    @Test
    public void roiLimitsTheSamples() throws Exception {
        final RegressionPlotPanel panel = plot(product(), "lin", "roi", "hv");
        final XYDataset d = chart(panel);
        assertEquals(8, d.getItemCount(0));
        for (int i = 0; i < 8; i++) {
            // x - 1 is the pixel index, so x - 1 mod W below 2 means column 0 or 1, inside the
            // ROI.
            assertTrue((d.getXValue(0, i) - 1) % W < 2);
        }
        assertTrue(panel.statsText.getText().startsWith("SLR fit, 8 samples"));
    }

    @Test
    public void fitsUseGeophysicalValuesAndSkipNaN() throws Exception {
        final Product p = product();
        final Band lin = p.getBand("lin");
        // The geophysical value becomes 2 * (2 + 3 * hv) + 1 = 5 + 6 * hv, so intercept 5 and
        // slope 6 prove the fit uses scaled values.
        lin.setScalingFactor(2);
        lin.setScalingOffset(1);
        // Pixel 1 lies in column 1, inside the ROI, so the NaN removes one sample in both cases:
        // 19 without the ROI and 7 with it.
        lin.getRasterData().setElemDoubleAt(1, Double.NaN);
        for (String roi : new String[]{null, "roi"}) {
            final RegressionPlotPanel panel = plot(p, "lin", roi, "hv");
            final RegressionPlotData.SLRResult slr = (RegressionPlotData.SLRResult) panel.settings.getRegressionPlotData().getRegressionResult("SLR");
            assertEquals(5, slr.getIntercept(), EPS);
            assertEquals(6, slr.getSlope(), EPS);
            assertEquals(roi == null ? 19 : 7, chart(panel).getItemCount(0));
        }
    }

    @Test
    public void settingsDialogAddsTheSelectedBandInACommaLocale() throws Exception {
        final Locale locale = Locale.getDefault();
        // Germany's locale writes decimals with a comma, which the dialog must not let break how
        // band ranges are read.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Called only to write p.hdr into the temporary folder.
            product();
            final RegressionPlotSettingsDlg dlg = new RegressionPlotSettingsDlg(null, "", null, new RegressionPlotSettings(),
                    new RegressionPlotPanel(new RegressionPlotToolView(), ""));
            final Container content = dlg.getJDialog().getContentPane();
            final JTable files = find(content, RegressionPlotFileTable.class).get(0);
            ((FileTableModel) files.getModel()).addFile(new File(tmp.getRoot(), "p.hdr"));
            files.setRowSelectionInterval(0, 0);
            for (JButton button : find(content, JButton.class)) {
                if ("Add X".equals(button.getText())) {
                    button.doClick();
                }
            }
            final JTable bands = find(content, RegressionPlotBandTable.class).get(0);
            assertEquals(1, bands.getRowCount());
            // 20.0 is hv's maximum, and it is expected as a Double even under the comma locale.
            assertEquals(20.0, bands.getValueAt(0, 4));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void noYIsAnErrorAndEmptyDataOffersNoFit() throws Exception {
        final Product p = product();
        final RegressionPlotBandModel model = new RegressionPlotBandModel();
        model.addXBand(p.getBand("hv"), 1, 20);
        model.addXBand(p.getBand("vv"), 1, 3);
        // Two X bands and no Y band must make the RegressionPlotData constructor throw.
        assertThrows(IllegalArgumentException.class,
                () -> new RegressionPlotData(null, new File[0], model.getBandData(), null, ProgressMonitor.NULL));

        final RegressionPlotPanel panel = new RegressionPlotPanel(new RegressionPlotToolView(), "");
        panel.updateComponents();
        panel.updateChartData();
        SwingUtilities.invokeAndWait(() -> { });
        // A panel given no data must offer no fit and draw no series.
        assertEquals(0, panel.fitModel.getSize());
        assertEquals(0, chart(panel).getSeriesCount());
    }
}
