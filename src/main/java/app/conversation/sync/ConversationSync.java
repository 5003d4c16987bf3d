/*
 * Turns a conversation sync result into per-conversation entries and reports when every entry has
 * finished. syncToServer records the cursor and requests a sync from the server. applySyncResult
 * then walks the base class's payloads and merges records for the same conversation into one
 * ConversationEntry. It calls sendEntries on each entry, and each entry ends in a result code
 * passed to syncCallback, which counts completions against getSize. latestId tracks the newest
 * nonzero version seen, and a single instance is shared through getInstance.
 */
package app.conversation.sync;

import android.content.Context;

import app.im.common.log.Logger;
import app.im.conversation.AccountManager;
import app.im.conversation.AppGlobals;
import app.im.conversation.cache.EventStore;
import app.im.conversation.callbacks.CallbackUtil;
import app.group.load.GroupInfoTask;
import app.im.conversation.group.load.ReporterProvider;
import app.message.ChatActions;
import app.group.operation.OperationFactory;
import app.im.conversation.message.model.SyncItem;
import app.im.conversation.message.model.SyncPayload;
import app.im.conversation.message.model.SyncRecord;
import app.group.sync.TypedValue;

import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConversationSync extends BaseSync {
    private static final int[] textKey = {65, 105, 21, 86, 30};

    private static final String [] texts = {
            decode("", textKey),
            decode("", textKey),
            decode("", textKey),
            decode("", textKey),
            decode("", textKey),
    };

    /**
     * Keyed by conversation id; insertion order makes entries send in the order conversations
     * first appear in the payloads, and its size is the total that SyncCallback compares
     * completions against.
     */
    private Map<String, ConversationEntry> entries = new LinkedHashMap<>();

    private static ConversationSync instance;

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

    /**
     * Synchronized so that two threads calling this for the first time cannot create two
     * instances.
     */
    public static synchronized ConversationSync getInstance() {
        if (null == instance) {
            instance = new ConversationSync();
        }

        return instance;
    }

    private ConversationSync() {
        // The reporter given to the base class is the one SyncCallback uses to report progress
        // when an entry finishes with code -100.
        super(ReporterProvider.reporter());
    }

    @Override
    protected final int getSize() {
        return entries.size();
    }

    @Override
    protected final int getItemCount(TypedValue paramTypedValue) {
        // A missing payload counts as zero items rather than failing.
        SyncPayload payload = (SyncPayload) paramTypedValue.getValue();

        return (null == payload ? 0 : payload.getCount());
    }

    @Override
    protected final void syncToServer(long paramStateVersion) {
        // A round started for a different account is dropped, so its cursor never overwrites the
        // current user's cursor.
        if (userId != AccountManager.getCurrentUserId()) {
            Logger.verbose(texts[2],texts[0]);
            return;
        }

        Logger.debug(texts[2], texts[1] + paramStateVersion);
        // The cursor is saved before the request goes out, so the stored value already reflects
        // the version being synced.
        AccountManager.setSyncCursor(AccountManager.getCurrentUserId(), paramStateVersion);
        Context context = AppGlobals.context;
        ChatActions.syncConversations(paramStateVersion, CallbackUtil.getCallback());
    }

    @Override
    protected final void applySyncResult(BasicCallback paramBasicCallback) {
        // Counters and entries are cleared after the base class has handled the callback, so each
        // round starts counting completions from zero.
        super.applySyncResult(paramBasicCallback);
        reporter.reset();
        completed.set(0);
        entries.clear();
        Iterator iterator = payloads.values().iterator();
        while (iterator.hasNext()) {
            SyncPayload syncPayload = (SyncPayload) iterator.next();
            Logger.info(texts[2], texts[4] + syncPayload.getVersion());
            // A zero version never overwrites latestId, so the last nonzero version across the
            // payloads wins; for example, versions 12, 0, 15 leave latestId at 15.
            if (0L != syncPayload.getVersion()) {
                latestId = syncPayload.getVersion();
            }

            // A payload without data can still advance latestId, but it adds no entries.
            if (syncPayload.getData() == null) {
                continue;
            }

            List<SyncItem> syncItems = syncPayload.getData().getItems();
            for (SyncItem syncItem : syncItems) {
                String conversationId = syncItem.getTarget().getId();
                List<SyncRecord> syncRecords = syncItem.getRecords();
                ConversationEntry entry = entries.get(conversationId);
                // A later item for a known conversation only appends its records; the type and
                // force flag of the first item are kept.
                if (null != entry) {
                    entry.addItems(syncRecords);
                } else {
                    entry = new ConversationEntry(conversationId, syncItem.getType(), syncItem.isForce(),
                            syncItem.getRecords(), syncCallback);
                    entries.put(conversationId, entry);
                }
            }
        }

        // The expected count is fixed before any entry sends, because an entry may report its
        // result synchronously from inside sendEntries.
        setExpectedCount(entries.size());
        // The loop runs over a copy, so changes made to entries by callbacks during sending don't
        // disturb the iteration.
        List<ConversationEntry> entryList = new ArrayList<>(entries.values());
        for (ConversationEntry entry : entryList)
            entry.sendEntries();
    }

    @Override
    protected final int getSubCount(TypedValue paramTypedValue) {
        SyncPayload syncPayload = (SyncPayload) paramTypedValue.getValue();

        // Returns the payload's data total, or 0 when the payload carries no data.
        return syncPayload.getData() == null ? 0 : syncPayload.getData().getTotal();
    }

    @Override
    public final void reset() {
        super.reset();
        entries.clear();
    }

    @Override
    protected final long getLatestId(TypedValue paramTypedValue) {
        SyncPayload payload = (SyncPayload) paramTypedValue.getValue();
        Logger.info(texts[2], texts[3] + payload.getVersion());
        // Returns the stored latestId when the version is zero; with latestId 40, version 0
        // returns 40 and version 55 returns 55.
        if (0L != payload.getVersion()) {
            latestId = payload.getVersion();
        }

        return latestId;
    }

    /**
     * Holds every record collected for one conversation key, and sends them once all payloads have
     * been merged.
     */
    final class ConversationEntry extends BaseEntry {
        private static final int[] textKey = {75, 46, 59, 124, 14};

        private static final String [] texts = {
                decode("", textKey),
                decode("", textKey),
                decode("", textKey),
                decode("", textKey),
                decode("", textKey),
                decode("", textKey),
                decode("", textKey),
                decode("", textKey),
                decode("", textKey),
                decode("", textKey),
        };

        int type;
        boolean force;
        private List<SyncRecord> items;

        ConversationEntry(String conversationKey, int dialogType, boolean forceSync, List<SyncRecord> recordItems, Callback callback) {
            super(conversationKey, callback);

            this.type = dialogType;
            this.force = forceSync;
            // The list is copied, so addItems appends to the entry's own list and never to the
            // list held by the sync item.
            items = new ArrayList<>(recordItems);
        }

        protected final void sendEntries() {
            long curUserId = AccountManager.getCurrentUserId();
            // Zero means no logged-in user; in either case the entry still reports a result, so
            // the completion count can reach the total.
            if (0L == curUserId || userId != curUserId) {
                callback.onResult(871300);
                return;
            }

            Logger.debug(texts[3], texts[0] + key + texts[9] + type + texts[7] + force + texts[8] + items.size());

            List<Long> msgIds = new ArrayList<>();
            for (SyncRecord record : items) {
                long Id = record.getId();
                Logger.info(texts[3], texts[5] + Id + texts[2] + record.getStatus());
                msgIds.add(Id);
            }

            long groupId = 0;
            // Only type 3 derives a group id from the key; if parsing fails, groupId stays 0 and
            // the entry continues.
            if (3 == type) {
                try {
                    String [] seg = key.split("");
                    groupId = Long.parseLong(seg[1]);
                } catch (NumberFormatException e) {
                    Logger.warn(texts[3], texts[6]);
                }
            }

            // Ids are stored even when the list is empty, and groupId is 0 for every type other
            // than 3.
            EventStore.getInstance().storeEntries(groupId, msgIds);

            if (!msgIds.isEmpty()) {
                // With records present, the result is left to the reporter and DetailSyncListener,
                // not reported here.
                reporter.report(userId, pending.get(), key, new DetailSyncListener(this), msgIds);
            } else {
                // With no records, a forced type 3 entry starts a group info task, a forced type 7
                // entry runs an operation, and any other entry only reports.
                if (force && 3 == type) {
                    Logger.info(texts[3], texts[4]);
                    GroupInfoTask sync_task = new GroupInfoTask(groupId,
                            null,
                            true,
                            true,
                            true,
                            false
                    );
                    sync_task.start();
                } else if (force && 7 == type) {
                    Logger.info(texts[3], texts[1]);
                    OperationFactory.create(type, 0).execute(key, null, type, force, null);
                }

                // SyncCallback treats -100 as a finished entry that decrements pending and reports
                // progress, not as a failure.
                callback.onResult(-100);
            }
        }

        final void addItems(List<SyncRecord> recordItems) {
            // A null list is ignored, so merging an item without records leaves the entry
            // unchanged.
            if (null != recordItems) {
                items.addAll(recordItems);
            }
        }
    }
}
