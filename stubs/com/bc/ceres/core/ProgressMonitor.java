// Stand-in for the Ceres core library (not served by any registry here): progress reporting.
package com.bc.ceres.core;

public interface ProgressMonitor {

    ProgressMonitor NULL = new ProgressMonitor() {
        @Override
        public void beginTask(String taskName, int totalWork) {
        }

        @Override
        public void done() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }
    };

    void beginTask(String taskName, int totalWork);

    void done();

    boolean isCanceled();
}
