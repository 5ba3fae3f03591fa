// Stand-in for SNAP Core (SNAP is not served by any registry here): reads delimited text line by line.
package org.esa.snap.core.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CsvReader {

    private final BufferedReader reader;
    private final String separators;

    public CsvReader(Reader reader, char[] separators) {
        this.reader = new BufferedReader(reader);
        this.separators = new String(separators);
    }

    /**
     * The next line split at every separator (empty values kept), or null at the end.
     */
    public String[] readRecord() throws IOException {
        final String line = reader.readLine();
        if (line == null) {
            return null;
        }
        final List<String> values = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < line.length(); i++) {
            if (separators.indexOf(line.charAt(i)) >= 0) {
                values.add(line.substring(start, i));
                start = i + 1;
            }
        }
        values.add(line.substring(start));
        return values.toArray(new String[0]);
    }
}
