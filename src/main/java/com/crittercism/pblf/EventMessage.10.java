package com.crittercism.pblf;

import java.io.IOException;
import java.util.Objects;

public final class EventMessage {
    // Descriptors and field accessor tables of this file's message types.
    private static Descriptors.FileDescriptor fileDescriptor;
    private static final Descriptors.Descriptor descriptor0;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable0;
    private static final Descriptors.Descriptor descriptor1;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable1;
    private static final Descriptors.Descriptor descriptor2;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable2;
    private static final Descriptors.Descriptor descriptor3;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable3;
    private static final Descriptors.Descriptor descriptor4;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable4;
    private static final Descriptors.Descriptor descriptor5;
    private static final Descriptors.Descriptor descriptor6;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable6;
    private static final Descriptors.Descriptor descriptor7;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable7;
    private static final Descriptors.Descriptor descriptor8;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable8;
    private static final Descriptors.Descriptor descriptor9;
    private static final Descriptors.Descriptor descriptor10;
    private static final Descriptors.Descriptor descriptor11;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable11;
    private static final Descriptors.Descriptor descriptor12;
    private static final Descriptors.Descriptor descriptor13;

    /**
     * Message holding a single repeated string field (field number 1).
     */
    public static final class StringListWrapper extends GeneratedMessageV3 implements StringListWrapperOrBuilder {
        private StringListWrapper(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * The parsing constructor also starts from this state through this(), so a message with no
         * field-1 tags keeps the shared empty list.
         */
        private StringListWrapper() {
            values = LazyStringArrayList.EMPTY;
        }

        public static Descriptors.Descriptor getDescriptor() {
            return EventMessage.descriptor0;
        }

        private StringListWrapper(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            // A null registry fails here, before any input is read.
            Objects.requireNonNull(extensionRegistry);
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownBuilder = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            // A false return ends the loop as if the input had ended. The position
                            // of the default case among the others has no effect in Java.
                            if (!parseUnknownFieldProto3(input, unknownBuilder, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // field 1, length-delimited
                        case 10: {
                            // Tag 10 is (1 << 3) | 2, field 1 with wire type 2. A string that is
                            // not valid UTF-8 throws InvalidProtocolBufferException here instead
                            // of being stored.
                            String s = input.readStringRequireUtf8();
                            // The first element replaces the shared empty list, so
                            // LazyStringArrayList.EMPTY is never written to. Bit 1 records that
                            // values is now a fresh list owned by this message.
                            if (!((mutable_bitField0_ & 1) == 1)) {
                                values = new LazyStringArrayList();
                                mutable_bitField0_ |= 1;
                            }
                            values.add(s);
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The fields read before the error stay reachable through the exception.
                // Builder.mergeFrom uses them to keep partial data.
                e.setUnfinishedMessage(this);
                throw e;
            } catch (IOException e) {
                // Plain I/O errors are wrapped, so this constructor throws only
                // InvalidProtocolBufferException.
                InvalidProtocolBufferException exception = new InvalidProtocolBufferException(e);
                exception.setUnfinishedMessage(this);
                throw exception;
            } finally {
                // This runs on failure too, so the unfinished message attached to the exception
                // also gets a read-only list and its unknown fields.
                if ((mutable_bitField0_ & 1) == 1) {
                    values = values.getUnmodifiableView();
                }
                unknownFields = unknownBuilder.build();
                makeExtensionsImmutable();
            }
        }

        @Override
        public FieldAccessorTable internalGetFieldAccessorTable() {
            return EventMessage.accessorTable0.ensureFieldAccessorsInitialized(StringListWrapper.class, Builder.class);
        }

        private LazyStringList values;

        public ProtocolStringList getValuesList() {
            return values;
        }

        public int getValuesCount() {
            return values.size();
        }

        /**
         * -1 means unknown, 1 means true, 0 means false. There are no required fields, so the
         * first call always stores 1.
         */
        private byte memoizedIsInitialized = -1;

        @Override
        public boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            for (int i = 0; i < values.size(); i++) {
                // getRaw passes each element in its stored form, String or ByteString, without
                // converting it first.
                GeneratedMessageV3.writeString(output, 1, values.getRaw(i));
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            // -1 means the size has not been computed yet. The cached value is reused afterwards,
            // so the fields must not change once the size is asked for.
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            {
                int dataSize = 0;
                for (int i = 0; i < values.size(); i++) {
                    dataSize += GeneratedMessageV3.computeStringSizeNoTag(values.getRaw(i));
                }
                size += dataSize;
                // Tag 10 fits in one byte, so each element adds one tag byte. For ["ab", "c"]:
                // (1+2) + (1+1) = 5 data bytes, plus 2 tag bytes, gives 7.
                size += 1 * getValuesList().size();
            }
            size += unknownFields.getSerializedSize();
            return memoizedSize = size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            // Objects of other types are compared by the base class instead of by field.
            if (!(obj instanceof StringListWrapper)) {
                return super.equals(obj);
            }
            StringListWrapper other = (StringListWrapper) obj;

            if (!getValuesList().equals(other.getValuesList())) return false;
            if (!unknownFields.equals(other.unknownFields)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // 0 means the hash has not been computed yet. A hash that really comes out as 0 is
            // therefore recomputed on every call.
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            // An empty list adds nothing to the hash, so all empty wrappers with equal unknown
            // fields hash alike.
            if (getValuesCount() > 0) {
                hash = (37 * hash) + 1;
                hash = (53 * hash) + getValuesList().hashCode();
            }
            hash = (29 * hash) + unknownFields.hashCode();
            return memoizedHashCode = hash;
        }

        public static StringListWrapper getDefaultInstance() {
            return defaultInstance;
        }

        private static final StringListWrapper defaultInstance = new StringListWrapper();

        @Override
        public StringListWrapper getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        public static Builder newBuilder() {
            return defaultInstance.toBuilder();
        }

        public static Builder newBuilderFrom(StringListWrapper prototype) {
            return defaultInstance.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public Builder toBuilder() {
            // The default instance has nothing to copy, so it gets a plain new Builder and skips
            // the merge.
            return this == defaultInstance ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Message.Builder newBuilderForType(BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static final class Builder extends GeneratedMessageV3.Builder implements StringListWrapperOrBuilder {
            @Override
            public FieldAccessorTable internalGetFieldAccessorTable() {
                return EventMessage.accessorTable0.ensureFieldAccessorsInitialized(StringListWrapper.class, Builder.class);
            }

            private Builder(BuilderParent parent) {
                super(parent);
            }

            private Builder() {

            }

            private int bitField0;

            private LazyStringList values = LazyStringArrayList.EMPTY;
            /**
             * values may be the shared EMPTY list or a list taken from a built message. It is
             * copied once, before the first write, and bit 1 marks that the builder owns the copy.
             */
            private void ensureValuesIsMutable() {
                if ((bitField0 & 1) != 1) {
                    values = new LazyStringArrayList(values);
                    bitField0 |= 1;
                }
            }

            public Builder addAllValues(Iterable<String> values) {
                ensureValuesIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.values);
                onChanged();
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return EventMessage.descriptor0;
            }

            @Override
            public StringListWrapper build() {
                StringListWrapper result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public StringListWrapper buildPartial() {
                StringListWrapper result = new StringListWrapper(this);
                if ((bitField0 & 1) == 1) {
                    // The built message gets a read-only view, and bit 1 is cleared. The next add
                    // in this builder then copies the list instead of changing the built message.
                    values = values.getUnmodifiableView();
                    bitField0 &= ~1;
                }
                result.values = values;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof StringListWrapper) {
                    return mergeFrom((StringListWrapper) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(StringListWrapper other) {
                // Merging the default instance changes nothing and fires no change notification.
                if (other == StringListWrapper.getDefaultInstance()) return this;
                if (!other.values.isEmpty()) {
                    // An empty builder adopts the other message's list without copying. The
                    // cleared bit makes the next write copy it first.
                    if (values.isEmpty()) {
                        values = other.values;
                        bitField0 = (bitField0 & ~1);
                    } else {
                        ensureValuesIsMutable();
                        values.addAll(other.values);
                    }
                    onChanged();
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                StringListWrapper parsedMessage = null;
                try {
                    parsedMessage = StringListWrapper.parser.c(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // The partly parsed message is merged in the finally block before the error
                    // propagates. The builder therefore keeps every field read before the failure.
                    parsedMessage = (StringListWrapper) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFieldsProto3(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }


            @Override
            public StringListWrapper getDefaultInstanceForType() {
                return StringListWrapper.getDefaultInstance();
            }
        }


        public static s.b<StringListWrapper> parser() {
            return parser;
        }

        private static final s.b<StringListWrapper> parser = new com.crittercism.pblf.c() {
            @Override
            public StringListWrapper c(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                // Each parse builds a new message directly from the stream.
                return new StringListWrapper(input, extensionRegistry);
            }
        };

        @Override
        public s.b<StringListWrapper> a() {
            return parser;
        }

    }

    public interface StringListWrapperOrBuilder extends MessageOrBuilder {

    }

    public enum OperationType implements al {
        UNKNOWN_OPERATION(0),
        DEPRECATED_INSERT(1),
        DEPRECATED_UPDATE(2),
        DELETE(3),
        PATCH(4),
        POST(5),
        PUT(6),
        INTEGRATION_AW_DEVICE_DELETE(7),
        UNRECOGNIZED(-1);

        private final int number;

        static {
            values();
        }

        private OperationType(int value) {
            this.number = value;
        }

        /**
         * @return The number associated with this enum.
         */
        @Override
        public final int getNumber() {
            // -1 is never returned. Asking UNRECOGNIZED for its number always throws.
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return this.number;
        }
    }

}
