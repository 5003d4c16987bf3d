/*
 * Holds an optional int revision (bit 1) and an optional long timestamp (bit 2). PageMetaBuilder
 * fills them only by reading input or through mergeFrom(PageMeta), because it has no setters.
 * buildPartial copies both values and only the set bits into a new instance, and a() and a(output)
 * handle revision before timestamp, skipping unset fields.
 */
package app.cache.proto;

import java.io.IOException;

public final class PageMeta extends c.b.f.a.b.f_2
    implements PageMetaOrBuilder {
  private PageMeta() { }
  private int bitField0_;
  private int revision_;
  private long timestamp_;
  private int cachedIsInitialized = -1;
  private int cachedSerializedSize = -1;

  private PageMeta(PageMetaBuilder builder) {
    super(builder);
  }

  private static final PageMeta defaultInstance;
  public static PageMeta getDefaultInstance() {
    return defaultInstance;
  }

  public static PageMetaBuilder newBuilder(PageMeta prototype) {
    PageMetaBuilder builder = new PageMetaBuilder();
    builder.mergeFrom(prototype);
    return builder;
  }

  public static PageMetaBuilder newBuilder() {
    return new PageMetaBuilder();
  }

  // Serialized size, computed once and cached.
  @Override
  public final int a() {
    int size = cachedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((bitField0_ & 1) == 1) {
      // Example: with only the timestamp set, the size is d_2.a(2, timestamp_); with neither set
      // it stays 0.
      size += c.b.f.a.b.d_2.a(1, revision_);
    }
    if ((bitField0_ & 2) == 2) {
      size += c.b.f.a.b.d_2.a(2, timestamp_);
    }
    cachedSerializedSize = size;
    return size;
  }

  @Override
  public final void a(c.b.f.a.b.d_2 output) throws IOException {
    a();
    if ((bitField0_ & 1) == 1) {
      output.c(1, revision_);
    }
    if ((bitField0_ & 2) == 2) {
      output.c(2, timestamp_);
    }
  }

  public final boolean hasRevision() {
    return (bitField0_ & 1) == 1;
  }
  public final int getRevision() {
    return revision_;
  }

  public final boolean hasTimestamp() {
    return (bitField0_ & 2) == 2;
  }
  public final long getTimestamp() {
    return timestamp_;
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

  public static final class PageMetaBuilder extends
      c.b.f.a.b.f_2.a_2
      implements PageMetaOrBuilder {
    private int bitField0_;
    private int revision_;
    private long timestamp_;

    private PageMetaBuilder() {}

    /**
     * Values 8 and 16 fill revision and timestamp, 0 returns, and a false result from the
     * inherited a(...) also returns.
     */
    private PageMetaBuilder mergeFrom(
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
            revision_ = input.e();
            break;
          }
          case 16: {
            bitField0_ |= 2;
            timestamp_ = input.f();
            break;
          }
        }
      }
    }

    private PageMetaBuilder cloneBuilder() {
      PageMetaBuilder builder = new PageMetaBuilder();
      builder.mergeFrom(buildPartial());
      return builder;
    }

    /**
     * Writes the bits and fields directly; a field the other instance lacks keeps this builder's
     * current value.
     */
    public final PageMetaBuilder mergeFrom(PageMeta other) {
      if (other == PageMeta.getDefaultInstance()) return this;
      if (other.hasRevision()) {
        int revision = other.getRevision();
        bitField0_ |= 1;
        revision_ = revision;
      }
      if (other.hasTimestamp()) {
        long timestamp = other.getTimestamp();
        bitField0_ |= 2;
        timestamp_ = timestamp;
      }
      return this;
    }

    public final PageMeta build() {
      PageMeta result = buildPartial();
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
     * Example: a builder that read only 16 has bits 2, so the result reports a timestamp and no
     * revision while revision_ is still copied as 0.
     */
    public final PageMeta buildPartial() {
      PageMeta result = new PageMeta(this);
      int fromBits = bitField0_;
      int toBits = 0;
      if ((fromBits & 1) == 1) {
        toBits = 1;
      }
      result.revision_ = revision_;
      if ((fromBits & 2) == 2) {
        toBits |= 2;
      }
      result.timestamp_ = timestamp_;
      result.bitField0_ = toBits;
      return result;
    }

    @Override
    public final Object clone() {
      return cloneBuilder();
    }
  }

  static {
    // Both fields start at zero with no bits set, so hasRevision and hasTimestamp return false.
    defaultInstance = new PageMeta();
    defaultInstance.revision_ = 0;
    defaultInstance.timestamp_ = 0L;
  }
}
