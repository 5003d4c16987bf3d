/*
 * Turns group approval events (types 56, 57 and 58) into public events posted on the event bus.
 * process gathers every sender and recipient user id from a batch. finish fetches user info for
 * all of them in one call and hands the events and callback to a GroupEventUserInfoCallback.
 * handleEvent works on a single event: it checks state, skips ids already recorded as handled,
 * builds or posts the matching event, and records the id. Types 56 and 57 need the sender's
 * username and app key, so their events are posted later from a user info callback.
 */
package app.group.operation;

import android.text.TextUtils;

import app.callbacks.CallbackUtil;
import app.callbacks.UserInfoCache;
import app.chat.cache.EventStore;
import app.event.EventBus;
import app.json.JsonUtil;
import app.json.tree.JsonNode;
import app.log.Logger;
import app.message.event.GroupEvent;

import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.event.GroupApprovalRefuseEvent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.api.BasicCallback;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GroupEventDispatcher extends GroupOperation {

    static final String TAG = GroupEventDispatcher.class.getSimpleName();

    /**
     * Filled once by the static block; index 0 is passed to the state check and index 5 is the key
     * read from a type 58 description.
     */
    static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    /**
     * Insertion-ordered and free of duplicates, so a user named in several events is fetched only
     * once, in first-seen order.
     */
    private final Set<Long> userIds = new LinkedHashSet<Long>();

    /** Undoes the XOR obfuscation of the string table; the key repeats every five characters. */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 121;
                break;
            case 1:
                key = 16;
                break;
            case 2:
                key = 78;
                break;
            case 3:
                key = 41;
                break;
            default:
                key = 28;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /** Turns a group approval event into the matching public event, once per event id. */
    static void handleEvent(final GroupEventDispatcher dispatcher, final GroupEvent event) {
        // A failed state check returns before markHandled, so the event is not recorded and can be
        // handled on a later call.
        if (!CallbackUtil.checkState(strings[0])) {
            Logger.error(TAG, strings[1]);
            return;
        }
        Logger.verbose(TAG, strings[4] + event.getEventId());
        // Stays 0 unless a type 58 description is non-empty and holds the key at index 5.
        long approvalId = 0L;
        // An id already recorded as handled returns before anything is built, so a redelivered
        // event never yields a second public event.
        if (EventStore.getInstance().isHandled(0L, event.getEventId())) {
            Logger.info(TAG, strings[3] + event.getEventId());
            return;
        }
        switch (event.getEventType()) {
        case 56: {
            GroupApprovalEvent.Builder builder = new GroupApprovalEvent.Builder();
            // A request with no recipients builds nothing, yet it still reaches markHandled below,
            // so it is dropped for good.
            if (null != event.getToUidList() && !event.getToUidList().isEmpty()) {
                builder.setcTime(event.getCTime()).setDesc(event.getDesc().getText()).setEventId(event.getEventId())
                        .setEventType(event.getEventType()).setExtra(event.getExtra()).setGid(event.getGid())
                        .setFromUid(event.getFromUid()).setToUidList(event.getToUidList())
                        .setFromGid(event.getFromGid()).setReturnCode(event.getReturnCode());
                // The event is posted later by ApprovalUserInfoCallback once the sender's info is
                // fetched.
                UserInfoCache.fetchUserInfo(event.getFromUid(), new ApprovalUserInfoCallback(dispatcher, builder));
            }
            break;
        }
        case 57: {
            GroupApprovalRefuseEvent.Builder builder = new GroupApprovalRefuseEvent.Builder();
            builder.setcTime(event.getCTime()).setDesc(event.getDesc().getText()).setEventId(event.getEventId())
                    .setEventType(event.getEventType()).setExtra(event.getExtra()).setGid(event.getGid())
                    .setFromUid(event.getFromUid()).setToUidList(event.getToUidList())
                    .setFromGid(event.getFromGid()).setReturnCode(event.getReturnCode());
            // Unlike type 56, there is no recipient check here; RefuseUserInfoCallback posts the
            // event only if the lookup returns a user.
            UserInfoCache.fetchUserInfo(event.getFromUid(), new RefuseUserInfoCallback(dispatcher, builder));
            break;
        }
        case 58: {
            String desc = event.getDesc().getText();
            if (!TextUtils.isEmpty(desc)) {
                // The description is read as JSON; for example, one holding the index 5 key with
                // value 42 gives an approvalId of 42.
                JsonNode json = JsonUtil.parse(desc, JsonNode.class);
                if (json.has(strings[5])) {
                    approvalId = json.get(strings[5]).asLong();
                }
            }
            long fromGid = event.getFromGid();
            long fromUid = event.getFromUid();
            List<Long> toUidList = event.getToUidList();
            // Built and posted at once with no user lookup; the first constructor argument is
            // always false here.
            GroupApprovedNotificationEvent notification =
                    new GroupApprovedNotificationEvent(false, approvalId, fromGid, fromUid, toUidList);
            EventBus.getInstance().post(notification);
            break;
        }
        default:
            Logger.error(TAG, strings[2] + event.getEventType());
            break;
        }
        // Reached for every type that gets past the early returns, including unknown types. It
        // also runs before any asynchronous lookup returns, so the id counts as handled even if
        // the lookup later yields no user.
        EventStore.getInstance().markHandled(0L, event.getEventId(), event.getCTime());
    }

    /**
     * True only for 56, 57 and 58, the three types handleEvent builds events for.
     */
    static boolean isApprovalType(int type) {
        switch (type) {
        case 56:
        case 57:
        case 58:
            return true;
        default:
            return false;
        }
    }

    @Override
    protected final void process(final String event, final List<GroupEvent> events, final int position) {
        // Only collects ids here; events is dereferenced directly, so it must not be null.
        for (GroupEvent e : events) {
            userIds.add(e.getFromUid());
            if (null != e.getToUidList()) {
                userIds.addAll(e.getToUidList());
            }
        }
    }

    /**
     * The id set is never cleared, so ids from every earlier process call on this instance are
     * fetched together.
     */
    @Override
    protected final void finish(final List<GroupEvent> events, final BasicCallback callback) {
        // fetch user info
        UserInfoCache.fetchUserInfos(userIds, new GroupEventUserInfoCallback(this, events, callback));
    }
}
