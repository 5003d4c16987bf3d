/*
 * Holds two optional long fields, first and second, with a builder that fills them from setters,
 * from another Pair or from tagged input. Bit 1 of bitField marks first present and bit 2 marks
 * second present, and buildPartial carries exactly those two bits into the message. The message
 * caches its always-true initialization result and its computed size, both starting at -1, and
 * writing calls a() first so the size is cached before any field goes out.
 */
package app.cache.proto;

import c.b.f.a.b.c_2;
import c.b.f.a.b.d_2;
import c.b.f.a.b.e_2;
import c.b.f.a.b.f_2;
import c.b.f.a.b.h_2;
import java.io.IOException;

public final class Pair extends f_2 implements PairOrBuilder {

    private static final Pair defaultInstance;

    /**
     * Bit 1 means first is present, bit 2 means second is present; a fresh message has 0.
     */
    private int bitField;
    private long first;
    private long second;
    /**
     * -1 means not yet checked; otherwise 1 for true and 0 for false.
     */
    private int memoizedIsInitialized;
    /**
     * -1 until a() runs once, then holds the summed size for later calls.
     */
    private int memoizedSerializedSize;

    static {
        Pair instance = new Pair();
        defaultInstance = instance;
        instance.first = 0;
        defaultInstance.second = 0;
    }

    /**
     * Used by buildPartial; the byte argument only selects this overload.
     */
    Pair(PairBuilder builder, byte unused) {
        this(builder);
    }

    private Pair() {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    public static Pair getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * No field is required, so the first call stores 1 and every call returns true.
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
        // Filling the size cache comes before writing; absent fields are skipped entirely.
        a();
        if ((this.bitField & 1) == 1) {
            code.c(1, this.first);
        }
        if ((this.bitField & 2) == 2) {
            code.c(2, this.second);
        }
    }

    public final boolean hasSecond() {
        return (this.bitField & 2) == 2;
    }

    /**
     * Passing the default instance yields an empty builder because mergeFrom returns early.
     */
    public static PairBuilder newBuilderFrom(Pair prototype) {
        PairBuilder builder = PairBuilder.create();
        builder.mergeFrom(prototype);
        return builder;
    }

    public static PairBuilder newBuilder() {
        return PairBuilder.create();
    }

    @Override
    public final int a() {
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        // Adds d_2.a only for present fields; with neither bit set the cached size is 0.
        int size = (this.bitField & 1) == 1 ? 0 + d_2.a(1, this.first) : 0;
        if ((this.bitField & 2) == 2) {
            size += d_2.a(2, this.second);
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    private Pair(PairBuilder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    public final boolean hasFirst() {
        return (this.bitField & 1) == 1;
    }

    public final long getFirst() {
        return this.first;
    }

    public final long getSecond() {
        return this.second;
    }

    /**
     * Keeps its own presence bits, set by setFirst, mergeFrom and parsing.
     */
    public static final class PairBuilder extends f_2.a_2 implements PairOrBuilder {
        private int bitField;
        private long first;
        private long second;

        private PairBuilder() {
        }

        /**
         * Loops until input.l() returns 0; tag 8 sets first, tag 16 sets second, and any other tag
         * goes to the inherited a(input, registry, tag), whose false result stops parsing.
         */
        private PairBuilder parseFromStream(c_2 input, e_2 registry) {
            while (true) {
                int tag = input.l();
                if (tag == 0) {
                    return this;
                }
                if (tag == 8) {
                    this.bitField |= 1;
                    this.first = input.f();
                } else if (tag != 16) {
                    if (!a(input, registry, tag)) {
                        return this;
                    }
                } else {
                    this.bitField |= 2;
                    this.second = input.f();
                }
            }
        }

        static PairBuilder create() {
            return new PairBuilder();
        }

        /**
         * Copies via buildPartial and mergeFrom, so only present fields carry over to the clone.
         */
        private PairBuilder copy() {
            PairBuilder builder = new PairBuilder();
            builder.mergeFrom(buildPartial());
            return builder;
        }

        /**
         * The builder has no setSecond method, so second and its bit 2 are set directly here.
         */
        public final PairBuilder mergeFrom(Pair other) {
            if (other == Pair.getDefaultInstance()) {
                return this;
            }
            if (other.hasFirst()) {
                setFirst(other.getFirst());
            }
            if (other.hasSecond()) {
                long second = other.getSecond();
                this.bitField |= 2;
                this.second = second;
            }
            return this;
        }

        /**
         * isInitialized is always true here, so build returns the same result as buildPartial.
         */
        public final Pair build() {
            Pair pair = buildPartial();
            if (pair.isInitialized()) {
                return pair;
            }
            throw c.b.f.a.b.a_2.a_3.a(pair);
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

        public final PairBuilder setFirst(long first) {
            this.bitField |= 1;
            this.first = first;
            return this;
        }

        public final Pair buildPartial() {
            Pair pair = new Pair(this, (byte) 0);
            int from = this.bitField;
            // Values are copied even when absent; builder bitField 2 gives message bitField 2,
            // with first copied but read as absent.
            int to = (from & 1) != 1 ? 0 : 1;
            pair.first = this.first;
            if ((from & 2) == 2) {
                to |= 2;
            }
            pair.second = this.second;
            pair.bitField = to;
            return pair;
        }

        @Override
        public final Object clone() {
            return copy();
        }
    }
}
