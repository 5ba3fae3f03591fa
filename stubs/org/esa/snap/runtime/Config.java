// Stand-in for SNAP's runtime configuration (SNAP is not served by any registry here): the user preferences.
package org.esa.snap.runtime;

import java.util.prefs.Preferences;

public class Config {

    private static final Config INSTANCE = new Config();

    public static Config instance() {
        return INSTANCE;
    }

    public Preferences preferences() {
        return Preferences.userRoot().node("snap");
    }
}
