/*
 * Turns the Long count task that ConditionalLoad chains into a Boolean. The Boolean is true only
 * for a result above zero, so a count of zero gives false.
 */
package app.conversation;

import app.core.task.Callback;
import app.core.task.Task;

final class PositiveLongCheck implements Callback<Long, Boolean> {
    PositiveLongCheck(ConditionalLoad conditionalLoad) {
        owner = conditionalLoad;
    }

    @Override
    public final Boolean then(Task<Long> task) {
        return (Long) task.getResult() > 0L ? true : false;
    }

    private final ConditionalLoad owner;

}
