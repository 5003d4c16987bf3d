/*
 * Maps each ConversationType ordinal to a fixed case number (single 1, group 2, chatroom 3);
 * ordinals left unmapped stay 0.
 */
package app.callbacks;

import cn.jpush.im.android.api.enums.ConversationType;

final class ConversationTypeSwitchMap {
    static final int[] $SwitchMap$cn$jpush$im$android$api$enums$ConversationType = new int[ConversationType.values().length];

    static {
        // Each entry has its own try, so a constant missing at runtime is skipped without losing
        // the others.
        try {
            $SwitchMap$cn$jpush$im$android$api$enums$ConversationType[ConversationType.single.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$cn$jpush$im$android$api$enums$ConversationType[ConversationType.group.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$cn$jpush$im$android$api$enums$ConversationType[ConversationType.chatroom.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
