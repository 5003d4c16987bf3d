/*
 * Holds two optional nested values, a Record header and a RecordBody body, whose presence is kept
 * in bitField0_ rather than in null checks. Instances get their fields only from
 * CacheRecordBuilder, either through the setters and mergeFrom or by reading input in parseFrom.
 * buildPartial copies the builder's fields and set presence bits into a new instance. Both a() and
 * a(output) handle header before body and skip any field whose bit is clear.
 */
package app.cache.proto;

import java.io.IOException;

public final class CacheRecord extends c.b.f.a.b.f_2 implements CacheRecordOrBuilder {
  private CacheRecord() { }
  /**
   * Bit 1 marks the header as present and bit 2 marks the body; the has methods, a() and a(output)
   * all read these bits.
   */
  private int bitField0_;
  private Record header_;
  private RecordBody body_;
  /**
   * Holds -1 until isInitialized first runs, then 1.
   */
  private int cachedIsInitialized = -1;
  /**
   * Holds -1 until a() first runs; a result of 0 is stored too, so an empty record is also
   * computed only once.
   */
  private int cachedSerializedSize = -1;

  private CacheRecord(CacheRecordBuilder builder) {
    super(builder);
  }

  /**
   * Built in the static block with both fields set to default instances and no presence bits, so
   * getHeader and getBody return non-null values while hasHeader and hasBody return false.
   */
  private static final CacheRecord defaultInstance;
  public static CacheRecord getDefaultInstance() {
    return defaultInstance;
  }

  /**
   * Hands the bytes to the builder's inherited a(byte[]) and then finishes through buildParsed,
   * which runs the same initialization check as build.
   */
  public static CacheRecord parseFrom(byte[] data)
      throws c.b.f.a.b.g_2 {
    CacheRecordBuilder builder = new CacheRecordBuilder();
    builder.a(data);
    return builder.buildParsed();
  }

  public static CacheRecordBuilder newBuilder() {
    return new CacheRecordBuilder();
  }

  // Serialized size, computed once and cached.
  @Override
  public final int a() {
    // With only the body present, bit 1 is clear and the size becomes d_2.a(2, body_); with
    // neither bit set it stays 0.
    int size = cachedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if ((bitField0_ & 1) == 1) {
      size += c.b.f.a.b.d_2.a(1, header_);
    }
    if ((bitField0_ & 2) == 2) {
      size += c.b.f.a.b.d_2.a(2, body_);
    }
    cachedSerializedSize = size;
    return size;
  }

  @Override
  public final void a(c.b.f.a.b.d_2 output) throws IOException {
    // The returned size is discarded; the call only makes sure cachedSerializedSize is filled
    // before any field is written.
    a();
    if ((bitField0_ & 1) == 1) {
      output.b(1, header_);
    }
    if ((bitField0_ & 2) == 2) {
      output.b(2, body_);
    }
  }

  public final boolean hasHeader() {
    return (bitField0_ & 1) == 1;
  }
  public final Record getHeader() {
    return header_;
  }

  public final boolean hasBody() {
    return (bitField0_ & 2) == 2;
  }
  public final RecordBody getBody() {
    return body_;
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

  /**
   * Keeps its own field copies, which start as the Record and RecordBody default instances rather
   * than null, so buildPartial can copy them even when they were never set.
   */
  public static final class CacheRecordBuilder extends
      c.b.f.a.b.f_2.a_2
      implements CacheRecordOrBuilder {
    private int bitField0_;
    private Record header_ = Record.getDefaultInstance();
    private RecordBody body_ = RecordBody.getDefaultInstance();

    private CacheRecordBuilder() {}

    private CacheRecord buildParsed()
        throws c.b.f.a.b.g_2 {
      CacheRecord built = buildPartial();
      if (!built.isInitialized()) {
        throw c.b.f.a.b.a_2.a_3.a(built).a();
      }
      return built;
    }

    private CacheRecordBuilder mergeFrom(
        c.b.f.a.b.c_2 input,
        c.b.f.a.b.e_2 extensionRegistry) {
      // Each value from input.l() picks a case: 0 returns, and any value without its own case goes
      // to the inherited a(input, extensionRegistry, tag), whose false result also returns. Java
      // matches cases by value and not by their written order, so 10 and 18 still reach their own
      // branches even though default comes first.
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
          // When a header is already present, the sub-builder is first seeded with it, so a second
          // occurrence of 10 is added to the existing header instead of replacing it; setHeader
          // then stores the result and sets bit 1.
          case 10: {
            Record.RecordBuilder subBuilder = Record.newBuilder();
            if ((bitField0_ & 1) == 1) {
              subBuilder.mergeFrom(header_);
            }
            input.a(subBuilder, extensionRegistry);
            setHeader(subBuilder.buildPartial());
            break;
          }
          case 18: {
            RecordBody.RecordBodyBuilder subBuilder = RecordBody.newBuilder();
            if ((bitField0_ & 2) == 2) {
              subBuilder.mergeFrom(body_);
            }
            input.a(subBuilder, extensionRegistry);
            setBody(subBuilder.buildPartial());
            break;
          }
        }
      }
    }

    /**
     * Copies state by building a partial record and merging it into a fresh builder, so only
     * fields whose presence bits are set carry over.
     */
    private CacheRecordBuilder cloneBuilder() {
      CacheRecordBuilder builder = new CacheRecordBuilder();
      builder.mergeFrom(buildPartial());
      return builder;
    }

    /**
     * Both references are copied whether set or not, but only set bits are passed on; a builder
     * with bits 2 yields toBits 2, so the record reports a body and no header. The record shares
     * the builder's header and body objects.
     */
    private CacheRecord buildPartial() {
      CacheRecord result = new CacheRecord(this);
      int fromBits = bitField0_;
      int toBits = 0;
      if ((fromBits & 1) == 1) {
        toBits = 1;
      }
      result.header_ = header_;
      if ((fromBits & 2) == 2) {
        toBits |= 2;
      }
      result.body_ = body_;
      result.bitField0_ = toBits;
      return result;
    }

    public final CacheRecordBuilder mergeFrom(CacheRecord other) {
      // The identity check skips only the shared default instance; a different empty record also
      // changes nothing, because its has methods return false.
      if (other == CacheRecord.getDefaultInstance()) return this;
      if (other.hasHeader()) {
        Record header = other.getHeader();
        // Combines the two headers through a Record builder only when this builder already holds a
        // non-default header; otherwise the incoming header is stored as it is.
        if ((bitField0_ & 1) == 1 &&
            header_ != Record.getDefaultInstance()) {
          Record.RecordBuilder builder = Record.newBuilder(header_);
          builder.mergeFrom(header);
          header = builder.buildPartial();
        }
        header_ = header;
        bitField0_ |= 1;
      }
      if (other.hasBody()) {
        RecordBody body = other.getBody();
        if ((bitField0_ & 2) == 2 &&
            body_ != RecordBody.getDefaultInstance()) {
          RecordBody.RecordBodyBuilder builder = RecordBody.newBuilder(body_);
          builder.mergeFrom(body);
          body = builder.buildPartial();
        }
        body_ = body;
        bitField0_ |= 2;
      }
      return this;
    }

    /**
     * Null is rejected before any state changes, so a failed call leaves bit 2 and body_
     * untouched.
     */
    public final CacheRecordBuilder setBody(RecordBody value) {
      if (value == null) {
        throw new NullPointerException();
      }
      body_ = value;
      bitField0_ |= 2;
      return this;
    }

    public final CacheRecordBuilder setHeader(Record value) {
      if (value == null) {
        throw new NullPointerException();
      }
      header_ = value;
      bitField0_ |= 1;
      return this;
    }

    /**
     * Builds through buildPartial and throws the object made by c.b.f.a.b.a_2.a_3.a(result) if
     * isInitialized returns false.
     */
    public final CacheRecord build() {
      CacheRecord result = buildPartial();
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
     * Returns a separate builder with its own presence bits, though it shares the header and body
     * objects with this one.
     */
    @Override
    public final Object clone() {
      return cloneBuilder();
    }
  }

  static {
    defaultInstance = new CacheRecord();
    defaultInstance.header_ = Record.getDefaultInstance();
    defaultInstance.body_ = RecordBody.getDefaultInstance();
  }
}
