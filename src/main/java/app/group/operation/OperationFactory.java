package app.group.operation;

import app.logging.Logger;

public class OperationFactory {

    public static GroupOperation create(int groupId, int eventType) {

        Logger.debug(logTag,  strings[1] + groupId + strings[0] + eventType);

        if (3 == groupId) {
            return new GroupEventHandler();
        } else if (6 == groupId || GroupEventDispatcher.isApprovalType(eventType)) {
            return new GroupEventDispatcher();
        } else if (7 == groupId || MemberSyncHandler.isMemberEventType(eventType)) {
            return new MemberSyncHandler();
        } else if (8 == groupId || EventRouter.isRouteType(eventType)) {
            return new EventRouter();
        } else if (9 == groupId || FlaggedOperation.isFlaggedType(eventType)) {
            return new FlaggedOperation(9 == groupId);
        } else {
            return new MemberOperation();
        }
    }

    private static final String[] strings = {
            decode("^WoXCl"),
            decode("\u007f_L1[\u0014B\u007f\u0015\u0003\u0007~"),
    };

    private static final String logTag = OperationFactory.class.getSimpleName();

    // Each character is XORed with a key that repeats every five characters.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 91;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
