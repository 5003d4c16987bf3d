/*
 * JsonParser typed to NoDisturbResult, passed to JsonUtil.parse by NoDisturbTask.onSuccess.
 */
package app.group.load;

import app.sdk.thirdparty.json.binding.reflect.JsonParser;

class NoDisturbParser extends JsonParser<NoDisturbTask.NoDisturbResult> {
    final NoDisturbTask owner;

    NoDisturbParser(NoDisturbTask task) {
        this.owner = task;
    }
}
