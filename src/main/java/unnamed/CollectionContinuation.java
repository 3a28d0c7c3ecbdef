/*
 * Builds a continuation that ignores the task it is given and returns an already-finished task
 * whose result is a new list holding the captured items.
 */
package unnamed;

import com.coloros.ocs.base.task.Continuation;
import com.coloros.ocs.base.task.Task;
import com.coloros.ocs.base.task.Tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionContinuation implements Continuation {

    private Collection items;

    public CollectionContinuation(Collection items) {
        this.items = items;
    }

    @Override
    public final Object then(Task task) {
        List result = new ArrayList<>();
        // Copies the items at call time, so later changes to the collection are not reflected in
        // lists already returned.
        result.addAll(items);
        return Tasks.forResult(result);
    }

}
