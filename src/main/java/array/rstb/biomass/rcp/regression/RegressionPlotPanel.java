/*
 * Builds the regression page from a RegressionPlotSettings object whose RegressionPlotData feeds
 * both update methods. updateComponents lists the fits the data holds into the combo model and
 * picks the first; updateChartData turns the chosen fit into a sample series, a curve series and a
 * text report. Both may run off the event thread, so each reads and computes where it is called
 * and passes only the Swing and chart changes to onEventThread. fitType is the state shared by the
 * combo, updateComponents and updateChartData; equation is set only together with the report and
 * is read by the Add to Allometric DB button.
 */
package array.rstb.biomass.rcp.regression;

import array.rstb.biomass.rcp.allometry.AddEquationDlg;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.function.DoubleUnaryOperator;

import javax.media.jai.ROI;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Mask;
import org.esa.snap.graphbuilder.rcp.utils.DialogUtils;
import org.esa.snap.rcp.statistics.PagePanel;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.openide.windows.TopComponent;

/**
 * Page of the regression plot window: a settings button, the choice among the fits the current data
 * holds, a plot of the samples with the chosen fit's curve, and the fit's equation and statistics.
 * The shown fit's equation can be handed to the Allometric DB.
 */
public class RegressionPlotPanel extends PagePanel {

    /**
     * The curve is drawn as CURVE_STEPS segments, that is CURVE_STEPS + 1 points.
     */
    private static final int CURVE_STEPS = 100;

    /**
     * The single settings object, handed to the dialog when it is created; both update methods
     * read their data from it.
     */
    final RegressionPlotSettings settings = new RegressionPlotSettings();
    final JFreeChart chart;
    final JTextArea statsText = new JTextArea(8, 40);
    /**
     * Backing model of the fit combo; updateComponents refills it on the event thread.
     */
    final DefaultComboBoxModel<String> fitModel = new DefaultComboBoxModel<>();
    private final JButton addEquationButton;
    /**
     * Created on the first Settings click, then reused.
     */
    private RegressionPlotSettingsDlg settingsDlg = null;
    /**
     * volatile because updateComponents writes it off the event thread while the combo listener
     * reads and writes it on that thread; updateChartData copies it once at its start.
     */
    private volatile String fitType = null;
    /**
     * The equation last shown, or null when no fit is plotted; the Add to Allometric DB button
     * passes it to its dialog.
     */
    private String equation = null;

    public RegressionPlotPanel(final TopComponent parentComponent, final String helpId) {
        super(parentComponent, helpId, Bundle.CTL_RegressionPlotToolView_Name());
        setLayout(new BorderLayout());

        final JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JButton settingsButton = DialogUtils.createButton("settingsButton", "Settings", null, topPanel, DialogUtils.ButtonStyle.Text);
        settingsButton.addActionListener(e -> {
            // The dialog is made once, so every click shows the same instance.
            if (settingsDlg == null) {
                settingsDlg = new RegressionPlotSettingsDlg(SwingUtilities.getWindowAncestor(this),
                        "Regression Plot Settings", getHelpId(), settings, this);
            }
            settingsDlg.show();
        });
        topPanel.add(settingsButton);

        topPanel.add(new JLabel("Fit:"));
        final JComboBox<String> fitCombo = new JComboBox<>(fitModel);
        // A prototype value sizes the combo by that text, so its width does not depend on the
        // fits, which are absent until updateComponents runs.
        fitCombo.setPrototypeDisplayValue("MLR  ");
        fitCombo.addActionListener(e -> {
            final String selected = (String) fitCombo.getSelectedItem();
            // The null check ignores the events of an emptied model; the equality check skips a
            // redraw when the selection already is the fit in fitType, as after updateComponents
            // sets it to the first entry before refilling the model.
            if (selected != null && !selected.equals(fitType)) {
                fitType = selected;
                updateChartData();
            }
        });
        topPanel.add(fitCombo);

        addEquationButton = DialogUtils.createButton("addEquationButton", "Add to Allometric DB", null, topPanel, DialogUtils.ButtonStyle.Text);
        // Stays disabled until updateChartData shows an equation.
        addEquationButton.setEnabled(false);
        addEquationButton.addActionListener(e -> {
            final AddEquationDlg dlg = new AddEquationDlg(SwingUtilities.getWindowAncestor(this));
            dlg.setEquation(equation);
            dlg.show();
        });
        topPanel.add(addEquationButton);
        add(topPanel, BorderLayout.NORTH);

        // series 0 holds the samples (shapes), series 1 the fitted curve (line)
        chart = ChartFactory.createScatterPlot(null, "X", "Y", new XYSeriesCollection());
        // ChartFactory's scatter plot uses an XYLineAndShapeRenderer that draws shapes without
        // lines, so the cast holds; only series 1 is switched to a line without shapes.
        final XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) chart.getXYPlot().getRenderer();
        renderer.setSeriesLinesVisible(1, true);
        renderer.setSeriesShapesVisible(1, false);
        final ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(640, 420));
        add(chartPanel, BorderLayout.CENTER);

        statsText.setEditable(false);
        statsText.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(statsText), BorderLayout.SOUTH);
    }

    /**
     * Offers the fits the current data holds (SLR, EXP and LOG for one X, MLR for several, none for
     * empty data) and chooses the first. The settings dialog calls this off the event thread.
     */
    public void updateComponents() {
        final RegressionPlotData data = settings.getRegressionPlotData();
        final ArrayList<String> fits = new ArrayList<>();
        for (String type : RegressionPlotData.REGRESSION_TYPE) {
            if (data.getRegressionResult(type) != null) {
                fits.add(type);
            }
        }
        // fitType is set before the model is refilled, so if refilling selects the first entry the
        // combo listener sees no change; a redraw must come from a call to updateChartData. The
        // first entry is the first type in REGRESSION_TYPE that has a result, and with no result
        // fitType becomes null.
        fitType = fits.isEmpty() ? null : fits.get(0);
        // The list is complete before the lambda runs, so the event thread only copies strings
        // into the model.
        onEventThread(() -> {
            fitModel.removeAllElements();
            for (String fit : fits) {
                fitModel.addElement(fit);
            }
        });
    }

    /**
     * Plots the samples and the chosen fit's curve and shows the fit's equation and statistics. For
     * one X the samples are the pixels within the bands' ranges (and inside the ROI mask, if any);
     * for MLR they are the observed Y against the predicted Y, and the curve is the 1:1 line.
     */
    public void updateChartData() {
        final RegressionPlotData data = settings.getRegressionPlotData();
        // Read once, so a combo change during this call cannot mix two fit types in one chart and
        // report.
        final String type = fitType;
        final RegressionPlotData.RegressionResult result = type == null ? null : data.getRegressionResult(type);
        final XYSeriesCollection dataset = new XYSeriesCollection();
        String xLabel = "X";
        String yLabel = "Y";
        String shownEquation = null;
        final StringBuilder text = new StringBuilder();
        if (result != null) {
            // Duplicate X values must be allowed because many pixels can share an X, which a
            // series without duplicates would reject with an exception; with sorting off the
            // points keep the order they were added.
            final XYSeries samples = new XYSeries("Samples", false, true);
            final XYSeries curve = new XYSeries(type, false, true);
            yLabel = data.getYBand().getName();
            String rhs;
            if (result instanceof RegressionPlotData.MLRResult mlr) {
                final double[] observed = data.getYPlotValues();
                final double[] predicted = data.getXPlotValues();
                for (int i = 0; i < observed.length; i++) {
                    samples.add(predicted[i], observed[i]);
                }
                // Two points with equal coordinates at the ends of the X plot range draw the line
                // on which a prediction equals its observation.
                curve.add(data.getXPlotMin(), data.getXPlotMin());
                curve.add(data.getXPlotMax(), data.getXPlotMax());
                xLabel = "Predicted " + yLabel;
                // One slope per X band in band order; e.g. intercept 1 and slopes 2 and -3 over
                // bands A and B give Y = 1.0 + 2.0 * A + -3.0 * B, with Y the Y band's name.
                rhs = num(mlr.getIntercept());
                final Band[] xBands = data.getXBands();
                for (int i = 0; i < xBands.length; i++) {
                    rhs += " + " + num(mlr.getSlope(i)) + " * " + xBands[i].getName();
                }
            } else {
                xLabel = data.getXPlotBand().getName();
                addSamples(data, samples);
                final DoubleUnaryOperator fit;
                if (result instanceof RegressionPlotData.SLRResult slr) {
                    fit = x -> slr.getIntercept() + slr.getSlope() * x;
                    rhs = num(slr.getIntercept()) + " + " + num(slr.getSlope()) + " * " + xLabel;
                } else if (result instanceof RegressionPlotData.LogRegressionResult log) {
                    // Math.log gives -Infinity at x equal to the offset and NaN below it; the
                    // finiteness check further down keeps such points off the curve.
                    fit = x -> log.getA() + log.getB() * Math.log(x - log.getXOffset());
                    rhs = num(log.getA()) + " + " + num(log.getB()) + " * log(" + xLabel + " - " + num(log.getXOffset()) + ")";
                } else {
                    final RegressionPlotData.ExpRegressionResult exp = (RegressionPlotData.ExpRegressionResult) result;
                    fit = x -> exp.getYOffset() + exp.getA() * Math.exp(exp.getB() * x);
                    rhs = num(exp.getYOffset()) + " + " + num(exp.getA()) + " * exp(" + num(exp.getB()) + " * " + xLabel + ")";
                }
                // Evenly spaced X values from min to max inclusive: with min 0 and max 50 the step
                // is 0.5 and x runs 0, 0.5, ..., 50, 101 points.
                final double step = (data.getXPlotMax() - data.getXPlotMin()) / CURVE_STEPS;
                for (int i = 0; i <= CURVE_STEPS; i++) {
                    final double x = data.getXPlotMin() + i * step;
                    final double y = fit.applyAsDouble(x);
                    // Non-finite values, from log outside its domain or exp overflowing, are left
                    // out, so the curve covers only the X where the fit gives a number.
                    if (Double.isFinite(y)) {
                        curve.add(x, y);
                    }
                }
            }
            dataset.addSeries(samples);
            dataset.addSeries(curve);
            shownEquation = yLabel + " = " + rhs;

            final RegressionPlotData.StatisticalMeasures stats = result.getResult();
            // The count comes from the series, so for one X it reflects the range and ROI
            // filtering in addSamples, and for MLR it is the number of observed values.
            text.append(type).append(" fit, ").append(samples.getItemCount()).append(" samples plotted\n");
            text.append(shownEquation).append("\n\n");
            // Labels are padded to 13 characters so that, in the monospaced font, every value
            // starts in the same column.
            text.append(String.format("%-13s%s%n", "R²", num(stats.getRSq())));
            text.append(String.format("%-13s%s%n", "Adjusted R²", num(stats.getAdjRSq())));
            text.append(String.format("%-13s%s%n", "RMSE", num(stats.getRMSE())));
            text.append(String.format("%-13s%s%n", "MAE", num(stats.getMAE())));
            // No line break after the last line, so the text ends without an empty line.
            text.append(String.format("%-13s%s", "CV", num(stats.getCV())));
        }
        // Final copies, because xLabel, yLabel and shownEquation are reassigned above and a lambda
        // can capture only effectively final locals.
        final String domainLabel = xLabel;
        final String rangeLabel = yLabel;
        final String newEquation = shownEquation;
        // With no result the chart gets an empty dataset, the axes read X and Y, the text is
        // cleared and the button is disabled.
        onEventThread(() -> {
            final XYPlot plot = chart.getXYPlot();
            chart.setTitle(data.getTitle());
            plot.setDataset(dataset);
            plot.getDomainAxis().setLabel(domainLabel);
            plot.getRangeAxis().setLabel(rangeLabel);
            statsText.setText(text.toString());
            // equation and the button state change in the same event-thread step, so the dialog
            // the button opens gets the equation that is on screen.
            equation = newEquation;
            addEquationButton.setEnabled(newEquation != null);
        });
    }

    /**
     * Adds (x, y) for every pixel whose Y and X lie within the plot ranges, inside the ROI mask if
     * the data has one.
     */
    private static void addSamples(final RegressionPlotData data, final XYSeries samples) {
        // Index 0 is Y and index 1 is X in bands, ranges and value lists; the loop below relies on
        // both value lists holding one entry per pixel position, and plots list 1 as x and list 0
        // as y.
        final Band[] bands = {data.getYPlotBand(), data.getXPlotBand()};
        final double[] mins = {data.getYPlotMin(), data.getXPlotMin()};
        final double[] maxs = {data.getYPlotMax(), data.getXPlotMax()};
        final ArrayList<ArrayList<Double>> values = new ArrayList<>();
        values.add(new ArrayList<>());
        values.add(new ArrayList<>());
        final ArrayList<Point> pixelPoses = new ArrayList<>();
        final Mask roiMask = data.getROIMask();
        if (roiMask == null) {
            // ProgressMonitor.NULL runs the read without progress reporting.
            RegressionPlotData.getAllValues(bands, values, mins, maxs, pixelPoses, ProgressMonitor.NULL);
        } else {
            // The ROI is built from the mask's image, so only pixels inside the mask are read.
            final ROI roi = new ROI(roiMask.getImageType().createImage(roiMask));
            RegressionPlotData.getValuesInROI(bands, roi, values, mins, maxs, pixelPoses, ProgressMonitor.NULL);
        }
        for (int i = 0; i < pixelPoses.size(); i++) {
            samples.add(values.get(1).get(i), values.get(0).get(i));
        }
    }

    /**
     * A number shown to float precision, e.g. 2.0000000000000004 as "2.0".
     */
    private static String num(final double value) {
        return String.valueOf((float) value);
    }

    /**
     * On the event thread the work runs at once, so its changes are in place when the caller
     * returns; from any other thread it is queued and runs later, after updates queued earlier.
     */
    private static void onEventThread(final Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
