/*
 * Holds one optional long value and a repeated list of longs, with a builder that fills them from
 * setters, from another ValueList or from tagged input. Bit 1 of bitField marks value present; in
 * the builder, bit 2 instead marks that the list is a private ArrayList it may change.
 * buildPartial freezes the list and gives it to the message, clearing bit 2 so the builder copies
 * before its next change. The message caches its initialization and size results after first use,
 * starting at -1.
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

public final class ValueList extends f_2 implements ValueListOrBuilder {

    /**
     * Shared empty instance; its bitField stays 0 and mergeFrom skips it by identity.
     */
    private static final ValueList defaultInstance;

    /**
     * Only bit 1 is used in the message, marking value present.
     */
    private int bitField;
    private long value;
    /**
     * Never null in a built message: either the empty default, a frozen builder list or a list
     * shared from a merge.
     */
    private List<Long> values;
    private int memoizedIsInitialized;
    /**
     * -1 until a() runs once; the fields are not changed after buildPartial, so the cache stays
     * valid.
     */
    private int memoizedSerializedSize;

    static {
        ValueList instance = new ValueList();
        defaultInstance = instance;
        instance.value = 0L;
        defaultInstance.values = Collections.emptyList();
    }

    /**
     * Used by buildPartial; the byte argument only selects this overload.
     */
    ValueList(ValueListBuilder builder, byte unused) {
        this(builder);
    }

    private ValueList() {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    public static ValueList getDefaultInstance() {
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
        a();
        if ((this.bitField & 1) == 1) {
            code.d(1, this.value);
        }
        // Each element is written on its own under field number 2, not packed, matching the
        // per-element unit counted in a().
        for (int i = 0; i < this.values.size(); i++) {
            code.d(2, this.values.get(i).longValue());
        }
    }

    public final boolean hasValue() {
        return (this.bitField & 1) == 1;
    }

    /**
     * Passing the default instance yields an empty builder because mergeFrom returns early.
     */
    public static ValueListBuilder newBuilderFrom(ValueList prototype) {
        ValueListBuilder builder = ValueListBuilder.create();
        builder.mergeFrom(prototype);
        return builder;
    }

    public static ValueListBuilder newBuilder() {
        return ValueListBuilder.create();
    }

    @Override
    public final int a() {
        int memoized = this.memoizedSerializedSize;
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        if ((this.bitField & 1) == 1) {
            size = 0 + d_2.b(1, this.value);
        }
        int valuesSize = 0;
        for (int index = 0; index < this.values.size(); index++) {
            valuesSize += d_2.c(this.values.get(index).longValue());
        }
        // One unit per element covers its separate tag: with value absent and values [4, 9], the
        // total is d_2.c of 4 plus d_2.c of 9 plus 2.
        this.memoizedSerializedSize = size + valuesSize + (this.values.size() * 1);
        return this.memoizedSerializedSize;
    }

    private ValueList(ValueListBuilder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    public final long getValue() {
        return this.value;
    }

    /**
     * bitField bit 1 marks value present; bit 2 marks that values is a private ArrayList safe to
     * append to.
     */
    public static final class ValueListBuilder extends f_2.a_2 implements ValueListOrBuilder {
        private int bitField;
        private long value;
        private List<Long> values;

        private ValueListBuilder() {
            this.values = Collections.emptyList();
        }

        /**
         * Loops until input.l() returns 0; tag 8 sets value, tag 16 appends one element and tag 18
         * appends a packed run, so both list forms can mix in stream order.
         */
        private ValueListBuilder parseFromStream(c_2 input, e_2 registry) {
            while (true) {
                int tag = input.l();
                if (tag == 0) {
                    return this;
                }
                if (tag == 8) {
                    this.bitField |= 1;
                    this.value = input.n();
                } else if (tag == 16) {
                    ensureValuesIsMutable();
                    this.values.add(Long.valueOf(input.n()));
                } else if (tag != 18) {
                    if (!a(input, registry, tag)) {
                        return this;
                    }
                } else {
                    // Packed encoding of the repeated field.
                    int oldLimit = input.c(input.j());
                    // Appends while input.a() stays positive; only the first pass copies, since
                    // ensureValuesIsMutable then sets bit 2.
                    while (input.a() > 0) {
                        long element = input.n();
                        ensureValuesIsMutable();
                        this.values.add(Long.valueOf(element));
                    }
                    input.b(oldLimit);
                }
            }
        }

        static ValueListBuilder create() {
            return new ValueListBuilder();
        }

        /**
         * Goes through buildPartial, so the original's list is frozen and shared with the clone
         * until either appends.
         */
        private ValueListBuilder copy() {
            ValueListBuilder builder = new ValueListBuilder();
            builder.mergeFrom(buildPartial());
            return builder;
        }

        private void ensureValuesIsMutable() {
            // With bit 2 clear the list may be shared or unmodifiable, so it is copied into a new
            // ArrayList before any change.
            if ((this.bitField & 2) != 2) {
                this.values = new ArrayList<>(this.values);
                this.bitField |= 2;
            }
        }

        public final ValueListBuilder setValue(long value) {
            this.bitField |= 1;
            this.value = value;
            return this;
        }

        /**
         * A present value overwrites; list elements are appended after the current ones.
         */
        public final ValueListBuilder mergeFrom(ValueList other) {
            if (other == ValueList.getDefaultInstance()) {
                return this;
            }
            if (other.hasValue()) {
                setValue(other.getValue());
            }
            if (!other.values.isEmpty()) {
                if (this.values.isEmpty()) {
                    // Adopts other's list without copying; -3 clears only bit 2, so bitField 3
                    // becomes 1 and the next append copies.
                    this.values = other.values;
                    this.bitField &= -3;
                } else {
                    ensureValuesIsMutable();
                    this.values.addAll(other.values);
                }
            }
            return this;
        }

        public final ValueListBuilder addAllValues(Iterable<? extends Long> iterable) {
            // Takes ownership first so the append never lands in a shared list.
            ensureValuesIsMutable();
            c.b.f.a.b.a_2.a_3.a(iterable, this.values);
            return this;
        }

        /**
         * isInitialized is always true here, so build returns the same result as buildPartial.
         */
        public final ValueList build() {
            ValueList valueList = buildPartial();
            if (valueList.isInitialized()) {
                return valueList;
            }
            throw c.b.f.a.b.a_2.a_3.a(valueList);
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

        public final ValueList buildPartial() {
            ValueList valueList = new ValueList(this, (byte) 0);
            // Only bit 1 reaches the message; builder bitField 3 gives message bitField 1.
            int to = (this.bitField & 1) != 1 ? 0 : 1;
            valueList.value = this.value;
            if ((this.bitField & 2) == 2) {
                // Freezing lets the message share the list; clearing bit 2 makes the builder copy
                // before its next change.
                this.values = Collections.unmodifiableList(this.values);
                this.bitField &= -3;
            }
            valueList.values = this.values;
            valueList.bitField = to;
            return valueList;
        }

        @Override
        public final Object clone() {
            return copy();
        }
    }
}
