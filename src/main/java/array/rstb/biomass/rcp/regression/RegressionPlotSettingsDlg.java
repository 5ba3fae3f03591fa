/*
 * A modeless dialog for building a regression plot's inputs. The user picks products in a shared
 * file table and a band of the single selected product, then sets a min/max range, either from
 * band statistics or typed in, and adds the band to a band model as Y or X. Adding a Y band also
 * refills the ROI choices. Apply builds a RegressionPlotData from the product panel's title and
 * file list, the band set panel's selected bands and an optional mask name, stores it in the
 * settings and refreshes the plot panel, off the event thread.
 */
package array.rstb.biomass.rcp.regression;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Mask;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductNodeGroup;
import org.esa.snap.graphbuilder.rcp.utils.DialogUtils;
import org.esa.snap.rcp.SnapApp;
import org.esa.snap.rcp.util.ProgressHandleMonitor;
import org.esa.snap.ui.ModelessDialog;
import org.netbeans.api.progress.ProgressUtils;

/**
 * Draws nothing itself: it writes its result into the settings object it was given and then asks
 * the given plot panel to update.
 */
public class RegressionPlotSettingsDlg extends ModelessDialog {


    private RegressionPlotProductSetPanel productSetPanel;
    private final RegressionPlotBandSetPanel bandSetPanel;
    private final RegressionPlotBandModel bandModel;
    private final RegressionPlotPanel regressionPlotPanel;

    private final RegressionPlotSettings settings;
    /**
     * Shared with productSetPanel; its selected row index is used directly as an index into the
     * product array read from that panel's file list.
     */
    private final RegressionPlotFileTable fileTable;

    private final JComboBox bandsComboBox;
    private final DefaultComboBoxModel bandsCBoxModel;
    private final JTextField minText;
    private final JTextField maxText;
    private final JCheckBox roiCheckBox;
    private final JComboBox roiComboBox;
    private final DefaultComboBoxModel roiCBoxModel;

    public RegressionPlotSettingsDlg(final Window parent,
                            final String title,
                            final String helpID,
                            final RegressionPlotSettings settings,
                            final RegressionPlotPanel regressionPlotPanel) {
        super(parent, title, ID_APPLY | ID_CLOSE, helpID);
        this.settings = settings;
        this.regressionPlotPanel = regressionPlotPanel;

        fileTable = new RegressionPlotFileTable();
        productSetPanel = new RegressionPlotProductSetPanel(SnapApp.getDefault().getAppContext(), this, null, fileTable, true);
        // Several rows may be selected, but the bands combo is only filled when exactly one row is
        // selected.
        fileTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        JPanel content = new JPanel(new BorderLayout());

        final GridBagConstraints topProductGbc = DialogUtils.createGridBagConstraints();
        final JPanel topProductPanel = new JPanel(new GridBagLayout());
        content.add(topProductPanel, BorderLayout.NORTH);

        topProductPanel.add(productSetPanel, topProductGbc);

        final JLabel spacerLabel = new JLabel("   ");
        topProductGbc.gridx++;
        topProductPanel.add(spacerLabel, topProductGbc);

        final JPanel minMaxPanel = new JPanel(new GridLayout(3,1));
        final JCheckBox autoMinMaxCheckBox = new JCheckBox("Auto min/max");
        final JLabel minLabel = new JLabel("Minimum:");
        final JLabel maxLabel = new JLabel("Maximum:");
        minText = new JTextField();
        maxText = new JTextField();

        minMaxPanel.add(autoMinMaxCheckBox);
        JPanel minPanel = new JPanel(new GridLayout(1,2));
        minPanel.add(minLabel);
        minPanel.add(minText);
        minMaxPanel.add(minPanel);

        JPanel maxPanel = new JPanel(new GridLayout(1,2));
        maxPanel.add(maxLabel);
        maxPanel.add(maxText);
        minMaxPanel.add(maxPanel);

        bandsCBoxModel = new DefaultComboBoxModel();
        bandsComboBox = new JComboBox(bandsCBoxModel);
        // The prototype value fixes the combo's width at 39 characters, whatever the band names
        // are.
        bandsComboBox.setPrototypeDisplayValue("123456789012345678901234567890123456789");

        final JLabel bandsLabel = new JLabel("Bands: ");

        roiCheckBox = new JCheckBox("Use ROI mask");
        // Off by default, so getRegressionPlotData passes a null mask name unless the user ticks
        // this box.
        roiCheckBox.setSelected(false);

        roiCBoxModel = new DefaultComboBoxModel();
        roiComboBox = new JComboBox(roiCBoxModel);
        roiComboBox.setPrototypeDisplayValue("123456789012345678901234567890123456789");
        final JLabel roiSpacerLabel = new JLabel("   ");

        final JLabel roiLabel = new JLabel("ROI (from Y band product): ");

        final JPanel bandsPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints bandsGbc = DialogUtils.createGridBagConstraints();
        bandsPanel.add(bandsLabel, bandsGbc);
        bandsGbc.gridy++;
        bandsPanel.add(bandsComboBox, bandsGbc);
        bandsGbc.gridy++;
        bandsPanel.add(minMaxPanel, bandsGbc);
        bandsGbc.gridy++;
        bandsPanel.add(roiSpacerLabel, bandsGbc);
        bandsGbc.gridy++;
        bandsPanel.add(roiCheckBox, bandsGbc);
        bandsGbc.gridy++;
        bandsPanel.add(roiLabel, bandsGbc);
        bandsGbc.gridy++;
        bandsPanel.add(roiComboBox, bandsGbc);

        topProductGbc.gridx++;
        topProductPanel.add(bandsPanel, topProductGbc);

        final JPanel bandButtonsPanel = new JPanel(new GridLayout(2,1));
        final JButton addYButton = DialogUtils.createButton("addYButton", "Add Y", null, bandButtonsPanel, DialogUtils.ButtonStyle.Text);
        bandButtonsPanel.add(addYButton);

        final JButton addXButton = DialogUtils.createButton("addXButton", "Add X", null, bandButtonsPanel, DialogUtils.ButtonStyle.Text);
        bandButtonsPanel.add(addXButton);

        topProductGbc.gridx++;
        topProductPanel.add(bandButtonsPanel, topProductGbc);

        DialogUtils.fillPanel(topProductPanel, topProductGbc);

        bandModel = new RegressionPlotBandModel();
        final RegressionPlotBandTable bandTable = new RegressionPlotBandTable(bandModel);
        bandSetPanel = new RegressionPlotBandSetPanel(SnapApp.getDefault().getAppContext(), this, null, bandTable, false, true);
        content.add(bandSetPanel, BorderLayout.CENTER);
        setContent(content);

        fileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
               // One selected row fills the combo with every band name of that product. Zero or
               // several rows empty the combo and the min/max fields through clearBands, which
               // leaves the ROI list and the band model as they are.
               if(fileTable.getSelectedRowCount() == 1) {
                   final Product product = getSelectedProduct();
                   if(product != null) {
                       // The old names are removed first so that switching products does not stack
                       // names. With Swing's combo model, adding the first name to the empty model
                       // selects it, which fires the combo listener below and auto-fills that
                       // band's range.
                       bandsCBoxModel.removeAllElements();
                       final Band[] bands = product.getBands();
                       for(Band b: bands) {
                           bandsCBoxModel.addElement(b.getName());
                       }
                   }
               } else {
                   clearBands();
               }

            }
        });

        bandsComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each band pick turns auto min/max back on and locks the fields, so a range typed
                // for the previous band is overwritten.
                final Band band = getSelectedBand();
                if(band != null) {
                    autoMinMaxCheckBox.setSelected(true);
                    setBandAutoMinMaxText(band);
                    setMinMaxTextEnabled(false);

                }
            }
        });

        autoMinMaxCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final AbstractButton abstractButton = (AbstractButton) e.getSource();
                final boolean selected = abstractButton.getModel().isSelected();
                // If auto is turned on with no band selected, setBandAutoMinMaxText does nothing,
                // and the fields keep their old text but are locked. Turning auto off only unlocks
                // the fields, so the current values become the starting point for typing.
                if(selected) {
                    final Band band = getSelectedBand();
                    setBandAutoMinMaxText(band);
                    setMinMaxTextEnabled(false);
                } else {
                    setMinMaxTextEnabled(true);
                }
            }
        });

        addYButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addXorY(true);

            }
        });

        addXButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               addXorY(false);
            }
        });
    }

    /**
     * Does nothing when no product is selected. For Y it also replaces the ROI choices, so the ROI
     * list always reflects the product of the most recently added Y band.
     */
    private void addXorY(boolean isY) {
        final Product product = getSelectedProduct();
        if(product != null) {
            final String selectedItem = (String) bandsComboBox.getSelectedItem();
            final Band band = product.getBand(selectedItem);
            // Both fields must hold numbers parseable by Double.parseDouble, else the error is
            // reported and no band is added. Whatever the fields show, auto-filled or typed,
            // becomes the band's range.
            double min;
            double max;
            try {
                min = Double.parseDouble(minText.getText());
                max = Double.parseDouble(maxText.getText());
            } catch (NumberFormatException e) {
                SnapApp.getDefault().handleError("Invalid minimum or maximum", e);
                return;
            }
            if(isY) {
                bandModel.addYBand(band, min, max);

                // ROI choices come from the masks of the Y band's product
                ProductNodeGroup<Mask> maskGroup = product.getMaskGroup();
                Mask[] masks = new Mask[maskGroup.getNodeCount()];
                // The array is sized to the node count, so toArray fills it instead of allocating
                // a new one.
                masks = maskGroup.toArray(masks);

                // Replaces the list rather than appending to it: a Y band from a product with
                // masks A and B, followed by one from a product with mask C, leaves only C.
                roiCBoxModel.removeAllElements();
                for(Mask mask : masks) {
                    roiCBoxModel.addElement(mask.getName());
                }
            } else {
                // Adding an X band leaves the ROI choices untouched.
                bandModel.addXBand(band, min, max);
            }
        }
    }

    /**
     * The fields are locked while auto is on, so the range shown always matches the band
     * statistics until the user unticks auto.
     */
    private void setMinMaxTextEnabled(boolean enabled) {
        minText.setEnabled(enabled);
        maxText.setEnabled(enabled);
    }

    private void setBandAutoMinMaxText(Band band) {
        if(band != null) {
            final double min = band.getStx().getMinimum();
            final double max = band.getStx().getMaximum();

            // Rounded to three decimals with a decimal point in any locale, e.g. 12.34567 becomes
            // "12.346". Since addXorY re-parses the text, the band gets the rounded range.
            minText.setText(String.format(Locale.ROOT, "%.3f", min));
            maxText.setText(String.format(Locale.ROOT, "%.3f", max));
        }
    }

    /**
     * Calls RegressionPlotData.readProducts on the file list on every call, and several listeners
     * call it. With several rows selected, JTable's getSelectedRow gives the lowest selected
     * index. It returns null for no selection (-1) or for a row past the end of the array.
     */
    private Product getSelectedProduct() {
        final int selectedRow = fileTable.getSelectedRow();
        final Product[] products = RegressionPlotData.readProducts(productSetPanel.getFileList());
        if(selectedRow > -1 && products != null && selectedRow < products.length) {
            return products[selectedRow];
        }
        return null;
    }

    /**
     * Returns null when no product is selected or the combo is empty; callers treat null as
     * nothing to do.
     */
    private Band getSelectedBand() {
        final Product product = getSelectedProduct();
        if(product != null) {
            final String selectedItem = (String) bandsComboBox.getSelectedItem();
            if(selectedItem != null) {
                return product.getBand(selectedItem);
            }
        }
        return null;
    }

    /**
     * The mask name is also null if the box is ticked but the ROI combo is empty, because no Y
     * band has been added yet.
     */
    private RegressionPlotData getRegressionPlotData(ProgressMonitor pm) {
        String roiMaskName = null;
        if(roiCheckBox.isSelected()) {
            roiMaskName = (String) roiComboBox.getSelectedItem();
        }
        return new RegressionPlotData(
                productSetPanel.getTitle(),
                productSetPanel.getFileList(),
                bandSetPanel.getSelectedBands(),
                roiMaskName,
                pm
        );
    }

    /**
     * Runs from the Apply button, and the work runs on a background thread.
     */
    public void onApply() {
        final ProgressHandleMonitor pm = ProgressHandleMonitor.create("Retrieving");

        final Runnable operation = () -> {

            pm.beginTask("Performing regression...", 100);

            try {
                // If building the data throws, setRegressionPlotData is skipped and the settings
                // keep their previous data. If one of the panel updates throws, the new data is
                // already stored. Both cases are reported as "Regression failed".
                settings.setRegressionPlotData(getRegressionPlotData(pm));
                regressionPlotPanel.updateComponents();
                regressionPlotPanel.updateChartData();

            } catch (Exception e) {
                pm.done();
                SnapApp.getDefault().handleError("Regression failed", e);
            } finally {
                pm.done();
            }
        };
        // With NetBeans' ProgressUtils, a wait cursor appears after 1000 ms and the progress
        // dialog after 5000 ms, so short regressions show no dialog.
        ProgressUtils.runOffEventThreadWithProgressDialog(
                operation,
                "Performing regression",
                pm.getProgressHandle(), true, 1000, 5000);
    }

    /**
     * Clears the band choices and the range text only. ROI choices and bands already added to the
     * model stay.
     */
    public void clearBands() {
        bandsCBoxModel.removeAllElements();
        minText.setText(null);
        maxText.setText(null);
    }

    /**
     * Clears only the ROI choices. The band combo, the range fields and the band model are left as
     * they are.
     */
    public void clearROIs() {
        roiCBoxModel.removeAllElements();
    }

    @Override
    public void onClose() {
        super.onClose();
    }


}
