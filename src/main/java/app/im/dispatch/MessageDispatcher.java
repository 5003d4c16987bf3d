/*
 * Routes binary packets from the messaging connection to the handler for each packet type.
 * dispatch turns the bytes into a Frame through parseFrame and lets FrameHandler.handleResponse
 * see it first. It then switches on the TypedValue type code, turning group events, member lists,
 * message events, chat-room, command and RTC notifications into events or syncer calls. Types
 * without a case go to the Operation registered for the session in ChatActions.pendingRequests,
 * the same map that pauseSession and resumeSession use. Log text and feature-flag keys all come
 * from DECODE_STRINGS, which the static initializer builds together with the shared seenIds list.
 */
package app.im.dispatch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import app.base.event.EventBus;
import app.base.log.Logger;
import app.base.task.Task;
import app.event.ChatEventSender;
import app.util.FeatureFlags;
import app.callbacks.UserInfoCache;

import app.cache.proto.ChatRoomPacket;
import app.cache.proto.CommandPacket;
import app.cache.proto.ConversationRecord;
import app.cache.proto.GroupEvent;
import app.cache.proto.MemberList;
import app.cache.proto.MessageEvent;
import app.cache.proto.NotificationPacket;
import app.cache.proto.Record;
import app.chat.cache.ConversationCache;
import app.conversation.sync.ConversationSyncer;
import app.conversation.sync.EventSyncer;
import app.conversation.sync.GroupSync;
import app.conversation.model.ChatConversation;
import app.group.sync.Operation;
import app.group.sync.TypedValue;
import app.message.ChatActions;
import app.message.Frame;
import app.message.FrameHandler;
import app.rtc.proto.RtcNotificationPacket;

import cn.jpush.im.android.api.event.ChatRoomNotificationEvent;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.jmrtc.JMRtcNotificationEvent;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MessageDispatcher {
    /**
     * Ids of conversation records that handleMemberList has already passed to ChatEventSender.
     * Nothing in this class removes ids, so once an id is stored, a record with that id is logged
     * and skipped on every later member-list packet. The list is created at the end of the static
     * initializer.
     */
    public static List<Long> seenIds;

    /**
     * Handles packet type 14. When the flag keyed by DECODE_STRINGS[5] is off, it logs a warning
     * and drops the packet. Otherwise it reads a number from the header's nested record and sends
     * each member-list record to ChatEventSender with that number, at most once per id.
     */
    private static void handleMemberList(TypedValue packet) {
        if (!FeatureFlags.isEnabled(DECODE_STRINGS[5])) {
            Logger.warn(DECODE_STRINGS[1], DECODE_STRINGS[4]);
            return;
        }
        MemberList listType = (MemberList) packet.getValue();
        Record header = packet.getHeader();
        // res stays 0 when the nested count is 0 or negative, so receivers get 0 instead of a
        // number read from an empty nested record.
        int res = 0;
        Logger.debug(DECODE_STRINGS[1], DECODE_STRINGS[6] + header.getNested().getCount());
        if (header.getNested().getCount() > 0) {
            res = header.getNested().getNumber();
        }

        Iterator records = listType.getRecords().iterator();
        while (records.hasNext()) {
            ConversationRecord user = (ConversationRecord) records.next();
            Logger.notice(DECODE_STRINGS[1], DECODE_STRINGS[7] + user.getId());
            // contains on a List scans every stored id, so each check costs more as ids build up.
            // An id repeated inside one list is also sent only once, because it is added before
            // the next record is checked.
            if (seenIds.contains(user.getId())) {
                Logger.debug(DECODE_STRINGS[1], DECODE_STRINGS[3] + user.getId());
                continue;
            }

            seenIds.add(user.getId());
            ChatEventSender.getInstance().sendEvent(user, res);
        }
    }

    /**
     * mgr selects the parser, and only 100 yields a frame. sessionId ties the packet to a pending
     * Operation. Null bytes, an unknown mgr or a null TypedValue end the call after logging. Type
     * 1 always passes the flag gate, while every other type needs the flag keyed by
     * DECODE_STRINGS[15].
     */
    public static void dispatch(final int mgr, final long sessionId, final byte[] packetBytes) {
        TypedValue packet;
        Frame frame = MessageDispatcher.parseFrame(mgr, sessionId, packetBytes);

        Logger.verbose(DECODE_STRINGS[13], DECODE_STRINGS[22]);
        boolean dispatched;
        if (frame == null) {
            Logger.error(DECODE_STRINGS[13], DECODE_STRINGS[24]);
            dispatched = false;
        } else {
            // handleResponse gets the first parse. When it returns true, the bytes are parsed
            // again, so the switch below works on a fresh Frame rather than on the one
            // handleResponse consumed.
            dispatched = FrameHandler.handleResponse(frame);
        }
        if (dispatched) {
            frame = MessageDispatcher.parseFrame(mgr, sessionId, packetBytes);
        }
        if (frame == null) {

            Logger.debug(DECODE_STRINGS[1], DECODE_STRINGS[26] + frame);

            return;
        }

        // A frame whose TypedValue is null reaches only the warning in the final else branch.
        packet = frame.getTypedValue();

        if (packet != null) {

            Logger.debug(DECODE_STRINGS[1], DECODE_STRINGS[25] + packet.toString());
            int packetType = packet.getType();
            Logger.info(DECODE_STRINGS[1], DECODE_STRINGS[17] + packetType);
            // Example: a type 14 packet with this flag off returns here before handleMemberList
            // runs. Type 1 skips the check and ends in the default case, since there is no case 1.
            if (packetType != 1 && !FeatureFlags.isEnabled(DECODE_STRINGS[15])) {
                return;
            }

            Operation op;
            switch (packetType) {

                case 13: {
                    GroupEvent groupEvent = (GroupEvent) packet.getValue();
                    // For group events of event type 1, the bytes are parsed once more and the new
                    // TypedValue is sent back through FrameHandler.sendMessage for the same
                    // session. Every group event, of type 1 or not, is then passed to
                    // MessageSender.
                    if (1 == groupEvent.getEventType()) {
                        frame = MessageDispatcher.parseFrame(mgr, sessionId, packetBytes);
                        if (frame != null) {
                            packet = frame.getTypedValue();
                            Logger.verbose(DECODE_STRINGS[13], DECODE_STRINGS[21]);
                            if (packet == null) {
                                Logger.error(DECODE_STRINGS[13], DECODE_STRINGS[14]);
                            } else {
                                FrameHandler.sendMessage(sessionId, packet);
                            }
                        }
                    }

                    MessageSender.getInstance().send(groupEvent);
                }
                break;

                case 14: {
                    MessageDispatcher.handleMemberList(packet);
                }
                break;

                // Type 39 is logged and otherwise ignored.
                case 39: {
                    Logger.debug(DECODE_STRINGS[1], DECODE_STRINGS[23]);
                }
                break;

                case 40: {
                    EventSyncer.getInstance().handlePacket(packet);
                }
                break;

                // Type 48 is gated by the same flag as handleMemberList, but its event is sent
                // without the seenIds check, so repeated message ids all reach ChatEventSender.
                case 48: {
                    if (!FeatureFlags.isEnabled(DECODE_STRINGS[5])) {
                        Logger.warn(DECODE_STRINGS[1], DECODE_STRINGS[4]);
                        return;
                    }
                    MessageEvent event = (MessageEvent) packet.getValue();
                    Logger.notice(DECODE_STRINGS[1], DECODE_STRINGS[7] + event.getMessageId());
                    ChatEventSender.getInstance().sendEvent(event);

                }
                break;

                case 54: {
                    if (!FeatureFlags.isEnabled(DECODE_STRINGS[28])) {
                        Logger.warn(DECODE_STRINGS[1], DECODE_STRINGS[4]);
                        return;
                    }
                    ChatRoomPacket chatRoomData = (ChatRoomPacket) packet.getValue();
                    ChatRoomNotificationEvent.Type type = null;
                    // Codes 130 to 133, 135 and 136 map to the add and delete forms of the admin,
                    // blacklist and silence types. Any other code is logged at critical level.
                    switch (chatRoomData.getEventType()) {
                        case 130:
                            type = ChatRoomNotificationEvent.Type.add_chatroom_admin;
                            break;
                        case 131:
                            type = ChatRoomNotificationEvent.Type.del_chatroom_admin;
                            break;
                        case 132:
                            type = ChatRoomNotificationEvent.Type.add_chatroom_blacklist;
                            break;
                        case 133:
                            type = ChatRoomNotificationEvent.Type.del_chatroom_blacklist;
                            break;
                        case 135:
                            type = ChatRoomNotificationEvent.Type.add_chatroom_silence;
                            break;
                        case 136:
                            type = ChatRoomNotificationEvent.Type.del_chatroom_silence;
                            break;
                        default:
                            Logger.critical(DECODE_STRINGS[1], DECODE_STRINGS[18]);
                    }
                    // Room id, operator, affected user ids, reason and time are copied from the
                    // packet into the event posted on the EventBus.
                    ChatRoomNotificationEvent event_2 = new ChatRoomNotificationEvent(chatRoomData.getRoomId(), type, chatRoomData.getOperatorId(),
                            chatRoomData.getUserIds(), chatRoomData.getReason(), chatRoomData.getTime());
                    EventBus.getInstance().post(event_2);


                }
                break;

                case 58: {
                    // The command type integer is converted through
                    // CommandNotificationEvent.Type.get, and the text of the extra field becomes
                    // the event content.
                    CommandPacket commandType = (CommandPacket) packet.getValue();
                    long from_id = commandType.getFromId();
                    long target_id = commandType.getToId();
                    int cmd_type = commandType.getCommandType();
                    String content = commandType.getExtra().getText();
                    CommandNotificationEvent event_type = new CommandNotificationEvent(from_id, target_id, CommandNotificationEvent.Type.get(cmd_type), content);
                    EventBus.getInstance().post(event_type);

                }
                break;

                case 60: {
                    // Types 60 and 63 hand the whole TypedValue, not its unwrapped value, to
                    // ConversationSyncer and GroupSync.
                    ConversationSyncer.getInstance().handlePacket(packet);

                }
                break;

                case 63: {
                    GroupSync.getInstance().handlePacket(packet);

                }
                break;

                case 68: {
                    // Notification type 3 asks UserInfoCache for the target's user info and gives
                    // the result to a ConversationQueryCallback holding the target id and the
                    // packet. Type 4 updates a cached group conversation, and other notification
                    // types do nothing.
                    NotificationPacket notificationPacket = (NotificationPacket) packet.getValue();
                    long targetId = notificationPacket.getTargetId();
                    Long boxedTargetId = targetId;
                    if (3 == notificationPacket.getType()) {
                        UserInfoCache.fetchUserInfo(targetId, new ConversationQueryCallback(boxedTargetId, notificationPacket));
                        break;
                    }
                    if (4 == notificationPacket.getType()) {
                        // findGroupConversation returns null when the group is not cached, and in
                        // that case the payload is dropped.
                        ChatConversation conversation = ConversationCache.getInstance().findGroupConversation(targetId);
                        if (conversation != null) {
                            conversation.setLatestType(notificationPacket.getPayload());
                        }
                    }

                }
                break;

                case 1000: {
                    Logger.debug(DECODE_STRINGS[1], DECODE_STRINGS[20] + sessionId + DECODE_STRINGS[27] + packet);
                    // Type 1000 goes to the Operation pending for this session when one is
                    // registered. Only when none is registered is the value treated as an RTC
                    // notification and posted as a JMRtcNotificationEvent.
                    op = ChatActions.pendingRequests.get(sessionId);
                    if (op == null) {
                        JMRtcNotificationEvent notificationEvent = new JMRtcNotificationEvent((RtcNotificationPacket) packet.getValue());
                        EventBus.getInstance().post(notificationEvent);
                        break;
                    }
                    op.dispatch(packet);
                }
                break;

                default: {
                    // Every type without its own case, type 1 included, needs a pending Operation
                    // for the session. With none, the packet is logged at debug level and dropped.
                    op = ChatActions.pendingRequests.get(sessionId);
                    if (op == null) {
                        Logger.debug(DECODE_STRINGS[1], DECODE_STRINGS[16]);
                        return;
                    }

                    op.dispatch(packet);
                }
                break;

            }

        } else {
            Logger.warn(DECODE_STRINGS[1], DECODE_STRINGS[19]);
        }
    }

    /**
     * Looks up the Operation pending for the session and calls execute on it. A session with no
     * pending Operation is only logged, so calling this for an unknown id has no other effect.
     */
    public static void pauseSession(long sessionId) {
        Operation op = ChatActions.pendingRequests.get(sessionId);
        if (op == null) {
            Logger.debug(DECODE_STRINGS[1], DECODE_STRINGS[8]);
        } else {
            op.execute();
        }
    }

    /**
     * Same lookup and logging as pauseSession, but calls onStart on the pending Operation.
     */
    public static void resumeSession(long sessionId) {
        Operation op = ChatActions.pendingRequests.get(sessionId);
        if (op == null) {
            Logger.debug(DECODE_STRINGS[1], DECODE_STRINGS[8]);
        } else {
            op.onStart();
        }
    }

    public static void runIntent(Context context, Intent intent) {
        // Wraps the intent and context in a NotificationClickTask and submits it through
        // Task.submit.
        Task.submit(new NotificationClickTask(intent, context));
    }

    /**
     * Returns a Frame only for mgr 100. Null bytes or any other mgr are logged and give null.
     * ByteBuffer.wrap shares the caller's array rather than copying it, so each repeated parse in
     * dispatch reads the same bytes.
     */
    private static Frame parseFrame(int mgr, long sessionId, byte[] packetBytes) {
        if (packetBytes == null) {
            Logger.warn(DECODE_STRINGS[1], DECODE_STRINGS[12]);
            return null;
        }
        Frame frame = null;
        switch (mgr) {
            case 100: {
                frame = new Frame(sessionId, ByteBuffer.wrap(packetBytes));
                break;
            }
            default: {
                Logger.info(DECODE_STRINGS[13], DECODE_STRINGS[11]);
            }
        }
        if (frame != null) {

            Logger.debug(DECODE_STRINGS[1], DECODE_STRINGS[9] + frame.toString());
            return frame;
        }

        Logger.warn(DECODE_STRINGS[1], DECODE_STRINGS[10]);
        return null;
    }

    /**
     * Starts the intent from any context, logging at critical level instead of throwing when the
     * intent is null or no activity can handle it.
     */
    static void startActivitySafely(Context context, Intent intent) {
        try {
            if (intent != null) {
                // setFlags replaces any flags already on the intent. FLAG_ACTIVITY_NEW_TASK is
                // required when context is not an Activity, and FLAG_ACTIVITY_CLEAR_TOP brings an
                // existing instance forward instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }
            Logger.critical(DECODE_STRINGS[1], DECODE_STRINGS[2]);
        } catch (ActivityNotFoundException e) {
            Logger.critical(DECODE_STRINGS[1], DECODE_STRINGS[0]);
        }
    }

    /**
     * Holds the 29 log messages and flag keys, which this class reads by fixed index. It is
     * assigned only after the initializer has filled all 29 slots.
     */
    static final String[] DECODE_STRINGS;
    // Decodes the obfuscated string table.
    static {
        String[] decode_strings = new String[29];
        int i = 0;
        int index = -1;
        String cmd = "";
        // Each pass of this loop transforms cmd character by character, interns the result and
        // stores it in slot i. The switch then advances to the next slot, so index always trails i
        // by one, starting from -1 and 0.
        START:
        while(true) {
            char[] chars = cmd.toCharArray();
            int length = chars.length;
            int bound;
            int i0;
            if (length <= 1) {
                bound = 1;
                i0 = 0;
            } else {
                i0 = 0;
                bound = 0;
            }
            // bound decides which step runs next: the inner loop that transforms the char at i0,
            // or the check that leaves once i0 reaches length.
            for (; ; ) {
                if (bound != 0) {
                    int i1 = i0;
                    for (; ; ) {
                        char c = chars[i0];
                        int i2 = i1 % 5;
                        // The XOR key is chosen by i1 % 5, so positions 0 and 5 share one key,
                        // positions 1 and 6 the next, and so on, repeating every five characters.
                        chars[i0] = (char)(c ^ (i2 != 0 ? i2 != 1 ? i2 != 2 ? i2 != 3 ? 61 : 85 : 46 : 90 : 82));
                        i1++;
                        if (length != 0) break;
                        i0 = length;
                    }
                    i0 = i1;
                    bound = 0;
                    continue;
                }
                if (length <= i0) {
                    break;
                }
                bound = 1;
            }
            // intern makes each table entry the canonical String instance for its text.
            cmd = new String(chars).intern();
            switch (index) {
                // The default branch is reached only while index is still -1, on the first pass,
                // and fills slot 0.
                default: {
                    decode_strings[i] = cmd;
                    index = 0;
                    cmd = "";
                    i = 1;
                    continue;
                }
                case 0: {
                    decode_strings[i] = cmd;
                    index = 1;
                    cmd = "";
                    i = 2;
                    continue;
                }
                case 1: {
                    decode_strings[i] = cmd;
                    index = 2;
                    cmd = "";
                    i = 3;
                    continue;
                }
                case 2: {
                    decode_strings[i] = cmd;
                    index = 3;
                    cmd = "";
                    i = 4;
                    continue;
                }
                case 3: {
                    decode_strings[i] = cmd;
                    index = 4;
                    cmd = "";
                    i = 5;
                    continue;
                }
                case 4: {
                    decode_strings[i] = cmd;
                    index = 5;
                    cmd = "";
                    i = 6;
                    continue;
                }
                case 5: {
                    decode_strings[i] = cmd;
                    index = 6;
                    cmd = "";
                    i = 7;
                    continue;
                }
                case 6: {
                    decode_strings[i] = cmd;
                    index = 7;
                    cmd = "";
                    i = 8;
                    continue;
                }
                case 7: {
                    decode_strings[i] = cmd;
                    index = 8;
                    cmd = "";
                    i = 9;
                    continue;
                }
                case 8: {
                    decode_strings[i] = cmd;
                    index = 9;
                    cmd = "";
                    i = 10;
                    continue;
                }
                case 9: {
                    decode_strings[i] = cmd;
                    index = 10;
                    cmd = "";
                    i = 11;
                    continue;
                }
                case 10: {
                    decode_strings[i] = cmd;
                    index = 11;
                    cmd = "";
                    i = 12;
                    continue;
                }
                case 11: {
                    decode_strings[i] = cmd;
                    index = 12;
                    cmd = "";
                    i = 13;
                    continue;
                }
                case 12: {
                    decode_strings[i] = cmd;
                    index = 13;
                    cmd = "";
                    i = 14;
                    continue;
                }
                case 13: {
                    decode_strings[i] = cmd;
                    index = 14;
                    cmd = "";
                    i = 15;
                    continue;
                }
                case 14: {
                    decode_strings[i] = cmd;
                    index = 15;
                    cmd = "";
                    i = 16;
                    continue;
                }
                case 15: {
                    decode_strings[i] = cmd;
                    index = 16;
                    cmd = "";
                    i = 17;
                    continue;
                }
                case 16: {
                    decode_strings[i] = cmd;
                    index = 17;
                    cmd = "";
                    i = 18;
                    continue;
                }
                case 17: {
                    decode_strings[i] = cmd;
                    index = 18;
                    cmd = "";
                    i = 19;
                    continue;
                }
                case 18: {
                    decode_strings[i] = cmd;
                    index = 19;
                    cmd = "";
                    i = 20;
                    continue;
                }
                case 19: {
                    decode_strings[i] = cmd;
                    index = 20;
                    cmd = "";
                    i = 21;
                    continue;
                }
                case 20: {
                    decode_strings[i] = cmd;
                    index = 21;
                    cmd = "";
                    i = 22;
                    continue;
                }
                case 21: {
                    decode_strings[i] = cmd;
                    index = 22;
                    cmd = "";
                    i = 23;
                    continue;
                }
                case 22: {
                    decode_strings[i] = cmd;
                    index = 23;
                    cmd = "";
                    i = 24;
                    continue;
                }
                case 23: {
                    decode_strings[i] = cmd;
                    index = 24;
                    cmd = "";
                    i = 25;
                    continue;
                }
                case 24: {
                    decode_strings[i] = cmd;
                    index = 25;
                    cmd = "";
                    i = 26;
                    continue;
                }
                case 25: {
                    decode_strings[i] = cmd;
                    index = 26;
                    cmd = "";
                    i = 27;
                    continue;
                }
                case 26: {
                    decode_strings[i] = cmd;
                    index = 27;
                    cmd = "";
                    i = 28;
                    continue;
                }
                case 27: {
                    decode_strings[i] = cmd;
                    // The table is published only after slot 28 is written, and break START leaves
                    // the decoding loop.
                    DECODE_STRINGS = decode_strings;
                    break START;
                }
            }
        }
        // seenIds is created here, after the table, so both fields exist before any static method
        // of the class can run.
        seenIds = new ArrayList<>();
    }
}
