package unnamed;

import android.app.Activity;

/** Runs a task on the executor's thread and answers on the main thread with its value or its failure. */
public final class SwitchingRunnable implements Runnable {
    public final lo0 task;
    public final Activity activity;
    public final am0 result;

    public SwitchingRunnable(lo0 task, Activity activity, am0 result, int kind) {
        this.task = task;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            Object value = task.a();
            activity.runOnUiThread(() -> result.d(value));
        } catch (Exception e) {
            activity.runOnUiThread(() -> result.a("TASK_FAILED", e.getMessage(), null));
        }
    }
}
