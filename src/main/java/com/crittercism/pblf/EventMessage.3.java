package com.crittercism.pblf;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

public final class EventMessage {
    private static Descriptors.FileDescriptor fileDescriptor;
    private static final Descriptors.Descriptor firstMessageDescriptor;
    private static final Descriptors.Descriptor secondMessageDescriptor;
    private static final GeneratedMessageBase.FieldAccessorTable firstAccessorTable;
    private static final Descriptors.Descriptor thirdMessageDescriptor;
    private static final GeneratedMessageBase.FieldAccessorTable secondAccessorTable;
    private static final Descriptors.Descriptor fourthMessageDescriptor;
    private static final GeneratedMessageBase.FieldAccessorTable thirdAccessorTable;
    private static final Descriptors.Descriptor fifthMessageDescriptor;
    private static final GeneratedMessageBase.FieldAccessorTable fourthAccessorTable;
    private static final GeneratedMessageBase.FieldAccessorTable fifthAccessorTable;
    private static final Descriptors.Descriptor sixthMessageDescriptor;
    private static final GeneratedMessageBase.FieldAccessorTable sixthAccessorTable;
    private static final Descriptors.Descriptor seventhMessageDescriptor;
    private static final GeneratedMessageBase.FieldAccessorTable seventhAccessorTable;
    private static final GeneratedMessageBase.FieldAccessorTable eighthAccessorTable;
    private static final Descriptors.Descriptor eighthMessageDescriptor;
    private static final GeneratedMessageBase.FieldAccessorTable ninthAccessorTable;
    private static final Descriptors.Descriptor ninthMessageDescriptor;
    private static final Descriptors.Descriptor eventDescriptor;
    private static final GeneratedMessageBase.FieldAccessorTable eventAccessorTable;
    private static final Descriptors.Descriptor eventValueFieldsEntryDescriptor;
    private static final Descriptors.Descriptor tenthMessageDescriptor;
    private static final GeneratedMessageBase.FieldAccessorTable tenthAccessorTable;
    private static final Descriptors.Descriptor eleventhMessageDescriptor;
    private static final Descriptors.Descriptor twelfthMessageDescriptor;
    private static final GeneratedMessageBase.FieldAccessorTable eleventhAccessorTable;

    public interface EntityExtensionOrBuilder extends MessageLiteOrBuilder {}

    public interface EventExtensionOrBuilder extends MessageLiteOrBuilder {}

    public static final class Event extends GeneratedMessageBase implements EventOrBuilder {
        private static final Event DEFAULT_INSTANCE = new Event();
        /**
         * Every parse goes through the stream constructor. The byte argument only selects that
         * overload.
         */
        private static final Parsers.Parser<Event> PARSER = new AbstractParser() {
            @Override
            public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Event(input, extensionRegistry, (byte) 0);
            }
        };
        private int bitField0_;
        /**
         * 0 means no extension is set. 10 or 11 names the field whose message extension_ holds.
         */
        private int extensionCase_ = 0;
        /**
         * -1 means not yet checked, 0 means not initialized and 1 means initialized.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * Holds either a String or a ByteString. Each getter converts it to the form it returns
         * and caches that form, so the field flips between the two types.
         */
        private volatile Object eventName_;
        private Object extension_;
        private MapField<String, ValueField> valueFields_;
        private Timestamp timestamp_;

        Event(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte marker) throws InvalidProtocolBufferException {
            this(input, extensionRegistry);
        }

        // The value argument is ignored; the bit field is always cleared.
        static int clearBitField0(Event event, int value) {
            event.bitField0_ = 0;
            return 0;
        }

        private MapField<String, ValueField> internalGetValueFieldMap() {
            MapField<String, ValueField> valueFields = this.valueFields_;
            return valueFields == null ? MapField.emptyMapField(Event.MapDefaults.defaultEntry) : valueFields;
        }

        public static Event getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return EventMessage.eventDescriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Parsers.Parser<Event> parser() {
            return PARSER;
        }

        @Override
        public final GeneratedMessageBase.FieldAccessorTable internalGetFieldAccessorTable() {
            GeneratedMessageBase.FieldAccessorTable table = EventMessage.eventAccessorTable;
            table.ensureFieldAccessorsInitialized(Event.class, Builder.class);
            return table;
        }

        @Override
        public final MapField internalGetMapField(int number) {
            // Field 3 is the only map field. Any other number is a caller error and throws.
            if (number != 3) {
                throw new RuntimeException("Invalid map field number: " + number);
            }
            return internalGetValueFieldMap();
        }

        @Override
        public final Message2.Builder newBuilderForParent(GeneratedMessageBase.BuilderParent parent) {
            return new Builder(parent, (byte) 0);
        }

        @Override
        public final Parsers.Parser<Event> getParserForType() {
            return PARSER;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            // Fields are written in ascending field number order. An empty name is omitted as the
            // default value. This call also caches the name in its byte form.
            if (!getEventNameBytes().isEmpty()) {
                GeneratedMessageBase.writeString(output, 1, eventName_);
            }
            if (timestamp_ != null) {
                output.writeMessage(2, getTimestamp());
            }
            // Each key/value pair is written as its own field 3 entry. An empty map writes
            // nothing.
            GeneratedMessageBase.serializeMapTo(output, internalGetValueFieldMap(), Event.MapDefaults.defaultEntry, 3);
            // Only the extension named by extensionCase_ is written. At most one of fields 10 and
            // 11 ever appears.
            if (extensionCase_ == 10) {
                output.writeMessage(10, (EventExtension) extension_);
            }
            if (extensionCase_ == 11) {
                output.writeMessage(11, (EntityExtension) extension_);
            }
            unknownFields.writeTo(output);
        }

        @Override
        public final boolean equals(Object o) {
            boolean result = true;
            if (o == this) {
                return true;
            }
            if (!(o instanceof Event)) {
                // A non-Event argument is handed to the superclass comparison instead of returning
                // false directly.
                return super.equals(o);
            }
            Event event = (Event) o;
            int same;
            // Messages are equal only when the name, timestamp presence and value, map, extension
            // case, the active extension and the unknown fields all match.
            if (getEventName().equals(event.getEventName()) && hasTimestamp() == event.hasTimestamp()) {
                same = 1;
            } else {
                same = 0;
            }
            if (hasTimestamp()) {
                if (same != 0 && getTimestamp().equals(event.getTimestamp())) {
                    same = 1;
                } else {
                    same = 0;
                }
            }
            int allSame;
            if ((same != 0 && internalGetValueFieldMap().equals(event.internalGetValueFieldMap()) ? 1 : 0) != 0 && getExtensionCase().equals(event.getExtensionCase())) {
                allSame = 1;
            } else {
                allSame = 0;
            }
            if (allSame == 0) {
                return false;
            }
            // An unset extension case (0) leaves the result as it is. Only the active kind is
            // compared.
            int extensionCase = extensionCase_;
            if (extensionCase != 10) {
                if (extensionCase == 11) {
                    if (allSame == 0 || !getEntityExt().equals(event.getEntityExt())) {
                        allSame = 0;
                    } else {
                        allSame = 1;
                    }
                }
            } else if (allSame == 0 || !getEventExt().equals(event.getEventExt())) {
                allSame = 0;
            } else {
                allSame = 1;
            }
            return allSame == 0 || !unknownFields.equals(event.unknownFields) ? false : result;
        }

        public final Map<String, ValueField> getValueFieldMap() {
            return internalGetValueFieldMap().getMap();
        }

        @Override
        public final int getSerializedSize() {
            // -1 marks the size as not yet computed. Once stored, the size is reused, which relies
            // on the message being immutable after construction.
            int memoized = memoizedSize;
            if (memoized != -1) {
                return memoized;
            }
            // This must add up exactly the bytes that writeTo emits, in the same cases. An empty
            // name and an absent timestamp add nothing, and only the active extension is counted.
            boolean nameEmpty = getEventNameBytes().isEmpty();
            int size = 0;
            if (!nameEmpty) {
                size = 0 + GeneratedMessageBase.computeStringSize(1, eventName_);
            }
            if (timestamp_ != null) {
                size += CodedOutputStream.computeMessageSize(2, getTimestamp());
            }
            // Each map pair is sized as a separate field 3 entry message, built the same way
            // serializeMapTo writes it.
            for (Map.Entry entry : internalGetValueFieldMap().getMap().entrySet()) {
                MapEntryLite.Builder entryBuilder = Event.MapDefaults.defaultEntry.newBuilderForType();
                entryBuilder.setKey(entry.getKey());
                entryBuilder.setValue(entry.getValue());
                size += CodedOutputStream.computeMessageSize(3, entryBuilder.build());
            }
            if (extensionCase_ == 10) {
                size += CodedOutputStream.computeMessageSize(10, (EventExtension) extension_);
            }
            return memoizedSize = (extensionCase_ == 11 ? size + CodedOutputStream.computeMessageSize(11, (EntityExtension) extension_) : size) + unknownFields.getSerializedSize();
        }

        @Override
        public final int hashCode() {
            int memoized = memoizedHashCode;
            // A memoized value of 0 means "not yet computed", so a message whose hash really is 0
            // is recomputed on every call.
            if (memoized != 0) {
                return memoized;
            }
            // 779 is 19 * 41, the seed the hash starts from. Each present field then mixes in 37 *
            // hash + its field number, followed by 53 * hash + its value's hash. Fields left at
            // their default are skipped, except the name, which is always mixed.
            int hash = ((getDescriptor().hashCode() + 779) * 37 + 1) * 53 + getEventName().hashCode();
            if (hasTimestamp()) {
                hash = (hash * 37 + 2) * 53 + getTimestamp().hashCode();
            }
            if (!internalGetValueFieldMap().getMap().isEmpty()) {
                hash = (hash * 37 + 3) * 53 + internalGetValueFieldMap().hashCode();
            }
            int extensionCase = extensionCase_;
            int prefix;
            int extensionHash;
            if (extensionCase != 10) {
                if (extensionCase == 11) {
                    prefix = (hash * 37 + 11) * 53;
                    extensionHash = getEntityExt().hashCode();
                    hash = prefix + extensionHash;
                }
            } else {
                prefix = (hash * 37 + 10) * 53;
                extensionHash = getEventExt().hashCode();
                hash = prefix + extensionHash;
            }
            // Unknown fields take part in the hash, just as they do in equals, so two messages
            // differing only there hash differently.
            return memoizedHashCode = hash * 29 + unknownFields.hashCode();
        }

        @Override
        public final Event getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            // No field is required, so the check always resolves to true and is cached.
            this.memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Reading the extension that is not active returns the default instance rather than null.
         */
        public final EntityExtension getEntityExt() {
            if (extensionCase_ == 11) {
                return (EntityExtension) extension_;
            }
            return EntityExtension.getDefaultInstance();
        }

        public final EventExtension getEventExt() {
            if (extensionCase_ == 10) {
                return (EventExtension) extension_;
            }
            return EventExtension.getDefaultInstance();
        }

        public final ExtensionCase getExtensionCase() {
            return ExtensionCase.forNumber(extensionCase_);
        }

        public final Timestamp getTimestamp() {
            Timestamp timestamp = this.timestamp_;
            // An absent timestamp reads as the default instance, and hasTimestamp is the only way
            // to tell the two apart.
            return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
        }

        public final String getEventName() {
            Object name = this.eventName_;
            if (name instanceof String) {
                return (String) name;
            }
            // The UTF-8 decode happens once. The result replaces the bytes so later calls return
            // the String directly.
            String decoded = ((ByteString) name).toStringUtf8();
            this.eventName_ = decoded;
            return decoded;
        }

        public final ByteString getEventNameBytes() {
            Object name = this.eventName_;
            if (name instanceof String) {
                ByteString bytes = ByteString.copyFromUtf8((String) name);
                this.eventName_ = bytes;
                return bytes;
            }
            return (ByteString) name;
        }

        public final boolean hasTimestamp() {
            return timestamp_ != null;
        }

        @Override
        public final Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public final Builder toBuilder() {
            // The default instance has nothing to copy, so a fresh builder is returned without a
            // merge.
            if (this == DEFAULT_INSTANCE) {
                return new Builder((byte) 0);
            }
            Builder builder = new Builder((byte) 0);
            builder.mergeFromEvent(this);
            return builder;
        }

        Event(GeneratedMessageBase.Builder builder, byte marker) {
            this(builder);
        }

        @Override
        public final MessageLite getDefaultInstanceForTypeLite() {
            return getDefaultInstanceForType();
        }

        @Override
        public final MessageLite.Builder toBuilderLite() {
            return toBuilder();
        }

        private Event(GeneratedMessageBase.Builder<?> builder) {
            super(builder);
        }

        private Event() {
            eventName_ = "";
        }

        // Reads fields tag by tag until the end of input; unknown tags are kept in the unknown field set.
        private Event(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            int done = 0;
            int mutableBitField0 = 0;
            while (done == 0) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Tags are (field number << 3) | wire type 2 for length-delimited
                            // data, so 10 is field 1, 18 is field 2, 26 is field 3, 82 is field 10
                            // (80 | 2) and 90 is field 11 (88 | 2). A tag of 0 means the end of
                            // input and ends the loop.
                            if (tag == 10) {
                                eventName_ = input.readString();
                                continue;
                            }
                            EntityExtension.Builder entityExtBuilder = null;
                            EventExtension.Builder eventExtBuilder = null;
                            Timestamp.Builder timestampBuilder = null;
                            // When the timestamp appears more than once, the new one is merged
                            // into the one already read rather than replacing it. The builder is
                            // taken from the old value before the field is overwritten by the
                            // read.
                            if (tag == 18) {
                                Timestamp current = this.timestamp_;
                                if (current != null) {
                                    timestampBuilder = current.toBuilder();
                                }
                                Timestamp timestamp = this.timestamp_ = input.readMessage(Timestamp.parser(), extensionRegistry);
                                if (timestampBuilder != null) {
                                    timestampBuilder.mergeFrom(timestamp);
                                    this.timestamp_ = timestampBuilder.buildPartial();
                                }
                                continue;
                            }
                            if (tag == 26) {
                                // Bit 4 records that this parse has already created its own map.
                                // Only the first entry allocates it, and later entries add to it.
                                // When a key repeats, the later entry wins through put.
                                if ((mutableBitField0 & 4) != 4) {
                                    this.valueFields_ = MapField.newMapField(Event.MapDefaults.defaultEntry);
                                    mutableBitField0 |= 4;
                                }
                                MapEntryLite entry = input.readMessage(Event.MapDefaults.defaultEntry.getParserForType(), extensionRegistry);
                                ((Map) this.valueFields_.getMutableMap()).put(entry.key, entry.value);
                                continue;
                            }
                            if (tag == 82) {
                                // The two extension tags share one slot. The earlier value is
                                // merged only when the slot already holds the same kind. A field
                                // 10 read after a field 11 simply replaces it and switches the
                                // case.
                                if (extensionCase_ == 10) {
                                    eventExtBuilder = ((EventExtension) extension_).toBuilder();
                                }
                                MessageLite parsed = (MessageLite) (extension_ = input.readMessage(EventExtension.parser(), extensionRegistry));
                                if (eventExtBuilder != null) {
                                    eventExtBuilder.mergeFrom((EventExtension) parsed);
                                    extension_ = eventExtBuilder.buildPartial();
                                }
                                extensionCase_ = 10;
                                continue;
                            }
                            if (tag == 90) {
                                if (extensionCase_ == 11) {
                                    entityExtBuilder = ((EntityExtension) extension_).toBuilder();
                                }
                                MessageLite parsed = (MessageLite) (extension_ = input.readMessage(EntityExtension.parser(), extensionRegistry));
                                if (entityExtBuilder != null) {
                                    entityExtBuilder.mergeFrom((EntityExtension) parsed);
                                    extension_ = entityExtBuilder.buildPartial();
                                }
                                extensionCase_ = 11;
                                continue;
                            }
                            if (parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                continue;
                            }
                        }
                        done = 1;
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message rides on the exception so that mergeFromStream
                        // can keep what was read before the failure.
                        e.unfinishedMessage = this;
                        throw e;
                    } catch (IOException e) {
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e);
                        wrapped.unfinishedMessage = this;
                        throw wrapped;
                    }
                } catch (Throwable e) {
                    unknownFields = unknownFieldsBuilder.build();
                    makeExtensionsImmutable();
                    throw e;
                }
            }
            unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }

        static boolean alwaysUseFieldBuilders() {
            return false;
        }

        public static final class Builder extends GeneratedMessageBase.Builder implements EventOrBuilder {
            private Object extension_;
            private SingleFieldBuilder<Timestamp, Timestamp.Builder, TimestampProto.Types.TimestampOrBuilder> timestampBuilder_;
            private MapField<String, ValueField> valueFields_;
            private SingleFieldBuilder<EventExtension, EventExtension.Builder, EventExtensionOrBuilder> eventExtBuilder_;
            private SingleFieldBuilder<EntityExtension, EntityExtension.Builder, EntityExtensionOrBuilder> entityExtBuilder_;
            private int extensionCase_ = 0;
            private Object eventName_ = "";
            private Timestamp timestamp_ = null;

            Builder(byte marker) {
                this();
            }

            private MapField<String, ValueField> internalGetValueFieldMap() {
                MapField<String, ValueField> valueFields = this.valueFields_;
                return valueFields == null ? MapField.emptyMapField(Event.MapDefaults.defaultEntry) : valueFields;
            }

            /**
             * Copy-on-write: buildPartial marks the map immutable and shares it with the built
             * message. The next edit here therefore copies it first, leaving earlier built
             * messages untouched.
             */
            private MapField<String, ValueField> internalGetMutableValueFieldMap() {
                // onChanged runs before the map is touched, so parents are notified even if no
                // entry ends up changing.
                onChanged();
                if (valueFields_ == null) {
                    valueFields_ = MapField.newMapField(Event.MapDefaults.defaultEntry);
                }
                if (!valueFields_.isMutable) {
                    valueFields_ = valueFields_.mutableCopy();
                }
                return valueFields_;
            }

            @Override
            public final GeneratedMessageBase.FieldAccessorTable internalGetFieldAccessorTable() {
                GeneratedMessageBase.FieldAccessorTable table = EventMessage.eventAccessorTable;
                table.ensureFieldAccessorsInitialized(Event.class, Builder.class);
                return table;
            }

            @Override
            public final MapField internalGetMapField(int number) {
                if (number != 3) {
                    throw new RuntimeException("Invalid map field number: " + number);
                }
                return internalGetValueFieldMap();
            }

            @Override
            public final MapField internalGetMutableMapField(int number) {
                if (number != 3) {
                    throw new RuntimeException("Invalid map field number: " + number);
                }
                return internalGetMutableValueFieldMap();
            }

            @Override
            public final GeneratedMessageBase.Builder mergeUnknownFieldsSuper(UnknownFieldSet unknownFieldSet) {
                return mergeUnknownFields(unknownFieldSet);
            }

            @Override
            public final GeneratedMessageBase.Builder setFieldSuper(Descriptors.FieldDescriptor field, Object value) {
                return setField(field, value);
            }

            @Override
            public final GeneratedMessageBase.Builder setUnknownFieldsGeneric(UnknownFieldSet unknownFieldSet) {
                return setUnknownFields(unknownFieldSet);
            }

            @Override
            public final Builder setRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                super.setRepeatedField(field, value);
                return (Builder) this;
            }

            /**
             * Unlike buildPartial, this throws when the result reports itself uninitialized. For
             * this message that never happens, because isInitialized always returns true.
             */
            @Override
            public final Event build() {
                Event event = buildPartial();
                if (!event.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(event);
                }
                return event;
            }

            @Override
            public final Event buildPartial() {
                Event event = new Event(this, (byte) 0);
                event.eventName_ = eventName_;
                SingleFieldBuilder<Timestamp, Timestamp.Builder, TimestampProto.Types.TimestampOrBuilder> timestampBuilder = this.timestampBuilder_;
                if (timestampBuilder == null) {
                    event.timestamp_ = timestamp_;
                } else {
                    event.timestamp_ = timestampBuilder.build();
                }
                // The map is shared rather than copied. Clearing isMutable forces the builder to
                // copy it before any further change.
                event.valueFields_ = internalGetValueFieldMap();
                event.valueFields_.isMutable = false;
                // Only the extension matching extensionCase_ is moved across. When a field builder
                // exists, its built value takes precedence over extension_.
                if (extensionCase_ == 10) {
                    SingleFieldBuilder<EventExtension, EventExtension.Builder, EventExtensionOrBuilder> eventExtBuilder = this.eventExtBuilder_;
                    if (eventExtBuilder == null) {
                        event.extension_ = extension_;
                    } else {
                        event.extension_ = eventExtBuilder.build();
                    }
                }
                if (extensionCase_ == 11) {
                    SingleFieldBuilder<EntityExtension, EntityExtension.Builder, EntityExtensionOrBuilder> entityExtBuilder = entityExtBuilder_;
                    if (entityExtBuilder == null) {
                        event.extension_ = extension_;
                    } else {
                        event.extension_ = entityExtBuilder.build();
                    }
                }
                Event.clearBitField0(event, 0);
                // The case is copied last so it always matches the extension_ set just above.
                event.extensionCase_ = extensionCase_;
                onBuilt();
                return event;
            }

            @Override
            public final Builder clone() {
                return (Builder) super.clone();
            }

            public final Event getDefaultEvent() {
                return Event.getDefaultInstance();
            }

            public final Builder mergeEntityExt(EntityExtension value) {
                SingleFieldBuilder<EntityExtension, EntityExtension.Builder, EntityExtensionOrBuilder> entityExtBuilder = entityExtBuilder_;
                if (entityExtBuilder == null) {
                    // When the slot already holds a non-default entity extension, the new value is
                    // merged field by field. Otherwise it simply replaces whatever the slot held,
                    // including an event extension.
                    if (extensionCase_ == 11 && extension_ != EntityExtension.getDefaultInstance()) {
                        EntityExtension.Builder builder = EntityExtension.newBuilder((EntityExtension) extension_);
                        builder.mergeFrom(value);
                        extension_ = builder.buildPartial();
                    } else {
                        extension_ = value;
                    }
                    onChanged();
                } else {
                    if (extensionCase_ == 11) {
                        entityExtBuilder.mergeFrom(value);
                    }
                    entityExtBuilder_.setMessage(value);
                }
                extensionCase_ = 11;
                return this;
            }

            public final Builder mergeEventExt(EventExtension value) {
                SingleFieldBuilder<EventExtension, EventExtension.Builder, EventExtensionOrBuilder> eventExtBuilder = this.eventExtBuilder_;
                if (eventExtBuilder == null) {
                    // The same merge rule as mergeEntityExt, but for field 10. Setting the case to
                    // 10 afterwards drops any entity extension.
                    if (extensionCase_ == 10 && extension_ != EventExtension.getDefaultInstance()) {
                        extension_ = EventExtension.newBuilder((EventExtension) extension_).mergeFrom(value).buildPartial();
                    } else {
                        extension_ = value;
                    }
                    onChanged();
                } else {
                    if (extensionCase_ == 10) {
                        eventExtBuilder.mergeFrom(value);
                    }
                    this.eventExtBuilder_.setMessage(value);
                }
                extensionCase_ = 10;
                return this;
            }

            public final Builder mergeFromEvent(Event event) {
                // Merging the default instance changes nothing, so it returns early.
                if (event == Event.getDefaultInstance()) {
                    return this;
                }
                // An empty name counts as unset and never overwrites a name already in the
                // builder.
                if (!event.getEventName().isEmpty()) {
                    eventName_ = event.eventName_;
                    onChanged();
                }
                if (event.hasTimestamp()) {
                    mergeTimestamp(event.getTimestamp());
                }
                // Keys from the other message overwrite equal keys already present, while other
                // keys are kept.
                internalGetMutableValueFieldMap().mergeFrom(event.internalGetValueFieldMap());
                // Only the extension that is set on the other message is merged. EXTENSION_NOT_SET
                // leaves the builder's extension as it is.
                switch (event.getExtensionCase()) {
                    case EVENTEXT:
                        {
                            mergeEventExt(event.getEventExt());
                            break;
                        }
                    case ENTITYEXT:
                        {
                            mergeEntityExt(event.getEntityExt());
                            break;
                        }
                    default:
                        break;
                }
                mergeUnknownFields(event.unknownFields);
                onChanged();
                return this;
            }

            public final Builder mergeFromMessage(Message2 other) {
                if (other instanceof Event) {
                    mergeFromEvent((Event) other);
                    return this;
                }
                super.mergeMessageAbstract(other);
                return this;
            }

            public final Builder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Event partial = null;
                Event parsed;
                try {
                    try {
                        // parsePartialFrom does not check initialization. The partial message
                        // recovered below is merged before the exception propagates.
                        parsed = (Event) Event.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        partial = (Event) e.unfinishedMessage;
                        throw e.unwrapIOException();
                    }
                } catch (Throwable e) {
                    // Keep whatever was read before the failure.
                    if (partial != null) {
                        mergeFromEvent(partial);
                    }
                    throw e;
                }
                // Nothing is merged when the parser returns null.
                if (parsed != null) {
                    mergeFromEvent(parsed);
                }
                return this;
            }

            @Override
            public final Descriptors.Descriptor getDescriptorForType() {
                return EventMessage.eventDescriptor;
            }

            public final Builder mergeTimestamp(Timestamp value) {
                SingleFieldBuilder<Timestamp, Timestamp.Builder, TimestampProto.Types.TimestampOrBuilder> timestampBuilder = this.timestampBuilder_;
                // Without a field builder, an existing timestamp is merged with the new one and a
                // missing one is replaced. With a field builder, the merge happens there.
                if (timestampBuilder == null) {
                    Timestamp current = this.timestamp_;
                    if (current != null) {
                        Timestamp.Builder builder = Timestamp.newBuilder(current);
                        builder.mergeFrom(value);
                        this.timestamp_ = builder.buildPartial();
                    } else {
                        this.timestamp_ = value;
                    }
                    onChanged();
                } else {
                    timestampBuilder.mergeFrom(value);
                }
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
                return (Builder) super.mergeUnknownFieldsSuper(unknownFieldSet);
            }

            @Override
            public final Message2 getDefaultInstanceForType() {
                return getDefaultEvent();
            }

            public final Builder putAllValueFields(Map<String, ValueField> map) {
                internalGetMutableValueFieldMap().getMutableMap().putAll(map);
                return this;
            }

            public final Builder putValueFields(String key, ValueField field) {
                // Null keys and values are rejected before anything is stored.
                Objects.requireNonNull(key);
                Objects.requireNonNull(field);
                internalGetMutableValueFieldMap().getMutableMap().put(key, field);
                return this;
            }

            public final Builder setEventExt(EventExtension value) {
                SingleFieldBuilder<EventExtension, EventExtension.Builder, EventExtensionOrBuilder> eventExtBuilder = this.eventExtBuilder_;
                if (eventExtBuilder == null) {
                    // The null check only runs on this path. With a field builder, the value goes
                    // straight to setMessage.
                    Objects.requireNonNull(value);
                    extension_ = value;
                    onChanged();
                } else {
                    eventExtBuilder.setMessage(value);
                }
                // Setting field 10 always switches the case away from 11, discarding an entity
                // extension.
                extensionCase_ = 10;
                return this;
            }

            @Override
            public final AbstractMessageLite.Builder cloneLite() {
                return clone();
            }

            @Override
            public final Builder setField(Descriptors.FieldDescriptor field, Object value) {
                super.setFieldSuper(field, value);
                return (Builder) this;
            }

            @Override
            public final MessageLite.Builder mergeFromInput(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                mergeFromStream(input, extensionRegistry);
                return this;
            }

            public final Builder setTimestamp(Timestamp value) {
                SingleFieldBuilder<Timestamp, Timestamp.Builder, TimestampProto.Types.TimestampOrBuilder> timestampBuilder = this.timestampBuilder_;
                if (timestampBuilder == null) {
                    // The null check applies only when no field builder is in use.
                    Objects.requireNonNull(value);
                    this.timestamp_ = value;
                    onChanged();
                } else {
                    timestampBuilder.setMessage(value);
                }
                return this;
            }

            @Override
            public final Message2.Builder setRepeatedFieldChained(Descriptors.FieldDescriptor field, Object value) {
                return setRepeatedField(field, value);
            }

            public final Builder setEventName(String value) {
                // A null name is rejected. An empty string is accepted but will not be serialized.
                Objects.requireNonNull(value);
                this.eventName_ = value;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
                super.setUnknownFieldsSuper(unknownFieldSet);
                return (Builder) this;
            }

            @Override
            public final AbstractMessageLite.Builder mergeFromInputLite(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                mergeFromStream(input, extensionRegistry);
                return this;
            }

            @Override
            public final Message2.Builder mergeMessage(Message2 other) {
                mergeFromMessage(other);
                return this;
            }

            @Override
            public final AbstractMessage.Builder cloneAbstract() {
                return clone();
            }

            @Override
            public final AbstractMessage.Builder mergeMessageAbstract(Message2 other) {
                mergeFromMessage(other);
                return this;
            }

            @Override
            public final AbstractMessage.Builder mergeFromInputAbstract(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                mergeFromStream(input, extensionRegistry);
                return this;
            }

            Builder(GeneratedMessageBase.BuilderParent parent, byte marker) {
                this(parent);
            }

            @Override
            public final MessageLite buildLite() {
                return build();
            }

            @Override
            public final MessageLite buildPartialLite() {
                return buildPartial();
            }

            private Builder() {
                Event.alwaysUseFieldBuilders();
            }

            private Builder(GeneratedMessageBase.BuilderParent parent) {
                super(parent);
                Event.alwaysUseFieldBuilders();
            }
        }

        // Default entry of the valueFields map: string keys, ValueField message values.
        static final class MapDefaults {
            /**
             * Entries use an empty string key and the default ValueField as their defaults. Every
             * read, write and size computation of field 3 goes through this one entry.
             */
            static final MapEntryLite<String, ValueField> defaultEntry = MapEntryLite.newDefaultInstance(EventMessage.eventValueFieldsEntryDescriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE,
                    ValueField.getDefaultInstance());
        }

        public enum ExtensionCase implements Internal.EnumLite {
            EVENTEXT(10),
            ENTITYEXT(11),
            EXTENSION_NOT_SET(0);

            private final int value;

            ExtensionCase(int value) {
                this.value = value;
            }

            /**
             * Unknown case numbers return null, so callers switching on the result must handle
             * null.
             */
            public static ExtensionCase forNumber(int number) {
                if (number != 0) {
                    if (number != 10) {
                        if (number != 11) {
                            return null;
                        }
                        return ENTITYEXT;
                    }
                    return EVENTEXT;
                }
                return EXTENSION_NOT_SET;
            }

            @Override
            public final int getNumber() {
                return value;
            }
        }
    }

    public interface EventOrBuilder extends MessageLiteOrBuilder {}
}
