/*
 * Runs a success continuation against a finished task's result and links the task it returns back
 * to the owning listener. Any error from the continuation, or a null return, fails the owner's
 * target instead of propagating.
 */
package unnamed;

import com.coloros.ocs.base.task.Task;
import com.coloros.ocs.base.task.TaskExecutors;

final class ContinuationRunnable implements Runnable {
    private ContinuationListener owner;
    private Task task;

    /**
     * Instantiates a new Continuation runnable.
     *
     * @param owner the owner
     * @param task  the task
     */
    ContinuationRunnable(ContinuationListener owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        Task nextTask;
        try {
            // Passes the plain result rather than the task, so the continuation sees only
            // successful values.
            nextTask = owner.continuation.then(task.getResult());
        } catch (RuntimeException e) {
            // Unwraps a runtime wrapper so the target fails with the underlying checked exception
            // when there is one.
            if (e.getCause() instanceof Exception) {
                owner.onFailure((Exception) e.getCause());
                return;
            }
            owner.onFailure(e);
            return;
        } catch (Exception e) {
            owner.onFailure(e);
            return;
        }
        if (nextTask == null) {
            owner.onFailure(new NullPointerException("Continuation returned null"));
        } else {
            // CURRENT_THREAD runs these callbacks on whichever thread finishes nextTask, with no
            // extra hop.
            nextTask.addOnSuccessListener(TaskExecutors.CURRENT_THREAD, owner);
            nextTask.addOnFailureListener(TaskExecutors.CURRENT_THREAD, owner);
            nextTask.addOnCanceledListener(TaskExecutors.CURRENT_THREAD, owner);
        }
    }

}
