package com.crittercism.pblf;

import java.io.IOException;
import java.util.Objects;

/**
 * Holds the shared descriptors and accessor tables that the nested message classes and their
 * builders return from getDescriptor, f(), O() and N().
 */
public final class EventMessage {

    // Descriptors and field accessor tables of the file's message types.
    private static k.g_2 fileDescriptor;
    private static final k.a firstDescriptor;
    private static final k.a secondDescriptor;
    private static final t.f_2 firstAccessorTable;
    private static final k.a thirdDescriptor;
    private static final t.f_2 secondAccessorTable;
    private static final k.a fourthDescriptor;
    private static final t.f_2 thirdAccessorTable;
    private static final k.a fifthDescriptor;
    private static final k.a sixthDescriptor;
    private static final t.f_2 fourthAccessorTable;
    private static final k.a seventhDescriptor;
    private static final t.f_2 fifthAccessorTable;
    private static final k.a eighthDescriptor;
    private static final t.f_2 sixthAccessorTable;
    private static final k.a ninthDescriptor;
    private static final k.a eventExtensionDescriptor;
    private static final t.f_2 eventExtensionAccessorTable;
    private static final k.a entityExtensionDescriptor;
    private static final t.f_2 entityExtensionAccessorTable;
    private static final k.a twelfthDescriptor;

    public interface UUIDWrapperOrBuilder extends ah {
    }

    /**
     * These numbers are what is stored in field 1 of EntityExtension, so an existing number must
     * not be changed or given to another constant. UNRECOGNIZED stands for any number not listed
     * here.
     */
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

        private final int value;

        // Builds the enum's value array eagerly.
        static {
            values();
        }

        OperationType(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            // UNRECOGNIZED holds -1 only so the constructor has a value. Asking for its number
            // throws instead of returning -1.
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return value;
        }
    }

    /**
     * Message with one int field, number 1. It is kept as a raw int, so a number OperationType
     * does not list survives parsing and writing unchanged.
     */
    public static final class EntityExtension extends t
            implements EntityExtensionOrBuilder {

        private static final EntityExtension DEFAULT_INSTANCE = new EntityExtension();
        /**
         * Each parse builds a new instance through the stream constructor, so DEFAULT_INSTANCE is
         * never filled from input.
         */
        private static final s.b<EntityExtension> PARSER = new com.crittercism.pblf.c() {
            @Override
            public final Object c(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
                return new EntityExtension(input, extensionRegistry);
            }
        };
        /**
         * -1 means not checked yet, 1 means initialized, 0 means not initialized.
         */
        private byte memoizedIsInitialized = -1;
        private int operation;

        public static EntityExtension getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final k.a getDescriptor() {
            return EventMessage.entityExtensionDescriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(EntityExtension entityExtension) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(entityExtension);
        }

        public static s.b<EntityExtension> parser() {
            return PARSER;
        }

        @Override
        public final t.f_2 O() {
            t.f_2 table = EventMessage.entityExtensionAccessorTable;
            table.c(EntityExtension.class, Builder.class);
            return table;
        }

        @Override
        public final ae.a Q(t.b parent) {
            return new Builder(parent);
        }

        @Override
        public final EntityExtension getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public final s.b<EntityExtension> a() {
            return PARSER;
        }

        @Override
        public final aw b() {
            return h;
        }

        /**
         * May return a number OperationType does not list. It returns 0 both when nothing was set
         * and when UNKNOWN_OPERATION was set.
         */
        public final int getOperation() {
            return operation;
        }

        @Override
        public final void c(com.crittercism.pblf.i_2 output) throws IOException {
            // Zero is the default and is left out of the output. getSerializedSize skips it under
            // the same test, so the two checks must change together.
            if (operation != OperationType.UNKNOWN_OPERATION.getNumber()) {
                output.E(1, operation);
            }
            h.c(output);
        }

        @Override
        public final Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public final boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof EntityExtension)) {
                // Objects of other types are passed to super.equals rather than being reported
                // unequal here.
                return super.equals(obj);
            }
            EntityExtension other = (EntityExtension) obj;

            // Equality depends on operation and h. hashCode mixes in the same two values, so equal
            // messages get equal hashes.
            return (operation == other.operation)
                    && h.equals(other.h);
        }

        @Override
        public final Builder toBuilder() {
            // The default instance gets an empty builder directly, because merging it would add
            // nothing.
            return (this == DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public final int getSerializedSize() {
            // A value in g other than -1 is returned as is. Only -1 makes the sum below run.
            int size = g;
            if (size != -1) {
                return size;
            }

            size = 0;
            // Uses the same non-zero test as c(), so the size counts exactly the bytes c() writes.
            if (operation != OperationType.UNKNOWN_OPERATION.getNumber()) {
                size += com.crittercism.pblf.i_2.j0(1, operation);
            }
            size += h.getSerializedSize();
            g = size;
            return size;
        }

        @Override
        public final int hashCode() {
            // A stored hash of 0 looks like "not computed", so a message whose hash really is 0
            // recomputes it on every call.
            if (f != 0) {
                return f;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            // 1 is the field number of operation. 41, 19, 37, 53 and 29 are primes that spread the
            // parts across the hash.
            hash = (37 * hash) + 1;
            hash = (53 * hash) + operation;
            hash = (29 * hash) + h.hashCode();
            f = hash;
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

            // No field is required, so the check always passes. Nothing in this class sets 0, so
            // build() never throws from this check.
            memoizedIsInitialized = 1;
            return true;
        }

        private EntityExtension(t.a<?> builder) {
            super(builder);
        }

        private EntityExtension() {
            operation = 0;
        }

        /**
         * Reads tags until tag 0, or until L returns false for a tag not handled here.
         */
        private EntityExtension(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
            this();
            Objects.requireNonNull(extensionRegistry);
            aw.a unknownFields$Builder = aw.h();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.a();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 8 is field 1 shifted left by 3, plus wire type 0 (varint): 1 << 3 |
                        // 0 = 8. If field 1 repeats, the last value wins.
                        case 8:
                            operation = input.z();
                            break;
                        default:
                            if (!L(input, unknownFields$Builder, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (v e) {
                // The partly parsed message travels with the exception, so a caller can still use
                // the fields read before the failure.
                e.f = this;
                throw e;
            } catch (IOException e) {
                // A plain IOException is wrapped in v with the same attachment, so callers only
                // need to handle v.
                v e2 = new v(e);
                e2.f = this;
                throw e2;
            } finally {
                // Runs after both success and failure, so a message attached to a thrown v also
                // has h assigned.
                h = unknownFields$Builder.p();
                S();
            }
        }

        public static final class Builder extends t.a
                implements EntityExtensionOrBuilder {

            private int operation = 0;

            @Override
            public final t.f_2 N() {
                t.f_2 table = EventMessage.entityExtensionAccessorTable;
                table.c(EntityExtension.class, Builder.class);
                return table;
            }

            @Override
            public final t.a Q_2(aw unknownFields) {
                return B(unknownFields);
            }

            @Override
            public final t.a R_2(k.f_2 field, Object o) {
                return A(field, o);
            }

            @Override
            public final t.a S_2(aw unknownFields) {
                return G(unknownFields);
            }

            @Override
            public final Builder E_2(k.f_2 field, Object o) {
                super.E_2(field, o);
                return this;
            }

            @Override
            public final EntityExtension build() {
                EntityExtension result = buildPartial();
                if (!result.isInitialized()) {
                    throw com.crittercism.pblf.a.a_2.p(result);
                }
                return result;
            }

            @Override
            public final EntityExtension buildPartial() {
                EntityExtension result = new EntityExtension(this);
                result.operation = operation;
                I();
                return result;
            }

            @Override
            public final Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public final EntityExtension getDefaultInstanceForType() {
                return EntityExtension.getDefaultInstance();
            }

            public final Builder mergeFrom(EntityExtension entityExtension) {
                // Merging the default instance changes nothing.
                if (entityExtension == EntityExtension.getDefaultInstance()) {
                    return this;
                }
                // Zero is not copied, so merging can never clear a non-zero operation already set
                // on this builder.
                if (entityExtension.operation != 0) {
                    setOperation(entityExtension.getOperation());
                }
                B(entityExtension.h);
                K();
                return this;
            }

            public final Builder mergeFrom(ae message) {
                if (message instanceof EntityExtension) {
                    mergeFrom((EntityExtension) message);
                    return this;
                }
                // A message of any other type is handed to super.x_3.
                super.x_3(message);
                return this;
            }

            public final Builder mergeFromStream(com.crittercism.pblf.h_2 input,
                                                 q extensionRegistry)
                    throws IOException {
                EntityExtension entityExtension = null;
                try {
                    entityExtension = (EntityExtension) EntityExtension.PARSER
                            .c(input, extensionRegistry);
                } catch (v e) {
                    entityExtension = (EntityExtension) e.f;
                    throw e.a();
                } finally {
                    if (entityExtension != null) {
                        mergeFrom(entityExtension);
                    }
                }
                return this;
            }

            @Override
            public final Builder B(aw unknownFields) {
                return (Builder) super.Q_2(unknownFields);
            }

            @Override
            public final Builder A(k.f_2 field, Object o) {
                super.R_2(field, o);
                return this;
            }

            public final Builder setOperation(int value) {
                operation = value;
                K();
                return this;
            }

            @Override
            public final Builder G(aw unknownFields) {
                super.C(unknownFields);
                return this;
            }

            @Override
            public final k.a f() {
                return EventMessage.entityExtensionDescriptor;
            }

            @Override
            public final com.crittercism.pblf.b.a k_4() {
                return clone();
            }

            @Override
            public final af.a l(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
                mergeFromStream(input, extensionRegistry);
                return this;
            }

            @Override
            public final ae.a m(k.f_2 field, Object o) {
                return E_2(field, o);
            }

            @Override
            public final com.crittercism.pblf.b.a o_3(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
                mergeFromStream(input, extensionRegistry);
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
                mergeFromStream(input, extensionRegistry);
                return this;
            }

            private Builder() {
            }

            private Builder(t.b parent) {
                super(parent);
            }
        }
    }

    public interface EntityExtensionOrBuilder extends ah {
    }

    /**
     * Message with one message-typed field, number 1. Presence is tracked by whether uuid is null.
     */
    public static final class EventExtension extends t
            implements EventExtensionOrBuilder {

        private static final EventExtension DEFAULT_INSTANCE = new EventExtension();
        private static final s.b<EventExtension> PARSER = new com.crittercism.pblf.c() {
            @Override
            public final Object c(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
                return new EventExtension(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        private UUIDWrapper uuid;

        public static EventExtension getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final k.a getDescriptor() {
            return EventMessage.eventExtensionDescriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(EventExtension eventExtension) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(eventExtension);
        }

        public static s.b<EventExtension> parser() {
            return PARSER;
        }

        @Override
        public final t.f_2 O() {
            t.f_2 table = EventMessage.eventExtensionAccessorTable;
            table.c(EventExtension.class, Builder.class);
            return table;
        }

        @Override
        public final ae.a Q(t.b parent) {
            return new Builder(parent);
        }

        @Override
        public final EventExtension getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public final s.b<EventExtension> a() {
            return PARSER;
        }

        /**
         * Never returns null. An unset field reads as the default instance, so use hasUuid to tell
         * "unset" from "set to the default".
         */
        public final UUIDWrapper getUuid() {
            return uuid == null ? UUIDWrapper.getDefaultInstance() : uuid;
        }

        @Override
        public final aw b() {
            return h;
        }

        public final boolean hasUuid() {
            return uuid != null;
        }

        @Override
        public final void c(com.crittercism.pblf.i_2 output) throws IOException {
            // Written whenever uuid is set, even when it equals the default instance. This differs
            // from the zero test used for operation.
            if (uuid != null) {
                output.m(1, getUuid());
            }
            h.c(output);
        }

        @Override
        public final Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public final boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof EventExtension)) {
                return super.equals(obj);
            }
            EventExtension other = (EventExtension) obj;

            boolean result = true;
            // Presence must match. An unset uuid and one set to the default instance are therefore
            // unequal, although getUuid returns equal values for both.
            result = result && (hasUuid() == other.hasUuid());
            if (hasUuid()) {
                result = result && getUuid().equals(other.getUuid());
            }
            result = result && h.equals(other.h);
            return result;
        }

        @Override
        public final Builder toBuilder() {
            return (this == DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public final int getSerializedSize() {
            int size = g;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (uuid != null) {
                size += com.crittercism.pblf.i_2.N(1, getUuid());
            }
            size += h.getSerializedSize();
            g = size;
            return size;
        }

        @Override
        public final int hashCode() {
            if (f != 0) {
                return f;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            // The field number is mixed in only when uuid is set, matching the presence test in
            // equals.
            if (hasUuid()) {
                hash = (37 * hash) + 1;
                hash = (53 * hash) + getUuid().hashCode();
            }
            hash = (29 * hash) + h.hashCode();
            f = hash;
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

        private EventExtension(t.a<?> builder) {
            super(builder);
        }

        private EventExtension() {
        }

        private EventExtension(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
            this();
            Objects.requireNonNull(extensionRegistry);
            aw.a unknownFields$Builder = aw.h();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.a();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1 shifted left by 3, plus wire type 2
                        // (length-delimited): 1 << 3 | 2 = 10. If field 1 appears a second time,
                        // it is merged into the first value instead of replacing it: fields from
                        // both survive, and the later one wins where both set a field.
                        case 10:
                            UUIDWrapper.Builder subBuilder = null;
                            if (this.uuid != null) {
                                subBuilder = this.uuid.toBuilder();
                            }
                            this.uuid = input.c(UUIDWrapper.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.uuid);
                                this.uuid = subBuilder.buildPartial();
                            }
                            break;
                        default:
                            if (!L(input, unknownFields$Builder, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (v e) {
                e.f = this;
                throw e;
            } catch (IOException e) {
                v e2 = new v(e);
                e2.f = this;
                throw e2;
            } finally {
                h = unknownFields$Builder.p();
                S();
            }
        }

        public static final class Builder extends t.a
                implements EventExtensionOrBuilder {

            /**
             * Once uuidBuilder exists, buildPartial takes the value from it and ignores uuid.
             * setUuid and mergeUuid also delegate to it.
             */
            private ap<UUIDWrapper, UUIDWrapper.Builder, UUIDWrapperOrBuilder> uuidBuilder;
            private UUIDWrapper uuid = null;

            @Override
            public final t.f_2 N() {
                t.f_2 table = EventMessage.eventExtensionAccessorTable;
                table.c(EventExtension.class, Builder.class);
                return table;
            }

            @Override
            public final t.a Q_2(aw unknownFields) {
                return B(unknownFields);
            }

            @Override
            public final t.a R_2(k.f_2 field, Object o) {
                return A(field, o);
            }

            @Override
            public final t.a S_2(aw unknownFields) {
                return G(unknownFields);
            }

            @Override
            public final Builder E_2(k.f_2 field, Object o) {
                super.E_2(field, o);
                return this;
            }

            @Override
            public final EventExtension build() {
                EventExtension result = buildPartial();
                if (!result.isInitialized()) {
                    throw com.crittercism.pblf.a.a_2.p(result);
                }
                return result;
            }

            @Override
            public final EventExtension buildPartial() {
                EventExtension result = new EventExtension(this);
                // With no uuidBuilder the stored uuid, possibly null, is shared with the new
                // message as is.
                if (uuidBuilder == null) {
                    result.uuid = uuid;
                } else {
                    result.uuid = uuidBuilder.h();
                }
                I();
                return result;
            }

            @Override
            public final Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public final EventExtension getDefaultInstanceForType() {
                return EventExtension.getDefaultInstance();
            }

            /**
             * If uuid is already set, the fields that value sets are merged over it. Otherwise
             * value is stored as is, without the null check that setUuid makes.
             */
            public final Builder mergeUuid(UUIDWrapper value) {
                if (uuidBuilder == null) {
                    if (uuid != null) {
                        UUIDWrapper.Builder builder = UUIDWrapper.newBuilder(uuid);
                        builder.mergeFrom(value);
                        uuid = builder.buildPartial();
                    } else {
                        uuid = value;
                    }
                    K();
                } else {
                    uuidBuilder.g(value);
                }
                return this;
            }

            public final Builder mergeFrom(EventExtension eventExtension) {
                if (eventExtension == EventExtension.getDefaultInstance()) {
                    return this;
                }
                // Only a uuid that is present is merged, so an unset uuid in the source leaves
                // this builder's uuid untouched.
                if (eventExtension.hasUuid()) {
                    mergeUuid(eventExtension.getUuid());
                }
                B(eventExtension.h);
                K();
                return this;
            }

            @Override
            public final Builder r(ae message) {
                if (message instanceof EventExtension) {
                    return mergeFrom((EventExtension) message);
                }
                super.x_3(message);
                return this;
            }

            public final Builder mergeFromStream(com.crittercism.pblf.h_2 input,
                                                 q extensionRegistry)
                    throws IOException {
                EventExtension eventExtension = null;
                try {
                    eventExtension = (EventExtension) EventExtension.PARSER
                            .c(input, extensionRegistry);
                } catch (v e) {
                    eventExtension = (EventExtension) e.f;
                    throw e.a();
                } finally {
                    if (eventExtension != null) {
                        mergeFrom(eventExtension);
                    }
                }
                return this;
            }

            @Override
            public final Builder B(aw unknownFields) {
                return (Builder) super.Q_2(unknownFields);
            }

            public final Builder setUuid(UUIDWrapper value) {
                if (uuidBuilder == null) {
                    // Null is rejected only on this branch. The other branch hands the value to
                    // uuidBuilder.e.
                    Objects.requireNonNull(value);
                    uuid = value;
                    K();
                } else {
                    uuidBuilder.e(value);
                }
                return this;
            }

            @Override
            public final Builder A(k.f_2 field, Object o) {
                super.R_2(field, o);
                return this;
            }

            @Override
            public final k.a f() {
                return EventMessage.eventExtensionDescriptor;
            }

            @Override
            public final Builder G(aw unknownFields) {
                super.C(unknownFields);
                return this;
            }

            @Override
            public final com.crittercism.pblf.b.a k_4() {
                return clone();
            }

            @Override
            public final af.a l(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
                mergeFromStream(input, extensionRegistry);
                return this;
            }

            @Override
            public final ae.a m(k.f_2 field, Object o) {
                return E_2(field, o);
            }

            @Override
            public final com.crittercism.pblf.b.a o_3(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
                mergeFromStream(input, extensionRegistry);
                return this;
            }

            @Override
            public final com.crittercism.pblf.a.a_2 w_3() {
                return clone();
            }

            @Override
            public final com.crittercism.pblf.a.a_2 x_3(ae message) {
                return r(message);
            }

            @Override
            public final com.crittercism.pblf.a.a_2 z_3(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
                mergeFromStream(input, extensionRegistry);
                return this;
            }

            private Builder() {
            }

            private Builder(t.b parent) {
                super(parent);
            }
        }
    }

    public interface EventExtensionOrBuilder extends ah {
    }
}
