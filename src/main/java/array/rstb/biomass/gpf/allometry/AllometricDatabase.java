/*
 * Holds the equation records behind a single instance reached through getInstance. Callers change
 * the list with add and remove and read copies of it as arrays, and registered listeners are
 * called synchronously, in registration order, after each change.
 */
package array.rstb.biomass.gpf.allometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shared in-memory list of allometric equations. Every add and remove tells each listener
 * updateDatbase.
 */
public class AllometricDatabase {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final AllometricDatabase INSTANCE = new AllometricDatabase();

    private final List<AllometricEquationRecord> records = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    public enum Notification {updateDatbase}

    public interface Listener {
        void notifyDBMsg(Notification msg);
    }

    private AllometricDatabase() {
    }

    public static AllometricDatabase getInstance() {
        return INSTANCE;
    }

    public void add(final AllometricEquationRecord record) {
        records.add(record);
        notifyListeners();
    }

    public void add(final AllometricEquationRecord[] newRecords) {
        records.addAll(Arrays.asList(newRecords));
        notifyListeners();
    }

    public void remove(final AllometricEquationRecord record) {
        // AllometricEquationRecord does not override equals, so only that same object is removed;
        // listeners are told even when nothing was removed.
        records.remove(record);
        notifyListeners();
    }

    public AllometricEquationRecord[] getAllometricEquations() {
        return records.toArray(new AllometricEquationRecord[0]);
    }

    public int getNumberOfEquations() {
        return records.size();
    }

    public void addListener(final Listener listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.notifyDBMsg(Notification.updateDatbase);
        }
    }
}
