/*
 * Sends a contact request holding one contact ID as operation type 41. The request is wrapped with
 * the task's type field, a fixed 1, the timestamp and the device ID.
 */
package app.group.sync;

import app.sdk.im.network.proto.ContactRequest;
import app.sdk.util.data.storage.annotation.Column;

public final class ContactTask2 extends Operation {
    @Column
    long contactId;

    /**
     * The contact ID is a column field and is read again only when createRequest builds the
     * request.
     */
    public ContactTask2(long contactId, long to, long extra) {
        super(41, extra, to);
        this.contactId = contactId;
    }

    @Override
    final TypedValue createRequest(long timestamp, String deviceId) {
        ContactRequest.Builder cr = ContactRequest.newBuilder();
        cr.setContactId(contactId);
        ContactRequest r = cr.build();
        return new TypedValue(this.type, 1, timestamp, deviceId, r);
    }

    @Override
    public final void execute() {

    }

    @Override
    public final void onResponse(TypedValue object) {

    }

    @Override
    public final void onCancel(String s) {

    }
}
