// Stand-in for SNAP's gpt command line (SNAP is not served by any registry here):
// gpt <alias> -S<sourceName>=<file> -P<param>=<value>... -t <target.hdr>
package org.esa.snap.core.gpf.main;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.esa.snap.core.dataio.ProductIO;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.gpf.GPF;

/**
 * Unlike SNAP's gpt, this stub ignores the source name after -S, keeps only the last -S file and
 * silently skips any option it does not know.
 */
public class GPT {

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("Usage: gpt <alias> -S<sourceName>=<file> -P<param>=<value>... -t <target.hdr>");
            System.exit(1);
        }
        final String alias = args[0];
        final Map<String, Object> params = new HashMap<>();
        Product source = null;
        File target = null;
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("-S")) {
                source = ProductIO.readProduct(new File(args[i].substring(args[i].indexOf('=') + 1)));
            } else if (args[i].startsWith("-P")) {
                final String name = args[i].substring(2, args[i].indexOf('='));
                final Class<?> type = GPF.getOperatorSpi(alias).getOperatorClass().getDeclaredField(name).getType();
                params.put(name, GPF.convert(args[i].substring(args[i].indexOf('=') + 1), type));
            } else if (args[i].equals("-t")) {
                target = new File(args[++i]);
            }
        }
        final Product product = GPF.createProduct(alias, params, source);
        ProductIO.writeProduct(product, target);
        System.out.println("Written " + product.getBands().length + " band(s) to " + target);
    }
}
