// Stand-in for SNAP's graph builder (SNAP is not served by any registry here): a form's validation result.
package org.esa.snap.graphbuilder.gpf.ui;

public class UIValidation {

    public enum State {OK, WARNING, ERROR}

    private final State state;
    private final String msg;

    public UIValidation(State state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public State getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }
}
