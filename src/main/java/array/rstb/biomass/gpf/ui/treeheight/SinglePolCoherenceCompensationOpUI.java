/*
 * Provides the Swing tab for editing three operator parameters: a system correction factor, a
 * minimum gamma SNR and a flag that masks out poor-coherence areas. CreateOpTab builds the panel
 * and then loads the fields from paramMap through initParameters. updateParameters writes the
 * edited values back into paramMap. The mask flag is kept in its own field, set by the check box
 * listener, and the SNR field is enabled only while that flag is true.
 */
package array.rstb.biomass.gpf.ui.treeheight;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.esa.snap.graphbuilder.gpf.ui.BaseOperatorUI;
import org.esa.snap.graphbuilder.gpf.ui.UIValidation;
import org.esa.snap.graphbuilder.rcp.utils.DialogUtils;
import org.esa.snap.ui.AppContext;

public class SinglePolCoherenceCompensationOpUI  extends BaseOperatorUI {

    private final JTextField sysCorrFactor  = new JTextField("");
    private final JTextField minGammaSNR  = new JTextField("");
    private final JCheckBox maskOutPoorCoherenceAreaCheckBox = new JCheckBox(
            "Mask Out Poor Coherence Area");
    /**
     * Mirrors the check box state; keeps its initial true when paramMap holds no value for the
     * mask flag.
     */
    private Boolean maskOutPoorCoherenceArea = true;

    @Override
    public JComponent CreateOpTab(String operatorName, Map<String, Object> parameterMap, AppContext appContext) {

        initializeOperatorUI(operatorName, parameterMap);
        final JComponent panel = createPanel();
        // Runs before the listener below is attached, so the setSelected call inside does not
        // reach it; initParameters sets the flag and the SNR field's enabled state itself.
        initParameters();

        maskOutPoorCoherenceAreaCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                maskOutPoorCoherenceArea = (e.getStateChange() == ItemEvent.SELECTED);
                minGammaSNR.setEnabled(maskOutPoorCoherenceArea);
            }
        });

        return new JScrollPane(panel);
    }

    @Override
    public void initParameters() {

        // String.valueOf turns a missing or null entry into the text "null" rather than an empty
        // field.
        sysCorrFactor.setText(String.valueOf(paramMap.get("sysCorrFactor")));
        minGammaSNR.setText(String.valueOf(paramMap.get("minGammaSNR")));
        final Boolean paramVal = (Boolean) paramMap.get("maskOutPoorCoherenceArea");
        if (paramVal != null) {
            maskOutPoorCoherenceArea = paramVal;
            maskOutPoorCoherenceAreaCheckBox.setSelected(maskOutPoorCoherenceArea);
        }
        minGammaSNR.setEnabled(maskOutPoorCoherenceArea);
    }

    @Override
    public UIValidation validateParameters() {
        // Always reports OK, so numeric checks are left to Float.parseFloat in updateParameters.
        return new UIValidation(UIValidation.State.OK, "");
    }

    @Override
    public void updateParameters() {

        // Empty text leaves the existing map entry untouched; text that is not a number makes
        // Float.parseFloat throw NumberFormatException out of this method.
        String str = sysCorrFactor.getText();
        if (str != null && !str.isEmpty()) {
            paramMap.put("sysCorrFactor", Float.parseFloat(str));
        }
        str = minGammaSNR.getText();
        if (str != null && !str.isEmpty()) {
            paramMap.put("minGammaSNR", Float.parseFloat(str));
        }
        // Written on every call, unlike the two numbers, so the map always carries the current
        // flag.
        paramMap.put("maskOutPoorCoherenceArea", maskOutPoorCoherenceArea);
    }

    private JComponent createPanel() {

        JPanel contentPane = new JPanel();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = DialogUtils.createGridBagConstraints();

        gbc.gridx = 0;
        // Each row advances gridy by one, placing label-field pairs and the check box in order
        // down column 0.
        gbc.gridy++;
        DialogUtils.addComponent(contentPane, gbc, "System Correction Factor:", sysCorrFactor);
        gbc.gridy++;
        contentPane.add(maskOutPoorCoherenceAreaCheckBox, gbc);
        gbc.gridy++;
        DialogUtils.addComponent(contentPane, gbc, "Minimum Gamma SNR:", minGammaSNR);
        gbc.gridy++;
        // Takes the row after the last control so the remaining space goes there rather than
        // stretching the controls.
        DialogUtils.fillPanel(contentPane, gbc);


        return contentPane;
    }

}
