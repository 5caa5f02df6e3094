package com.crittercism.pblf;

import java.io.IOException;
import java.util.Objects;

/**
 * Outer holder for the generated event message types; each descriptor and accessor table below is
 * shared by every instance of its message type.
 */
public final class EventMessage {
    private static k.g_2 fileDescriptor;
    private static final k.a firstDescriptor;
    private static final t.f_2 firstAccessorTable;
    private static final k.a secondDescriptor;
    private static final t.f_2 secondAccessorTable;
    private static final k.a thirdDescriptor;
    private static final t.f_2 thirdAccessorTable;
    private static final k.a fourthDescriptor;
    private static final t.f_2 fourthAccessorTable;
    private static final k.a valueFieldDescriptor;
    private static final t.f_2 accessorTable5;
    private static final k.a sixthDescriptor;
    private static final t.f_2 sixthAccessorTable;
    private static final k.a seventhDescriptor;
    private static final t.f_2 seventhAccessorTable;
    private static final k.a eighthDescriptor;
    private static final t.f_2 eighthAccessorTable;
    private static final k.a ninthDescriptor;
    private static final t.f_2 ninthAccessorTable;
    private static final k.a tenthDescriptor;
    private static final t.f_2 tenthAccessorTable;
    private static final k.a eleventhDescriptor;

    /**
     * Marker interfaces for the nested wrapper types, used as the third type argument of the
     * Builder's nested-builder fields.
     */
    public interface AttributeMapListWrapperOrBuilder extends ah {}

    public interface AttributeListWrapperOrBuilder extends ah {}

    public interface NumberSetWrapperOrBuilder extends ah {}

    public interface StringSetWrapperOrBuilder extends ah {}

    public interface UUIDWrapperOrBuilder extends ah {}

    public interface NumberListWrapperOrBuilder extends ah {}

    public interface StringListWrapperOrBuilder extends ah {}

    /**
     * Message holding a single value whose kind is chosen by a oneof; value is read according to
     * fieldCase.
     */
    public static final class ValueField extends t implements ValueFieldOrBuilder {
        private static final ValueField defaultInstance = new ValueField();
        // Reads a ValueField from a coded input stream.
        private static final s.b<ValueField> PARSER = new com.crittercism.pblf.c() {
            @Override
            public final Object c(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
                return new ValueField(input, extensionRegistry, (byte) 0);
            }
        };
        /**
         * Oneof case number that decides how value is read; 0 means no member is set.
         */
        private int fieldCase = 0;
        private byte memoizedIsInitialized = -1;
        /**
         * Holds the one active oneof member, for example a boxed Integer when fieldCase is 11 or a
         * Timestamp when it is 16.
         */
        private Object value;

        // Which member of the field type oneof is set, keyed by its field number.
        public enum FieldTypeCase implements u.a {
            FIELDSTRING(10),
            FIELDINTEGER(11),
            FIELDLONG(12),
            FIELDFLOAT(13),
            FIELDDOUBLE(14),
            FIELDBOOLEAN(15),
            FIELDDATETIME(16),
            DEPRECATEDFIELDBYTE(17),
            DEPRECATEDFIELDBINARY(18),
            DEPRECATEDFIELDSTRINGSET(19),
            DEPRECATEDFIELDNUMBERSET(20),
            FIELDSTRINGLIST(21),
            FIELDNUMBERLIST(22),
            FIELDUUID(23),
            FIELDATTRIBUTELISTWRAPPER(24),
            FIELDATTRIBUTEMAPLIST(25),
            FIELDTEXT(26),
            FIELDTYPE_NOT_SET(0);

            private final int number;

            FieldTypeCase(int fieldNumber) {
                this.number = fieldNumber;
            }

            /**
             * Returns null for any number without a member (for example 5 or 27), so callers must
             * null-check before switching on the result.
             */
            public static FieldTypeCase forNumber(int number) {
                switch (number) {
                    case 0:
                        return FIELDTYPE_NOT_SET;
                    case 10:
                        return FIELDSTRING;
                    case 11:
                        return FIELDINTEGER;
                    case 12:
                        return FIELDLONG;
                    case 13:
                        return FIELDFLOAT;
                    case 14:
                        return FIELDDOUBLE;
                    case 15:
                        return FIELDBOOLEAN;
                    case 16:
                        return FIELDDATETIME;
                    case 17:
                        return DEPRECATEDFIELDBYTE;
                    case 18:
                        return DEPRECATEDFIELDBINARY;
                    case 19:
                        return DEPRECATEDFIELDSTRINGSET;
                    case 20:
                        return DEPRECATEDFIELDNUMBERSET;
                    case 21:
                        return FIELDSTRINGLIST;
                    case 22:
                        return FIELDNUMBERLIST;
                    case 23:
                        return FIELDUUID;
                    case 24:
                        return FIELDATTRIBUTELISTWRAPPER;
                    case 25:
                        return FIELDATTRIBUTEMAPLIST;
                    case 26:
                        return FIELDTEXT;
                    default:
                        return null;
                }
            }

            @Override
            public final int getNumber() {
                return this.number;
            }
        }

        /**
         * Builder keeps a single value slot plus one optional nested builder per message-typed
         * member; for those members the nested builder, when present, takes precedence over value.
         */
        public static final class Builder extends t.a implements ValueFieldOrBuilder {
            private Object value;
            private ap<Timestamp, Timestamp.Builder, com.crittercism.pblf.j.a.c> timestampFieldBuilder;
            private ap<StringSetWrapper, StringSetWrapper.Builder, StringSetWrapperOrBuilder> stringSetFieldBuilder;
            private ap<NumberSetWrapper, NumberSetWrapper.Builder, NumberSetWrapperOrBuilder> numberSetFieldBuilder;
            private ap<StringListWrapper, StringListWrapper.Builder, StringListWrapperOrBuilder> stringListFieldBuilder;
            private ap<NumberListWrapper, NumberListWrapper.Builder, NumberListWrapperOrBuilder> numberListFieldBuilder;
            private ap<UUIDWrapper, UUIDWrapper.Builder, UUIDWrapperOrBuilder> uuidFieldBuilder;
            private ap<AttributeListWrapper, AttributeListWrapper.Builder, AttributeListWrapperOrBuilder> attributeListFieldBuilder;
            private ap<AttributeMapListWrapper, AttributeMapListWrapper.Builder, AttributeMapListWrapperOrBuilder> attributeMapListFieldBuilder;
            private int fieldTypeCase = 0;

            /**
             * The byte parameter only tells this overload apart from the private no-arg
             * constructor.
             */
            Builder(byte unused) {
                this();
            }

            @Override
            public final t.f_2 N() {
                // Returns the shared accessor table for ValueField after passing it the message
                // and builder classes.
                t.f_2 table = EventMessage.accessorTable5;
                table.c(ValueField.class, Builder.class);
                return table;
            }

            @Override
            public final t.a Q_2(aw unknownFields) {
                return B(unknownFields);
            }

            @Override
            public final t.a R_2(k.f_2 field, Object fieldValue) {
                return A(field, fieldValue);
            }

            @Override
            public final t.a S_2(aw unknownFields) {
                return G(unknownFields);
            }

            @Override
            public final Builder E_2(k.f_2 field, Object fieldValue) {
                super.E_2(field, fieldValue);
                return this;
            }

            /**
             * Same as buildPartial, but throws when the result is not initialized instead of
             * returning it.
             */
            @Override
            public final ValueField build() {
                ValueField result = buildPartial();
                if (!result.isInitialized()) {
                    throw com.crittercism.pblf.a.a_2.p(result);
                }
                return result;
            }

            /**
             * Only the member named by fieldTypeCase is copied, so a value left over from a
             * previously set member never reaches the result.
             */
            @Override
            public final ValueField buildPartial() {
                // With fieldTypeCase 0 no branch matches and the result keeps no value, only the
                // case number 0.
                ValueField result = new ValueField(this, (byte)0);
                if (this.fieldTypeCase == 10) {
                    result.value = this.value;
                }
                if (this.fieldTypeCase == 11) {
                    result.value = this.value;
                }
                if (this.fieldTypeCase == 12) {
                    result.value = this.value;
                }
                if (this.fieldTypeCase == 13) {
                    result.value = this.value;
                }
                if (this.fieldTypeCase == 14) {
                    result.value = this.value;
                }
                if (this.fieldTypeCase == 15) {
                    result.value = this.value;
                }
                if (this.fieldTypeCase == 16) {
                    // Message-typed members read from their nested builder when one exists,
                    // otherwise from the stored value; the same pattern repeats for cases 19 to
                    // 25.
                    ap<Timestamp, Timestamp.Builder, com.crittercism.pblf.j.a.c> timestampBuilder = this.timestampFieldBuilder;
                    if (timestampBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = timestampBuilder.h();
                    }
                }
                if (this.fieldTypeCase == 17) {
                    result.value = this.value;
                }
                if (this.fieldTypeCase == 18) {
                    result.value = this.value;
                }
                if (this.fieldTypeCase == 19) {
                    ap<StringSetWrapper, StringSetWrapper.Builder, StringSetWrapperOrBuilder> stringSetBuilder = this.stringSetFieldBuilder;
                    if (stringSetBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = stringSetBuilder.h();
                    }
                }
                if (this.fieldTypeCase == 20) {
                    ap<NumberSetWrapper, NumberSetWrapper.Builder, NumberSetWrapperOrBuilder> numberSetBuilder = this.numberSetFieldBuilder;
                    if (numberSetBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = numberSetBuilder.h();
                    }
                }
                if (this.fieldTypeCase == 21) {
                    ap<StringListWrapper, StringListWrapper.Builder, StringListWrapperOrBuilder> stringListBuilder = this.stringListFieldBuilder;
                    if (stringListBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = stringListBuilder.h();
                    }
                }
                if (this.fieldTypeCase == 22) {
                    ap<NumberListWrapper, NumberListWrapper.Builder, NumberListWrapperOrBuilder> numberListBuilder = this.numberListFieldBuilder;
                    if (numberListBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = numberListBuilder.h();
                    }
                }
                if (this.fieldTypeCase == 23) {
                    ap<UUIDWrapper, UUIDWrapper.Builder, UUIDWrapperOrBuilder> uuidBuilder = this.uuidFieldBuilder;
                    if (uuidBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = uuidBuilder.h();
                    }
                }
                if (this.fieldTypeCase == 24) {
                    ap<AttributeListWrapper, AttributeListWrapper.Builder, AttributeListWrapperOrBuilder> attributeListBuilder = this.attributeListFieldBuilder;
                    if (attributeListBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = attributeListBuilder.h();
                    }
                }
                if (this.fieldTypeCase == 25) {
                    ap<AttributeMapListWrapper, AttributeMapListWrapper.Builder, AttributeMapListWrapperOrBuilder> attributeMapListBuilder = this.attributeMapListFieldBuilder;
                    if (attributeMapListBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = attributeMapListBuilder.h();
                    }
                }
                if (this.fieldTypeCase == 26) {
                    result.value = this.value;
                }
                // The case number is copied last, after value, so the result's value and case
                // always refer to the same member.
                result.fieldCase = this.fieldTypeCase;
                I();
                return result;
            }

            @Override
            public final Builder clone() {
                return (Builder) super.clone();
            }

            public final ValueField getDefaultInstance() {
                return ValueField.getDefaultInstance();
            }

            /**
             * Merging into a different member, or into a default instance, replaces the value
             * outright; only when the number set is already active and non-default are the two
             * merged field by field.
             */
            public final Builder mergeDeprecatedNumberSet(NumberSetWrapper numberSet) {
                ap<NumberSetWrapper, NumberSetWrapper.Builder, NumberSetWrapperOrBuilder> numberSetBuilder = this.numberSetFieldBuilder;
                if (numberSetBuilder == null) {
                    if (this.fieldTypeCase != 20 || this.value == NumberSetWrapper.getDefaultInstance()) {
                        this.value = numberSet;
                    } else {
                        // The merge works on a copy built from the current value, so the
                        // previously stored instance is not modified.
                        NumberSetWrapper.Builder builder = NumberSetWrapper.newBuilder((NumberSetWrapper) this.value);
                        builder.mergeFrom(numberSet);
                        this.value = builder.buildPartial();
                    }
                    K();
                } else {
                    // The nested builder path only combines with the existing content when this
                    // member is already the active one.
                    if (this.fieldTypeCase == 20) {
                        numberSetBuilder.g(numberSet);
                    }
                    this.numberSetFieldBuilder.e(numberSet);
                }
                // The case switches to 20 in every path, dropping whatever member was set before.
                this.fieldTypeCase = 20;
                return this;
            }

            /**
             * Same rules as mergeDeprecatedNumberSet, for member 19.
             */
            public final Builder mergeDeprecatedStringSet(StringSetWrapper stringSet) {
                ap<StringSetWrapper, StringSetWrapper.Builder, StringSetWrapperOrBuilder> stringSetBuilder = this.stringSetFieldBuilder;
                if (stringSetBuilder == null) {
                    if (this.fieldTypeCase != 19 || this.value == StringSetWrapper.getDefaultInstance()) {
                        this.value = stringSet;
                    } else {
                        StringSetWrapper.Builder builder = StringSetWrapper.newBuilder((StringSetWrapper) this.value);
                        builder.mergeFrom(stringSet);
                        this.value = builder.buildPartial();
                    }
                    K();
                } else {
                    if (this.fieldTypeCase == 19) {
                        stringSetBuilder.g(stringSet);
                    }
                    this.stringSetFieldBuilder.e(stringSet);
                }
                this.fieldTypeCase = 19;
                return this;
            }

            /**
             * Same rules as mergeDeprecatedNumberSet, for member 24.
             */
            public final Builder mergeAttributeList(AttributeListWrapper attributeList) {
                ap<AttributeListWrapper, AttributeListWrapper.Builder, AttributeListWrapperOrBuilder> attributeListBuilder = this.attributeListFieldBuilder;
                if (attributeListBuilder == null) {
                    if (this.fieldTypeCase != 24 || this.value == AttributeListWrapper.getDefaultInstance()) {
                        this.value = attributeList;
                    } else {
                        AttributeListWrapper.Builder builder = AttributeListWrapper.newBuilder((AttributeListWrapper) this.value);
                        builder.mergeFrom(attributeList);
                        this.value = builder.buildPartial();
                    }
                    K();
                } else {
                    if (this.fieldTypeCase == 24) {
                        attributeListBuilder.g(attributeList);
                    }
                    this.attributeListFieldBuilder.e(attributeList);
                }
                this.fieldTypeCase = 24;
                return this;
            }

            /**
             * Same rules as mergeDeprecatedNumberSet, for member 25.
             */
            public final Builder mergeAttributeMapList(AttributeMapListWrapper attributeMapList) {
                ap<AttributeMapListWrapper, AttributeMapListWrapper.Builder, AttributeMapListWrapperOrBuilder> attributeMapListBuilder = this.attributeMapListFieldBuilder;
                if (attributeMapListBuilder == null) {
                    if (this.fieldTypeCase != 25 || this.value == AttributeMapListWrapper.getDefaultInstance()) {
                        this.value = attributeMapList;
                    } else {
                        AttributeMapListWrapper.Builder builder = AttributeMapListWrapper.newBuilder((AttributeMapListWrapper) this.value);
                        builder.mergeFrom(attributeMapList);
                        this.value = builder.buildPartial();
                    }
                    K();
                } else {
                    if (this.fieldTypeCase == 25) {
                        attributeMapListBuilder.g(attributeMapList);
                    }
                    this.attributeMapListFieldBuilder.e(attributeMapList);
                }
                this.fieldTypeCase = 25;
                return this;
            }

            /**
             * Same rules as mergeDeprecatedNumberSet, for member 16; the default Timestamp is
             * taken from Timestamp.W().
             */
            public final Builder mergeDatetime(Timestamp datetime) {
                ap<Timestamp, Timestamp.Builder, com.crittercism.pblf.j.a.c> timestampBuilder = this.timestampFieldBuilder;
                if (timestampBuilder == null) {
                    if (this.fieldTypeCase != 16 || this.value == Timestamp.W()) {
                        this.value = datetime;
                    } else {
                        Timestamp.Builder builder = Timestamp.c0((Timestamp) this.value);
                        builder.Y(datetime);
                        this.value = builder.buildPartial();
                    }
                    K();
                } else {
                    if (this.fieldTypeCase == 16) {
                        timestampBuilder.g(datetime);
                    }
                    this.timestampFieldBuilder.e(datetime);
                }
                this.fieldTypeCase = 16;
                return this;
            }

            /**
             * Same rules as mergeDeprecatedNumberSet, for member 22.
             */
            public final Builder mergeNumberList(NumberListWrapper numberList) {
                ap<NumberListWrapper, NumberListWrapper.Builder, NumberListWrapperOrBuilder> numberListBuilder = this.numberListFieldBuilder;
                if (numberListBuilder == null) {
                    if (this.fieldTypeCase != 22 || this.value == NumberListWrapper.getDefaultInstance()) {
                        this.value = numberList;
                    } else {
                        NumberListWrapper.Builder builder = NumberListWrapper.newBuilderFrom((NumberListWrapper) this.value);
                        builder.mergeFrom(numberList);
                        this.value = builder.buildPartial();
                    }
                    K();
                } else {
                    if (this.fieldTypeCase == 22) {
                        numberListBuilder.g(numberList);
                    }
                    this.numberListFieldBuilder.e(numberList);
                }
                this.fieldTypeCase = 22;
                return this;
            }

            /**
             * Same rules as mergeDeprecatedNumberSet, for member 21.
             */
            public final Builder mergeStringList(StringListWrapper stringList) {
                ap<StringListWrapper, StringListWrapper.Builder, StringListWrapperOrBuilder> stringListBuilder = this.stringListFieldBuilder;
                if (stringListBuilder == null) {
                    if (this.fieldTypeCase != 21 || this.value == StringListWrapper.getDefaultInstance()) {
                        this.value = stringList;
                    } else {
                        StringListWrapper.Builder builder = StringListWrapper.newBuilderFrom((StringListWrapper) this.value);
                        builder.mergeFrom(stringList);
                        this.value = builder.buildPartial();
                    }
                    K();
                } else {
                    if (this.fieldTypeCase == 21) {
                        stringListBuilder.g(stringList);
                    }
                    this.stringListFieldBuilder.e(stringList);
                }
                this.fieldTypeCase = 21;
                return this;
            }

            @Override
            public final k.a f() {
                return EventMessage.valueFieldDescriptor;
            }

            /**
             * Same rules as mergeDeprecatedNumberSet, for member 23.
             */
            public final Builder mergeUuid(UUIDWrapper uuid) {
                ap<UUIDWrapper, UUIDWrapper.Builder, UUIDWrapperOrBuilder> uuidBuilder = this.uuidFieldBuilder;
                if (uuidBuilder == null) {
                    if (this.fieldTypeCase != 23 || this.value == UUIDWrapper.getDefaultInstance()) {
                        this.value = uuid;
                    } else {
                        UUIDWrapper.Builder builder = UUIDWrapper.newBuilderFrom((UUIDWrapper) this.value);
                        builder.mergeFrom(uuid);
                        this.value = builder.buildPartial();
                    }
                    K();
                } else {
                    if (this.fieldTypeCase == 23) {
                        uuidBuilder.g(uuid);
                    }
                    this.uuidFieldBuilder.e(uuid);
                }
                this.fieldTypeCase = 23;
                return this;
            }

            /**
             * Scalar and byte members of other overwrite this builder's value; message-typed
             * members are merged, so for example merging a datetime into an active datetime
             * combines the two.
             */
            public final Builder mergeFromValueField(ValueField other) {
                // Merging the default instance is a no-op, and its unknown fields are skipped as
                // well.
                if (other == ValueField.getDefaultInstance()) {
                    return this;
                }
                // FIELDTYPE_NOT_SET has no case, so an unset oneof in other leaves this builder's
                // member untouched.
                switch (other.getFieldTypeCase()) {
                    case FIELDSTRING:
                        // String members copy other's raw value object directly, skipping the null
                        // check setStringValue does.
                        this.fieldTypeCase = 10;
                        this.value = other.value;
                        K();
                        break;
                    case FIELDINTEGER:
                        setIntegerValue(other.getIntValue());
                        break;
                    case FIELDLONG:
                        setLongValue(other.getLongValue());
                        break;
                    case FIELDFLOAT:
                        setFloatValue(other.getFloatValue());
                        break;
                    case FIELDDOUBLE:
                        setDoubleValue(other.getDoubleValue());
                        break;
                    case FIELDBOOLEAN:
                        setBooleanValue(other.getBoolValue());
                        break;
                    case FIELDDATETIME:
                        mergeDatetime(other.getDatetime());
                        break;
                    case DEPRECATEDFIELDBYTE:
                        setDeprecatedByte(other.getBytesValueAlt());
                        break;
                    case DEPRECATEDFIELDBINARY:
                        setDeprecatedBinary(other.getBytesValue());
                        break;
                    case DEPRECATEDFIELDSTRINGSET:
                        mergeDeprecatedStringSet(other.getStringSetValue());
                        break;
                    case DEPRECATEDFIELDNUMBERSET:
                        mergeDeprecatedNumberSet(other.getNumberSetValue());
                        break;
                    case FIELDSTRINGLIST:
                        mergeStringList(other.getStringList());
                        break;
                    case FIELDNUMBERLIST:
                        mergeNumberList(other.getNumberList());
                        break;
                    case FIELDUUID:
                        mergeUuid(other.getUuid());
                        break;
                    case FIELDATTRIBUTELISTWRAPPER:
                        mergeAttributeList(other.getAttributeListValue());
                        break;
                    case FIELDATTRIBUTEMAPLIST:
                        mergeAttributeMapList(other.getAttributeMapListValue());
                        break;
                    case FIELDTEXT:
                        this.fieldTypeCase = 26;
                        this.value = other.value;
                        K();
                        break;
                }
                // Unknown fields are merged after the oneof, whichever member was taken.
                B(other.h);
                K();
                return this;
            }

            @Override
            public final ae getDefaultInstanceForType() {
                return getDefaultInstance();
            }

            /**
             * ValueField goes through the typed merge; any other message type is handed to the
             * superclass merge.
             */
            public final Builder mergeFrom(ae message) {
                if (message instanceof ValueField) {
                    return mergeFromValueField((ValueField) message);
                }
                super.x_3(message);
                return this;
            }

            /**
             * If parsing fails part way, whatever was parsed before the failure is still merged in
             * before the exception is rethrown.
             */
            public final Builder mergeFromStream(com.crittercism.pblf.h_2 input, q registry) throws IOException {
                ValueField parsedMessage = null;
                ValueField message;
                try {
                    try {
                        message = (ValueField) ValueField.PARSER.c(input, registry);
                    } catch (v e) {
                        // The parse exception carries the partially read message in its f field.
                        parsedMessage = (ValueField) e.f;
                        // The exception returned by e.a() is thrown instead of e and is caught by
                        // the outer handler below.
                        throw e.a();
                    }
                } catch (Throwable th) {
                    if (parsedMessage != null) {
                        mergeFromValueField(parsedMessage);
                    }
                    throw th;
                }
                // Parsing can return null; then the builder is left unchanged.
                if (message != null) {
                    mergeFromValueField(message);
                }
                return this;
            }

            @Override
            public final Builder B(aw unknownFields) {
                return (Builder) super.Q_2(unknownFields);
            }

            @Override
            public final com.crittercism.pblf.b.a k_4() {
                return clone();
            }

            /**
             * Null is rejected before any state changes, so a failed call leaves the previous
             * member intact.
             */
            public final Builder setDeprecatedBinary(com.crittercism.pblf.g_2 binary) {
                Objects.requireNonNull(binary);
                this.fieldTypeCase = 18;
                this.value = binary;
                K();
                return this;
            }

            @Override
            public final af.a l(com.crittercism.pblf.h_2 input, q registry) throws IOException {
                mergeFromStream(input, registry);
                return this;
            }

            public final Builder setDeprecatedByte(com.crittercism.pblf.g_2 bytes) {
                Objects.requireNonNull(bytes);
                this.fieldTypeCase = 17;
                this.value = bytes;
                K();
                return this;
            }

            @Override
            public final ae.a m(k.f_2 field, Object fieldValue) {
                return E_2(field, fieldValue);
            }

            @Override
            public final Builder A(k.f_2 field, Object fieldValue) {
                super.R_2(field, fieldValue);
                return this;
            }

            /**
             * Primitive setters box their argument into value; they cannot fail, and they replace
             * any member set before.
             */
            public final Builder setBooleanValue(boolean booleanValue) {
                this.fieldTypeCase = 15;
                this.value = booleanValue;
                K();
                return this;
            }

            @Override
            public final com.crittercism.pblf.b.a o_3(com.crittercism.pblf.h_2 input, q registry) throws IOException {
                mergeFromStream(input, registry);
                return this;
            }

            /**
             * The null check runs only when no nested builder exists; with one, the value goes to
             * the nested builder and the case is still set to 16.
             */
            public final Builder setDatetime(Timestamp datetime) {
                ap<Timestamp, Timestamp.Builder, com.crittercism.pblf.j.a.c> timestampBuilder = this.timestampFieldBuilder;
                if (timestampBuilder == null) {
                    Objects.requireNonNull(datetime);
                    this.value = datetime;
                    K();
                } else {
                    timestampBuilder.e(datetime);
                }
                this.fieldTypeCase = 16;
                return this;
            }

            public final Builder setDoubleValue(double doubleValue) {
                this.fieldTypeCase = 14;
                this.value = doubleValue;
                K();
                return this;
            }

            public final Builder setFloatValue(float floatValue) {
                this.fieldTypeCase = 13;
                this.value = floatValue;
                K();
                return this;
            }

            @Override
            public final ae.a r(ae message) {
                mergeFrom(message);
                return this;
            }

            public final Builder setIntegerValue(int intValue) {
                this.fieldTypeCase = 11;
                this.value = intValue;
                K();
                return this;
            }

            public final Builder setLongValue(long longValue) {
                this.fieldTypeCase = 12;
                this.value = longValue;
                K();
                return this;
            }

            /**
             * Null is rejected before the case switches, so a failed call does not leave
             * fieldTypeCase at 10 with the old value.
             */
            public final Builder setStringValue(String stringValue) {
                Objects.requireNonNull(stringValue);
                this.fieldTypeCase = 10;
                this.value = stringValue;
                K();
                return this;
            }

            /**
             * Same pattern as setDatetime, for member 21.
             */
            public final Builder setStringList(StringListWrapper stringList) {
                ap<StringListWrapper, StringListWrapper.Builder, StringListWrapperOrBuilder> stringListBuilder = this.stringListFieldBuilder;
                if (stringListBuilder == null) {
                    Objects.requireNonNull(stringList);
                    this.value = stringList;
                    K();
                } else {
                    stringListBuilder.e(stringList);
                }
                this.fieldTypeCase = 21;
                return this;
            }

            /**
             * Member 26 holds a String like member 10 but is a separate oneof case; setting one
             * replaces the other.
             */
            public final Builder setTextValue(String text) {
                Objects.requireNonNull(text);
                this.fieldTypeCase = 26;
                this.value = text;
                K();
                return this;
            }

            @Override
            public final com.crittercism.pblf.a.a_2 w_3() {
                return clone();
            }

            /**
             * Same pattern as setDatetime, for member 23.
             */
            public final Builder setUuid(UUIDWrapper uuid) {
                ap<UUIDWrapper, UUIDWrapper.Builder, UUIDWrapperOrBuilder> uuidBuilder = this.uuidFieldBuilder;
                if (uuidBuilder == null) {
                    Objects.requireNonNull(uuid);
                    this.value = uuid;
                    K();
                } else {
                    uuidBuilder.e(uuid);
                }
                this.fieldTypeCase = 23;
                return this;
            }

            @Override
            public final com.crittercism.pblf.a.a_2 x_3(ae message) {
                mergeFrom(message);
                return this;
            }

            @Override
            public final Builder G(aw unknownFields) {
                super.C(unknownFields);
                return this;
            }

            @Override
            public final com.crittercism.pblf.a.a_2 z_3(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
                mergeFromStream(input, extensionRegistry);
                return this;
            }

            /**
             * Constructor used with a parent; the byte parameter only tells it apart from the
             * private one-argument constructor.
             */
            Builder(t.b parent, byte unused) {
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
                ValueField.alwaysUseFieldBuilders();
            }

            private Builder(t.b parent) {
                super(parent);
                ValueField.alwaysUseFieldBuilders();
            }
        }
    }

    public interface ValueFieldOrBuilder extends ah {}
}
