package com.crittercism.pblf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class EventMessage {

  // Descriptors and field accessor tables of the messages in this file
  private static Descriptors.FileDescriptor fileDescriptor;
  private static final Descriptors.Descriptor descriptor1;
  private static final Descriptors.Descriptor descriptor2;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable2;
  private static final Descriptors.Descriptor descriptor3;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable3;
  private static final Descriptors.Descriptor descriptor4;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable4;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable5;
  private static final Descriptors.Descriptor descriptor6;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable6;
  private static final Descriptors.Descriptor attributeListDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable attributeListAccessorTable;
  private static final Descriptors.Descriptor attributeDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable attributeAccessorTable;
  private static final Descriptors.Descriptor descriptor9;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable10;
  private static final Descriptors.Descriptor descriptor11;
  private static final Descriptors.Descriptor descriptor12;
  private static final Descriptors.Descriptor descriptor13;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable13;
  private static final Descriptors.Descriptor descriptor14;
  private static final Descriptors.Descriptor descriptor15;

  public interface ValueFieldOrBuilder extends MessageOrBuilder {
  }

  /**
   * A named value: field 1 is the name, field 2 the value.
   */
  public static final class Attribute extends
      GeneratedMessageV3 implements
      AttributeOrBuilder {

    private static final Attribute DEFAULT_INSTANCE = new Attribute();

    private static final s.b<Attribute>
        PARSER = new AbstractParser<Attribute>() {
      @Override
      public final Attribute parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new Attribute(input, extensionRegistry);
      }
    };

    private byte memoizedIsInitialized = -1;
    // Holds either a String or a ByteString
    private volatile Object name_;
    private ValueField value_;

    public static Attribute getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return EventMessage.attributeDescriptor;
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static s.b<Attribute> parser() {
      return PARSER;
    }

    @Override
    public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      // ensureFieldAccessorsInitialized binds the reflective accessors to these classes on first
      // use. Reflective calls such as setField depend on that.
      GeneratedMessageV3.FieldAccessorTable table = EventMessage.attributeAccessorTable;
      table.ensureFieldAccessorsInitialized(
          Attribute.class, Builder.class);
      return table;
    }

    @Override
    public final Message.Builder newBuilderForType(
        GeneratedMessageV3.BuilderParent parent) {
      return new Builder(parent);
    }

    @Override
    public final s.b<Attribute> getParserForType() {
      return PARSER;
    }

    @Override
    public final Attribute getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return unknownFields;
    }

    @Override
    public final void writeTo(CodedOutputStream output)
                        throws IOException {
      // The name is left out when it encodes to zero bytes and the value only when it was never
      // set. getSerializedSize must apply the same tests in the same order, or the sizes it
      // reports will not match the bytes written here.
      if (!getNameBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 1, name_);
      }
      if (value_ != null) {
        output.writeMessage(2, getValue());
      }
      unknownFields.writeTo(output);
    }

    public final String getName() {
      Object ref = name_;
      if (ref instanceof String) {
        return (String) ref;
      }
      // The decoded String replaces the bytes, so later calls skip the UTF-8 decoding.
      String s = ((ByteString) ref).toStringUtf8();
      name_ = s;
      return s;
    }

    public final ByteString getNameBytes() {
      Object ref = name_;
      if (ref instanceof String) {
        // The encoded bytes replace the String, so writeTo and getSerializedSize, which both call
        // this method, encode only once.
        ByteString b = ByteString.copyFromUtf8((String) ref);
        name_ = b;
        return b;
      }
      return (ByteString) ref;
    }

    public final ValueField getValue() {
      ValueField value = value_;
      return value == null ? ValueField.getDefaultInstance() : value;
    }

    @Override
    public final boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof Attribute)) {
        return super.equals(obj);
      }
      Attribute other = (Attribute) obj;

      // Presence is compared, not just the value. An unset value and a value set to the default
      // instance both return the same object from getValue, yet the two messages are unequal.
      boolean result = getName().equals(other.getName())
          && hasValue() == other.hasValue();
      if (hasValue()) {
        result = result && getValue().equals(other.getValue());
      }
      return result && unknownFields.equals(other.unknownFields);
    }

    public final boolean hasValue() {
      return value_ != null;
    }

    @Override
    public final int getSerializedSize() {
      // -1 marks a size not yet computed. The cache is sound only because a built message never
      // changes.
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }
      size = 0;
      if (!getNameBytes().isEmpty()) {
        size += GeneratedMessageV3.computeStringSize(1, name_);
      }
      if (value_ != null) {
        size += CodedOutputStream.computeMessageSize(2, getValue());
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public final Builder newBuilderForType() {
      return newBuilder();
    }

    @Override
    public final int hashCode() {
      // 0 marks a hash not yet computed. A message whose hash really is 0 recomputes it on every
      // call, which gives the same result each time.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      // The field numbers 1 and 2 are mixed in before each value, so a name and a value with equal
      // hashes still land in different places.
      hash = (37 * hash) + 1;
      hash = (53 * hash) + getName().hashCode();
      if (hasValue()) {
        hash = (37 * hash) + 2;
        hash = (53 * hash) + getValue().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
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
      // The message has no required fields, so this always ends up true and build() never throws.
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public final Builder toBuilder() {
      // The empty builder already equals the default instance, so the merge is skipped.
      if (this == DEFAULT_INSTANCE) {
        return new Builder();
      }
      Builder builder = new Builder();
      builder.mergeFrom(this);
      return builder;
    }

    private Attribute(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private Attribute() {
      name_ = "";
    }

    // Reads the fields from the stream, keeping fields it does not know as unknown fields
    private Attribute(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      Objects.requireNonNull(extensionRegistry);
      final UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // A tag of 0 means the input has no more bytes.
            case 0:
              done = true;
              break;
            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2 = 10). readStringRequireUtf8 rejects
            // bytes that are not valid UTF-8.
            case 10:
              name_ = input.readStringRequireUtf8();
              break;
            // Tag 18 is field 2 with wire type 2 (2 << 3 | 2 = 18). When field 2 appears more than
            // once, each later copy is merged into the earlier one rather than replacing it.
            case 18: {
              ValueField.Builder subBuilder = null;
              if (value_ != null) {
                subBuilder = value_.toBuilder();
              }
              value_ = input.readMessage(ValueField.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(value_);
                value_ = subBuilder.buildPartial();
              }
              break;
            }
            default: {
              // This returns false on an end-group tag, which ends this message. Every other
              // unrecognised field is kept so it can be written back out.
              if (!parseUnknownFieldProto3(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partly read message is attached so that callers can recover what was parsed before
        // the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(this);
      } finally {
        // This runs on failure too, so the partial message attached to the exception has its
        // unknown fields set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }

    static boolean alwaysUseFieldBuilders() {
      return false;
    }

    public static final class Builder extends
        GeneratedMessageV3.Builder implements
        AttributeOrBuilder {
      private SingleFieldBuilderV3<ValueField, ValueField.Builder, ValueFieldOrBuilder> valueBuilder_;
      private Object name_ = "";
      private ValueField value_ = null;

      @Override
      public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        GeneratedMessageV3.FieldAccessorTable table = EventMessage.attributeAccessorTable;
        table.ensureFieldAccessorsInitialized(
            Attribute.class, Builder.class);
        return table;
      }

      @Override
      public final Builder setField(Descriptors.FieldDescriptor field, Object value) {
        super.setField(field, value);
        return (Builder) this;
      }

      @Override
      public final Attribute build() {
        Attribute result = buildPartial();
        if (!result.isInitialized()) {
          throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public final Attribute buildPartial() {
        Attribute result = new Attribute(this);
        result.name_ = name_;
        // When a nested field builder exists it holds the current value, and value_ is not read.
        SingleFieldBuilderV3<ValueField, ValueField.Builder, ValueFieldOrBuilder> valueBuilder = this.valueBuilder_;
        if (valueBuilder == null) {
          result.value_ = value_;
        } else {
          result.value_ = valueBuilder.build();
        }
        onBuilt();
        return result;
      }

      @Override
      public final Builder clone() {
        return (Builder) super.clone();
      }

      @Override
      public final Attribute getDefaultInstanceForType() {
        return Attribute.getDefaultInstance();
      }

      public final Builder mergeFrom(Attribute other) {
        if (other == Attribute.getDefaultInstance()) {
          return this;
        }
        // An empty name in other leaves this name unchanged, so an empty name cannot be set by
        // merging.
        if (!other.getName().isEmpty()) {
          name_ = other.name_;
          onChanged();
        }
        if (other.hasValue()) {
          // The value is merged field by field into any value already present, not replaced.
          mergeValue(other.getValue());
        }
        mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      @Override
      public final Builder mergeFrom(Message other) {
        if (other instanceof Attribute) {
          mergeFrom((Attribute) other);
          return this;
        }
        super.mergeFrom(other);
        return this;
      }

      @Override
      public final Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
          throws IOException {
        Attribute parsedMessage = null;
        try {
          parsedMessage = (Attribute) Attribute.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // Whatever was parsed before the failure is still merged in the finally block, and then
          // the error is thrown. unwrapIOException rethrows the underlying IOException when there
          // is one.
          parsedMessage = (Attribute) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return (Builder) super.mergeUnknownFields(unknownFields);
      }

      public final Builder mergeValue(ValueField value) {
        SingleFieldBuilderV3<ValueField, ValueField.Builder, ValueFieldOrBuilder> valueBuilder = this.valueBuilder_;
        if (valueBuilder == null) {
          ValueField current = value_;
          if (current != null) {
            // The stored value is never changed in place. A new merged copy replaces it.
            ValueField.Builder builder = ValueField.newBuilder(current);
            builder.mergeFrom(value);
            value_ = builder.buildPartial();
          } else {
            // With nothing to merge into, the given message is stored by reference.
            value_ = value;
          }
          onChanged();
        } else {
          valueBuilder.mergeFrom(value);
        }
        return this;
      }

      @Override
      public final Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        super.addRepeatedField(field, value);
        return (Builder) this;
      }

      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        // The proto3 form is used, so the unknown fields given here are kept.
        super.setUnknownFieldsProto3(unknownFields);
        return (Builder) this;
      }

      @Override
      public final Descriptors.Descriptor getDescriptorForType() {
        return EventMessage.attributeDescriptor;
      }

      private Builder() {
        Attribute.alwaysUseFieldBuilders();
      }

      /**
       * This builder is nested under a parent, which is told about changes made through it.
       */
      private Builder(GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        Attribute.alwaysUseFieldBuilders();
      }
    }
  }

  public interface AttributeOrBuilder extends MessageOrBuilder {
  }

  /**
   * A list of attributes in field 1.
   */
  public static final class AttributeList extends
      GeneratedMessageV3 implements
      AttributeListOrBuilder {

    private static final AttributeList DEFAULT_INSTANCE = new AttributeList();

    private static final s.b<AttributeList>
        PARSER = new AbstractParser<AttributeList>() {
      @Override
      public final AttributeList parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new AttributeList(input, extensionRegistry);
      }
    };

    private byte memoizedIsInitialized = -1;
    private List<Attribute> attributes_;

    public static AttributeList getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return EventMessage.attributeListDescriptor;
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static s.b<AttributeList> parser() {
      return PARSER;
    }

    @Override
    public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      GeneratedMessageV3.FieldAccessorTable table = EventMessage.attributeListAccessorTable;
      table.ensureFieldAccessorsInitialized(
          AttributeList.class, Builder.class);
      return table;
    }

    @Override
    public final Message.Builder newBuilderForType(
        GeneratedMessageV3.BuilderParent parent) {
      return new Builder(parent);
    }

    @Override
    public final s.b<AttributeList> getParserForType() {
      return PARSER;
    }

    @Override
    public final AttributeList getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return unknownFields;
    }

    @Override
    public final void writeTo(CodedOutputStream output)
                        throws IOException {
      for (int i = 0; i < attributes_.size(); i++) {
        output.writeMessage(1, attributes_.get(i));
      }
      unknownFields.writeTo(output);
    }

    public final int getAttributeCount() {
      return attributes_.size();
    }

    /**
     * This returns the message's own list without copying it. Every list it can hold is either
     * unmodifiable or the empty list.
     */
    public final List<Attribute> getAttributesList() {
      return attributes_;
    }

    @Override
    public final boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof AttributeList)) {
        return super.equals(obj);
      }
      AttributeList other = (AttributeList) obj;

      return getAttributesList().equals(other.getAttributesList())
          && unknownFields.equals(other.unknownFields);
    }

    @Override
    public final Builder newBuilderForType() {
      return newBuilder();
    }

    @Override
    public final int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }
      size = 0;
      for (int i = 0; i < attributes_.size(); i++) {
        size += CodedOutputStream.computeMessageSize(1, attributes_.get(i));
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public final Builder toBuilder() {
      if (this == DEFAULT_INSTANCE) {
        return new Builder();
      }
      Builder builder = new Builder();
      builder.mergeFrom(this);
      return builder;
    }

    @Override
    public final int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      // An empty list adds nothing beyond the descriptor. This agrees with equals, because all
      // empty lists compare equal.
      if (getAttributeCount() > 0) {
        hash = (37 * hash) + 1;
        hash = (53 * hash) + getAttributesList().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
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

    private AttributeList(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private AttributeList() {
      attributes_ = Collections.emptyList();
    }

    // Reads the fields from the stream, keeping fields it does not know as unknown fields
    private AttributeList(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      Objects.requireNonNull(extensionRegistry);
      int mutable_bitField0_ = 0;
      final UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // The list is allocated only when the first element arrives. Until then it stays the
              // shared empty list set by the no-argument constructor.
              if (((mutable_bitField0_ & 0x00000001)
                         != 0x00000001)) {
                attributes_ = new ArrayList<Attribute>();
                mutable_bitField0_ |= 0x00000001;
              }
              attributes_.add(
                  input.readMessage(
                      Attribute.parser(), extensionRegistry));
              break;
            }
            default: {
              if (!parseUnknownFieldProto3(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(this);
      } finally {
        // Bit 0x1 is set only if a list was allocated. The list is wrapped even when parsing
        // fails, so neither the finished nor the partial message exposes a list that can be
        // changed.
        if (((mutable_bitField0_ & 0x00000001)
               != 0)) {
          attributes_ = Collections.unmodifiableList(attributes_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }

    static boolean alwaysUseFieldBuilders() {
      return false;
    }

    static boolean useFieldBuildersAfterMerge() {
      return false;
    }

    public static final class Builder extends
        GeneratedMessageV3.Builder implements
        AttributeListOrBuilder {
      /**
       * Bit 1 set means attributes_ is an ArrayList owned by this builder alone. When it is clear,
       * the list may be shared with a built message or with another message and must be copied
       * before any change.
       */
      private int bitField0_;
      private RepeatedFieldBuilderV3<Attribute, Attribute.Builder, AttributeOrBuilder> attributesBuilder_;
      private List<Attribute> attributes_ = Collections.emptyList();

      /**
       * alwaysUseFieldBuilders returns false, so the field builder is created only when first
       * asked for.
       */
      private void maybeForceBuilderInitialization() {
        if (AttributeList.alwaysUseFieldBuilders()) {
          getAttributesFieldBuilder();
        }
      }

      // Copies the shared list before it is changed
      private void ensureAttributesIsMutable() {
        if ((bitField0_ & 1) != 1) {
          attributes_ = new ArrayList<>(attributes_);
          bitField0_ |= 1;
        }
      }

      private RepeatedFieldBuilderV3<Attribute, Attribute.Builder, AttributeOrBuilder> getAttributesFieldBuilder() {
        if (attributesBuilder_ == null) {
          // The list goes to the field builder along with whether this builder owns it.
          // attributes_ is null from then on, so code must check attributesBuilder_ before reading
          // it.
          attributesBuilder_ = new RepeatedFieldBuilderV3<>(
              attributes_, (bitField0_ & 1) == 1, getParentForChildren(), isClean());
          attributes_ = null;
        }
        return attributesBuilder_;
      }

      @Override
      public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        GeneratedMessageV3.FieldAccessorTable table = EventMessage.attributeListAccessorTable;
        table.ensureFieldAccessorsInitialized(
            AttributeList.class, Builder.class);
        return table;
      }

      @Override
      public final Builder setField(Descriptors.FieldDescriptor field, Object value) {
        super.setField(field, value);
        return (Builder) this;
      }

      @Override
      public final AttributeList build() {
        AttributeList result = buildPartial();
        if (!result.isInitialized()) {
          throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public final AttributeList buildPartial() {
        AttributeList result = new AttributeList(this);
        RepeatedFieldBuilderV3<Attribute, Attribute.Builder, AttributeOrBuilder> attributesBuilder = this.attributesBuilder_;
        if (attributesBuilder == null) {
          // The list is wrapped and ownership is dropped, so a later change to this builder copies
          // the list instead of changing the message just built.
          if ((bitField0_ & 1) == 1) {
            attributes_ = Collections.unmodifiableList(attributes_);
            bitField0_ &= ~1;
          }
          result.attributes_ = attributes_;
        } else {
          result.attributes_ = attributesBuilder.build();
        }
        onBuilt();
        return result;
      }

      @Override
      public final Builder clone() {
        return (Builder) super.clone();
      }

      @Override
      public final AttributeList getDefaultInstanceForType() {
        return AttributeList.getDefaultInstance();
      }

      public final Builder mergeFrom(AttributeList other) {
        if (other == AttributeList.getDefaultInstance()) {
          return this;
        }
        if (attributesBuilder_ == null) {
          if (!other.attributes_.isEmpty()) {
            // When this list is empty, other's list is taken by reference. The ownership bit is
            // cleared, so any later addition copies it first.
            if (attributes_.isEmpty()) {
              attributes_ = other.attributes_;
              bitField0_ &= ~1;
            } else {
              ensureAttributesIsMutable();
              // Elements of other go after the existing ones, so the order from both messages is
              // kept.
              attributes_.addAll(other.attributes_);
            }
            onChanged();
          }
        } else if (!other.attributes_.isEmpty()) {
          // An empty field builder is dropped and the plain list of other is taken over, the same
          // as the branch above. useFieldBuildersAfterMerge returns false, so no new field builder
          // is created.
          if (attributesBuilder_.isEmpty()) {
            attributesBuilder_.dispose();
            attributesBuilder_ = null;
            attributes_ = other.attributes_;
            bitField0_ &= ~1;
            attributesBuilder_ = AttributeList.useFieldBuildersAfterMerge() ? getAttributesFieldBuilder() : null;
          } else {
            attributesBuilder_.addAllMessages(other.attributes_);
          }
        }
        mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      @Override
      public final Builder mergeFrom(Message other) {
        if (other instanceof AttributeList) {
          mergeFrom((AttributeList) other);
          return this;
        }
        super.mergeFrom(other);
        return this;
      }

      @Override
      public final Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
          throws IOException {
        AttributeList parsedMessage = null;
        try {
          parsedMessage = (AttributeList) AttributeList.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (AttributeList) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return (Builder) super.mergeUnknownFields(unknownFields);
      }

      @Override
      public final Descriptors.Descriptor getDescriptorForType() {
        return EventMessage.attributeListDescriptor;
      }

      @Override
      public final Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        super.addRepeatedField(field, value);
        return (Builder) this;
      }

      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        super.setUnknownFieldsProto3(unknownFields);
        return (Builder) this;
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
    }
  }

  public interface AttributeListOrBuilder extends MessageOrBuilder {
  }
}
