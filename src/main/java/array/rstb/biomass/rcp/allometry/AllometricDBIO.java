/*
 * Reads and writes allometric equation records as delimited text, with file chooser wrappers for
 * the UI. read(Reader) takes comma- or tab-separated text whose first row must have one column per
 * header field, and turns each later row into a record. The private write emits a comma-separated
 * header and rows, quoting values as needed. The public read and write pick a file through
 * selectFile, which remembers the last directory in Preferences, and report I/O errors in a
 * message dialog instead of throwing.
 */
package array.rstb.biomass.rcp.allometry;

import array.rstb.biomass.gpf.allometry.AllometricEquationRecord;

import java.awt.Component;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.esa.snap.core.util.io.CsvReader;
import org.esa.snap.core.util.io.SnapFileFilter;
import org.esa.snap.ui.SnapFileChooser;

/**
 * Methods for the allometric database
 */
public class AllometricDBIO {

    public static final SnapFileFilter CSV_FILE_FILTER = new SnapFileFilter("CSV",
                                                                            ".csv",
                                                                            "CSV (plain text)");

    /**
     * Preferences key for the directory of the last chosen file; selectFile reads and updates it.
     */
    public static final String ALLOMETRIC_DB_IO_LAST_DIR_KEY = "allometricDBIO.lastDir";
    private static final char DELIM = ',';


    /**
     * Throws IOException with "Invalid format." when the first row or any later row has a column
     * count other than FIELDS.length.
     */
    public static AllometricEquationRecord[] read(Reader reader) throws IOException {
        // The text is read once, so the tab try starts again at the first row.
        final StringWriter text = new StringWriter();
        reader.transferTo(text);
        CsvReader csvReader = new CsvReader(new StringReader(text.toString()), new char[]{DELIM});
        String[] strings = csvReader.readRecord();
        // Comma is tried first; for example a tab-separated file with no commas reads as one
        // column, fails this check and is read again with tab.
        if (strings == null || strings.length != AllometricEquationRecord.FIELDS.length) {
            csvReader = new CsvReader(new StringReader(text.toString()), new char[]{'\t'});
            strings = csvReader.readRecord();
            if (strings == null || strings.length != AllometricEquationRecord.FIELDS.length) {
                throw new IOException("Invalid format.");
            }
        }

        final List<AllometricEquationRecord> recordList = new ArrayList<>(200);
        // The header row was consumed by the readRecord call above, so this loop sees only data
        // rows.
        while ((strings = csvReader.readRecord()) != null) {
            if (strings.length != AllometricEquationRecord.FIELDS.length) {
                throw new IOException("Invalid format.");
            }
            // Columns 0 to 2 give name, genus and species, column 3 gives the equation, and the
            // fourth record field is set to "".
            final AllometricEquationRecord record = new AllometricEquationRecord(strings[0],
                    strings[1], strings[2], "", strings[3]);
            recordList.add(record);
        }

        // A file holding only a header gives an empty array.
        return recordList.toArray(new AllometricEquationRecord[recordList.size()]);
    }

    /**
     * Writes the FIELDS header and then one line per record. A value holding the delimiter or a
     * double quote is written in double quotes, with each quote doubled.
     */
    private static void write(final AllometricEquationRecord[] records, Writer writer) throws IOException {
        final String[] fields = AllometricEquationRecord.FIELDS;
        for (int i = 0; i < fields.length; i++) {
            writer.write(fields[i]);
            if (i < fields.length - 1) {
                writer.write(DELIM);
            }
        }
        writer.write('\n');


        for (AllometricEquationRecord record : records) {
            writer.write(quote(record.getID()));
            writer.write(DELIM);
            writer.write(quote(record.getGenus()));
            writer.write(DELIM);
            writer.write(quote(record.getSpecies()));
            writer.write(DELIM);
            writer.write(quote(record.getAllometricEquation()));
            writer.write('\n');
        }
    }

    private static String quote(final String value) {
        // Values are also not trimmed, so surrounding spaces are kept.
        if (value.indexOf(DELIM) < 0 && value.indexOf('"') < 0) {
            return value;
        }
        // For example, a,b is written as "a,b" and say "x" as "say ""x""".
        return '"' + value.replace("\"", "\"\"") + '"';
    }

    /**
     * Returns an empty array both when the user cancels and when reading fails, so callers cannot
     * tell these apart.
     */
    public static AllometricEquationRecord[] read(Component parentComponent,
                                          String title,
                                          SnapFileFilter[] fileFilters,
                                          Preferences preferences) {

        final File file = selectFile(parentComponent, title, fileFilters, preferences, true);
        if (file != null) {
            try (FileReader fileReader = new FileReader(file)) {
                return read(fileReader);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(parentComponent,
                        "I/O error: " + e.getMessage());
            }
        }
        return new AllometricEquationRecord[0];
    }

    public static void write(Component parentComponent,
                                   String title,
                                   SnapFileFilter[] fileFilters,
                                   Preferences preferences,
                                   AllometricEquationRecord[] records) {
        // Checked before any chooser opens, so an empty array never creates or overwrites a file.
        if (records.length == 0) {
            JOptionPane.showMessageDialog(parentComponent, "Nothing to save.");
            return;
        }

        final File file = selectFile(parentComponent, title, fileFilters, preferences, false);
        if (file != null) {
            // FileWriter truncates an existing file; selectFile has already asked for overwrite
            // consent in that case.
            try (FileWriter fileWriter = new FileWriter(file)){
                write(records, fileWriter);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(parentComponent,
                        "I/O error: " + e.getMessage());
            }
        }
    }

    private static File selectFile(Component parentComponent,
                          String title,
                          SnapFileFilter[] fileFilters,
                          Preferences preferences,
                          boolean open) {
        // Falls back to the working directory when no directory has been stored yet.
        String lastDirPath = preferences.get(ALLOMETRIC_DB_IO_LAST_DIR_KEY, ".");
        final SnapFileChooser fileChooser = new SnapFileChooser(new File(lastDirPath));
        fileChooser.setAcceptAllFileFilterUsed(true);
        fileChooser.setDialogTitle(title);
        for (SnapFileFilter fileFilter : fileFilters) {
            fileChooser.addChoosableFileFilter(fileFilter);
        }
        // fileFilters must have at least one element, whose filter is selected first.
        fileChooser.setFileFilter(fileFilters[0]);
        if (open) {
            fileChooser.setDialogType(SnapFileChooser.OPEN_DIALOG);
        } else {
            fileChooser.setDialogType(SnapFileChooser.SAVE_DIALOG);
        }
        File file;
        int status;
        // Repeats until a file is accepted or the user backs out; for an existing file on save,
        // Yes keeps it, No shows the chooser again and Cancel returns null.
        do {
            status = fileChooser.showDialog(parentComponent, null);
            if (status != SnapFileChooser.APPROVE_OPTION) {
                file = null;
                break;
            }
            file = fileChooser.getSelectedFile();
            // Open dialogs and new save targets need no confirmation.
            if (open || !file.exists()) {
                break;
            }
            status = JOptionPane.showConfirmDialog(parentComponent,
                                                   "The file\n" + file + "\nalready exists.\nOverwrite?",
                                                   "File exists", JOptionPane.YES_NO_CANCEL_OPTION);
            if (status == JOptionPane.CANCEL_OPTION) {
                file = null;
                break;
            }
        } while (status != JOptionPane.YES_OPTION);

        if (file != null) {
            // Stores the parent directory so the next chooser opens there.
            preferences.put(ALLOMETRIC_DB_IO_LAST_DIR_KEY, file.getParent());
        }
        return file;
    }


}
