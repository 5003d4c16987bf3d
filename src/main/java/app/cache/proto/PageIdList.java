/*
 * Holds an optional long offset and a list of long ids, each id counted and written on its own.
 * The builder's bit 2 means its ids_ is an ArrayList it owns; ensureIdsIsMutable copies the list
 * before any add, and buildPartial wraps the list as unmodifiable and clears that bit. The message
 * and builder may therefore share one list, and the builder copies it again before the next
 * change. Reading accepts ids one at a time under 16 or several under 18.
 */
package app.cache.proto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PageIdList extends c.b.f.a.b.f_2 implements PageIdListOrBuilder {
  private PageIdList() { }
  /**
   * Only bit 1, for the offset, is ever set on a message; the ids have no presence bit and are
   * judged by list size.
   */
  private int bitField0_;
  private long offset_;
  private List<Long> ids_;
  private int cachedIsInitialized = -1;
  private int cachedSerializedSize = -1;

  private PageIdList(PageIdListBuilder builder) {
    super(builder);
  }

  private static final PageIdList defaultInstance;
  public static PageIdList getDefaultInstance() {
    return defaultInstance;
  }

  public static PageIdListBuilder newBuilder(PageIdList prototype) {
    PageIdListBuilder builder = new PageIdListBuilder();
    builder.mergeFrom(prototype);
    return builder;
  }

  public static PageIdListBuilder newBuilder() {
    return new PageIdListBuilder();
  }

  // Serialized size, computed once and cached.
  @Override
  public final int a() {
    int size = cachedSerializedSize;
    if (size != -1) {
      return size;
    }
    // An unset offset adds 0 here.
    int offsetSize = (bitField0_ & 1) == 1 ? c.b.f.a.b.d_2.b(1, offset_) + 0 : 0;
    int dataSize = 0;
    // Example: with no offset and ids [5, 7] the total is d_2.c(5) + d_2.c(7) plus 2 for the two
    // entries; with an empty list only the offset term remains.
    for (int i = 0; i < ids_.size(); i++) {
      dataSize += c.b.f.a.b.d_2.c(ids_.get(i).longValue());
    }
    return cachedSerializedSize = offsetSize + dataSize + ids_.size() * 1;
  }

  @Override
  public final void a(c.b.f.a.b.d_2 output) throws IOException {
    a();
    if ((bitField0_ & 1) == 1) {
      output.d(1, offset_);
    }
    // Every id goes through its own output.d(2, ...) call, including ids that were read together
    // under 18.
    for (int i = 0; i < ids_.size(); i++) {
      output.d(2, ids_.get(i).longValue());
    }
  }

  public final boolean hasOffset() {
    return (bitField0_ & 1) == 1;
  }
  public final long getOffset() {
    return offset_;
  }

  // Always initialized; the result is memoized.
  public final boolean isInitialized() {
    int initialized = cachedIsInitialized;
    if (initialized != -1) {
      return initialized == 1;
    }
    cachedIsInitialized = 1;
    return true;
  }

  public static final class PageIdListBuilder extends
      c.b.f.a.b.f_2.a_2
      implements PageIdListOrBuilder {
    private int bitField0_;
    private long offset_;
    /**
     * Starts as the shared immutable empty list; it becomes an owned ArrayList only when bit 2 is
     * set by ensureIdsIsMutable.
     */
    private List<Long> ids_ = Collections.emptyList();

    private PageIdListBuilder() {}

    private PageIdListBuilder mergeFrom(
        c.b.f.a.b.c_2 input,
        c.b.f.a.b.e_2 extensionRegistry) {
      while (true) {
        int tag = input.l();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!a(input, extensionRegistry,
                                     tag)) {
              return this;
            }
            break;
          }
          case 8: {
            bitField0_ |= 1;
            offset_ = input.n();
            break;
          }
          case 16: {
            ensureIdsIsMutable();
            ids_.add(Long.valueOf(input.n()));
            break;
          }
          // ensureIdsIsMutable runs for each value read, but only the first call copies, because
          // it sets bit 2.
          case 18: {
            // packed repeated ids
            int length = input.j();
            int limit = input.c(length);
            while (input.a() > 0) {
              long value = input.n();
              ensureIdsIsMutable();
              ids_.add(Long.valueOf(value));
            }
            input.b(limit);
            break;
          }
        }
      }
    }

    private PageIdListBuilder cloneBuilder() {
      PageIdListBuilder builder = new PageIdListBuilder();
      builder.mergeFrom(buildPartial());
      return builder;
    }

    /**
     * Example: after buildPartial clears bit 2, the next add copies the list first, so the built
     * message's list is never modified.
     */
    private void ensureIdsIsMutable() {
      if ((bitField0_ & 2) != 2) {
        ids_ = new ArrayList<>(ids_);
        bitField0_ |= 2;
      }
    }

    public final PageIdListBuilder setOffset(long value) {
      bitField0_ |= 1;
      offset_ = value;
      return this;
    }

    public final PageIdListBuilder mergeFrom(PageIdList other) {
      if (other == PageIdList.getDefaultInstance()) return this;
      if (other.hasOffset()) {
        setOffset(other.getOffset());
      }
      // An empty builder list takes the other message's list by reference and clears bit 2, so a
      // later add copies it instead of changing the other message; a non-empty list gets the ids
      // appended in order.
      if (!other.ids_.isEmpty()) {
        if (ids_.isEmpty()) {
          ids_ = other.ids_;
          bitField0_ &= ~2;
        } else {
          ensureIdsIsMutable();
          ids_.addAll(other.ids_);
        }
      }
      return this;
    }

    /**
     * ensureIdsIsMutable runs first, so the list given to c.b.f.a.b.a_2.a_3.a is the builder's own
     * ArrayList and not one shared with a built message.
     */
    public final PageIdListBuilder addAllIds(
        Iterable<? extends Long> values) {
      ensureIdsIsMutable();
      c.b.f.a.b.a_2.a_3.a(
          values, ids_);
      return this;
    }

    public final PageIdList build() {
      PageIdList result = buildPartial();
      if (!result.isInitialized()) {
        throw c.b.f.a.b.a_2.a_3.a(result);
      }
      return result;
    }

    @Override
    public final c.b.f.a.b.a_2.a_3 a(
        c.b.f.a.b.c_2 input,
        c.b.f.a.b.e_2 extensionRegistry) {
      mergeFrom(input, extensionRegistry);
      return this;
    }

    @Override
    public final c.b.f.a.b.h_2.a_2 a_6(
        c.b.f.a.b.c_2 input,
        c.b.f.a.b.e_2 extensionRegistry) {
      mergeFrom(input, extensionRegistry);
      return this;
    }

    /**
     * Ownership of the list passes to the result: bit 2 is cleared, so both sides hold the same
     * unmodifiable list until the builder's next add makes a copy.
     */
    public final PageIdList buildPartial() {
      PageIdList result = new PageIdList(this);
      int toBits = 0;
      if ((bitField0_ & 1) == 1) {
        toBits = 1;
      }
      result.offset_ = offset_;
      if ((bitField0_ & 2) == 2) {
        ids_ = Collections.unmodifiableList(ids_);
        bitField0_ &= ~2;
      }
      result.ids_ = ids_;
      result.bitField0_ = toBits;
      return result;
    }

    @Override
    public final Object clone() {
      return cloneBuilder();
    }
  }

  static {
    // The default instance has no offset bit and an empty ids list, so a() and a(output) find
    // nothing to count or write.
    defaultInstance = new PageIdList();
    defaultInstance.offset_ = 0L;
    defaultInstance.ids_ = Collections.emptyList();
  }
}
