// Stand-in for SNAP's graph builder (SNAP is not served by any registry here): the dialog that runs one
// operator: source and target files, and the operator's parameter form registered in the layer's
// OperatorUIs folder, editing a map of the operator's defaults.
package org.esa.snap.graphbuilder.rcp.dialogs;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.esa.snap.core.dataio.ProductIO;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.gpf.GPF;
import org.esa.snap.graphbuilder.gpf.ui.BaseOperatorUI;
import org.esa.snap.rcp.SnapApp;
import org.esa.snap.ui.ModelessDialog;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Unlike SNAP's own dialog, which picks its source from the products already open and its target
 * through a product selector with a format choice, this stub takes both as typed or browsed file
 * paths, prefilling the source with the file of the last open product.
 */
public class SingleOperatorDialog extends ModelessDialog {

    private final String operatorName;
    private final Map<String, Object> paramMap;
    private final JTextField sourceField = new JTextField(30);
    private final JTextField targetField = new JTextField(30);
    private BaseOperatorUI ui;

    public SingleOperatorDialog(String operatorName, String title) {
        super(SnapApp.getDefault().getMainFrame(), title, ID_APPLY | ID_CLOSE, null);
        this.operatorName = operatorName;
        paramMap = new HashMap<>(GPF.getDefaultParameters(operatorName));
        final Product[] products = SnapApp.getDefault().getProductManager().getProducts();
        if (products.length > 0 && products[products.length - 1].getFileLocation() != null) {
            sourceField.setText(products[products.length - 1].getFileLocation().getPath());
        }
        final JPanel files = new JPanel(new GridLayout(0, 1));
        files.add(new JLabel("Source product (.hdr):"));
        files.add(fileRow(sourceField, false));
        files.add(new JLabel("Target product (.hdr):"));
        files.add(fileRow(targetField, true));
        final JPanel content = new JPanel(new BorderLayout());
        content.add(files, BorderLayout.NORTH);
        try {
            ui = createOperatorUI(operatorName);
            content.add(ui.CreateOpTab(operatorName, paramMap, SnapApp.getDefault().getAppContext()), BorderLayout.CENTER);
        } catch (ReflectiveOperationException e) {
            SnapApp.getDefault().handleError("No parameter form for " + operatorName, e);
        }
        setContent(content);
        getButton(ID_APPLY).setText("Run");
    }

    /**
     * The form whose OperatorUIs file names the operator, made from its operatorUIClass attribute.
     */
    private static BaseOperatorUI createOperatorUI(String operatorName) throws ReflectiveOperationException {
        for (FileObject file : FileUtil.getConfigFile("OperatorUIs").getChildren()) {
            if (operatorName.equals(file.getAttribute("operatorName"))) {
                final String className = (String) file.getAttribute("operatorUIClass");
                return (BaseOperatorUI) Class.forName(className).getDeclaredConstructor().newInstance();
            }
        }
        throw new ClassNotFoundException("No OperatorUIs entry for " + operatorName);
    }

    private JPanel fileRow(JTextField field, boolean save) {
        final JPanel row = new JPanel(new BorderLayout());
        final JButton browse = new JButton("...");
        browse.addActionListener(e -> {
            final JFileChooser chooser = new JFileChooser(field.getText());
            final int answer = save ? chooser.showSaveDialog(getJDialog()) : chooser.showOpenDialog(getJDialog());
            if (answer == JFileChooser.APPROVE_OPTION) {
                field.setText(chooser.getSelectedFile().getPath());
            }
        });
        row.add(field, BorderLayout.CENTER);
        row.add(browse, BorderLayout.EAST);
        return row;
    }

    /**
     * Run: takes the form's values, runs the operator on the source, writes the target and opens it.
     */
    @Override
    protected void onApply() {
        try {
            ui.updateParameters();
            // The source is read again from its file here rather than taken from the product
            // already open in the application.
            final Product source = ProductIO.readProduct(new File(sourceField.getText()));
            final Product target = GPF.createProduct(operatorName, paramMap, source);
            final File file = new File(targetField.getText());
            ProductIO.writeProduct(target, file);
            SnapApp.getDefault().getProductManager().addProduct(ProductIO.readProduct(file));
            JOptionPane.showMessageDialog(getJDialog(), "Written and opened " + file);
        } catch (Exception e) {
            SnapApp.getDefault().handleError(operatorName + " failed", e);
        }
    }
}
