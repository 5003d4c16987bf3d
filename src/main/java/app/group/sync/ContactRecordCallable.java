/*
 * Runs as a Callable that, in mode 0, copies each non-null field of a ContactRecord into a
 * ContentValues map and hands the map to the group cache under the record's id. Any other mode
 * only logs. It returns null in every case, so callers use it only for its side effect.
 */
package app.group.sync;

import android.content.ContentValues;

import app.sdk.common.log.Logger;
import app.sdk.im.cache.GroupCache;

import java.util.concurrent.Callable;

final class ContactRecordCallable
        implements Callable {
    final ContactRecord owner;
    final int mode;

    ContactRecordCallable(ContactRecord object, int mode) {
        this.owner = object;
        this.mode = mode;
    }

    @Override
    public final Object call() {
        // The mode is logged before the branch, so every call leaves a log line even when nothing
        // is written.
        Logger.log(strings[2], new StringBuilder(strings[4]).append(mode).toString());
        if (mode == 0) {
            final ContentValues contentValues = new ContentValues();
            // A null field is skipped rather than stored, so an update touches only the columns
            // that have values. If all three fields are null, updateValues receives an empty map.
            if(owner.firstValue != null) {
                contentValues.put(strings[0], owner.firstValue);
            }
            if(owner.secondValue != null) {
                contentValues.put(strings[3], owner.secondValue);
            }
            if(owner.thirdValue != null) {
                contentValues.put(strings[1], owner.thirdValue);
            }
            GroupCache.getInstance().updateValues(owner.id, contentValues);
        }
        return null;
    }

    private static final String[] strings;

    // XOR-decodes the string constants
    static {
        String[] decoded = new String[]{"", "", "", "", ""};
        for (int n = 0; n < decoded.length; n++) {
            char[] chars = decoded[n].toCharArray();
            int index = 0;
            do {
                int mod = index % 5;
                chars[index] ^= (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 5 : 96 : 64 : 94 : 15);
                index++;
            } while (chars.length > index);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
