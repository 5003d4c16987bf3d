/*
 * Holds six optional fields, two ints, a long timestamp, a b_2 data value, a NestedMessage and an
 * int flags, each with a presence bit in bitField from 1 up to 32 in that order. The builder fills
 * them from setters, from another Record or from tagged input, and buildPartial copies every value
 * plus exactly the present bits. Both stream parsing and mergeFrom can combine an incoming
 * NestedMessage with the one already held instead of replacing it. As with the other message
 * types, initialization and size results are cached after first use, starting at -1.
 */
package app.cache.proto;

import c.b.f.a.b.b_2;
import c.b.f.a.b.c_2;
import c.b.f.a.b.d_2;
import c.b.f.a.b.e_2;
import c.b.f.a.b.f_2;
import c.b.f.a.b.h_2;
import java.io.IOException;

public final class Record extends f_2 implements RecordOrBuilder {

    private static final Record defaultInstance;

    /**
     * Bits 1, 2, 4, 8, 16 and 32 mark number, kind, timestamp, data, nested and flags present.
     */
    private int bitField;
    private int number;
    private int kind;
    private long timestamp;
    /**
     * Defaults to b_2.a rather than null in both the default message and a new builder.
     */
    private b_2 data;
    /**
     * Defaults to the NestedMessage default instance, which mergeFrom treats as nothing to merge
     * into.
     */
    private NestedMessage nested;
    private int flags;
    /**
     * -1 means not yet checked; otherwise 1 for true and 0 for false.
     */
    private int memoizedIsInitialized;
    private int memoizedSerializedSize;

    static {
        Record instance = new Record();
        defaultInstance = instance;
        instance.number = 0;
        defaultInstance.kind = 0;
        defaultInstance.timestamp = 0;
        defaultInstance.data = b_2.a;
        defaultInstance.nested = NestedMessage.getDefaultInstance();
        defaultInstance.flags = 0;
    }

    /**
     * Used by buildPartial; the byte argument only selects this overload.
     */
    Record(RecordBuilder builder, byte unused) {
        this(builder);
    }

    private Record() {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    public static Record getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Nothing is checked, not even the nested message, so every call returns true.
     */
    public final boolean isInitialized() {
        if (this.memoizedIsInitialized != -1) {
            return this.memoizedIsInitialized == 1;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public final void a(d_2 code) throws IOException {
        // Fields go out in field-number order 1 to 6, each only when its bit is set, after a()
        // caches the size.
        a();
        if ((this.bitField & 1) == 1) {
            code.c(1, this.number);
        }
        if ((this.bitField & 2) == 2) {
            code.c(2, this.kind);
        }
        if ((this.bitField & 4) == 4) {
            code.c(3, this.timestamp);
        }
        if ((this.bitField & 8) == 8) {
            code.b(4, this.data);
        }
        if ((this.bitField & 16) == 16) {
            code.b(5, this.nested);
        }
        if ((this.bitField & 32) == 32) {
            code.c(6, this.flags);
        }
    }

    public final boolean hasNumber() {
        return (this.bitField & 1) == 1;
    }

    public final boolean hasKind() {
        return (this.bitField & 2) == 2;
    }

    /**
     * Passing the default instance yields an empty builder because mergeFrom returns early.
     */
    public static RecordBuilder newBuilderFrom(Record prototype) {
        RecordBuilder builder = RecordBuilder.create();
        builder.mergeFrom(prototype);
        return builder;
    }

    public static RecordBuilder newBuilder() {
        return RecordBuilder.create();
    }

    @Override
    public final int a() {
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        // Sums d_2.a only for present fields; a Record with no bits set caches 0.
        int size = (this.bitField & 1) == 1 ? 0 + d_2.a(1, this.number) : 0;
        if ((this.bitField & 2) == 2) {
            size += d_2.a(2, this.kind);
        }
        if ((this.bitField & 4) == 4) {
            size += d_2.a(3, this.timestamp);
        }
        if ((this.bitField & 8) == 8) {
            size += d_2.a(4, this.data);
        }
        if ((this.bitField & 16) == 16) {
            size += d_2.a(5, this.nested);
        }
        if ((this.bitField & 32) == 32) {
            size += d_2.a(6, this.flags);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    public final boolean hasTimestamp() {
        return (this.bitField & 4) == 4;
    }

    private Record(RecordBuilder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final boolean hasData() {
        return (this.bitField & 8) == 8;
    }

    public final b_2 getData() {
        return this.data;
    }

    public final boolean hasNested() {
        return (this.bitField & 16) == 16;
    }

    public final NestedMessage getNested() {
        return this.nested;
    }

    public final boolean hasFlags() {
        return (this.bitField & 32) == 32;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final int getKind() {
        return this.kind;
    }

    public final int getNumber() {
        return this.number;
    }

    /**
     * Starts data and nested on the same defaults as the default Record, so buildPartial never
     * copies a null into them.
     */
    public static final class RecordBuilder extends f_2.a_2 implements RecordOrBuilder {
        private int bitField;
        private int flags;
        private int kind;
        private b_2 data = b_2.a;
        private NestedMessage nested = NestedMessage.getDefaultInstance();
        private int number;
        private long timestamp;

        private RecordBuilder() {
        }

        /**
         * Loops until input.l() returns 0; tags 8, 16, 24, 34, 42 and 48 fill the six fields in
         * order, and any other tag goes to the inherited a(input, registry, tag), whose false
         * result stops parsing.
         */
        private RecordBuilder parseFromStream(c_2 input, e_2 registry) {
            while (true) {
                int tag = input.l();
                if (tag == 0) {
                    return this;
                }
                if (tag == 8) {
                    this.bitField |= 1;
                    this.number = input.e();
                } else if (tag == 16) {
                    this.bitField |= 2;
                    this.kind = input.e();
                } else if (tag == 24) {
                    this.bitField |= 4;
                    this.timestamp = input.f();
                } else if (tag == 34) {
                    this.bitField |= 8;
                    this.data = input.d();
                } else if (tag == 42) {
                    // A repeated tag 42 does not replace the held value: the existing nested
                    // message is loaded into a fresh builder first, the input is merged over it,
                    // and the result is built.
                    NestedMessage.NestedMessageBuilder nestedBuilder = NestedMessage.newBuilder();
                    if ((this.bitField & 16) == 16) {
                        nestedBuilder.mergeFrom(this.nested);
                    }
                    input.a(nestedBuilder, registry);
                    this.nested = nestedBuilder.build();
                    this.bitField |= 16;
                } else if (tag != 48) {
                    // Unrecognised tags are handed on; parsing stops early only when that call
                    // returns false.
                    if (!a(input, registry, tag)) {
                        return this;
                    }
                } else {
                    this.bitField |= 32;
                    this.flags = input.e();
                }
            }
        }

        static RecordBuilder create() {
            return new RecordBuilder();
        }

        /**
         * Copies via buildPartial and mergeFrom, so only present fields carry over to the clone.
         */
        private RecordBuilder copy() {
            RecordBuilder builder = new RecordBuilder();
            builder.mergeFrom(buildPartial());
            return builder;
        }

        public final RecordBuilder setNumber(int number) {
            this.bitField |= 1;
            this.number = number;
            return this;
        }

        public final RecordBuilder setTimestamp(long timestamp) {
            this.bitField |= 4;
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Present fields in other overwrite this builder's, except nested, which may be merged.
         */
        public final RecordBuilder mergeFrom(Record other) {
            if (other == Record.getDefaultInstance()) {
                return this;
            }
            if (other.hasNumber()) {
                setNumber(other.getNumber());
            }
            if (other.hasKind()) {
                setKind(other.getKind());
            }
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasData()) {
                setData(other.getData());
            }
            if (other.hasNested()) {
                NestedMessage merged = other.getNested();
                // Merges only when this builder already holds a non-default nested value;
                // otherwise other's nested object is taken as it is and shared.
                if ((this.bitField & 16) == 16 && this.nested != NestedMessage.getDefaultInstance()) {
                    NestedMessage.NestedMessageBuilder mergeBuilder = NestedMessage.newBuilderFrom(this.nested);
                    mergeBuilder.mergeFrom(merged);
                    merged = mergeBuilder.build();
                }
                this.nested = merged;
                this.bitField |= 16;
            }
            if (other.hasFlags()) {
                setFlags(other.getFlags());
            }
            return this;
        }

        public final RecordBuilder setData(b_2 data) {
            // The null check comes before bitField is touched, so a failed call leaves the builder
            // unchanged.
            if (data == null) {
                throw new NullPointerException();
            }
            this.bitField |= 8;
            this.data = data;
            return this;
        }

        /**
         * isInitialized always returns true for this type, so the throw is not reached.
         */
        public final Record build() {
            Record record = buildPartial();
            if (record.isInitialized()) {
                return record;
            }
            throw c.b.f.a.b.a_2.a_3.a(record);
        }

        @Override
        public final c.b.f.a.b.a_2.a_3 a(c_2 input, e_2 registry) {
            parseFromStream(input, registry);
            return this;
        }

        @Override
        public final h_2.a_2 a_6(c_2 input, e_2 registry) {
            parseFromStream(input, registry);
            return this;
        }

        public final RecordBuilder setKind(int kind) {
            this.bitField |= 2;
            this.kind = kind;
            return this;
        }

        public final Record buildPartial() {
            Record record = new Record(this, (byte) 0);
            int from = this.bitField;
            // All six values are copied whether present or not, and each bit is carried one by
            // one: builder bitField 37 (number, timestamp, flags) gives message bitField 37.
            // Unlike the list types nothing is frozen; data and nested are passed by reference.
            int to = (from & 1) != 1 ? 0 : 1;
            record.number = this.number;
            if ((from & 2) == 2) {
                to |= 2;
            }
            record.kind = this.kind;
            if ((from & 4) == 4) {
                to |= 4;
            }
            record.timestamp = this.timestamp;
            if ((from & 8) == 8) {
                to |= 8;
            }
            record.data = this.data;
            if ((from & 16) == 16) {
                to |= 16;
            }
            record.nested = this.nested;
            if ((from & 32) == 32) {
                to |= 32;
            }
            record.flags = this.flags;
            record.bitField = to;
            return record;
        }

        public final RecordBuilder setFlags(int flags) {
            this.bitField |= 32;
            this.flags = flags;
            return this;
        }

        @Override
        public final Object clone() {
            return copy();
        }
    }
}
