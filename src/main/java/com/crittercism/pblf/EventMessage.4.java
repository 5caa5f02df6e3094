package com.crittercism.pblf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class EventMessage {
  private static k.g_2 fileDescriptor;
  private static final k.a messageDescriptor1;
  private static final k.a messageDescriptor2;
  private static final t.f_2 fieldAccessorTable2;
  private static final k.a messageDescriptor3;
  private static final t.f_2 fieldAccessorTable3;
  private static final k.a messageDescriptor4;
  private static final t.f_2 fieldAccessorTable4;
  private static final k.a messageDescriptor5;
  private static final t.f_2 fieldAccessorTable5;
  private static final t.f_2 fieldAccessorTable6;
  private static final k.a messageDescriptor7;
  private static final k.a messageDescriptor8;
  private static final t.f_2 fieldAccessorTable8;
  private static final k.a messageDescriptor9;
  private static final t.f_2 fieldAccessorTable9;
  private static final k.a attributeMapListWrapperDescriptor;
  private static final t.f_2 attributeMapListWrapperFieldAccessorTable;
  private static final k.a attributeMapDescriptor;
  private static final t.f_2 attributeMapFieldAccessorTable;
  private static final k.a attributeMapValuesEntryDescriptor;
  private static final k.a messageDescriptor10;
  private static final k.a messageDescriptor11;
  private static final t.f_2 fieldAccessorTable11;
  private static final k.a messageDescriptor12;
  private static final k.a messageDescriptor13;
  private static final t.f_2 fieldAccessorTable13;

  public static final class AttributeMap extends t implements AttributeMapOrBuilder {
    private static final AttributeMap defaultInstance = new AttributeMap();
    private static final s.b<AttributeMap> PARSER = new com.crittercism.pblf.c() {
      @Override
      public final Object c(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
        return new AttributeMap(input, extensionRegistry, (byte) 0);
      }
    };
    private byte memoizedIsInitialized = -1;
    private ac<String, ValueField> values_;

    AttributeMap(com.crittercism.pblf.h_2 input, q extensionRegistry, byte ignored) throws v {
      this(input, extensionRegistry);
    }

    private ac<String, ValueField> getValues() {
      ac<String, ValueField> values = this.values_;
      // Reads never see null: a message whose map was never created answers with ac.b built from
      // the default entry.
      return values == null ? ac.b(AttributeMap.ValuesDefaultEntryHolder.defaultEntry) : values;
    }

    public static AttributeMap getDefaultInstance() {
      return defaultInstance;
    }

    public static final k.a getDescriptor() {
      return EventMessage.attributeMapDescriptor;
    }

    public static Builder newBuilder() {
      return defaultInstance.toBuilder();
    }

    public static s.b<AttributeMap> parser() {
      return PARSER;
    }

    @Override
    public final t.f_2 O() {
      t.f_2 accessorTable = EventMessage.attributeMapFieldAccessorTable;
      accessorTable.c(AttributeMap.class, Builder.class);
      return accessorTable;
    }

    @Override
    public final ac P(int number) {
      // Field 1 is the only map field here, and any other number is rejected at once.
      if (number != 1) {
        throw new RuntimeException("Invalid map field number: " + number);
      }
      return getValues();
    }

    @Override
    public final ae.a Q(t.b parent) {
      return new Builder(parent, (byte) 0);
    }

    @Override
    public final s.b<AttributeMap> a() {
      return PARSER;
    }

    @Override
    public final aw b() {
      return h;
    }

    @Override
    public final AttributeMap getDefaultInstanceForType() {
      return defaultInstance;
    }

    @Override
    public final void c(com.crittercism.pblf.i_2 output) throws IOException {
      t.F(output, getValues(), AttributeMap.ValuesDefaultEntryHolder.defaultEntry, 1);
      h.c(output);
    }

    @Override
    public final Builder newBuilderForType() {
      return newBuilder();
    }

    @Override
    public final boolean equals(Object obj) {
      boolean result = true;
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof AttributeMap)) {
        return super.equals(obj);
      }
      AttributeMap other = (AttributeMap) obj;
      // Equal only when both the map contents and the unknown fields h match. A different type
      // falls back to super.equals.
      return !getValues().equals(other.getValues()) || !h.equals(other.h) ? false : result;
    }

    @Override
    public final Builder toBuilder() {
      // The shared default instance needs no merge, so it gets a fresh builder directly.
      if (this == defaultInstance) {
        return new Builder((byte) 0);
      }
      Builder builder = new Builder((byte) 0);
      builder.mergeFrom(this);
      return builder;
    }

    @Override
    public final int getSerializedSize() {
      // g == -1 means the size is not yet computed. After the first call the cached value is
      // returned, so this relies on the message not changing after it is built.
      int cached = g;
      if (cached != -1) {
        return cached;
      }
      int size = 0;
      // Each key/value pair is sized as a full entry message built from the default entry, because
      // each pair is written as one field-1 record in c(...).
      for (Map.Entry entry : getValues().d().entrySet()) {
        aa.a entryBuilder = AttributeMap.ValuesDefaultEntryHolder.defaultEntry.x();
        entryBuilder.C(entry.getKey());
        entryBuilder.E(entry.getValue());
        size += com.crittercism.pblf.i_2.N(1, entryBuilder.build());
      }
      return g = size + h.getSerializedSize();
    }

    @Override
    public final int hashCode() {
      // f == 0 means the hash is not cached, so a hash whose real value is 0 is recomputed on
      // every call.
      int cached = f;
      if (cached != 0) {
        return cached;
      }
      int hash = getDescriptor().hashCode() + 779;
      // Start from descriptor hash + 779. With entries, that becomes ((hash * 37 + 1) * 53 +
      // mapHash), where 1 is the field number. Either way, multiply by 29 and add h's hash. An
      // empty map adds no term at all.
      return f = (!getValues().d().isEmpty() ? (hash * 37 + 1) * 53 + getValues().hashCode() : hash) * 29 + h.hashCode();
    }

    @Override
    public final boolean isInitialized() {
      // Memoized as 1 on the first call. This message always reports itself initialized, so
      // build() never throws for it.
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      }
      if (isInitialized == 0) {
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    AttributeMap(t.a builder, byte ignored) {
      this(builder);
    }

    @Override
    public final af getDefaultInstanceForType_2() {
      return getDefaultInstanceForType();
    }

    @Override
    public final af.a toBuilder_2() {
      return toBuilder();
    }

    private AttributeMap(t.a<?> builder) {
      super(builder);
    }

    private AttributeMap() {}

    private AttributeMap(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
      this();
      // A null registry fails here, before any input is read.
      Objects.requireNonNull(extensionRegistry);
      aw.a unknownFieldsBuilder = aw.h();
      int done = 0;
      int mutableBits = 0;
      // Read tags until input.a() returns 0 or L declines the tag. Tag 10 is field 1 with wire
      // type 2 ((1 << 3) | 2 = 10), so each map entry arrives as its own length-delimited record.
      // Any other tag goes to L, which collects it into unknownFieldsBuilder.
      while (done == 0) {
        try {
          try {
            int tag = input.a();
            if (tag != 0) {
              if (tag == 10) {
                // The map is created only on the first entry, and bit 0 of mutableBits records
                // that it exists. A message with no entries keeps values_ null, and getValues()
                // covers that case.
                if ((mutableBits & 1) != 1) {
                  values_ = ac.f(AttributeMap.ValuesDefaultEntryHolder.defaultEntry);
                  mutableBits |= 1;
                }
                aa entry = input.c(AttributeMap.ValuesDefaultEntryHolder.defaultEntry.a(), extensionRegistry);
                ((Map) values_.h()).put(entry.h, entry.i);
                continue;
              }
              if (L(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                continue;
              }
            }
            done = 1;
          } catch (v exception) {
            // The partially parsed message rides on the exception so that Builder.mergeFrom(input,
            // ...) can keep what was read before the error.
            exception.f = this;
            throw exception;
          } catch (IOException ioException) {
            v exception = new v(ioException);
            exception.f = this;
            throw exception;
          }
        } catch (Throwable throwable) {
          h = unknownFieldsBuilder.p();
          S();
          throw throwable;
        }
      }
      h = unknownFieldsBuilder.p();
      S();
    }

    // Field builders are never forced eagerly.
    static boolean useFieldBuilders() {
      return false;
    }

    public static final class Builder extends t.a implements AttributeMapOrBuilder {
      private ac<String, ValueField> values_;

      Builder(byte ignored) {
        this();
      }

      private ac<String, ValueField> getValuesForRead() {
        ac<String, ValueField> values = this.values_;
        // Same null rule as AttributeMap.getValues(), for the builder's read path. The map is not
        // created here, so reading leaves the builder unchanged.
        return values == null ? ac.b(AttributeMap.ValuesDefaultEntryHolder.defaultEntry) : values;
      }

      /**
       * K() runs before any write. The map is created on first use. If its flag a is false,
       * values_.i() is swapped in before the caller writes. buildPartial clears that flag when it
       * hands the map to a message, so this step keeps the builder's next write from going through
       * the instance the message holds.
       */
      private ac<String, ValueField> getMutableValues() {
        K();
        if (values_ == null) {
          values_ = ac.f(AttributeMap.ValuesDefaultEntryHolder.defaultEntry);
        }
        if (!values_.a) {
          values_ = values_.i();
        }
        return values_;
      }

      @Override
      public final t.f_2 N() {
        t.f_2 accessorTable = EventMessage.attributeMapFieldAccessorTable;
        accessorTable.c(AttributeMap.class, Builder.class);
        return accessorTable;
      }

      @Override
      public final ac O(int number) {
        if (number != 1) {
          throw new RuntimeException("Invalid map field number: " + number);
        }
        return getValuesForRead();
      }

      @Override
      public final ac P(int number) {
        if (number != 1) {
          throw new RuntimeException("Invalid map field number: " + number);
        }
        return getMutableValues();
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
        return (Builder) this;
      }

      @Override
      public final AttributeMap build() {
        AttributeMap result = buildPartial();
        if (!result.isInitialized()) {
          throw com.crittercism.pblf.a.a_2.p(result);
        }
        return result;
      }

      @Override
      public final AttributeMap buildPartial() {
        AttributeMap result = new AttributeMap(this, (byte) 0);
        // The built message takes the builder's current map instance, not a separate one. Clearing
        // a on the next line forces getMutableValues to swap in values_.i() before this builder
        // writes again.
        result.values_ = getValuesForRead();
        result.values_.a = false;
        I();
        return result;
      }

      @Override
      public final Builder clone() {
        return (Builder) super.clone();
      }

      public final AttributeMap getDefaultMessage() {
        return AttributeMap.getDefaultInstance();
      }

      public final Builder mergeFrom(AttributeMap other) {
        // Merging the default instance changes nothing and skips marking the builder.
        if (other == AttributeMap.getDefaultInstance()) {
          return this;
        }
        // getMutableValues() is used so the incoming entries never go into a map a built message
        // still holds.
        getMutableValues().e(other.getValues());
        B(other.h);
        K();
        return this;
      }

      public final Builder mergeFrom(ae other) {
        if (other instanceof AttributeMap) {
          mergeFrom((AttributeMap) other);
          return this;
        }
        super.x_3(other);
        return this;
      }

      public final Builder mergeFrom(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
        AttributeMap unfinished = null;
        AttributeMap parsed;
        try {
          try {
            parsed = (AttributeMap) AttributeMap.PARSER.c(input, extensionRegistry);
          } catch (v exception) {
            // On a parse error, the message recovered from the exception is merged into this
            // builder before the error is rethrown. The builder keeps every entry read before the
            // failure.
            unfinished = (AttributeMap) exception.f;
            throw exception.a();
          }
        } catch (Throwable throwable) {
          if (unfinished != null) {
            mergeFrom(unfinished);
          }
          throw throwable;
        }
        // Only a parse that returned normally reaches here, and a null result is skipped rather
        // than merged.
        if (parsed != null) {
          mergeFrom(parsed);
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
        return (Builder) this;
      }

      @Override
      public final k.a f() {
        return EventMessage.attributeMapDescriptor;
      }

      @Override
      public final Builder G(aw unknownFields) {
        super.C(unknownFields);
        return (Builder) this;
      }

      @Override
      public final ae getDefaultInstanceForType() {
        return getDefaultMessage();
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

      Builder(t.b parent, byte ignored) {
        this(parent);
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
        AttributeMap.useFieldBuilders();
      }

      private Builder(t.b parent) {
        super(parent);
        AttributeMap.useFieldBuilders();
      }
    }

    static final class ValuesDefaultEntryHolder {
      /**
       * This entry template, with a STRING key and a ValueField MESSAGE value, drives parsing,
       * writing and sizing of every map entry.
       */
      static final aa<String, ValueField> defaultEntry = aa.y(EventMessage.attributeMapValuesEntryDescriptor, ba.a.STRING, "", ba.a.MESSAGE,
          ValueField.getDefaultInstance());
    }
  }

  public interface AttributeMapOrBuilder extends ah {}

  public static final class AttributeMapListWrapper extends t implements AttributeMapListWrapperOrBuilder {
    private static final AttributeMapListWrapper defaultInstance = new AttributeMapListWrapper();
    private static final s.b<AttributeMapListWrapper> PARSER = new com.crittercism.pblf.c() {
      @Override
      public final Object c(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
        return new AttributeMapListWrapper(input, extensionRegistry, (byte) 0);
      }
    };
    private byte memoizedIsInitialized = -1;
    private List<AttributeMap> attributeMaps_;

    AttributeMapListWrapper(com.crittercism.pblf.h_2 input, q extensionRegistry, byte ignored) throws v {
      this(input, extensionRegistry);
    }

    public static AttributeMapListWrapper getDefaultInstance() {
      return defaultInstance;
    }

    public static final k.a getDescriptor() {
      return EventMessage.attributeMapListWrapperDescriptor;
    }

    public static Builder newBuilder() {
      return defaultInstance.toBuilder();
    }

    public static Builder newBuilder(AttributeMapListWrapper prototype) {
      // This merges the prototype into a fresh builder. The builder may adopt the prototype's list
      // until its first append.
      Builder builder = defaultInstance.toBuilder();
      builder.mergeFrom(prototype);
      return builder;
    }

    public static s.b<AttributeMapListWrapper> parser() {
      return PARSER;
    }

    @Override
    public final t.f_2 O() {
      t.f_2 accessorTable = EventMessage.attributeMapListWrapperFieldAccessorTable;
      accessorTable.c(AttributeMapListWrapper.class, Builder.class);
      return accessorTable;
    }

    @Override
    public final ae.a Q(t.b parent) {
      return new Builder(parent, (byte) 0);
    }

    @Override
    public final s.b<AttributeMapListWrapper> a() {
      return PARSER;
    }

    @Override
    public final AttributeMapListWrapper getDefaultInstanceForType() {
      return defaultInstance;
    }

    @Override
    public final aw b() {
      return h;
    }

    @Override
    public final void c(com.crittercism.pblf.i_2 output) throws IOException {
      // Each element is written as a separate field-1 record, in list order. Sizing in
      // getSerializedSize follows the same loop.
      for (int i = 0; i < attributeMaps_.size(); i++) {
        output.m(1, attributeMaps_.get(i));
      }
      h.c(output);
    }

    public final int getAttributeMapCount() {
      return attributeMaps_.size();
    }

    public final List<AttributeMap> getAttributeMapList() {
      // This returns the held list itself. After parsing or buildPartial it is either unmodifiable
      // or an emptyList, so callers cannot alter the message through it.
      return attributeMaps_;
    }

    @Override
    public final boolean equals(Object obj) {
      boolean result = true;
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof AttributeMapListWrapper)) {
        return super.equals(obj);
      }
      AttributeMapListWrapper other = (AttributeMapListWrapper) obj;
      return !getAttributeMapList().equals(other.getAttributeMapList()) || !h.equals(other.h) ? false : result;
    }

    @Override
    public final Builder newBuilderForType() {
      return newBuilder();
    }

    @Override
    public final int getSerializedSize() {
      int cached = g;
      if (cached != -1) {
        return cached;
      }
      int size = 0;
      for (int i = 0; i < attributeMaps_.size(); i++) {
        size += com.crittercism.pblf.i_2.N(1, attributeMaps_.get(i));
      }
      return g = size + h.getSerializedSize();
    }

    @Override
    public final int hashCode() {
      int cached = f;
      if (cached != 0) {
        return cached;
      }
      int hash = getDescriptor().hashCode() + 779;
      // Same scheme as AttributeMap.hashCode: the field-1 term ((hash * 37 + 1) * 53 + listHash)
      // is added only when the list is non-empty.
      return f = (getAttributeMapCount() > 0 ? (hash * 37 + 1) * 53 + getAttributeMapList().hashCode() : hash) * 29 + h.hashCode();
    }

    @Override
    public final Builder toBuilder() {
      if (this == defaultInstance) {
        return new Builder((byte) 0);
      }
      Builder builder = new Builder((byte) 0);
      builder.mergeFrom(this);
      return builder;
    }

    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      }
      if (isInitialized == 0) {
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    AttributeMapListWrapper(t.a builder, byte ignored) {
      this(builder);
    }

    @Override
    public final af getDefaultInstanceForType_2() {
      return getDefaultInstanceForType();
    }

    @Override
    public final af.a toBuilder_2() {
      return toBuilder();
    }

    private AttributeMapListWrapper(t.a<?> builder) {
      super(builder);
    }

    private AttributeMapListWrapper() {
      attributeMaps_ = Collections.emptyList();
    }

    private AttributeMapListWrapper(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
      this();
      Objects.requireNonNull(extensionRegistry);
      aw.a unknownFieldsBuilder = aw.h();
      int done = 0;
      int mutableBits = 0;
      while (done == 0) {
        try {
          try {
            int tag = input.a();
            if (tag != 0) {
              if (tag == 10) {
                // The list is created only on the first field-1 element. With no elements it stays
                // the Collections.emptyList() set by the no-arg constructor.
                if ((mutableBits & 1) != 1) {
                  attributeMaps_ = new ArrayList<>();
                  mutableBits |= 1;
                }
                attributeMaps_.add(input.c(AttributeMap.parser(), extensionRegistry));
                continue;
              }
              if (L(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                continue;
              }
            }
            done = 1;
          } catch (v exception) {
            exception.f = this;
            throw exception;
          } catch (IOException ioException) {
            v exception = new v(ioException);
            exception.f = this;
            throw exception;
          }
        } catch (Throwable throwable) {
          // The list is wrapped unmodifiable on the failure path too, so the partial message in
          // the exception never exposes a writable list.
          if ((mutableBits & 1) == 1) {
            attributeMaps_ = Collections.unmodifiableList(attributeMaps_);
          }
          h = unknownFieldsBuilder.p();
          S();
          throw throwable;
        }
      }
      // Only a list this parse created is wrapped. The empty default list is left as is.
      if ((mutableBits & 1) == 1) {
        attributeMaps_ = Collections.unmodifiableList(attributeMaps_);
      }
      h = unknownFieldsBuilder.p();
      S();
    }

    // Field builders are never forced eagerly.
    static boolean useFieldBuilders() {
      return false;
    }

    static boolean useFieldBuildersAfterMerge() {
      return false;
    }

    public static final class Builder extends t.a implements AttributeMapListWrapperOrBuilder {
      /**
       * Bit 0 set means attributeMaps_ is an ArrayList owned by this builder and safe to mutate.
       * Cleared means the list may be shared with a message or another message's list.
       */
      private int bitField;
      private an<AttributeMap, AttributeMap.Builder, AttributeMapOrBuilder> attributeMapsBuilder_;
      private List<AttributeMap> attributeMaps_ = Collections.emptyList();

      Builder(byte ignored) {
        this();
      }

      private void maybeForceBuilderInitialization() {
        if (AttributeMapListWrapper.useFieldBuilders()) {
          getAttributeMapsFieldBuilder();
        }
      }

      private void ensureAttributeMapsIsMutable() {
        if ((bitField & 1) != 1) {
          // The ArrayList constructor copies, so edits after this point never reach the shared
          // list.
          attributeMaps_ = new ArrayList<>(attributeMaps_);
          bitField |= 1;
        }
      }

      private an<AttributeMap, AttributeMap.Builder, AttributeMapOrBuilder> getAttributeMapsFieldBuilder() {
        if (attributeMapsBuilder_ == null) {
          // The list and its ownership bit are handed to the field builder. attributeMaps_ is set
          // to null, so from then on every read and write must go through attributeMapsBuilder_.
          attributeMapsBuilder_ = new an<>(attributeMaps_, (bitField & 1) == 1, J(), h);
          attributeMaps_ = null;
        }
        return attributeMapsBuilder_;
      }

      @Override
      public final t.f_2 N() {
        t.f_2 accessorTable = EventMessage.attributeMapListWrapperFieldAccessorTable;
        accessorTable.c(AttributeMapListWrapper.class, Builder.class);
        return accessorTable;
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
        return (Builder) this;
      }

      @Override
      public final AttributeMapListWrapper build() {
        AttributeMapListWrapper result = buildPartial();
        if (!result.isInitialized()) {
          throw com.crittercism.pblf.a.a_2.p(result);
        }
        return result;
      }

      @Override
      public final AttributeMapListWrapper buildPartial() {
        AttributeMapListWrapper result = new AttributeMapListWrapper(this, (byte) 0);
        an<AttributeMap, AttributeMap.Builder, AttributeMapOrBuilder> fieldBuilder = this.attributeMapsBuilder_;
        if (fieldBuilder == null) {
          // The owned list is frozen and the bit cleared before it is shared with the result. A
          // later edit then copies first instead of changing the built message.
          if ((bitField & 1) == 1) {
            attributeMaps_ = Collections.unmodifiableList(attributeMaps_);
            bitField &= ~1;
          }
          result.attributeMaps_ = attributeMaps_;
        } else {
          // When a field builder exists, the list comes from it and attributeMaps_ is not
          // consulted.
          result.attributeMaps_ = fieldBuilder.i();
        }
        I();
        return result;
      }

      @Override
      public final Builder clone() {
        return (Builder) super.clone();
      }

      public final AttributeMapListWrapper getDefaultMessage() {
        return AttributeMapListWrapper.getDefaultInstance();
      }

      public final Builder mergeFrom(AttributeMapListWrapper other) {
        if (other == AttributeMapListWrapper.getDefaultInstance()) {
          return this;
        }
        if (attributeMapsBuilder_ == null) {
          if (!other.attributeMaps_.isEmpty()) {
            // An empty builder list adopts other's list without copying. The bit is cleared so the
            // first append copies via ensureAttributeMapsIsMutable.
            if (attributeMaps_.isEmpty()) {
              attributeMaps_ = other.attributeMaps_;
              bitField &= ~1;
            } else {
              // A non-empty list is made owned before appending, so other's elements follow the
              // existing ones in order.
              ensureAttributeMapsIsMutable();
              attributeMaps_.addAll(other.attributeMaps_);
            }
            K();
          }
        } else if (!other.attributeMaps_.isEmpty()) {
          // When h() reports true, the field builder is discarded and other's list is adopted as
          // in the plain-list path. Otherwise other's elements are passed to g(...).
          if (attributeMapsBuilder_.h()) {
            attributeMapsBuilder_.a = null;
            attributeMapsBuilder_ = null;
            attributeMaps_ = other.attributeMaps_;
            bitField &= ~1;
            attributeMapsBuilder_ = AttributeMapListWrapper.useFieldBuildersAfterMerge() ? getAttributeMapsFieldBuilder() : null;
          } else {
            attributeMapsBuilder_.g(other.attributeMaps_);
          }
        }
        // Unknown fields are merged after the list, and K() runs even when other's list was empty.
        B(other.h);
        K();
        return this;
      }

      public final Builder mergeFrom(ae other) {
        if (other instanceof AttributeMapListWrapper) {
          mergeFrom((AttributeMapListWrapper) other);
          return this;
        }
        super.x_3(other);
        return this;
      }

      public final Builder mergeFrom(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
        AttributeMapListWrapper unfinished = null;
        AttributeMapListWrapper parsed;
        try {
          try {
            parsed = (AttributeMapListWrapper) AttributeMapListWrapper.PARSER.c(input, extensionRegistry);
          } catch (v exception) {
            unfinished = (AttributeMapListWrapper) exception.f;
            throw exception.a();
          }
        } catch (Throwable throwable) {
          if (unfinished != null) {
            // As in AttributeMap.Builder, elements parsed before an error are merged into this
            // builder before the error is rethrown.
            mergeFrom(unfinished);
          }
          throw throwable;
        }
        if (parsed != null) {
          mergeFrom(parsed);
        }
        return this;
      }

      @Override
      public final Builder B(aw unknownFields) {
        return (Builder) super.Q_2(unknownFields);
      }

      @Override
      public final k.a f() {
        return EventMessage.attributeMapListWrapperDescriptor;
      }

      @Override
      public final Builder A(k.f_2 field, Object value) {
        super.R_2(field, value);
        return (Builder) this;
      }

      @Override
      public final Builder G(aw unknownFields) {
        super.C(unknownFields);
        return (Builder) this;
      }

      @Override
      public final ae getDefaultInstanceForType() {
        return getDefaultMessage();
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

      Builder(t.b parent, byte ignored) {
        this(parent);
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
        maybeForceBuilderInitialization();
      }

      private Builder(t.b parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
    }
  }

  public interface AttributeMapListWrapperOrBuilder extends ah {}
}
