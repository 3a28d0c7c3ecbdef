/*
 * Builds a continuation that ignores its argument and returns the results of a fixed collection of
 * tasks as a list. Results keep the collection's iteration order, and an empty collection gives an
 * empty list.
 */
package unnamed;

import com.coloros.ocs.base.task.Continuation;
import com.coloros.ocs.base.task.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TaskListContinuation<TResult> implements Continuation {

    private Collection<? extends Task<?>> tasks;

    public TaskListContinuation(Collection<? extends Task<?>> tasks) {
        this.tasks = tasks;
    }

    @Override
    public final Object then(Task task) {
        List<TResult> taskResult = new ArrayList<TResult>();
        for (Task<?> t : tasks) {
            // The cast is unchecked, so a result of the wrong type surfaces only when the list
            // element is later used.
            taskResult.add((TResult) t.getResult());
        }
        return taskResult;
    }

}
