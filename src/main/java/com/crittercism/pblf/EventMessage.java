/*
 * Defines protocol buffer message classes. Events holds a repeated Event. An Event carries a name,
 * a Timestamp, a string-keyed map of ValueField and one of two extensions. A ValueField holds
 * exactly one of many value kinds, among them the list, set, UUID and attribute wrappers. The
 * static block builds the file descriptor from embedded data, takes each message type by index and
 * makes the field accessor table that each class fetches through internalGetFieldAccessorTable.
 * Each immutable message is filled either by PARSER, which runs a private constructor that reads
 * tag by tag, or by a Builder whose buildPartial hands its state to a new instance.
 */
package com.crittercism.pblf;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.Timestamp;
import com.google.protobuf.TimestampOrBuilder;
import com.google.protobuf.TimestampProto;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds in static fields the descriptors and accessor tables that every nested class reads. A
 * nested class that reads any of them makes Java initialize this outer class first, so the static
 * block below has always run by then.
 */
public final class EventMessage {
  /**
   * A view shared by Event and Event.Builder. It adds nothing to MessageOrBuilder and serves as
   * the third type argument of the RepeatedFieldBuilderV3 in Events.Builder.
   */
  public interface EventOrBuilder extends MessageOrBuilder {
  }

  /**
   * Not final because it is assigned inside the assigner callback that
   * internalBuildGeneratedFileFrom invokes, not by the static block itself. It stays null until
   * that call has run the assigner.
   */
  private static Descriptors.FileDescriptor fileDescriptor;
  /**
   * Each descriptor is taken by its index in the file's message types, and the accessor table
   * declared after it is built for that descriptor. Going by each class's getDescriptor(): 0
   * StringListWrapper, 1 AttributeMapListWrapper, 3 StringSetWrapper, 4 NumberSetWrapper, 5
   * ValueField, 6 NumberListWrapper, 7 UUIDWrapper, 8 Attribute, 9 AttributeList, 10 AttributeMap,
   * 11 Event, 12 EventExtension, 13 EntityExtension and 14 Events.
   */
  private static final Descriptors.Descriptor descriptor0;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable0;
  private static final Descriptors.Descriptor attributeMapListWrapperDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable1;
  private static final Descriptors.Descriptor attributeListWrapperDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable2;
  private static final Descriptors.Descriptor descriptor3;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable3;
  private static final Descriptors.Descriptor descriptor4;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable4;
  private static final Descriptors.Descriptor valueFieldDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable5;
  private static final Descriptors.Descriptor descriptor6;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable6;
  private static final Descriptors.Descriptor descriptor7;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable7;
  private static final Descriptors.Descriptor attributeDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable8;
  /**
   * Message type 9. AttributeList, not AttributeMap, returns this from getDescriptor() and
   * getDescriptorForType().
   */
  private static final Descriptors.Descriptor attributeMapDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable9;
  /**
   * Message type 10, used by AttributeMap. Its first nested type is the entry type of
   * AttributeMap's map field.
   */
  private static final Descriptors.Descriptor attributeMapDescriptor2;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable10;
  /**
   * The map entry descriptor nested in message type 10. AttributeMap.ValuesDefaultEntryHolder
   * builds its template entry from it.
   */
  private static final Descriptors.Descriptor attributeDescriptor2;
  private static final Descriptors.Descriptor eventDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable eventAccessorTable;
  /**
   * The entry type nested in Event's descriptor. Event.MapDefaults builds the value_fields
   * template entry from it, with string keys and ValueField values.
   */
  private static final Descriptors.Descriptor eventAttributeEntryDescriptor;
  private static final Descriptors.Descriptor descriptor12;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable12;
  private static final Descriptors.Descriptor descriptor13;
  private static final GeneratedMessageV3.FieldAccessorTable accessorTable13;
  private static final Descriptors.Descriptor eventsDescriptor;
  private static final GeneratedMessageV3.FieldAccessorTable eventsAccessorTable;

  private EventMessage() {
  }

  /**
   * Returns the descriptor that the assigner stored. Every getMessageTypes() lookup in the static
   * block goes through here, so those lookups only work after internalBuildGeneratedFileFrom has
   * run the assigner.
   */
  public static Descriptors.FileDescriptor getDescriptor() {
    return fileDescriptor;
  }

  // Builds the file descriptor, then the descriptor and field accessor table of each message type.
  static {
    // The file descriptor in serialized form, split across concatenated literals. The message
    // order, field numbers and names inside it must stay in step with the indexes, tags and
    // accessor names used throughout this class.
    String[] descriptorData = new String[]{
      "\012(com/crittercism/pblf/event_message.proto\022\024com.crittercism.p" +
      "blf\032\037google/protobuf/timestamp.proto\"#\012\021StringListWrapper" +
      "\022\016\012\006values\030\001 \003(\011\"T\012\027AttributeMapListWra" +
      "pper\0229\012\015attribute_map\030\001 \003(\0132\".com.crittercism.pb" +
      "lf.AttributeMap\"J\012\024AttributeListWrapper\0222\012\011attribute\030" +
      "\001 \003(\0132\037.com.crittercism.pblf.Attribute\"!\012\020StringSet" +
      "Wrapper\022\015\012\005value\030\001 \003(\011\"!\012\020NumberSetWrap" +
      "per\022\015\012\005value\030\001 \003(\003\"\361\005\012\012ValueField" +
      "\022\026\012\014string_value\030\012 \001(\011H\000\022\023\012\011int" +
      "_value\030\013 \001(\005H\000\022\024\012\012long_value\030\014 \001(\003" +
      "H\000\022\025\012\013float_value\030\015 \001(\002H\000\022\026\012\014" +
      "double_value\030\016 \001(\001H\000\022\024\012\012bool_value\030\017 " +
      "\001(\010H\000\022.\012\010datetime\030\020 \001(\0132\032.google.prot" +
      "obuf.TimestampH\000\022\031\012\017deprecated_byte\030\021 \001(\014H\000" +
      "\022\033\012\021deprecated_binary\030\022 \001(\014H\000\022G\012\025d" +
      "eprecated_string_set\030\023 \001(\0132&.com.crittercism.pblf.StringSe" +
      "tWrapperH\000\022G\012\025deprecated_number_set\030\024 \001(\0132&.co" +
      "m.crittercism.pblf.NumberSetWrapperH\000\022>\012\013string_list\030\025" +
      " \001(\0132'.com.crittercism.pblf.StringListWrapperH\000\022>\012\013n" +
      "umber_list\030\026 \001(\0132'.com.crittercism.pblf.NumberListWrapperH" +
      "\000\0221\012\004uuid\030\027 \001(\0132!.com.crittercism.pblf.UUIDWra" +
      "pperH\000\022=\012\016attribute_list\030\030 \001(\0132#.com.critterci" +
      "sm.pblf.AttributeListH\000\022K\012\022attribute_map_list\030\031 \001" +
      "(\0132-.com.crittercism.pblf.AttributeMapListWrapperH\000\022\024\012\012" +
      "text_value\030\032 \001(\011H\000B\014\012\012field_type\"#\012\021Num" +
      "berListWrapper\022\016\012\006values\030\001 \003(\003\"L\012\013UUIDW" +
      "rapper\022\035\012\025most_significant_bits\030\001 \001(\020\022\036\012" +
      "\026least_significant_bits\030\002 \001(\020\"J\012\011Attribute\022\014" +
      "\012\004name\030\001 \001(\011\022/\012\005value\030\002 \001(\0132 .c" +
      "om.crittercism.pblf.ValueField\"D\012\015AttributeList\0223\012\012att" +
      "ributes\030\001 \003(\0132\037.com.crittercism.pblf.Attribute\"\237\001" +
      "\012\014AttributeMap\022>\012\006values\030\001 \003(\0132..com.critte" +
      "rcism.pblf.AttributeMap.ValuesEntry\032O\012\013ValuesEntry\022\013\012" +
      "\003key\030\001 \001(\011\022/\012\005value\030\002 \001(\0132 .com.cr" +
      "ittercism.pblf.ValueField:\0028\001\"\351\002\012\005Event\022\022\012" +
      "\012event_name\030\001 \001(\011\022-\012\011timestamp\030\002 \001(\013" +
      "2\032.google.protobuf.Timestamp\022B\012\014value_fields\030\003 \003(" +
      "\0132,.com.crittercism.pblf.Event.ValueFieldsEntry\0229\012\011event_e" +
      "xt\030\012 \001(\0132$.com.crittercism.pblf.EventExtensionH\000\022;\012" +
      "\012entity_ext\030\013 \001(\0132%.com.crittercism.pblf.EntityExtensio" +
      "nH\000\032T\012\020ValueFieldsEntry\022\013\012\003key\030\001 \001(\011" +
      "\022/\012\005value\030\002 \001(\0132 .com.crittercism.pblf.ValueField" +
      ":\0028\001B\013\012\011extension\"A\012\016EventExtension\022/\012\004" +
      "uuid\030\001 \001(\0132!.com.crittercism.pblf.UUIDWrapper\"I\012\017En" +
      "tityExtension\0226\012\011operation\030\001 \001(\0162#.com.crittercis" +
      "m.pblf.OperationType\"4\012\006Events\022*\012\005event\030\001 \003(\013" +
      "2\033.com.crittercism.pblf.Event*\240\001\012\015OperationType\022\025" +
      "\012\021UNKNOWN_OPERATION\020\000\022\025\012\021DEPRECATED_INSERT\020" +
      "\001\022\025\012\021DEPRECATED_UPDATE\020\002\022\012\012\006DELETE\020" +
      "\003\022\011\012\005PATCH\020\004\022\010\012\004POST\020\005\022\007\012" +
      "\003PUT\020\006\022 \012\034INTEGRATION_AW_DEVICE_DELETE\020\007b\006p" +
      "roto3"
    };

    // The library calls this once with the built FileDescriptor. It keeps the descriptor and
    // returns null, so no extension registry is supplied.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
      @Override
      public final ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor file) {
        EventMessage.fileDescriptor = file;
        return null;
      }
    };
    // Parses descriptorData with the Timestamp file as its only dependency, which lets the
    // Timestamp-typed fields resolve. This call must come before any getDescriptor() call, because
    // the assigner is what fills fileDescriptor.
    Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{TimestampProto.getDescriptor()}, assigner);
    // getMessageTypes() lists messages in declaration order, so index 0 is the first message in
    // descriptorData. Reordering the messages there would shift every index in this block.
    descriptor0 = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(0);
    // When ensureFieldAccessorsInitialized first runs, FieldAccessorTable turns each camel-case
    // name into accessor method names and finds them by reflection. Here "Values" is resolved
    // against StringListWrapper and its Builder, for example getValuesList and getValuesCount.
    String[] accessorTable0Fields = new String[]{"Values"};
    accessorTable0 = new GeneratedMessageV3.FieldAccessorTable(descriptor0, accessorTable0Fields);
    attributeMapListWrapperDescriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(1);
    String[] accessorTable1Fields = new String[]{"AttributeMap"};
    accessorTable1 = new GeneratedMessageV3.FieldAccessorTable(attributeMapListWrapperDescriptor, accessorTable1Fields);
    attributeListWrapperDescriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(2);
    String[] accessorTable2Fields = new String[]{"", ""};
    accessorTable2 = new GeneratedMessageV3.FieldAccessorTable(attributeListWrapperDescriptor, accessorTable2Fields);
    descriptor3 = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(3);
    String[] accessorTable3Fields = new String[]{"Value"};
    accessorTable3 = new GeneratedMessageV3.FieldAccessorTable(descriptor3, accessorTable3Fields);
    descriptor4 = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(4);
    String[] accessorTable4Fields = new String[]{"Value"};
    accessorTable4 = new GeneratedMessageV3.FieldAccessorTable(descriptor4, accessorTable4Fields);
    valueFieldDescriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(5);
    // One name per ValueField member in field order, 17 in all. The last entry, "FieldType", names
    // the oneof itself and resolves to getFieldTypeCase and clearFieldType.
    String[] accessorTable5Fields = new String[]{"StringValue", "IntValue", "LongValue", "FloatValue", "DoubleValue", "BoolValue", "Datetime", "DeprecatedByte", "DeprecatedBinary", "DeprecatedStringSet", "DeprecatedNumberSet", "StringList", "NumberList", "Uuid", "AttributeList", "AttributeMapList", "TextValue", "FieldType"};
    accessorTable5 = new GeneratedMessageV3.FieldAccessorTable(valueFieldDescriptor, accessorTable5Fields);
    descriptor6 = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(6);
    String[] accessorTable6Fields = new String[]{"Value"};
    accessorTable6 = new GeneratedMessageV3.FieldAccessorTable(descriptor6, accessorTable6Fields);
    descriptor7 = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(7);
    String[] accessorTable7Fields = new String[]{"MostSignificantBits", "LeastSignificantBits"};
    accessorTable7 = new GeneratedMessageV3.FieldAccessorTable(descriptor7, accessorTable7Fields);
    attributeDescriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(8);
    String[] accessorTable8Fields = new String[]{"Name", "Value"};
    accessorTable8 = new GeneratedMessageV3.FieldAccessorTable(attributeDescriptor, accessorTable8Fields);
    attributeMapDescriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(9);
    String[] accessorTable9Fields = new String[]{"Attributes"};
    accessorTable9 = new GeneratedMessageV3.FieldAccessorTable(attributeMapDescriptor, accessorTable9Fields);
    attributeMapDescriptor2 = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(10);
    String[] accessorTable10Fields = new String[]{"Attribute"};
    accessorTable10 = new GeneratedMessageV3.FieldAccessorTable(attributeMapDescriptor2, accessorTable10Fields);
    // The entry type of AttributeMap's map field, taken as nested type 0 of message type 10 rather
    // than from the top-level list.
    attributeDescriptor2 = (Descriptors.Descriptor)attributeMapDescriptor2.getNestedTypes().get(0);
    String[] attributeEntryFields = new String[]{"Key", "Value"};
    new GeneratedMessageV3.FieldAccessorTable(attributeDescriptor2, attributeEntryFields);
    eventDescriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(11);
    // Five field names, then "Extension" for the oneof that holds EventExt or EntityExt. It
    // resolves to getExtensionCase and clearExtension on Event and its Builder.
    String[] eventAccessorTableFields = new String[]{"EventName", "Timestamp", "ValueFields", "EventExt", "EntityExt", "Extension"};
    eventAccessorTable = new GeneratedMessageV3.FieldAccessorTable(eventDescriptor, eventAccessorTableFields);
    eventAttributeEntryDescriptor = (Descriptors.Descriptor)eventDescriptor.getNestedTypes().get(0);
    String[] eventAttributeEntryFields = new String[]{"Key", "Value"};
    new GeneratedMessageV3.FieldAccessorTable(eventAttributeEntryDescriptor, eventAttributeEntryFields);
    descriptor12 = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(12);
    String[] accessorTable12Fields = new String[]{"Uuid"};
    accessorTable12 = new GeneratedMessageV3.FieldAccessorTable(descriptor12, accessorTable12Fields);
    descriptor13 = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(13);
    String[] accessorTable13Fields = new String[]{"Operation"};
    accessorTable13 = new GeneratedMessageV3.FieldAccessorTable(descriptor13, accessorTable13Fields);
    eventsDescriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(14);
    String[] eventsAccessorTableFields = new String[]{"Event"};
    eventsAccessorTable = new GeneratedMessageV3.FieldAccessorTable(eventsDescriptor, eventsAccessorTableFields);
    // The return value is discarded. The call only makes sure that TimestampProto has been
    // initialized along with this class.
    TimestampProto.getDescriptor();
  }

  /**
   * A view shared by Events and Events.Builder. It adds no methods of its own.
   */
  public interface EventsOrBuilder extends MessageOrBuilder {
  }

  /**
   * A message with one repeated field, number 1, of Event. parseFrom(byte[]) decodes a whole
   * buffer, and writeTo and getSerializedSize produce and measure that same layout.
   */
  public static final class Events extends GeneratedMessageV3 implements EventsOrBuilder {
    /**
     * Never null. It is the empty list from the no-argument constructor, an unmodifiable list
     * after parsing, or the list handed over by Builder.buildPartial.
     */
    private List<Event> events;
    /**
     * Cache for isInitialized: -1 means not yet computed, 1 initialized, 0 not. Events has no
     * required fields, so the first call stores 1.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Built with the no-argument constructor, so it has no events. toBuilder and Builder.mergeFrom
     * test for it by identity to skip copying.
     */
    private static final Events DEFAULT_INSTANCE = new Events();
    /**
     * A raw AbstractParser whose parsePartialFrom builds the message through the stream
     * constructor. parseFrom(byte[]) and Builder.mergeFrom(CodedInputStream, ...) both go through
     * it.
     */
    private static final Parser<Events> PARSER = new AbstractParser() {
      @Override
      public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return new Events(input, extensionRegistry, (byte)0);
      }
    };

    /**
     * The marker byte is ignored. It only gives a second, package-visible signature that forwards
     * to the private stream constructor.
     */
    Events(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte marker) throws InvalidProtocolBufferException {
      this(input, extensionRegistry);
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return unknownFields;
    }

    /**
     * Decodes one Events from input until readTag returns 0 or an end-group tag stops the loop. On
     * failure it throws InvalidProtocolBufferException with the partly read message attached.
     */
    private Events(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      // Fails fast on a null registry before any bytes are consumed. The registry is then passed
      // down to each nested Event parse.
      Objects.requireNonNull(extensionRegistry);
      // Bit 1 records that events has been replaced by a fresh ArrayList. The first tag 10
      // allocates the list and later ones only append. The finally block reads this bit to decide
      // whether to freeze the list.
      int mutable_bitField0_ = 0;
      // Collects the fields this class does not know, so that writeTo can emit them again
      // unchanged.
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      boolean done = false;
      try {
        while (!done) {
          try {
            // Returns 0 at the end of input or at the end of an enclosing length limit, which ends
            // the loop through case 0.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default:
                {
                  // Stores the field in unknownFields and returns true. It returns false for an
                  // end-group tag, which also stops reading.
                  if (!parseUnknownField(input, unknownFields,
                      extensionRegistry, tag)) {
                    done = true;
                  }
                  break;
                }
              // Tag 10 is field 1 with wire type 2: (1 << 3) | 2 = 10. Each occurrence carries one
              // length-delimited Event.
              case 10:
                {
                  if ((mutable_bitField0_ & 1) != 1) {
                    events = new ArrayList<>();
                    mutable_bitField0_ |= 1;
                  }
                  // readMessage reads the length prefix, limits input to that many bytes and runs
                  // Event's parser inside the limit. One malformed Event therefore fails the whole
                  // Events parse.
                  events.add(input.readMessage(Event.parser(), extensionRegistry));
                  break;
                }
            }
          } catch (InvalidProtocolBufferException e) {
            // Attaches the message read so far, so a Builder merging from a stream can keep the
            // events parsed before the failure.
            e.setUnfinishedMessage(this);
            throw e;
          } catch (IOException e) {
            // Any other IOException is wrapped, so callers only ever see
            // InvalidProtocolBufferException, still carrying the partial message.
            InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e);
            wrapped.setUnfinishedMessage(this);
            throw wrapped;
          }
        }
      } finally {
        // Runs on success and on failure alike, so even the partial message attached to an
        // exception has a frozen list and a built unknown field set.
        if ((mutable_bitField0_ & 1) == 1) {
          events = Collections.unmodifiableList(events);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }

    /**
     * Sets the shared immutable empty list, so the getters work on the default instance without
     * null checks.
     */
    private Events() {
      events = Collections.emptyList();
    }

    /**
     * Used by buildPartial. super copies the builder's unknown fields, and buildPartial sets
     * events right after this.
     */
    private Events(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    Events(GeneratedMessageV3.Builder builder, byte marker) {
      this(builder);
    }

    public static Events getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return EventMessage.eventsDescriptor;
    }

    /**
     * Goes through DEFAULT_INSTANCE.toBuilder(), which returns a fresh builder without merging
     * anything.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Malformed input raises InvalidProtocolBufferException. isInitialized is always true here, so
     * no missing-field error can follow a successful parse.
     */
    public static Events parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(bytes);
    }

    @Override
    public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      GeneratedMessageV3.FieldAccessorTable table = EventMessage.eventsAccessorTable;
      table.ensureFieldAccessorsInitialized(Events.class, Builder.class);
      return table;
    }

    @Override
    public final Message.Builder newBuilderForType(
        GeneratedMessageV3.BuilderParent builderParent) {
      return new Builder(builderParent, (byte)0);
    }

    @Override
    public final Parser<Events> getParserForType() {
      return PARSER;
    }

    @Override
    public final Events getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Writes each event as field 1 in list order, then the unknown fields. The number of bytes
     * written equals getSerializedSize().
     */
    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
      for (int i = 0; i < events.size(); i++) {
        output.writeMessage(1, events.get(i));
      }
      unknownFields.writeTo(output);
    }

    public final int getEventCount() {
      return events.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getEventCount() - 1.
     */
    public final Event getEvent(int index) {
      return events.get(index);
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public final List<Event> getEventList() {
      return events;
    }

    /**
     * Events has no required fields, so after the first call the cache holds 1 and every call
     * returns true.
     */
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

    /**
     * Memoized because the message never changes after construction. -1 means not yet computed.
     */
    @Override
    public final int getSerializedSize() {
      int cachedSize = this.memoizedSize;
      if (cachedSize != -1) {
        return cachedSize;
      } else {
        int size = 0;

        for(int i = 0; i < this.events.size(); ++i) {
          // Each event costs its tag byte, a varint length and its own size. An Event of 5 bytes
          // adds 1 + 1 + 5 = 7, and one of 200 bytes adds 1 + 2 + 200 = 203.
          size += CodedOutputStream.computeMessageSize(1, this.events.get(i));
        }

        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
      }
    }

    /**
     * Two Events are equal when their lists are equal element by element and their unknown fields
     * match.
     */
    @Override
    public final boolean equals(Object obj) {
      if (obj == this) {
        return true;
      } else if (!(obj instanceof Events)) {
        // Anything that is not an Events goes to the library's generic, descriptor-based
        // comparison.
        return super.equals(obj);
      } else {
        Events other = (Events)obj;
        return this.getEventList().equals(other.getEventList())
            && this.unknownFields.equals(other.unknownFields);
      }
    }

    @Override
    public final Builder newBuilderForType() {
      return newBuilder();
    }

    /**
     * The default instance gets a fresh builder without a merge. Any other instance is copied in
     * through mergeFrom, which adopts its list without copying it.
     */
    @Override
    public final Builder toBuilder() {
      if (this == DEFAULT_INSTANCE) {
        return new Builder((byte)0);
      }
      Builder builder = new Builder((byte)0);
      builder.mergeFrom(this);
      return builder;
    }

    /**
     * 0 marks the hash as not computed, so a hash that happens to come out as 0 is recomputed on
     * every call.
     */
    @Override
    public final int hashCode() {
      int hash = this.memoizedHashCode;
      if (hash != 0) {
        return hash;
      } else {
        // 779 is 19 * 41, the fixed seed used by every hashCode in this class. Adding the
        // descriptor's hash keeps different message types apart.
        hash = getDescriptor().hashCode() + 779;
        if (this.getEventCount() > 0) {
          // Field 1 is mixed in only when the list is non-empty, so an empty Events hashes from
          // the seed and its unknown fields alone.
          hash = (hash * 37 + 1) * 53 + this.getEventList().hashCode();
        }

        hash = hash * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
      }
    }

    // Whether a new builder creates its field builder right away.
    static boolean useFieldBuildersOnInit() {
      return false;
    }

    // Whether merging into an emptied field builder recreates it right away.
    static boolean useFieldBuildersOnMerge() {
      return false;
    }

    /**
     * The mutable counterpart of Events. The events live either in events_ or, once
     * getEventsFieldBuilder has run, in eventsBuilder_, never in both.
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements EventsOrBuilder {

      /**
       * Bit 1 set means events_ is an ArrayList owned by this builder and may be changed in place.
       * Clear means the list may be shared, so every write copies it first.
       */
      private int bitField0_;

      /**
       * Starts as the shared empty list. It is set to null once eventsBuilder_ takes over.
       */
      private List<Event> events_ = Collections.emptyList();
      /**
       * Created on demand, for example by getEventBuilder, so that each event can be edited
       * through its own nested builder.
       */
      private RepeatedFieldBuilderV3<
          Event, Event.Builder, EventOrBuilder> eventsBuilder_;
      /**
       * useFieldBuildersOnInit returns false, so construction never creates the field builder.
       */
      private void maybeForceBuilderInitialization() {
        if (Events.useFieldBuildersOnInit()) {
          getEventsFieldBuilder();
        }
      }

      private Builder(GeneratedMessageV3.BuilderParent builderParent) {
        super(builderParent);
        maybeForceBuilderInitialization();
      }
      /**
       * A builder with no parent, used by toBuilder and newBuilder.
       */
      private Builder() {
        maybeForceBuilderInitialization();
      }

      Builder(byte marker) {
        this();
      }

      Builder(GeneratedMessageV3.BuilderParent builderParent, byte marker) {
        this(builderParent);
      }

      /**
       * On the list path, returns an unmodifiable view of events_. The view shows later appends as
       * long as events_ is not replaced by a copy.
       */
      public final List<Event> getEventList() {
        return eventsBuilder_ == null ? Collections.unmodifiableList(events_) : eventsBuilder_.getMessageList();
      }

      public final int getEventCount() {
        return eventsBuilder_ == null ? events_.size() : eventsBuilder_.getCount();
      }

      public final Event getEvent(int index) {
        return eventsBuilder_ == null ? events_.get(index) : eventsBuilder_.getMessage(index);
      }

      /**
       * On the list path the index must already exist, because set does not grow the list.
       */
      public final Builder setEvent(int index, Event value) {
        if (eventsBuilder_ == null) {
          Objects.requireNonNull(value);
          ensureEventsIsMutable();
          events_.set(index, value);
          onChanged();
        } else {
          eventsBuilder_.setMessage(index, value);
        }
        return this;
      }

      /**
       * Puts back the shared empty list and clears bit 1, so the next add copies into a new
       * ArrayList.
       */
      public final Builder clearEvent() {
        if (eventsBuilder_ == null) {
          events_ = Collections.emptyList();
          bitField0_ &= ~1;
          onChanged();
        } else {
          eventsBuilder_.clear();
        }
        return this;
      }

      /**
       * Switches this builder to field-builder mode for good. From then on, all list operations go
       * through eventsBuilder_.
       */
      public final Event.Builder getEventBuilder(int index) {
        return getEventsFieldBuilder().getBuilder(index);
      }

      /**
       * Copy-on-write. If mergeFrom adopted another message's list, the first write copies it, so
       * that other message is never changed.
       */
      private void ensureEventsIsMutable() {
        if ((bitField0_ & 0x00000001) != 0x00000001) {
          events_ = new ArrayList<>(events_);
          bitField0_ |= 0x00000001;
        }
      }

      /**
       * Hands events_ to the field builder along with whether this builder owns it, so the field
       * builder knows whether it must copy before changing it. isClean() tells it whether the
       * parent has already been notified of a change.
       */
      private RepeatedFieldBuilderV3<
          Event, Event.Builder, EventOrBuilder>
          getEventsFieldBuilder() {
        if (eventsBuilder_ == null) {
          eventsBuilder_ = new RepeatedFieldBuilderV3<>(
                  events_, (bitField0_ & 0x00000001) == 0x00000001, getParentForChildren(), isClean());
          // Drops this builder's own reference, so the list has a single owner.
          events_ = null;
        }
        return eventsBuilder_;
      }

      @Override
      public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        GeneratedMessageV3.FieldAccessorTable table = EventMessage.eventsAccessorTable;
        table.ensureFieldAccessorsInitialized(Events.class, Builder.class);
        return table;
      }

      /**
       * Appends one event. On the list path a null event fails with NullPointerException before
       * the list is touched.
       */
      public final Builder addEvent(Event event) {
        RepeatedFieldBuilderV3<Event, Event.Builder, EventOrBuilder> builder = this.eventsBuilder_;
        if (builder == null) {
          Objects.requireNonNull(event);
          ensureEventsIsMutable();
          events_.add(event);
          onChanged();
        } else {
          builder.addMessage(event);
        }
        return this;
      }

      @Override
      public final Builder setField(Descriptors.FieldDescriptor field, Object value) {
        super.setField(field, value);
        return (Builder) this;
      }

      /**
       * Events.isInitialized always returns true, so build never throws here and gives the same
       * result as buildPartial.
       */
      @Override
      public final Events build() {
        Events result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Gives the builder's events to a new message without copying them.
       */
      @Override
      public final Events buildPartial() {
        Events result = new Events(this, (byte)0);
        if (eventsBuilder_ == null) {
          // Freezing the owned list and clearing bit 1 makes the next builder write copy first, so
          // the built message never sees later edits.
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            events_ = Collections.unmodifiableList(events_);
            bitField0_ = bitField0_ & ~0x00000001;
          }
          result.events = events_;
        } else {
          // In field-builder mode the field builder produces the list, building any nested event
          // builders along the way.
          result.events = eventsBuilder_.build();
        }
        // onBuilt lets the base class mark the builder clean, so the next change notifies the
        // parent again.
        onBuilt();
        return result;
      }

      @Override
      public final Builder clone() {
        return (Builder) super.clone();
      }

      public final Events getDefaultEventsInstance() {
        return Events.getDefaultInstance();
      }

      /**
       * Appends other's events after this builder's own and merges the unknown fields. other's
       * list itself is never modified.
       */
      public final Builder mergeFrom(Events other) {
        // Merging the default instance changes nothing, so it returns at once without calling
        // onChanged.
        if (other == Events.getDefaultInstance()) {
          return this;
        }
        if (eventsBuilder_ == null) {
          if (!other.events.isEmpty()) {
            // If this builder holds no events, it adopts other's list and clears bit 1. A later
            // add then copies the list instead of changing other.
            if (events_.isEmpty()) {
              events_ = other.events;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              // Otherwise the owned copy grows: with 2 events here and 3 in other, the result
              // holds 5, in that order.
              ensureEventsIsMutable();
              events_.addAll(other.events);
            }
            onChanged();
          }
        } else {
          if (!other.events.isEmpty()) {
            // An empty field builder is dropped and other's list adopted. useFieldBuildersOnMerge
            // returns false, so eventsBuilder_ ends up null and the builder is back in list mode.
            if (eventsBuilder_.isEmpty()) {
              eventsBuilder_.dispose();
              eventsBuilder_ = null;
              events_ = other.events;
              bitField0_ = (bitField0_ & ~0x00000001);
              eventsBuilder_ =
                      Events.useFieldBuildersOnMerge()
                         ? getEventsFieldBuilder() : null;
            } else {
              // Appends every message of other to the existing field builder.
              eventsBuilder_.addAllMessages(other.events);
            }
          }
        }
        // The unknown fields of both sides are combined by the base class.
        mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      /**
       * Other message types fall back to the base class's descriptor-driven merge.
       */
      public final Builder mergeFrom(Message other) {
        if (other instanceof Events) {
          mergeFrom((Events) other);
          return this;
        }
        super.mergeFrom(other);
        return this;
      }

      /**
       * Parses into a separate message first and merges only what was read. On failure the partial
       * message is merged and the exception rethrown.
       */
      public final Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        Events partial = null;
        Events parsed;
        try {
          try {
            parsed = (Events) Events.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            // unwrapIOException returns the IOException that caused the failure if there was one,
            // otherwise the protobuf exception itself.
            partial = (Events) e.getUnfinishedMessage();
            throw e.unwrapIOException();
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

      @Override
      public final Descriptors.Descriptor getDescriptorForType() {
        return EventMessage.eventsDescriptor;
      }

      @Override
      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return (Builder) super.mergeUnknownFields(unknownFields);
      }

      @Override
      public final Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        super.addRepeatedField(field, value);
        return (Builder) this;
      }

      @Override
      public final Events getDefaultInstanceForType() {
        return getDefaultEventsInstance();
      }

      @Override
      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
        super.setUnknownFields(unknownFields);
        return (Builder) this;
      }
    }
  }

    public interface UUIDWrapperOrBuilder extends MessageOrBuilder {
    }

    /**
     * The enum used by EntityExtension.operation. Constants 0 to 7 have ordinals equal to their
     * numbers, and UNRECOGNIZED, declared last, stands for any number this code does not list.
     */
    public enum OperationType implements ProtocolMessageEnum {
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

        /**
         * UNRECOGNIZED has no wire number, so asking for one throws. Every other constant returns
         * its declared number.
         */
        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * Picks the descriptor value by ordinal, which follows the declaration order of the
         * constants.
         */
        @Override
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        /**
         * Enum type 0 of the file descriptor. It is only available after EventMessage's static
         * block has run.
         */
        public static Descriptors.EnumDescriptor getDescriptor() {
            return EventMessage.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Works because numbers and ordinals agree for 0 to 7. forNumber(3) returns values()[3],
         * DELETE. forNumber(8) fails the bound because UNRECOGNIZED.ordinal() is 8, and -1 fails
         * the first test, so both return null.
         */
        public static OperationType forNumber(int value) {
            return value >= 0 && value < UNRECOGNIZED.ordinal() ? values()[value] : null;
        }

        /**
         * A descriptor index of -1 maps to UNRECOGNIZED. Any other index is used directly as the
         * ordinal.
         */
        public static OperationType valueOf(Descriptors.EnumValueDescriptor descriptor) {
            return descriptor.getIndex() == -1 ? UNRECOGNIZED : values()[descriptor.getIndex()];
        }
    }

    /**
     * A message with one enum field, operation, number 1. It keeps the raw int, so unknown numbers
     * survive a parse and write round trip.
     */
    public static final class EntityExtension extends GeneratedMessageV3
            implements EntityExtensionOrBuilder {

        /**
         * The default instance, with operation 0. toBuilder and Builder.mergeFrom compare against
         * it by identity.
         */
        private static final EntityExtension DEFAULT_INSTANCE = new EntityExtension();
        private static final Parser<EntityExtension> PARSER = new AbstractParser() {
            @Override
            public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new EntityExtension(input, extensionRegistry);
            }
        };
        /**
         * -1 means not computed and 1 means true. There are no required fields, so the cache
         * settles on 1.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * The raw wire number. It may be outside OperationType, for example 42 read from data that
         * uses more constants.
         */
        private int operation;

        public static EntityExtension getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return EventMessage.descriptor13;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Starts from an empty builder and merges the prototype, so a prototype with operation 0
         * leaves the builder at 0.
         */
        public static Builder newBuilder(EntityExtension entityExtension) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(entityExtension);
        }

        public static Parser<EntityExtension> parser() {
            return PARSER;
        }

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            // Table 13 binds the name "Operation" to the operation accessors of this class and its
            // Builder.
            GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable13;
            table.ensureFieldAccessorsInitialized(EntityExtension.class, Builder.class);
            return table;
        }

        @Override
        public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        @Override
        public final EntityExtension getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public final Parser<EntityExtension> getParserForType() {
            return PARSER;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        public final int getOperationValue() {
            return operation;
        }

        /**
         * A number with no constant, say 42, gives UNRECOGNIZED, while getOperationValue still
         * returns 42.
         */
        public final OperationType getOperation() {
            OperationType type = OperationType.forNumber(operation);
            return type == null ? OperationType.UNRECOGNIZED : type;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            // The default 0 (UNKNOWN_OPERATION) is not written, so such a message serializes only
            // its unknown fields.
            if (operation != OperationType.UNKNOWN_OPERATION.getNumber()) {
                output.writeEnum(1, operation);
            }
            unknownFields.writeTo(output);
        }

        @Override
        public final Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * The raw numbers are compared, so operations 41 and 42 are unequal even though both read
         * back as UNRECOGNIZED.
         */
        @Override
        public final boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof EntityExtension)) {
                return super.equals(obj);
            }
            EntityExtension other = (EntityExtension) obj;

            return (operation == other.operation)
                    && unknownFields.equals(other.unknownFields);
        }

        @Override
        public final Builder toBuilder() {
            // Any instance other than the default is copied into a fresh builder through
            // mergeFrom.
            return (this == DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public final int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            // Operation 3 costs one tag byte and one varint byte, so the size is 2 plus the
            // unknown fields. An operation of 0 costs nothing.
            if (operation != OperationType.UNKNOWN_OPERATION.getNumber()) {
                size += CodedOutputStream.computeEnumSize(1, operation);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Field 1 is always mixed in, even when operation is 0. The result is cached in
         * memoizedHashCode.
         */
        @Override
        public final int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            // Starting from 41 and then 19 * 41 plus the descriptor hash gives the same 779-based
            // seed used by the other classes.
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + 1;
            hash = (53 * hash) + operation;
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

        private EntityExtension(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Sets the default operation, 0.
         */
        private EntityExtension() {
            operation = 0;
        }

        /**
         * Reads operation from tag 8, which is field 1 as a varint: (1 << 3) | 0 = 8. A repeated
         * occurrence overwrites the earlier value.
         */
        private EntityExtension(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFields$Builder = UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            // readEnum returns the number exactly as read. No check against
                            // OperationType is made here.
                            operation = input.readEnum();
                            break;
                        default:
                            // Other tags go to the unknown field set. An end-group tag returns
                            // false and stops the loop.
                            if (!parseUnknownField(input, unknownFields$Builder, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partly read message travels with the exception, so
                // Builder.mergeFrom(CodedInputStream, ...) can keep it.
                e.setUnfinishedMessage(this);
                throw e;
            } catch (IOException e) {
                InvalidProtocolBufferException e2 = new InvalidProtocolBufferException(e);
                e2.setUnfinishedMessage(this);
                throw e2;
            } finally {
                // Runs on every exit, so the message attached to an exception also has its unknown
                // fields set.
                unknownFields = unknownFields$Builder.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * The mutable counterpart, holding the raw operation number.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder>
                implements EntityExtensionOrBuilder {

            private int operation = 0;

            @Override
            public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable13;
                table.ensureFieldAccessorsInitialized(EntityExtension.class, Builder.class);
                return table;
            }

            @Override
            public final Builder setField(Descriptors.FieldDescriptor field, Object o) {
                super.setField(field, o);
                return this;
            }

            /**
             * Cannot throw, since EntityExtension has no required fields.
             */
            @Override
            public final EntityExtension build() {
                EntityExtension result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public final EntityExtension buildPartial() {
                // Copies the single int into a new message. The builder stays usable afterwards.
                EntityExtension result = new EntityExtension(this);
                result.operation = operation;
                onBuilt();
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

            /**
             * Only a nonzero operation is taken from the other message, so merging one with
             * operation 0 keeps this builder's value.
             */
            public final Builder mergeFrom(EntityExtension entityExtension) {
                if (entityExtension == EntityExtension.getDefaultInstance()) {
                    return this;
                }
                if (entityExtension.operation != 0) {
                    setOperationValue(entityExtension.getOperationValue());
                }
                mergeUnknownFields(entityExtension.unknownFields);
                onChanged();
                return this;
            }

            public final Builder mergeFrom(Message message) {
                if (message instanceof EntityExtension) {
                    mergeFrom((EntityExtension) message);
                    return this;
                }
                super.mergeFrom(message);
                return this;
            }

            /**
             * The finally block merges whichever message exists: the parsed one on success, or the
             * partial one taken from the exception on failure. It runs before the unwrapped
             * exception propagates.
             */
            public final Builder mergeFrom(CodedInputStream input,
                                                 ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                EntityExtension entityExtension = null;
                try {
                    entityExtension = (EntityExtension) EntityExtension.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    entityExtension = (EntityExtension) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (entityExtension != null) {
                        mergeFrom(entityExtension);
                    }
                }
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            @Override
            public final Builder addRepeatedField(Descriptors.FieldDescriptor field, Object o) {
                super.addRepeatedField(field, o);
                return this;
            }

            public final int getOperationValue() {
                return operation;
            }

            public final OperationType getOperation() {
                OperationType type = OperationType.forNumber(operation);
                return type == null ? OperationType.UNRECOGNIZED : type;
            }

            /**
             * Passing UNRECOGNIZED throws IllegalArgumentException from getNumber. Use
             * setOperationValue for numbers that have no constant.
             */
            public final Builder setOperation(OperationType value) {
                return setOperationValue(value.getNumber());
            }

            /**
             * Resets to 0, the value a fresh builder starts with.
             */
            public final Builder clearOperation() {
                return setOperationValue(0);
            }

            /**
             * Accepts any int, including numbers that OperationType does not list.
             */
            public final Builder setOperationValue(int value) {
                operation = value;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                super.setUnknownFields(unknownFields);
                return this;
            }

            @Override
            public final Descriptors.Descriptor getDescriptorForType() {
                return EventMessage.descriptor13;
            }

            private Builder() {
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
            }
        }
    }

    public interface EntityExtensionOrBuilder extends MessageOrBuilder {
    }

    /**
     * A message with one optional message field, uuid, number 1. A null field means the uuid is
     * absent.
     */
    public static final class EventExtension extends GeneratedMessageV3
            implements EventExtensionOrBuilder {

        private static final EventExtension DEFAULT_INSTANCE = new EventExtension();
        private static final Parser<EventExtension> PARSER = new AbstractParser() {
            @Override
            public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new EventExtension(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        /**
         * null means the field is absent. A present but all-zero UUIDWrapper is still written.
         */
        private UUIDWrapper uuid;

        public static EventExtension getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return EventMessage.descriptor12;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Merges the prototype into a fresh builder, which takes the prototype's uuid as it is.
         */
        public static Builder newBuilder(EventExtension eventExtension) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(eventExtension);
        }

        public static Parser<EventExtension> parser() {
            return PARSER;
        }

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable12;
            table.ensureFieldAccessorsInitialized(EventExtension.class, Builder.class);
            return table;
        }

        @Override
        public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        @Override
        public final EventExtension getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public final Parser<EventExtension> getParserForType() {
            return PARSER;
        }

        /**
         * Returns the default UUIDWrapper when absent, so hasUuid is the only way to tell an
         * absent uuid from one set to zeros.
         */
        public final UUIDWrapper getUuid() {
            return uuid == null ? UUIDWrapper.getDefaultInstance() : uuid;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        public final boolean hasUuid() {
            return uuid != null;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            // Written whenever present. A UUIDWrapper with both halves 0 still costs 2 bytes: tag
            // 10 and length 0.
            if (uuid != null) {
                output.writeMessage(1, getUuid());
            }
            unknownFields.writeTo(output);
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
            // Presence must match first. The values are compared only when both sides have a uuid.
            result = result && (hasUuid() == other.hasUuid());
            if (hasUuid()) {
                result = result && getUuid().equals(other.getUuid());
            }
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        @Override
        public final Builder toBuilder() {
            // The default instance yields a fresh builder. Any other instance is merged into one.
            return (this == DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public final int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            // A present uuid with both halves set adds 1 + 1 + 18 = 20 bytes: tag, length, and two
            // 9-byte fixed fields.
            if (uuid != null) {
                size += CodedOutputStream.computeMessageSize(1, getUuid());
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public final int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            // Field 1 enters the hash only when present, so absent and present-but-empty hash
            // differently.
            if (hasUuid()) {
                hash = (37 * hash) + 1;
                hash = (53 * hash) + getUuid().hashCode();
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

        private EventExtension(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private EventExtension() {
        }

        /**
         * Reads until tag 0 or an end-group tag, gathering unknown fields along the way.
         */
        private EventExtension(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFields$Builder = UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1, length-delimited. A second occurrence is merged into
                        // the first through UUIDWrapper.Builder.mergeFrom, so its nonzero halves
                        // replace the earlier ones.
                        case 10:
                            UUIDWrapper.Builder subBuilder = null;
                            if (this.uuid != null) {
                                subBuilder = this.uuid.toBuilder();
                            }
                            this.uuid = input.readMessage(UUIDWrapper.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.uuid);
                                this.uuid = subBuilder.buildPartial();
                            }
                            break;
                        default:
                            if (!parseUnknownField(input, unknownFields$Builder, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partial message, so a stream merge can keep a uuid that was already
                // read.
                e.setUnfinishedMessage(this);
                throw e;
            } catch (IOException e) {
                InvalidProtocolBufferException e2 = new InvalidProtocolBufferException(e);
                e2.setUnfinishedMessage(this);
                throw e2;
            } finally {
                // Runs on success and on failure, so the unknown field set is always built.
                unknownFields = unknownFields$Builder.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * The mutable counterpart. The uuid lives either in uuid or in uuidBuilder, never in both.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder>
                implements EventExtensionOrBuilder {

            /**
             * Created by getUuidBuilder. From then on it holds the value and uuid stays null.
             */
            private SingleFieldBuilderV3<UUIDWrapper, UUIDWrapper.Builder, UUIDWrapperOrBuilder> uuidBuilder;
            private UUIDWrapper uuid = null;

            @Override
            public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable12;
                table.ensureFieldAccessorsInitialized(EventExtension.class, Builder.class);
                return table;
            }

            @Override
            public final Builder setField(Descriptors.FieldDescriptor field, Object o) {
                super.setField(field, o);
                return this;
            }

            @Override
            public final EventExtension build() {
                EventExtension result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Uses the nested builder's result when one exists, otherwise the plain reference,
             * which is null when the uuid is absent.
             */
            @Override
            public final EventExtension buildPartial() {
                EventExtension result = new EventExtension(this);
                if (uuidBuilder == null) {
                    result.uuid = uuid;
                } else {
                    result.uuid = uuidBuilder.build();
                }
                onBuilt();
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
             * Present if either storage holds something. A nested builder counts as present even
             * if nothing was set on it.
             */
            public final boolean hasUuid() {
                return uuidBuilder != null || uuid != null;
            }

            public final UUIDWrapper getUuid() {
                if (uuidBuilder == null) {
                    // With neither storage set, the default instance is returned, not null.
                    return uuid == null ? UUIDWrapper.getDefaultInstance() : uuid;
                }
                return uuidBuilder.getMessage();
            }

            /**
             * Without a nested builder, the change is reported through onChanged. With one, both
             * storages are emptied.
             */
            public final Builder clearUuid() {
                if (uuidBuilder == null) {
                    uuid = null;
                    onChanged();
                } else {
                    uuid = null;
                    uuidBuilder = null;
                }
                return this;
            }

            /**
             * Seeds a nested builder from the current value, or from the default if absent, and
             * marks the field present from then on.
             */
            public final UUIDWrapper.Builder getUuidBuilder() {
                onChanged();
                if (uuidBuilder == null) {
                    uuidBuilder = new SingleFieldBuilderV3<>(getUuid(), getParentForChildren(), isClean());
                    uuid = null;
                }
                return uuidBuilder.getBuilder();
            }

            /**
             * If a uuid is already held, value is merged into it, so value's nonzero halves win.
             * Otherwise value is stored as it is.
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
                    onChanged();
                } else {
                    uuidBuilder.mergeFrom(value);
                }
                return this;
            }

            /**
             * Merges only a present uuid, so a message without one leaves this builder's uuid
             * alone.
             */
            public final Builder mergeFrom(EventExtension eventExtension) {
                if (eventExtension == EventExtension.getDefaultInstance()) {
                    return this;
                }
                if (eventExtension.hasUuid()) {
                    mergeUuid(eventExtension.getUuid());
                }
                mergeUnknownFields(eventExtension.unknownFields);
                onChanged();
                return this;
            }

            public final Builder mergeFrom(Message message) {
                if (message instanceof EventExtension) {
                    return mergeFrom((EventExtension) message);
                }
                super.mergeFrom(message);
                return this;
            }

            /**
             * Uses the same finally pattern as EntityExtension: the parsed or partial message is
             * merged before any exception escapes.
             */
            public final Builder mergeFrom(CodedInputStream input,
                                                 ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                EventExtension eventExtension = null;
                try {
                    eventExtension = (EventExtension) EventExtension.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    eventExtension = (EventExtension) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (eventExtension != null) {
                        mergeFrom(eventExtension);
                    }
                }
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            /**
             * On the plain path, null is rejected before the field changes.
             */
            public final Builder setUuid(UUIDWrapper value) {
                if (uuidBuilder == null) {
                    Objects.requireNonNull(value);
                    uuid = value;
                    onChanged();
                } else {
                    uuidBuilder.setMessage(value);
                }
                return this;
            }

            @Override
            public final Builder addRepeatedField(Descriptors.FieldDescriptor field, Object o) {
                super.addRepeatedField(field, o);
                return this;
            }

            @Override
            public final Descriptors.Descriptor getDescriptorForType() {
                return EventMessage.descriptor12;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                super.setUnknownFields(unknownFields);
                return this;
            }

            private Builder() {
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
            }
        }
    }

    public interface EventExtensionOrBuilder extends MessageOrBuilder {
    }

    /**
     * A message with event_name (field 1), timestamp (2), a value_fields map from string to
     * ValueField (3), and a oneof of EventExt (10) or EntityExt (11). equals and hashCode cover
     * all of these plus the unknown fields.
     */
    public static final class Event extends GeneratedMessageV3 implements EventOrBuilder {
        /**
         * Empty name, no timestamp, empty map and no extension. toBuilder and mergeFromEvent test
         * for it by identity.
         */
        private static final Event DEFAULT_INSTANCE = new Event();
        private static final Parser<Event> PARSER = new AbstractParser() {
            @Override
            public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Event(input, extensionRegistry, (byte) 0);
            }
        };
        private int bitField0_;
        /**
         * Which oneof member is set: 0 none, 10 EventExt, 11 EntityExt. extension_ holds that
         * member's message.
         */
        private int extensionCase_ = 0;
        private byte memoizedIsInitialized = -1;
        /**
         * Holds either a String or a ByteString. The getters convert it and store the other form,
         * and volatile makes the stored form visible across threads.
         */
        private volatile Object eventName_;
        /**
         * Only meaningful together with extensionCase_. It is read through getEventExt or
         * getEntityExt, which fall back to defaults.
         */
        private Object extension_;
        /**
         * null stands for an empty map. internalGetValueFieldMap substitutes an empty MapField.
         */
        private MapField<String, ValueField> valueFields_;
        /**
         * null means absent. getTimestamp then returns the default Timestamp.
         */
        private Timestamp timestamp_;

        Event(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte marker) throws InvalidProtocolBufferException {
            this(input, extensionRegistry);
        }

        // The value argument is ignored; the bit field is always cleared.
        static int clearBitField0(Event event, int value) {
            event.bitField0_ = 0;
            return 0;
        }

        /**
         * The read path used by every getter, so none of them sees null.
         */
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

        public static Parser<Event> parser() {
            return PARSER;
        }

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            GeneratedMessageV3.FieldAccessorTable table = EventMessage.eventAccessorTable;
            table.ensureFieldAccessorsInitialized(Event.class, Builder.class);
            return table;
        }

        /**
         * Reflection asks for map fields by number. Only 3, value_fields, exists, and any other
         * number throws.
         */
        @Override
        public final MapField internalGetMapField(int number) {
            if (number != 3) {
                throw new RuntimeException("Invalid map field number: " + number);
            }
            return internalGetValueFieldMap();
        }

        @Override
        public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent, (byte) 0);
        }

        @Override
        public final Parser<Event> getParserForType() {
            return PARSER;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            // An empty name is not written. getEventNameBytes also leaves eventName_ in ByteString
            // form for the write that follows.
            if (!getEventNameBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, eventName_);
            }
            if (timestamp_ != null) {
                output.writeMessage(2, getTimestamp());
            }
            // Writes each map entry as its own field 3 message, with the key as field 1 and the
            // value as field 2. An empty map writes nothing.
            GeneratedMessageV3.serializeStringMapTo(output, internalGetValueFieldMap(), Event.MapDefaults.defaultEntry, 3);
            // At most one of the two branches matches, since extensionCase_ holds a single value.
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
                return super.equals(o);
            }
            Event event = (Event) o;
            int same;
            // same is 1 or 0, standing for a boolean. The names must match and timestamp presence
            // must agree.
            if (getEventName().equals(event.getEventName()) && hasTimestamp() == event.hasTimestamp()) {
                same = 1;
            } else {
                same = 0;
            }
            // The timestamps are compared only when present on this side. Presence was already
            // matched above.
            if (hasTimestamp()) {
                if (same != 0 && getTimestamp().equals(event.getTimestamp())) {
                    same = 1;
                } else {
                    same = 0;
                }
            }
            int allSame;
            // Next the maps and the oneof case must match, before the members themselves are
            // compared.
            if ((same != 0 && internalGetValueFieldMap().equals(event.internalGetValueFieldMap()) ? 1 : 0) != 0 && getExtensionCase().equals(event.getExtensionCase())) {
                allSame = 1;
            } else {
                allSame = 0;
            }
            if (allSame == 0) {
                return false;
            }
            // Only the member named by the case is compared. With no extension set, neither branch
            // runs.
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
            // Finally the unknown fields must be equal too.
            return allSame == 0 || !unknownFields.equals(event.unknownFields) ? false : result;
        }

        /**
         * Returns the map held by the MapField, or an empty map when the field was never set.
         */
        public final Map<String, ValueField> getValueFieldMap() {
            return internalGetValueFieldMap().getMap();
        }

        @Override
        public final int getSerializedSize() {
            int memoized = memoizedSize;
            if (memoized != -1) {
                return memoized;
            }
            // Converting the name to bytes here also caches that form for computeStringSize below.
            boolean nameEmpty = getEventNameBytes().isEmpty();
            int size = 0;
            if (!nameEmpty) {
                // A name "ab" costs 1 tag byte, 1 length byte and 2 bytes of text, 4 in all.
                size = 0 + GeneratedMessageV3.computeStringSize(1, eventName_);
            }
            if (timestamp_ != null) {
                size += CodedOutputStream.computeMessageSize(2, getTimestamp());
            }
            // Each entry is sized as a complete entry message built from the template entry,
            // matching what serializeStringMapTo writes.
            for (Map.Entry entry : internalGetValueFieldMap().getMap().entrySet()) {
                MapEntry.Builder entryBuilder = Event.MapDefaults.defaultEntry.newBuilderForType();
                entryBuilder.setKey(entry.getKey());
                entryBuilder.setValue(entry.getValue());
                size += CodedOutputStream.computeMessageSize(3, entryBuilder.build());
            }
            // Extension members are sized like any message field: a tag byte, a varint length,
            // then the content.
            if (extensionCase_ == 10) {
                size += CodedOutputStream.computeMessageSize(10, (EventExtension) extension_);
            }
            // The result is memoized. -1 means not yet computed.
            return memoizedSize = (extensionCase_ == 11 ? size + CodedOutputStream.computeMessageSize(11, (EntityExtension) extension_) : size) + unknownFields.getSerializedSize();
        }

        @Override
        public final int hashCode() {
            int memoized = memoizedHashCode;
            if (memoized != 0) {
                return memoized;
            }
            // Starts from seed 779 plus the descriptor hash. Field 1 is then always mixed in, even
            // for an empty name.
            int hash = ((getDescriptor().hashCode() + 779) * 37 + 1) * 53 + getEventName().hashCode();
            if (hasTimestamp()) {
                hash = (hash * 37 + 2) * 53 + getTimestamp().hashCode();
            }
            // The map is mixed in only when non-empty, so an empty map and an unset one hash the
            // same.
            if (!internalGetValueFieldMap().getMap().isEmpty()) {
                hash = (hash * 37 + 3) * 53 + internalGetValueFieldMap().hashCode();
            }
            int extensionCase = extensionCase_;
            int prefix;
            int extensionHash;
            // Only the set member is mixed in, tagged with its field number, 10 or 11.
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
            this.memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Returns the member only when the case is 11. Otherwise it returns the default
         * EntityExtension, never null.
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

        /**
         * forNumber cannot return null here, since extensionCase_ only ever holds 0, 10 or 11.
         */
        public final ExtensionCase getExtensionCase() {
            return ExtensionCase.forNumber(extensionCase_);
        }

        public final boolean hasEventExt() {
            return extensionCase_ == 10;
        }

        public final boolean hasEntityExt() {
            return extensionCase_ == 11;
        }

        public final Timestamp getTimestamp() {
            Timestamp timestamp = this.timestamp_;
            return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
        }

        /**
         * A ByteString from parsing is decoded once and the String replaces it, so later calls
         * skip decoding.
         */
        public final String getEventName() {
            Object name = this.eventName_;
            if (name instanceof String) {
                return (String) name;
            }
            String decoded = ((ByteString) name).toStringUtf8();
            this.eventName_ = decoded;
            return decoded;
        }

        /**
         * The opposite conversion: a String is encoded once, and the ByteString is stored for
         * later writes.
         */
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
            if (this == DEFAULT_INSTANCE) {
                return new Builder((byte) 0);
            }
            Builder builder = new Builder((byte) 0);
            // Copies every field into a fresh builder through mergeFromEvent.
            builder.mergeFromEvent(this);
            return builder;
        }

        /**
         * The package-visible entry used by Builder.buildPartial. The marker byte is ignored.
         */
        Event(GeneratedMessageV3.Builder builder, byte marker) {
            this(builder);
        }

        private Event(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Sets the empty name. The other fields stay null or 0, which the getters read as
         * defaults.
         */
        private Event() {
            eventName_ = "";
        }

        // Reads fields tag by tag until the end of input; unknown tags are kept in the unknown field set.
        private Event(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            // 0 while reading, 1 once tag 0 or an end-group tag has been seen.
            int done = 0;
            // Bit 4 records that the map was created during this parse. The first entry makes the
            // map and later entries reuse it.
            int mutableBitField0 = 0;
            while (done == 0) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 10) {
                                // Field 1, read with readString. A later occurrence replaces the
                                // earlier name.
                                eventName_ = input.readString();
                                continue;
                            }
                            EntityExtension.Builder entityExtBuilder = null;
                            EventExtension.Builder eventExtBuilder = null;
                            Timestamp.Builder timestampBuilder = null;
                            // Tag 18 is field 2, length-delimited. A second timestamp is merged
                            // into the first, so its nonzero fields override.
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
                            // Tag 26 is field 3. Each occurrence is one key/value entry, and a
                            // repeated key keeps the value read last.
                            if (tag == 26) {
                                if ((mutableBitField0 & 4) != 4) {
                                    this.valueFields_ = MapField.newMapField(Event.MapDefaults.defaultEntry);
                                    mutableBitField0 |= 4;
                                }
                                MapEntry entry = input.readMessage(Event.MapDefaults.defaultEntry.getParserForType(), extensionRegistry);
                                ((Map) this.valueFields_.getMutableMap()).put(entry.getKey(), entry.getValue());
                                continue;
                            }
                            // Tag 82 is (10 << 3) | 2, the EventExt member. It is merged only when
                            // an EventExt is already held; an EntityExt held before is replaced
                            // and the case switches to 10.
                            if (tag == 82) {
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
                            // Tag 90 is (11 << 3) | 2, the EntityExt member. It is handled the
                            // same way, with case 11.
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
                            // Unknown tags are kept. The loop continues unless parseUnknownField
                            // reports an end-group tag.
                            if (parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                continue;
                            }
                        }
                        done = 1;
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches the partly read Event, so Builder.mergeFrom(CodedInputStream,
                        // ...) can keep it.
                        e.setUnfinishedMessage(this);
                        throw e;
                    } catch (IOException e) {
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e);
                        wrapped.setUnfinishedMessage(this);
                        throw wrapped;
                    }
                } catch (Throwable e) {
                    // Sets the unknown fields on the failure path too, then rethrows.
                    this.unknownFields = unknownFieldsBuilder.build();
                    makeExtensionsImmutable();
                    throw e;
                }
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }

        static boolean alwaysUseFieldBuilders() {
            return false;
        }

        /**
         * The mutable counterpart of Event. A oneof member is stored in extension_ until its field
         * builder is requested; after that, the field builder holds it.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements EventOrBuilder {
            /**
             * Holds the EventExtension or EntityExtension of the current case while no field
             * builder for it exists.
             */
            private Object extension_;
            private SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> timestampBuilder_;
            /**
             * null means empty. After buildPartial, the map is shared with the built Event and
             * frozen, so the next write copies it.
             */
            private MapField<String, ValueField> valueFields_;
            private SingleFieldBuilderV3<EventExtension, EventExtension.Builder, EventExtensionOrBuilder> eventExtBuilder_;
            private SingleFieldBuilderV3<EntityExtension, EntityExtension.Builder, EntityExtensionOrBuilder> entityExtBuilder_;
            /**
             * Uses the same numbering as Event: 0 none, 10 EventExt, 11 EntityExt.
             */
            private int extensionCase_ = 0;
            /**
             * Holds either a String or a ByteString, as it was set or merged.
             */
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
             * Every write path comes through here. If buildPartial froze the map, it is copied
             * first: build an Event with key "a", put "b" here, and the built Event still has only
             * "a".
             */
            private MapField<String, ValueField> internalGetMutableValueFieldMap() {
                onChanged();
                if (valueFields_ == null) {
                    valueFields_ = MapField.newMapField(Event.MapDefaults.defaultEntry);
                }
                if (!valueFields_.isMutable()) {
                    valueFields_ = valueFields_.copy();
                }
                return valueFields_;
            }

            @Override
            public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                GeneratedMessageV3.FieldAccessorTable table = EventMessage.eventAccessorTable;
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
                // Reflection asks for the mutable map by number. Only 3 exists.
                if (number != 3) {
                    throw new RuntimeException("Invalid map field number: " + number);
                }
                return internalGetMutableValueFieldMap();
            }

            @Override
            public final Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                super.addRepeatedField(field, value);
                return (Builder) this;
            }

            @Override
            public final Event build() {
                // Cannot throw, since Event has no required fields.
                Event event = buildPartial();
                if (!event.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(event);
                }
                return event;
            }

            @Override
            public final Event buildPartial() {
                Event event = new Event(this, (byte) 0);
                // The name is handed over in whatever form it holds, String or ByteString.
                event.eventName_ = eventName_;
                SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> timestampBuilder = this.timestampBuilder_;
                if (timestampBuilder == null) {
                    event.timestamp_ = timestamp_;
                } else {
                    event.timestamp_ = timestampBuilder.build();
                }
                // The built Event shares this MapField. Freezing it is what forces the copy in
                // internalGetMutableValueFieldMap.
                event.valueFields_ = internalGetValueFieldMap();
                event.valueFields_.makeImmutable();
                // Only the member for the current case is transferred. With case 0, extension_
                // stays unset on the result.
                if (extensionCase_ == 10) {
                    SingleFieldBuilderV3<EventExtension, EventExtension.Builder, EventExtensionOrBuilder> eventExtBuilder = this.eventExtBuilder_;
                    if (eventExtBuilder == null) {
                        event.extension_ = extension_;
                    } else {
                        event.extension_ = eventExtBuilder.build();
                    }
                }
                if (extensionCase_ == 11) {
                    SingleFieldBuilderV3<EntityExtension, EntityExtension.Builder, EntityExtensionOrBuilder> entityExtBuilder = entityExtBuilder_;
                    if (entityExtBuilder == null) {
                        event.extension_ = extension_;
                    } else {
                        event.extension_ = entityExtBuilder.build();
                    }
                }
                Event.clearBitField0(event, 0);
                // The case is carried across last, after the member it names.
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

            /**
             * Without a field builder: if an EntityExt is already held and is not the default
             * instance, value is merged into it. Otherwise value is stored, even if it replaces an
             * EventExt. Either way the case becomes 11.
             */
            public final Builder mergeEntityExt(EntityExtension value) {
                SingleFieldBuilderV3<EntityExtension, EntityExtension.Builder, EntityExtensionOrBuilder> entityExtBuilder = entityExtBuilder_;
                if (entityExtBuilder == null) {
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

            /**
             * The mirror of mergeEntityExt, for EventExt and case 10.
             */
            public final Builder mergeEventExt(EventExtension value) {
                SingleFieldBuilderV3<EventExtension, EventExtension.Builder, EventExtensionOrBuilder> eventExtBuilder = this.eventExtBuilder_;
                if (eventExtBuilder == null) {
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

            /**
             * Merges field by field. A non-empty name replaces this one, a present timestamp is
             * merged, map entries overwrite the same keys, the set extension is merged by case,
             * and unknown fields are combined.
             */
            public final Builder mergeFromEvent(Event event) {
                if (event == Event.getDefaultInstance()) {
                    return this;
                }
                // An empty name is the proto3 default and is treated as unset, so it never clears
                // a name already held here.
                if (!event.getEventName().isEmpty()) {
                    eventName_ = event.eventName_;
                    onChanged();
                }
                if (event.hasTimestamp()) {
                    mergeTimestamp(event.getTimestamp());
                }
                // Always goes through the mutable map, so a frozen map is copied even when other's
                // map is empty.
                internalGetMutableValueFieldMap().mergeFrom(event.internalGetValueFieldMap());
                // EXTENSION_NOT_SET leaves this builder's extension as it is.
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

            public final Builder mergeFrom(Message other) {
                if (other instanceof Event) {
                    mergeFromEvent((Event) other);
                    return this;
                }
                super.mergeFrom(other);
                return this;
            }

            /**
             * Parses a separate Event and merges it. On failure, the partial Event from the
             * exception is merged before rethrowing.
             */
            public final Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Event partial = null;
                Event parsed;
                try {
                    try {
                        parsed = (Event) Event.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        partial = (Event) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    }
                } catch (Throwable e) {
                    // Keep whatever was read before the failure.
                    if (partial != null) {
                        mergeFromEvent(partial);
                    }
                    throw e;
                }
                if (parsed != null) {
                    mergeFromEvent(parsed);
                }
                return this;
            }

            @Override
            public final Descriptors.Descriptor getDescriptorForType() {
                return EventMessage.eventDescriptor;
            }

            /**
             * Decodes a ByteString once and stores the resulting String.
             */
            public final String getEventName() {
                Object ref = eventName_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                eventName_ = s;
                return s;
            }

            /**
             * Rejects null, and bytes that are not valid UTF-8, before storing them.
             */
            public final Builder setEventNameBytes(ByteString value) {
                AbstractMessageLite.checkByteStringIsUtf8(Objects.requireNonNull(value));
                eventName_ = value;
                onChanged();
                return this;
            }

            /**
             * Sets the empty name, the proto3 default that writeTo skips.
             */
            public final Builder clearEventName() {
                return setEventName("");
            }

            /**
             * A timestamp builder counts as present even if nothing was set on it.
             */
            public final boolean hasTimestamp() {
                return timestampBuilder_ != null || timestamp_ != null;
            }

            public final Timestamp getTimestamp() {
                if (timestampBuilder_ == null) {
                    return timestamp_ == null ? Timestamp.getDefaultInstance() : timestamp_;
                }
                return timestampBuilder_.getMessage();
            }

            /**
             * When a field builder exists it is dropped too, so the next getTimestampBuilder
             * starts from the default.
             */
            public final Builder clearTimestamp() {
                if (timestampBuilder_ == null) {
                    timestamp_ = null;
                    onChanged();
                } else {
                    timestamp_ = null;
                    timestampBuilder_ = null;
                }
                return this;
            }

            /**
             * Creates a nested builder seeded from the current timestamp, or from the default if
             * absent, and keeps it for later calls.
             */
            public final Timestamp.Builder getTimestampBuilder() {
                onChanged();
                if (timestampBuilder_ == null) {
                    timestampBuilder_ = new SingleFieldBuilderV3<>(getTimestamp(), getParentForChildren(), isClean());
                    timestamp_ = null;
                }
                return timestampBuilder_.getBuilder();
            }

            public final boolean hasEventExt() {
                return extensionCase_ == 10;
            }

            /**
             * Returns the default when the case is not 10, so callers never see another member's
             * message.
             */
            public final EventExtension getEventExt() {
                if (extensionCase_ != 10) {
                    return EventExtension.getDefaultInstance();
                }
                return eventExtBuilder_ == null ? (EventExtension) extension_ : eventExtBuilder_.getMessage();
            }

            /**
             * Resets the case only when it is 10, so it leaves an EntityExt alone. An existing
             * EventExt field builder is cleared in either case.
             */
            public final Builder clearEventExt() {
                if (extensionCase_ == 10) {
                    extensionCase_ = 0;
                    extension_ = null;
                    onChanged();
                }
                if (eventExtBuilder_ != null) {
                    eventExtBuilder_.clear();
                }
                return this;
            }

            /**
             * Requesting the builder selects EventExt: the case becomes 10, and an EntityExt set
             * before is no longer reachable.
             */
            public final EventExtension.Builder getEventExtBuilder() {
                if (eventExtBuilder_ == null) {
                    EventExtension current = getEventExt();
                    // Seeds from getEventExt, which gives the default when another member was set.
                    eventExtBuilder_ = new SingleFieldBuilderV3<>(current, getParentForChildren(), isClean());
                    extension_ = null;
                }
                extensionCase_ = 10;
                onChanged();
                return eventExtBuilder_.getBuilder();
            }

            public final boolean hasEntityExt() {
                return extensionCase_ == 11;
            }

            public final EntityExtension getEntityExt() {
                if (extensionCase_ != 11) {
                    return EntityExtension.getDefaultInstance();
                }
                return entityExtBuilder_ == null ? (EntityExtension) extension_ : entityExtBuilder_.getMessage();
            }

            /**
             * Selects EntityExt with value, replacing whatever member was set before.
             */
            public final Builder setEntityExt(EntityExtension value) {
                if (entityExtBuilder_ == null) {
                    Objects.requireNonNull(value);
                    extension_ = value;
                    onChanged();
                } else {
                    entityExtBuilder_.setMessage(value);
                }
                extensionCase_ = 11;
                return this;
            }

            /**
             * Acts only when the case is 11.
             */
            public final Builder clearEntityExt() {
                if (extensionCase_ == 11) {
                    extensionCase_ = 0;
                    extension_ = null;
                    onChanged();
                }
                if (entityExtBuilder_ != null) {
                    entityExtBuilder_.clear();
                }
                return this;
            }

            /**
             * The mirror of getEventExtBuilder, with case 11.
             */
            public final EntityExtension.Builder getEntityExtBuilder() {
                if (entityExtBuilder_ == null) {
                    EntityExtension current = getEntityExt();
                    entityExtBuilder_ = new SingleFieldBuilderV3<>(current, getParentForChildren(), isClean());
                    extension_ = null;
                }
                extensionCase_ = 11;
                onChanged();
                return entityExtBuilder_.getBuilder();
            }

            public final ExtensionCase getExtensionCase() {
              return ExtensionCase.forNumber(extensionCase_);
            }

            /**
             * Unsets whichever member was selected.
             */
            public final Builder clearExtension() {
              extensionCase_ = 0;
              extension_ = null;
              onChanged();
              return this;
            }

            /**
             * Without a field builder: an existing timestamp is merged with value, whose nonzero
             * fields win. Otherwise value is stored as it is.
             */
            public final Builder mergeTimestamp(Timestamp value) {
                SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> timestampBuilder = this.timestampBuilder_;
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
                return (Builder) super.mergeUnknownFields(unknownFieldSet);
            }

            @Override
            public final Event getDefaultInstanceForType() {
                return getDefaultEvent();
            }

            /**
             * Copies every entry. A key already present takes the value from map.
             */
            public final Builder putAllValueFields(Map<String, ValueField> map) {
                internalGetMutableValueFieldMap().getMutableMap().putAll(map);
                return this;
            }

            /**
             * Rejects null keys and values before the map is touched. An existing key is
             * overwritten.
             */
            public final Builder putValueFields(String key, ValueField field) {
                Objects.requireNonNull(key);
                Objects.requireNonNull(field);
                internalGetMutableValueFieldMap().getMutableMap().put(key, field);
                return this;
            }

            /**
             * Selects EventExt with value, replacing any EntityExt.
             */
            public final Builder setEventExt(EventExtension value) {
                SingleFieldBuilderV3<EventExtension, EventExtension.Builder, EventExtensionOrBuilder> eventExtBuilder = this.eventExtBuilder_;
                if (eventExtBuilder == null) {
                    Objects.requireNonNull(value);
                    extension_ = value;
                    onChanged();
                } else {
                    eventExtBuilder.setMessage(value);
                }
                extensionCase_ = 10;
                return this;
            }

            @Override
            public final Builder setField(Descriptors.FieldDescriptor field, Object value) {
                super.setField(field, value);
                return (Builder) this;
            }

            /**
             * On the plain path null is rejected, and the timestamp becomes present.
             */
            public final Builder setTimestamp(Timestamp value) {
                SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> timestampBuilder = this.timestampBuilder_;
                if (timestampBuilder == null) {
                    Objects.requireNonNull(value);
                    this.timestamp_ = value;
                    onChanged();
                } else {
                    timestampBuilder.setMessage(value);
                }
                return this;
            }

            /**
             * Rejects null. Use clearEventName for the empty default.
             */
            public final Builder setEventName(String value) {
                Objects.requireNonNull(value);
                this.eventName_ = value;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
                super.setUnknownFields(unknownFieldSet);
                return (Builder) this;
            }

            Builder(GeneratedMessageV3.BuilderParent parent, byte marker) {
                this(parent);
            }

            /**
             * The result of alwaysUseFieldBuilders is discarded. It returns false, so no field
             * builders are forced.
             */
            private Builder() {
                Event.alwaysUseFieldBuilders();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                Event.alwaysUseFieldBuilders();
            }
        }

        // Default entry of the valueFields map: string keys, ValueField message values.
        static final class MapDefaults {
            /**
             * A template entry with key "" and the default ValueField. Parsing, sizing and writing
             * of value_fields all use it, so entries match field 3's entry type.
             */
            static final MapEntry<String, ValueField> defaultEntry = MapEntry.newDefaultInstance(EventMessage.eventAttributeEntryDescriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE,
                    ValueField.getDefaultInstance());
        }

        /**
         * The oneof case for Event's extension, numbered by the member's field number.
         */
        public enum ExtensionCase implements Internal.EnumLite {
            EVENTEXT(10),
            ENTITYEXT(11),
            EXTENSION_NOT_SET(0);

            private final int value;

            ExtensionCase(int value) {
                this.value = value;
            }

            /**
             * Returns null for any number other than 0, 10 or 11.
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

  /**
   * A message with one map field, number 1, from string to ValueField. It handles its map like
   * Event's value_fields, but with its own template entry.
   */
  public static final class AttributeMap extends GeneratedMessageV3 implements AttributeMapOrBuilder {
    /**
     * The default instance, with no map. toBuilder and Builder.mergeFrom compare against it by
     * identity.
     */
    private static final AttributeMap defaultInstance = new AttributeMap();
    private static final Parser<AttributeMap> PARSER = new AbstractParser() {
      @Override
      public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return new AttributeMap(input, extensionRegistry, (byte) 0);
      }
    };
    private byte memoizedIsInitialized = -1;
    /**
     * null means empty. getValues substitutes an empty MapField.
     */
    private MapField<String, ValueField> values_;

    AttributeMap(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte ignored) throws InvalidProtocolBufferException {
      this(input, extensionRegistry);
    }

    private MapField<String, ValueField> getValues() {
      MapField<String, ValueField> values = this.values_;
      return values == null ? MapField.emptyMapField(AttributeMap.ValuesDefaultEntryHolder.defaultEntry) : values;
    }

    public static AttributeMap getDefaultInstance() {
      return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
      // Returns message type 10 from the static block.
      return EventMessage.attributeMapDescriptor2;
    }

    public static Builder newBuilder() {
      return defaultInstance.toBuilder();
    }

    public static Parser<AttributeMap> parser() {
      return PARSER;
    }

    @Override
    public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      GeneratedMessageV3.FieldAccessorTable accessorTable = EventMessage.accessorTable10;
      accessorTable.ensureFieldAccessorsInitialized(AttributeMap.class, Builder.class);
      return accessorTable;
    }

    /**
     * Reflection asks by field number. Only 1 is a map here.
     */
    @Override
    public final MapField internalGetMapField(int number) {
      if (number != 1) {
        throw new RuntimeException("Invalid map field number: " + number);
      }
      return getValues();
    }

    @Override
    public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return new Builder(parent, (byte) 0);
    }

    @Override
    public final Parser<AttributeMap> getParserForType() {
      return PARSER;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return unknownFields;
    }

    @Override
    public final AttributeMap getDefaultInstanceForType() {
      return defaultInstance;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
      // Each entry is written as a field 1 message carrying its key and value.
      GeneratedMessageV3.serializeStringMapTo(output, getValues(), AttributeMap.ValuesDefaultEntryHolder.defaultEntry, 1);
      unknownFields.writeTo(output);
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
      // Equal when the maps hold the same entries and the unknown fields match.
      return !getValues().equals(other.getValues()) || !unknownFields.equals(other.unknownFields) ? false : result;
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
    public final int getSerializedSize() {
      int cached = memoizedSize;
      if (cached != -1) {
        return cached;
      }
      int size = 0;
      // Each entry is sized as a full entry message. Key "k" with the default ValueField gives 3
      // bytes of key (tag, length, "k") plus 2 of value (tag, length 0), so 5. Field 1 then adds a
      // tag and a length, 7 in all.
      for (Map.Entry entry : getValues().getMap().entrySet()) {
        MapEntry.Builder entryBuilder = AttributeMap.ValuesDefaultEntryHolder.defaultEntry.newBuilderForType();
        entryBuilder.setKey(entry.getKey());
        entryBuilder.setValue(entry.getValue());
        size += CodedOutputStream.computeMessageSize(1, entryBuilder.build());
      }
      return memoizedSize = size + unknownFields.getSerializedSize();
    }

    @Override
    public final int hashCode() {
      int cached = memoizedHashCode;
      if (cached != 0) {
        return cached;
      }
      int hash = getDescriptor().hashCode() + 779;
      // The map is mixed in only when non-empty, so an empty AttributeMap hashes from the seed and
      // its unknown fields.
      return memoizedHashCode = (!getValues().getMap().isEmpty() ? (hash * 37 + 1) * 53 + getValues().hashCode() : hash) * 29 + unknownFields.hashCode();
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

    AttributeMap(GeneratedMessageV3.Builder builder, byte ignored) {
      this(builder);
    }

    private AttributeMap(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private AttributeMap() {}

    private AttributeMap(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      Objects.requireNonNull(extensionRegistry);
      UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
      int done = 0;
      int mutableBits = 0;
      // Read tags until input.readTag() returns 0 or L declines the tag. Tag 10 is field 1 with wire
      // type 2 ((1 << 3) | 2 = 10), so each map entry arrives as its own length-delimited record.
      // Any other tag goes to L, which collects it into unknownFieldsBuilder.
      while (done == 0) {
        try {
          try {
            int tag = input.readTag();
            if (tag != 0) {
              if (tag == 10) {
                if ((mutableBits & 1) != 1) {
                  // The map is created on the first entry only. Bit 1 of mutableBits keeps later
                  // entries in the same map.
                  values_ = MapField.newMapField(AttributeMap.ValuesDefaultEntryHolder.defaultEntry);
                  mutableBits |= 1;
                }
                // A repeated key keeps the value read last.
                MapEntry entry = input.readMessage(AttributeMap.ValuesDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                ((Map) values_.getMutableMap()).put(entry.getKey(), entry.getValue());
                continue;
              }
              if (parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                continue;
              }
            }
            done = 1;
          } catch (InvalidProtocolBufferException exception) {
            exception.setUnfinishedMessage(this);
            throw exception;
          } catch (IOException ioException) {
            InvalidProtocolBufferException exception = new InvalidProtocolBufferException(ioException);
            exception.setUnfinishedMessage(this);
            throw exception;
          }
        } catch (Throwable throwable) {
          // Sets the unknown fields on the failure path before rethrowing.
          this.unknownFields = unknownFieldsBuilder.build();
          makeExtensionsImmutable();
          throw throwable;
        }
      }
      this.unknownFields = unknownFieldsBuilder.build();
      makeExtensionsImmutable();
    }

    // Field builders are never forced eagerly.
    static boolean useFieldBuilders() {
      return false;
    }

    /**
     * The mutable counterpart. Its map is copied before any write if it is frozen.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements AttributeMapOrBuilder {
      private MapField<String, ValueField> values_;

      Builder(byte ignored) {
        this();
      }

      private MapField<String, ValueField> getValuesForRead() {
        MapField<String, ValueField> values = this.values_;
        return values == null ? MapField.emptyMapField(AttributeMap.ValuesDefaultEntryHolder.defaultEntry) : values;
      }

      /**
       * Every write goes through here. After buildPartial has frozen the map, the first write
       * copies it, so the built AttributeMap keeps its entries.
       */
      private MapField<String, ValueField> getMutableValues() {
        onChanged();
        if (values_ == null) {
          values_ = MapField.newMapField(AttributeMap.ValuesDefaultEntryHolder.defaultEntry);
        }
        if (!values_.isMutable()) {
          values_ = values_.copy();
        }
        return values_;
      }

      @Override
      public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        GeneratedMessageV3.FieldAccessorTable accessorTable = EventMessage.accessorTable10;
        accessorTable.ensureFieldAccessorsInitialized(AttributeMap.class, Builder.class);
        return accessorTable;
      }

      @Override
      public final MapField internalGetMapField(int number) {
        if (number != 1) {
          throw new RuntimeException("Invalid map field number: " + number);
        }
        return getValuesForRead();
      }

      @Override
      public final MapField internalGetMutableMapField(int number) {
        if (number != 1) {
          throw new RuntimeException("Invalid map field number: " + number);
        }
        return getMutableValues();
      }

      @Override
      public final Builder setField(Descriptors.FieldDescriptor field, Object value) {
        super.setField(field, value);
        return (Builder) this;
      }

      @Override
      public final AttributeMap build() {
        AttributeMap result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * The built message shares this MapField, and freezing it forces the next builder write to
       * copy.
       */
      @Override
      public final AttributeMap buildPartial() {
        AttributeMap result = new AttributeMap(this, (byte) 0);
        result.values_ = getValuesForRead();
        result.values_.makeImmutable();
        onBuilt();
        return result;
      }

      @Override
      public final Builder clone() {
        return (Builder) super.clone();
      }

      public final AttributeMap getDefaultMessage() {
        return AttributeMap.getDefaultInstance();
      }

      /**
       * Entries of other overwrite the same keys here, and the unknown fields are combined.
       */
      public final Builder mergeFrom(AttributeMap other) {
        if (other == AttributeMap.getDefaultInstance()) {
          return this;
        }
        getMutableValues().mergeFrom(other.getValues());
        mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      public final Builder mergeFrom(Message other) {
        if (other instanceof AttributeMap) {
          mergeFrom((AttributeMap) other);
          return this;
        }
        super.mergeFrom(other);
        return this;
      }

      /**
       * Parses, then merges. On failure, the partial map is merged before the exception is
       * rethrown.
       */
      public final Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        AttributeMap unfinished = null;
        AttributeMap parsed;
        try {
          try {
            parsed = (AttributeMap) AttributeMap.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException exception) {
            unfinished = (AttributeMap) exception.getUnfinishedMessage();
            throw exception.unwrapIOException();
          }
        } catch (Throwable throwable) {
          if (unfinished != null) {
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
      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return (Builder) super.mergeUnknownFields(unknownFields);
      }

      @Override
      public final Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        super.addRepeatedField(field, value);
        return (Builder) this;
      }

      @Override
      public final Descriptors.Descriptor getDescriptorForType() {
        return EventMessage.attributeMapDescriptor2;
      }

      @Override
      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
        super.setUnknownFields(unknownFields);
        return (Builder) this;
      }

      @Override
      public final AttributeMap getDefaultInstanceForType() {
        return getDefaultMessage();
      }

      Builder(GeneratedMessageV3.BuilderParent parent, byte ignored) {
        this(parent);
      }

      private Builder() {
        AttributeMap.useFieldBuilders();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        AttributeMap.useFieldBuilders();
      }
    }

    /**
     * A template entry with key "" and the default ValueField, used for every parse, size and
     * write of field 1.
     */
    static final class ValuesDefaultEntryHolder {
      static final MapEntry<String, ValueField> defaultEntry = MapEntry.newDefaultInstance(EventMessage.attributeDescriptor2, WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE,
          ValueField.getDefaultInstance());
    }
  }

  public interface AttributeMapOrBuilder extends MessageOrBuilder {}

  /**
   * A message with one repeated field, number 1, of AttributeMap. Its list and builder work like
   * those of Events.
   */
  public static final class AttributeMapListWrapper extends GeneratedMessageV3 implements AttributeMapListWrapperOrBuilder {
    private static final AttributeMapListWrapper defaultInstance = new AttributeMapListWrapper();
    private static final Parser<AttributeMapListWrapper> PARSER = new AbstractParser() {
      @Override
      public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return new AttributeMapListWrapper(input, extensionRegistry, (byte) 0);
      }
    };
    private byte memoizedIsInitialized = -1;
    /**
     * Never null. It is the empty list by default and is frozen after parsing or building.
     */
    private List<AttributeMap> attributeMaps_;

    AttributeMapListWrapper(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte ignored) throws InvalidProtocolBufferException {
      this(input, extensionRegistry);
    }

    public static AttributeMapListWrapper getDefaultInstance() {
      return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return EventMessage.attributeMapListWrapperDescriptor;
    }

    public static Builder newBuilder() {
      return defaultInstance.toBuilder();
    }

    /**
     * Merges the prototype into a fresh builder, which adopts the prototype's list without copying
     * it.
     */
    public static Builder newBuilder(AttributeMapListWrapper prototype) {
      Builder builder = defaultInstance.toBuilder();
      builder.mergeFrom(prototype);
      return builder;
    }

    public static Parser<AttributeMapListWrapper> parser() {
      return PARSER;
    }

    @Override
    public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      GeneratedMessageV3.FieldAccessorTable accessorTable = EventMessage.accessorTable1;
      accessorTable.ensureFieldAccessorsInitialized(AttributeMapListWrapper.class, Builder.class);
      return accessorTable;
    }

    @Override
    public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return new Builder(parent, (byte) 0);
    }

    @Override
    public final Parser<AttributeMapListWrapper> getParserForType() {
      return PARSER;
    }

    @Override
    public final AttributeMapListWrapper getDefaultInstanceForType() {
      return defaultInstance;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return unknownFields;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
      // Writes one field 1 message per map, in order, then the unknown fields.
      for (int i = 0; i < attributeMaps_.size(); i++) {
        output.writeMessage(1, attributeMaps_.get(i));
      }
      unknownFields.writeTo(output);
    }

    public final int getAttributeMapCount() {
      return attributeMaps_.size();
    }

    public final AttributeMap getAttributeMap(int index) {
      return attributeMaps_.get(index);
    }

    public final List<AttributeMap> getAttributeMapList() {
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
      // Equal when the lists match element by element and the unknown fields agree.
      return !getAttributeMapList().equals(other.getAttributeMapList()) || !unknownFields.equals(other.unknownFields) ? false : result;
    }

    @Override
    public final Builder newBuilderForType() {
      return newBuilder();
    }

    @Override
    public final int getSerializedSize() {
      int cached = memoizedSize;
      if (cached != -1) {
        return cached;
      }
      int size = 0;
      for (int i = 0; i < attributeMaps_.size(); i++) {
        // Each map costs a tag byte, a varint length and its own size.
        size += CodedOutputStream.computeMessageSize(1, attributeMaps_.get(i));
      }
      return memoizedSize = size + unknownFields.getSerializedSize();
    }

    @Override
    public final int hashCode() {
      int cached = memoizedHashCode;
      if (cached != 0) {
        return cached;
      }
      int hash = getDescriptor().hashCode() + 779;
      // The list is mixed in only when non-empty.
      return memoizedHashCode = (getAttributeMapCount() > 0 ? (hash * 37 + 1) * 53 + getAttributeMapList().hashCode() : hash) * 29 + unknownFields.hashCode();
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

    AttributeMapListWrapper(GeneratedMessageV3.Builder builder, byte ignored) {
      this(builder);
    }

    private AttributeMapListWrapper(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private AttributeMapListWrapper() {
      attributeMaps_ = Collections.emptyList();
    }

    private AttributeMapListWrapper(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      Objects.requireNonNull(extensionRegistry);
      UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
      int done = 0;
      int mutableBits = 0;
      while (done == 0) {
        try {
          try {
            int tag = input.readTag();
            if (tag != 0) {
              // Tag 10 is field 1, length-delimited. The list is created on the first map and
              // appended to after that.
              if (tag == 10) {
                if ((mutableBits & 1) != 1) {
                  attributeMaps_ = new ArrayList<>();
                  mutableBits |= 1;
                }
                attributeMaps_.add(input.readMessage(AttributeMap.parser(), extensionRegistry));
                continue;
              }
              if (parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                continue;
              }
            }
            done = 1;
          } catch (InvalidProtocolBufferException exception) {
            exception.setUnfinishedMessage(this);
            throw exception;
          } catch (IOException ioException) {
            InvalidProtocolBufferException exception = new InvalidProtocolBufferException(ioException);
            exception.setUnfinishedMessage(this);
            throw exception;
          }
        } catch (Throwable throwable) {
          // Freezes the list on the failure path as well, so the partial message attached to the
          // exception holds an unmodifiable list.
          if ((mutableBits & 1) == 1) {
            attributeMaps_ = Collections.unmodifiableList(attributeMaps_);
          }
          this.unknownFields = unknownFieldsBuilder.build();
          makeExtensionsImmutable();
          throw throwable;
        }
      }
      if ((mutableBits & 1) == 1) {
        attributeMaps_ = Collections.unmodifiableList(attributeMaps_);
      }
      this.unknownFields = unknownFieldsBuilder.build();
      makeExtensionsImmutable();
    }

    // Field builders are never forced eagerly.
    static boolean useFieldBuilders() {
      return false;
    }

    static boolean useFieldBuildersAfterMerge() {
      return false;
    }

    /**
     * The mutable counterpart. The maps live in attributeMaps_ or, once requested, in
     * attributeMapsBuilder_.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements AttributeMapListWrapperOrBuilder {
      /**
       * Bit 1 set means attributeMaps_ is an ArrayList owned here. Clear means it may be shared
       * and is copied before any write.
       */
      private int bitField;
      private RepeatedFieldBuilderV3<AttributeMap, AttributeMap.Builder, AttributeMapOrBuilder> attributeMapsBuilder_;
      private List<AttributeMap> attributeMaps_ = Collections.emptyList();

      Builder(byte ignored) {
        this();
      }

      private void maybeForceBuilderInitialization() {
        if (AttributeMapListWrapper.useFieldBuilders()) {
          getAttributeMapsFieldBuilder();
        }
      }

      public final List<AttributeMap> getAttributeMapList() {
        return attributeMapsBuilder_ == null ? Collections.unmodifiableList(attributeMaps_) : attributeMapsBuilder_.getMessageList();
      }

      public final int getAttributeMapCount() {
        return attributeMapsBuilder_ == null ? attributeMaps_.size() : attributeMapsBuilder_.getCount();
      }

      public final AttributeMap getAttributeMap(int index) {
        return attributeMapsBuilder_ == null ? attributeMaps_.get(index) : attributeMapsBuilder_.getMessage(index);
      }

      public final Builder setAttributeMap(int index, AttributeMap value) {
        if (attributeMapsBuilder_ == null) {
          Objects.requireNonNull(value);
          ensureAttributeMapsIsMutable();
          attributeMaps_.set(index, value);
          onChanged();
        } else {
          attributeMapsBuilder_.setMessage(index, value);
        }
        return this;
      }

      /**
       * Returns to the shared empty list with bit 1 clear, so the next add copies.
       */
      public final Builder clearAttributeMap() {
        if (attributeMapsBuilder_ == null) {
          attributeMaps_ = Collections.emptyList();
          bitField &= ~1;
          onChanged();
        } else {
          attributeMapsBuilder_.clear();
        }
        return this;
      }

      /**
       * Switches to field-builder mode for good.
       */
      public final AttributeMap.Builder getAttributeMapBuilder(int index) {
        return getAttributeMapsFieldBuilder().getBuilder(index);
      }

      public final Builder addAttributeMap(AttributeMap value) {
        if (attributeMapsBuilder_ == null) {
          Objects.requireNonNull(value);
          ensureAttributeMapsIsMutable();
          attributeMaps_.add(value);
          onChanged();
        } else {
          attributeMapsBuilder_.addMessage(value);
        }
        return this;
      }

      /**
       * Copies a shared list before its first change, so a message whose list was adopted is never
       * altered.
       */
      private void ensureAttributeMapsIsMutable() {
        if ((bitField & 1) != 1) {
          attributeMaps_ = new ArrayList<>(attributeMaps_);
          bitField |= 1;
        }
      }

      /**
       * Passes the list, and whether it is owned, to the field builder, then drops the local
       * reference.
       */
      private RepeatedFieldBuilderV3<AttributeMap, AttributeMap.Builder, AttributeMapOrBuilder> getAttributeMapsFieldBuilder() {
        if (attributeMapsBuilder_ == null) {
          attributeMapsBuilder_ = new RepeatedFieldBuilderV3<>(attributeMaps_, (bitField & 1) == 1, getParentForChildren(), isClean());
          attributeMaps_ = null;
        }
        return attributeMapsBuilder_;
      }

      @Override
      public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        GeneratedMessageV3.FieldAccessorTable accessorTable = EventMessage.accessorTable1;
        accessorTable.ensureFieldAccessorsInitialized(AttributeMapListWrapper.class, Builder.class);
        return accessorTable;
      }

      @Override
      public final Builder setField(Descriptors.FieldDescriptor field, Object value) {
        super.setField(field, value);
        return (Builder) this;
      }

      @Override
      public final AttributeMapListWrapper build() {
        AttributeMapListWrapper result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public final AttributeMapListWrapper buildPartial() {
        AttributeMapListWrapper result = new AttributeMapListWrapper(this, (byte) 0);
        RepeatedFieldBuilderV3<AttributeMap, AttributeMap.Builder, AttributeMapOrBuilder> fieldBuilder = this.attributeMapsBuilder_;
        if (fieldBuilder == null) {
          // Freezes an owned list and clears bit 1, so later builder writes copy and the built
          // message stays fixed.
          if ((bitField & 1) == 1) {
            attributeMaps_ = Collections.unmodifiableList(attributeMaps_);
            bitField &= ~1;
          }
          result.attributeMaps_ = attributeMaps_;
        } else {
          result.attributeMaps_ = fieldBuilder.build();
        }
        onBuilt();
        return result;
      }

      @Override
      public final Builder clone() {
        return (Builder) super.clone();
      }

      public final AttributeMapListWrapper getDefaultMessage() {
        return AttributeMapListWrapper.getDefaultInstance();
      }

      /**
       * Appends other's maps. An empty builder adopts other's list instead of copying it.
       */
      public final Builder mergeFrom(AttributeMapListWrapper other) {
        if (other == AttributeMapListWrapper.getDefaultInstance()) {
          return this;
        }
        if (attributeMapsBuilder_ == null) {
          if (!other.attributeMaps_.isEmpty()) {
            if (attributeMaps_.isEmpty()) {
              attributeMaps_ = other.attributeMaps_;
              bitField &= ~1;
            } else {
              ensureAttributeMapsIsMutable();
              attributeMaps_.addAll(other.attributeMaps_);
            }
            onChanged();
          }
        } else if (!other.attributeMaps_.isEmpty()) {
          // An empty field builder is discarded and other's list adopted.
          // useFieldBuildersAfterMerge returns false, so list mode resumes.
          if (attributeMapsBuilder_.isEmpty()) {
            attributeMapsBuilder_.dispose();
            attributeMapsBuilder_ = null;
            attributeMaps_ = other.attributeMaps_;
            bitField &= ~1;
            attributeMapsBuilder_ = AttributeMapListWrapper.useFieldBuildersAfterMerge() ? getAttributeMapsFieldBuilder() : null;
          } else {
            attributeMapsBuilder_.addAllMessages(other.attributeMaps_);
          }
        }
        mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      public final Builder mergeFrom(Message other) {
        if (other instanceof AttributeMapListWrapper) {
          mergeFrom((AttributeMapListWrapper) other);
          return this;
        }
        super.mergeFrom(other);
        return this;
      }

      /**
       * Parses, then merges, merging the partial message if parsing fails.
       */
      public final Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        AttributeMapListWrapper unfinished = null;
        AttributeMapListWrapper parsed;
        try {
          try {
            parsed = (AttributeMapListWrapper) AttributeMapListWrapper.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException exception) {
            unfinished = (AttributeMapListWrapper) exception.getUnfinishedMessage();
            throw exception.unwrapIOException();
          }
        } catch (Throwable throwable) {
          if (unfinished != null) {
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
      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return (Builder) super.mergeUnknownFields(unknownFields);
      }

      @Override
      public final Descriptors.Descriptor getDescriptorForType() {
        return EventMessage.attributeMapListWrapperDescriptor;
      }

      @Override
      public final Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        super.addRepeatedField(field, value);
        return (Builder) this;
      }

      @Override
      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
        super.setUnknownFields(unknownFields);
        return (Builder) this;
      }

      @Override
      public final AttributeMapListWrapper getDefaultInstanceForType() {
        return getDefaultMessage();
      }

      Builder(GeneratedMessageV3.BuilderParent parent, byte ignored) {
        this(parent);
      }

      /**
       * maybeForceBuilderInitialization creates nothing, since useFieldBuilders returns false.
       */
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
    }
  }

  public interface AttributeMapListWrapperOrBuilder extends MessageOrBuilder {}

  public interface ValueFieldOrBuilder extends MessageOrBuilder {
  }

  /**
   * A named value: field 1 is the name, field 2 the value.
   */
  public static final class Attribute extends
      GeneratedMessageV3 implements
      AttributeOrBuilder {

    /**
     * The default instance, with an empty name and no value.
     */
    private static final Attribute DEFAULT_INSTANCE = new Attribute();

    /**
     * A typed parser that builds through the stream constructor.
     */
    private static final Parser<Attribute>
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
    /**
     * null means no value. getValue then returns the default ValueField.
     */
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

    public static Parser<Attribute> parser() {
      return PARSER;
    }

    @Override
    public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      // Table 8 binds "Name" and "Value" to the accessors of this class and its Builder.
      GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable8;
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
    public final Parser<Attribute> getParserForType() {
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
      // An empty name is skipped. getNameBytes leaves name_ as a ByteString for writeString.
      if (!getNameBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 1, name_);
      }
      // A present value is written even when it is the default, costing 2 bytes.
      if (value_ != null) {
        output.writeMessage(2, getValue());
      }
      unknownFields.writeTo(output);
    }

    /**
     * Decodes a ByteString once and keeps the String for later calls.
     */
    public final String getName() {
      Object ref = name_;
      if (ref instanceof String) {
        return (String) ref;
      }
      String s = ((ByteString) ref).toStringUtf8();
      name_ = s;
      return s;
    }

    /**
     * Encodes a String once and keeps the ByteString for later writes.
     */
    public final ByteString getNameBytes() {
      Object ref = name_;
      if (ref instanceof String) {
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

      // Names compare as strings, and value presence must agree before the values are compared.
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
      int size = memoizedSize;
      if (size != -1) {
        return size;
      }
      size = 0;
      // A name "id" costs 1 + 1 + 2 = 4 bytes, and a present default value adds 2.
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
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Field 1 is always mixed in. Field 2 is mixed in only when present.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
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
      memoizedIsInitialized = 1;
      return true;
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

    private Attribute(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    /**
     * Empty name. value_ stays null.
     */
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
            case 0:
              done = true;
              break;
            case 10:
              // Field 1. readStringRequireUtf8 throws InvalidProtocolBufferException for bytes
              // that are not valid UTF-8.
              name_ = input.readStringRequireUtf8();
              break;
            // Tag 18 is field 2, length-delimited. A second value is merged into the first through
            // ValueField.Builder: the later oneof member wins, and two message members of the same
            // kind are merged.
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
              // The proto3 variant of unknown-field handling. It returns false for an end-group
              // tag, which ends the loop.
              if (!parseUnknownFieldProto3(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partial message to the exception it rethrows.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(this);
      } finally {
        // Runs on every exit, so the unknown fields are set even when parsing fails.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }

    static boolean alwaysUseFieldBuilders() {
      return false;
    }

    /**
     * The mutable counterpart. The value lives in value_ or, once getValueBuilder runs, in
     * valueBuilder_.
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        AttributeOrBuilder {
      private SingleFieldBuilderV3<ValueField, ValueField.Builder, ValueFieldOrBuilder> valueBuilder_;
      private Object name_ = "";
      private ValueField value_ = null;

      @Override
      public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable8;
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
        // The name goes across in either form. The value comes from the nested builder if one
        // exists.
        Attribute result = new Attribute(this);
        result.name_ = name_;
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

      /**
       * A non-empty name replaces this one, and a present value is merged with mergeValue.
       */
      public final Builder mergeFrom(Attribute other) {
        if (other == Attribute.getDefaultInstance()) {
          return this;
        }
        if (!other.getName().isEmpty()) {
          name_ = other.name_;
          onChanged();
        }
        if (other.hasValue()) {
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

      /**
       * The finally block merges the parsed message, or the partial one on failure, before the
       * exception leaves.
       */
      @Override
      public final Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
          throws IOException {
        Attribute parsedMessage = null;
        try {
          parsedMessage = (Attribute) Attribute.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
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

      public final String getName() {
        Object ref = name_;
        if (ref instanceof String) {
          return (String) ref;
        }
        String s = ((ByteString) ref).toStringUtf8();
        name_ = s;
        return s;
      }

      /**
       * Rejects null. clearName sets the empty default.
       */
      public final Builder setName(String value) {
        name_ = Objects.requireNonNull(value);
        onChanged();
        return this;
      }

      /**
       * Rejects null and bytes that are not valid UTF-8.
       */
      public final Builder setNameBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(Objects.requireNonNull(value));
        name_ = value;
        onChanged();
        return this;
      }

      public final Builder clearName() {
        return setName("");
      }

      /**
       * A nested builder counts as present even if nothing was set on it.
       */
      public final boolean hasValue() {
        return valueBuilder_ != null || value_ != null;
      }

      public final ValueField getValue() {
        if (valueBuilder_ == null) {
          return value_ == null ? ValueField.getDefaultInstance() : value_;
        }
        return valueBuilder_.getMessage();
      }

      public final Builder setValue(ValueField value) {
        if (valueBuilder_ == null) {
          Objects.requireNonNull(value);
          value_ = value;
          onChanged();
        } else {
          valueBuilder_.setMessage(value);
        }
        return this;
      }

      /**
       * With a nested builder, both storages are emptied, so the next getValueBuilder starts from
       * the default.
       */
      public final Builder clearValue() {
        if (valueBuilder_ == null) {
          value_ = null;
          onChanged();
        } else {
          value_ = null;
          valueBuilder_ = null;
        }
        return this;
      }

      /**
       * Seeds a nested builder from the current or default value. The value is present from then
       * on.
       */
      public final ValueField.Builder getValueBuilder() {
        onChanged();
        if (valueBuilder_ == null) {
          valueBuilder_ = new SingleFieldBuilderV3<>(getValue(), getParentForChildren(), isClean());
          value_ = null;
        }
        return valueBuilder_.getBuilder();
      }

      /**
       * An existing value is merged through ValueField.newBuilder, so value's member wins, or is
       * merged when both hold the same message kind. Otherwise value is stored as it is.
       */
      public final Builder mergeValue(ValueField value) {
        SingleFieldBuilderV3<ValueField, ValueField.Builder, ValueFieldOrBuilder> valueBuilder = this.valueBuilder_;
        if (valueBuilder == null) {
          ValueField current = value_;
          if (current != null) {
            ValueField.Builder builder = ValueField.newBuilder(current);
            builder.mergeFrom(value);
            value_ = builder.buildPartial();
          } else {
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
        // Uses the proto3 variant of setUnknownFields.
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

    /**
     * The default instance, with no attributes.
     */
    private static final AttributeList DEFAULT_INSTANCE = new AttributeList();

    private static final Parser<AttributeList>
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
    /**
     * Never null. It is the empty list by default and is frozen after parsing or building.
     */
    private List<Attribute> attributes_;

    public static AttributeList getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
      // Returns message type 9 from the static block.
      return EventMessage.attributeMapDescriptor;
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static Parser<AttributeList> parser() {
      return PARSER;
    }

    @Override
    public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable9;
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
    public final Parser<AttributeList> getParserForType() {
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
      // Writes each attribute as field 1, in order, then the unknown fields.
      for (int i = 0; i < attributes_.size(); i++) {
        output.writeMessage(1, attributes_.get(i));
      }
      unknownFields.writeTo(output);
    }

    public final int getAttributesCount() {
      return attributes_.size();
    }

    public final Attribute getAttributes(int index) {
      return attributes_.get(index);
    }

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

      // Equal when the lists match element by element and the unknown fields agree.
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
      // Each attribute costs a tag byte, a varint length and its own size.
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
      // The list is mixed in only when non-empty.
      if (getAttributesCount() > 0) {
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
            // Tag 10 is field 1, length-delimited. The list is created on the first attribute.
            case 10: {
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
        // Freezes the list on every exit, including a failed parse.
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

    /**
     * The mutable counterpart. The attributes live in attributes_ or, once requested, in
     * attributesBuilder_.
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        AttributeListOrBuilder {
      /**
       * Bit 1 set means attributes_ is an ArrayList owned by this builder.
       */
      private int bitField0_;
      private RepeatedFieldBuilderV3<Attribute, Attribute.Builder, AttributeOrBuilder> attributesBuilder_;
      private List<Attribute> attributes_ = Collections.emptyList();

      private void maybeForceBuilderInitialization() {
        if (AttributeList.alwaysUseFieldBuilders()) {
          getAttributesFieldBuilder();
        }
      }

      public final List<Attribute> getAttributesList() {
        return attributesBuilder_ == null ? Collections.unmodifiableList(attributes_) : attributesBuilder_.getMessageList();
      }

      public final int getAttributesCount() {
        return attributesBuilder_ == null ? attributes_.size() : attributesBuilder_.getCount();
      }

      public final Attribute getAttributes(int index) {
        return attributesBuilder_ == null ? attributes_.get(index) : attributesBuilder_.getMessage(index);
      }

      /**
       * On the list path, null is rejected and the index must already exist.
       */
      public final Builder setAttributes(int index, Attribute value) {
        if (attributesBuilder_ == null) {
          Objects.requireNonNull(value);
          ensureAttributesIsMutable();
          attributes_.set(index, value);
          onChanged();
        } else {
          attributesBuilder_.setMessage(index, value);
        }
        return this;
      }

      /**
       * Returns to the shared empty list with bit 1 clear.
       */
      public final Builder clearAttributes() {
        if (attributesBuilder_ == null) {
          attributes_ = Collections.emptyList();
          bitField0_ &= ~1;
          onChanged();
        } else {
          attributesBuilder_.clear();
        }
        return this;
      }

      /**
       * Switches to field-builder mode for good.
       */
      public final Attribute.Builder getAttributesBuilder(int index) {
        return getAttributesFieldBuilder().getBuilder(index);
      }

      public final Builder addAttributes(Attribute value) {
        if (attributesBuilder_ == null) {
          Objects.requireNonNull(value);
          ensureAttributesIsMutable();
          attributes_.add(value);
          onChanged();
        } else {
          attributesBuilder_.addMessage(value);
        }
        return this;
      }

      // Copies the shared list before it is changed
      private void ensureAttributesIsMutable() {
        if ((bitField0_ & 1) != 1) {
          attributes_ = new ArrayList<>(attributes_);
          bitField0_ |= 1;
        }
      }

      /**
       * Passes the list, and whether it is owned, to the field builder, then drops the local
       * reference.
       */
      private RepeatedFieldBuilderV3<Attribute, Attribute.Builder, AttributeOrBuilder> getAttributesFieldBuilder() {
        if (attributesBuilder_ == null) {
          attributesBuilder_ = new RepeatedFieldBuilderV3<>(
              attributes_, (bitField0_ & 1) == 1, getParentForChildren(), isClean());
          attributes_ = null;
        }
        return attributesBuilder_;
      }

      @Override
      public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable9;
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
          // Freezes an owned list and clears bit 1, so later builder writes copy first.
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

      /**
       * Appends other's attributes. An empty builder adopts other's list without copying it.
       */
      public final Builder mergeFrom(AttributeList other) {
        if (other == AttributeList.getDefaultInstance()) {
          return this;
        }
        if (attributesBuilder_ == null) {
          if (!other.attributes_.isEmpty()) {
            if (attributes_.isEmpty()) {
              attributes_ = other.attributes_;
              bitField0_ &= ~1;
            } else {
              ensureAttributesIsMutable();
              attributes_.addAll(other.attributes_);
            }
            onChanged();
          }
        } else if (!other.attributes_.isEmpty()) {
          // An empty field builder is discarded and other's list adopted.
          // useFieldBuildersAfterMerge returns false, so list mode resumes.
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

      /**
       * The finally block merges the parsed or partial message before any exception leaves.
       */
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
        return EventMessage.attributeMapDescriptor;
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

    public interface NumberSetWrapperOrBuilder extends MessageOrBuilder {}

    public interface StringSetWrapperOrBuilder extends MessageOrBuilder {}

    public interface NumberListWrapperOrBuilder extends MessageOrBuilder {}

    public interface StringListWrapperOrBuilder extends MessageOrBuilder {}

    /**
     * A message whose content is a single oneof member. fieldCase names the member by its field
     * number, 10 to 26, and value holds it; 0 means no member. Getters for a member that is not
     * set return that member's default.
     */
    public static final class ValueField extends GeneratedMessageV3 implements ValueFieldOrBuilder {
        private static final ValueField defaultInstance = new ValueField();
        /**
         * 0 means no member, otherwise the field number of the member held in value.
         */
        private int fieldCase = 0;
        private byte memoizedIsInitialized = -1;
        /**
         * A boxed Integer, Long, Float, Double or Boolean for cases 11 to 15. A String or
         * ByteString for 10 and 26, a ByteString for 17 and 18, and a message for the other cases.
         */
        private Object value;

        ValueField(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte ignored) throws InvalidProtocolBufferException {
            this(input, extensionRegistry);
        }

        public static ValueField getDefaultInstance() {
            return defaultInstance;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return EventMessage.valueFieldDescriptor;
        }

        public static Builder newBuilder() {
            return defaultInstance.toBuilder();
        }

        /**
         * Merges the prototype into a fresh builder through mergeFromValueField.
         */
        public static Builder newBuilder(ValueField prototype) {
            return defaultInstance.toBuilder().mergeFromValueField(prototype);
        }

        public static Parser<ValueField> parser() {
            return PARSER;
        }

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            // Table 5 binds the 17 member names and the oneof name.
            GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable5;
            table.ensureFieldAccessorsInitialized(ValueField.class, Builder.class);
            return table;
        }

        @Override
        public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent, (byte) 0);
        }

        @Override
        public final Parser<ValueField> getParserForType() {
            return PARSER;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        @Override
        public final ValueField getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Returns ByteString.EMPTY unless member 17 is set.
         */
        public final ByteString getDeprecatedByte() {
            return fieldCase == 17 ? (ByteString) value : ByteString.EMPTY;
        }

        public final ByteString getDeprecatedBinary() {
            return fieldCase == 18 ? (ByteString) value : ByteString.EMPTY;
        }

        public final StringSetWrapper getDeprecatedStringSet() {
            return fieldCase == 19 ? (StringSetWrapper) value : StringSetWrapper.getDefaultInstance();
        }

        public final NumberSetWrapper getDeprecatedNumberSet() {
            return fieldCase == 20 ? (NumberSetWrapper) value : NumberSetWrapper.getDefaultInstance();
        }

        public final AttributeList getAttributeList() {
            return fieldCase == 24 ? (AttributeList) value : AttributeList.getDefaultInstance();
        }

        public final AttributeMapListWrapper getAttributeMapList() {
            return fieldCase == 25 ? (AttributeMapListWrapper) value : AttributeMapListWrapper.getDefaultInstance();
        }

        // The member of the oneof that is set is written, whatever its value; fields 16 and 19 to
        // 25 are messages.
        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            switch (fieldCase) {
                case 0:
                    break;
                // writeString accepts a String or a ByteString, so either form held for 10 or 26
                // is written as it is.
                case 10:
                case 26:
                    GeneratedMessageV3.writeString(output, fieldCase, value);
                    break;
                case 11:
                    // The cast and unboxing rely on value holding an Integer whenever fieldCase is
                    // 11.
                    output.writeInt32(11, (Integer) value);
                    break;
                case 12:
                    output.writeInt64(12, (Long) value);
                    break;
                case 13:
                    output.writeFloat(13, (Float) value);
                    break;
                case 14:
                    output.writeDouble(14, (Double) value);
                    break;
                case 15:
                    output.writeBool(15, (Boolean) value);
                    break;
                // Members 17 and 18 are written as raw bytes under their own field number.
                case 17:
                case 18:
                    output.writeBytes(fieldCase, (ByteString) value);
                    break;
                default:
                    output.writeMessage(fieldCase, (Message) value);
                    break;
            }
            unknownFields.writeTo(output);
        }

        @Override
        public final int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }
            // An int 5 in case 11 costs 2 bytes: tag 88 fits in one varint byte and the value in
            // another. Cases 16 and above need 2-byte tags, since 16 << 3 = 128 exceeds 127.
            switch (fieldCase) {
                case 0:
                    size = 0;
                    break;
                case 10:
                case 26:
                    // The size of a string member includes its tag, its varint length and its
                    // UTF-8 bytes.
                    size = GeneratedMessageV3.computeStringSize(fieldCase, value);
                    break;
                case 11:
                    size = CodedOutputStream.computeInt32Size(11, (Integer) value);
                    break;
                case 12:
                    size = CodedOutputStream.computeInt64Size(12, (Long) value);
                    break;
                case 13:
                    size = CodedOutputStream.computeFloatSize(13, (Float) value);
                    break;
                case 14:
                    size = CodedOutputStream.computeDoubleSize(14, (Double) value);
                    break;
                case 15:
                    size = CodedOutputStream.computeBoolSize(15, (Boolean) value);
                    break;
                case 17:
                case 18:
                    size = CodedOutputStream.computeBytesSize(fieldCase, (ByteString) value);
                    break;
                default:
                    // A message member costs its tag, a varint length and its own serialized size.
                    size = CodedOutputStream.computeMessageSize(fieldCase, (Message) value);
                    break;
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        // Text members compare as strings, whichever form (String or ByteString) each one holds.
        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ValueField)) {
                return super.equals(obj);
            }
            ValueField other = (ValueField) obj;
            // For Float and Double members, boxed equals compares bit patterns, so NaN matches NaN
            // while 0.0 and -0.0 differ.
            return fieldCase == other.fieldCase && Objects.equals(memberValue(), other.memberValue())
                    && unknownFields.equals(other.unknownFields);
        }

        private Object memberValue() {
            return fieldCase == 10 ? getStringValue() : fieldCase == 26 ? getTextValue() : value;
        }

        static boolean alwaysUseFieldBuilders() {
            return false;
        }
        @Override
        public final int hashCode() {
            int cachedHash = this.memoizedHashCode;
            if (cachedHash != 0) {
                return cachedHash;
            }
            // Starts from the 779 seed plus the descriptor hash. Case 0 adds no member, so an
            // empty ValueField hashes from the seed and its unknown fields.
            int hash = getDescriptor().hashCode() + 779;
            switch (this.fieldCase) {
                case 10:
                    hash = (((hash * 37) + 10) * 53) + getStringValue().hashCode();
                    break;
                case 11:
                    // The int is added directly. Longs and doubles go through Internal.hashLong,
                    // and floats through their bit pattern.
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
                    hash = (((hash * 37) + 17) * 53) + getDeprecatedByte().hashCode();
                    break;
                case 18:
                    hash = (((hash * 37) + 18) * 53) + getDeprecatedBinary().hashCode();
                    break;
                case 19:
                    hash = (((hash * 37) + 19) * 53) + getDeprecatedStringSet().hashCode();
                    break;
                case 20:
                    hash = (((hash * 37) + 20) * 53) + getDeprecatedNumberSet().hashCode();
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
                    hash = (((hash * 37) + 24) * 53) + getAttributeList().hashCode();
                    break;
                case 25:
                    hash = (((hash * 37) + 25) * 53) + getAttributeMapList().hashCode();
                    break;
                case 26:
                    hash = (((hash * 37) + 26) * 53) + getTextValue().hashCode();
                    break;
            }
            int hash2 = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash2;
            return hash2;
        }

        /**
         * Returns "" when another member is set. A ByteString is decoded and stored back only when
         * member 10 is the one set.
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

        public final boolean getBoolValue() {
            if (this.fieldCase == 15) {
                return ((Boolean) this.value).booleanValue();
            }
            return false;
        }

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

        public final String getTextValue() {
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

        public final boolean hasStringValue() {
            return fieldCase == 10;
        }

        public final boolean hasIntValue() {
            return fieldCase == 11;
        }

        public final boolean hasLongValue() {
            return fieldCase == 12;
        }

        public final boolean hasFloatValue() {
            return fieldCase == 13;
        }

        public final boolean hasDoubleValue() {
            return fieldCase == 14;
        }

        public final boolean hasBoolValue() {
            return fieldCase == 15;
        }

        public final boolean hasDeprecatedByte() {
            return fieldCase == 17;
        }

        public final boolean hasDeprecatedBinary() {
            return fieldCase == 18;
        }

        public final boolean hasTextValue() {
            return fieldCase == 26;
        }

        public final boolean hasDatetime() {
            return fieldCase == 16;
        }

        public final boolean hasDeprecatedStringSet() {
            return fieldCase == 19;
        }

        public final boolean hasDeprecatedNumberSet() {
            return fieldCase == 20;
        }

        public final boolean hasStringList() {
            return fieldCase == 21;
        }

        public final boolean hasNumberList() {
            return fieldCase == 22;
        }

        public final boolean hasUuid() {
            return fieldCase == 23;
        }

        public final boolean hasAttributeList() {
            return fieldCase == 24;
        }

        public final boolean hasAttributeMapList() {
            return fieldCase == 25;
        }

        /**
         * Builds a new ByteString on each call; nothing is cached.
         */
        public final ByteString getStringValueBytes() {
            return ByteString.copyFromUtf8(getStringValue());
        }

        public final ByteString getTextValueBytes() {
            return ByteString.copyFromUtf8(getTextValue());
        }

        /**
         * fieldCase only holds 0 or 10 to 26, so the result is never null for messages made by
         * this code.
         */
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

        /**
         * fieldCase stays 0 and value null, which is the empty oneof.
         */
        private ValueField() {
        }

        // Reads fields from the wire until tag 0 or a tag that cannot be kept as an unknown field.
        private ValueField(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        // These builders are declared on each pass and used only to merge a
                        // repeated message member into the one already held.
                        AttributeMapListWrapper.Builder builder = null;
                        AttributeList.Builder builder2 = null;
                        UUIDWrapper.Builder builder3 = null;
                        NumberListWrapper.Builder builder4 = null;
                        StringListWrapper.Builder builder5 = null;
                        NumberSetWrapper.Builder builder6 = null;
                        StringSetWrapper.Builder builder7 = null;
                        Timestamp.Builder builder8 = null;
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // 82 is (10 << 3) | 2, a UTF-8-checked string. Each member tag resets
                            // fieldCase, so a later member replaces any earlier one, for example a
                            // bool followed by an int leaves the int.
                            case 82: {
                                String s = input.readStringRequireUtf8();
                                this.fieldCase = 10;
                                this.value = s;
                                break;
                            }
                            // 88 is (11 << 3) | 0, a varint int32.
                            case 88:
                                this.fieldCase = 11;
                                this.value = Integer.valueOf(input.readInt32());
                                break;
                            // 96 is (12 << 3) | 0, a varint int64.
                            case 96:
                                this.fieldCase = 12;
                                this.value = Long.valueOf(input.readInt64());
                                break;
                            // 109 is (13 << 3) | 5, a 4-byte fixed float.
                            case 109:
                                this.fieldCase = 13;
                                this.value = Float.valueOf(input.readFloat());
                                break;
                            // 113 is (14 << 3) | 1, an 8-byte fixed double.
                            case 113:
                                this.fieldCase = 14;
                                this.value = Double.valueOf(input.readDouble());
                                break;
                            // 120 is (15 << 3) | 0, a varint bool.
                            case 120:
                                this.fieldCase = 15;
                                this.value = Boolean.valueOf(input.readBool());
                                break;
                            // 130 is (16 << 3) | 2, a Timestamp. It is merged into a Timestamp
                            // already held by member 16; otherwise it replaces the current member.
                            case 130:
                                if (this.fieldCase == 16) {
                                    builder8 = ((Timestamp) this.value).toBuilder();
                                }
                                this.value = input.readMessage(Timestamp.parser(), extensionRegistry);
                                if (builder8 != null) {
                                    builder8.mergeFrom((Timestamp) this.value);
                                    this.value = builder8.buildPartial();
                                }
                                this.fieldCase = 16;
                                break;
                            // 138 is (17 << 3) | 2, raw bytes.
                            case 138:
                                this.fieldCase = 17;
                                this.value = input.readBytes();
                                break;
                            // 146 is (18 << 3) | 2, raw bytes.
                            case 146:
                                this.fieldCase = 18;
                                this.value = input.readBytes();
                                break;
                            // 154 is (19 << 3) | 2, a StringSetWrapper. It is merged when member
                            // 19 already holds one, so the strings are appended.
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
                            // 162 is (20 << 3) | 2, a NumberSetWrapper. The same merge rule
                            // appends its numbers.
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
                            // 170 is (21 << 3) | 2, a StringListWrapper.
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
                            // 178 is (22 << 3) | 2, a NumberListWrapper.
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
                            // 186 is (23 << 3) | 2, a UUIDWrapper. When merged, its nonzero halves
                            // win.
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
                            // 194 is (24 << 3) | 2, an AttributeList.
                            case 194:
                                if (this.fieldCase == 24) {
                                    builder2 = ((AttributeList) this.value).toBuilder();
                                }
                                this.value = input.readMessage(AttributeList.parser(), extensionRegistry);
                                if (builder2 != null) {
                                    builder2.mergeFrom((AttributeList) this.value);
                                    this.value = builder2.buildPartial();
                                }
                                this.fieldCase = 24;
                                break;
                            // 202 is (25 << 3) | 2, an AttributeMapListWrapper.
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
                            // 210 is (26 << 3) | 2, a UTF-8-checked string for the text member.
                            case 210: {
                                String s = input.readStringRequireUtf8();
                                this.fieldCase = 26;
                                this.value = s;
                                break;
                            }
                            default:
                                // Unknown tags are stored. An end-group tag returns false and ends
                                // the loop.
                                if (parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    break;
                                } else {
                                    done = true;
                                    break;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches the message read so far, so a builder merge can keep it.
                        e.setUnfinishedMessage(this);
                        throw e;
                    } catch (IOException e2) {
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e2);
                        wrapped.setUnfinishedMessage(this);
                        throw wrapped;
                    }
                } catch (Throwable e3) {
                    // Sets the unknown fields before a failure propagates.
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw e3;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
        // Reads a ValueField from a coded input stream.
        private static final Parser<ValueField> PARSER = new AbstractParser() {
            @Override
            public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                // Goes through the package-visible constructor, which forwards to the private
                // stream constructor.
                return new ValueField(input, extensionRegistry, (byte) 0);
            }
        };

        // Which member of the field type oneof is set, keyed by its field number.
        public enum FieldTypeCase implements Internal.EnumLite {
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
             * Any number outside 0 and 10 to 26 returns null.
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
         * The mutable counterpart. A message member is held in value until its getXBuilder call
         * creates a SingleFieldBuilderV3 for it, which then holds it. fieldTypeCase says which
         * member is set.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ValueFieldOrBuilder {
            /**
             * Holds the current member unless a field builder for that member exists.
             */
            private Object value;
            /**
             * One lazily created builder per message member kind. Each is seeded from the current
             * member, or from the default if another member is set.
             */
            private SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> timestampFieldBuilder;
            private SingleFieldBuilderV3<StringSetWrapper, StringSetWrapper.Builder, StringSetWrapperOrBuilder> stringSetFieldBuilder;
            private SingleFieldBuilderV3<NumberSetWrapper, NumberSetWrapper.Builder, NumberSetWrapperOrBuilder> numberSetFieldBuilder;
            private SingleFieldBuilderV3<StringListWrapper, StringListWrapper.Builder, StringListWrapperOrBuilder> stringListFieldBuilder;
            private SingleFieldBuilderV3<NumberListWrapper, NumberListWrapper.Builder, NumberListWrapperOrBuilder> numberListFieldBuilder;
            private SingleFieldBuilderV3<UUIDWrapper, UUIDWrapper.Builder, UUIDWrapperOrBuilder> uuidFieldBuilder;
            private SingleFieldBuilderV3<AttributeList, AttributeList.Builder, AttributeListOrBuilder> attributeListFieldBuilder;
            private SingleFieldBuilderV3<AttributeMapListWrapper, AttributeMapListWrapper.Builder, AttributeMapListWrapperOrBuilder> attributeMapListFieldBuilder;
            /**
             * The same numbering as ValueField.fieldCase: 0 for none, otherwise the member's field
             * number.
             */
            private int fieldTypeCase = 0;

            Builder(byte unused) {
                this();
            }

            @Override
            public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable5;
                table.ensureFieldAccessorsInitialized(ValueField.class, Builder.class);
                return table;
            }

            @Override
            public final Builder setField(Descriptors.FieldDescriptor field, Object fieldValue) {
                super.setField(field, fieldValue);
                return this;
            }

            @Override
            public final ValueField build() {
                ValueField result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies the member named by fieldTypeCase into a new message. Message members come
             * from their field builder when one exists.
             */
            @Override
            public final ValueField buildPartial() {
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
                // The field builder's result is used in place of value, which getDatetimeBuilder
                // set to null.
                if (this.fieldTypeCase == 16) {
                    SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> timestampBuilder = this.timestampFieldBuilder;
                    if (timestampBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = timestampBuilder.build();
                    }
                }
                if (this.fieldTypeCase == 17) {
                    result.value = this.value;
                }
                if (this.fieldTypeCase == 18) {
                    result.value = this.value;
                }
                if (this.fieldTypeCase == 19) {
                    SingleFieldBuilderV3<StringSetWrapper, StringSetWrapper.Builder, StringSetWrapperOrBuilder> stringSetBuilder = this.stringSetFieldBuilder;
                    if (stringSetBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = stringSetBuilder.build();
                    }
                }
                if (this.fieldTypeCase == 20) {
                    SingleFieldBuilderV3<NumberSetWrapper, NumberSetWrapper.Builder, NumberSetWrapperOrBuilder> numberSetBuilder = this.numberSetFieldBuilder;
                    if (numberSetBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = numberSetBuilder.build();
                    }
                }
                if (this.fieldTypeCase == 21) {
                    SingleFieldBuilderV3<StringListWrapper, StringListWrapper.Builder, StringListWrapperOrBuilder> stringListBuilder = this.stringListFieldBuilder;
                    if (stringListBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = stringListBuilder.build();
                    }
                }
                if (this.fieldTypeCase == 22) {
                    SingleFieldBuilderV3<NumberListWrapper, NumberListWrapper.Builder, NumberListWrapperOrBuilder> numberListBuilder = this.numberListFieldBuilder;
                    if (numberListBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = numberListBuilder.build();
                    }
                }
                if (this.fieldTypeCase == 23) {
                    SingleFieldBuilderV3<UUIDWrapper, UUIDWrapper.Builder, UUIDWrapperOrBuilder> uuidBuilder = this.uuidFieldBuilder;
                    if (uuidBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = uuidBuilder.build();
                    }
                }
                if (this.fieldTypeCase == 24) {
                    SingleFieldBuilderV3<AttributeList, AttributeList.Builder, AttributeListOrBuilder> attributeListBuilder = this.attributeListFieldBuilder;
                    if (attributeListBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = attributeListBuilder.build();
                    }
                }
                if (this.fieldTypeCase == 25) {
                    SingleFieldBuilderV3<AttributeMapListWrapper, AttributeMapListWrapper.Builder, AttributeMapListWrapperOrBuilder> attributeMapListBuilder = this.attributeMapListFieldBuilder;
                    if (attributeMapListBuilder == null) {
                        result.value = this.value;
                    } else {
                        result.value = attributeMapListBuilder.build();
                    }
                }
                if (this.fieldTypeCase == 26) {
                    result.value = this.value;
                }
                // The case is copied last, after the member it names.
                result.fieldCase = this.fieldTypeCase;
                onBuilt();
                return result;
            }

            @Override
            public final Builder clone() {
                return (Builder) super.clone();
            }

            public final ValueField getDefaultInstance() {
                return ValueField.getDefaultInstance();
            }

            public final boolean hasStringValue() {
                return fieldTypeCase == 10;
            }

            /**
             * Decodes a ByteString on every call, without storing the result.
             */
            public final String getStringValue() {
                return fieldTypeCase == 10 ? (String) (value instanceof ByteString ? ((ByteString) value).toStringUtf8() : value) : "";
            }

            /**
             * Acts only when member 10 is set, so it leaves any other member in place.
             */
            public final Builder clearStringValue() {
                if (fieldTypeCase == 10) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                return this;
            }

            /**
             * Rejects null and bytes that are not valid UTF-8, then selects member 10.
             */
            public final Builder setStringValueBytes(ByteString bytes) {
                AbstractMessageLite.checkByteStringIsUtf8(Objects.requireNonNull(bytes));
                fieldTypeCase = 10;
                value = bytes;
                onChanged();
                return this;
            }

            public final boolean hasIntValue() {
                return fieldTypeCase == 11;
            }

            /**
             * The cast relies on value holding an Integer when the case is 11.
             */
            public final int getIntValue() {
                return fieldTypeCase == 11 ? (Integer) value : 0;
            }

            public final Builder clearIntValue() {
                if (fieldTypeCase == 11) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                return this;
            }

            public final boolean hasLongValue() {
                return fieldTypeCase == 12;
            }

            public final long getLongValue() {
                return fieldTypeCase == 12 ? (Long) value : 0L;
            }

            public final Builder clearLongValue() {
                if (fieldTypeCase == 12) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                return this;
            }

            public final boolean hasFloatValue() {
                return fieldTypeCase == 13;
            }

            public final float getFloatValue() {
                return fieldTypeCase == 13 ? (Float) value : 0f;
            }

            public final Builder clearFloatValue() {
                if (fieldTypeCase == 13) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                return this;
            }

            public final boolean hasDoubleValue() {
                return fieldTypeCase == 14;
            }

            public final double getDoubleValue() {
                return fieldTypeCase == 14 ? (Double) value : 0d;
            }

            public final Builder clearDoubleValue() {
                if (fieldTypeCase == 14) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                return this;
            }

            public final boolean hasBoolValue() {
                return fieldTypeCase == 15;
            }

            public final boolean getBoolValue() {
                return fieldTypeCase == 15 ? (Boolean) value : false;
            }

            public final Builder clearBoolValue() {
                if (fieldTypeCase == 15) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                return this;
            }

            public final boolean hasDeprecatedByte() {
                return fieldTypeCase == 17;
            }

            public final ByteString getDeprecatedByte() {
                return fieldTypeCase == 17 ? (ByteString) value : ByteString.EMPTY;
            }

            public final Builder clearDeprecatedByte() {
                if (fieldTypeCase == 17) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                return this;
            }

            public final boolean hasDeprecatedBinary() {
                return fieldTypeCase == 18;
            }

            public final ByteString getDeprecatedBinary() {
                return fieldTypeCase == 18 ? (ByteString) value : ByteString.EMPTY;
            }

            public final Builder clearDeprecatedBinary() {
                if (fieldTypeCase == 18) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                return this;
            }

            public final boolean hasTextValue() {
                return fieldTypeCase == 26;
            }

            public final String getTextValue() {
                return fieldTypeCase == 26 ? (String) (value instanceof ByteString ? ((ByteString) value).toStringUtf8() : value) : "";
            }

            public final Builder clearTextValue() {
                if (fieldTypeCase == 26) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                return this;
            }

            public final Builder setTextValueBytes(ByteString bytes) {
                AbstractMessageLite.checkByteStringIsUtf8(Objects.requireNonNull(bytes));
                fieldTypeCase = 26;
                value = bytes;
                onChanged();
                return this;
            }

            public final boolean hasDatetime() {
                return fieldTypeCase == 16;
            }

            /**
             * Returns the default Timestamp unless member 16 is set, and reads through the field
             * builder when one exists.
             */
            public final Timestamp getDatetime() {
                if (fieldTypeCase != 16) {
                    return Timestamp.getDefaultInstance();
                }
                return timestampFieldBuilder == null ? (Timestamp) value : timestampFieldBuilder.getMessage();
            }

            /**
             * Unsets member 16 only when it is the current one. An existing timestamp field
             * builder is cleared either way.
             */
            public final Builder clearDatetime() {
                if (fieldTypeCase == 16) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                if (timestampFieldBuilder != null) {
                    timestampFieldBuilder.clear();
                }
                return this;
            }

            /**
             * Selects member 16. The new field builder is seeded from getDatetime, which gives the
             * default when another member was set.
             */
            public final Timestamp.Builder getDatetimeBuilder() {
                if (timestampFieldBuilder == null) {
                    Timestamp current = getDatetime();
                    timestampFieldBuilder = new SingleFieldBuilderV3<>(current, getParentForChildren(), isClean());
                    value = null;
                }
                fieldTypeCase = 16;
                onChanged();
                return timestampFieldBuilder.getBuilder();
            }

            public final boolean hasDeprecatedStringSet() {
                return fieldTypeCase == 19;
            }

            public final StringSetWrapper getDeprecatedStringSet() {
                if (fieldTypeCase != 19) {
                    return StringSetWrapper.getDefaultInstance();
                }
                return stringSetFieldBuilder == null ? (StringSetWrapper) value : stringSetFieldBuilder.getMessage();
            }

            /**
             * On the plain path null is rejected. Member 19 replaces whatever member was set.
             */
            public final Builder setDeprecatedStringSet(StringSetWrapper value) {
                if (stringSetFieldBuilder == null) {
                    Objects.requireNonNull(value);
                    this.value = value;
                    onChanged();
                } else {
                    stringSetFieldBuilder.setMessage(value);
                }
                fieldTypeCase = 19;
                return this;
            }

            public final Builder clearDeprecatedStringSet() {
                if (fieldTypeCase == 19) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                if (stringSetFieldBuilder != null) {
                    stringSetFieldBuilder.clear();
                }
                return this;
            }

            /**
             * Selects member 19 and returns a nested builder for it, seeded from the current or
             * default value.
             */
            public final StringSetWrapper.Builder getDeprecatedStringSetBuilder() {
                if (stringSetFieldBuilder == null) {
                    StringSetWrapper current = getDeprecatedStringSet();
                    stringSetFieldBuilder = new SingleFieldBuilderV3<>(current, getParentForChildren(), isClean());
                    value = null;
                }
                fieldTypeCase = 19;
                onChanged();
                return stringSetFieldBuilder.getBuilder();
            }

            public final boolean hasDeprecatedNumberSet() {
                return fieldTypeCase == 20;
            }

            public final NumberSetWrapper getDeprecatedNumberSet() {
                if (fieldTypeCase != 20) {
                    return NumberSetWrapper.getDefaultInstance();
                }
                return numberSetFieldBuilder == null ? (NumberSetWrapper) value : numberSetFieldBuilder.getMessage();
            }

            public final Builder setDeprecatedNumberSet(NumberSetWrapper value) {
                if (numberSetFieldBuilder == null) {
                    Objects.requireNonNull(value);
                    this.value = value;
                    onChanged();
                } else {
                    numberSetFieldBuilder.setMessage(value);
                }
                fieldTypeCase = 20;
                return this;
            }

            public final Builder clearDeprecatedNumberSet() {
                if (fieldTypeCase == 20) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                if (numberSetFieldBuilder != null) {
                    numberSetFieldBuilder.clear();
                }
                return this;
            }

            public final NumberSetWrapper.Builder getDeprecatedNumberSetBuilder() {
                if (numberSetFieldBuilder == null) {
                    NumberSetWrapper current = getDeprecatedNumberSet();
                    numberSetFieldBuilder = new SingleFieldBuilderV3<>(current, getParentForChildren(), isClean());
                    value = null;
                }
                fieldTypeCase = 20;
                onChanged();
                return numberSetFieldBuilder.getBuilder();
            }

            public final boolean hasStringList() {
                return fieldTypeCase == 21;
            }

            public final StringListWrapper getStringList() {
                if (fieldTypeCase != 21) {
                    return StringListWrapper.getDefaultInstance();
                }
                return stringListFieldBuilder == null ? (StringListWrapper) value : stringListFieldBuilder.getMessage();
            }

            /**
             * Acts on fieldTypeCase only when member 21 is set. The list field builder is cleared
             * either way.
             */
            public final Builder clearStringList() {
                if (fieldTypeCase == 21) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                if (stringListFieldBuilder != null) {
                    stringListFieldBuilder.clear();
                }
                return this;
            }

            /**
             * Selects member 21 and returns a nested builder seeded from the current or default
             * list.
             */
            public final StringListWrapper.Builder getStringListBuilder() {
                if (stringListFieldBuilder == null) {
                    StringListWrapper current = getStringList();
                    stringListFieldBuilder = new SingleFieldBuilderV3<>(current, getParentForChildren(), isClean());
                    value = null;
                }
                fieldTypeCase = 21;
                onChanged();
                return stringListFieldBuilder.getBuilder();
            }

            public final boolean hasNumberList() {
                return fieldTypeCase == 22;
            }

            public final NumberListWrapper getNumberList() {
                if (fieldTypeCase != 22) {
                    return NumberListWrapper.getDefaultInstance();
                }
                return numberListFieldBuilder == null ? (NumberListWrapper) value : numberListFieldBuilder.getMessage();
            }

            /**
             * On the plain path null is rejected. Member 22 replaces any other member.
             */
            public final Builder setNumberList(NumberListWrapper value) {
                if (numberListFieldBuilder == null) {
                    Objects.requireNonNull(value);
                    this.value = value;
                    onChanged();
                } else {
                    numberListFieldBuilder.setMessage(value);
                }
                fieldTypeCase = 22;
                return this;
            }

            public final Builder clearNumberList() {
                if (fieldTypeCase == 22) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                if (numberListFieldBuilder != null) {
                    numberListFieldBuilder.clear();
                }
                return this;
            }

            public final NumberListWrapper.Builder getNumberListBuilder() {
                if (numberListFieldBuilder == null) {
                    NumberListWrapper current = getNumberList();
                    numberListFieldBuilder = new SingleFieldBuilderV3<>(current, getParentForChildren(), isClean());
                    value = null;
                }
                fieldTypeCase = 22;
                onChanged();
                return numberListFieldBuilder.getBuilder();
            }

            public final boolean hasUuid() {
                return fieldTypeCase == 23;
            }

            /**
             * Returns the default UUIDWrapper unless member 23 is set.
             */
            public final UUIDWrapper getUuid() {
                if (fieldTypeCase != 23) {
                    return UUIDWrapper.getDefaultInstance();
                }
                return uuidFieldBuilder == null ? (UUIDWrapper) value : uuidFieldBuilder.getMessage();
            }

            public final Builder clearUuid() {
                if (fieldTypeCase == 23) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                if (uuidFieldBuilder != null) {
                    uuidFieldBuilder.clear();
                }
                return this;
            }

            public final UUIDWrapper.Builder getUuidBuilder() {
                if (uuidFieldBuilder == null) {
                    UUIDWrapper current = getUuid();
                    uuidFieldBuilder = new SingleFieldBuilderV3<>(current, getParentForChildren(), isClean());
                    value = null;
                }
                fieldTypeCase = 23;
                onChanged();
                return uuidFieldBuilder.getBuilder();
            }

            public final boolean hasAttributeList() {
                return fieldTypeCase == 24;
            }

            public final AttributeList getAttributeList() {
                if (fieldTypeCase != 24) {
                    return AttributeList.getDefaultInstance();
                }
                return attributeListFieldBuilder == null ? (AttributeList) value : attributeListFieldBuilder.getMessage();
            }

            /**
             * On the plain path null is rejected. Member 24 replaces any other member.
             */
            public final Builder setAttributeList(AttributeList value) {
                if (attributeListFieldBuilder == null) {
                    Objects.requireNonNull(value);
                    this.value = value;
                    onChanged();
                } else {
                    attributeListFieldBuilder.setMessage(value);
                }
                fieldTypeCase = 24;
                return this;
            }

            public final Builder clearAttributeList() {
                if (fieldTypeCase == 24) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                if (attributeListFieldBuilder != null) {
                    attributeListFieldBuilder.clear();
                }
                return this;
            }

            public final AttributeList.Builder getAttributeListBuilder() {
                if (attributeListFieldBuilder == null) {
                    AttributeList current = getAttributeList();
                    attributeListFieldBuilder = new SingleFieldBuilderV3<>(current, getParentForChildren(), isClean());
                    value = null;
                }
                fieldTypeCase = 24;
                onChanged();
                return attributeListFieldBuilder.getBuilder();
            }

            public final boolean hasAttributeMapList() {
                return fieldTypeCase == 25;
            }

            public final AttributeMapListWrapper getAttributeMapList() {
                if (fieldTypeCase != 25) {
                    return AttributeMapListWrapper.getDefaultInstance();
                }
                return attributeMapListFieldBuilder == null ? (AttributeMapListWrapper) value : attributeMapListFieldBuilder.getMessage();
            }

            /**
             * On the plain path null is rejected. Member 25 replaces any other member.
             */
            public final Builder setAttributeMapList(AttributeMapListWrapper value) {
                if (attributeMapListFieldBuilder == null) {
                    Objects.requireNonNull(value);
                    this.value = value;
                    onChanged();
                } else {
                    attributeMapListFieldBuilder.setMessage(value);
                }
                fieldTypeCase = 25;
                return this;
            }

            public final Builder clearAttributeMapList() {
                if (fieldTypeCase == 25) {
                    fieldTypeCase = 0;
                    value = null;
                    onChanged();
                }
                if (attributeMapListFieldBuilder != null) {
                    attributeMapListFieldBuilder.clear();
                }
                return this;
            }

            public final AttributeMapListWrapper.Builder getAttributeMapListBuilder() {
                if (attributeMapListFieldBuilder == null) {
                    AttributeMapListWrapper current = getAttributeMapList();
                    attributeMapListFieldBuilder = new SingleFieldBuilderV3<>(current, getParentForChildren(), isClean());
                    value = null;
                }
                fieldTypeCase = 25;
                onChanged();
                return attributeMapListFieldBuilder.getBuilder();
            }

            /**
             * Returns null only for a case number outside 0 and 10 to 26.
             */
            public final FieldTypeCase getFieldTypeCase() {
                return FieldTypeCase.forNumber(fieldTypeCase);
            }

            /**
             * Resets the case and value in one step, whatever member was set.
             */
            public final Builder clearFieldType() {
                fieldTypeCase = 0;
                value = null;
                onChanged();
                return this;
            }

            /**
             * Without a field builder, numberSet is stored if another member or the default
             * instance is held; otherwise it is merged with the held set, appending its numbers:
             * [1, 2] merged with [3] gives [1, 2, 3]. Member 20 ends up selected.
             */
            public final Builder mergeDeprecatedNumberSet(NumberSetWrapper numberSet) {
                SingleFieldBuilderV3<NumberSetWrapper, NumberSetWrapper.Builder, NumberSetWrapperOrBuilder> numberSetBuilder = this.numberSetFieldBuilder;
                if (numberSetBuilder == null) {
                    if (this.fieldTypeCase != 20 || this.value == NumberSetWrapper.getDefaultInstance()) {
                        this.value = numberSet;
                    } else {
                        NumberSetWrapper.Builder builder = NumberSetWrapper.newBuilder((NumberSetWrapper) this.value);
                        builder.mergeFrom(numberSet);
                        this.value = builder.buildPartial();
                    }
                    onChanged();
                } else {
                    if (this.fieldTypeCase == 20) {
                        numberSetBuilder.mergeFrom(numberSet);
                    }
                    this.numberSetFieldBuilder.setMessage(numberSet);
                }
                this.fieldTypeCase = 20;
                return this;
            }

            /**
             * The same rule for member 19: the held strings are followed by those of stringSet.
             */
            public final Builder mergeDeprecatedStringSet(StringSetWrapper stringSet) {
                SingleFieldBuilderV3<StringSetWrapper, StringSetWrapper.Builder, StringSetWrapperOrBuilder> stringSetBuilder = this.stringSetFieldBuilder;
                if (stringSetBuilder == null) {
                    if (this.fieldTypeCase != 19 || this.value == StringSetWrapper.getDefaultInstance()) {
                        this.value = stringSet;
                    } else {
                        StringSetWrapper.Builder builder = StringSetWrapper.newBuilder((StringSetWrapper) this.value);
                        builder.mergeFrom(stringSet);
                        this.value = builder.buildPartial();
                    }
                    onChanged();
                } else {
                    if (this.fieldTypeCase == 19) {
                        stringSetBuilder.mergeFrom(stringSet);
                    }
                    this.stringSetFieldBuilder.setMessage(stringSet);
                }
                this.fieldTypeCase = 19;
                return this;
            }

            /**
             * The same rule for member 24, appending attributes, with the merge started from
             * toBuilder of the held list.
             */
            public final Builder mergeAttributeList(AttributeList attributeList) {
                SingleFieldBuilderV3<AttributeList, AttributeList.Builder, AttributeListOrBuilder> attributeListBuilder = this.attributeListFieldBuilder;
                if (attributeListBuilder == null) {
                    if (this.fieldTypeCase != 24 || this.value == AttributeList.getDefaultInstance()) {
                        this.value = attributeList;
                    } else {
                        AttributeList.Builder builder = ((AttributeList) this.value).toBuilder();
                        builder.mergeFrom(attributeList);
                        this.value = builder.buildPartial();
                    }
                    onChanged();
                } else {
                    if (this.fieldTypeCase == 24) {
                        attributeListBuilder.mergeFrom(attributeList);
                    }
                    this.attributeListFieldBuilder.setMessage(attributeList);
                }
                this.fieldTypeCase = 24;
                return this;
            }

            /**
             * The same rule for member 25, appending attribute maps.
             */
            public final Builder mergeAttributeMapList(AttributeMapListWrapper attributeMapList) {
                SingleFieldBuilderV3<AttributeMapListWrapper, AttributeMapListWrapper.Builder, AttributeMapListWrapperOrBuilder> attributeMapListBuilder = this.attributeMapListFieldBuilder;
                if (attributeMapListBuilder == null) {
                    if (this.fieldTypeCase != 25 || this.value == AttributeMapListWrapper.getDefaultInstance()) {
                        this.value = attributeMapList;
                    } else {
                        AttributeMapListWrapper.Builder builder = AttributeMapListWrapper.newBuilder((AttributeMapListWrapper) this.value);
                        builder.mergeFrom(attributeMapList);
                        this.value = builder.buildPartial();
                    }
                    onChanged();
                } else {
                    if (this.fieldTypeCase == 25) {
                        attributeMapListBuilder.mergeFrom(attributeMapList);
                    }
                    this.attributeMapListFieldBuilder.setMessage(attributeMapList);
                }
                this.fieldTypeCase = 25;
                return this;
            }

            /**
             * Same rules as mergeDeprecatedNumberSet, for member 16; the default Timestamp is
             * taken from Timestamp.getDefaultInstance().
             */
            public final Builder mergeDatetime(Timestamp datetime) {
                SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> timestampBuilder = this.timestampFieldBuilder;
                if (timestampBuilder == null) {
                    if (this.fieldTypeCase != 16 || this.value == Timestamp.getDefaultInstance()) {
                        this.value = datetime;
                    } else {
                        Timestamp.Builder builder = Timestamp.newBuilder((Timestamp) this.value);
                        builder.mergeFrom(datetime);
                        this.value = builder.buildPartial();
                    }
                    onChanged();
                } else {
                    if (this.fieldTypeCase == 16) {
                        timestampBuilder.mergeFrom(datetime);
                    }
                    this.timestampFieldBuilder.setMessage(datetime);
                }
                this.fieldTypeCase = 16;
                return this;
            }

            /**
             * The same rule for member 22: [5] merged with [6, 7] gives [5, 6, 7].
             */
            public final Builder mergeNumberList(NumberListWrapper numberList) {
                SingleFieldBuilderV3<NumberListWrapper, NumberListWrapper.Builder, NumberListWrapperOrBuilder> numberListBuilder = this.numberListFieldBuilder;
                if (numberListBuilder == null) {
                    if (this.fieldTypeCase != 22 || this.value == NumberListWrapper.getDefaultInstance()) {
                        this.value = numberList;
                    } else {
                        NumberListWrapper.Builder builder = NumberListWrapper.newBuilder((NumberListWrapper) this.value);
                        builder.mergeFrom(numberList);
                        this.value = builder.buildPartial();
                    }
                    onChanged();
                } else {
                    if (this.fieldTypeCase == 22) {
                        numberListBuilder.mergeFrom(numberList);
                    }
                    this.numberListFieldBuilder.setMessage(numberList);
                }
                this.fieldTypeCase = 22;
                return this;
            }

            /**
             * The same rule for member 21, with the merge started through newBuilderFrom.
             */
            public final Builder mergeStringList(StringListWrapper stringList) {
                SingleFieldBuilderV3<StringListWrapper, StringListWrapper.Builder, StringListWrapperOrBuilder> stringListBuilder = this.stringListFieldBuilder;
                if (stringListBuilder == null) {
                    if (this.fieldTypeCase != 21 || this.value == StringListWrapper.getDefaultInstance()) {
                        this.value = stringList;
                    } else {
                        StringListWrapper.Builder builder = StringListWrapper.newBuilderFrom((StringListWrapper) this.value);
                        builder.mergeFrom(stringList);
                        this.value = builder.buildPartial();
                    }
                    onChanged();
                } else {
                    if (this.fieldTypeCase == 21) {
                        stringListBuilder.mergeFrom(stringList);
                    }
                    this.stringListFieldBuilder.setMessage(stringList);
                }
                this.fieldTypeCase = 21;
                return this;
            }

            @Override
            public final Descriptors.Descriptor getDescriptorForType() {
                return EventMessage.valueFieldDescriptor;
            }

            /**
             * The same rule for member 23. The halves merge field by field: (1, 2) merged with (0,
             * 9) gives (1, 9).
             */
            public final Builder mergeUuid(UUIDWrapper uuid) {
                SingleFieldBuilderV3<UUIDWrapper, UUIDWrapper.Builder, UUIDWrapperOrBuilder> uuidBuilder = this.uuidFieldBuilder;
                if (uuidBuilder == null) {
                    if (this.fieldTypeCase != 23 || this.value == UUIDWrapper.getDefaultInstance()) {
                        this.value = uuid;
                    } else {
                        UUIDWrapper.Builder builder = UUIDWrapper.newBuilder((UUIDWrapper) this.value);
                        builder.mergeFrom(uuid);
                        this.value = builder.buildPartial();
                    }
                    onChanged();
                } else {
                    if (this.fieldTypeCase == 23) {
                        uuidBuilder.mergeFrom(uuid);
                    }
                    this.uuidFieldBuilder.setMessage(uuid);
                }
                this.fieldTypeCase = 23;
                return this;
            }

            /**
             * Takes other's member: scalars and byte strings replace the current member, and
             * message members are merged through the mergeX methods. The unknown fields are then
             * combined.
             */
            public final Builder mergeFromValueField(ValueField other) {
                if (other == ValueField.getDefaultInstance()) {
                    return this;
                }
                switch (other.getFieldTypeCase()) {
                    // The string is copied in whichever form other holds it, without decoding.
                    case FIELDSTRING:
                        this.fieldTypeCase = 10;
                        this.value = other.value;
                        onChanged();
                        break;
                    // Scalar setters replace any member held here, so an int merged into a string
                    // member leaves the int.
                    case FIELDINTEGER:
                        setIntValue(other.getIntValue());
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
                        setBoolValue(other.getBoolValue());
                        break;
                    // Merges into a held Timestamp when member 16 is already set; otherwise it
                    // stores other's timestamp.
                    case FIELDDATETIME:
                        mergeDatetime(other.getDatetime());
                        break;
                    case DEPRECATEDFIELDBYTE:
                        setDeprecatedByte(other.getDeprecatedByte());
                        break;
                    case DEPRECATEDFIELDBINARY:
                        setDeprecatedBinary(other.getDeprecatedBinary());
                        break;
                    case DEPRECATEDFIELDSTRINGSET:
                        mergeDeprecatedStringSet(other.getDeprecatedStringSet());
                        break;
                    case DEPRECATEDFIELDNUMBERSET:
                        mergeDeprecatedNumberSet(other.getDeprecatedNumberSet());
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
                        mergeAttributeList(other.getAttributeList());
                        break;
                    case FIELDATTRIBUTEMAPLIST:
                        mergeAttributeMapList(other.getAttributeMapList());
                        break;
                    case FIELDTEXT:
                        this.fieldTypeCase = 26;
                        this.value = other.value;
                        onChanged();
                        break;
                }
                // Runs even when other has no member, so its unknown fields are still kept.
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final ValueField getDefaultInstanceForType() {
                return getDefaultInstance();
            }

            public final Builder mergeFrom(Message message) {
                if (message instanceof ValueField) {
                    return mergeFromValueField((ValueField) message);
                }
                super.mergeFrom(message);
                return this;
            }

            /**
             * Parses a separate message and merges it. On failure, the partial message is merged
             * before rethrowing.
             */
            public final Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
                ValueField parsedMessage = null;
                ValueField message;
                try {
                    try {
                        message = (ValueField) ValueField.PARSER.parsePartialFrom(input, registry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (ValueField) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    }
                } catch (Throwable th) {
                    if (parsedMessage != null) {
                        mergeFromValueField(parsedMessage);
                    }
                    throw th;
                }
                if (message != null) {
                    mergeFromValueField(message);
                }
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            /**
             * Rejects null, then selects member 18.
             */
            public final Builder setDeprecatedBinary(ByteString binary) {
                Objects.requireNonNull(binary);
                this.fieldTypeCase = 18;
                this.value = binary;
                onChanged();
                return this;
            }

            public final Builder setDeprecatedByte(ByteString bytes) {
                Objects.requireNonNull(bytes);
                this.fieldTypeCase = 17;
                this.value = bytes;
                onChanged();
                return this;
            }

            @Override
            public final Builder addRepeatedField(Descriptors.FieldDescriptor field, Object fieldValue) {
                super.addRepeatedField(field, fieldValue);
                return this;
            }

            /**
             * Autoboxes the flag into value and selects member 15.
             */
            public final Builder setBoolValue(boolean booleanValue) {
                this.fieldTypeCase = 15;
                this.value = booleanValue;
                onChanged();
                return this;
            }

            /**
             * On the plain path null is rejected. Member 16 replaces any other member.
             */
            public final Builder setDatetime(Timestamp datetime) {
                SingleFieldBuilderV3<Timestamp, Timestamp.Builder, TimestampOrBuilder> timestampBuilder = this.timestampFieldBuilder;
                if (timestampBuilder == null) {
                    Objects.requireNonNull(datetime);
                    this.value = datetime;
                    onChanged();
                } else {
                    timestampBuilder.setMessage(datetime);
                }
                this.fieldTypeCase = 16;
                return this;
            }

            public final Builder setDoubleValue(double doubleValue) {
                this.fieldTypeCase = 14;
                this.value = doubleValue;
                onChanged();
                return this;
            }

            public final Builder setFloatValue(float floatValue) {
                this.fieldTypeCase = 13;
                this.value = floatValue;
                onChanged();
                return this;
            }

            public final Builder setIntValue(int intValue) {
                this.fieldTypeCase = 11;
                this.value = intValue;
                onChanged();
                return this;
            }

            public final Builder setLongValue(long longValue) {
                this.fieldTypeCase = 12;
                this.value = longValue;
                onChanged();
                return this;
            }

            /**
             * Rejects null and selects member 10, storing the String form.
             */
            public final Builder setStringValue(String stringValue) {
                Objects.requireNonNull(stringValue);
                this.fieldTypeCase = 10;
                this.value = stringValue;
                onChanged();
                return this;
            }

            public final Builder setStringList(StringListWrapper stringList) {
                SingleFieldBuilderV3<StringListWrapper, StringListWrapper.Builder, StringListWrapperOrBuilder> stringListBuilder = this.stringListFieldBuilder;
                if (stringListBuilder == null) {
                    Objects.requireNonNull(stringList);
                    this.value = stringList;
                    onChanged();
                } else {
                    stringListBuilder.setMessage(stringList);
                }
                this.fieldTypeCase = 21;
                return this;
            }

            /**
             * Rejects null and selects member 26.
             */
            public final Builder setTextValue(String text) {
                Objects.requireNonNull(text);
                this.fieldTypeCase = 26;
                this.value = text;
                onChanged();
                return this;
            }

            /**
             * On the plain path null is rejected. Member 23 replaces any other member.
             */
            public final Builder setUuid(UUIDWrapper uuid) {
                SingleFieldBuilderV3<UUIDWrapper, UUIDWrapper.Builder, UUIDWrapperOrBuilder> uuidBuilder = this.uuidFieldBuilder;
                if (uuidBuilder == null) {
                    Objects.requireNonNull(uuid);
                    this.value = uuid;
                    onChanged();
                } else {
                    uuidBuilder.setMessage(uuid);
                }
                this.fieldTypeCase = 23;
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                super.setUnknownFields(unknownFields);
                return this;
            }

            Builder(GeneratedMessageV3.BuilderParent parent, byte unused) {
                this(parent);
            }

            /**
             * alwaysUseFieldBuilders returns false, and its result is discarded, so no field
             * builder is made up front.
             */
            private Builder() {
                ValueField.alwaysUseFieldBuilders();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                ValueField.alwaysUseFieldBuilders();
            }
        }
    }

  /**
   * A message with one repeated int64 field, number 1. It is written packed, as a single
   * length-delimited block, and read in either packed or unpacked form.
   */
  public static final class NumberSetWrapper extends GeneratedMessageV3 implements NumberSetWrapperOrBuilder {
    private static final NumberSetWrapper defaultInstance = new NumberSetWrapper();
    private static final Parser<NumberSetWrapper> PARSER = new AbstractParser() {
      @Override
      public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return new NumberSetWrapper(input, extensionRegistry);
      }
    };
    // Byte length of the packed values, cached by getSerializedSize()
    private int memoizedSerializedSize = -1;
    private byte memoizedIsInitialized = -1;
    /**
     * Never null. It is the empty list by default and is frozen after parsing or building.
     */
    private List<Long> value_;

    public static NumberSetWrapper getDefaultInstance() {
      return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return EventMessage.descriptor4;
    }

    public static Builder newBuilder() {
      return defaultInstance.toBuilder();
    }

    /**
     * Merges the prototype into a fresh builder, which adopts its list without copying it.
     */
    public static Builder newBuilder(NumberSetWrapper prototype) {
      Builder builder = defaultInstance.toBuilder();
      builder.mergeFrom(prototype);
      return builder;
    }

    public static Parser<NumberSetWrapper> parser() {
      return PARSER;
    }

    @Override
    public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable4;
      table.ensureFieldAccessorsInitialized(NumberSetWrapper.class, Builder.class);
      return table;
    }

    @Override
    public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return new Builder(parent);
    }

    @Override
    public final NumberSetWrapper getDefaultInstanceForType() {
      return defaultInstance;
    }

    @Override
    public final Parser<NumberSetWrapper> getParserForType() {
      return PARSER;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return unknownFields;
    }

    public int getValueCount() {
      return value_.size();
    }

    /**
     * Unboxes the Long at index, which must be within 0 to getValueCount() - 1.
     */
    public long getValue(int index) {
      return value_.get(index);
    }

    // Writes the values packed under tag 10
    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
      // Must run first: it fills memoizedSerializedSize, the payload length written as the block's
      // length prefix.
      getSerializedSize();
      if (getValueList().size() > 0) {
        // 10 is the tag for field 1 with wire type 2, written as a raw varint. An empty list
        // writes neither tag nor length.
        output.writeUInt32NoTag(10);
        output.writeUInt32NoTag(memoizedSerializedSize);
      }
      for (int i = 0; i < value_.size(); i++) {
        // The values follow back to back as varints, with no per-value tags.
        output.writeInt64NoTag(value_.get(i).longValue());
      }
      unknownFields.writeTo(output);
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
      if (!(other instanceof NumberSetWrapper)) {
        return super.equals(other);
      }
      NumberSetWrapper wrapper = (NumberSetWrapper) other;
      // Equal when the value lists match in order and the unknown fields agree.
      return !getValueList().equals(wrapper.getValueList()) || !unknownFields.equals(wrapper.unknownFields) ? false : result;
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
      // The payload is the sum of the varint sizes. [1, 300] gives 1 + 2 = 3, and any negative
      // value takes 10 bytes.
      int dataSize = 0;
      for (int i = 0; i < value_.size(); i++) {
        dataSize += CodedOutputStream.computeInt64SizeNoTag(value_.get(i).longValue());
      }
      int total = dataSize + 0;
      // A non-empty list adds one tag byte and the varint of dataSize, so [1, 300] totals 3 + 1 +
      // 1 = 5.
      if (!getValueList().isEmpty()) {
        total++;
        total += CodedOutputStream.computeInt32SizeNoTag(dataSize);
      }
      // Kept next to memoizedSize, so a later writeTo, whose getSerializedSize call returns early
      // at the memo check, still finds the payload length.
      memoizedSerializedSize = dataSize;
      return memoizedSize = total + unknownFields.getSerializedSize();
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
      int hash = memoizedHashCode;
      if (hash != 0) {
        return hash;
      }
      int base = getDescriptor().hashCode() + 779;
      // The list is mixed in only when non-empty.
      return memoizedHashCode = (getValueCount() > 0 ? (base * 37 + 1) * 53 + getValueList().hashCode() : base) * 29 + unknownFields.hashCode();
    }

    @Override
    public final boolean isInitialized() {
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

    private NumberSetWrapper(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private NumberSetWrapper() {
      value_ = Collections.emptyList();
    }

    /**
     * Reads until tag 0 or an end-group tag. Packed and unpacked values may be mixed and are
     * appended in wire order.
     */
    private NumberSetWrapper(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      Objects.requireNonNull(extensionRegistry);
      UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
      boolean done = false;
      int mutableBits = 0;
      while (!done) {
        try {
          try {
            int tag = input.readTag();
            if (tag != 0) {
              // Unpacked value
              if (tag == 8) {
                if ((mutableBits & 1) != 1) {
                  value_ = new ArrayList<>();
                  mutableBits |= 1;
                }
                // Tag 8 is (1 << 3) | 0 and carries one varint value per occurrence.
                value_.add(Long.valueOf(input.readInt64()));
                continue;
              }
              // Packed values
              if (tag == 10) {
                // Reads the block's byte length and confines reading to it until popLimit restores
                // the outer limit. A block of length 0 adds nothing and creates no list.
                int limit = input.pushLimit(input.readRawVarint32());
                if ((mutableBits & 1) != 1 && input.getBytesUntilLimit() > 0) {
                  value_ = new ArrayList<>();
                  mutableBits |= 1;
                }
                while (input.getBytesUntilLimit() > 0) {
                  value_.add(Long.valueOf(input.readInt64()));
                }
                input.popLimit(limit);
                continue;
              }
              if (parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                continue;
              }
            }
            done = true;
          } catch (InvalidProtocolBufferException e) {
            e.setUnfinishedMessage(this);
            throw e;
          } catch (IOException e) {
            InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e);
            wrapped.setUnfinishedMessage(this);
            throw wrapped;
          }
        } catch (Throwable e) {
          // Freezes the list on the failure path, so the partial message holds an unmodifiable
          // list.
          if ((mutableBits & 1) == 1) {
            value_ = Collections.unmodifiableList(value_);
          }
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
          throw e;
        }
      }
      if ((mutableBits & 1) == 1) {
        value_ = Collections.unmodifiableList(value_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }

    /**
     * The mutable counterpart. The elements are plain longs, so there is no field builder, only
     * the list and its ownership bit.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements NumberSetWrapperOrBuilder {
      private int bitField0_;
      private List<Long> value_ = Collections.emptyList();

      /**
       * Returns a read-only view that still shows later appends to the same list.
       */
      public List<Long> getValueList() {
        return Collections.unmodifiableList(value_);
      }

      public long getValue(int index) {
        return value_.get(index);
      }

      public int getValueCount() {
        return value_.size();
      }

      /**
       * Copies a shared list first, and the index must already exist.
       */
      public Builder setValue(int index, long value) {
        ensureValueIsMutable();
        value_.set(index, value);
        onChanged();
        return this;
      }

      /**
       * Copies a shared list first, then appends the autoboxed value.
       */
      public Builder addValue(long value) {
        ensureValueIsMutable();
        value_.add(value);
        onChanged();
        return this;
      }

      /**
       * Returns to the shared empty list with bit 1 clear, so the next add copies.
       */
      public Builder clearValue() {
        value_ = Collections.emptyList();
        bitField0_ &= ~1;
        onChanged();
        return this;
      }

      /**
       * Copy-on-write: an adopted or frozen list is copied into a new ArrayList before the first
       * change.
       */
      private void ensureValueIsMutable() {
        if ((bitField0_ & 1) != 1) {
          value_ = new ArrayList<>(value_);
          bitField0_ |= 1;
        }
      }

      @Override
      public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable4;
        table.ensureFieldAccessorsInitialized(NumberSetWrapper.class, Builder.class);
        return table;
      }

      @Override
      public final Builder setField(Descriptors.FieldDescriptor field, Object value) {
        super.setField(field, value);
        return this;
      }

      @Override
      public final NumberSetWrapper build() {
        NumberSetWrapper wrapper = buildPartial();
        if (!wrapper.isInitialized()) {
          throw newUninitializedMessageException(wrapper);
        }
        return wrapper;
      }

      @Override
      public final NumberSetWrapper buildPartial() {
        NumberSetWrapper wrapper = new NumberSetWrapper(this);
        // Freezes an owned list and clears bit 1, so the built message keeps its values when the
        // builder changes later.
        if ((bitField0_ & 1) == 1) {
          value_ = Collections.unmodifiableList(value_);
          bitField0_ &= ~1;
        }
        wrapper.value_ = value_;
        onBuilt();
        return wrapper;
      }

      @Override
      public final Builder clone() {
        return (Builder) super.clone();
      }

      public final NumberSetWrapper getDefaultWrapper() {
        return NumberSetWrapper.getDefaultInstance();
      }

      /**
       * Appends other's values. An empty builder adopts other's list instead of copying it.
       */
      public final Builder mergeFrom(NumberSetWrapper other) {
        if (other == NumberSetWrapper.getDefaultInstance()) {
          return this;
        }
        if (!other.value_.isEmpty()) {
          if (value_.isEmpty()) {
            value_ = other.value_;
            bitField0_ &= ~1;
          } else {
            ensureValueIsMutable();
            value_.addAll(other.value_);
          }
          onChanged();
        }
        mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      public final Builder mergeFrom(Message other) {
        if (other instanceof NumberSetWrapper) {
          mergeFrom((NumberSetWrapper) other);
          return this;
        }
        super.mergeFrom(other);
        return this;
      }

      /**
       * Parses, then merges, merging the partial message if parsing fails.
       */
      public final Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        NumberSetWrapper parsedMessage = null;
        NumberSetWrapper result;
        try {
          try {
            result = (NumberSetWrapper) NumberSetWrapper.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (NumberSetWrapper) e.getUnfinishedMessage();
            throw e.unwrapIOException();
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
      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return (Builder) super.mergeUnknownFields(unknownFields);
      }

      @Override
      public final Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        super.addRepeatedField(field, value);
        return this;
      }

      @Override
      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
        super.setUnknownFields(unknownFields);
        return this;
      }

      @Override
      public final Descriptors.Descriptor getDescriptorForType() {
        return EventMessage.descriptor4;
      }

      @Override
      public final NumberSetWrapper getDefaultInstanceForType() {
        return getDefaultWrapper();
      }

      private Builder() {
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
        super(parent);
      }
    }
  }

  /**
   * A message with one repeated string field, number 1. It is stored in a LazyStringList, which
   * keeps each element as a String or a ByteString.
   */
  public static final class StringSetWrapper extends GeneratedMessageV3 implements StringSetWrapperOrBuilder {
    private static final StringSetWrapper defaultInstance = new StringSetWrapper();
    private static final Parser<StringSetWrapper> PARSER = new AbstractParser() {
      @Override
      public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return new StringSetWrapper(input, extensionRegistry);
      }
    };
    private byte memoizedIsInitialized = -1;
    /**
     * Never null. It is the shared empty LazyStringArrayList by default and is frozen after
     * parsing or building.
     */
    private LazyStringList value_;

    public static StringSetWrapper getDefaultInstance() {
      return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return EventMessage.descriptor3;
    }

    public static Builder newBuilder() {
      return defaultInstance.toBuilder();
    }

    public static Builder newBuilder(StringSetWrapper prototype) {
      Builder builder = defaultInstance.toBuilder();
      builder.mergeFrom(prototype);
      return builder;
    }

    public static Parser<StringSetWrapper> parser() {
      return PARSER;
    }

    @Override
    public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable3;
      table.ensureFieldAccessorsInitialized(StringSetWrapper.class, Builder.class);
      return table;
    }

    @Override
    public final Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return new Builder(parent);
    }

    @Override
    public final StringSetWrapper getDefaultInstanceForType() {
      return defaultInstance;
    }

    @Override
    public final Parser<StringSetWrapper> getParserForType() {
      return PARSER;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return unknownFields;
    }

    public int getValueCount() {
      return value_.size();
    }

    public String getValue(int index) {
      return value_.get(index);
    }

    // Each value is written as field 1
    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
      for (int i = 0; i < value_.size(); i++) {
        // getRaw hands over whichever form is stored, so nothing is converted while writing.
        GeneratedMessageV3.writeString(output, 1, value_.getRaw(i));
      }
      unknownFields.writeTo(output);
    }

    public ProtocolStringList getValueList() {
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
      // Equal when the value lists match in order and the unknown fields agree.
      return !getValueList().equals(wrapper.getValueList()) || !unknownFields.equals(wrapper.unknownFields) ? false : result;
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
      int dataSize = 0;
      for (int i = 0; i < value_.size(); i++) {
        dataSize += GeneratedMessageV3.computeStringSizeNoTag(value_.getRaw(i));
      }
      // Each value costs its length prefix and bytes, plus one tag byte counted by the size term:
      // ["ab"] gives 3 + 1 = 4.
      return memoizedSize = dataSize + 0 + getValueList().size() * 1 + unknownFields.getSerializedSize();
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
      int hash = memoizedHashCode;
      if (hash != 0) {
        return hash;
      }
      int base = getDescriptor().hashCode() + 779;
      return memoizedHashCode = (getValueCount() > 0 ? (base * 37 + 1) * 53 + getValueList().hashCode() : base) * 29 + unknownFields.hashCode();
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

    private StringSetWrapper(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    private StringSetWrapper() {
      value_ = LazyStringArrayList.EMPTY;
    }

    /**
     * Reads until tag 0 or an end-group tag, keeping unknown fields.
     */
    private StringSetWrapper(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      Objects.requireNonNull(extensionRegistry);
      UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
      boolean done = false;
      int mutableBits = 0;
      while (!done) {
        try {
          try {
            int tag = input.readTag();
            if (tag != 0) {
              // The string is read before the list is made, so a read that fails on the first
              // value leaves the shared LazyStringArrayList.EMPTY in place.
              if (tag == 10) {
                String value = input.readStringRequireUtf8();
                if ((mutableBits & 1) != 1) {
                  value_ = new LazyStringArrayList();
                  mutableBits |= 1;
                }
                // Appends in wire order and keeps duplicates.
                value_.add(value);
                continue;
              }
              if (parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                continue;
              }
            }
            done = true;
          } catch (InvalidProtocolBufferException e) {
            e.setUnfinishedMessage(this);
            throw e;
          } catch (IOException e) {
            InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e);
            wrapped.setUnfinishedMessage(this);
            throw wrapped;
          }
        } catch (Throwable e) {
          // d() is applied only when a fresh y was made here. The shared LazyStringArrayList.EMPTY is never passed
          // through it.
          if ((mutableBits & 1) == 1) {
            value_ = value_.getUnmodifiableView();
          }
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
          throw e;
        }
      }
      if ((mutableBits & 1) == 1) {
        value_ = value_.getUnmodifiableView();
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }

    /**
     * The mutable counterpart, holding a LazyStringList and its ownership bit.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements StringSetWrapperOrBuilder {
      private int bitField0_;
      private LazyStringList value_ = LazyStringArrayList.EMPTY;

      /**
       * Returns a read-only view of the builder's list.
       */
      public ProtocolStringList getValueList() {
        return value_.getUnmodifiableView();
      }

      public String getValue(int index) {
        return value_.get(index);
      }

      public int getValueCount() {
        return value_.size();
      }

      /**
       * Rejects null, copies a shared list first, and needs an existing index.
       */
      public Builder setValue(int index, String value) {
        Objects.requireNonNull(value);
        ensureValueIsMutable();
        value_.set(index, value);
        onChanged();
        return this;
      }

      public Builder addValue(String value) {
        Objects.requireNonNull(value);
        ensureValueIsMutable();
        value_.add(value);
        onChanged();
        return this;
      }

      /**
       * Returns to the shared empty list with bit 1 clear.
       */
      public Builder clearValue() {
        value_ = LazyStringArrayList.EMPTY;
        bitField0_ &= ~1;
        onChanged();
        return this;
      }

      /**
       * The LazyStringArrayList copy constructor keeps each element in its stored form.
       */
      private void ensureValueIsMutable() {
        if ((bitField0_ & 1) != 1) {
          value_ = new LazyStringArrayList(value_);
          bitField0_ |= 1;
        }
      }

      @Override
      public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        GeneratedMessageV3.FieldAccessorTable table = EventMessage.accessorTable3;
        table.ensureFieldAccessorsInitialized(StringSetWrapper.class, Builder.class);
        return table;
      }

      @Override
      public final Builder setField(Descriptors.FieldDescriptor field, Object value) {
        super.setField(field, value);
        return this;
      }

      @Override
      public final StringSetWrapper build() {
        StringSetWrapper wrapper = buildPartial();
        if (!wrapper.isInitialized()) {
          throw newUninitializedMessageException(wrapper);
        }
        return wrapper;
      }

      @Override
      public final StringSetWrapper buildPartial() {
        StringSetWrapper wrapper = new StringSetWrapper(this);
        // Freezes an owned list by taking its unmodifiable view, and clears bit 1 so the next
        // change copies.
        if ((bitField0_ & 1) == 1) {
          value_ = value_.getUnmodifiableView();
          bitField0_ &= ~1;
        }
        wrapper.value_ = value_;
        onBuilt();
        return wrapper;
      }

      @Override
      public final Builder clone() {
        return (Builder) super.clone();
      }

      public final StringSetWrapper getDefaultWrapper() {
        return StringSetWrapper.getDefaultInstance();
      }

      /**
       * Appends other's values. An empty builder adopts other's list without copying it.
       */
      public final Builder mergeFrom(StringSetWrapper other) {
        if (other == StringSetWrapper.getDefaultInstance()) {
          return this;
        }
        if (!other.value_.isEmpty()) {
          if (value_.isEmpty()) {
            value_ = other.value_;
            bitField0_ &= ~1;
          } else {
            ensureValueIsMutable();
            value_.addAll(other.value_);
          }
          onChanged();
        }
        mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      public final Builder mergeFrom(Message other) {
        if (other instanceof StringSetWrapper) {
          mergeFrom((StringSetWrapper) other);
          return this;
        }
        super.mergeFrom(other);
        return this;
      }

      /**
       * Parses, then merges, merging the partial message if parsing fails.
       */
      public final Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        StringSetWrapper parsedMessage = null;
        StringSetWrapper result;
        try {
          try {
            result = (StringSetWrapper) StringSetWrapper.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (StringSetWrapper) e.getUnfinishedMessage();
            throw e.unwrapIOException();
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
      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return (Builder) super.mergeUnknownFields(unknownFields);
      }

      @Override
      public final Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        super.addRepeatedField(field, value);
        return this;
      }

      @Override
      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
        super.setUnknownFields(unknownFields);
        return this;
      }

      @Override
      public final Descriptors.Descriptor getDescriptorForType() {
        return EventMessage.descriptor3;
      }

      @Override
      public final StringSetWrapper getDefaultInstanceForType() {
        return getDefaultWrapper();
      }

      private Builder() {
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
        super(parent);
      }
    }
  }

    /**
     * A message with one repeated int64 field, number 1. Its encoding, parsing and builder follow
     * NumberSetWrapper, with the list held in values.
     */
    public static final class NumberListWrapper extends GeneratedMessageV3 implements NumberListWrapperOrBuilder {

        private static final NumberListWrapper defaultInstance = new NumberListWrapper();

        private static final Parser<NumberListWrapper> PARSER = new AbstractParser() {
            @Override
            public final Object parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new NumberListWrapper(input, extensionRegistry, (byte) 0);
            }
        };

        // Byte length of the packed values, cached by getSerializedSize()
        private int memoizedSerializedSize = -1;

        private byte memoizedIsInitialized = -1;

        /**
         * Never null. It is the empty list by default and is frozen after parsing or building.
         */
        private List<Long> values;

        /**
         * The marker byte is ignored. It only gives a package-visible path to the private builder
         * constructor.
         */
        NumberListWrapper(GeneratedMessageV3.Builder builder, byte unused) {
            this(builder);
        }

        NumberListWrapper(CodedInputStream input, ExtensionRegistryLite extensionRegistry, byte unused) throws InvalidProtocolBufferException {
            this(input, extensionRegistry);
        }

        private NumberListWrapper(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private NumberListWrapper() {
            values = Collections.emptyList();
        }

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            GeneratedMessageV3.FieldAccessorTable accessorTable = EventMessage.accessorTable6;
            accessorTable.ensureFieldAccessorsInitialized(NumberListWrapper.class, Builder.class);
            return accessorTable;
        }

        public static NumberListWrapper getDefaultInstance() {
            return defaultInstance;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return EventMessage.descriptor6;
        }

        /**
         * Reads until tag 0 or an end-group tag. Packed and unpacked values may be mixed.
         */
        private NumberListWrapper(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            boolean done = false;
            int mutableBits = 0;
            while (!done) {
                try {
                    try {
                        int nextTag = input.readTag();
                        if (nextTag != 0) {
                            if (nextTag == 8) {
                                if ((mutableBits & 1) != 1) {
                                    values = new ArrayList<>();
                                    mutableBits |= 1;
                                }
                                // Tag 8 is (1 << 3) | 0, one varint per occurrence.
                                values.add(Long.valueOf(input.readInt64()));
                                continue;
                            }
                            // packed encoding
                            if (nextTag == 10) {
                                // Confines reading to the block's declared length, and the
                                // matching popLimit restores the outer limit. An empty block
                                // creates no list.
                                int oldLimit = input.pushLimit(input.readRawVarint32());
                                if ((mutableBits & 1) != 1 && input.getBytesUntilLimit() > 0) {
                                    values = new ArrayList<>();
                                    mutableBits |= 1;
                                }
                                while (input.getBytesUntilLimit() > 0) {
                                    values.add(Long.valueOf(input.readInt64()));
                                }
                                input.popLimit(oldLimit);
                                continue;
                            }
                            if (parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, nextTag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Attach this partly filled message to the exception.
                        // Builder.mergeFrom(CodedInputStream, q) reads it back from e.f to keep what was parsed
                        // before the failure.
                        e.setUnfinishedMessage(this);
                        throw e;
                    } catch (IOException e) {
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e);
                        wrapped.setUnfinishedMessage(this);
                        throw wrapped;
                    }
                } catch (Throwable e) {
                    // Freezes the list on the failure path, so the partial message holds an
                    // unmodifiable list.
                    if ((mutableBits & 1) == 1) {
                        values = Collections.unmodifiableList(values);
                    }
                    this.unknownFields = unknownFieldsBuilder.build();
                    makeExtensionsImmutable();
                    throw e;
                }
            }
            if ((mutableBits & 1) == 1) {
                values = Collections.unmodifiableList(values);
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }

        @Override
        public final Parser<NumberListWrapper> getParserForType() {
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

        public static Parser<NumberListWrapper> parser() {
            return NumberListWrapper.PARSER;
        }

        /**
         * The mutable counterpart, with only a list and its ownership bit.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements NumberListWrapperOrBuilder {

            /**
             * Bit 1 set means values is an ArrayList owned by this builder.
             */
            private int bitField;

            private List<Long> values = Collections.emptyList();

            private Builder() {
                NumberListWrapper.usesFieldBuilders();
            }

            Builder(byte unused) {
                this();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                NumberListWrapper.usesFieldBuilders();
            }

            Builder(GeneratedMessageV3.BuilderParent parent, byte unused) {
                this(parent);
            }

            @Override
            public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                GeneratedMessageV3.FieldAccessorTable accessorTable = EventMessage.accessorTable6;
                accessorTable.ensureFieldAccessorsInitialized(NumberListWrapper.class, Builder.class);
                return accessorTable;
            }

            /**
             * Appends the other message's values. An empty builder adopts that message's list
             * without copying it.
             */
            public final Builder mergeFrom(final NumberListWrapper numberListWrapper) {
                if (numberListWrapper == NumberListWrapper.getDefaultInstance()) {
                    return this;
                }
                if (!numberListWrapper.values.isEmpty()) {
                    if (values.isEmpty()) {
                        values = numberListWrapper.values;
                        bitField &= ~1;
                    }
                    else {
                        ensureValuesMutable();
                        values.addAll(numberListWrapper.values);
                    }
                    onChanged();
                }
                mergeUnknownFields(numberListWrapper.unknownFields);
                onChanged();
                return this;
            }

            public List<Long> getValueList() {
                return Collections.unmodifiableList(values);
            }

            public long getValue(int index) {
                return values.get(index);
            }

            public int getValueCount() {
                return values.size();
            }

            public Builder setValue(int index, long value) {
                ensureValuesMutable();
                values.set(index, value);
                onChanged();
                return this;
            }

            public Builder addValue(long value) {
                ensureValuesMutable();
                values.add(value);
                onChanged();
                return this;
            }

            public Builder clearValue() {
                values = Collections.emptyList();
                bitField &= ~1;
                onChanged();
                return this;
            }

            /**
             * Copy-on-write before the first change of an adopted or frozen list.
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
                    throw newUninitializedMessageException(numberListWrapper);
                }
                return numberListWrapper;
            }

            /**
             * Freezes an owned list and clears bit 1, so the built message is unaffected by later
             * builder changes.
             */
            @Override
            public final NumberListWrapper buildPartial() {
                NumberListWrapper numberListWrapper = new NumberListWrapper(this, (byte) 0);
                if ((bitField & 1) == 1) {
                    values = Collections.unmodifiableList(values);
                    bitField &= ~1;
                }
                numberListWrapper.values = values;
                onBuilt();
                return numberListWrapper;
            }

            public final Builder mergeFrom(final Message message) {
                if (message instanceof NumberListWrapper) {
                    return mergeFrom((NumberListWrapper) message);
                }
                super.mergeFrom(message);
                return this;
            }

            @Override
            public final Builder setField(final Descriptors.FieldDescriptor field, final Object value) {
                super.setField(field, value);
                return this;
            }

            @Override
            public final Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
                super.addRepeatedField(field, value);
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            @Override
            public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
                super.setUnknownFields(unknownFields);
                return this;
            }

            /**
             * Parses, then merges, merging the partial message if parsing fails.
             */
            public final Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
                NumberListWrapper partial = null;
                NumberListWrapper parsed;
                try {
                    try {
                        parsed = (NumberListWrapper) NumberListWrapper.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        partial = (NumberListWrapper) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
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
            public final Descriptors.Descriptor getDescriptorForType() {
                return EventMessage.descriptor6;
            }

            @Override
            public final Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public final NumberListWrapper getDefaultInstanceForType() {
                return defaultInstanceForType();
            }
        }

        /**
         * The default instance gets a fresh builder. Any other instance is merged into one, which
         * adopts its list.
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

        public long getValue(int index) {
            return values.get(index);
        }

        @Override
        public final Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        @Override
        public final void writeTo(final CodedOutputStream output) throws IOException {
            // Must run first, so memoizedSerializedSize holds the packed payload length written
            // next.
            getSerializedSize();
            if (getValueList().size() > 0) {
                output.writeUInt32NoTag(10);
                output.writeUInt32NoTag(memoizedSerializedSize);
            }
            for (int i = 0; i < values.size(); ++i) {
                output.writeInt64NoTag(values.get(i).longValue());
            }
            unknownFields.writeTo(output);
        }

        @Override
        public final int getSerializedSize() {
            final int memoizedSize = this.memoizedSize;
            if (memoizedSize != -1) {
                return memoizedSize;
            }
            // Sums the varint sizes. [7, 128] gives 1 + 2 = 3, then a non-empty list adds a tag
            // byte and a 1-byte length, so 5.
            int dataSize = 0;
            for (int i = 0; i < values.size(); ++i) {
                dataSize += CodedOutputStream.computeInt64SizeNoTag(values.get(i).longValue());
            }
            int size = dataSize + 0;
            if (!getValueList().isEmpty()) {
                ++size;
                size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
            }
            // Kept for writeTo, which reads it even when getSerializedSize returns early at the
            // memo check.
            this.memoizedSerializedSize = dataSize;
            int serializedSize = size + unknownFields.getSerializedSize();
            this.memoizedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public final Message.Builder newBuilderForType(final GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent, (byte) 0);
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
        public final boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof NumberListWrapper)) {
                return super.equals(o);
            }
            final NumberListWrapper numberListWrapper = (NumberListWrapper) o;
            if (getValueList().equals(numberListWrapper.getValueList())) {
                return unknownFields.equals(numberListWrapper.unknownFields);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            final int memoizedHashCode = this.memoizedHashCode;
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            // The list is mixed in only when non-empty.
            int n = 779 + getDescriptor().hashCode();
            if (getValueCount() > 0) {
                n = 37 * n + 1;
                n = 53 * n + getValueList().hashCode();
            }
            final int memoizedHashCode2 = 29 * n + unknownFields.hashCode();
            this.memoizedHashCode = memoizedHashCode2;
            return memoizedHashCode2;
        }

        static boolean usesFieldBuilders() {
            return false;
        }
    }

    /**
     * A message with two sfixed64 fields, the most significant (1) and least significant (2)
     * halves of a 128-bit value. A half of 0 is the default: it is not written, and merging does
     * not copy it.
     */
    public static final class UUIDWrapper extends GeneratedMessageV3 implements UUIDWrapperOrBuilder
    {
        private static final UUIDWrapper defaultInstance = new UUIDWrapper();

        private static final Parser<UUIDWrapper> PARSER = new AbstractParser() {
            @Override
            public final Object parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new UUIDWrapper(input, extensionRegistry, (byte) 0);
            }
        };

        private byte memoizedIsInitialized = -1;

        /**
         * Field 1, written only when nonzero.
         */
        private long mostSignificantBits;

        /**
         * Field 2, written only when nonzero.
         */
        private long leastSignificantBits;

        UUIDWrapper(final GeneratedMessageV3.Builder builder, final byte unused) {
            this(builder);
        }

        UUIDWrapper(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry, final byte unused) throws InvalidProtocolBufferException {
            this(input, extensionRegistry);
        }

        private UUIDWrapper(final GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private UUIDWrapper() {
            this.mostSignificantBits = 0L;
            this.leastSignificantBits = 0L;
        }

        /**
         * Reads until tag 0 or an end-group tag. A repeated half overwrites the earlier one.
         */
        private UUIDWrapper(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            final UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int nextTag = input.readTag();
                        if (nextTag != 0) {
                            // Tag 9 is (1 << 3) | 1, an 8-byte fixed value.
                            if (nextTag == 9) {
                                this.mostSignificantBits = input.readSFixed64();
                                continue;
                            }
                            // Tag 17 is (2 << 3) | 1, an 8-byte fixed value.
                            if (nextTag == 17) {
                                this.leastSignificantBits = input.readSFixed64();
                                continue;
                            }
                            if (parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, nextTag)) {
                                continue;
                            }
                        }
                        done = true;
                    }
                    catch (InvalidProtocolBufferException e) {
                        // Attach the partly filled message so Builder.mergeFrom(CodedInputStream, q) can keep
                        // what was read before the failure.
                        e.setUnfinishedMessage(this);
                        throw e;
                    }
                    catch (IOException e) {
                        final InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e);
                        wrapped.setUnfinishedMessage(this);
                        throw wrapped;
                    }
                }
                catch (Throwable e) {
                    // Sets the unknown fields before a failure propagates.
                    this.unknownFields = unknownFieldsBuilder.build();
                    makeExtensionsImmutable();
                    throw e;
                }
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }

        public static Builder newBuilder() {
            return UUIDWrapper.defaultInstance.toBuilder();
        }

        /**
         * Merges the prototype into a fresh builder, which copies only its nonzero halves.
         */
        public static Builder newBuilder(final UUIDWrapper uuidWrapper) {
            return UUIDWrapper.defaultInstance.toBuilder().mergeFrom(uuidWrapper);
        }

        public static UUIDWrapper getDefaultInstance() {
            return UUIDWrapper.defaultInstance;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return EventMessage.descriptor7;
        }

        public static Parser<UUIDWrapper> parser() {
            return UUIDWrapper.PARSER;
        }

        @Override
        public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            final GeneratedMessageV3.FieldAccessorTable accessorTable = EventMessage.accessorTable7;
            accessorTable.ensureFieldAccessorsInitialized(UUIDWrapper.class, Builder.class);
            return accessorTable;
        }

        @Override
        public final UUIDWrapper getDefaultInstanceForType() {
            return UUIDWrapper.defaultInstance;
        }

        @Override
        public final Parser<UUIDWrapper> getParserForType() {
            return UUIDWrapper.PARSER;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public final long getMostSignificantBits() {
            return this.mostSignificantBits;
        }

        @Override
        public final void writeTo(final CodedOutputStream output) throws IOException {
            // Each nonzero half costs 9 bytes: one tag byte and 8 fixed bytes.
            if (this.mostSignificantBits != 0L) {
                output.writeSFixed64(1, this.mostSignificantBits);
            }
            if (this.leastSignificantBits != 0L) {
                output.writeSFixed64(2, this.leastSignificantBits);
            }
            this.unknownFields.writeTo(output);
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
            // Equal when both halves and the unknown fields match.
            return (this.getMostSignificantBits() == uuidWrapper.getMostSignificantBits() && this.getLeastSignificantBits() == uuidWrapper.getLeastSignificantBits()) && this.unknownFields.equals(uuidWrapper.unknownFields);
        }

        @Override
        public final Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public final int getSerializedSize() {
            final int memoizedSize = this.memoizedSize;
            if (memoizedSize != -1) {
                return memoizedSize;
            }
            int n = 0;
            // Halves (0, 5) give 9 bytes, and (3, 5) give 18.
            if (this.mostSignificantBits != 0L) {
                n += CodedOutputStream.computeSFixed64Size(1, this.mostSignificantBits);
            }
            if (this.leastSignificantBits != 0L) {
                n += CodedOutputStream.computeSFixed64Size(2, this.leastSignificantBits);
            }
            final int serializedSize = n + this.unknownFields.getSerializedSize();
            this.memoizedSize = serializedSize;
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
        public final Message.Builder newBuilderForType(final GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent, (byte) 0);
        }

        @Override
        public final int hashCode() {
            final int memoizedHashCode = this.memoizedHashCode;
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            // Expanded, the hash is ((((779 + descriptor hash) * 37 + 1) * 53 + hash(most)) * 37 +
            // 2) * 53 + hash(least), then * 29 plus the unknown fields' hash. Both halves are
            // always mixed in.
            final int hashCode = 29 * (53 * (37 * (53 * (37 * (779 + getDescriptor().hashCode()) + 1) + Internal.hashLong(this.getMostSignificantBits())) + 2) + Internal.hashLong(this.getLeastSignificantBits())) + this.unknownFields.hashCode();
            this.memoizedHashCode = hashCode;
            return hashCode;
        }

        static boolean usesFieldBuilders() {
            return false;
        }

        /**
         * The mutable counterpart, holding the two halves directly.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements UUIDWrapperOrBuilder
        {

            private long mostSignificantBits = 0L;

            private long leastSignificantBits = 0L;

            @Override
            public final Descriptors.Descriptor getDescriptorForType() {
                return EventMessage.descriptor7;
            }

            @Override
            public final UUIDWrapper getDefaultInstanceForType() {
                return defaultInstanceForType();
            }

            private Builder() {
                UUIDWrapper.usesFieldBuilders();
            }

            Builder(byte unused) {
                this();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                UUIDWrapper.usesFieldBuilders();
            }

            Builder(GeneratedMessageV3.BuilderParent parent, byte unused) {
                this(parent);
            }

            /**
             * Copies only nonzero halves: a builder at (1, 2) merged with (0, 9) ends at (1, 9).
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
                this.mergeUnknownFields(uuidWrapper.unknownFields);
                this.onChanged();
                return this;
            }

            @Override
            public final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                final GeneratedMessageV3.FieldAccessorTable accessorTable = EventMessage.accessorTable7;
                accessorTable.ensureFieldAccessorsInitialized(UUIDWrapper.class, Builder.class);
                return accessorTable;
            }

            public final Builder mergeFrom(final Message message) {
                if (message instanceof UUIDWrapper) {
                    return mergeFrom((UUIDWrapper) message);
                }
                super.mergeFrom(message);
                return this;
            }

            @Override
            public final Builder addRepeatedField(final Descriptors.FieldDescriptor field, final Object value) {
                super.addRepeatedField(field, value);
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            @Override
            public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
                super.setUnknownFields(unknownFields);
                return this;
            }

            /**
             * Parses, then merges, merging the partial message if parsing fails.
             */
            public final Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
                UUIDWrapper partial = null;
                UUIDWrapper parsed;
                try {
                    try {
                        parsed = (UUIDWrapper) UUIDWrapper.PARSER.parsePartialFrom(input, extensionRegistry);
                    }
                    catch (InvalidProtocolBufferException e) {
                        partial = (UUIDWrapper) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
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

            /**
             * Accepts any long, including 0, which then is not written.
             */
            public final Builder setMostSignificantBits(final long mostSignificantBits) {
                this.mostSignificantBits = mostSignificantBits;
                this.onChanged();
                return this;
            }

            public final Builder setLeastSignificantBits(final long leastSignificantBits) {
                this.leastSignificantBits = leastSignificantBits;
                this.onChanged();
                return this;
            }

            public final long getMostSignificantBits() {
                return mostSignificantBits;
            }

            public final long getLeastSignificantBits() {
                return leastSignificantBits;
            }

            /**
             * Sets the half back to 0, the default that writeTo skips.
             */
            public final Builder clearMostSignificantBits() {
                return setMostSignificantBits(0L);
            }

            public final Builder clearLeastSignificantBits() {
                return setLeastSignificantBits(0L);
            }

            @Override
            public final UUIDWrapper build() {
                final UUIDWrapper uuidWrapper = this.buildPartial();
                if (!uuidWrapper.isInitialized()) {
                    throw newUninitializedMessageException(uuidWrapper);
                }
                return uuidWrapper;
            }

            /**
             * Copies both halves into a new message. The builder stays usable afterwards.
             */
            @Override
            public final UUIDWrapper buildPartial() {
                final UUIDWrapper uuidWrapper = new UUIDWrapper(this, (byte) 0);
                uuidWrapper.mostSignificantBits = this.mostSignificantBits;
                uuidWrapper.leastSignificantBits = this.leastSignificantBits;
                this.onBuilt();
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
            public final Builder setField(Descriptors.FieldDescriptor field, Object value) {
                super.setField(field, value);
                return this;
            }
        }
    }

    /**
     * Message holding a single repeated string field (field number 1).
     */
    public static final class StringListWrapper extends GeneratedMessageV3 implements StringListWrapperOrBuilder {
        /**
         * Used by buildPartial. super copies the builder's unknown fields before values is
         * assigned.
         */
        private StringListWrapper(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Starts with the shared empty LazyStringArrayList.
         */
        private StringListWrapper() {
            values = LazyStringArrayList.EMPTY;
        }

        /**
         * Returns message type 0 from the static block.
         */
        public static Descriptors.Descriptor getDescriptor() {
            return EventMessage.descriptor0;
        }

        /**
         * Reads until tag 0 or an end-group tag, keeping unknown fields.
         */
        private StringListWrapper(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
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
                            // The proto3 variant of unknown-field handling. An end-group tag
                            // returns false and ends the loop.
                            if (!parseUnknownFieldProto3(input, unknownBuilder, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // field 1, length-delimited
                        case 10: {
                            // Checks UTF-8 before the list exists, so a failure on the first value
                            // leaves the shared empty list in place.
                            String s = input.readStringRequireUtf8();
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
                e.setUnfinishedMessage(this);
                throw e;
            } catch (IOException e) {
                InvalidProtocolBufferException exception = new InvalidProtocolBufferException(e);
                exception.setUnfinishedMessage(this);
                throw exception;
            } finally {
                // Freezes a list made here on every exit, including a failed parse.
                if ((mutable_bitField0_ & 1) == 1) {
                    values = values.getUnmodifiableView();
                }
                unknownFields = unknownBuilder.build();
                makeExtensionsImmutable();
            }
        }

        @Override
        public FieldAccessorTable internalGetFieldAccessorTable() {
            // ensureFieldAccessorsInitialized returns the table itself, so the call serves as the
            // return value.
            return EventMessage.accessorTable0.ensureFieldAccessorsInitialized(StringListWrapper.class, Builder.class);
        }

        /**
         * Never null. It is the shared empty list by default and a frozen view after parsing or
         * building.
         */
        private LazyStringList values;

        public ProtocolStringList getValuesList() {
            return values;
        }

        public int getValuesCount() {
            return values.size();
        }

        public String getValues(int index) {
            return values.get(index);
        }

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
            // getRaw writes each value in its stored form, as field 1.
            for (int i = 0; i < values.size(); i++) {
                GeneratedMessageV3.writeString(output, 1, values.getRaw(i));
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            {
                // ["ab", ""] gives a payload of (1 + 2) + (1 + 0) = 4, plus one tag byte per
                // value, so 6.
                int dataSize = 0;
                for (int i = 0; i < values.size(); i++) {
                    dataSize += GeneratedMessageV3.computeStringSizeNoTag(values.getRaw(i));
                }
                size += dataSize;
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
            if (!(obj instanceof StringListWrapper)) {
                return super.equals(obj);
            }
            StringListWrapper other = (StringListWrapper) obj;

            // Equal when the value lists match in order and the unknown fields agree.
            if (!getValuesList().equals(other.getValuesList())) return false;
            if (!unknownFields.equals(other.unknownFields)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            // The list is mixed in only when non-empty.
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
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

        /**
         * Merges the prototype into a fresh builder, which adopts its list without copying it.
         */
        public static Builder newBuilderFrom(StringListWrapper prototype) {
            return defaultInstance.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public Builder toBuilder() {
            // The default instance gets a fresh builder. Any other instance is merged into one.
            return this == defaultInstance ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Message.Builder newBuilderForType(BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * The mutable counterpart, with a LazyStringList and its ownership bit.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements StringListWrapperOrBuilder {
            @Override
            public FieldAccessorTable internalGetFieldAccessorTable() {
                return EventMessage.accessorTable0.ensureFieldAccessorsInitialized(StringListWrapper.class, Builder.class);
            }

            private Builder(BuilderParent parent) {
                super(parent);
            }

            private Builder() {
            }

            /**
             * Bit 1 set means values is a LazyStringArrayList owned by this builder.
             */
            private int bitField0;

            private LazyStringList values = LazyStringArrayList.EMPTY;
            /**
             * Copy-on-write: an adopted or frozen list is copied before the first change.
             */
            private void ensureValuesIsMutable() {
                if ((bitField0 & 1) != 1) {
                    values = new LazyStringArrayList(values);
                    bitField0 |= 1;
                }
            }

            /**
             * Copies a shared list first, then appends every element of values in iteration order.
             */
            public Builder addAllValues(Iterable<String> values) {
                ensureValuesIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.values);
                onChanged();
                return this;
            }

            public ProtocolStringList getValuesList() {
                return values.getUnmodifiableView();
            }

            public String getValues(int index) {
                return values.get(index);
            }

            public int getValuesCount() {
                return values.size();
            }

            public Builder setValues(int index, String value) {
                Objects.requireNonNull(value);
                ensureValuesIsMutable();
                values.set(index, value);
                onChanged();
                return this;
            }

            public Builder addValues(String value) {
                Objects.requireNonNull(value);
                ensureValuesIsMutable();
                values.add(value);
                onChanged();
                return this;
            }

            /**
             * Returns to the shared empty list with bit 1 clear.
             */
            public Builder clearValues() {
                values = LazyStringArrayList.EMPTY;
                bitField0 &= ~1;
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

            /**
             * Freezes an owned list by taking its unmodifiable view, and clears bit 1 so the next
             * change copies.
             */
            @Override
            public StringListWrapper buildPartial() {
                StringListWrapper result = new StringListWrapper(this);
                if ((bitField0 & 1) == 1) {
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

            /**
             * Appends other's values. An empty builder adopts other's list without copying it.
             */
            public Builder mergeFrom(StringListWrapper other) {
                if (other == StringListWrapper.getDefaultInstance()) return this;
                if (!other.values.isEmpty()) {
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

            /**
             * The finally block merges the parsed message, or the partial one on failure, before
             * any exception leaves.
             */
            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                StringListWrapper parsedMessage = null;
                try {
                    parsedMessage = StringListWrapper.parser.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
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
                // Uses the proto3 variant of setUnknownFields.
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

        public static Parser<StringListWrapper> parser() {
            return parser;
        }

        /**
         * Builds each message through the private stream constructor. parser(), getParserForType
         * and Builder.mergeFrom(CodedInputStream, ...) all use it.
         */
        private static final Parser<StringListWrapper> parser = new AbstractParser() {
            @Override
            public StringListWrapper parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new StringListWrapper(input, extensionRegistry);
            }
        };

        @Override
        public Parser<StringListWrapper> getParserForType() {
            return parser;
        }
    }
}
