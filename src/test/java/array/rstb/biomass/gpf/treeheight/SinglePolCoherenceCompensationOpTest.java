/*
 * Tests the Single-Pol-Coherence-Compensation operator on a 5 x 1 product holding a coherence band
 * and an SNR band, reading its gamma_vol output. One test edits the operator's UI form, then
 * checks the parameters written back and the resulting pixels; another runs with default
 * parameters. The third checks that a missing coherence or SNR band throws OperatorException whose
 * message names what is absent.
 */
package array.rstb.biomass.gpf.treeheight;

import array.rstb.biomass.gpf.ui.treeheight.SinglePolCoherenceCompensationOpUI;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.gpf.GPF;
import org.esa.snap.core.gpf.OperatorException;
import org.junit.Test;

import static org.junit.Assert.*;

public class SinglePolCoherenceCompensationOpTest {

    private static final String ALIAS = "Single-Pol-Coherence-Compensation";

    // gamma_SNR = 0.8, 0.5, 0.2, 0.8, invalid (SNR no-data -1); coherence NaN at pixel 3
    private static Product source(String cohName, String snrName) {
        final Product product = new Product("p", 5, 1);
        // Row 0 is coherence, row 1 SNR; each SNR gives the listed gamma_SNR as SNR / (1 + SNR),
        // e.g. 4 / 5 = 0.8 and 0.25 / 1.25 = 0.2.
        final float[][] data = {{0.32f, -0.2f, 0.3f, Float.NaN, 0.5f}, {4, 1, 0.25f, 4, -1}};
        final String[] names = {cohName, snrName};
        for (int i = 0; i < 2; i++) {
            if (names[i] != null) {
                final Band band = new Band(names[i], ProductData.TYPE_FLOAT32, 5, 1);
                band.setRasterData(ProductData.createInstance(data[i]));
                // Both bands use -1 as no-data, so the SNR of -1 at pixel 4 makes that pixel
                // invalid.
                band.setNoDataValue(-1);
                band.setNoDataValueUsed(true);
                product.addBand(band);
            }
        }
        return product;
    }

    private static float[] run(Map<String, Object> params) {
        final Band band = GPF.createProduct(ALIAS, params, source("Coh_VV", "ifg_SNR")).getBand("gamma_vol");
        // The output uses 0 as no-data, which is why invalid pixels read 0 in the expected arrays.
        assertTrue(band.isNoDataValueUsed() && band.getNoDataValue() == 0);
        return band.getRasterData().getElems();
    }

    @Test
    public void formValuesReachTheOperator() {
        final Map<String, Object> params = new HashMap<>(GPF.getDefaultParameters(ALIAS));
        final SinglePolCoherenceCompensationOpUI ui = new SinglePolCoherenceCompensationOpUI();
        final JPanel panel = (JPanel) ((JScrollPane) ui.CreateOpTab(ALIAS, params, null)).getViewport().getView();
        // The field at index 1 starts at 1.0 and is set to 0.8, the factor the expected values
        // below divide by.
        assertEquals("1.0", ((JTextField) panel.getComponent(1)).getText());
        ((JTextField) panel.getComponent(1)).setText("0.8");
        ((JCheckBox) panel.getComponent(2)).setSelected(false);
        ((JTextField) panel.getComponent(4)).setText("");   // a blank field keeps the earlier value
        ui.updateParameters();
        // The blank field left minGammaSNR at its default 0.5, and the cleared check box turned
        // masking off.
        assertEquals(0.5f, params.get("minGammaSNR"));
        assertEquals(Boolean.FALSE, params.get("maskOutPoorCoherenceArea"));
        // |coh| / (0.8 * gamma_SNR), at most 1; invalid inputs give 0
        assertArrayEquals(new float[]{0.5f, 0.5f, 1, 0, 0}, run(params), 1e-6f);
    }

    @Test
    public void poorSnrCoherenceIsMaskedByDefault() {
        // With defaults the factor is 1, so 0.32 / 0.8 = 0.4 and 0.2 / 0.5 = 0.4; pixel 2, whose
        // gamma_SNR 0.2 is below 0.5, is masked to 0, while pixel 1 at exactly 0.5 is kept.
        assertArrayEquals(new float[]{0.4f, 0.4f, 0, 0, 0}, run(new HashMap<>()), 1e-6f);
    }

    @Test
    public void missingBandsAreNamed() {
        // The first product has only an SNR band and the message must mention coherence; the
        // second has a coherence band named in capitals and a sigma0 band, and the message must
        // mention SNR.
        final Exception noCoh = assertThrows(OperatorException.class,
                () -> GPF.createProduct(ALIAS, new HashMap<>(), source(null, "snr")));
        assertTrue(noCoh.getMessage().contains("coherence"));
        final Exception noSnr = assertThrows(OperatorException.class,
                () -> GPF.createProduct(ALIAS, new HashMap<>(), source("COHERENCE", "sigma0")));
        assertTrue(noSnr.getMessage().contains("SNR"));
    }
}
