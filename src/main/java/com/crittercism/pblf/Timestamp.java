/*
 * Holds a long seconds count and an int nanos count as a message. The nested Builder builds it,
 * the private stream constructor reads it and c writes it. Parsing always enters through PARSER,
 * whose c method calls that constructor; Builder.mergeFrom on a stream uses PARSER and then merges
 * the result. Writing and sizing both skip zero fields. The size and the hash are cached in g and
 * f after their first computation. DEFAULT_INSTANCE, made once in the static block with both
 * fields zero, is where toBuilder and newBuilder start.
 */
package com.crittercism.pblf;

import java.io.IOException;
import java.util.Objects;

public final class Timestamp extends t implements com.crittercism.pblf.j.a.c {
    /**
     * Shared instance with both fields zero; Builder.mergeFrom compares against it by identity and
     * returns at once, and toBuilder gives it an empty Builder without merging.
     */
    private static final Timestamp DEFAULT_INSTANCE;
    private static final s.b<Timestamp> PARSER;
    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means true, 0 means false; this class
     * only ever sets it to -1 or 1.
     */
    private byte memoizedIsInitialized;
    private int nanos_;
    private long seconds_;

    /**
     * Mutable copy of the two fields; setters and mergeFrom return the same Builder so calls
     * chain, and buildPartial copies the values into a new Timestamp.
     */
    public static final class Builder extends t.a implements com.crittercism.pblf.j.a.c {
        private int nanos_;
        private long seconds_;

        @Override
        protected final t.f_2 N() {
            t.f_2 fieldAccessorTable = au.b;
            fieldAccessorTable.c(Timestamp.class, Builder.class);
            return fieldAccessorTable;
        }

        @Override
        public final t.a Q_2(aw unknownFieldSet) {
            return B(unknownFieldSet);
        }

        @Override
        public final t.a R_2(k.f_2 fieldDescriptor, Object obj) {
            return A(fieldDescriptor, obj);
        }

        @Override
        public final t.a S_2(aw unknownFieldSet) {
            return G(unknownFieldSet);
        }

        @Override
        public final Builder E_2(k.f_2 fieldDescriptor, Object obj) {
            super.E_2(fieldDescriptor, obj);
            return (Builder) this;
        }

        @Override
        public final Timestamp build() {
            // isInitialized returns false only when memoizedIsInitialized is 0, which this class
            // never sets, so build returns the buildPartial result.
            Timestamp buildPartial = buildPartial();
            if (buildPartial.isInitialized()) {
                return buildPartial;
            }
            throw com.crittercism.pblf.a.a_2.p(buildPartial);
        }

        @Override
        public final Timestamp buildPartial() {
            // The Builder goes to the super constructor, then both fields are copied directly, and
            // I() runs only after both copies.
            Timestamp timestamp = new Timestamp(this);
            timestamp.seconds_ = this.seconds_;
            timestamp.nanos_ = this.nanos_;
            I();
            return timestamp;
        }

        @Override
        public final Builder clone() {
            return (Builder) super.clone();
        }

        public final Timestamp X_2() {
            return Timestamp.getDefaultInstance();
        }

        /**
         * Only non-zero fields are copied, so a zero in the source never clears the builder:
         * merging seconds=5, nanos=0 into a builder holding nanos=7 gives seconds=5, nanos=7. The
         * source's h is then merged through B, and K is called.
         */
        public final Builder mergeFrom(Timestamp timestamp) {
            if (timestamp == Timestamp.getDefaultInstance()) {
                return this;
            }
            if (timestamp.getSeconds() != 0) {
                setSeconds(timestamp.getSeconds());
            }
            if (timestamp.getNanos() != 0) {
                setNanos(timestamp.getNanos());
            }
            B(timestamp.h);
            K();
            return this;
        }

        public final Builder mergeFrom(ae message2) {
            if (message2 instanceof Timestamp) {
                return mergeFrom((Timestamp) message2);
            }
            super.x_3(message2);
            return this;
        }

        /**
         * On success the parsed message is merged field by field. On a v failure, the partial
         * message held in e.f is merged first and then the exception from e.a() is rethrown, so
         * fields read before the error still reach the builder.
         */
        public final Builder mergeFrom(com.crittercism.pblf.h_2 codedInputStream, q extensionRegistryLite) throws IOException {
            Timestamp timestamp = null;
            Timestamp timestamp2;
            try {
                try {
                    timestamp2 = (Timestamp) Timestamp.PARSER.c(codedInputStream, extensionRegistryLite);
                } catch (v e) {
                    // Keep whatever was parsed before the failure
                    timestamp = (Timestamp) e.f;
                    throw e.a();
                }
            } catch (Throwable th) {
                if (timestamp != null) {
                    mergeFrom(timestamp);
                }
                throw th;
            }
            if (timestamp2 != null) {
                mergeFrom(timestamp2);
            }
            return this;
        }

        @Override
        public final Builder B(aw unknownFieldSet) {
            return (Builder) super.Q_2(unknownFieldSet);
        }

        @Override
        public final Builder A(k.f_2 fieldDescriptor, Object obj) {
            super.R_2(fieldDescriptor, obj);
            return (Builder) this;
        }

        /**
         * Both setters store the value and call K before returning this; neither checks range, so
         * negative nanos are kept as given.
         */
        public final Builder setNanos(int i) {
            this.nanos_ = i;
            K();
            return this;
        }

        public final Builder setSeconds(long j) {
            this.seconds_ = j;
            K();
            return this;
        }

        @Override
        public final k.a f() {
            return au.a;
        }

        @Override
        public final Builder G(aw unknownFieldSet) {
            super.C(unknownFieldSet);
            return (Builder) this;
        }

        @Override
        public final ae getDefaultInstanceForType() {
            return X_2();
        }

        @Override
        public final com.crittercism.pblf.b.a k_4() {
            return clone();
        }

        /**
         * The stream overrides l, o_3 and z_3 each delegate to mergeFrom with the same stream and
         * registry and return this Builder.
         */
        @Override
        public final af.a l(com.crittercism.pblf.h_2 codedInputStream, q extensionRegistryLite) throws IOException {
            mergeFrom(codedInputStream, extensionRegistryLite);
            return this;
        }

        @Override
        public final ae.a m(k.f_2 fieldDescriptor, Object obj) {
            return E_2(fieldDescriptor, obj);
        }

        @Override
        public final com.crittercism.pblf.b.a o_3(com.crittercism.pblf.h_2 codedInputStream, q extensionRegistryLite) throws IOException {
            mergeFrom(codedInputStream, extensionRegistryLite);
            return this;
        }

        @Override
        public final ae.a r(ae message2) {
            mergeFrom(message2);
            return this;
        }

        @Override
        public final com.crittercism.pblf.a.a_2 w_3() {
            return clone();
        }

        @Override
        public final com.crittercism.pblf.a.a_2 x_3(ae message2) {
            mergeFrom(message2);
            return this;
        }

        @Override
        public final com.crittercism.pblf.a.a_2 z_3(com.crittercism.pblf.h_2 codedInputStream, q extensionRegistryLite) throws IOException {
            mergeFrom(codedInputStream, extensionRegistryLite);
            return this;
        }

        private Builder() {
            boolean unused = t.i;
        }

        private Builder(t.b builderParent) {
            super(builderParent);
            boolean unused = t.i;
        }
    }

    private Timestamp(t.a<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    /**
     * Used for DEFAULT_INSTANCE and, through this(), by the stream constructor, so parsing starts
     * from zeros.
     */
    private Timestamp() {
        this.memoizedIsInitialized = -1;
        this.seconds_ = 0;
        this.nanos_ = 0;
    }

    public static Timestamp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final k.a getDescriptor() {
        return au.a;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(Timestamp timestamp) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(timestamp);
    }

    public static s.b<Timestamp> parser() {
        return PARSER;
    }

    @Override
    protected final t.f_2 O() {
        t.f_2 fieldAccessorTable = au.b;
        fieldAccessorTable.c(Timestamp.class, Builder.class);
        return fieldAccessorTable;
    }

    @Override
    protected final ae.a Q(t.b builderParent) {
        return new Builder(builderParent);
    }

    @Override
    public final Timestamp getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public final int getNanos() {
        return this.nanos_;
    }

    @Override
    public final s.b<Timestamp> a() {
        return PARSER;
    }

    public final long getSeconds() {
        return this.seconds_;
    }

    @Override
    public final aw b() {
        return this.h;
    }

    @Override
    public final void c(com.crittercism.pblf.i_2 codedOutputStream) throws IOException {
        // Field 1 is written with l and field 2 with E, each only when non-zero, and then h writes
        // its own content; the default instance therefore writes only what h holds.
        if (this.seconds_ != 0) {
            codedOutputStream.l(1, this.seconds_);
        }
        if (this.nanos_ != 0) {
            codedOutputStream.E(2, this.nanos_);
        }
        this.h.c(codedOutputStream);
    }

    @Override
    public final Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // A non-Timestamp argument is judged by super.equals; for a Timestamp, seconds, nanos and
        // then h must all match.
        if (!(obj instanceof Timestamp)) {
            return super.equals(obj);
        }
        Timestamp timestamp = (Timestamp) obj;
        if (getSeconds() == timestamp.getSeconds()) {
            if (getNanos() == timestamp.getNanos()) {
                return this.h.equals(timestamp.h);
            }
            return false;
        }
        return false;
    }

    @Override
    public final Builder toBuilder() {
        if (this == DEFAULT_INSTANCE) {
            return new Builder();
        }
        return new Builder().mergeFrom(this);
    }

    @Override
    public final int getSerializedSize() {
        // g caches the size, with -1 meaning not computed. The size is the sum of M for seconds
        // and V for nanos, each counted only when non-zero as c writes them, plus h's size.
        int i = this.g;
        if (i != -1) {
            return i;
        }
        int i2 = 0;
        if (this.seconds_ != 0) {
            i2 = 0 + com.crittercism.pblf.i_2.M(1, this.seconds_);
        }
        if (this.nanos_ != 0) {
            i2 += com.crittercism.pblf.i_2.V(2, this.nanos_);
        }
        int serializedSize = i2 + this.h.getSerializedSize();
        this.g = serializedSize;
        return serializedSize;
    }

    @Override
    public final int hashCode() {
        // f caches the hash, with 0 meaning not computed, so a hash that works out to 0 is
        // recomputed on every call. The hash mixes the descriptor's hash, field 1 with u.b of
        // seconds, field 2 with nanos, and h's hash, multiplying by 37 and 53 between steps.
        int i = this.f;
        if (i != 0) {
            return i;
        }
        int hashCode = ((((((((((getDescriptor().hashCode() + 779) * 37) + 1) * 53) + u.b(getSeconds())) * 37) + 2) * 53) + getNanos()) * 29) + this.h.hashCode();
        this.f = hashCode;
        return hashCode;
    }

    @Override
    public final boolean isInitialized() {
        // No fields are checked, so the first call stores 1 and returns true.
        byte b = this.memoizedIsInitialized;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    static {
        Timestamp timestamp = new Timestamp();
        DEFAULT_INSTANCE = timestamp;
        PARSER = new com.crittercism.pblf.c() {
            @Override
            public final Object c(com.crittercism.pblf.h_2 codedInputStream, q extensionRegistryLite) throws v {
                return new Timestamp(codedInputStream, extensionRegistryLite);
            }
        };
    }

    private Timestamp(com.crittercism.pblf.h_2 codedInputStream, q extensionRegistryLite) throws v {
        this();
        // A null registry throws NullPointerException before any tag is read.
        Objects.requireNonNull(extensionRegistryLite);
        // Collects fields not handled here; L gets it for every other tag, and its result becomes
        // h on both normal and failing exit.
        aw.a newBuilder = aw.h();
        boolean done = false;
        while (!done) {
            try {
                try {
                    // Tag 0 ends the input. Tags follow the protobuf wire format, field number
                    // shifted left by 3 plus wire type, so 8 is field 1 and 16 is field 2, both
                    // varint. When L returns false for another tag, the loop also ends.
                    int readTag = codedInputStream.a();
                    if (readTag != 0) {
                        if (readTag == 8) {
                            this.seconds_ = codedInputStream.q();
                            continue;
                        }
                        if (readTag == 16) {
                            this.nanos_ = codedInputStream.r();
                            continue;
                        }
                        if (L(codedInputStream, newBuilder, extensionRegistryLite, readTag)) {
                            continue;
                        }
                    }
                    done = true;
                } catch (v e) {
                    // The partly filled message rides on the exception so Builder.mergeFrom can
                    // keep what was read; other IOExceptions are wrapped the same way below.
                    e.f = this;
                    throw e;
                } catch (IOException e2) {
                    v invalidProtocolBufferException = new v(e2);
                    invalidProtocolBufferException.f = this;
                    throw invalidProtocolBufferException;
                }
            } catch (Throwable th) {
                // h and S() are set before rethrowing, so the partial message attached to the
                // exception also has h set.
                this.h = newBuilder.p();
                S();
                throw th;
            }
        }
        this.h = newBuilder.p();
        S();
    }
}
