/*
 * Holds two optional long fields and a repeated list of longs, with a builder that fills them from
 * setters, from another ListedPair or from tagged input. Bits 1 and 2 of bitField record whether
 * first and second are present; the list has no presence bit and is empty by default. buildPartial
 * hands the builder's list to the message as an unmodifiable list, so later builder edits go to a
 * fresh copy. The message caches its initialization result and its computed size in fields that
 * start at -1.
 */
package app.cache.proto;

import c.b.f.a.b.c_2;
import c.b.f.a.b.d_2;
import c.b.f.a.b.e_2;
import c.b.f.a.b.f_2;
import c.b.f.a.b.h_2;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListedPair extends f_2 implements ListedPairOrBuilder {

    /**
     * Shared empty instance set up in the static block; its bitField stays 0 so no field reads as
     * present, and mergeFrom skips it by identity.
     */
    private static final ListedPair defaultInstance;

    /**
     * Bit 1 marks first present and bit 2 marks second present; the builder's bit 4 is never
     * copied into a message.
     */
    private int bitField;
    private long first;
    private long second;
    /**
     * Never null in a built message: the default holds an empty list, and buildPartial hands over
     * either an unmodifiable list or one shared from a merge.
     */
    private List<Long> values;
    /**
     * -1 means not yet checked; otherwise 1 for true and 0 for false.
     */
    private int memoizedIsInitialized;
    /**
     * -1 until a() runs once; no method of the class changes the fields after buildPartial, so the
     * cached value stays valid.
     */
    private int memoizedSerializedSize;

    static {
        ListedPair instance = new ListedPair();
        defaultInstance = instance;
        instance.first = 0;
        defaultInstance.second = 0;
        defaultInstance.values = Collections.emptyList();
    }

    /**
     * Used by the builder's buildPartial; the byte argument only selects this overload and is
     * ignored.
     */
    ListedPair(ListedPairBuilder builder, byte unused) {
        this(builder);
    }

    /**
     * Only the static block uses this, to build the default instance.
     */
    private ListedPair() {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    public static ListedPair getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * There are no required fields to check, so the first call stores 1 and every call returns
     * true.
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
        // Runs the size pass first so memoizedSerializedSize is filled before any field is
        // written.
        a();
        if ((this.bitField & 1) == 1) {
            code.d(1, this.first);
        }
        if ((this.bitField & 2) == 2) {
            code.d(2, this.second);
        }
        // Each element is written on its own under field number 3 rather than as one packed block,
        // which is why a() adds one unit per element.
        for (int i = 0; i < this.values.size(); i++) {
            code.d(3, this.values.get(i).longValue());
        }
    }

    public final boolean hasSecond() {
        return (this.bitField & 2) == 2;
    }

    /**
     * Passing the default instance yields an empty builder, because mergeFrom returns early on it.
     */
    public static ListedPairBuilder newBuilderFrom(ListedPair prototype) {
        ListedPairBuilder builder = ListedPairBuilder.create();
        builder.mergeFrom(prototype);
        return builder;
    }

    public static ListedPairBuilder newBuilder() {
        return ListedPairBuilder.create();
    }

    @Override
    public final int a() {
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        if ((this.bitField & 1) == 1) {
            size = 0 + d_2.b(1, this.first);
        }
        if ((this.bitField & 2) == 2) {
            size += d_2.b(2, this.second);
        }
        int valuesSize = 0;
        for (int index = 0; index < this.values.size(); index++) {
            valuesSize += d_2.c(this.values.get(index).longValue());
        }
        // The values.size() * 1 term adds one per element for its own tag: with only first set and
        // values [5, 7], the total is the first field's size plus d_2.c of 5 and of 7 plus 2.
        this.memoizedSerializedSize = size + valuesSize + (this.values.size() * 1);
        return this.memoizedSerializedSize;
    }

    private ListedPair(ListedPairBuilder builder) {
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
     * bitField here uses bits 1 and 2 for presence and bit 4 to mark that values is a private
     * ArrayList the builder may append to.
     */
    public static final class ListedPairBuilder extends f_2.a_2 implements ListedPairOrBuilder {
        private int bitField;
        private long first;
        private long second;
        private List<Long> values;

        private ListedPairBuilder() {
            // Starts on the shared empty list; the first append goes through
            // ensureValuesIsMutable, which swaps in an ArrayList.
            this.values = Collections.emptyList();
        }

        /**
         * Loops until input.l() returns 0, or until the inherited a(input, registry, tag) returns
         * false for a tag this method does not handle. Tag 24 appends one element and tag 26
         * appends a packed run to the same list, so both forms can mix and elements keep stream
         * order.
         */
        private ListedPairBuilder parseFromStream(c_2 input, e_2 registry) {
            while (true) {
                int tag = input.l();
                if (tag == 0) {
                    return this;
                }
                if (tag == 8) {
                    this.bitField |= 1;
                    this.first = input.n();
                } else if (tag == 16) {
                    this.bitField |= 2;
                    this.second = input.n();
                } else if (tag == 24) {
                    ensureValuesIsMutable();
                    this.values.add(Long.valueOf(input.n()));
                } else if (tag != 26) {
                    if (!a(input, registry, tag)) {
                        return this;
                    }
                } else {
                    // Packed encoding of the repeated field.
                    int oldLimit = input.c(input.j());
                    // Appends while input.a() stays positive; ensureValuesIsMutable copies only on
                    // the first pass, since it then sets bit 4.
                    while (input.a() > 0) {
                        long element = input.n();
                        ensureValuesIsMutable();
                        this.values.add(Long.valueOf(element));
                    }
                    input.b(oldLimit);
                }
            }
        }

        static ListedPairBuilder create() {
            return new ListedPairBuilder();
        }

        /**
         * Goes through buildPartial, so after cloning the original's list is frozen and its bit 4
         * cleared; both builders share that list until either one appends and copies.
         */
        private ListedPairBuilder copy() {
            ListedPairBuilder builder = new ListedPairBuilder();
            builder.mergeFrom(buildPartial());
            return builder;
        }

        /**
         * Copies only while bit 4 is clear, that is while the list may be the shared empty list,
         * another message's list or one already handed to a built message; with bit 4 set this is
         * a no-op.
         */
        private void ensureValuesIsMutable() {
            if ((this.bitField & 4) != 4) {
                this.values = new ArrayList<>(this.values);
                this.bitField |= 4;
            }
        }

        public final ListedPairBuilder setFirst(long first) {
            this.bitField |= 1;
            this.first = first;
            return this;
        }

        public final ListedPairBuilder setSecond(long second) {
            this.bitField |= 2;
            this.second = second;
            return this;
        }

        /**
         * Present scalar fields in other overwrite this builder's; list elements are appended
         * after the current ones.
         */
        public final ListedPairBuilder mergeFrom(ListedPair other) {
            if (other == ListedPair.getDefaultInstance()) {
                return this;
            }
            if (other.hasFirst()) {
                setFirst(other.getFirst());
            }
            if (other.hasSecond()) {
                setSecond(other.getSecond());
            }
            if (!other.values.isEmpty()) {
                if (this.values.isEmpty()) {
                    // An empty list adopts other's list without copying; -5 is every bit except 4,
                    // so bitField 7 becomes 3 and the next append copies instead of changing
                    // other's list.
                    this.values = other.values;
                    this.bitField &= -5;
                } else {
                    ensureValuesIsMutable();
                    this.values.addAll(other.values);
                }
            }
            return this;
        }

        /**
         * Takes ownership of the list first so the append never lands in a shared list.
         */
        public final ListedPairBuilder addAllValues(Iterable<? extends Long> iterable) {
            ensureValuesIsMutable();
            c.b.f.a.b.a_2.a_3.a(iterable, this.values);
            return this;
        }

        /**
         * isInitialized always returns true for this type, so the throw is not reached.
         */
        public final ListedPair build() {
            ListedPair listedPair = buildPartial();
            if (listedPair.isInitialized()) {
                return listedPair;
            }
            throw c.b.f.a.b.a_2.a_3.a(listedPair);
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

        public final ListedPair buildPartial() {
            ListedPair listedPair = new ListedPair(this, (byte) 0);
            int from = this.bitField;
            // Values are copied even when absent; only presence bits 1 and 2 reach the message, so
            // builder bitField 7 gives message bitField 3.
            int to = (from & 1) != 1 ? 0 : 1;
            listedPair.first = this.first;
            int withSecond = (from & 2) == 2 ? to | 2 : to;
            listedPair.second = this.second;
            // Freezing the list and clearing bit 4 lets message and builder share it safely,
            // because the builder's next change copies first.
            if ((this.bitField & 4) == 4) {
                this.values = Collections.unmodifiableList(this.values);
                this.bitField &= -5;
            }
            listedPair.values = this.values;
            listedPair.bitField = withSecond;
            return listedPair;
        }

        @Override
        public final Object clone() {
            return copy();
        }
    }
}
