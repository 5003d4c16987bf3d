/*
 * Wraps one optional long at field 1 in an immutable message with a has-bit, a cached serialized
 * size and a nested builder. The builder takes the value from another message through combineFrom,
 * or from tagged input in its private reading loop. build then copies the value and the has-bit
 * into a new message. There is no buildPartial and no initialization check in this class.
 */
package app.cache.proto;

import java.io.IOException;

public final class LongMessage extends c.b.f.a.b.f_2 implements LongMessageOrBuilder {
    /**
     * Shared empty instance; combineFrom(message) skips it by identity.
     */
    private static final LongMessage defaultInstance = new LongMessage();
    private int bitField0;
    private long value;
    private int memoizedIsInitialized;
    /**
     * -1 until a() computes the size; it is never reset afterwards.
     */
    private int memoizedSerializedSize;

    static {
        defaultInstance.initFields();
    }

    private LongMessage() {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    private LongMessage(LongMessageBuilder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    public static LongMessageBuilder newBuilder(LongMessage prototype) {
        return newBuilder().combineFrom(prototype);
    }

    public static LongMessage getDefaultInstance() {
        return defaultInstance;
    }

    public static LongMessageBuilder newBuilder() {
        return LongMessageBuilder.create();
    }

    private void initFields() {
        this.value = 0L;
    }

    // Serialized size, computed once and memoized.
    @Override
    public final int a() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Stays 0 when the value is unset, so an empty message has size 0.
        size = 0;
        if ((this.bitField0 & 1) == 1) {
            size = 0 + c.b.f.a.b.d_2.a(1, this.value);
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
            output.c(1, this.value);
        }
    }

    public final boolean hasValue() {
        return (this.bitField0 & 1) == 1;
    }

    public final long getValue() {
        return this.value;
    }

    public static final class LongMessageBuilder extends c.b.f.a.b.f_2.a_2 implements LongMessageOrBuilder {
        private int bitField0;
        private long value;

        private LongMessageBuilder() {}

        private static LongMessageBuilder create() {
            return new LongMessageBuilder();
        }

        // Reads fields from the input until its end or an unknown field that ends the message.
        private LongMessageBuilder combineFrom(c.b.f.a.b.c_2 input, c.b.f.a.b.e_2 extensionRegistry) {
            while (true) {
                // Tag 8 is field 1 as a varint (field times 8 plus wire type), and 0 ends the
                // input. Other tags go to the inherited a(...), and a false result stops reading.
                int tag = input.l();
                if (tag == 0) {
                    return this;
                }
                if (tag != 8) {
                    if (!a(input, extensionRegistry, tag)) {
                        return this;
                    }
                    continue;
                }
                this.bitField0 |= 1;
                // A repeated tag 8 overwrites the value, so the last one read wins.
                this.value = input.f();
            }
        }

        /**
         * Copies through build(), which is the only way this class makes a message.
         */
        private LongMessageBuilder copy() {
            LongMessageBuilder builder = new LongMessageBuilder();
            builder.combineFrom(build());
            return builder;
        }

        public final LongMessageBuilder combineFrom(LongMessage other) {
            // Identity with the default instance means nothing is set, so the merge is skipped.
            if (other == LongMessage.getDefaultInstance()) {
                return this;
            }
            if (other.hasValue()) {
                long value = other.getValue();
                this.bitField0 |= 1;
                this.value = value;
            }
            return this;
        }

        /**
         * Copies only has-bit 1 of the builder; the value is copied even when unset and then reads
         * as 0.
         */
        public final LongMessage build() {
            LongMessage result = new LongMessage(this);
            int to_bitField0 = (this.bitField0 & 1) == 1 ? 1 : 0;
            result.value = this.value;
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
