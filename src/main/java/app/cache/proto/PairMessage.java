/*
 * Holds an optional int count at field 1 and an optional long seconds at field 2 as an immutable
 * message, with has-bits 1 and 2. The builder gathers them from another message through
 * combineFrom or from tagged input. buildPartial copies values and bits into a new message, and
 * build adds an initialization check that always passes. Serialized size is computed once by a()
 * and cached.
 */
package app.cache.proto;

import java.io.IOException;

public final class PairMessage extends c.b.f.a.b.f_2 implements PairMessageOrBuilder {
    /**
     * Shared empty instance; combineFrom(message) skips it by identity.
     */
    private static final PairMessage defaultInstance = new PairMessage();
    private int bitField0;
    private int count;
    private long seconds;
    private int memoizedIsInitialized;
    /**
     * -1 until a() computes the size; it is never reset afterwards.
     */
    private int memoizedSerializedSize;

    static {
        defaultInstance.initFields();
    }

    private PairMessage() {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    private PairMessage(PairMessageBuilder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    public static PairMessageBuilder newBuilder(PairMessage prototype) {
        return newBuilder().combineFrom(prototype);
    }

    public static PairMessage getDefaultInstance() {
        return defaultInstance;
    }

    public static PairMessageBuilder newBuilder() {
        return PairMessageBuilder.create();
    }

    private void initFields() {
        this.count = 0;
        this.seconds = 0L;
    }

    // Serialized size, computed once and memoized.
    @Override
    public final int a() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Unset fields add nothing, so a message with no field set has size 0.
        size = 0;
        if ((this.bitField0 & 1) == 1) {
            size = 0 + c.b.f.a.b.d_2.a(1, this.count);
        }
        if ((this.bitField0 & 2) == 2) {
            size += c.b.f.a.b.d_2.a(2, this.seconds);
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
            output.c(1, this.count);
        }
        if ((this.bitField0 & 2) == 2) {
            output.c(2, this.seconds);
        }
    }

    public final boolean hasCount() {
        return (this.bitField0 & 1) == 1;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean hasSeconds() {
        return (this.bitField0 & 2) == 2;
    }

    public final long getSeconds() {
        return this.seconds;
    }

    /**
     * No field is required, so the first call stores 1 and returns true, and later calls return
     * true from the cache.
     */
    public final boolean isInitialized() {
        int isInitialized = this.memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    public static final class PairMessageBuilder extends c.b.f.a.b.f_2.a_2 implements PairMessageOrBuilder {
        private int bitField0;
        private int count;
        private long seconds;

        private PairMessageBuilder() {}

        // Reads fields from the input until its end or an unknown field that ends the message.
        private PairMessageBuilder combineFrom(c.b.f.a.b.c_2 input, c.b.f.a.b.e_2 extensionRegistry) {
            while (true) {
                // Tag 8 is field 1 (count) and 16 is field 2 (seconds), both as varints (field
                // times 8 plus wire type). Tag 0 ends the input.
                int tag = input.l();
                if (tag == 0) {
                    return this;
                }
                if (tag != 8) {
                    if (tag != 16) {
                        // Other tags go to the inherited a(...); a false result stops reading.
                        if (!a(input, extensionRegistry, tag)) {
                            return this;
                        }
                        continue;
                    }
                    // Repeated tags overwrite, so the last value read wins.
                    this.bitField0 |= 2;
                    this.seconds = input.f();
                    continue;
                }
                this.bitField0 |= 1;
                this.count = input.e();
            }
        }

        private static PairMessageBuilder create() {
            return new PairMessageBuilder();
        }

        /**
         * Copies through buildPartial; with only primitive fields, the copy shares no mutable
         * state with this builder.
         */
        private PairMessageBuilder copy() {
            PairMessageBuilder builder = new PairMessageBuilder();
            builder.combineFrom(buildPartial());
            return builder;
        }

        public final PairMessageBuilder combineFrom(PairMessage other) {
            // Identity with the default instance means nothing is set, so the merge is skipped.
            if (other == PairMessage.getDefaultInstance()) {
                return this;
            }
            if (other.hasCount()) {
                int count = other.getCount();
                this.bitField0 |= 1;
                this.count = count;
            }
            if (other.hasSeconds()) {
                long seconds = other.getSeconds();
                this.bitField0 |= 2;
                this.seconds = seconds;
            }
            return this;
        }

        /**
         * The throw branch cannot be reached while isInitialized returns only true.
         */
        public final PairMessage build() {
            PairMessage result = buildPartial();
            if (!result.isInitialized()) {
                throw c.b.f.a.b.a_2.a_3.a(result);
            }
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

        /**
         * Maps the has-bits one to one and copies both values even when unset; builder bits 2 give
         * message bits 2 with count reading 0.
         */
        public final PairMessage buildPartial() {
            int to_bitField0 = 0;
            PairMessage result = new PairMessage(this);
            int from_bitField0 = this.bitField0;
            if ((from_bitField0 & 1) == 1) {
                to_bitField0 = 1;
            }
            result.count = this.count;
            if ((from_bitField0 & 2) == 2) {
                to_bitField0 |= 2;
            }
            result.seconds = this.seconds;
            result.bitField0 = to_bitField0;
            return result;
        }

        @Override
        public final Object clone() {
            return copy();
        }
    }
}
