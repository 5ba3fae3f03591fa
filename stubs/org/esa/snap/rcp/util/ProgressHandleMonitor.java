// Stand-in for SNAP Desktop (SNAP is not served by any registry here): a progress monitor over a
// NetBeans progress handle; cancelling the handle cancels the monitor.
package org.esa.snap.rcp.util;

import com.bc.ceres.core.ProgressMonitor;

import org.netbeans.api.progress.ProgressHandle;

public class ProgressHandleMonitor implements ProgressMonitor {

    private ProgressHandle progressHandle;
    private volatile boolean canceled;

    public static ProgressHandleMonitor create(String displayName) {
        final ProgressHandleMonitor pm = new ProgressHandleMonitor();
        pm.progressHandle = ProgressHandle.createHandle(displayName, () -> pm.canceled = true);
        return pm;
    }

    public ProgressHandle getProgressHandle() {
        return progressHandle;
    }

    @Override
    public void beginTask(String taskName, int totalWork) {
        progressHandle.start(totalWork);
        progressHandle.progress(taskName);
    }

    @Override
    public void done() {
        progressHandle.finish();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
