/*
 * Builds the Swing parameter form for the BIOMASAR operator inside the SNAP graph builder and
 * copies values between its widgets and the inherited paramMap. CreateOpTab lays out the widgets,
 * loads them from paramMap through initParameters, then installs a listener on the dense-forest
 * threshold combo box. initParameters shows 0 for any numeric key that is missing, and
 * updateParameters parses every text field back into paramMap under the same keys. Combo box
 * choices are stored as their display strings, and the dense-forest combo box decides which
 * threshold fields are shown and enabled.
 */
package array.rstb.biomass.gpf.ui;

import array.rstb.biomass.gpf.BIOMASAROp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.esa.snap.graphbuilder.gpf.ui.BaseOperatorUI;
import org.esa.snap.graphbuilder.gpf.ui.UIValidation;
import org.esa.snap.graphbuilder.rcp.utils.DialogUtils;
import org.esa.snap.ui.AppContext;

/**
 * Keeps one widget per operator parameter; each widget's paramMap key matches the field's name,
 * except the per-polarization checkboxes, whose keys are built from the polarization name.
 */
public class BIOMASAROpUI extends BaseOperatorUI {

    /**
     * Unselected when built, and stays that way if paramMap has no useDB entry.
     */
    private final JCheckBox useDBCheckBox = new JCheckBox("Use dB");
    /**
     * Numeric values live here as plain text and are only turned into Integer or Float in
     * updateParameters, so any typed text is accepted until then.
     */
    private final JTextField minObservations = new JTextField();
    private final JTextField minWeight = new JTextField();
    private final JTextField minRetrievableGSV = new JTextField();
    private final JTextField maxRetrievableGSVOffsetFromVdf = new JTextField();
    private final JTextField vDF = new JTextField();

    /**
     * Double-brace initialization creates an anonymous HashMap subclass whose constructor adds one
     * checkbox per entry of BIOMASAROp.allPols, keyed by the entry exactly as it appears there;
     * only the label uses the upper-cased form.
     */
    private final HashMap<String, JCheckBox> retrievePPCheckBox = new HashMap<String, JCheckBox>() {{
        for (String pp : BIOMASAROp.allPols) {
            put(pp, new JCheckBox("Retrieve GSV from sigma0 " + pp.toUpperCase() + " bands"));
        }
    }};

    // Ground parameters

    private final JTextField initWindowRadiusGr = new JTextField();
    private final JTextField windowRadiusStepSizeGr = new JTextField();
    private final JTextField maxWindowRadiusGr = new JTextField();
    private final JTextField initVCFThresholdGr = new JTextField();
    private final JTextField vcfThresholdStepSizeGr = new JTextField();
    private final JTextField maxVCFThresholdGr = new JTextField();
    /**
     * 1st-try and 2nd-try values are separate parameters with their own keys, read and written
     * independently.
     */
    private final JTextField minPixelsPercentageGr1stTry = new JTextField();
    private final JTextField minPixelsPercentageGr2ndTry = new JTextField();
    /**
     * The display strings are also the values written to and read from paramMap under
     * centralStatsMeasureGr, so editing them changes the stored parameter values.
     */
    private final JComboBox centralStatsMeasureGrComboBox = new JComboBox(new String[]{"Use mean", "Use median", "Use mode"});

    // Dense Forest parameters

    private final JTextField initWindowRadiusDF = new JTextField();
    private final JTextField windowRadiusStepSizeDF = new JTextField();
    private final JTextField maxWindowRadiusDF = new JTextField();
    /**
     * These two strings are compared literally in the item listener and in initParameters, so
     * renaming an entry means changing those comparisons too.
     */
    private final JComboBox dfVCFThresholdToUseComboBox = new JComboBox(new String[]{"Use adaptive VCF threshold",
            "Use percentage of max VCF as threshold"});

    /**
     * Labels of the switchable dense-forest fields are fields themselves, so the show methods can
     * enable or disable them together with their text fields.
     */
    private final JLabel initVCFThresholdDFLabel = new JLabel("Dense forest pixels initial VCF threshold (%):");
    private final JTextField initVCFThresholdDF = new JTextField();
    private final JLabel vcfThresholdStepSizeDFLabel = new JLabel("Dense forest pixels VCF threshold step size (%):");
    private final JTextField vcfThresholdStepSizeDF = new JTextField();
    private final JLabel minVCFThresholdDFLabel = new JLabel("Dense forest pixels minimum VCF threshold (%):");
    private final JTextField minVCFThresholdDF = new JTextField();

    /**
     * Belongs to the percentage-of-max-VCF mode; the three fields above belong to the adaptive
     * mode.
     */
    private final JLabel percentageOfMaxVCFLabel = new JLabel("Percentage of maximum VCF (%):");
    private final JTextField percentageOfMaxVCF = new JTextField();

    private final JTextField minPixelsPercentageDF1stTry = new JTextField();
    private final JTextField minPixelsPercentageDF2ndTry = new JTextField();
    private final JComboBox centralStatsMeasureDFComboBox = new JComboBox(new String[]{"Use mean", "Use median", "Use mode"});

    @Override
    public JComponent CreateOpTab(String s, Map<String, Object> map, AppContext appContext) {
        initializeOperatorUI(s, map);
        final JComponent panel = createPanel();
        initParameters();

        // Added after initParameters, so selecting the stored value during loading does not fire
        // it; loading sets the visibility itself at the two show calls.
        dfVCFThresholdToUseComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {

                // The current selection is read instead of the event's item. A change fires both a
                // deselect and a select event, and both runs then apply the same state.
                if (dfVCFThresholdToUseComboBox.getSelectedItem().equals("Use adaptive VCF threshold")) {
                    showAdaptiveVCFThresholdDFParams(true);
                    showPercentageOfMaxVCFParams(false);
                } else if (dfVCFThresholdToUseComboBox.getSelectedItem().equals("Use percentage of max VCF as threshold")) {
                    showAdaptiveVCFThresholdDFParams(false);
                    showPercentageOfMaxVCFParams(true);
                } else {
                    // No group is toggled here; the message only goes to standard output.
                    System.out.println("BIOMASAPOpUI.CreateOpTab: unknown choice for VCF threshold - " + dfVCFThresholdToUseComboBox.getSelectedItem());
                }
            }
        });

        // The form has many rows, so it is returned inside a scroll pane rather than as the bare
        // panel.
        return new JScrollPane(panel);
    }

    @Override
    public void initParameters() {
        // The cast expects a Boolean; a value of another type throws ClassCastException.
        Boolean useDB = (Boolean) paramMap.get("useDB");
        if (useDB != null) {
            useDBCheckBox.setSelected(useDB);
        }

        // A missing key shows 0 instead of staying blank, so a later updateParameters writes 0 (or
        // 0.0F) into paramMap even for keys that were never set.
        Integer minObservationsVal = (Integer) paramMap.get("minObservations");
        if (minObservationsVal == null) {
            minObservationsVal = 0;
        }
        // String.valueOf gives text such as "0" or "0.0", which Integer.parseInt and
        // Float.parseFloat in updateParameters read back unchanged.
        minObservations.setText(String.valueOf(minObservationsVal));

        Float minWeightVal = (Float) paramMap.get("minWeight");
        if (minWeightVal == null) {
            minWeightVal = 0.0F;
        }
        minWeight.setText(String.valueOf(minWeightVal));

        Float minRetrievableGSVVal = (Float) paramMap.get("minRetrievableGSV");
        if (minRetrievableGSVVal == null) {
            minRetrievableGSVVal = 0.0F;
        }
        minRetrievableGSV.setText(String.valueOf(minRetrievableGSVVal));

        Float maxRetrievableGSVOffsetFromVdfVal = (Float) paramMap.get("maxRetrievableGSVOffsetFromVdf");
        if (maxRetrievableGSVOffsetFromVdfVal == null) {
            maxRetrievableGSVOffsetFromVdfVal = 0.0F;
        }
        maxRetrievableGSVOffsetFromVdf.setText(String.valueOf(maxRetrievableGSVOffsetFromVdfVal));

        Float vDFVal = (Float) paramMap.get("vDF");
        if (vDFVal == null) {
            vDFVal = 0.0F;
        }
        vDF.setText(String.valueOf(vDFVal));

        // Retrieved polarization bands

        for (String pp : BIOMASAROp.allPols) {
            // The key is "retrieve" plus the upper-cased polarization, for example an entry "xy"
            // gives "retrieveXY", the same key updateParameters writes.
            Boolean retrievePP = (Boolean) paramMap.get("retrieve" + pp.toUpperCase());
            if (retrievePP != null) {
                retrievePPCheckBox.get(pp).setSelected(retrievePP);
            } else {
                // Unlike useDB, a missing key clears the box explicitly, so reloading also resets
                // a box the user had ticked.
                retrievePPCheckBox.get(pp).setSelected(false);
            }
        }

        // Ground parameters

        Integer initWindowRadiusGrVal = (Integer) paramMap.get("initWindowRadiusGr");
        if (initWindowRadiusGrVal == null) {
            initWindowRadiusGrVal = 0;
        }
        initWindowRadiusGr.setText(String.valueOf(initWindowRadiusGrVal));

        Integer windowRadiusStepSizeGrVal = (Integer) paramMap.get("windowRadiusStepSizeGr");
        if (windowRadiusStepSizeGrVal == null) {
            windowRadiusStepSizeGrVal = 0;
        }
        windowRadiusStepSizeGr.setText(String.valueOf(windowRadiusStepSizeGrVal));

        Integer maxWindowRadiusGrVal = (Integer) paramMap.get("maxWindowRadiusGr");
        if (maxWindowRadiusGrVal == null) {
            maxWindowRadiusGrVal = 0;
        }
        maxWindowRadiusGr.setText(String.valueOf(maxWindowRadiusGrVal));

        Float initVCFThresholdGrVal = (Float) paramMap.get("initVCFThresholdGr");
        if (initVCFThresholdGrVal == null) {
            initVCFThresholdGrVal = 0.0F;
        }
        initVCFThresholdGr.setText(String.valueOf(initVCFThresholdGrVal));

        Float vcfThresholdStepSizeGrVal = (Float) paramMap.get("vcfThresholdStepSizeGr");
        if (vcfThresholdStepSizeGrVal == null) {
            vcfThresholdStepSizeGrVal = 0.0F;
        }
        vcfThresholdStepSizeGr.setText(String.valueOf(vcfThresholdStepSizeGrVal));

        Float maxVCFThresholdGrVal = (Float) paramMap.get("maxVCFThresholdGr");
        if (maxVCFThresholdGrVal == null) {
            maxVCFThresholdGrVal = 0.0F;
        }
        maxVCFThresholdGr.setText(String.valueOf(maxVCFThresholdGrVal));

        Float minPixelsPercentageGr1stTryVal = (Float) paramMap.get("minPixelsPercentageGr1stTry");
        if (minPixelsPercentageGr1stTryVal == null) {
            minPixelsPercentageGr1stTryVal = 0.0F;
        }
        minPixelsPercentageGr1stTry.setText(String.valueOf(minPixelsPercentageGr1stTryVal));

        Float minPixelsPercentageGr2ndTryVal = (Float) paramMap.get("minPixelsPercentageGr2ndTry");
        if (minPixelsPercentageGr2ndTryVal == null) {
            minPixelsPercentageGr2ndTryVal = 0.0F;
        }
        minPixelsPercentageGr2ndTry.setText(String.valueOf(minPixelsPercentageGr2ndTryVal));

        // Stored values are the display strings; because the combo box is not editable, a string
        // that is not one of its items leaves the current selection as it was.
        String centralStatsMeasureGr = (String) paramMap.get("centralStatsMeasureGr");
        if (centralStatsMeasureGr != null) {
            centralStatsMeasureGrComboBox.setSelectedItem(centralStatsMeasureGr);
        }

        // Dense forest params

        Integer initWindowRadiusDFVal = (Integer) paramMap.get("initWindowRadiusDF");
        if (initWindowRadiusDFVal == null) {
            initWindowRadiusDFVal = 0;
        }
        initWindowRadiusDF.setText(String.valueOf(initWindowRadiusDFVal));

        Integer windowRadiusStepSizeDFVal = (Integer) paramMap.get("windowRadiusStepSizeDF");
        if (windowRadiusStepSizeDFVal == null) {
            windowRadiusStepSizeDFVal = 0;
        }
        windowRadiusStepSizeDF.setText(String.valueOf(windowRadiusStepSizeDFVal));

        Integer maxWindowRadiusDFVal = (Integer) paramMap.get("maxWindowRadiusDF");
        if (maxWindowRadiusDFVal == null) {
            maxWindowRadiusDFVal = 0;
        }
        maxWindowRadiusDF.setText(String.valueOf(maxWindowRadiusDFVal));

        // Has to be set before the two show calls further down, which both read this selection.
        String dfVCFThresholdToUse = (String) paramMap.get("dfVCFThresholdToUse");
        if (dfVCFThresholdToUse != null) {
            dfVCFThresholdToUseComboBox.setSelectedItem(dfVCFThresholdToUse);
        }

        Float initVCFThresholdDFVal = (Float) paramMap.get("initVCFThresholdDF");
        if (initVCFThresholdDFVal == null) {
            initVCFThresholdDFVal = 0.0F;
        }
        initVCFThresholdDF.setText(String.valueOf(initVCFThresholdDFVal));

        Float vcfThresholdStepSizeDFVal = (Float) paramMap.get("vcfThresholdStepSizeDF");
        if (vcfThresholdStepSizeDFVal == null) {
            vcfThresholdStepSizeDFVal = 0.0F;
        }
        vcfThresholdStepSizeDF.setText(String.valueOf(vcfThresholdStepSizeDFVal));

        Float minVCFThresholdDFVal = (Float) paramMap.get("minVCFThresholdDF");
        if (minVCFThresholdDFVal == null) {
            minVCFThresholdDFVal = 0.0F;
        }
        minVCFThresholdDF.setText(String.valueOf(minVCFThresholdDFVal));
        // The combo box holds only the two compared strings, so exactly one of this call and the
        // one after percentageOfMaxVCF receives true.
        showAdaptiveVCFThresholdDFParams(dfVCFThresholdToUseComboBox.getSelectedItem().equals("Use adaptive VCF threshold"));

        Float percentageOfMaxVCFVal = (Float) paramMap.get("percentageOfMaxVCF");
        if (percentageOfMaxVCFVal == null) {
            percentageOfMaxVCFVal = 0.0F;
        }
        percentageOfMaxVCF.setText(String.valueOf(percentageOfMaxVCFVal));
        showPercentageOfMaxVCFParams(dfVCFThresholdToUseComboBox.getSelectedItem().equals("Use percentage of max VCF as threshold"));

        Float minPixelsPercentageDF1stTryVal = (Float) paramMap.get("minPixelsPercentageDF1stTry");
        if (minPixelsPercentageDF1stTryVal == null) {
            minPixelsPercentageDF1stTryVal = 0.0F;
        }
        minPixelsPercentageDF1stTry.setText(String.valueOf(minPixelsPercentageDF1stTryVal));

        Float minPixelsPercentageDF2ndTryVal = (Float) paramMap.get("minPixelsPercentageDF2ndTry");
        if (minPixelsPercentageDF2ndTryVal == null) {
            minPixelsPercentageDF2ndTryVal = 0.0F;
        }
        minPixelsPercentageDF2ndTry.setText(String.valueOf(minPixelsPercentageDF2ndTryVal));

        String centralStatsMeasureDF = (String) paramMap.get("centralStatsMeasureDF");
        if (centralStatsMeasureDF != null) {
            centralStatsMeasureDFComboBox.setSelectedItem(centralStatsMeasureDF);
        }
    }

    /**
     * Returns OK whatever the fields contain; malformed numbers only show up later, when
     * updateParameters parses them.
     */
    @Override
    public UIValidation validateParameters() {
        return new UIValidation(UIValidation.State.OK, "");
    }

    /**
     * Copies every widget back into paramMap, including fields of the dense-forest mode that is
     * not selected. Empty or non-numeric text makes parseInt or parseFloat throw
     * NumberFormatException, and the entries put before the failing field stay written. The
     * integer fields also reject decimal text, so "5.0" fails there while the float fields accept
     * "5".
     */
    public void updateParameters() {

        paramMap.put("useDB", useDBCheckBox.isSelected());
        paramMap.put("minObservations", Integer.parseInt(minObservations.getText()));
        paramMap.put("minWeight", Float.parseFloat(minWeight.getText()));
        paramMap.put("minRetrievableGSV", Float.parseFloat(minRetrievableGSV.getText()));
        paramMap.put("maxRetrievableGSVOffsetFromVdf", Float.parseFloat(maxRetrievableGSVOffsetFromVdf.getText()));
        paramMap.put("vDF", Float.parseFloat(vDF.getText()));

        for (String pp : BIOMASAROp.allPols) {
            // Writes one Boolean per polarization under the same key initParameters reads.
            paramMap.put("retrieve" + pp.toUpperCase(), retrievePPCheckBox.get(pp).isSelected());
        }

        paramMap.put("initWindowRadiusGr", Integer.parseInt(initWindowRadiusGr.getText()));
        paramMap.put("windowRadiusStepSizeGr", Integer.parseInt(windowRadiusStepSizeGr.getText()));
        paramMap.put("maxWindowRadiusGr", Integer.parseInt(maxWindowRadiusGr.getText()));
        paramMap.put("initVCFThresholdGr", Float.parseFloat(initVCFThresholdGr.getText()));
        paramMap.put("vcfThresholdStepSizeGr", Float.parseFloat(vcfThresholdStepSizeGr.getText()));
        paramMap.put("maxVCFThresholdGr", Float.parseFloat(maxVCFThresholdGr.getText()));
        paramMap.put("minPixelsPercentageGr1stTry", Float.parseFloat(minPixelsPercentageGr1stTry.getText()));
        paramMap.put("minPixelsPercentageGr2ndTry", Float.parseFloat(minPixelsPercentageGr2ndTry.getText()));
        // Stores the selected String itself, the same form initParameters passes back to
        // setSelectedItem.
        paramMap.put("centralStatsMeasureGr", centralStatsMeasureGrComboBox.getSelectedItem());

        paramMap.put("initWindowRadiusDF", Integer.parseInt(initWindowRadiusDF.getText()));
        paramMap.put("windowRadiusStepSizeDF", Integer.parseInt(windowRadiusStepSizeDF.getText()));
        paramMap.put("maxWindowRadiusDF", Integer.parseInt(maxWindowRadiusDF.getText()));
        // The mode string written here is what initParameters uses on reload to choose which
        // dense-forest group to show.
        paramMap.put("dfVCFThresholdToUse", dfVCFThresholdToUseComboBox.getSelectedItem());
        paramMap.put("initVCFThresholdDF", Float.parseFloat(initVCFThresholdDF.getText()));
        paramMap.put("vcfThresholdStepSizeDF", Float.parseFloat(vcfThresholdStepSizeDF.getText()));
        paramMap.put("minVCFThresholdDF", Float.parseFloat(minVCFThresholdDF.getText()));
        paramMap.put("percentageOfMaxVCF", Float.parseFloat(percentageOfMaxVCF.getText()));
        paramMap.put("minPixelsPercentageDF1stTry", Float.parseFloat(minPixelsPercentageDF1stTry.getText()));
        paramMap.put("minPixelsPercentageDF2ndTry", Float.parseFloat(minPixelsPercentageDF2ndTry.getText()));
        paramMap.put("centralStatsMeasureDF", centralStatsMeasureDFComboBox.getSelectedItem());
    }

    /**
     * Only the three text fields change visibility; their labels stay visible and only follow the
     * flag through DialogUtils.enableComponents.
     */
    private void showAdaptiveVCFThresholdDFParams(boolean flag) {
        initVCFThresholdDF.setVisible(flag);
        DialogUtils.enableComponents(initVCFThresholdDFLabel, initVCFThresholdDF, flag);
        vcfThresholdStepSizeDF.setVisible(flag);
        DialogUtils.enableComponents(vcfThresholdStepSizeDFLabel, vcfThresholdStepSizeDF, flag);
        minVCFThresholdDF.setVisible(flag);
        DialogUtils.enableComponents(minVCFThresholdDFLabel, minVCFThresholdDF, flag);
    }

    /**
     * Same treatment as the adaptive group, for the one field of the percentage mode.
     */
    private void showPercentageOfMaxVCFParams(boolean flag) {
        percentageOfMaxVCF.setVisible(flag);
        DialogUtils.enableComponents(percentageOfMaxVCFLabel, percentageOfMaxVCF, flag);
    }

    /**
     * Lays out one parameter per GridBagLayout row, moving gbc.gridy down before each new row. The
     * string overload of DialogUtils.addComponent returns a label, which receives the tooltip.
     */
    private JComponent createPanel() {
        final JPanel content = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = DialogUtils.createGridBagConstraints();

        JLabel label;
        label = DialogUtils.addComponent(content, gbc, "Minimum observations:", minObservations);
        label.setToolTipText("Minimum number of observations required for retrieval");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Minimum weight (dB):", minWeight);
        label.setToolTipText("Minimum weight (i.e., sigma0 contrast = sigma0_veg - sigma0_gr) required for retrieval");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Minimum retrievable GSV (m\u00B3/ha):", minRetrievableGSV);
        label.setToolTipText("Minimum retrievable GSV");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Maximum retrievable GSV offset (m\u00B3/ha):", maxRetrievableGSVOffsetFromVdf);
        label.setToolTipText("Offset of maximum retrievable GSV from V_df (max retrievable GSV = V_df + offset)");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "V_df (m\u00B3/ha):", vDF);
        label.setToolTipText("Typical dense forest GSV level");

        gbc.gridy++;
        // Column 1 puts the checkbox under the input fields rather than in the label column.
        gbc.gridx = 1;
        content.add(useDBCheckBox, gbc);

        gbc.gridy++;
        JLabel spacerLabel = new JLabel();
        spacerLabel.setText(" ");
        DialogUtils.addComponent(content, gbc, " ", spacerLabel);

        // One checkbox row per polarization, in the order of BIOMASAROp.allPols.
        for (String pp : BIOMASAROp.allPols) {
            gbc.gridy++;
            gbc.gridx = 1;
            content.add(retrievePPCheckBox.get(pp), gbc);
            // The checkbox has no separate label, so the tooltip goes on the checkbox itself.
            retrievePPCheckBox.get(pp).setToolTipText("Retrieve GSV from sigma0 bands in " + pp.toUpperCase() + " polarization");
        }

        gbc.gridy++;
        DialogUtils.addComponent(content, gbc, " ", spacerLabel);

        // Ground parameters

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Ground pixels initial window radius (pixels):", initWindowRadiusGr);
        label.setToolTipText("Initial window radius for ground pixels");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Ground pixels window radius step size (pixels):", windowRadiusStepSizeGr);
        label.setToolTipText("Window radius step size for ground pixels");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Ground pixels maximum window radius (pixels):", maxWindowRadiusGr);
        label.setToolTipText("Maximum window radius for ground pixels");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Ground pixels initial VCF threshold (%):", initVCFThresholdGr);
        label.setToolTipText("Initial VCF threshold value for ground pixels");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Ground pixels VCF threshold step size (%):", vcfThresholdStepSizeGr);
        label.setToolTipText("VCF threshold step size for ground pixels");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Ground pixels maximum VCF threshold (%):", maxVCFThresholdGr);
        label.setToolTipText("Maximum VCF threshold value for ground pixels");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Minimum % of ground pixels (1st try):", minPixelsPercentageGr1stTry);
        label.setToolTipText("Minimum percentage of ground pixels for the initial try");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Minimum % of ground pixels (2nd try):", minPixelsPercentageGr2ndTry);
        label.setToolTipText("Minimum percentage of ground pixels for the second try");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Central statistic measure (ground pixels):", centralStatsMeasureGrComboBox);
        label.setToolTipText("Choice of central statistic measure to use for ground pixels");

        // Dense forest params

        gbc.gridy++;
        DialogUtils.addComponent(content, gbc, " ", spacerLabel);

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Dense forest pixels initial window radius (pixels):", initWindowRadiusDF);
        label.setToolTipText("Initial window radius for dense forest pixels");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Dense forest pixels window radius step size (pixels):", windowRadiusStepSizeDF);
        label.setToolTipText("Window radius step size for dense forest pixels");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Dense forest pixels maximum window radius (pixels):", maxWindowRadiusDF);
        label.setToolTipText("Maximum window radius for dense forest pixels");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Dense forest VCF threshold: ", dfVCFThresholdToUseComboBox);
        label.setToolTipText("Choice of VCF threshold for sigma0 estimation for dense forest pixels");

        gbc.gridy++;
        // The overload taking a JLabel is used so the stored label objects end up in the form and
        // can be toggled later by the show methods.
        DialogUtils.addComponent(content, gbc, initVCFThresholdDFLabel, initVCFThresholdDF);
        // Starts disabled; initParameters enables it only when the adaptive threshold is the
        // loaded choice.
        DialogUtils.enableComponents(initVCFThresholdDFLabel, initVCFThresholdDF, false);
        initVCFThresholdDFLabel.setToolTipText("Initial VCF threshold value for dense forest pixels");

        gbc.gridy++;
        DialogUtils.addComponent(content, gbc, vcfThresholdStepSizeDFLabel, vcfThresholdStepSizeDF);
        DialogUtils.enableComponents(vcfThresholdStepSizeDFLabel, vcfThresholdStepSizeDF, false);
        vcfThresholdStepSizeDFLabel.setToolTipText("VCF threshold step size for dense forest pixels");

        gbc.gridy++;
        DialogUtils.addComponent(content, gbc, minVCFThresholdDFLabel, minVCFThresholdDF);
        DialogUtils.enableComponents(minVCFThresholdDFLabel, minVCFThresholdDF, false);
        minVCFThresholdDFLabel.setToolTipText("Minimum VCF threshold value for dense forest pixels");

        gbc.gridy++;
        DialogUtils.addComponent(content, gbc, percentageOfMaxVCFLabel, percentageOfMaxVCF);
        // Starts disabled like the adaptive fields; initParameters enables it only for the
        // percentage-of-max-VCF choice.
        DialogUtils.enableComponents(percentageOfMaxVCFLabel, percentageOfMaxVCF, false);
        percentageOfMaxVCFLabel.setToolTipText("VCF Threshold is this percentage of the maximum VCF inside the estimation window");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Minimum % of dense forest pixels (1st try):", minPixelsPercentageDF1stTry);
        label.setToolTipText("Minimum percentage of dense forest pixels for the initial try");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Minimum % of dense forest pixels (2nd try):", minPixelsPercentageDF2ndTry);
        label.setToolTipText("Minimum percentage of dense forest pixels for the second try");

        gbc.gridy++;
        label = DialogUtils.addComponent(content, gbc, "Central statistic measure (dense forest pixels):", centralStatsMeasureDFComboBox);
        label.setToolTipText("Choice of central statistic measure to use for dense forest pixels");

        DialogUtils.fillPanel(content, gbc);

        return content;
    }
}
