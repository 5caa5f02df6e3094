package com.crittercism.pblf;

import java.io.IOException;

public final class EventMessage {
    private static final Descriptors.Descriptor attributeMapListWrapperDescriptor;
    private static final Descriptors.Descriptor attributeListWrapperDescriptor;
    private static final GeneratedMessageV3.FieldAccessorTable uuidWrapperFieldAccessorTable;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable3;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable4;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable5;
    private static final Descriptors.Descriptor attributeDescriptorM;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable7;
    private static final Descriptors.Descriptor attributeDescriptor;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable8;
    private static final GeneratedMessageV3.FieldAccessorTable accessorTable10;
    private static final Descriptors.Descriptor attributeDescriptor2;
    private static final Descriptors.Descriptor eventDescriptor;

    public interface ValueFieldOrBuilder extends MessageOrBuilder {
    }

    /**
     * Holds at most one value at a time. fieldCase records which typed getter owns it, and 0 means
     * none is set.
     */
    public static final class ValueField extends GeneratedMessageV3 implements ValueFieldOrBuilder {
        private static final ValueField defaultInstance = new ValueField();
        /**
         * This must always agree with the runtime type of value, because every getter casts value
         * on the strength of this number alone.
         */
        private int fieldCase = 0;
        /**
         * -1 means not yet computed and 1 means initialized. Only 1 is ever stored here.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * A String or ByteString for cases 10 and 26, a boxed primitive for cases 11 to 15, a
         * ByteString for 17 and 18, and a message for the remaining cases.
         */
        private Object value;
        /**
         * The result is cached in memoizedHashCode, with 0 meaning not yet cached, so a hash that
         * works out to exactly 0 is recomputed on every call.
         */
        @Override
        public final int hashCode() {
            int cachedHash = this.memoizedHashCode;
            if (cachedHash != 0) {
                return cachedHash;
            }
            // 779 is 19 * 41. Each case then mixes in its field number before the value, so equal
            // payloads under different cases hash differently.
            int hash = getDescriptor().hashCode() + 779;
            switch (this.fieldCase) {
                case 10:
                    hash = (((hash * 37) + 10) * 53) + getStringValue().hashCode();
                    break;
                case 11:
                    hash = (((hash * 37) + 11) * 53) + getIntValue();
                    break;
                case 12:
                    hash = (((hash * 37) + 12) * 53) + Internal.hashLong(getLongValue());
                    break;
                case 13:
                    hash = (((hash * 37) + 13) * 53) + Float.floatToIntBits(getFloatValue());
                    break;
                case 14:
                    hash = (((hash * 37) + 14) * 53) + Internal.hashLong(Double.doubleToLongBits(getDoubleValue()));
                    break;
                case 15:
                    hash = (((hash * 37) + 15) * 53) + Internal.hashBoolean(getBoolValue());
                    break;
                case 16:
                    hash = (((hash * 37) + 16) * 53) + getDatetime().hashCode();
                    break;
                case 17:
                    hash = (((hash * 37) + 17) * 53) + getBytesValueAlt().hashCode();
                    break;
                case 18:
                    hash = (((hash * 37) + 18) * 53) + getBytesValue().hashCode();
                    break;
                case 19:
                    hash = (((hash * 37) + 19) * 53) + getStringSetValue().hashCode();
                    break;
                case 20:
                    hash = (((hash * 37) + 20) * 53) + getNumberSetValue().hashCode();
                    break;
                case 21:
                    hash = (((hash * 37) + 21) * 53) + getStringList().hashCode();
                    break;
                case 22:
                    hash = (((hash * 37) + 22) * 53) + getNumberList().hashCode();
                    break;
                case 23:
                    hash = (((hash * 37) + 23) * 53) + getUuid().hashCode();
                    break;
                case 24:
                    hash = (((hash * 37) + 24) * 53) + getAttributeListValue().hashCode();
                    break;
                case 25:
                    hash = (((hash * 37) + 25) * 53) + getAttributeMapListValue().hashCode();
                    break;
                case 26:
                    hash = (((hash * 37) + 26) * 53) + getStringValue2().hashCode();
                    break;
            }
            // Unknown fields are mixed in last, so two messages that differ only in fields this
            // class does not know still hash differently.
            int hash2 = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash2;
            return hash2;
        }

        /**
         * Returns "" unless case 10 is set. A ByteString is decoded as UTF-8 once, and the decoded
         * String replaces it so later calls skip the decoding.
         */
        public final String getStringValue() {
            Object ref;
            if (this.fieldCase == 10) {
                ref = this.value;
            } else {
                ref = "";
            }
            if (ref instanceof ByteString) {
                String s = ((ByteString) ref).toStringUtf8();
                if (this.fieldCase == 10) {
                    this.value = s;
                }
                return s;
            }
            return (String) ref;
        }

        /**
         * Like every typed getter here, this returns the type's default value when a different
         * case, or none, is set.
         */
        public final boolean getBoolValue() {
            if (this.fieldCase == 15) {
                return ((Boolean) this.value).booleanValue();
            }
            return false;
        }

        /**
         * No field of this message is required, so the first call always records 1 and returns
         * true.
         */
        @Override
        public final boolean isInitialized() {
            byte b = (byte) this.memoizedIsInitialized;
            if (b == 1) {
                return true;
            }
            if (b == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        public final Timestamp getDatetime() {
            if (this.fieldCase == 16) {
                return (Timestamp) this.value;
            }
            return Timestamp.getDefaultInstance();
        }

        public final double getDoubleValue() {
            if (this.fieldCase == 14) {
                return ((Double) this.value).doubleValue();
            }
            return 0.0d;
        }

        public final float getFloatValue() {
            if (this.fieldCase == 13) {
                return ((Float) this.value).floatValue();
            }
            return 0.0f;
        }

        public final int getIntValue() {
            if (this.fieldCase == 11) {
                return ((Integer) this.value).intValue();
            }
            return 0;
        }

        public final long getLongValue() {
            if (this.fieldCase == 12) {
                return ((Long) this.value).longValue();
            }
            return 0;
        }

        public final NumberListWrapper getNumberList() {
            if (this.fieldCase == 22) {
                return (NumberListWrapper) this.value;
            }
            return NumberListWrapper.getDefaultInstance();
        }

        public final StringListWrapper getStringList() {
            if (this.fieldCase == 21) {
                return (StringListWrapper) this.value;
            }
            return StringListWrapper.getDefaultInstance();
        }

        public final String getStringValue2() {
            Object ref;
            if (this.fieldCase == 26) {
                ref = this.value;
            } else {
                ref = "";
            }
            if (ref instanceof ByteString) {
                String s = ((ByteString) ref).toStringUtf8();
                if (this.fieldCase == 26) {
                    this.value = s;
                }
                return s;
            }
            return (String) ref;
        }

        public final FieldTypeCase getFieldTypeCase() {
            return FieldTypeCase.forNumber(this.fieldCase);
        }

        public final UUIDWrapper getUuid() {
            if (this.fieldCase == 23) {
                return (UUIDWrapper) this.value;
            }
            return UUIDWrapper.getDefaultInstance();
        }

        @Override
        public final Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public final Builder toBuilder() {
            // The default instance has nothing to copy, so it gets a fresh builder without a
            // merge.
            if (this == defaultInstance) {
                return new Builder((byte) 0);
            }
            Builder builder = new Builder((byte) 0);
            builder.mergeFromValueField(this);
            return builder;
        }

        // The extra byte parameter only distinguishes this constructor from the private one.
        ValueField(GeneratedMessageV3.Builder builder, byte ignored) {
            this(builder);
        }

        private ValueField(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private ValueField() {
        }

        // Reads fields from the wire until tag 0 or a tag that cannot be kept as an unknown field.
        private ValueField(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            // A null registry is rejected before any input is read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            // Tags this class does not recognise are collected here and attached to the message
            // once reading stops.
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.a();
                        AttributeMapListWrapper.Builder builder = null;
                        AttributeListWrapper.Builder builder2 = null;
                        UUIDWrapper.Builder builder3 = null;
                        NumberListWrapper.Builder builder4 = null;
                        StringListWrapper.Builder builder5 = null;
                        NumberSetWrapper.Builder builder6 = null;
                        StringSetWrapper.Builder builder7 = null;
                        Timestamp.Builder builder8 = null;
                        // A tag is the field number shifted left by 3, OR'd with the wire type.
                        // For example, 82 is 10 << 3 | 2 (length-delimited), 109 is 13 << 3 | 5
                        // (fixed32), 113 is 14 << 3 | 1 (fixed64), and 88 is 11 << 3 | 0 (varint).
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // For scalar and string cases, a later occurrence simply replaces
                            // whatever case was set before, so the last value on the wire wins.
                            case 82: {
                                String s = input.w();
                                this.fieldCase = 10;
                                this.value = s;
                                break;
                            }
                            case 88:
                                this.fieldCase = 11;
                                this.value = Integer.valueOf(input.r());
                                break;
                            case 96:
                                this.fieldCase = 12;
                                this.value = Long.valueOf(input.q());
                                break;
                            case 109:
                                this.fieldCase = 13;
                                this.value = Float.valueOf(input.readFloat());
                                break;
                            case 113:
                                this.fieldCase = 14;
                                this.value = Double.valueOf(input.readDouble());
                                break;
                            case 120:
                                this.fieldCase = 15;
                                this.value = Boolean.valueOf(input.u());
                                break;
                            // If the same message case was already set, the newly read message is
                            // merged into the existing one rather than replacing it. This follows
                            // the protobuf rule for repeated occurrences of a message field.
                            case 130:
                                if (this.fieldCase == 16) {
                                    // The builder must be taken before value is overwritten on the
                                    // next line, otherwise the earlier message would be lost.
                                    builder8 = ((Timestamp) this.value).toBuilder();
                                }
                                // value and fieldCase are only changed after the read succeeds. If
                                // it throws, the pair still describes the same case as before.
                                this.value = input.readMessage(Timestamp.parser(), extensionRegistry);
                                if (builder8 != null) {
                                    builder8.mergeFrom((Timestamp) this.value);
                                    this.value = builder8.buildPartial();
                                }
                                // fieldCase is set last, so if a read throws while a different
                                // case is stored, the old case number and its value stay in
                                // agreement.
                                this.fieldCase = 16;
                                break;
                            case 138:
                                this.fieldCase = 17;
                                this.value = input.readBytes();
                                break;
                            case 146:
                                this.fieldCase = 18;
                                this.value = input.readBytes();
                                break;
                            case 154:
                                if (this.fieldCase == 19) {
                                    builder7 = ((StringSetWrapper) this.value).toBuilder();
                                }
                                this.value = input.readMessage(StringSetWrapper.parser(), extensionRegistry);
                                if (builder7 != null) {
                                    builder7.mergeFrom((StringSetWrapper) this.value);
                                    this.value = builder7.buildPartial();
                                }
                                this.fieldCase = 19;
                                break;
                            case 162:
                                if (this.fieldCase == 20) {
                                    builder6 = ((NumberSetWrapper) this.value).toBuilder();
                                }
                                this.value = input.readMessage(NumberSetWrapper.parser(), extensionRegistry);
                                if (builder6 != null) {
                                    builder6.mergeFrom((NumberSetWrapper) this.value);
                                    this.value = builder6.buildPartial();
                                }
                                this.fieldCase = 20;
                                break;
                            case 170:
                                if (this.fieldCase == 21) {
                                    builder5 = ((StringListWrapper) this.value).toBuilder();
                                }
                                this.value = input.readMessage(StringListWrapper.parser(), extensionRegistry);
                                if (builder5 != null) {
                                    builder5.mergeFrom((StringListWrapper) this.value);
                                    this.value = builder5.buildPartial();
                                }
                                this.fieldCase = 21;
                                break;
                            case 178:
                                if (this.fieldCase == 22) {
                                    builder4 = ((NumberListWrapper) this.value).toBuilder();
                                }
                                this.value = input.readMessage(NumberListWrapper.parser(), extensionRegistry);
                                if (builder4 != null) {
                                    builder4.mergeFrom((NumberListWrapper) this.value);
                                    this.value = builder4.buildPartial();
                                }
                                this.fieldCase = 22;
                                break;
                            case 186:
                                if (this.fieldCase == 23) {
                                    builder3 = ((UUIDWrapper) this.value).toBuilder();
                                }
                                this.value = input.readMessage(UUIDWrapper.parser(), extensionRegistry);
                                if (builder3 != null) {
                                    builder3.mergeFrom((UUIDWrapper) this.value);
                                    this.value = builder3.buildPartial();
                                }
                                this.fieldCase = 23;
                                break;
                            case 194:
                                if (this.fieldCase == 24) {
                                    builder2 = ((AttributeListWrapper) this.value).toBuilder();
                                }
                                this.value = input.readMessage(AttributeListWrapper.parser(), extensionRegistry);
                                if (builder2 != null) {
                                    builder2.mergeFrom((AttributeListWrapper) this.value);
                                    this.value = builder2.buildPartial();
                                }
                                this.fieldCase = 24;
                                break;
                            case 202:
                                if (this.fieldCase == 25) {
                                    builder = ((AttributeMapListWrapper) this.value).toBuilder();
                                }
                                this.value = input.readMessage(AttributeMapListWrapper.parser(), extensionRegistry);
                                if (builder != null) {
                                    builder.mergeFrom((AttributeMapListWrapper) this.value);
                                    this.value = builder.buildPartial();
                                }
                                this.fieldCase = 25;
                                break;
                            case 210: {
                                String s = input.w();
                                this.fieldCase = 26;
                                this.value = s;
                                break;
                            }
                            default:
                                // When this returns false, reading ends just as it does for tag 0.
                                if (L(input, unknownFields, extensionRegistry, tag)) {
                                    break;
                                } else {
                                    done = true;
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Attaching the partly built message lets a caller inspect whatever was
                        // read before the failure.
                        e.unfinishedMessage = this;
                        throw e;
                    } catch (IOException e2) {
                        // Plain I/O failures are rethrown as InvalidProtocolBufferException so
                        // callers only need to handle one exception type. The partial message is
                        // attached in the same way.
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e2);
                        wrapped.unfinishedMessage = this;
                        throw wrapped;
                    }
                } catch (Throwable e3) {
                    // On any failure the unknown fields and extensions are still finished, so the
                    // partial message attached to the exception is in a usable state.
                    this.unknownFields = unknownFields.p();
                    makeExtensionsImmutable();
                    throw e3;
                }
            }
            // The same finishing steps run on normal completion, after tag 0 or an unkeepable tag.
            this.unknownFields = unknownFields.p();
            makeExtensionsImmutable();
        }
    }
}
