/*
 * Holds three optional fields as an immutable message: a long at field 1, an int at field 2 and a
 * nested Payload message at field 3, with has-bits 1, 2 and 4. The builder fills them from another
 * message through combineFrom or from tagged input. In both paths, a Payload that is already set
 * is merged with the incoming one through a Payload builder rather than replaced. build copies the
 * fields and has-bits into a new message, which caches its serialized size once computed.
 */
package app.cache.proto;

import java.io.IOException;

public final class NestedMessage extends c.b.f.a.b.f_2 implements NestedMessageOrBuilder {
    /**
     * Shared empty instance; combineFrom(message) skips it by identity.
     */
    private static final NestedMessage defaultInstance = new NestedMessage();
    private int bitField0;
    private long seconds;
    private int count;
    /**
     * Both the default instance and new builders start with Payload's default instance rather than
     * null.
     */
    private Payload payload;
    private int memoizedIsInitialized;
    /**
     * -1 until a() computes the size; it is never reset afterwards.
     */
    private int memoizedSerializedSize;

    static {
        defaultInstance.initFields();
    }

    private NestedMessage() {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    private NestedMessage(NestedMessageBuilder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    public static NestedMessageBuilder newBuilder(NestedMessage prototype) {
        return newBuilder().combineFrom(prototype);
    }

    public static NestedMessage getDefaultInstance() {
        return defaultInstance;
    }

    public static NestedMessageBuilder newBuilder() {
        return NestedMessageBuilder.create();
    }

    private void initFields() {
        this.seconds = 0L;
        this.count = 0;
        this.payload = Payload.getDefaultInstance();
    }

    // Serialized size, computed once and memoized.
    @Override
    public final int a() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Each field adds its size only when its has-bit is set, so an unset payload adds nothing.
        size = 0;
        if ((this.bitField0 & 1) == 1) {
            size = 0 + c.b.f.a.b.d_2.b(1, this.seconds);
        }
        if ((this.bitField0 & 2) == 2) {
            size += c.b.f.a.b.d_2.a(2, this.count);
        }
        if ((this.bitField0 & 4) == 4) {
            size += c.b.f.a.b.d_2.a(3, this.payload);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    // Writes the set fields to the output.
    @Override
    public final void a(c.b.f.a.b.d_2 output) throws IOException {
        // The result is discarded; the call only fills the size cache before writing.
        a();
        if ((this.bitField0 & 1) == 1) {
            output.d(1, this.seconds);
        }
        if ((this.bitField0 & 2) == 2) {
            output.c(2, this.count);
        }
        if ((this.bitField0 & 4) == 4) {
            output.b(3, this.payload);
        }
    }

    public final boolean hasSeconds() {
        return (this.bitField0 & 1) == 1;
    }

    public final long getSeconds() {
        return this.seconds;
    }

    public final boolean hasCount() {
        return (this.bitField0 & 2) == 2;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean hasPayload() {
        return (this.bitField0 & 4) == 4;
    }

    public final Payload getPayload() {
        return this.payload;
    }

    public static final class NestedMessageBuilder extends c.b.f.a.b.f_2.a_2 implements NestedMessageOrBuilder {
        private int bitField0;
        private long seconds;
        private int count;
        /**
         * Starts as Payload's default instance, which combineFrom(message) treats like an unset
         * payload when deciding whether to merge.
         */
        private Payload payload_ = Payload.getDefaultInstance();

        private NestedMessageBuilder() {}

        private static NestedMessageBuilder create() {
            return new NestedMessageBuilder();
        }

        // Reads fields from the input until its end or an unknown field that ends the message.
        private NestedMessageBuilder combineFrom(c.b.f.a.b.c_2 input, c.b.f.a.b.e_2 extensionRegistry) {
            while (true) {
                // Tags are field times 8 plus wire type: 8 and 16 are varint fields 1 and 2, 26 is
                // field 3 length-prefixed, and 0 ends the input.
                int tag = input.l();
                if (tag == 0) {
                    return this;
                }
                if (tag != 8) {
                    if (tag != 16) {
                        if (tag != 26) {
                            // Other tags go to the inherited a(...); a false result stops reading.
                            if (!a(input, extensionRegistry, tag)) {
                                return this;
                            }
                            continue;
                        }
                        // Merges the payload read from the input into the one already set.
                        Payload.PayloadBuilder subBuilder = Payload.newBuilder();
                        // The sub-builder starts from the current payload only when has-bit 4 is
                        // set, so a second field-3 entry merges into the first.
                        if ((this.bitField0 & 4) == 4) {
                            subBuilder.combineFrom(this.payload_);
                        }
                        input.a(subBuilder, extensionRegistry);
                        this.payload_ = subBuilder.build();
                        this.bitField0 |= 4;
                        continue;
                    }
                    this.bitField0 |= 2;
                    // Repeated tags 16 and 8 overwrite, so the last value read wins.
                    this.count = input.e();
                    continue;
                }
                this.bitField0 |= 1;
                this.seconds = input.n();
            }
        }

        /**
         * Copies through build(), so the new builder holds the same Payload reference.
         */
        private NestedMessageBuilder copy() {
            NestedMessageBuilder builder = new NestedMessageBuilder();
            builder.combineFrom(build());
            return builder;
        }

        public final NestedMessageBuilder combineFrom(NestedMessage other) {
            // Identity with the default instance means nothing is set, so the merge is skipped.
            if (other == NestedMessage.getDefaultInstance()) {
                return this;
            }
            if (other.hasSeconds()) {
                long seconds = other.getSeconds();
                this.bitField0 |= 1;
                this.seconds = seconds;
            }
            if (other.hasCount()) {
                int count = other.getCount();
                this.bitField0 |= 2;
                this.count = count;
            }
            if (other.hasPayload()) {
                Payload value = other.getPayload();
                // Merges only when this builder already holds a non-default payload; otherwise it
                // takes the other message's Payload object as is. With no payload set, payload_
                // becomes other's instance; with one set, a new Payload combining both is built.
                if ((this.bitField0 & 4) == 4 && this.payload_ != Payload.getDefaultInstance()) {
                    Payload.PayloadBuilder builder = Payload.newBuilder(this.payload_);
                    builder.combineFrom(value);
                    value = builder.build();
                }
                this.payload_ = value;
                this.bitField0 |= 4;
            }
            return this;
        }

        /**
         * Copies every field and sets each has-bit only where the builder's is set. Builder bits 5
         * (seconds, payload) give message bits 5; count is still copied but reads as unset.
         */
        public final NestedMessage build() {
            int to_bitField0 = 0;
            NestedMessage result = new NestedMessage(this);
            int from_bitField0 = this.bitField0;
            if ((from_bitField0 & 1) == 1) {
                to_bitField0 = 1;
            }
            result.seconds = this.seconds;
            if ((from_bitField0 & 2) == 2) {
                to_bitField0 |= 2;
            }
            result.count = this.count;
            if ((from_bitField0 & 4) == 4) {
                to_bitField0 |= 4;
            }
            result.payload = this.payload_;
            result.bitField0 = to_bitField0;
            return result;
        }

        @Override
        public final c.b.f.a.b.a_2.a_3 a(c.b.f.a.b.c_2 input, c.b.f.a.b.e_2 extensionRegistry) {
            combineFrom(input, extensionRegistry);
            return this;
        }

        @Override
        public final c.b.f.a.b.h_2.a_2 a_6(c.b.f.a.b.c_2 input, c.b.f.a.b.e_2 extensionRegistry) {
            combineFrom(input, extensionRegistry);
            return this;
        }

        @Override
        public final Object clone() {
            return copy();
        }
    }
}
