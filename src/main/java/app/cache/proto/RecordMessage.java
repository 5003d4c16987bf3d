/*
 * Holds four optional fields as an immutable message: a long timestamp at field 1, a data value at
 * field 2, an int count at field 3 and a long total at field 4, with has-bits 1, 2, 4 and 8. The
 * builder fills them from another message through combineFrom and the setters, or from tagged
 * input in its private reading loop. buildPartial copies fields and bits into a new message, and
 * build adds an initialization check that always passes. The message caches its serialized size
 * once computed.
 */
package app.cache.proto;

import java.io.IOException;

public final class RecordMessage extends c.b.f.a.b.f_2 implements RecordMessageOrBuilder {
    /**
     * Shared empty instance; combineFrom(message) skips it by identity.
     */
    private static final RecordMessage defaultInstance = new RecordMessage();
    private int bitField0;
    private long timestamp;
    /**
     * Both the default instance and new builders start from the constant b_2.a.
     */
    private c.b.f.a.b.b_2 data;
    private int count;
    private long total;
    private int memoizedIsInitialized;
    /**
     * -1 until a() computes the size; it is never reset afterwards.
     */
    private int memoizedSerializedSize;

    static {
        defaultInstance.initFields();
    }

    private RecordMessage() {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    private RecordMessage(RecordMessageBuilder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    public static RecordMessageBuilder newBuilder(RecordMessage prototype) {
        return newBuilder().combineFrom(prototype);
    }

    public static RecordMessage getDefaultInstance() {
        return defaultInstance;
    }

    public static RecordMessageBuilder newBuilder() {
        return RecordMessageBuilder.create();
    }

    private void initFields() {
        this.timestamp = 0L;
        this.data = c.b.f.a.b.b_2.a;
        this.count = 0;
        this.total = 0L;
    }

    // Serialized size, computed once and memoized.
    @Override
    public final int a() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Each field adds its size only when its has-bit is set, so an empty message has size 0.
        size = 0;
        if ((this.bitField0 & 1) == 1) {
            size = 0 + c.b.f.a.b.d_2.b(1, this.timestamp);
        }
        if ((this.bitField0 & 2) == 2) {
            size += c.b.f.a.b.d_2.a(2, this.data);
        }
        if ((this.bitField0 & 4) == 4) {
            size += c.b.f.a.b.d_2.b(3, this.count);
        }
        if ((this.bitField0 & 8) == 8) {
            size += c.b.f.a.b.d_2.b(4, this.total);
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
            output.d(1, this.timestamp);
        }
        if ((this.bitField0 & 2) == 2) {
            output.b(2, this.data);
        }
        if ((this.bitField0 & 4) == 4) {
            output.e(3, this.count);
        }
        if ((this.bitField0 & 8) == 8) {
            output.d(4, this.total);
        }
    }

    public final boolean hasTimestamp() {
        return (this.bitField0 & 1) == 1;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final boolean hasData() {
        return (this.bitField0 & 2) == 2;
    }

    public final c.b.f.a.b.b_2 getData() {
        return this.data;
    }

    public final boolean hasCount() {
        return (this.bitField0 & 4) == 4;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean hasTotal() {
        return (this.bitField0 & 8) == 8;
    }

    public final long getTotal() {
        return this.total;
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

    public static final class RecordMessageBuilder extends c.b.f.a.b.f_2.a_2 implements RecordMessageOrBuilder {
        private int bitField0;
        private long timestamp;
        private int count;
        private long total;
        private c.b.f.a.b.b_2 data = c.b.f.a.b.b_2.a;

        private RecordMessageBuilder() {}

        // Reads fields from the input until its end or an unknown field that ends the message.
        private RecordMessageBuilder combineFrom(c.b.f.a.b.c_2 input, c.b.f.a.b.e_2 extensionRegistry) {
            while (true) {
                // Tags are field times 8 plus wire type: 8, 24 and 32 are varint fields 1, 3 and
                // 4, 18 is field 2 length-prefixed, and 0 ends the input.
                int tag = input.l();
                if (tag == 0) {
                    return this;
                }
                if (tag != 8) {
                    if (tag != 18) {
                        if (tag != 24) {
                            if (tag != 32) {
                                // Other tags go to the inherited a(...); a false result stops
                                // reading.
                                if (!a(input, extensionRegistry, tag)) {
                                    return this;
                                }
                                continue;
                            }
                            // For every field, a repeated tag overwrites the earlier value, so the
                            // last one read wins.
                            this.bitField0 |= 8;
                            this.total = input.n();
                            continue;
                        }
                        this.bitField0 |= 4;
                        this.count = input.m();
                        continue;
                    }
                    this.bitField0 |= 2;
                    this.data = input.d();
                    continue;
                }
                this.bitField0 |= 1;
                this.timestamp = input.n();
            }
        }

        private static RecordMessageBuilder create() {
            return new RecordMessageBuilder();
        }

        /**
         * Copies through buildPartial; the data reference is shared with the new builder.
         */
        private RecordMessageBuilder copy() {
            RecordMessageBuilder builder = new RecordMessageBuilder();
            builder.combineFrom(buildPartial());
            return builder;
        }

        public final RecordMessageBuilder setTimestamp(long value) {
            this.bitField0 |= 1;
            this.timestamp = value;
            return this;
        }

        public final RecordMessageBuilder combineFrom(RecordMessage other) {
            // Identity with the default instance means nothing is set, so the merge is skipped.
            if (other == RecordMessage.getDefaultInstance()) {
                return this;
            }
            // Timestamp and data go through their setters, which also set the has-bits; count and
            // total are assigned inline with the same effect.
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasData()) {
                setData(other.getData());
            }
            if (other.hasCount()) {
                int count = other.getCount();
                this.bitField0 |= 4;
                this.count = count;
            }
            if (other.hasTotal()) {
                long total = other.getTotal();
                this.bitField0 |= 8;
                this.total = total;
            }
            return this;
        }

        /**
         * Rejects null so that has-bit 2 never marks a missing value; the reference itself is
         * stored.
         */
        public final RecordMessageBuilder setData(c.b.f.a.b.b_2 value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.bitField0 |= 2;
            this.data = value;
            return this;
        }

        /**
         * The throw branch cannot be reached while isInitialized returns only true.
         */
        public final RecordMessage build() {
            RecordMessage result = buildPartial();
            if (!result.isInitialized()) {
                throw c.b.f.a.b.a_2.a_3.a(result);
            }
            return result;
        }

        /**
         * Both input entry points run the private reading loop and return this builder.
         */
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
         * Maps the has-bits one to one and copies all four values even when unset. Builder bits 9
         * (timestamp, total) give message bits 9, while data and count keep their defaults.
         */
        public final RecordMessage buildPartial() {
            int to_bitField0 = 0;
            RecordMessage result = new RecordMessage(this);
            int from_bitField0 = this.bitField0;
            if ((from_bitField0 & 1) == 1) {
                to_bitField0 = 1;
            }
            result.timestamp = this.timestamp;
            if ((from_bitField0 & 2) == 2) {
                to_bitField0 |= 2;
            }
            result.data = this.data;
            if ((from_bitField0 & 4) == 4) {
                to_bitField0 |= 4;
            }
            result.count = this.count;
            if ((from_bitField0 & 8) == 8) {
                to_bitField0 |= 8;
            }
            result.total = this.total;
            result.bitField0 = to_bitField0;
            return result;
        }

        @Override
        public final Object clone() {
            return copy();
        }
    }
}
