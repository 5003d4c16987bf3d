/*
 * Turns a Long task result into a Boolean that is true only when the value is above zero, so zero
 * or negative values give false.
 */
package app.conversation;

import app.core.task.Callback;
import app.core.task.Task;

final class LongPositiveCheck implements Callback<Long, Boolean> {
    LongPositiveCheck(ListLoad listLoad) {
        owner = listLoad;
    }

    @Override
    public final Boolean then(Task<Long> task) {
        return (Long) task.getResult() > 0L ? true : false;
    }

    private final ListLoad owner;

}
