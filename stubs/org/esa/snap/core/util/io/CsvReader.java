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
     * The next line split at every separator (empty values kept), or null at the end. A value in
     * double quotes may hold separators, and a doubled quote inside it stands for one quote.
     */
    public String[] readRecord() throws IOException {
        final String line = reader.readLine();
        if (line == null) {
            return null;
        }
        final List<String> values = new ArrayList<>();
        final StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            final char c = line.charAt(i);
            if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                value.append(c);
                i++;
            } else if (c == '"' && (quoted || value.length() == 0)) {
                quoted = !quoted;
            } else if (!quoted && separators.indexOf(c) >= 0) {
                values.add(value.toString());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        values.add(value.toString());
        return values.toArray(new String[0]);
    }
}
