package unnamed;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

/** Runs a task on the executor's thread and answers on the main thread with its value or its failure. */
public final class SwitchingRunnable implements Runnable {
    public final Function0<?> task;
    public final Activity activity;
    public final MethodResult result;

    public SwitchingRunnable(Function0<?> task, Activity activity, MethodResult result, int kind) {
        this.task = task;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            Object value = task.invoke();
            activity.runOnUiThread(() -> result.success(value));
        } catch (Exception e) {
            activity.runOnUiThread(() -> result.error("TASK_FAILED", e.getMessage(), null));
        }
    }
}
