package array.rstb.biomass.gpf.allometry;

/**
 * One allometric equation with its ID, genus and species.
 */
public class AllometricEquationRecord {

    /**
     * The CSV header and the table's columns, in this order.
     */
    public static final String[] FIELDS = {"ID", "Genus", "Species", "Equation"};

    private final String id;
    private final String genus;
    private final String species;
    private final String region;
    private final String allometricEquation;

    /**
     * A blank record, every field empty.
     */
    public AllometricEquationRecord() {
        this("", "", "", "", "");
    }

    public AllometricEquationRecord(final String id, final String genus, final String species,
                                    final String region, final String allometricEquation) {
        this.id = id;
        this.genus = genus;
        this.species = species;
        this.region = region;
        this.allometricEquation = allometricEquation;
    }

    public String getID() {
        return id;
    }

    public String getGenus() {
        return genus;
    }

    public String getSpecies() {
        return species;
    }

    public String getAllometricEquation() {
        return allometricEquation;
    }
}
