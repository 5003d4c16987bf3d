/*
 * Holds an optional long at field 1 and a list of longs at field 2 as an immutable message, filled
 * through the nested builder. The builder gathers values from its setters, from another message
 * through combineFrom, or from tagged input in the private reading loop. buildPartial then freezes
 * the list and hands it to a new message. The builder and the messages it builds can share one
 * list, so bit 2 of the builder's bitField0 records whether the builder owns a private mutable
 * copy. The message caches its serialized size once computed, so its fields must not change after
 * it leaves the builder.
 */
package app.cache.proto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LongListMessage extends c.b.f.a.b.f_2 implements LongListMessageOrBuilder {
    /**
     * Shared empty instance whose fields the static block below sets; combineFrom(message) checks
     * identity with it to skip merging.
     */
    private static final LongListMessage defaultInstance = new LongListMessage();
    /**
     * Has-bits of the message: bit 1 marks first as set. buildPartial copies in only this bit,
     * never the builder's list-ownership bit 2.
     */
    private int bitField0;
    private long first;
    /**
     * Read-only list handed over by buildPartial and possibly still held by the builder that made
     * it; the default instance holds the empty list.
     */
    private List<Long> values;
    /**
     * -1 means not yet asked; isInitialized stores 1 here on its first call.
     */
    private int memoizedIsInitialized;
    /**
     * -1 until a() computes the size; it is never reset afterwards.
     */
    private int memoizedSerializedSize;

    static {
        defaultInstance.initFields();
    }

    /**
     * Used only for the default instance, whose fields initFields then sets.
     */
    private LongListMessage() {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    private LongListMessage(LongListMessageBuilder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    /**
     * Starts a fresh builder and merges the prototype's set fields into it; for the default
     * instance the builder stays empty.
     */
    public static LongListMessageBuilder newBuilder(LongListMessage prototype) {
        return newBuilder().combineFrom(prototype);
    }

    public static LongListMessage getDefaultInstance() {
        return defaultInstance;
    }

    public static LongListMessageBuilder newBuilder() {
        return LongListMessageBuilder.create();
    }

    private void initFields() {
        this.first = 0L;
        this.values = Collections.emptyList();
    }

    // Serialized size, computed once and memoized.
    @Override
    public final int a() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Field 1 adds its size only when has-bit 1 is set, otherwise 0.
        int size2 = (this.bitField0 & 1) == 1 ? c.b.f.a.b.d_2.b(1, this.first) + 0 : 0;
        int dataSize = 0;
        // Sums the encoded size of each element without any tag.
        for (int i = 0; i < this.values.size(); i++) {
            dataSize += c.b.f.a.b.d_2.c(this.values.get(i).longValue());
        }
        // Adds one tag byte per element, matching the per-element tag that the writer uses for
        // field 2: three values add 3 on top of their summed sizes. The stored result makes later
        // calls return at the top.
        return this.memoizedSerializedSize = size2 + dataSize + this.values.size() * 1;
    }

    // Writes the set fields to the output.
    @Override
    public final void a(c.b.f.a.b.d_2 output) throws IOException {
        // The result is discarded; the call only fills the size cache before any field is written.
        a();
        if ((this.bitField0 & 1) == 1) {
            output.d(1, this.first);
        }
        // Each element gets its own field-2 tag, so the output never uses the packed form,
        // although the reading loop accepts both.
        for (int i = 0; i < this.values.size(); i++) {
            output.d(2, this.values.get(i).longValue());
        }
    }

    public final boolean hasFirst() {
        return (this.bitField0 & 1) == 1;
    }

    public final long getFirst() {
        return this.first;
    }

    /**
     * No field is required, so the first call stores 1 and returns true, and each later call
     * returns true from the cache.
     */
    public final boolean isInitialized() {
        int isInitialized = this.memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Its bitField0 uses bit 1 for first and bit 2 for "values is this builder's own ArrayList";
     * bit 2 never reaches a built message.
     */
    public static final class LongListMessageBuilder extends c.b.f.a.b.f_2.a_2 implements LongListMessageOrBuilder {
        private int bitField0;
        private long first;
        /**
         * Starts as the shared empty list; ensureValuesIsMutable copies it before the first add.
         */
        private List<Long> values = Collections.emptyList();

        private LongListMessageBuilder() {}

        // Reads fields from the input until its end or an unknown field that ends the message.
        private LongListMessageBuilder combineFrom(c.b.f.a.b.c_2 input, c.b.f.a.b.e_2 extensionRegistry) {
            while (true) {
                // Tags are field number times 8 plus wire type: 8 is field 1 as a varint, 16 one
                // field-2 value, 18 field 2 as a length-prefixed packed run, and 0 ends the input.
                int tag = input.l();
                if (tag == 0) {
                    return this;
                }
                if (tag != 8) {
                    if (tag != 16) {
                        if (tag != 18) {
                            // Any other tag goes to the inherited a(...); a false result stops
                            // reading, true keeps the loop going.
                            if (!a(input, extensionRegistry, tag)) {
                                return this;
                            }
                            continue;
                        }
                        // Packed encoding of the values.
                        int limit = input.c(input.j());
                        // Values from a packed run go into the same list as single tag-16 values,
                        // in input order. The limit saved above is passed back to b(...) after the
                        // run.
                        while (input.a() > 0) {
                            long value = input.n();
                            ensureValuesIsMutable();
                            this.values.add(Long.valueOf(value));
                        }
                        input.b(limit);
                        continue;
                    }
                    ensureValuesIsMutable();
                    this.values.add(Long.valueOf(input.n()));
                    continue;
                }
                // A repeated tag 8 overwrites first, so the last value read wins.
                this.bitField0 |= 1;
                this.first = input.n();
            }
        }

        private static LongListMessageBuilder create() {
            return new LongListMessageBuilder();
        }

        /**
         * buildPartial freezes this builder's list as a side effect, and the copy adopts that same
         * read-only list; whichever builder adds next makes its own ArrayList first.
         */
        private LongListMessageBuilder copy() {
            LongListMessageBuilder builder = new LongListMessageBuilder();
            builder.combineFrom(buildPartial());
            return builder;
        }

        /**
         * Copies the list once into a new ArrayList and marks it owned with bit 2. This is needed
         * because values may be the shared empty list or a list held by a built message, and
         * neither may change.
         */
        private void ensureValuesIsMutable() {
            if ((this.bitField0 & 2) != 2) {
                this.values = new ArrayList<>(this.values);
                this.bitField0 |= 2;
            }
        }

        public final LongListMessageBuilder setFirst(long value) {
            this.bitField0 |= 1;
            this.first = value;
            return this;
        }

        public final LongListMessageBuilder combineFrom(LongListMessage other) {
            // Identity with the default instance means nothing is set, so the merge is skipped.
            if (other == LongListMessage.getDefaultInstance()) {
                return this;
            }
            if (other.hasFirst()) {
                setFirst(other.getFirst());
            }
            // An empty builder list adopts the other message's list as is and clears bit 2 instead
            // of copying it. Otherwise the other values are appended, so [1,2] merged with [3]
            // gives [1,2,3].
            if (!other.values.isEmpty()) {
                if (this.values.isEmpty()) {
                    this.values = other.values;
                    this.bitField0 &= ~2;
                } else {
                    ensureValuesIsMutable();
                    this.values.addAll(other.values);
                }
            }
            return this;
        }

        /**
         * Makes the list private first, so the list passed to the helper call is never one shared
         * with a built message or the empty list.
         */
        public final LongListMessageBuilder addAllValues(Iterable<? extends Long> values) {
            ensureValuesIsMutable();
            c.b.f.a.b.a_2.a_3.a(values, this.values);
            return this;
        }

        /**
         * The throw branch cannot be reached while isInitialized returns only true.
         */
        public final LongListMessage build() {
            LongListMessage result = buildPartial();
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
         * Copies the fields into a new message but maps only has-bit 1: builder bits 3 (first set,
         * list owned) give message bits 1.
         */
        public final LongListMessage buildPartial() {
            int to_bitField0 = 0;
            LongListMessage result = new LongListMessage(this);
            if ((this.bitField0 & 1) == 1) {
                to_bitField0 = 1;
            }
            result.first = this.first;
            // Wraps an owned list as read-only and clears bit 2, so the message and this builder
            // share one list and the builder's next add copies it first. Repeated calls without
            // adds hand out the same list.
            if ((this.bitField0 & 2) == 2) {
                this.values = Collections.unmodifiableList(this.values);
                this.bitField0 &= ~2;
            }
            result.values = this.values;
            result.bitField0 = to_bitField0;
            return result;
        }

        @Override
        public final Object clone() {
            return copy();
        }
    }
}
