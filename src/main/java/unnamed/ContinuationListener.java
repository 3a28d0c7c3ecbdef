/*
 * Bridges a finished task to a second task chosen by a continuation. When the source task
 * completes, onComplete hands it to a ContinuationRunnable on the executor. That runnable calls
 * the continuation and registers this same object on the task it returns. The success, failure and
 * cancel callbacks then copy that task's outcome into target, the task that callers of the chain
 * observe.
 */
package unnamed;

import com.coloros.ocs.base.task.OnCanceledListener;
import com.coloros.ocs.base.task.OnFailureListener;
import com.coloros.ocs.base.task.OnSuccessListener;
import com.coloros.ocs.base.task.SuccessContinuation;
import com.coloros.ocs.base.task.Task;
import com.coloros.ocs.base.task.TaskImpl;

import java.util.concurrent.Executor;

public final class ContinuationListener<TResult,TContinuationResult> implements OnCompleteListener<TResult>, OnCanceledListener, OnFailureListener, OnSuccessListener<TContinuationResult>{
    private Executor executor;
    /**
     * Package-private so that ContinuationRunnable can call the continuation directly.
     */
    SuccessContinuation<TResult, TContinuationResult> continuation;
    private TaskImpl<TContinuationResult> target;

    /**
     * Instantiates a new Continuation listener.
     *
     * @param executor     the executor
     * @param continuation the continuation
     * @param target       the target
     */
    public ContinuationListener(Executor executor, SuccessContinuation<TResult,TContinuationResult> continuation,TaskImpl<TContinuationResult> target) {
        this.executor = executor;
        this.continuation = continuation;
        this.target = target;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Only schedules the work; the continuation runs on the executor's thread, not on the
        // thread that completed the task.
        executor.execute(new ContinuationRunnable(this, task));
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        target.setResult(result);
    }

    @Override
    public final void onFailure(Exception e) {
        target.setException(e);
    }

    @Override
    public final void onCanceled() {
        // A cancelled continuation task cancels target through tryCancel rather than failing it.
        target.tryCancel();
    }
}
