// Stand-in for SNAP Desktop (SNAP is not served by any registry here): the application context
// handed to forms and panels.
package org.esa.snap.ui;

import java.awt.Window;

public interface AppContext {

    Window getApplicationWindow();
}
