package com.crittercism.pblf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Holder for the descriptors and accessor tables of the nested message types. Each message type
 * reads its descriptor and table from the static fields here, so those fields must be assigned
 * before any nested type's O(), N() or getDescriptor() is used.
 */
public final class EventMessage {

    private static k.g_2 fileDescriptor;

    private static final k.a numberListWrapperDescriptor;

    private static final t.f_2 numberListWrapperAccessorTable;

    private static final k.a uuidWrapperDescriptor;

    private static final t.f_2 uuidWrapperAccessorTable;

    private static final k.a thirdMessageDescriptor;

    private static final t.f_2 thirdMessageAccessorTable;

    private static final k.a fourthMessageDescriptor;

    private static final t.f_2 fourthMessageAccessorTable;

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

    private static final t.f_2 tenthMessageAccessorTable;

    private static final k.a eleventhMessageDescriptor;

    private static final k.a twelfthMessageDescriptor;

    private static final t.f_2 twelfthMessageAccessorTable;

    /**
     * Message holding one repeated 64-bit field, field 1, in the protobuf wire format. Instances
     * are immutable once built: values is always either the shared empty list or a list wrapped
     * unmodifiable.
     */
    public static final class NumberListWrapper extends t implements NumberListWrapperOrBuilder {

        private static final NumberListWrapper defaultInstance = new NumberListWrapper();

        /**
         * Parser entry point. It delegates to the package-private constructor, whose extra byte
         * argument only keeps its signature apart from the private overload.
         */
        private static final s.b<NumberListWrapper> PARSER = new com.crittercism.pblf.c() {
            @Override
            public final Object c(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
                return new NumberListWrapper(input, extensionRegistry, (byte) 0);
            }
        };

        // Byte length of the packed values, cached by getSerializedSize()
        private int memoizedSerializedSize = -1;

        /**
         * -1 means not yet computed. Only 1 is ever stored, so isInitialized() is always true for
         * this type.
         */
        private byte memoizedIsInitialized = -1;

        private List<Long> values;

        NumberListWrapper(t.a builder, byte unused) {
            this(builder);
        }

        NumberListWrapper(com.crittercism.pblf.h_2 input, q extensionRegistry, byte unused) throws v {
            this(input, extensionRegistry);
        }

        private NumberListWrapper(t.a<?> builder) {
            super(builder);
        }

        /**
         * The default instance and every parse start from the shared empty list. A fresh list is
         * allocated only when a value actually arrives.
         */
        private NumberListWrapper() {
            values = Collections.emptyList();
        }

        @Override
        public final t.f_2 O() {
            t.f_2 accessorTable = EventMessage.numberListWrapperAccessorTable;
            accessorTable.c(NumberListWrapper.class, Builder.class);
            return accessorTable;
        }

        public static NumberListWrapper getDefaultInstance() {
            return defaultInstance;
        }

        public static final k.a getDescriptor() {
            return EventMessage.numberListWrapperDescriptor;
        }

        /**
         * Parses until nextTag is 0 or L() declines a tag. Whether parsing succeeds or fails, the
         * list is frozen and the unknown fields are stored, so a partial message attached to a
         * failure is in the same shape as a finished one.
         */
        private NumberListWrapper(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
            this();
            // A null registry fails here, before any input is consumed.
            Objects.requireNonNull(extensionRegistry);
            aw.a unknownFieldsBuilder = aw.h();
            boolean done = false;
            // Bit 1 set means values is a private ArrayList this constructor may still append to.
            // It is cleared by wrapping the list unmodifiable at the end.
            int mutableBits = 0;
            while (!done) {
                try {
                    try {
                        int nextTag = input.a();
                        if (nextTag != 0) {
                            // Tag 8 is (1 << 3) | 0, which is field 1 sent one value at a time.
                            // Repeated occurrences append, so unpacked and packed runs of the same
                            // field can be mixed in one input.
                            if (nextTag == 8) {
                                // Allocate lazily so that a message with no values keeps the
                                // shared empty list.
                                if ((mutableBits & 1) != 1) {
                                    values = new ArrayList<>();
                                    mutableBits |= 1;
                                }
                                values.add(Long.valueOf(input.q()));
                                continue;
                            }
                            // packed encoding
                            if (nextTag == 10) {
                                // oldLimit is restored after the packed run, so reading resumes
                                // correctly after the run.
                                int oldLimit = input.m(input.E());
                                // An empty packed run allocates nothing and leaves values as the
                                // shared empty list.
                                if ((mutableBits & 1) != 1 && input.G() > 0) {
                                    values = new ArrayList<>();
                                    mutableBits |= 1;
                                }
                                while (input.G() > 0) {
                                    values.add(Long.valueOf(input.q()));
                                }
                                input.o(oldLimit);
                                continue;
                            }
                            // Any other tag is passed to L() along with the unknown-field builder.
                            // When L() returns false, parsing stops just as it does for tag 0.
                            if (L(input, unknownFieldsBuilder, extensionRegistry, nextTag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (v e) {
                        // Attach this partly filled message to the exception.
                        // Builder.mergeFrom(h_2, q) reads it back from e.f to keep what was parsed
                        // before the failure.
                        e.f = this;
                        throw e;
                    } catch (IOException e) {
                        v wrapped = new v(e);
                        wrapped.f = this;
                        throw wrapped;
                    }
                } catch (Throwable e) {
                    // Freeze the list here too, so the partial message handed out through e.f
                    // cannot be modified.
                    if ((mutableBits & 1) == 1) {
                        values = Collections.unmodifiableList(values);
                    }
                    h = unknownFieldsBuilder.p();
                    S();
                    throw e;
                }
            }
            if ((mutableBits & 1) == 1) {
                values = Collections.unmodifiableList(values);
            }
            h = unknownFieldsBuilder.p();
            S();
        }

        @Override
        public final s.b<NumberListWrapper> a() {
            return NumberListWrapper.PARSER;
        }

        public static Builder newBuilder() {
            return getDefaultInstance().toBuilder();
        }

        public static Builder newBuilder(final NumberListWrapper numberListWrapper) {
            return getDefaultInstance().toBuilder().mergeFrom(numberListWrapper);
        }

        @Override
        public final NumberListWrapper getDefaultInstanceForType() {
            return getDefaultInstance();
        }

        public static s.b<NumberListWrapper> parser() {
            return NumberListWrapper.PARSER;
        }

        /**
         * Mutable builder. Bit 1 of bitField records whether values is a list this builder owns
         * and may modify in place. When the bit is clear, the list may be shared with a message
         * and must be copied before any write.
         */
        public static final class Builder extends t.a implements NumberListWrapperOrBuilder {

            private int bitField;

            /**
             * This starts as the shared empty list with bit 1 clear, so the first write copies it
             * through ensureValuesMutable().
             */
            private List<Long> values = Collections.emptyList();

            private Builder() {
                NumberListWrapper.usesFieldBuilders();
            }

            Builder(byte unused) {
                this();
            }

            private Builder(t.b parent) {
                super(parent);
                NumberListWrapper.usesFieldBuilders();
            }

            Builder(t.b parent, byte unused) {
                this(parent);
            }

            @Override
            public final t.f_2 N() {
                t.f_2 accessorTable = EventMessage.numberListWrapperAccessorTable;
                accessorTable.c(NumberListWrapper.class, Builder.class);
                return accessorTable;
            }

            /**
             * Appends the other message's values after any already present. Merging the default
             * instance returns immediately and leaves the builder unchanged.
             */
            public final Builder mergeFrom(final NumberListWrapper numberListWrapper) {
                if (numberListWrapper == NumberListWrapper.getDefaultInstance()) {
                    return this;
                }
                if (!numberListWrapper.values.isEmpty()) {
                    // When the builder is empty, it borrows the message's unmodifiable list
                    // instead of copying it. Clearing bit 1 marks the list as not owned, so a
                    // later append copies it first.
                    if (values.isEmpty()) {
                        values = numberListWrapper.values;
                        bitField &= ~1;
                    }
                    else {
                        ensureValuesMutable();
                        values.addAll(numberListWrapper.values);
                    }
                    K();
                }
                B(numberListWrapper.h);
                K();
                return this;
            }

            /**
             * Copy-on-write step. Every in-place change to values must go through here, or it
             * would alter a list shared with a built message.
             */
            private void ensureValuesMutable() {
                if ((bitField & 1) != 1) {
                    values = new ArrayList<>(values);
                    bitField |= 1;
                }
            }

            @Override
            public final NumberListWrapper build() {
                NumberListWrapper numberListWrapper = buildPartial();
                if (!numberListWrapper.isInitialized()) {
                    throw com.crittercism.pblf.a.a_2.p(numberListWrapper);
                }
                return numberListWrapper;
            }

            @Override
            public final NumberListWrapper buildPartial() {
                // The list is frozen and its bit cleared before it is handed over. The new message
                // and this builder then share one unmodifiable list, and further appends on the
                // builder copy it first instead of changing the message.
                NumberListWrapper numberListWrapper = new NumberListWrapper(this, (byte) 0);
                if ((bitField & 1) == 1) {
                    values = Collections.unmodifiableList(values);
                    bitField &= ~1;
                }
                numberListWrapper.values = values;
                I();
                return numberListWrapper;
            }

            /**
             * Messages of any other type go through the generic merge in the superclass.
             */
            public final Builder mergeFrom(final ae message) {
                if (message instanceof NumberListWrapper) {
                    return mergeFrom((NumberListWrapper) message);
                }
                super.x_3(message);
                return this;
            }

            @Override
            public final Builder E_2(final k.f_2 field, final Object value) {
                super.E_2(field, value);
                return this;
            }

            @Override
            public final Builder A(final k.f_2 field, final Object value) {
                super.R_2(field, value);
                return this;
            }

            @Override
            public final Builder B(final aw unknownFields) {
                return (Builder) super.Q_2(unknownFields);
            }

            @Override
            public final Builder G(final aw unknownFields) {
                super.C(unknownFields);
                return this;
            }

            /**
             * If parsing fails partway, the values read before the error are still merged into
             * this builder before the exception propagates. The builder therefore holds partial
             * data after a failed merge.
             */
            public final Builder mergeFrom(final com.crittercism.pblf.h_2 input, final q extensionRegistry) throws IOException {
                NumberListWrapper partial = null;
                NumberListWrapper parsed;
                try {
                    try {
                        parsed = (NumberListWrapper) NumberListWrapper.PARSER.c(input, extensionRegistry);
                    } catch (v e) {
                        partial = (NumberListWrapper) e.f;
                        throw e.a();
                    }
                } catch (Throwable e) {
                    if (partial != null) {
                        mergeFrom(partial);
                    }
                    throw e;
                }
                if (parsed != null) {
                    mergeFrom(parsed);
                }
                return this;
            }

            public final NumberListWrapper defaultInstanceForType() {
                return NumberListWrapper.getDefaultInstance();
            }

            @Override
            public final k.a f() {
                return EventMessage.numberListWrapperDescriptor;
            }

            @Override
            public final Builder clone() {
                return (Builder) super.clone();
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
            public final ae getDefaultInstanceForType() {
                return defaultInstanceForType();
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
            public final ae.a r(ae message) {
                mergeFrom(message);
                return this;
            }

            @Override
            public final com.crittercism.pblf.a.a_2 w_3() {
                return clone();
            }

            @Override
            public final com.crittercism.pblf.a.a_2 x_3(ae message) {
                mergeFrom(message);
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
        }

        /**
         * The default instance needs no merge, because a fresh builder already matches it.
         */
        @Override
        public final Builder toBuilder() {
            if (this == getDefaultInstance()) {
                return new Builder((byte) 0);
            }
            return new Builder((byte) 0).mergeFrom(this);
        }

        public final List<Long> getValueList() {
            return values;
        }

        public final int getValueCount() {
            return values.size();
        }

        @Override
        public final Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public final aw b() {
            return h;
        }

        /**
         * getSerializedSize() must run first. It fills memoizedSerializedSize, the payload length
         * written right after tag 10. Without it, the length would still be -1.
         */
        @Override
        public final void c(final com.crittercism.pblf.i_2 output) throws IOException {
            getSerializedSize();
            // With no values, neither the tag nor the length is written, and the loop below writes
            // nothing, so an empty list takes no bytes.
            if (getValueList().size() > 0) {
                output.R(10);
                output.R(memoizedSerializedSize);
            }
            for (int i = 0; i < values.size(); ++i) {
                output.q(values.get(i).longValue());
            }
            h.c(output);
        }

        /**
         * Two caches are filled here. g holds the full size including tag, length prefix and
         * unknown fields, while memoizedSerializedSize holds only the packed payload. For example,
         * with per-value sizes of 1 and 2 bytes, dataSize is 3, memoizedSerializedSize is 3, and
         * size is 3 + 1 + n0(3) before the unknown fields are added.
         */
        @Override
        public final int getSerializedSize() {
            final int memoizedSize = this.g;
            if (memoizedSize != -1) {
                return memoizedSize;
            }
            int dataSize = 0;
            for (int i = 0; i < values.size(); ++i) {
                dataSize += com.crittercism.pblf.i_2.Z(values.get(i).longValue());
            }
            int size = dataSize + 0;
            if (!getValueList().isEmpty()) {
                // Tag 10 fits in one byte, so the tag costs exactly 1 byte.
                ++size;
                size += com.crittercism.pblf.i_2.n0(dataSize);
            }
            this.memoizedSerializedSize = dataSize;
            int serializedSize = size + h.getSerializedSize();
            this.g = serializedSize;
            return serializedSize;
        }

        @Override
        public final ae.a Q(final t.b parent) {
            return new Builder(parent, (byte) 0);
        }

        /**
         * This type has no required fields, so the check always ends true. build() therefore never
         * throws from it.
         */
        @Override
        public final boolean isInitialized() {
            final byte memoizedIsInitialized = this.memoizedIsInitialized;
            if (memoizedIsInitialized == 1) {
                return true;
            }
            if (memoizedIsInitialized == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Two wrappers are equal when their value lists match element by element, in order, and
         * their unknown fields match. Objects of other types are left to the superclass.
         */
        @Override
        public final boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof NumberListWrapper)) {
                return super.equals(o);
            }
            final NumberListWrapper numberListWrapper = (NumberListWrapper) o;
            if (getValueList().equals(numberListWrapper.getValueList())) {
                return h.equals(numberListWrapper.h);
            }
            return false;
        }

        /**
         * The hash is cached in f, with 0 meaning not computed. A hash that happens to come out as
         * 0 is recomputed on every call.
         */
        @Override
        public final int hashCode() {
            final int memoizedHashCode = this.f;
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int n = 779 + getDescriptor().hashCode();
            // Field number 1 and the list hash are mixed in only when the list is non-empty, so an
            // empty list hashes the same as an absent one.
            if (getValueCount() > 0) {
                n = 37 * n + 1;
                n = 53 * n + getValueList().hashCode();
            }
            final int memoizedHashCode2 = 29 * n + h.hashCode();
            this.f = memoizedHashCode2;
            return memoizedHashCode2;
        }

        @Override
        public final af getDefaultInstanceForType_2() {
            return getDefaultInstanceForType();
        }

        @Override
        public final af.a toBuilder_2() {
            return toBuilder();
        }

        static boolean usesFieldBuilders() {
            return false;
        }
    }

    public interface NumberListWrapperOrBuilder extends ah
    {
    }

    /**
     * Message holding two 64-bit halves as fields 1 and 2. A half equal to 0 is treated as unset:
     * it is never written, and it is never merged into a builder.
     */
    public static final class UUIDWrapper extends t implements UUIDWrapperOrBuilder
    {
        private static final UUIDWrapper defaultInstance = new UUIDWrapper();

        private static final s.b<UUIDWrapper> PARSER = new com.crittercism.pblf.c() {
            @Override
            public final Object c(final com.crittercism.pblf.h_2 input, final q extensionRegistry) throws v {
                return new UUIDWrapper(input, extensionRegistry, (byte) 0);
            }
        };

        private byte memoizedIsInitialized = -1;

        private long mostSignificantBits;

        private long leastSignificantBits;

        UUIDWrapper(final t.a builder, final byte unused) {
            this(builder);
        }

        UUIDWrapper(final com.crittercism.pblf.h_2 input, final q extensionRegistry, final byte unused) throws v {
            this(input, extensionRegistry);
        }

        private UUIDWrapper(final t.a<?> builder) {
            super(builder);
        }

        private UUIDWrapper() {
            this.mostSignificantBits = 0L;
            this.leastSignificantBits = 0L;
        }

        /**
         * Parses until nextTag is 0 or L() declines a tag. When a field repeats, the last
         * occurrence wins.
         */
        private UUIDWrapper(final com.crittercism.pblf.h_2 input, final q extensionRegistry) throws v {
            this();
            Objects.requireNonNull(extensionRegistry);
            final aw.a unknownFieldsBuilder = aw.h();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int nextTag = input.a();
                        if (nextTag != 0) {
                            // Tag 9 is (1 << 3) | 1, and tag 17 below is (2 << 3) | 1. Both are
                            // fixed 64-bit fields.
                            if (nextTag == 9) {
                                this.mostSignificantBits = input.s();
                                continue;
                            }
                            if (nextTag == 17) {
                                this.leastSignificantBits = input.s();
                                continue;
                            }
                            if (L(input, unknownFieldsBuilder, extensionRegistry, nextTag)) {
                                continue;
                            }
                        }
                        done = true;
                    }
                    catch (v e) {
                        // Attach the partly filled message so Builder.mergeFrom(h_2, q) can keep
                        // what was read before the failure.
                        e.f = this;
                        throw e;
                    }
                    catch (IOException e) {
                        final v wrapped = new v(e);
                        wrapped.f = this;
                        throw wrapped;
                    }
                }
                catch (Throwable e) {
                    // Unknown fields are stored even on failure, so the partial message is
                    // complete up to the point of the error.
                    this.h = unknownFieldsBuilder.p();
                    S();
                    throw e;
                }
            }
            this.h = unknownFieldsBuilder.p();
            S();
        }

        public static Builder newBuilder() {
            return UUIDWrapper.defaultInstance.toBuilder();
        }

        public static Builder newBuilder(final UUIDWrapper uuidWrapper) {
            return UUIDWrapper.defaultInstance.toBuilder().mergeFrom(uuidWrapper);
        }

        public static UUIDWrapper getDefaultInstance() {
            return UUIDWrapper.defaultInstance;
        }

        public static final k.a getDescriptor() {
            return EventMessage.uuidWrapperDescriptor;
        }

        public static s.b<UUIDWrapper> parser() {
            return UUIDWrapper.PARSER;
        }

        @Override
        public final t.f_2 O() {
            final t.f_2 accessorTable = EventMessage.uuidWrapperAccessorTable;
            accessorTable.c(UUIDWrapper.class, Builder.class);
            return accessorTable;
        }

        @Override
        public final UUIDWrapper getDefaultInstanceForType() {
            return UUIDWrapper.defaultInstance;
        }

        @Override
        public final s.b<UUIDWrapper> a() {
            return UUIDWrapper.PARSER;
        }

        @Override
        public final aw b() {
            return this.h;
        }

        public final long getMostSignificantBits() {
            return this.mostSignificantBits;
        }

        /**
         * Zero halves are skipped. A wrapper whose halves are both 0 serializes to just its
         * unknown fields, and it reads back as equal to the default instance.
         */
        @Override
        public final void c(final com.crittercism.pblf.i_2 output) throws IOException {
            if (this.mostSignificantBits != 0L) {
                output.F(1, this.mostSignificantBits);
            }
            if (this.leastSignificantBits != 0L) {
                output.F(2, this.leastSignificantBits);
            }
            this.h.c(output);
        }

        public final long getLeastSignificantBits() {
            return this.leastSignificantBits;
        }

        @Override
        public final boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof UUIDWrapper)) {
                return super.equals(o);
            }
            final UUIDWrapper uuidWrapper = (UUIDWrapper) o;
            return (this.getMostSignificantBits() == uuidWrapper.getMostSignificantBits() && this.getLeastSignificantBits() == uuidWrapper.getLeastSignificantBits()) && this.h.equals(uuidWrapper.h);
        }

        @Override
        public final Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * The result is cached in g, with -1 meaning not computed. Each non-zero half adds the
         * size of a tag plus a fixed 64-bit value.
         */
        @Override
        public final int getSerializedSize() {
            final int memoizedSize = this.g;
            if (memoizedSize != -1) {
                return memoizedSize;
            }
            int n = 0;
            if (this.mostSignificantBits != 0L) {
                n += com.crittercism.pblf.i_2.d0(1, this.mostSignificantBits);
            }
            if (this.leastSignificantBits != 0L) {
                n += com.crittercism.pblf.i_2.d0(2, this.leastSignificantBits);
            }
            final int serializedSize = n + this.h.getSerializedSize();
            this.g = serializedSize;
            return serializedSize;
        }

        @Override
        public final Builder toBuilder() {
            if (this == UUIDWrapper.defaultInstance) {
                return new Builder((byte) 0);
            }
            return new Builder((byte) 0).mergeFrom(this);
        }

        @Override
        public final boolean isInitialized() {
            final byte memoizedIsInitialized = this.memoizedIsInitialized;
            if (memoizedIsInitialized == 1) {
                return true;
            }
            if (memoizedIsInitialized == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public final ae.a Q(final t.b parent) {
            return new Builder(parent, (byte) 0);
        }

        @Override
        public final int hashCode() {
            final int memoizedHashCode = this.f;
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            // The pattern is the same as the list wrapper's hash. Field numbers 1 and 2 are mixed
            // in with factor 37, and each half's hash with factor 53. Unlike the list case, both
            // fields are always included, even when they are 0.
            final int hashCode = 29 * (53 * (37 * (53 * (37 * (779 + getDescriptor().hashCode()) + 1) + u.b(this.getMostSignificantBits())) + 2) + u.b(this.getLeastSignificantBits())) + this.h.hashCode();
            this.f = hashCode;
            return hashCode;
        }

        @Override
        public final af getDefaultInstanceForType_2() {
            return getDefaultInstanceForType();
        }

        @Override
        public final af.a toBuilder_2() {
            return toBuilder();
        }

        static boolean usesFieldBuilders() {
            return false;
        }

        public static final class Builder extends t.a implements UUIDWrapperOrBuilder
        {

            private long mostSignificantBits = 0L;

            private long leastSignificantBits = 0L;

            @Override
            public final k.a f() {
                return EventMessage.uuidWrapperDescriptor;
            }

            @Override
            public final ae getDefaultInstanceForType() {
                return defaultInstanceForType();
            }

            private Builder() {
                UUIDWrapper.usesFieldBuilders();
            }

            Builder(byte unused) {
                this();
            }

            private Builder(t.b parent) {
                super(parent);
                UUIDWrapper.usesFieldBuilders();
            }

            Builder(t.b parent, byte unused) {
                this(parent);
            }

            /**
             * Only non-zero halves overwrite the builder. Merging a message whose half is 0 keeps
             * the builder's current value for that half.
             */
            public final Builder mergeFrom(final UUIDWrapper uuidWrapper) {
                if (uuidWrapper == UUIDWrapper.getDefaultInstance()) {
                    return this;
                }
                if (uuidWrapper.getMostSignificantBits() != 0L) {
                    this.setMostSignificantBits(uuidWrapper.getMostSignificantBits());
                }
                if (uuidWrapper.getLeastSignificantBits() != 0L) {
                    this.setLeastSignificantBits(uuidWrapper.getLeastSignificantBits());
                }
                this.B(uuidWrapper.h);
                this.K();
                return this;
            }

            @Override
            public final t.f_2 N() {
                final t.f_2 accessorTable = EventMessage.uuidWrapperAccessorTable;
                accessorTable.c(UUIDWrapper.class, Builder.class);
                return accessorTable;
            }

            public final Builder mergeFrom(final ae message) {
                if (message instanceof UUIDWrapper) {
                    return mergeFrom((UUIDWrapper) message);
                }
                super.x_3(message);
                return this;
            }

            @Override
            public final Builder A(final k.f_2 field, final Object value) {
                super.R_2(field, value);
                return this;
            }

            @Override
            public final Builder B(final aw unknownFields) {
                return (Builder) super.Q_2(unknownFields);
            }

            @Override
            public final Builder G(final aw unknownFields) {
                super.C(unknownFields);
                return this;
            }

            public final Builder mergeFrom(final com.crittercism.pblf.h_2 input, final q extensionRegistry) throws IOException {
                UUIDWrapper partial = null;
                UUIDWrapper parsed;
                try {
                    try {
                        parsed = (UUIDWrapper) UUIDWrapper.PARSER.c(input, extensionRegistry);
                    }
                    catch (v e) {
                        partial = (UUIDWrapper) e.f;
                        throw e.a();
                    }
                }
                catch (Throwable e) {
                    if (partial != null) {
                        mergeFrom(partial);
                    }
                    throw e;
                }
                if (parsed != null) {
                    mergeFrom(parsed);
                }
                return this;
            }

            public final Builder setMostSignificantBits(final long mostSignificantBits) {
                this.mostSignificantBits = mostSignificantBits;
                this.K();
                return this;
            }

            public final Builder setLeastSignificantBits(final long leastSignificantBits) {
                this.leastSignificantBits = leastSignificantBits;
                this.K();
                return this;
            }

            @Override
            public final UUIDWrapper build() {
                final UUIDWrapper uuidWrapper = this.buildPartial();
                if (!uuidWrapper.isInitialized()) {
                    throw com.crittercism.pblf.a.a_2.p(uuidWrapper);
                }
                return uuidWrapper;
            }

            /**
             * Copies both halves into a new message. The builder stays usable, and later setter
             * calls do not affect messages already built.
             */
            @Override
            public final UUIDWrapper buildPartial() {
                final UUIDWrapper uuidWrapper = new UUIDWrapper(this, (byte) 0);
                uuidWrapper.mostSignificantBits = this.mostSignificantBits;
                uuidWrapper.leastSignificantBits = this.leastSignificantBits;
                this.I();
                return uuidWrapper;
            }

            public final UUIDWrapper defaultInstanceForType() {
                return UUIDWrapper.getDefaultInstance();
            }

            @Override
            public final Builder clone() {
                return (Builder) super.clone();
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
            public final ae.a r(ae message) {
                mergeFrom(message);
                return this;
            }

            @Override
            public final com.crittercism.pblf.a.a_2 w_3() {
                return clone();
            }

            @Override
            public final com.crittercism.pblf.a.a_2 x_3(ae message) {
                mergeFrom(message);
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
        }
    }

    public interface UUIDWrapperOrBuilder extends ah
    {
    }
}
