// Stand-in for SNAP Engine's product I/O (SNAP is not served by any registry here): reads and writes
// ENVI products, a .hdr header beside a .img file of float32 planes (band sequential, big endian).
// Header keys used: samples, lines, bands, data type (4), interleave (bsq), byte order (1),
// band names, data ignore value (no-data of every band) and masks (planes that become masks).
package org.esa.snap.core.dataio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Mask;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.datamodel.RasterDataNode;

public class ProductIO {

    private ProductIO() {
    }

    /**
     * Here a file that is not a float32 band-sequential ENVI header throws IOException; SNAP's
     * ProductIO.readProduct returns null when no reader accepts the file.
     */
    public static Product readProduct(File file) throws IOException {
        final File hdr = sibling(file, ".hdr");
        final String text = new String(Files.readAllBytes(hdr.toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("ENVI")) {
            throw new IOException("Not an ENVI header: " + hdr);
        }
        final Map<String, String> header = parseHeader(text);
        final int w = Integer.parseInt(header.get("samples"));
        final int h = Integer.parseInt(header.get("lines"));
        final int numPlanes = Integer.parseInt(header.get("bands"));
        if (!"4".equals(header.get("data type")) || !"bsq".equalsIgnoreCase(header.getOrDefault("interleave", "bsq"))) {
            throw new IOException("Only float32 band-sequential ENVI files are read: " + hdr);
        }
        final List<String> names = list(header.get("band names"));
        final List<String> maskNames = list(header.get("masks"));
        final String noData = header.get("data ignore value");
        final boolean littleEndian = "0".equals(header.get("byte order"));

        final String fileName = hdr.getName();
        final Product product = new Product(fileName.substring(0, fileName.length() - 4), w, h);
        product.setFileLocation(hdr);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(sibling(file, ".img"))))) {
            for (int p = 0; p < numPlanes; p++) {
                final float[] elems = new float[w * h];
                for (int i = 0; i < elems.length; i++) {
                    final int bits = in.readInt();
                    elems[i] = Float.intBitsToFloat(littleEndian ? Integer.reverseBytes(bits) : bits);
                }
                final String name = p < names.size() ? names.get(p) : "band_" + (p + 1);
                final RasterDataNode raster;
                if (maskNames.contains(name)) {
                    final Mask mask = new Mask(name, w, h);
                    product.addMask(mask);
                    raster = mask;
                } else {
                    final Band band = new Band(name, ProductData.TYPE_FLOAT32, w, h);
                    product.addBand(band);
                    raster = band;
                    if (noData != null) {
                        band.setNoDataValue(Double.parseDouble(noData));
                        band.setNoDataValueUsed(true);
                    }
                }
                // Every plane is loaded into memory while the file is read, whereas SNAP reads
                // raster data only when it is requested.
                raster.setRasterData(ProductData.createInstance(elems));
            }
        }
        return product;
    }

    /**
     * Writes the bands (and masks) of the product; the no-data value written is the first band's, if it uses one.
     */
    public static void writeProduct(Product product, File file) throws IOException {
        final File hdr = sibling(file, ".hdr");
        final List<RasterDataNode> planes = new ArrayList<>(Arrays.asList(product.getBands()));
        final Mask[] masks = product.getMaskGroup().toArray(new Mask[0]);
        planes.addAll(Arrays.asList(masks));
        final List<String> names = new ArrayList<>();
        for (RasterDataNode plane : planes) {
            names.add(plane.getName());
        }
        final StringBuilder sb = new StringBuilder("ENVI\n");
        sb.append("samples = ").append(product.getSceneRasterWidth()).append('\n');
        sb.append("lines = ").append(product.getSceneRasterHeight()).append('\n');
        sb.append("bands = ").append(planes.size()).append('\n');
        sb.append("header offset = 0\ndata type = 4\ninterleave = bsq\nbyte order = 1\n");
        sb.append("band names = {").append(String.join(", ", names)).append("}\n");
        if (planes.size() > masks.length && planes.get(0).isNoDataValueUsed()) {
            sb.append("data ignore value = ").append(planes.get(0).getNoDataValue()).append('\n');
        }
        if (masks.length > 0) {
            sb.append("masks = {").append(String.join(", ", names.subList(planes.size() - masks.length, planes.size()))).append("}\n");
        }
        Files.write(hdr.toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(sibling(file, ".img"))))) {
            for (RasterDataNode plane : planes) {
                final ProductData data = plane.getRasterData();
                for (int i = 0; i < data.getNumElems(); i++) {
                    out.writeFloat((float) data.getElemDoubleAt(i));
                }
            }
        }
        product.setFileLocation(hdr);
    }

    private static File sibling(File file, String extension) {
        final String path = file.getPath();
        final int dot = path.lastIndexOf('.');
        final boolean hasExtension = dot > path.lastIndexOf(File.separatorChar);
        return new File((hasExtension ? path.substring(0, dot) : path) + extension);
    }

    private static Map<String, String> parseHeader(String text) {
        final Map<String, String> header = new HashMap<>();
        final String[] lines = text.split("\\r?\\n");
        for (int i = 1; i < lines.length; i++) {
            final int eq = lines[i].indexOf('=');
            if (eq < 0) {
                continue;
            }
            final String key = lines[i].substring(0, eq).trim().toLowerCase();
            final StringBuilder value = new StringBuilder(lines[i].substring(eq + 1).trim());
            while (value.length() > 0 && value.charAt(0) == '{' && value.indexOf("}") < 0 && i + 1 < lines.length) {
                value.append(' ').append(lines[++i].trim());
            }
            header.put(key, value.toString());
        }
        return header;
    }

    private static List<String> list(String value) {
        final List<String> items = new ArrayList<>();
        if (value != null) {
            for (String item : value.replace("{", "").replace("}", "").split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }
}
