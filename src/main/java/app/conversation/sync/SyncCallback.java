/*
 * Counts entry results for one BaseSync and delivers a single final result to its callback. Each
 * onResult call increments the owner's completed counter, and the final result goes out when that
 * counter equals getSize. Failure codes overwrite the stored code, so the last failure wins, and
 * reset restores the success state between rounds.
 */
package app.conversation.sync;

import app.im.common.log.Logger;
import app.im.conversation.group.load.SyncReporter;

final class SyncCallback implements BaseSync.Callback
{
    private static final int[] textKey = {92, 127, 76, 41, 9};

    private static final String [] texts = {
            decode("", textKey),
            decode("", textKey),
            decode("", textKey),
            decode("", textKey),
    };

    final BaseSync owner;
    private int resultCode;
    private String resultMessage;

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

    SyncCallback(BaseSync handler) {
        owner = handler;
        resultCode = 0;
        resultMessage = texts[3];
    }

    @Override
    public final void reset() {
        resultCode = 0;
        resultMessage = texts[3];
    }

    @Override
    public final void onResult(int paramCode) {
        Logger.error(texts[2], texts[1] + paramCode);
        // -100 counts as finished: it decrements pending and is reported only when the owner has a
        // reporter.
        if (-100 == paramCode) {
            SyncReporter reporter = owner.reporter;
            if (null != reporter)
                reporter.report(owner.userId, owner.pending.decrementAndGet());
        }
        else if (0 != paramCode) {
            resultCode = paramCode;
            resultMessage = texts[0];
        }

        // With three entries reporting 0, 871300 and -100, completed reaches 3 and gotResult
        // receives 871300; the result fires only on equality, so extra calls past the total
        // deliver nothing more.
        if (owner.completed.incrementAndGet() == owner.getSize() && null != owner.callback) {
            owner.callback.gotResult(resultCode, resultMessage);
        }
    }

}
