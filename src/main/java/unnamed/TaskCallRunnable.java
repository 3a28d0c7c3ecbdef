/*
 * Runs the wrapper's continuation against a finished task and completes the wrapper's taskImpl
 * with the outcome. A cancelled source cancels taskImpl without calling the continuation.
 * Otherwise taskImpl receives either the returned value, which may be null, or the thrown
 * exception, unwrapped from a RuntimeException when its cause is an Exception.
 */
package unnamed;

import com.coloros.ocs.base.task.Task;

final class TaskCallRunnable implements Runnable {

    private TaskWrapper holder;

    private Task task;
    /**
     * Instantiates a new Task call runnable.
     *
     * @param holder the holder
     * @param task   the task
     */
    TaskCallRunnable(TaskWrapper holder,Task task) {
        this.holder = holder;
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.isCanceled()) {
            holder.taskImpl.tryCancel();
            return;
        }
        Object result = null;
        try {
            result = holder.task.then(task);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof Exception) {
                holder.taskImpl.setException((Exception) e.getCause());
            } else {
                holder.taskImpl.setException(e);
            }
            return;
        } catch (Exception e) {
            holder.taskImpl.setException(e);
            return;
        }
        // Reached only when then returned normally; both catch branches return before this line.
        holder.taskImpl.setResult(result);
    }

}
