package com.crittercism.pblf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Holds the static descriptor and accessor-table fields that the nested messages return.
 * NumberSetWrapper uses attributeDescriptorA with attributeFieldAccessorTable1, and
 * StringSetWrapper uses attributeDescriptorC with attributeFieldAccessorTable3.
 */
public final class EventMessage {

  private static k.g_2 fileDescriptor;
  private static final k.a firstMessageDescriptor;
  private static final t.f_2 firstMessageAccessorTable;
  private static final k.a secondMessageDescriptor;
  private static final t.f_2 secondMessageAccessorTable;
  private static final k.a attributeDescriptorC;
  private static final t.f_2 attributeFieldAccessorTable3;
  private static final k.a attributeDescriptorA;
  private static final t.f_2 attributeFieldAccessorTable1;
  private static final t.f_2 fifthMessageAccessorTable;
  private static final k.a sixthMessageDescriptor;
  private static final t.f_2 sixthMessageAccessorTable;
  private static final k.a seventhMessageDescriptor;
  private static final t.f_2 seventhMessageAccessorTable;
  private static final k.a eighthMessageDescriptor;
  private static final t.f_2 eighthMessageAccessorTable;
  private static final k.a ninthMessageDescriptor;
  private static final t.f_2 ninthMessageAccessorTable;
  private static final k.a tenthMessageDescriptor;
  private static final k.a eleventhMessageDescriptor;
  private static final k.a twelfthMessageDescriptor;
  private static final t.f_2 twelfthMessageAccessorTable;
  private static final k.a thirteenthMessageDescriptor;
  private static final k.a fourteenthMessageDescriptor;

  /**
   * Message with one repeated Long field, field 1. It accepts packed and unpacked input and always
   * writes the packed form. Its descriptor is attributeDescriptorA.
   */
  public static final class NumberSetWrapper extends t implements NumberSetWrapperOrBuilder {
    private static final NumberSetWrapper defaultInstance = new NumberSetWrapper();
    private static final s.b<NumberSetWrapper> PARSER = new com.crittercism.pblf.c() {
      @Override
      public final Object c(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
        return new NumberSetWrapper(input, extensionRegistry);
      }
    };
    // Byte length of the packed values, cached by getSerializedSize()
    private int memoizedSerializedSize = -1;
    private byte memoizedIsInitialized = -1;
    private List<Long> value_;

    public static NumberSetWrapper getDefaultInstance() {
      return defaultInstance;
    }

    public static final k.a getDescriptor() {
      return EventMessage.attributeDescriptorA;
    }

    public static Builder newBuilder() {
      return defaultInstance.toBuilder();
    }

    public static Builder newBuilder(NumberSetWrapper prototype) {
      Builder builder = defaultInstance.toBuilder();
      builder.mergeFrom(prototype);
      return builder;
    }

    public static s.b<NumberSetWrapper> parser() {
      return PARSER;
    }

    @Override
    public final t.f_2 O() {
      t.f_2 table = EventMessage.attributeFieldAccessorTable1;
      table.c(NumberSetWrapper.class, Builder.class);
      return table;
    }

    @Override
    public final ae.a Q(t.b parent) {
      return new Builder(parent);
    }

    @Override
    public final NumberSetWrapper getDefaultInstanceForType() {
      return defaultInstance;
    }

    @Override
    public final s.b<NumberSetWrapper> a() {
      return PARSER;
    }

    @Override
    public final aw b() {
      return h;
    }

    public int getValueCount() {
      return value_.size();
    }

    // Writes the values packed under tag 10
    @Override
    public final void c(com.crittercism.pblf.i_2 output) throws IOException {
      // The packed length below reads memoizedSerializedSize, which only getSerializedSize() fills
      // in, so this call must come before any bytes are written.
      getSerializedSize();
      // An empty list writes neither tag nor length, so the field takes zero bytes. 10 is (1 << 3)
      // | 2: field 1 as one length-delimited run.
      if (getValueList().size() > 0) {
        output.R(10);
        output.R(memoizedSerializedSize);
      }
      for (int i = 0; i < value_.size(); i++) {
        output.q(value_.get(i).longValue());
      }
      h.c(output);
    }

    public List<Long> getValueList() {
      return value_;
    }

    @Override
    public final boolean equals(Object other) {
      boolean result = true;
      if (other == this) {
        return true;
      }
      // An object of another type falls back to super.equals. Two wrappers are equal only if both
      // the values and the h sets match.
      if (!(other instanceof NumberSetWrapper)) {
        return super.equals(other);
      }
      NumberSetWrapper wrapper = (NumberSetWrapper) other;
      return !getValueList().equals(wrapper.getValueList()) || !h.equals(wrapper.h) ? false : result;
    }

    @Override
    public final Builder newBuilderForType() {
      return newBuilder();
    }

    @Override
    public final int getSerializedSize() {
      // -1 in g means not yet computed. Later calls return the stored total.
      int size = g;
      if (size != -1) {
        return size;
      }
      int dataSize = 0;
      for (int i = 0; i < value_.size(); i++) {
        dataSize += com.crittercism.pblf.i_2.Z(value_.get(i).longValue());
      }
      int total = dataSize + 0;
      // The one extra byte is tag 10, which fits in a single byte, and the size of the length
      // prefix is added on top. With dataSize 4, for example, the total is 4 + 1 + the prefix size
      // for 4.
      if (!getValueList().isEmpty()) {
        total++;
        total += com.crittercism.pblf.i_2.n0(dataSize);
      }
      // Only the data length is kept here, without tag or prefix, because c() writes exactly this
      // number as the length prefix.
      memoizedSerializedSize = dataSize;
      return g = total + h.getSerializedSize();
    }

    @Override
    public final Builder toBuilder() {
      // The default instance gets a fresh builder with no merge step.
      if (this == defaultInstance) {
        return new Builder();
      }
      Builder builder = new Builder();
      builder.mergeFrom(this);
      return builder;
    }

    @Override
    public final int hashCode() {
      // 0 means not yet computed, so a hash that comes out as 0 is recomputed on every call.
      int hash = f;
      if (hash != 0) {
        return hash;
      }
      // 779 is 41 * 19, added to the descriptor hash. 37 and 53 mix in field number 1 and the list
      // hash. That step is skipped for an empty list, so an empty list hashes like the default.
      int base = getDescriptor().hashCode() + 779;
      return f = (getValueCount() > 0 ? (base * 37 + 1) * 53 + getValueList().hashCode() : base) * 29 + h.hashCode();
    }

    @Override
    public final boolean isInitialized() {
      // Only 1 is ever stored in this field, so every instance reports itself initialized and
      // build() returns without throwing.
      byte initialized = this.memoizedIsInitialized;
      if (initialized == 1) {
        return true;
      }
      if (initialized == 0) {
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public final af getDefaultInstanceForType_2() {
      return getDefaultInstanceForType();
    }

    @Override
    public final af.a toBuilder_2() {
      return toBuilder();
    }

    private NumberSetWrapper(t.a<?> builder) {
      super(builder);
    }

    private NumberSetWrapper() {
      value_ = Collections.emptyList();
    }

    private NumberSetWrapper(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
      this();
      Objects.requireNonNull(extensionRegistry);
      aw.a unknownFields = aw.h();
      boolean done = false;
      int mutableBits = 0;
      while (!done) {
        try {
          try {
            int tag = input.a();
            if (tag != 0) {
              // Unpacked value
              if (tag == 8) {
                // The first value swaps the shared empty list for a private ArrayList. Bit 1 of
                // mutableBits records that the swap happened, so the list is frozen before it
                // leaves the constructor.
                if ((mutableBits & 1) != 1) {
                  value_ = new ArrayList<>();
                  mutableBits |= 1;
                }
                value_.add(Long.valueOf(input.q()));
                continue;
              }
              // Packed values
              if (tag == 10) {
                int limit = input.m(input.E());
                // An empty run, with G already at zero, leaves value_ as the shared empty list.
                if ((mutableBits & 1) != 1 && input.G() > 0) {
                  value_ = new ArrayList<>();
                  mutableBits |= 1;
                }
                while (input.G() > 0) {
                  value_.add(Long.valueOf(input.q()));
                }
                input.o(limit);
                continue;
              }
              // Tag 0 ends the loop, and so does any tag that L does not take.
              if (L(input, unknownFields, extensionRegistry, tag)) {
                continue;
              }
            }
            done = true;
          } catch (v e) {
            // The partly parsed message travels on the exception. Builder.mergeFrom(input, ...)
            // reads it back from e.f and merges it before rethrowing.
            e.f = this;
            throw e;
          } catch (IOException e) {
            // Plain I/O errors are wrapped in v so that callers see one exception type, with the
            // partial message attached.
            v wrapped = new v(e);
            wrapped.f = this;
            throw wrapped;
          }
        } catch (Throwable e) {
          // On any failure the list is still frozen and h is still filled before rethrowing, so
          // the partial message has the same shape as a finished one.
          if ((mutableBits & 1) == 1) {
            value_ = Collections.unmodifiableList(value_);
          }
          h = unknownFields.p();
          S();
          throw e;
        }
      }
      if ((mutableBits & 1) == 1) {
        value_ = Collections.unmodifiableList(value_);
      }
      h = unknownFields.p();
      S();
    }

    public static final class Builder extends t.a implements NumberSetWrapperOrBuilder {
      private int bitField0_;
      private List<Long> value_ = Collections.emptyList();

      /**
       * With bit 1 of bitField0_ set, value_ is a list this builder owns. Otherwise it may be
       * shared with a built message or with another message, so it is copied before the first
       * change.
       */
      private void ensureValueIsMutable() {
        if ((bitField0_ & 1) != 1) {
          value_ = new ArrayList<>(value_);
          bitField0_ |= 1;
        }
      }

      @Override
      public final t.f_2 N() {
        t.f_2 table = EventMessage.attributeFieldAccessorTable1;
        table.c(NumberSetWrapper.class, Builder.class);
        return table;
      }

      @Override
      public final t.a Q_2(aw unknownFields) {
        return B(unknownFields);
      }

      @Override
      public final t.a R_2(k.f_2 field, Object value) {
        return A(field, value);
      }

      @Override
      public final t.a S_2(aw unknownFields) {
        return G(unknownFields);
      }

      @Override
      public final Builder E_2(k.f_2 field, Object value) {
        super.E_2(field, value);
        return this;
      }

      @Override
      public final NumberSetWrapper build() {
        NumberSetWrapper wrapper = buildPartial();
        if (!wrapper.isInitialized()) {
          throw com.crittercism.pblf.a.a_2.p(wrapper);
        }
        return wrapper;
      }

      @Override
      public final NumberSetWrapper buildPartial() {
        NumberSetWrapper wrapper = new NumberSetWrapper(this);
        // Freezing the list and clearing bit 1 hands the list over to the message. A later edit on
        // this builder then copies it first instead of changing the built message.
        if ((bitField0_ & 1) == 1) {
          value_ = Collections.unmodifiableList(value_);
          bitField0_ &= ~1;
        }
        wrapper.value_ = value_;
        I();
        return wrapper;
      }

      @Override
      public final Builder clone() {
        return (Builder) super.clone();
      }

      public final NumberSetWrapper getDefaultWrapper() {
        return NumberSetWrapper.getDefaultInstance();
      }

      public final Builder mergeFrom(NumberSetWrapper other) {
        // The default instance is skipped outright when merging.
        if (other == NumberSetWrapper.getDefaultInstance()) {
          return this;
        }
        // Repeated values are concatenated: other's values go after this builder's, and duplicates
        // are kept.
        if (!other.value_.isEmpty()) {
          // When this builder holds nothing, it takes other's list without copying. Clearing bit 1
          // makes the next edit copy that list.
          if (value_.isEmpty()) {
            value_ = other.value_;
            bitField0_ &= ~1;
          } else {
            ensureValueIsMutable();
            value_.addAll(other.value_);
          }
          K();
        }
        B(other.h);
        K();
        return this;
      }

      public final Builder mergeFrom(ae other) {
        if (other instanceof NumberSetWrapper) {
          mergeFrom((NumberSetWrapper) other);
          return this;
        }
        super.x_3(other);
        return this;
      }

      public final Builder mergeFrom(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
        NumberSetWrapper parsedMessage = null;
        NumberSetWrapper result;
        try {
          try {
            result = (NumberSetWrapper) NumberSetWrapper.PARSER.c(input, extensionRegistry);
          } catch (v e) {
            parsedMessage = (NumberSetWrapper) e.f;
            throw e.a();
          }
        } catch (Throwable e) {
          // If parsing failed part way, what was read is still merged into this builder before the
          // exception goes on.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
          throw e;
        }
        if (result != null) {
          mergeFrom(result);
        }
        return this;
      }

      @Override
      public final Builder B(aw unknownFields) {
        return (Builder) super.Q_2(unknownFields);
      }

      @Override
      public final Builder A(k.f_2 field, Object value) {
        super.R_2(field, value);
        return this;
      }

      @Override
      public final Builder G(aw unknownFields) {
        super.C(unknownFields);
        return this;
      }

      @Override
      public final k.a f() {
        return EventMessage.attributeDescriptorA;
      }

      @Override
      public final ae getDefaultInstanceForType() {
        return getDefaultWrapper();
      }

      @Override
      public final com.crittercism.pblf.b.a k_4() {
        return clone();
      }

      @Override
      public final af.a l(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
        mergeFrom(input, extensionRegistry);
        return this;
      }

      @Override
      public final ae.a m(k.f_2 field, Object value) {
        return E_2(field, value);
      }

      @Override
      public final com.crittercism.pblf.b.a o_3(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
        mergeFrom(input, extensionRegistry);
        return this;
      }

      @Override
      public final ae.a r(ae other) {
        mergeFrom(other);
        return this;
      }

      @Override
      public final com.crittercism.pblf.a.a_2 w_3() {
        return clone();
      }

      @Override
      public final com.crittercism.pblf.a.a_2 x_3(ae other) {
        mergeFrom(other);
        return this;
      }

      @Override
      public final com.crittercism.pblf.a.a_2 z_3(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
        mergeFrom(input, extensionRegistry);
        return this;
      }

      @Override
      public final af build_2() {
        return build();
      }

      @Override
      public final af buildPartial_2() {
        return buildPartial();
      }

      private Builder() {
      }

      private Builder(t.b parent) {
        super(parent);
      }
    }
  }

  public interface NumberSetWrapperOrBuilder extends ah {}

  /**
   * Message with one repeated string field, field 1. Each value is written under its own tag 10,
   * never as a single run.
   */
  public static final class StringSetWrapper extends t implements StringSetWrapperOrBuilder {
    private static final StringSetWrapper defaultInstance = new StringSetWrapper();
    private static final s.b<StringSetWrapper> PARSER = new com.crittercism.pblf.c() {
      @Override
      public final Object c(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
        return new StringSetWrapper(input, extensionRegistry);
      }
    };
    private byte memoizedIsInitialized = -1;
    private z value_;

    public static StringSetWrapper getDefaultInstance() {
      return defaultInstance;
    }

    public static final k.a getDescriptor() {
      return EventMessage.attributeDescriptorC;
    }

    public static Builder newBuilder() {
      return defaultInstance.toBuilder();
    }

    public static Builder newBuilder(StringSetWrapper prototype) {
      Builder builder = defaultInstance.toBuilder();
      builder.mergeFrom(prototype);
      return builder;
    }

    public static s.b<StringSetWrapper> parser() {
      return PARSER;
    }

    @Override
    public final t.f_2 O() {
      t.f_2 table = EventMessage.attributeFieldAccessorTable3;
      table.c(StringSetWrapper.class, Builder.class);
      return table;
    }

    @Override
    public final ae.a Q(t.b parent) {
      return new Builder(parent);
    }

    @Override
    public final StringSetWrapper getDefaultInstanceForType() {
      return defaultInstance;
    }

    @Override
    public final s.b<StringSetWrapper> a() {
      return PARSER;
    }

    @Override
    public final aw b() {
      return h;
    }

    public int getValueCount() {
      return value_.size();
    }

    // Each value is written as field 1
    @Override
    public final void c(com.crittercism.pblf.i_2 output) throws IOException {
      for (int i = 0; i < value_.size(); i++) {
        // Values are written in list order, each under field number 1, followed by the h set.
        t.E(output, 1, value_.c(i));
      }
      h.c(output);
    }

    public am getValueList() {
      return value_;
    }

    @Override
    public final boolean equals(Object other) {
      boolean result = true;
      if (other == this) {
        return true;
      }
      if (!(other instanceof StringSetWrapper)) {
        return super.equals(other);
      }
      StringSetWrapper wrapper = (StringSetWrapper) other;
      return !getValueList().equals(wrapper.getValueList()) || !h.equals(wrapper.h) ? false : result;
    }

    @Override
    public final Builder newBuilderForType() {
      return newBuilder();
    }

    @Override
    public final int getSerializedSize() {
      int size = g;
      if (size != -1) {
        return size;
      }
      int dataSize = 0;
      for (int i = 0; i < value_.size(); i++) {
        dataSize += t.y(value_.c(i));
      }
      // Each value costs one tag byte plus what t.y counts for it, so three values add 3 bytes of
      // tags.
      return g = dataSize + 0 + getValueList().size() * 1 + h.getSerializedSize();
    }

    @Override
    public final Builder toBuilder() {
      if (this == defaultInstance) {
        return new Builder();
      }
      Builder builder = new Builder();
      builder.mergeFrom(this);
      return builder;
    }

    @Override
    public final int hashCode() {
      int hash = f;
      if (hash != 0) {
        return hash;
      }
      int base = getDescriptor().hashCode() + 779;
      return f = (getValueCount() > 0 ? (base * 37 + 1) * 53 + getValueList().hashCode() : base) * 29 + h.hashCode();
    }

    @Override
    public final boolean isInitialized() {
      byte initialized = memoizedIsInitialized;
      if (initialized == 1) {
        return true;
      }
      if (initialized == 0) {
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public final af getDefaultInstanceForType_2() {
      return getDefaultInstanceForType();
    }

    @Override
    public final af.a toBuilder_2() {
      return toBuilder();
    }

    private StringSetWrapper(t.a<?> builder) {
      super(builder);
    }

    private StringSetWrapper() {
      value_ = y.i;
    }

    private StringSetWrapper(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
      this();
      Objects.requireNonNull(extensionRegistry);
      aw.a unknownFields = aw.h();
      boolean done = false;
      int mutableBits = 0;
      while (!done) {
        try {
          try {
            int tag = input.a();
            if (tag != 0) {
              // The string is read before the list is made, so a read that fails on the first
              // value leaves the shared y.i in place.
              if (tag == 10) {
                String value = input.w();
                if ((mutableBits & 1) != 1) {
                  value_ = new y();
                  mutableBits |= 1;
                }
                value_.add(value);
                continue;
              }
              if (L(input, unknownFields, extensionRegistry, tag)) {
                continue;
              }
            }
            done = true;
          } catch (v e) {
            e.f = this;
            throw e;
          } catch (IOException e) {
            v wrapped = new v(e);
            wrapped.f = this;
            throw wrapped;
          }
        } catch (Throwable e) {
          // d() is applied only when a fresh y was made here. The shared y.i is never passed
          // through it.
          if ((mutableBits & 1) == 1) {
            value_ = value_.d();
          }
          h = unknownFields.p();
          S();
          throw e;
        }
      }
      if ((mutableBits & 1) == 1) {
        value_ = value_.d();
      }
      h = unknownFields.p();
      S();
    }

    public static final class Builder extends t.a implements StringSetWrapperOrBuilder {
      private int bitField0_;
      private z value_ = y.i;

      /**
       * Same ownership rule as the number builder: with bit 1 set, value_ is a y this builder
       * made. Otherwise it is copied into a new y before any change.
       */
      private void ensureValueIsMutable() {
        if ((bitField0_ & 1) != 1) {
          value_ = new y(value_);
          bitField0_ |= 1;
        }
      }

      @Override
      public final t.f_2 N() {
        t.f_2 table = EventMessage.attributeFieldAccessorTable3;
        table.c(StringSetWrapper.class, Builder.class);
        return table;
      }

      @Override
      public final t.a Q_2(aw unknownFields) {
        return B(unknownFields);
      }

      @Override
      public final t.a R_2(k.f_2 field, Object value) {
        return A(field, value);
      }

      @Override
      public final t.a S_2(aw unknownFields) {
        return G(unknownFields);
      }

      @Override
      public final Builder E_2(k.f_2 field, Object value) {
        super.E_2(field, value);
        return this;
      }

      @Override
      public final StringSetWrapper build() {
        StringSetWrapper wrapper = buildPartial();
        if (!wrapper.isInitialized()) {
          throw com.crittercism.pblf.a.a_2.p(wrapper);
        }
        return wrapper;
      }

      @Override
      public final StringSetWrapper buildPartial() {
        StringSetWrapper wrapper = new StringSetWrapper(this);
        if ((bitField0_ & 1) == 1) {
          value_ = value_.d();
          bitField0_ &= ~1;
        }
        wrapper.value_ = value_;
        I();
        return wrapper;
      }

      @Override
      public final Builder clone() {
        return (Builder) super.clone();
      }

      public final StringSetWrapper getDefaultWrapper() {
        return StringSetWrapper.getDefaultInstance();
      }

      public final Builder mergeFrom(StringSetWrapper other) {
        if (other == StringSetWrapper.getDefaultInstance()) {
          return this;
        }
        // Same merge as the number builder: other's strings follow this builder's and duplicates
        // are kept. An empty builder takes other's list without copying.
        if (!other.value_.isEmpty()) {
          if (value_.isEmpty()) {
            value_ = other.value_;
            bitField0_ &= ~1;
          } else {
            ensureValueIsMutable();
            value_.addAll(other.value_);
          }
          K();
        }
        B(other.h);
        K();
        return this;
      }

      public final Builder mergeFrom(ae other) {
        if (other instanceof StringSetWrapper) {
          mergeFrom((StringSetWrapper) other);
          return this;
        }
        super.x_3(other);
        return this;
      }

      public final Builder mergeFrom(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
        StringSetWrapper parsedMessage = null;
        StringSetWrapper result;
        try {
          try {
            result = (StringSetWrapper) StringSetWrapper.PARSER.c(input, extensionRegistry);
          } catch (v e) {
            parsedMessage = (StringSetWrapper) e.f;
            throw e.a();
          }
        } catch (Throwable e) {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
          throw e;
        }
        if (result != null) {
          mergeFrom(result);
        }
        return this;
      }

      @Override
      public final Builder B(aw unknownFields) {
        return (Builder) super.Q_2(unknownFields);
      }

      @Override
      public final Builder A(k.f_2 field, Object value) {
        super.R_2(field, value);
        return this;
      }

      @Override
      public final Builder G(aw unknownFields) {
        super.C(unknownFields);
        return this;
      }

      @Override
      public final k.a f() {
        return EventMessage.attributeDescriptorC;
      }

      @Override
      public final ae getDefaultInstanceForType() {
        return getDefaultWrapper();
      }

      @Override
      public final com.crittercism.pblf.b.a k_4() {
        return clone();
      }

      @Override
      public final af.a l(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
        mergeFrom(input, extensionRegistry);
        return this;
      }

      @Override
      public final ae.a m(k.f_2 field, Object value) {
        return E_2(field, value);
      }

      @Override
      public final com.crittercism.pblf.b.a o_3(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
        mergeFrom(input, extensionRegistry);
        return this;
      }

      @Override
      public final ae.a r(ae other) {
        mergeFrom(other);
        return this;
      }

      @Override
      public final com.crittercism.pblf.a.a_2 w_3() {
        return clone();
      }

      @Override
      public final com.crittercism.pblf.a.a_2 x_3(ae other) {
        mergeFrom(other);
        return this;
      }

      @Override
      public final com.crittercism.pblf.a.a_2 z_3(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
        mergeFrom(input, extensionRegistry);
        return this;
      }

      @Override
      public final af build_2() {
        return build();
      }

      @Override
      public final af buildPartial_2() {
        return buildPartial();
      }

      private Builder() {
      }

      private Builder(t.b parent) {
        super(parent);
      }
    }
  }

  public interface StringSetWrapperOrBuilder extends ah {}
}
