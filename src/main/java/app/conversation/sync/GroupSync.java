/*
 * Syncs read receipts for group and single conversations and reports when all of them have been
 * handled. applySyncResult groups the payloads' receipts by key into GroupEntry objects and calls
 * sendEntries on each. An entry either updates a group conversation directly or resolves a peer
 * user through GroupMembersCallback. Every path that ends reports to syncCallback, which counts
 * completions against getSize. The base class gets no reporter, so -100 results only count toward
 * completion.
 */
package app.conversation.sync;

import android.content.Context;

import app.im.common.log.Logger;
import app.im.conversation.AccountManager;
import app.im.conversation.AppGlobals;
import app.chat.cache.ConversationCache;
import app.im.conversation.callbacks.CallbackUtil;
import app.callbacks.UserInfoCache;
import app.conversation.model.ChatConversation;
import app.message.ChatActions;
import app.im.conversation.message.model.GroupItem;
import app.im.conversation.message.model.GroupPayload;
import app.im.conversation.message.model.MessageReceipt;
import app.group.sync.TypedValue;

import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupSync extends BaseSync {
    /**
     * Keyed by the item's group id in first-seen order; its size is the completion total that
     * SyncCallback checks.
     */
    private Map<String, GroupEntry> entries;
    private static final String tag = GroupSync.class.getSimpleName();
    private static final int[] textKey = {86, 7, 66, 125, 12};
    private static final String [] texts = {
            decode("", textKey),
            decode("", textKey),
            decode("", textKey),
    };

    private static GroupSync instance;

    // XOR-decodes an obfuscated literal with a five-step key
    private static String decode(String encoded, int[] key) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ key[index % 5]);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private GroupSync() {
        // No reporter, so SyncCallback never reports progress for this sync.
        super(null);

        entries = new LinkedHashMap<>();
    }

    public static synchronized GroupSync getInstance() {
        if (null == instance) {
            instance = new GroupSync();
        }

        return instance;
    }

    @Override
    final int getSize() { return entries.size(); }

    @Override
    final int getItemCount(TypedValue paramTypedValue) {
        GroupPayload payload = (GroupPayload) paramTypedValue.getValue();
        return payload == null ? 0 : payload.getCount();
    }

    @Override
    final void syncToServer(long paramStateVersion) {
        // A round whose userId no longer matches the current account is dropped, so it never
        // writes another user's group cursor.
        if (userId != AccountManager.getCurrentUserId()) {
            Logger.verbose(tag, texts[1]);
            return;
        }

        Logger.debug(tag, texts[0] + paramStateVersion);
        AccountManager.setGroupCursor(AccountManager.getCurrentUserId(), paramStateVersion);
        Context context = AppGlobals.context;
        ChatActions.syncGroups(paramStateVersion, CallbackUtil.getCallback());
    }

    @Override
    final void applySyncResult(BasicCallback paramBasicCallback) {
        super.applySyncResult(paramBasicCallback);
        // The counter is cleared before entries are rebuilt, so completions are counted only for
        // this round.
        completed.set(0);
        entries.clear();
        Iterator iterator = payloads.values().iterator();
        while (iterator.hasNext()) {
            GroupPayload payload = (GroupPayload) iterator.next();
            // The last nonzero payload version becomes latestId; zero versions leave it as it was.
            if (0L != payload.getVersion()) {
                latestId = payload.getVersion();
            }

            if (payload.getData() == null) {
                continue;
            }

            List<GroupItem> items = payload.getData().getItems();
            for (GroupItem item : items) {
                String groupId = item.getGroup().getId();
                List<MessageReceipt> members = item.getMembers();
                GroupEntry entry = entries.get(groupId);
                // Receipts for a key already seen are appended to that entry instead of creating a
                // second one.
                if (null != entry) {
                    entry.addItems(members);
                }
                else {
                    entry = new GroupEntry(groupId, members, syncCallback);
                    entries.put(groupId, entry);
                }
            }
        }

        // Set before sending, because an entry can finish synchronously and SyncCallback must
        // already know the total.
        setExpectedCount(entries.size());
        for (GroupEntry entry : entries.values()) {
            entry.sendEntries();
        }

    }

    @Override
    final int getSubCount(TypedValue typedValue) {
        GroupPayload payload = (GroupPayload) typedValue.getValue();

        // Both a missing payload and missing data give 0.
        return payload == null || payload.getData() == null ? 0 : payload.getData().getTotal();
    }

    @Override
    final void reset() {
        super.reset();
        entries.clear();
    }

    @Override
    final long getLatestId(TypedValue paramTypedValue) {
        GroupPayload payload = (GroupPayload) paramTypedValue.getValue();
        Logger.info(tag, texts[2] + payload.getVersion());
        // With latestId 30, a version of 0 returns 30 and a version of 31 returns 31.
        if (0L != payload.getVersion()) {
            latestId = payload.getVersion();
        }

        return latestId;
    }


    /**
     * Collects the receipts for one key, keeps the newest per message, and applies them to the
     * matching conversation.
     */
    final class GroupEntry extends BaseEntry {
        private static final int[] textKey = {105, 32, 62, 51, 111};

        private static final String [] texts = {
                decode("", textKey),
                decode("", textKey),
        };

        private List<MessageReceipt> items;

        GroupEntry(String key, List<MessageReceipt> members, Callback callback) {
            super(key, callback);

            // Receipts are copied into the entry's own list, so addItems never modifies the item's
            // member list.
            items = new ArrayList<>();
            items.addAll(members);
        }

        protected final void sendEntries() {
            long curUserId = AccountManager.getCurrentUserId();
            // The result is still reported for a missing or changed user, so completion counting
            // can reach the total.
            if (0L == curUserId || userId != curUserId) {
                callback.onResult(871300);
                return;
            }

            Logger.debug(tag, texts[0] + key + texts[1] + items.size());
            Map<String, MessageReceipt> receipts = new HashMap<>();
            MessageReceipt old_receipt;
            for (MessageReceipt new_receipt : items) {
                old_receipt = receipts.get(new_receipt.getMessageId());
                // Keeps the newest receipt per message id; for message m1 with timestamps 5 then
                // 9, the one with 9 is kept, and on equal timestamps the first one stays.
                if (null == old_receipt || new_receipt.getTimestamp() > old_receipt.getTimestamp()) {
                    receipts.put(new_receipt.getMessageId(), new_receipt);
                }
            }

            String [] seg = key.split("");
            // A key with several segments is treated as a single conversation whose peer must be
            // resolved to a username first.
            if (seg.length > 1) {
                Long aim = 0L;
                for (String s : seg) {
                    // The last segment that differs from the current user becomes the target; if
                    // every segment equals the current user, the target falls back to the current
                    // user.
                    if (Long.parseLong(s) != curUserId) {
                        aim = Long.parseLong(s);
                    }
                }
                if (0L == aim) {
                    aim = curUserId;
                }

                // The result is reported later by GroupMembersCallback, not here.
                UserInfoCache.fetchUserInfo(aim, new GroupMembersCallback(this, aim, receipts));

            } else if (seg.length == 1) {
                // A single segment is parsed as a group id, and the group conversation is updated
                // directly before reporting 0.
                ChatConversation single = ConversationCache.getInstance().findGroupConversation(Long.parseLong(seg[0]));
                if (null != single) {
                    single.updateReceipts(receipts.values());
                }

                callback.onResult(0);
            }
        }

        final void addItems(List<MessageReceipt> receipts) {
            // Receipts are appended to the list built in the constructor.
            if (null != items) {
                items.addAll(receipts);
            }
        }
    }
}
