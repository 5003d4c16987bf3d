/*
 * Holds three optional values, a long offset, an int count and a c.b.f.a.b.b_2 payload, with
 * presence bits 1, 2 and 4. PageKeyBuilder fills them through its setters, through
 * mergeFrom(PageKey) or by reading input; buildPartial copies all three values but passes on only
 * the set bits. Merging replaces field by field and does not combine nested values.
 */
package app.cache.proto;

import java.io.IOException;

public final class PageKey extends c.b.f.a.b.f_2 implements PageKeyOrBuilder {
  private PageKey() { }
  private int bitField0_;
  private long offset_;
  private int count_;
  /**
   * Starts as c.b.f.a.b.b_2.a in both the builder and the default instance, so getPayload does not
   * return null when the field was never set.
   */
  private c.b.f.a.b.b_2 payload_;
  private int cachedIsInitialized = -1;
  private int cachedSerializedSize = -1;

  private PageKey(PageKeyBuilder builder) {
    super(builder);
  }

  private static final PageKey defaultInstance;
  public static PageKey getDefaultInstance() {
    return defaultInstance;
  }

  public static PageKeyBuilder newBuilder(PageKey prototype) {
    PageKeyBuilder builder = new PageKeyBuilder();
    builder.mergeFrom(prototype);
    return builder;
  }

  public static PageKeyBuilder newBuilder() {
    return new PageKeyBuilder();
  }

  // Serialized size, computed once and cached.
  @Override
  public final int a() {
    int size = cachedSerializedSize;
    if (size != -1) {
      return size;
    }
    // Example: with only count set (bits 2), the loop of checks adds just d_2.a(2, count_); with
    // bits 7, all three terms are summed.
    size = 0;
    if ((bitField0_ & 1) == 1) {
      size += c.b.f.a.b.d_2.b(1, offset_);
    }
    if ((bitField0_ & 2) == 2) {
      size += c.b.f.a.b.d_2.a(2, count_);
    }
    if ((bitField0_ & 4) == 4) {
      size += c.b.f.a.b.d_2.a(3, payload_);
    }
    cachedSerializedSize = size;
    return size;
  }

  @Override
  public final void a(c.b.f.a.b.d_2 output) throws IOException {
    // Fields are written in the same order that a() counts them: offset, count, then payload.
    a();
    if ((bitField0_ & 1) == 1) {
      output.d(1, offset_);
    }
    if ((bitField0_ & 2) == 2) {
      output.c(2, count_);
    }
    if ((bitField0_ & 4) == 4) {
      output.b(3, payload_);
    }
  }

  public final boolean hasOffset() {
    return (bitField0_ & 1) == 1;
  }
  public final long getOffset() {
    return offset_;
  }

  public final boolean hasCount() {
    return (bitField0_ & 2) == 2;
  }
  public final int getCount() {
    return count_;
  }

  public final boolean hasPayload() {
    return (bitField0_ & 4) == 4;
  }
  public final c.b.f.a.b.b_2 getPayload() {
    return payload_;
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

  public static final class PageKeyBuilder extends
      c.b.f.a.b.f_2.a_2
      implements PageKeyOrBuilder {
    private int bitField0_;
    private long offset_;
    private int count_;
    private c.b.f.a.b.b_2 payload_ = c.b.f.a.b.b_2.a;

    private PageKeyBuilder() {}

    private PageKeyBuilder mergeFrom(
        c.b.f.a.b.c_2 input,
        c.b.f.a.b.e_2 extensionRegistry) {
      while (true) {
        // Each case sets its bit before storing the value, and a repeated value replaces the
        // earlier one, so the last occurrence wins.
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
            bitField0_ |= 2;
            count_ = input.e();
            break;
          }
          case 26: {
            bitField0_ |= 4;
            payload_ = input.d();
            break;
          }
        }
      }
    }

    private PageKeyBuilder cloneBuilder() {
      PageKeyBuilder builder = new PageKeyBuilder();
      builder.mergeFrom(buildPartial());
      return builder;
    }

    /**
     * Accepts any int, including zero and negatives; only setPayload checks its argument.
     */
    public final PageKeyBuilder setCount(int value) {
      bitField0_ |= 2;
      count_ = value;
      return this;
    }

    public final PageKeyBuilder setOffset(long value) {
      bitField0_ |= 1;
      offset_ = value;
      return this;
    }

    /**
     * Only fields the other key has set are copied. Example: a builder with offset 10 and count 3,
     * merged with a key that has only count 5, ends with offset 10 and count 5.
     */
    public final PageKeyBuilder mergeFrom(PageKey other) {
      if (other == PageKey.getDefaultInstance()) return this;
      if (other.hasOffset()) {
        setOffset(other.getOffset());
      }
      if (other.hasCount()) {
        setCount(other.getCount());
      }
      if (other.hasPayload()) {
        setPayload(other.getPayload());
      }
      return this;
    }

    public final PageKeyBuilder setPayload(c.b.f.a.b.b_2 value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 4;
      payload_ = value;
      return this;
    }

    public final PageKey build() {
      PageKey result = buildPartial();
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
     * Example: bitField0_ of 5 gives toBits 5, so the key reports offset and payload but not
     * count, although count_ is still copied.
     */
    public final PageKey buildPartial() {
      PageKey result = new PageKey(this);
      int fromBits = bitField0_;
      int toBits = 0;
      if ((fromBits & 1) == 1) {
        toBits |= 1;
      }
      result.offset_ = offset_;
      if ((fromBits & 2) == 2) {
        toBits |= 2;
      }
      result.count_ = count_;
      if ((fromBits & 4) == 4) {
        toBits |= 4;
      }
      result.payload_ = payload_;
      result.bitField0_ = toBits;
      return result;
    }

    @Override
    public final Object clone() {
      return cloneBuilder();
    }
  }

  static {
    // Every field starts at its zero or empty value with no bits set.
    defaultInstance = new PageKey();
    defaultInstance.offset_ = 0L;
    defaultInstance.count_ = 0;
    defaultInstance.payload_ = c.b.f.a.b.b_2.a;
  }
}
