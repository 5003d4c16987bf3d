/*
 * Builds and sends requests to the server on behalf of the logged-in user, and resets client state
 * on logout. Almost every public action reads the uid once, fails fast through the callback when
 * it is 0, builds one request object with that uid, stores it in pendingRequests under the
 * caller's request id, and passes it to RequestDispatcher. Acks, receipt and unread reports skip
 * the map and the callback, and some skip the login check too. Message sending first strips local
 * file paths from a clone, serializes it and returns a SendResult. The file also schedules the
 * heartbeat on the main looper and clears caches, queues and credentials on logout.
 */
package app.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.LoginState;
import app.SdkContext;
import app.account.AccountCache;
import app.cache.ChatRoomCache;
import app.chat.cache.ConversationCache;
import app.cache.GroupInfoCache;
import app.cache.UserInfoCache;
import app.data.DataCache;
import app.data.DataExecutor;
import app.event.handler.EventExecutor;
import app.event.handler.EventQueue;
import app.event.handler.NotificationQueue;
import app.message.request.AddBlacklistRequest;
import app.message.request.AddChatRoomAdminsRequest;
import app.message.request.AddChatRoomBlacklistRequest;
import app.message.request.AddFriendRequest;
import app.message.request.AddGroupAdminsRequest;
import app.message.request.AddGroupBlacklistRequest;
import app.message.request.AddGroupMembersRequest;
import app.message.request.AddSilentMembersRequest;
import app.message.request.ApplyJoinGroupRequest;
import app.message.request.BatchGroupApprovalRequest;
import app.message.request.BlockGroupMembersRequest;
import app.message.request.CancelMembersSilenceRequest;
import app.message.request.ChatRoomInfoRequest;
import app.message.request.ChatRoomMessageRequest;
import app.message.request.CreateGroupRequest;
import app.message.request.CustomDataRequest;
import app.message.request.DisableGlobalNoDisturbRequest;
import app.message.request.DissolveGroupRequest;
import app.message.request.EnableGlobalNoDisturbRequest;
import app.message.request.EnterChatRoomRequest;
import app.message.request.EventAckRequest;
import app.message.request.ExitGroupRequest;
import app.message.request.FetchUserInfoRequest;
import app.message.request.FriendInvitationRequest;
import app.message.request.FriendInvitationResponseRequest;
import app.message.request.GroupApprovalRequest;
import app.message.request.GroupInfoRequest;
import app.message.request.GroupInvitationRequest;
import app.message.request.GroupMemberNicknameRequest;
import app.message.request.GroupMembersRequest;
import app.message.request.GroupMessageRequest;
import app.message.request.GroupNoDisturbRequest;
import app.message.request.GroupSilenceRequest;
import app.message.request.LeaveChatRoomRequest;
import app.message.request.LogoutRequest;
import app.message.request.MessageReceiptReportRequest;
import app.message.request.MessageRequest;
import app.message.request.PublishAnnouncementRequest;
import app.message.request.ReceiptAckRequest;
import app.message.request.RemoveBlacklistRequest;
import app.message.request.RemoveChatRoomBlacklistRequest;
import app.message.request.RemoveFriendRequest;
import app.message.request.RemoveGroupAdminsRequest;
import app.message.request.RemoveGroupBlacklistRequest;
import app.message.request.RemoveGroupMembersRequest;
import app.message.request.RemoveSilentMembersRequest;
import app.message.request.ReportUserRequest;
import app.message.request.Request;
import app.message.request.RetractMessageRequest;
import app.message.request.SetMembersSilenceRequest;
import app.message.request.SingleMessageRequest;
import app.message.request.SyncAckRequest;
import app.message.request.TransferGroupOwnerRequest;
import app.message.request.UnreadCountReportRequest;
import app.message.request.UpdateGroupInfoRequest;
import app.message.request.UpdateGroupNameRequest;
import app.message.request.UpdateMyInfoRequest;
import app.message.request.UpdatePasswordRequest;
import app.message.request.UserNoDisturbRequest;
import app.message.sync.SyncManager;
import app.message.sync.SyncSession;
import app.model.InternalConversation;
import app.model.InternalMessage;
import app.profile.ProfileStore;
import app.profile.UserProfile;
import app.store.MessageStore;
import app.timer.ReportTimer;
import app.timer.SyncTimer;
import app.util.CommonUtils;
import app.util.Preferences;
import app.util.UploadCache;

import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import common.callback.ProgressListener;
import common.log.Logger;
import common.task.TaskExecutor;

import ext.api.model.CustomData;

import transport.socket.SocketClient;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Builds requests for the logged-in user, registers them by request id and hands them to the dispatcher.
 * A uid of 0 means that no user is logged in.
 */
public final class ChatActions {
    /**
     * Filled once by the static initializer and never reassigned, so every index used below refers
     * to a fixed slot. STRINGS[3] is the first argument of nearly every Logger call here.
     * STRINGS[5] is paired with code 871300 in every not-logged-in branch, and STRINGS[15] with
     * code 871317 in every branch that rejects the user's own id.
     */
    private static final String[] STRINGS;
    /**
     * Keyed by request id, and public so that code outside this class can reach the requests. A
     * second put with the same id replaces the earlier request. Only clearSession empties the map
     * here; this file never removes single entries. The map is created at the very end of static
     * initialization, after the string table is complete.
     */
    public static Map<Long, Request> pendingRequests;
    /**
     * Bound to the main looper at class initialization. Message what value 1 is the only one it
     * acts on, so every start, reset and stop of the heartbeat below schedules or removes messages
     * with that value.
     */
    private static Handler heartbeatHandler;

    // Decodes the string table with a rotating XOR key
    static {
        // There are 69 slots, matching indices 0 through 68 used by the methods of this class.
        String[] table = new String[69];
        String encoded = "";
        // State -1 first selects the default branch, which fills slot 0 and moves to state 0 with
        // index 1. After that, case k fills slot k+1 and moves to state k+1. State therefore runs
        // from -1 to 67 and index from 0 to 68, one decoded string per step.
        int state = -1;
        int index = 0;
        // The labelled outer loop restarts with the next encoded string after each store. It ends
        // only through the break outer in the last case.
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decode;
            // A string of length 0 or 1 goes straight to the decode branch. A longer one first
            // reaches the length check with pos 0, fails it, and then sets decode. Either way
            // decoding starts at position 0.
            if (length <= 1) {
                pos = 0;
                decode = 1;
            } else {
                pos = 0;
                decode = 0;
            }
            while (true) {
                // Each pass through this branch transforms exactly one character and then hands
                // control back to the length check.
                if (decode != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        // The key constant depends only on keyIndex mod 5, so positions 0, 5 and
                        // 10 share one constant, as do 1, 6 and 11, and so on.
                        int keySlot = keyIndex % 5;
                        chars[pos] = (char) (ch ^ (keySlot != 0 ? keySlot != 1 ? keySlot != 2 ? keySlot != 3 ? 29 : 107 : 52 : 10 : 104));
                        keyIndex++;
                        // Any non-empty array leaves the inner loop after one character. pos is
                        // then advanced to keyIndex, one past the character just processed.
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    // For a three-character string, pos goes 0, 1, 2 through the decode branch,
                    // and at pos 3 the length check passes and the string is stored.
                    pos = keyIndex;
                    decode = 0;
                    continue;
                }
                // The string is stored only after every character has been transformed, because
                // pos reaches length only after the last one.
                if (length <= pos) {
                    // Interning makes equal decoded strings share a single instance from the JVM
                    // string pool.
                    String decoded = new String(chars).intern();
                    // Cases 0 through 66 differ only in the index they fill. Each one stores the
                    // string, resets the input and advances state and index; the order of these
                    // three assignments varies between cases but has no effect.
                    switch (state) {
                        case 0:
                            table[index] = decoded;
                            encoded = "";
                            state = 1;
                            index = 2;
                            break;
                        case 1:
                            table[index] = decoded;
                            encoded = "";
                            state = 2;
                            index = 3;
                            break;
                        case 2:
                            table[index] = decoded;
                            encoded = "";
                            state = 3;
                            index = 4;
                            break;
                        case 3:
                            table[index] = decoded;
                            encoded = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            table[index] = decoded;
                            encoded = "";
                            state = 5;
                            index = 6;
                            break;
                        case 5:
                            table[index] = decoded;
                            encoded = "";
                            state = 6;
                            index = 7;
                            break;
                        case 6:
                            table[index] = decoded;
                            encoded = "";
                            state = 7;
                            index = 8;
                            break;
                        case 7:
                            table[index] = decoded;
                            encoded = "";
                            state = 8;
                            index = 9;
                            break;
                        case 8:
                            table[index] = decoded;
                            encoded = "";
                            state = 9;
                            index = 10;
                            break;
                        case 9:
                            table[index] = decoded;
                            encoded = "";
                            state = 10;
                            index = 11;
                            break;
                        case 10:
                            table[index] = decoded;
                            encoded = "";
                            state = 11;
                            index = 12;
                            break;
                        case 11:
                            table[index] = decoded;
                            index = 13;
                            encoded = "";
                            state = 12;
                            break;
                        case 12:
                            table[index] = decoded;
                            index = 14;
                            state = 13;
                            encoded = "";
                            break;
                        case 13:
                            table[index] = decoded;
                            index = 15;
                            state = 14;
                            encoded = "";
                            break;
                        case 14:
                            table[index] = decoded;
                            index = 16;
                            state = 15;
                            encoded = "";
                            break;
                        case 15:
                            table[index] = decoded;
                            index = 17;
                            state = 16;
                            encoded = "";
                            break;
                        case 16:
                            table[index] = decoded;
                            index = 18;
                            state = 17;
                            encoded = "";
                            break;
                        case 17:
                            table[index] = decoded;
                            index = 19;
                            state = 18;
                            encoded = "";
                            break;
                        case 18:
                            table[index] = decoded;
                            index = 20;
                            state = 19;
                            encoded = "";
                            break;
                        case 19:
                            table[index] = decoded;
                            index = 21;
                            state = 20;
                            encoded = "";
                            break;
                        case 20:
                            table[index] = decoded;
                            index = 22;
                            state = 21;
                            encoded = "";
                            break;
                        case 21:
                            table[index] = decoded;
                            index = 23;
                            state = 22;
                            encoded = "";
                            break;
                        case 22:
                            table[index] = decoded;
                            index = 24;
                            state = 23;
                            encoded = "";
                            break;
                        case 23:
                            table[index] = decoded;
                            index = 25;
                            state = 24;
                            encoded = "";
                            break;
                        case 24:
                            table[index] = decoded;
                            index = 26;
                            state = 25;
                            encoded = "";
                            break;
                        case 25:
                            table[index] = decoded;
                            index = 27;
                            state = 26;
                            encoded = "";
                            break;
                        case 26:
                            table[index] = decoded;
                            index = 28;
                            state = 27;
                            encoded = "";
                            break;
                        case 27:
                            table[index] = decoded;
                            state = 28;
                            encoded = "";
                            index = 29;
                            break;
                        case 28:
                            table[index] = decoded;
                            index = 30;
                            encoded = "";
                            state = 29;
                            break;
                        case 29:
                            table[index] = decoded;
                            index = 31;
                            state = 30;
                            encoded = "";
                            break;
                        case 30:
                            table[index] = decoded;
                            index = 32;
                            state = 31;
                            encoded = "";
                            break;
                        case 31:
                            table[index] = decoded;
                            index = 33;
                            state = 32;
                            encoded = "";
                            break;
                        case 32:
                            table[index] = decoded;
                            index = 34;
                            state = 33;
                            encoded = "";
                            break;
                        case 33:
                            table[index] = decoded;
                            index = 35;
                            state = 34;
                            encoded = "";
                            break;
                        case 34:
                            table[index] = decoded;
                            index = 36;
                            state = 35;
                            encoded = "";
                            break;
                        case 35:
                            table[index] = decoded;
                            index = 37;
                            state = 36;
                            encoded = "";
                            break;
                        case 36:
                            table[index] = decoded;
                            index = 38;
                            state = 37;
                            encoded = "";
                            break;
                        case 37:
                            table[index] = decoded;
                            index = 39;
                            state = 38;
                            encoded = "";
                            break;
                        case 38:
                            table[index] = decoded;
                            index = 40;
                            state = 39;
                            encoded = "";
                            break;
                        case 39:
                            table[index] = decoded;
                            index = 41;
                            state = 40;
                            encoded = "";
                            break;
                        case 40:
                            table[index] = decoded;
                            index = 42;
                            state = 41;
                            encoded = "";
                            break;
                        case 41:
                            table[index] = decoded;
                            index = 43;
                            state = 42;
                            encoded = "";
                            break;
                        case 42:
                            table[index] = decoded;
                            index = 44;
                            state = 43;
                            encoded = "";
                            break;
                        case 43:
                            table[index] = decoded;
                            index = 45;
                            state = 44;
                            encoded = "";
                            break;
                        case 44:
                            table[index] = decoded;
                            index = 46;
                            state = 45;
                            encoded = "";
                            break;
                        case 45:
                            table[index] = decoded;
                            index = 47;
                            state = 46;
                            encoded = "";
                            break;
                        case 46:
                            table[index] = decoded;
                            index = 48;
                            state = 47;
                            encoded = "";
                            break;
                        case 47:
                            table[index] = decoded;
                            index = 49;
                            state = 48;
                            encoded = "";
                            break;
                        case 48:
                            table[index] = decoded;
                            index = 50;
                            state = 49;
                            encoded = "";
                            break;
                        case 49:
                            table[index] = decoded;
                            index = 51;
                            state = 50;
                            encoded = "";
                            break;
                        case 50:
                            table[index] = decoded;
                            state = 51;
                            encoded = "";
                            index = 52;
                            break;
                        case 51:
                            table[index] = decoded;
                            index = 53;
                            encoded = "";
                            state = 52;
                            break;
                        case 52:
                            table[index] = decoded;
                            index = 54;
                            state = 53;
                            encoded = "";
                            break;
                        case 53:
                            table[index] = decoded;
                            index = 55;
                            state = 54;
                            encoded = "";
                            break;
                        case 54:
                            table[index] = decoded;
                            index = 56;
                            state = 55;
                            encoded = "";
                            break;
                        case 55:
                            table[index] = decoded;
                            index = 57;
                            state = 56;
                            encoded = "";
                            break;
                        case 56:
                            table[index] = decoded;
                            index = 58;
                            state = 57;
                            encoded = "";
                            break;
                        case 57:
                            table[index] = decoded;
                            index = 59;
                            state = 58;
                            encoded = "";
                            break;
                        case 58:
                            table[index] = decoded;
                            index = 60;
                            state = 59;
                            encoded = "";
                            break;
                        case 59:
                            table[index] = decoded;
                            index = 61;
                            state = 60;
                            encoded = "";
                            break;
                        case 60:
                            table[index] = decoded;
                            index = 62;
                            state = 61;
                            encoded = "";
                            break;
                        case 61:
                            table[index] = decoded;
                            index = 63;
                            state = 62;
                            encoded = "";
                            break;
                        case 62:
                            table[index] = decoded;
                            index = 64;
                            state = 63;
                            encoded = "";
                            break;
                        case 63:
                            table[index] = decoded;
                            index = 65;
                            state = 64;
                            encoded = "";
                            break;
                        case 64:
                            table[index] = decoded;
                            index = 66;
                            state = 65;
                            encoded = "";
                            break;
                        case 65:
                            table[index] = decoded;
                            index = 67;
                            state = 66;
                            encoded = "";
                            break;
                        case 66:
                            table[index] = decoded;
                            index = 68;
                            state = 67;
                            encoded = "";
                            break;
                        case 67:
                            table[index] = decoded;
                            // The last state publishes the complete table before the map and
                            // handler are created. Both statics therefore exist as soon as class
                            // initialization finishes, and no method can see a partly filled
                            // table.
                            STRINGS = table;
                            pendingRequests = new HashMap<>();
                            heartbeatHandler = new HeartbeatHandler(Looper.getMainLooper());
                            break outer;
                        // Only the initial state -1 reaches this branch, and it is visited exactly
                        // once.
                        default:
                            table[index] = decoded;
                            encoded = "";
                            state = 0;
                            index = 1;
                            break;
                    }
                    break;
                }
                decode = 1;
            }
        }
    }

    /**
     * Passes null as the sending options; the request constructors receive that null unchanged.
     */
    public static SendResult sendMessage(long targetId, Message message, long requestId, ProgressListener listener) {
        return doSendMessage(targetId, null, message, requestId, listener);
    }

    /**
     * The other two public overloads differ only in whether options or message comes second. Both
     * forward to the same method, so callers may use either order.
     */
    public static SendResult sendMessage(long targetId, Message message, MessageSendingOptions options, long requestId, ProgressListener listener) {
        return doSendMessage(targetId, options, message, requestId, listener);
    }

    public static SendResult sendMessage(long targetId, MessageSendingOptions options, Message message, long requestId, ProgressListener listener) {
        return doSendMessage(targetId, options, message, requestId, listener);
    }

    /**
     * Resets every per-user cache and queue, then blanks the credentials. stopHeartbeat only acts
     * while the uid is non-zero, so it must run before setUid(0L) further down. If the order were
     * swapped, the heartbeat message and both timers would survive the logout.
     */
    public static void clearSession() {
        AccountCache.clear();
        MessageStore.getInstance().clear();
        SyncManager.pendingSyncs.clear();
        UserInfoCache.getInstance().clear();
        GroupInfoCache.getInstance().clear();
        UploadCache.clear();
        ConversationCache.getInstance().clear();
        stopHeartbeat();
        NotificationQueue.reset();
        ChatRoomCache.getInstance().clear();
        SyncSession.getInstance().reset();
        EventQueue.reset();
        Preferences.getInstance().clear();
        DataCache.getInstance().clear();
        // Emptying the map drops every request that is still registered, including ones already
        // dispatched.
        pendingRequests.clear();
        LoginState.setUserName("");
        LoginState.setPassword("");
        LoginState.setToken("");
        // Once the uid is 0, every action below fails its login check with code 871300 until
        // another login sets a uid.
        LoginState.setUid(0L);
    }

    /**
     * Every request-building action follows this shape: read the uid once, reject 0, build the
     * request with that same local uid, register it, then dispatch. A logout between the check and
     * the build cannot change the uid the request carries.
     */
    public static void setGlobalNoDisturb(int flag, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], STRINGS[61]);
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request;
        // Only flag value 1 enables. Any other value, such as 0 or 2, builds the disable request.
        if (flag == 1) {
            request = new EnableGlobalNoDisturbRequest(requestId, uid);
        } else {
            request = new DisableGlobalNoDisturbRequest(requestId, uid);
        }
        request.setCallback(callback);
        // The request is placed in the map before dispatch, so it is already registered when the
        // dispatcher runs.
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The uid appended to the log message is always 0 in this branch, because that is the
     * condition that led here.
     */
    public static void setUserNoDisturb(long userId, int flag, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[11]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new UserNoDisturbRequest(userId, flag, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Two checks run in order: not logged in gives 871300, and inviting one's own id gives 871317.
     * For uid 42 with userId 42, the second check fires and nothing is sent.
     */
    public static void sendFriendInvitation(long userId, int type, String reason, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], STRINGS[28]);
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        if (userId == uid) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[27]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871317, STRINGS[15]);
            return;
        }
        Request request = new FriendInvitationRequest(userId, type, reason, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * type and enabled are not checked here; they reach GroupSilenceRequest exactly as given.
     */
    public static void setGroupKeepSilence(long groupId, int type, boolean enabled, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[37]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new GroupSilenceRequest(groupId, type, enabled, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * No login check, no callback and no registration. The current uid is read at call time and
     * may be 0.
     */
    public static void sendSyncAck(long targetId, long syncId) {
        RequestDispatcher.dispatch(new SyncAckRequest(targetId, syncId, LoginState.getUid()), null);
    }

    /**
     * requestId reaches the request, but the request is not put in pendingRequests and no callback
     * is attached.
     */
    public static void reportMessageReceipt(long targetId, long messageId, long sequence, int type, long requestId) {
        RequestDispatcher.dispatch(new MessageReceiptReportRequest(targetId, messageId, sequence, type, requestId, LoginState.getUid()), null);
    }

    /**
     * All ids, the type and the reason pass through unchanged. Only the login state is checked
     * here.
     */
    public static void processGroupApproval(long eventId, long groupId, long fromUid, long toUid, int type, String reason, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[12]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new GroupApprovalRequest(eventId, groupId, fromUid, toUid, type, reason, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Nothing here compares newOwnerId with the current uid; only the login state is checked.
     */
    public static void transferGroupOwner(long groupId, long newOwnerId, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[25]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new TransferGroupOwnerRequest(groupId, newOwnerId, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The not-logged-in branch reports 871300 without logging. The cast requires that the message
     * is an InternalMessage; any other Message implementation throws ClassCastException before a
     * request is built.
     */
    public static void retractMessage(long targetId, long requestId, InternalConversation conversation, Message message, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        InternalMessage internalMessage = (InternalMessage) message;
        Request request = new RetractMessageRequest(targetId, uid, requestId, conversation, internalMessage);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Same shape as the other group actions. The group id goes to the request but not into the log
     * message, which shows only the uid.
     */
    public static void exitGroup(long groupId, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[44]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new ExitGroupRequest(groupId, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * userId may be any member, including the current user; no comparison with uid is made.
     */
    public static void setGroupMemberNickname(long groupId, long userId, String nickname, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[38]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new GroupMemberNicknameRequest(groupId, userId, nickname, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * This constructor takes uid before requestId, unlike most request constructors here. Both are
     * long, so the compiler will not catch a swapped pair. The same order applies to the other
     * silence, admin and chat-room admin or blacklist requests.
     */
    public static void setMembersSilence(long groupId, long silenceTime, Collection<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[14]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new SetMembersSilenceRequest(groupId, silenceTime, userIds, uid, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = SdkContext.appContext;
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * name is passed through without a null or empty check.
     */
    public static void updateGroupName(long groupId, String name, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[20]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new UpdateGroupNameRequest(groupId, name, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Any of name, description and avatar may be null; they are forwarded as given.
     */
    public static void updateGroupInfo(long groupId, String name, String description, String avatar, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[21]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new UpdateGroupInfoRequest(groupId, name, description, avatar, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * sendMessage is only a flag passed to the request. No message is built or sent by this
     * method.
     */
    public static void publishGroupAnnouncement(long groupId, String text, boolean sendMessage, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[29]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new PublishAnnouncementRequest(groupId, text, sendMessage, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The uid comes before requestId in this constructor; see the note on setMembersSilence.
     */
    public static void addGroupAdmins(long groupId, Collection<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[26]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new AddGroupAdminsRequest(groupId, userIds, uid, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = SdkContext.appContext;
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Takes a List, and the list goes to the request unsorted, unlike inviteToGroup.
     */
    public static void addGroupMembers(long groupId, List<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[66]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new AddGroupMembersRequest(groupId, userIds, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The list is passed to the request after being sorted.
     */
    public static void inviteToGroup(long groupId, List<Long> userIds, String reason, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[13]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        // Sorts the caller's own list in place with LongComparator, so the caller sees the new
        // order afterwards. The list must be modifiable, because Collections.sort on an
        // unmodifiable list throws UnsupportedOperationException.
        Collections.sort(userIds, new CommonUtils.LongComparator());
        Request request = new GroupInvitationRequest(groupId, userIds, reason, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * block selects the direction; the same request type carries both cases.
     */
    public static void blockGroupMembers(long groupId, boolean block, List<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[68]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new BlockGroupMembersRequest(groupId, block, userIds, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * No login check and no registration here. The work runs later on TaskExecutor and this method
     * returns at once. Note that LoginTask takes its arguments in a different order from this
     * method.
     */
    public static void login(Context context, String userName, String password, long requestId, BasicCallback callback) {
        TaskExecutor.execute(new LoginTask(userName, callback, password, requestId, context));
    }

    /**
     * The callback comes before requestId here, unlike the other actions. The login check runs
     * first, so a null fields value with no user logged in reports 871300 rather than 871320.
     */
    public static void updateMyInfo(UserProfile.Fields fields, BasicCallback callback, long requestId) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        if (fields == null) {
            Logger.warn(STRINGS[3], STRINGS[47]);
            CommonUtils.invokeCallback(callback, 871320, STRINGS[48]);
            return;
        }
        Request request = new UpdateMyInfoRequest(uid, fields, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = SdkContext.appContext;
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Package-private path that sends a request without registering it and without a progress
     * listener.
     */
    static void dispatchRequest(Request request) {
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Generates its own request id instead of taking one from the caller. Both locals hold the
     * same value, so the map key matches the id inside the request. A null data value is logged as
     * an error and reported with 871301.
     */
    public static void updateCustomData(CustomData data, boolean overwrite, RequestCallback<CustomData> callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], STRINGS[36]);
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        if (data == null) {
            Logger.error(STRINGS[3], STRINGS[35]);
            CommonUtils.invokeCallback(callback, 871301, STRINGS[34]);
            return;
        }
        long generatedId;
        long requestId = generatedId = CommonUtils.generateRequestId();
        Request request = new CustomDataRequest(uid, generatedId, overwrite, data);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = SdkContext.appContext;
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * info is not checked for null here; the request receives it as given.
     */
    public static void enterChatRoom(ChatRoomInfo info, long requestId, RequestCallback<Conversation> callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], STRINGS[42]);
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new EnterChatRoomRequest(info, uid, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = SdkContext.appContext;
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Sends nothing when no user is logged in or the count is 0. Those two cases are logged
     * together as a warning with the uid and the count. Negative counts are forwarded unchanged.
     * The request is neither registered nor given a callback.
     */
    public static void reportUnreadCount(Conversation conversation, int count, long requestId) {
        long uid = LoginState.getUid();
        if (uid != 0L && count != 0) {
            int targetType = 0;
            Object targetInfo = conversation.getTargetInfo();
            long targetId;
            // The conversation must be non-null whenever uid and count are both non-zero, since it
            // is read here. A single chat maps to target type 3 with the user id, and a group to
            // type 4 with the group id. For example, a group conversation with 5 unread messages
            // sends the group's id, 4 and 5.
            switch (conversation.getType()) {
                case single:
                    targetId = ((UserInfo) targetInfo).getUserID();
                    targetType = 3;
                    break;
                case group:
                    targetId = ((GroupInfo) targetInfo).getGroupID();
                    targetType = 4;
                    break;
                // Chat rooms return after a debug log without sending, which is why only two
                // target types are ever reported.
                case chatroom:
                    {
                        Logger.debug(STRINGS[3], STRINGS[56]);
                        return;
                    }
                // Any other conversation type sends target id 0 and target type 0.
                default:
                    targetId = 0L;
                    break;
            }
            UnreadCountReportRequest request = new UnreadCountReportRequest(targetId, targetType, count, requestId, uid);
            Context appContext = SdkContext.appContext;
            RequestDispatcher.dispatch(request, null);
            return;
        }
        Logger.warn(STRINGS[3], new StringBuilder(STRINGS[57]).append(uid).append(STRINGS[55]).append(count).toString());
    }

    /**
     * The logout request is dispatched first, while the uid is still set, because clearSession
     * later sets it to 0. Queued tasks are cleared before the session is reset, and the SDK
     * context is released last.
     */
    public static void logout(String userName, long requestId) {
        RequestDispatcher.dispatch(new LogoutRequest(userName, requestId, LoginState.getUid()), null);
        ProfileStore.clear();
        clearTaskQueues();
        clearSession();
        SdkContext.release();
    }

    /**
     * The target is userId from the caller, while uid is the logged-in user who sends the request;
     * the two are not compared.
     */
    public static void updatePassword(String oldPassword, String newPassword, long userId, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], STRINGS[53]);
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new UpdatePasswordRequest(userId, oldPassword, newPassword, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * maxMemberCount is a boxed Integer and may be null. The constructor takes joinFlag before
     * groupType, the reverse of this method's parameters. Both are int, so a swap would still
     * compile.
     */
    public static void createGroup(String groupName, String description, Integer maxMemberCount, int groupType, int joinFlag, String avatarMediaId, long requestId,
            CreateGroupCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[52]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new CreateGroupRequest(groupName, description, maxMemberCount, joinFlag, groupType, avatarMediaId, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The whole collection goes into a single batch request under one request id and one callback.
     */
    public static void processGroupApprovals(Collection<GroupApprovalEvent> events, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[30]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new BatchGroupApprovalRequest(events, uid, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The self check compares by value, because uid is autoboxed to Long for contains. A list that
     * includes the user's own id is rejected whole with 871317, not filtered. A null list throws
     * NullPointerException at contains.
     */
    public static void addUsersToBlacklist(List<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[62]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        if (userIds.contains(uid)) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[62]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871317, STRINGS[15]);
            return;
        }
        Request request = new AddBlacklistRequest(userIds, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Returns at once with a status that says whether the message was handed to the dispatcher:
     * 871300 when no user is logged in, 871318 when the serialized form lacks STRINGS[6], and 0
     * otherwise. Delivery results are not reported through this return value.
     */
    private static SendResult doSendMessage(long targetId, MessageSendingOptions options, Message message, long requestId, ProgressListener listener) {
        SendResult result = new SendResult();
        long uid = LoginState.getUid();
        String resultMessage;
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[4]).append(uid).toString());
            result.setCode(871300);
            resultMessage = STRINGS[5];
        } else {
            // The clone is the object whose local paths are cleared and which is serialized. The
            // original message is the one passed to the request constructors below.
            InternalMessage copy = (InternalMessage) ((InternalMessage) message).clone();
            // Local file paths are not sent with the message
            MediaContent content;
            // Image content loses both its thumbnail and its main local path. Voice and file
            // content lose only the local path, and every other content type is left as it is.
            switch (copy.getContentType()) {
                case image:
                    {
                        ImageContent imageContent = (ImageContent) copy.getContent();
                        content = imageContent;
                        imageContent.setLocalThumbnailPath(null);
                        content.setLocalPath(null);
                        break;
                    }
                case voice:
                    content = (VoiceContent) copy.getContent();
                    content.setLocalPath(null);
                    break;
                case file:
                    content = (FileContent) copy.getContent();
                    content.setLocalPath(null);
                    break;
                default:
                    break;
            }
            // Compound content is handled separately from the switch, through its own clearing
            // method.
            if (copy.getContent() instanceof CompoundContent) {
                ((CompoundContent) copy.getContent()).clearLocalInfosWhenSend();
            }
            String serialized;
            if (copy != null) {
                Logger.verbose(STRINGS[2], new StringBuilder(STRINGS[9]).append(copy.toString()).toString());
                serialized = copy.serialize();
                Logger.verbose(STRINGS[2], new StringBuilder(STRINGS[0]).append(serialized).toString());
            } else {
                serialized = null;
            }
            // Logs the length of the serialized text, not its content.
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[8]).append(serialized.length()).toString());
            // The serialized text must contain STRINGS[6]. If it does not, the message is neither
            // registered nor dispatched, and the result carries 871318.
            if (!serialized.contains(STRINGS[6])) {
                result.setCode(871318);
                resultMessage = STRINGS[7];
            } else {
                ConversationType targetType = message.getTargetType();
                MessageRequest request;
                // Single and group messages carry the options, which may be null. Chat-room
                // messages ignore them, and their constructor takes uid before requestId.
                switch (targetType) {
                    case single:
                        request = new SingleMessageRequest(targetId, serialized, requestId, uid, options, message);
                        break;
                    case group:
                        request = new GroupMessageRequest(targetId, serialized, requestId, uid, options, message);
                        break;
                    case chatroom:
                        request = new ChatRoomMessageRequest(targetId, serialized, uid, requestId, message);
                        break;
                    default:
                        request = null;
                        break;
                }
                // The request is registered and then dispatched with the caller's listener. This
                // is the only dispatch in the file that forwards a ProgressListener.
                pendingRequests.put(requestId, request);
                Context appContext = SdkContext.appContext;
                RequestDispatcher.dispatch(request, listener);
                // Code 0 means the request reached the dispatcher, not that the server accepted
                // it.
                result.setCode(0);
                resultMessage = STRINGS[1];
            }
        }
        result.setMessage(resultMessage);
        return result;
    }

    /**
     * Schedules the first heartbeat 2000 ms ahead, but only when none is pending and a user is
     * logged in. A second call within those 2 seconds finds the pending message and schedules
     * nothing.
     */
    public static void startHeartbeat() {
        if (!heartbeatHandler.hasMessages(1) && 0L != LoginState.getUid()) {
            Logger.trace(STRINGS[3], STRINGS[59]);
            heartbeatHandler.sendEmptyMessageDelayed(1, 2000L);
        }
    }

    /**
     * flag is forwarded unchanged. Unlike setGlobalNoDisturb, no branch on its value happens here.
     */
    public static void setGroupNoDisturb(long groupId, int flag, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[65]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new GroupNoDisturbRequest(groupId, flag, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * There is no self check here, unlike sendFriendInvitation.
     */
    public static void respondFriendInvitation(long userId, int type, String reason, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[24]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new FriendInvitationResponseRequest(userId, type, reason, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Like sendSyncAck, this sends with the current uid, without a login check, registration or
     * callback.
     */
    public static void sendEventAck(long targetId, long syncId) {
        RequestDispatcher.dispatch(new EventAckRequest(targetId, syncId, LoginState.getUid()), null);
    }

    /**
     * The request carries only the group id, request id and uid; only the login state is checked
     * here.
     */
    public static void dissolveGroup(long groupId, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[33]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new DissolveGroupRequest(groupId, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * silenceTime is passed along even though the silence is being cancelled. The constructor
     * takes uid before requestId.
     */
    public static void cancelMembersSilence(long groupId, long silenceTime, Collection<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[10]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new CancelMembersSilenceRequest(groupId, silenceTime, userIds, uid, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = SdkContext.appContext;
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The uid comes before requestId in this constructor; see the note on setMembersSilence.
     */
    public static void removeGroupAdmins(long groupId, Collection<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[64]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new RemoveGroupAdminsRequest(groupId, userIds, uid, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = SdkContext.appContext;
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The list goes to the request unsorted.
     */
    public static void removeGroupMembers(long groupId, List<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[54]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new RemoveGroupMembersRequest(groupId, userIds, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Uses the same self check as addUsersToBlacklist: a list containing the user's own id is
     * rejected whole with 871317.
     */
    public static void removeUsersFromBlacklist(List<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[31]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        if (userIds.contains(uid)) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[31]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871317, STRINGS[15]);
            return;
        }
        Request request = new RemoveBlacklistRequest(userIds, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The only action here that reports through a boolean instead of a callback. false means no
     * user is logged in; true means only that the request was registered and dispatched.
     */
    public static boolean fetchUserInfo(String userName, long requestId) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            return false;
        }
        FetchUserInfoRequest request = new FetchUserInfoRequest(userName, requestId, uid);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
        return true;
    }

    /**
     * Removes any pending heartbeat and schedules the next one 30000 ms from now. A call at t=0
     * followed by one at t=10 s therefore moves the next beat to t=40 s. Does nothing when no user
     * is logged in.
     */
    public static void resetHeartbeat() {
        if (0L != LoginState.getUid()) {
            heartbeatHandler.removeMessages(1);
            Logger.trace(STRINGS[3], STRINGS[41]);
            heartbeatHandler.sendEmptyMessageDelayed(1, 30000L);
        }
    }

    /**
     * Sends with the current uid, without a login check, registration or callback.
     */
    public static void sendReceiptAck(long targetId, long syncId) {
        RequestDispatcher.dispatch(new ReceiptAckRequest(targetId, syncId, LoginState.getUid()), null);
    }

    /**
     * The log line appends the group id rather than the uid, unlike most of the group actions.
     */
    public static void getGroupMembers(long groupId, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[32]).append(groupId).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new GroupMembersRequest(groupId, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Same shape as the other list-based group actions.
     */
    public static void addGroupBlacklist(long groupId, List<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[23]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new AddGroupBlacklistRequest(groupId, userIds, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Removes the pending heartbeat and cancels both timers. It does nothing once the uid is 0,
     * which is why clearSession calls it before zeroing the uid.
     */
    public static void stopHeartbeat() {
        if (0L != LoginState.getUid()) {
            Logger.trace(STRINGS[3], STRINGS[46]);
            heartbeatHandler.removeMessages(1);
            SyncTimer.getInstance().cancel();
            ReportTimer.getInstance().cancel();
        }
    }

    /**
     * The log line appends the group id rather than the uid.
     */
    public static void getGroupInfo(long groupId, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[58]).append(groupId).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new GroupInfoRequest(groupId, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Same shape as addGroupBlacklist, with the removal request.
     */
    public static void removeGroupBlacklist(long groupId, List<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[63]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new RemoveGroupBlacklistRequest(groupId, userIds, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Package-private entry point to the private clearing routine.
     */
    static void clearQueuedTasks() {
        clearTaskQueues();
    }

    /**
     * The request carries only the group id, request id and uid; no reason or message is sent.
     */
    public static void applyJoinGroup(long groupId, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[18]).append(groupId).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new ApplyJoinGroupRequest(groupId, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * This constructor takes requestId before uid, while the matching removal request takes them
     * in the opposite order.
     */
    public static void addSilentMembers(long groupId, List<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[67]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new AddSilentMembersRequest(groupId, userIds, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Discards tasks that are still waiting in the three executor queues and the socket client's
     * pending work; tasks already running are not interrupted. Each executor must be a
     * ThreadPoolExecutor, otherwise the cast throws ClassCastException.
     */
    private static void clearTaskQueues() {
        ((ThreadPoolExecutor) TaskExecutor.executor).getQueue().clear();
        SocketClient.clearPending();
        ((ThreadPoolExecutor) DataExecutor.executor).getQueue().clear();
        ((ThreadPoolExecutor) EventExecutor.executor).getQueue().clear();
    }

    /**
     * The log line appends the room id rather than the uid.
     */
    public static void getChatRoomInfo(long roomId, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[45]).append(roomId).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new ChatRoomInfoRequest(roomId, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The constructor takes uid before requestId, the reverse of addSilentMembers.
     */
    public static void removeSilentMembers(long groupId, List<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[60]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new RemoveSilentMembersRequest(groupId, userIds, uid, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = SdkContext.appContext;
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Rejects removing oneself with 871317 after the login check. The first log line shows the
     * target user id and the second shows the uid.
     */
    public static void removeFriend(long userId, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[49]).append(userId).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        if (uid == userId) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[50]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871317, STRINGS[15]);
            return;
        }
        Request request = new RemoveFriendRequest(userId, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The constructor takes uid before requestId; see the note on setMembersSilence.
     */
    public static void addChatRoomBlacklist(long roomId, List<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[43]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new AddChatRoomBlacklistRequest(roomId, userIds, uid, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = SdkContext.appContext;
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Has the same two checks as removeFriend: not logged in gives 871300, and the user's own id
     * gives 871317.
     */
    public static void addFriend(long userId, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[16]).append(userId).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        if (uid == userId) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[17]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871317, STRINGS[15]);
            return;
        }
        Request request = new AddFriendRequest(userId, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The constructor takes uid before requestId, matching addChatRoomBlacklist.
     */
    public static void removeChatRoomBlacklist(long roomId, List<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[51]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new RemoveChatRoomBlacklistRequest(roomId, userIds, uid, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = SdkContext.appContext;
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Reporting oneself is rejected with 871317 before any request is built.
     */
    public static void reportUser(long userId, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], STRINGS[40]);
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        if (userId == uid) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[39]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871317, STRINGS[15]);
            return;
        }
        Request request = new ReportUserRequest(userId, requestId, uid);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The constructor takes uid before requestId, like the other chat-room list requests.
     */
    public static void addChatRoomAdmins(long roomId, List<Long> userIds, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], new StringBuilder(STRINGS[22]).append(uid).toString());
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new AddChatRoomAdminsRequest(roomId, userIds, uid, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = SdkContext.appContext;
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * The request takes uid before requestId, the same order as EnterChatRoomRequest.
     */
    public static void leaveChatRoom(long roomId, long requestId, BasicCallback callback) {
        long uid = LoginState.getUid();
        if (uid == 0L) {
            Logger.info(STRINGS[3], STRINGS[19]);
            CommonUtils.invokeCallback(callback, 871300, STRINGS[5]);
            return;
        }
        Request request = new LeaveChatRoomRequest(roomId, uid, requestId);
        request.setCallback(callback);
        pendingRequests.put(requestId, request);
        Context appContext = SdkContext.appContext;
        RequestDispatcher.dispatch(request, null);
    }

    /**
     * Runs on the main looper. The heartbeat work itself is handed to TaskExecutor, so the main
     * thread is not blocked by it.
     */
    static final class HeartbeatHandler extends Handler {
        private static final String[] STRINGS;

        // Decodes the string table with a rotating XOR key
        static {
            // Two slots, filled in two passes.
            String[] table = new String[2];
            String encoded = "";
            int state = -1;
            int index = 0;
            outer: while (true) {
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int pos;
                int decode;
                if (length <= 1) {
                    pos = 0;
                    decode = 1;
                } else {
                    pos = 0;
                    decode = 0;
                }
                while (true) {
                    if (decode != 0) {
                        int keyIndex = pos;
                        while (true) {
                            char ch = chars[pos];
                            int keySlot = keyIndex % 5;
                            // Uses the same one-character-per-pass scheme as the outer class's
                            // table, but with its own five key constants.
                            chars[pos] = (char) (ch ^ (keySlot != 0 ? keySlot != 1 ? keySlot != 2 ? keySlot != 3 ? 40 : 74 : 68 : 127 : 50));
                            keyIndex++;
                            if (length != 0) {
                                break;
                            }
                            pos = length;
                        }
                        pos = keyIndex;
                        decode = 0;
                        continue;
                    }
                    if (length <= pos) {
                        String decoded = new String(chars).intern();
                        // The first pass, in state -1, fills slot 0 and switches to state 0. The
                        // second pass fills slot 1 and publishes the table.
                        if (state != 0) {
                            table[index] = decoded;
                            encoded = "";
                            state = 0;
                            index = 1;
                            break;
                        }
                        table[index] = decoded;
                        STRINGS = table;
                        break outer;
                    }
                    decode = 1;
                }
            }
        }

        /**
         * The looper determines the thread that handleMessage runs on; the outer class always
         * passes the main looper.
         */
        HeartbeatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(android.os.Message message) {
            // Only what value 1 starts a heartbeat task, and the handler passes itself to that
            // task. Other values go only to the base implementation.
            if (message.what == 1) {
                Logger.info(STRINGS[0], STRINGS[1]);
                TaskExecutor.execute(new HeartbeatTask(this));
            }
            super.handleMessage(message);
        }
    }

    /**
     * Holds the outcome returned by doSendMessage. Both setters return this so calls can be
     * chained. Before any setter runs, the code is 0, the same value the success path sets, and
     * the message is null.
     */
    public static final class SendResult {
        private int code;
        private String message;

        /**
         * Overwrites any earlier code; there is no check on the value.
         */
        public final SendResult setCode(int code) {
            this.code = code;
            return this;
        }

        /**
         * Overwrites any earlier message, which may be set to null.
         */
        public final SendResult setMessage(String message) {
            this.message = message;
            return this;
        }

        public final String getMessage() {
            return message;
        }

        public final int getCode() {
            return code;
        }
    }
}
