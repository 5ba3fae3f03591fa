/*
 * Defines a docked window that lists the equations of the shared AllometricDatabase in a table,
 * with buttons to add, remove, copy, import and export. The buttons act on the database or on
 * files through AddEquationDlg and AllometricDBIO, not on the table. The table is rebuilt from the
 * database each time the window shows and whenever the database sends an updateDatbase
 * notification. The view registers itself as a database listener on its first showing. An empty
 * database is shown as one blank placeholder row.
 */
package array.rstb.biomass.rcp.allometry;

import array.rstb.biomass.gpf.allometry.AllometricDatabase;
import array.rstb.biomass.gpf.allometry.AllometricEquationRecord;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

import org.esa.snap.core.util.io.SnapFileFilter;
import org.esa.snap.graphbuilder.rcp.utils.ClipboardUtils;
import org.esa.snap.rcp.SnapApp;
import org.esa.snap.runtime.Config;
import org.esa.snap.ui.UIUtils;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;

@TopComponent.Description(
        preferredID = "AllometricDBToolView",
        iconBase = "array/rstb/biomass/icons/allometry.png",
        persistenceType = TopComponent.PERSISTENCE_ALWAYS
)
@TopComponent.Registration(mode = "explorer", openAtStartup = false)
@ActionID(category = "Window", id = "array.rstb.biomass.rcp.allometry.AllometricDBToolView")
@ActionReference(path = "Menu/Radar/Biomass")
@TopComponent.OpenActionRegistration(displayName = "#CTL_AllometricDBToolView_Name",
        preferredID = "AllometricDBToolView")
public class AllometricDBToolView extends TopComponent implements AllometricDatabase.Listener {
    /**
     * Replaced wholesale by updateTable; handlers must read the model current at the time of use.
     */
    private JTable table;
    private EquationTableModel tableModel;
    private JButton addBtn;
    private JButton removeBtn;
    private JButton copyBtn;
    private JButton importBtn;
    private JButton exportBtn;

    private static ImageIcon addButtonIcon;
    private static ImageIcon removeButtonIcon;
    private static ImageIcon copyIcon;
    private static ImageIcon importIcon;
    private static ImageIcon exportIcon;

    /**
     * Guards listener registration so the view is added to the database only once.
     */
    private boolean initialized = false;

    public AllometricDBToolView() {
        setLayout(new BorderLayout(4, 4));
        setBorder(new EmptyBorder(4, 4, 4, 4));
        setDisplayName("Allometric DB");

        add(createControls(), BorderLayout.CENTER);
    }

    private JPanel createControls() {
        loadIcons();

        final JPanel contentPanel = new JPanel(new BorderLayout(2, 2));
        table = new JTable();

        // Placeholder shown until the first showing loads the real equations.
        tableModel = new EquationTableModel(new AllometricEquationRecord[]{new AllometricEquationRecord()});
        table.setModel(tableModel);

        final JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(200, 80));
        contentPanel.add(scrollPane, BorderLayout.CENTER);

        contentPanel.add(createButtonPanel(), BorderLayout.EAST);

        return contentPanel;
    }

    /**
     * Static fields set again by each new view instance; all button icons come from here.
     */
    private static void loadIcons() {
        addButtonIcon = UIUtils.loadImageIcon("icons/Plus24.gif");
        removeButtonIcon = UIUtils.loadImageIcon("icons/Minus24.gif");
        copyIcon = UIUtils.loadImageIcon("icons/Copy24.gif");
        importIcon = UIUtils.loadImageIcon("icons/Import24.gif");
        exportIcon = UIUtils.loadImageIcon("icons/Export24.gif");
    }

    private JPanel createButtonPanel() {
        final JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));

        addBtn = new JButton(addButtonIcon);
        addBtn.setToolTipText("Add Equation");
        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog adds the record to the database itself; this view only refreshes
                // through the listener callback or on showing.
                final AddEquationDlg dlg = new AddEquationDlg(SnapApp.getDefault().getMainFrame());
                dlg.show();
            }
        });
        btnPanel.add(addBtn);

        removeBtn = new JButton(removeButtonIcon);
        removeBtn.setToolTipText("Remove Equation");
        removeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removal goes through the database; each remove replaces the table model, so the
                // selected rows are looked up in the model they were selected in.
                final int[] selectedRows = table.getSelectedRows();
                final EquationTableModel selectedModel = tableModel;
                for (int row : selectedRows) {
                    final AllometricEquationRecord record = selectedModel.getRow(row);
                    if (record != null) {
                        AllometricDatabase.getInstance().remove(record);
                    }
                }
            }
        });
        btnPanel.add(removeBtn);

        copyBtn = new JButton(copyIcon);
        copyBtn.setToolTipText("Copy equation to the clipboard");
        copyBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // getSelectedRow gives -1 when nothing is selected, which getRow maps to null, so
                // nothing is copied.
                final AllometricEquationRecord record = tableModel.getRow(table.getSelectedRow());
                if (record != null) {
                    ClipboardUtils.copyToClipboard(record.getAllometricEquation());
                }
            }
        });
        btnPanel.add(copyBtn);

        btnPanel.add(new JLabel());  // extra space

        importBtn = new JButton(importIcon);
        importBtn.setToolTipText("Import Allometric Equations");
        importBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A cancelled or failed import gives an empty array, which is still passed to add.
                final AllometricEquationRecord[] records = AllometricDBIO.read(SnapApp.getDefault().getMainFrame(),
                        "Import Database",
                        new SnapFileFilter[]{AllometricDBIO.CSV_FILE_FILTER},
                        Config.instance().preferences());
                AllometricDatabase.getInstance().add(records);
            }
        });
        btnPanel.add(importBtn);

        exportBtn = new JButton(exportIcon);
        exportBtn.setToolTipText("Export Allometric Equations");
        exportBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Exports the current database contents, not the table model; an empty database
                // gets a "Nothing to save." message.
                AllometricDBIO.write(SnapApp.getDefault().getMainFrame(),
                        "Export Database",
                        new SnapFileFilter[]{AllometricDBIO.CSV_FILE_FILTER},
                        Config.instance().preferences(),
                        AllometricDatabase.getInstance().getAllometricEquations());
            }
        });
        btnPanel.add(exportBtn);

        return btnPanel;
    }

    /**
     * Registration is deferred until the window first shows rather than done in the constructor.
     */
    private void initialize() {
        if (initialized) {
            return;
        }
        AllometricDatabase.getInstance().addListener(this);
        initialized = true;
    }

    @Override
    protected void componentShowing() {
        if (!initialized) {
            initialize();
        }
        // Runs on every showing, so changes made while the view was not yet registered still
        // appear.
        updateTable();
    }

    private void updateTable() {

        // With zero equations a blank default record is shown as one row instead of an empty
        // table.
        if (AllometricDatabase.getInstance().getNumberOfEquations() == 0) {
            tableModel = new EquationTableModel(new AllometricEquationRecord[]{new AllometricEquationRecord()});
            table.setModel(tableModel);
        } else {
            tableModel = new EquationTableModel(
                    AllometricDatabase.getInstance().getAllometricEquations());
            table.setModel(tableModel);
        }
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(Bundle.CTL_AllometricDBToolView_HelpId());
    }

    @Override
    public void notifyDBMsg(AllometricDatabase.Notification msg) {
        // Other notification kinds are ignored.
        if (msg.equals(AllometricDatabase.Notification.updateDatbase)) {
            updateTable();
        }
    }


    /**
     * Read-only table model over a fixed array of records; column names come from
     * AllometricEquationRecord.FIELDS and values map to name, genus, species and equation.
     */
    private static class EquationTableModel extends AbstractTableModel {

        private final AllometricEquationRecord[] records;

        private static final String[] COLUMNS = AllometricEquationRecord.FIELDS;

        public EquationTableModel(final AllometricEquationRecord[] records) {
            this.records = records;
        }

        @Override
        public int getRowCount() {
            return records.length;
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return COLUMNS[columnIndex];
        }

        /**
         * Returns null for any index outside the array, including -1 for no selection.
         */
        public AllometricEquationRecord getRow(int rowIndex) {
            if (rowIndex >= 0 && rowIndex < records.length) {
                return records[rowIndex];
            }
            return null;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // No bounds check here; JTable asks only for rows below getRowCount.
            final AllometricEquationRecord record = records[rowIndex];
            switch (columnIndex) {
                case 0:
                    return record.getID();
                case 1:
                    return record.getGenus();
                case 2:
                    return record.getSpecies();
                case 3:
                    return record.getAllometricEquation();
            }
            // Any column index beyond 3 yields an empty cell.
            return null;
        }
    }

}
