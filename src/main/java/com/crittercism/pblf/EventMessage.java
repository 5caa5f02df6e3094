package com.crittercism.pblf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class EventMessage {
  public interface EventOrBuilder extends ah {
  }

  private static k.g_2 fileDescriptor;
  private static final k.a descriptor0;
  private static final t.f_2 accessorTable0;
  private static final k.a attributeMapListWrapperDescriptor;
  private static final t.f_2 accessorTable1;
  private static final k.a attributeListWrapperDescriptor;
  private static final t.f_2 accessorTable2;
  private static final k.a descriptor3;
  private static final t.f_2 accessorTable3;
  private static final k.a descriptor4;
  private static final t.f_2 accessorTable4;
  private static final k.a valueFieldDescriptor;
  private static final t.f_2 accessorTable5;
  private static final k.a descriptor6;
  private static final t.f_2 accessorTable6;
  private static final k.a descriptor7;
  private static final t.f_2 accessorTable7;
  private static final k.a attributeDescriptor;
  private static final t.f_2 accessorTable8;
  private static final k.a attributeMapDescriptor;
  private static final t.f_2 accessorTable9;
  private static final k.a attributeMapDescriptor2;
  private static final t.f_2 accessorTable10;
  private static final k.a attributeDescriptor2;
  private static final k.a eventDescriptor;
  private static final t.f_2 eventAccessorTable;
  private static final k.a eventAttributeEntryDescriptor;
  private static final k.a descriptor12;
  private static final t.f_2 accessorTable12;
  private static final k.a descriptor13;
  private static final t.f_2 accessorTable13;
  private static final k.a eventsDescriptor;
  private static final t.f_2 eventsAccessorTable;

  private EventMessage() {
  }

  public static k.g_2 getDescriptor() {
    return fileDescriptor;
  }

  // Builds the file descriptor, then the descriptor and field accessor table of each message type.
  static {
    String[] descriptorData = new String[]{""};

    k.g_2.a assigner = new k.g_2.a() {
      @Override
      public final o a(k.g_2 file) {
        EventMessage.fileDescriptor = file;
        return null;
      }
    };
    k.g_2.n(descriptorData, new k.g_2[]{au.a()}, assigner);
    descriptor0 = (k.a)getDescriptor().q().get(0);
    String[] accessorTable0Fields = new String[]{"Value"};
    accessorTable0 = new t.f_2(descriptor0, accessorTable0Fields);
    attributeMapListWrapperDescriptor = (k.a)getDescriptor().q().get(1);
    String[] accessorTable1Fields = new String[]{"Value"};
    accessorTable1 = new t.f_2(attributeMapListWrapperDescriptor, accessorTable1Fields);
    attributeListWrapperDescriptor = (k.a)getDescriptor().q().get(2);
    String[] accessorTable2Fields = new String[]{"", ""};
    accessorTable2 = new t.f_2(attributeListWrapperDescriptor, accessorTable2Fields);
    descriptor3 = (k.a)getDescriptor().q().get(3);
    String[] accessorTable3Fields = new String[]{"Value"};
    accessorTable3 = new t.f_2(descriptor3, accessorTable3Fields);
    descriptor4 = (k.a)getDescriptor().q().get(4);
    String[] accessorTable4Fields = new String[]{"Value"};
    accessorTable4 = new t.f_2(descriptor4, accessorTable4Fields);
    valueFieldDescriptor = (k.a)getDescriptor().q().get(5);
    String[] accessorTable5Fields = new String[]{"FieldString", "FieldInteger", "FieldLong", "FieldFloat", "FieldDouble", "FieldBoolean", "FieldDateTime", "DeprecatedFieldByte", "DeprecatedFieldBinary", "DeprecatedFieldStringSet", "DeprecatedFieldNumberSet", "FieldStringList", "FieldNumberList", "FieldUUID", "FieldAttributeListWrapper", "FieldAttributeMapList", "FieldText", "FieldType"};
    accessorTable5 = new t.f_2(valueFieldDescriptor, accessorTable5Fields);
    descriptor6 = (k.a)getDescriptor().q().get(6);
    String[] accessorTable6Fields = new String[]{"Value"};
    accessorTable6 = new t.f_2(descriptor6, accessorTable6Fields);
    descriptor7 = (k.a)getDescriptor().q().get(7);
    String[] accessorTable7Fields = new String[]{"Value"};
    accessorTable7 = new t.f_2(descriptor7, accessorTable7Fields);
    attributeDescriptor = (k.a)getDescriptor().q().get(8);
    String[] accessorTable8Fields = new String[]{"Name", "Value"};
    accessorTable8 = new t.f_2(attributeDescriptor, accessorTable8Fields);
    attributeMapDescriptor = (k.a)getDescriptor().q().get(9);
    String[] accessorTable9Fields = new String[]{"Value"};
    accessorTable9 = new t.f_2(attributeMapDescriptor, accessorTable9Fields);
    attributeMapDescriptor2 = (k.a)getDescriptor().q().get(10);
    String[] accessorTable10Fields = new String[]{"Attribute"};
    accessorTable10 = new t.f_2(attributeMapDescriptor2, accessorTable10Fields);
    attributeDescriptor2 = (k.a)attributeMapDescriptor2.t().get(0);
    String[] attributeEntryFields = new String[]{"Key", "Value"};
    new t.f_2(attributeDescriptor2, attributeEntryFields);
    eventDescriptor = (k.a)getDescriptor().q().get(11);
    String[] eventAccessorTableFields = new String[]{"Type", "Timestamp", "Attribute", "EventExt", "EntityExt", "Extension"};
    eventAccessorTable = new t.f_2(eventDescriptor, eventAccessorTableFields);
    eventAttributeEntryDescriptor = (k.a)eventDescriptor.t().get(0);
    String[] eventAttributeEntryFields = new String[]{"Key", "Value"};
    new t.f_2(eventAttributeEntryDescriptor, eventAttributeEntryFields);
    descriptor12 = (k.a)getDescriptor().q().get(12);
    String[] accessorTable12Fields = new String[]{"EventId"};
    accessorTable12 = new t.f_2(descriptor12, accessorTable12Fields);
    descriptor13 = (k.a)getDescriptor().q().get(13);
    String[] accessorTable13Fields = new String[]{"Operation"};
    accessorTable13 = new t.f_2(descriptor13, accessorTable13Fields);
    eventsDescriptor = (k.a)getDescriptor().q().get(14);
    String[] eventsAccessorTableFields = new String[]{"Event"};
    eventsAccessorTable = new t.f_2(eventsDescriptor, eventsAccessorTableFields);
    au.a();
  }

  public interface EventsOrBuilder extends ah {
  }

  public static final class Events extends t implements EventsOrBuilder {
    private List<Event> events;
    private byte memoizedIsInitialized = -1;
    private static final Events DEFAULT_INSTANCE = new Events();
    private static final s.b<Events> PARSER = new com.crittercism.pblf.c() {
      @Override
      public final Object c(com.crittercism.pblf.h_2 input, q extensionRegistry) throws v {
        return new Events(input, extensionRegistry, (byte)0);
      }
    };

    Events(com.crittercism.pblf.h_2 input, q extensionRegistry, byte marker) throws v {
      this(input, extensionRegistry);
    }

    @Override
    public final aw b() {
      return h;
    }

    private Events(com.crittercism.pblf.h_2 input, q extensionRegistry)
        throws v {
      this();
      Objects.requireNonNull(extensionRegistry);
      int mutable_bitField0_ = 0;
      aw.a unknownFields =
          aw.h();
      boolean done = false;
      try {
        while (!done) {
          try {
            int tag = input.a();
            switch (tag) {
              case 0:
                done = true;
                break;
              default:
                {
                  if (!L(input, unknownFields,
                      extensionRegistry, tag)) {
                    done = true;
                  }
                  break;
                }
              case 10:
                {
                  if ((mutable_bitField0_ & 1) != 1) {
                    events = new ArrayList<>();
                    mutable_bitField0_ |= 1;
                  }
                  events.add(input.c(Event.parser(), extensionRegistry));
                  break;
                }
            }
          } catch (v e) {
            e.f = this;
            throw e;
          } catch (IOException e) {
            v wrapped = new v(e);
            wrapped.f = this;
            throw wrapped;
          }
        }
      } finally {
        if ((mutable_bitField0_ & 1) == 1) {
          events = Collections.unmodifiableList(events);
        }
        h = unknownFields.p();
        S();
      }
    }

    private Events() {
      events = Collections.emptyList();
    }

    private Events(t.a<?> builder) {
      super(builder);
    }

    Events(t.a builder, byte marker) {
      this(builder);
    }

    public static Events getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static final k.a getDescriptor() {
      return EventMessage.eventsDescriptor;
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static Events parseFrom(byte[] bytes) throws v {
      return PARSER.d(bytes);
    }

    @Override
    public final t.f_2 O() {
      t.f_2 table = EventMessage.eventsAccessorTable;
      table.c(Events.class, Builder.class);
      return table;
    }

    @Override
    public final ae.a Q(
        t.b builderParent) {
      return new Builder(builderParent, (byte)0);
    }

    @Override
    public final s.b<Events>
        a() {
      return PARSER;
    }

    @Override
    public final Events getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    @Override
    public final void c(com.crittercism.pblf.i_2 output) throws IOException {
      for (int i = 0; i < events.size(); i++) {
        output.m(1, events.get(i));
      }
      h.c(output);
    }

    public final int getEventCount() {
      return events.size();
    }

    public final List<Event> getEventList() {
      return events;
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
    public final int getSerializedSize() {
      int cachedSize = this.g;
      if (cachedSize != -1) {
        return cachedSize;
      } else {
        int size = 0;

        for(int i = 0; i < this.events.size(); ++i) {
          size += com.crittercism.pblf.i_2.N(1, this.events.get(i));
        }

        size += this.h.getSerializedSize();
        this.g = size;
        return size;
      }
    }

    @Override
    public final boolean equals(Object obj) {
      if (obj == this) {
        return true;
      } else if (!(obj instanceof Events)) {
        return super.equals(obj);
      } else {
        Events other = (Events)obj;
        return this.getEventList().equals(other.getEventList())
            && this.h.equals(other.h);
      }
    }

    @Override
    public final Builder newBuilderForType() {
      return newBuilder();
    }

    @Override
    public final Builder toBuilder() {
      if (this == DEFAULT_INSTANCE) {
        return new Builder((byte)0);
      }
      Builder builder = new Builder((byte)0);
      builder.mergeFrom(this);
      return builder;
    }

    @Override
    public final int hashCode() {
      int hash = this.f;
      if (hash != 0) {
        return hash;
      } else {
        hash = getDescriptor().hashCode() + 779;
        if (this.getEventCount() > 0) {
          hash = (hash * 37 + 1) * 53 + this.getEventList().hashCode();
        }

        hash = hash * 29 + this.h.hashCode();
        this.f = hash;
        return hash;
      }
    }

    @Override
    public final af getDefaultInstanceForType_2() {
      return getDefaultInstanceForType();
    }

    @Override
    public final af.a toBuilder_2() {
      return toBuilder();
    }

    // Whether a new builder creates its field builder right away.
    static boolean useFieldBuildersOnInit() {
      return false;
    }

    // Whether merging into an emptied field builder recreates it right away.
    static boolean useFieldBuildersOnMerge() {
      return false;
    }

    public static final class Builder extends
        t.a implements EventsOrBuilder {

      private int bitField0_;

      private List<Event> events_ = Collections.emptyList();
      private an<
          Event, Event.Builder, EventOrBuilder> eventsBuilder_;
      private void maybeForceBuilderInitialization() {
        if (Events.useFieldBuildersOnInit()) {
          getEventsFieldBuilder();
        }
      }

      private Builder(t.b builderParent) {
        super(builderParent);
        maybeForceBuilderInitialization();
      }
      private Builder() {
        maybeForceBuilderInitialization();
      }

      Builder(byte marker) {
        this();
      }

      Builder(t.b builderParent, byte marker) {
        this(builderParent);
      }

      private void ensureEventsIsMutable() {
        if ((bitField0_ & 0x00000001) != 0x00000001) {
          events_ = new ArrayList<>(events_);
          bitField0_ |= 0x00000001;
        }
      }

      private an<
          Event, Event.Builder, EventOrBuilder>
          getEventsFieldBuilder() {
        if (eventsBuilder_ == null) {
          eventsBuilder_ = new an<>(
                  events_, (bitField0_ & 0x00000001) == 0x00000001, J(), h);
          events_ = null;
        }
        return eventsBuilder_;
      }

      @Override
      public final t.f_2 N() {
        t.f_2 table = EventMessage.eventsAccessorTable;
        table.c(Events.class, Builder.class);
        return table;
      }

      @Override
      public final t.a Q_2(aw unknownFields) {
        return B(unknownFields);
      }

      @Override
      public final t.a R_2(
          k.f_2 field, Object value) {
        return A(field, value);
      }

      @Override
      public final t.a S_2(aw unknownFields) {
        return G(unknownFields);
      }

      public final Builder addEvent(Event event) {
        an<Event, Event.Builder, EventOrBuilder> builder = this.eventsBuilder_;
        if (builder == null) {
          Objects.requireNonNull(event);
          ensureEventsIsMutable();
          events_.add(event);
          K();
        } else {
          builder.f(event);
        }
        return this;
      }

      @Override
      public final Builder E_2(
          k.f_2 field, Object value) {
        super.E_2(field, value);
        return (Builder) this;
      }

      @Override
      public final Events build() {
        Events result = buildPartial();
        if (!result.isInitialized()) {
          throw com.crittercism.pblf.a.a_2.p(result);
        }
        return result;
      }

      @Override
      public final Events buildPartial() {
        Events result = new Events(this, (byte)0);
        if (eventsBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            events_ = Collections.unmodifiableList(events_);
            bitField0_ = bitField0_ & ~0x00000001;
          }
          result.events = events_;
        } else {
          result.events = eventsBuilder_.i();
        }
        I();
        return result;
      }

      @Override
      public final Builder clone() {
        return (Builder) super.clone();
      }

      public final Events getDefaultEventsInstance() {
        return Events.getDefaultInstance();
      }

      public final Builder mergeFrom(Events other) {
        if (other == Events.getDefaultInstance()) {
          return this;
        }
        if (eventsBuilder_ == null) {
          if (!other.events.isEmpty()) {
            if (events_.isEmpty()) {
              events_ = other.events;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureEventsIsMutable();
              events_.addAll(other.events);
            }
            K();
          }
        } else {
          if (!other.events.isEmpty()) {
            if (eventsBuilder_.h()) {
              eventsBuilder_.a = null;
              eventsBuilder_ = null;
              events_ = other.events;
              bitField0_ = (bitField0_ & ~0x00000001);
              eventsBuilder_ =
                      Events.useFieldBuildersOnMerge()
                         ? getEventsFieldBuilder() : null;
            } else {
              eventsBuilder_.g(other.events);
            }
          }
        }
        B(other.h);
        K();
        return this;
      }

      public final Builder mergeFrom(ae other) {
        if (other instanceof Events) {
          mergeFrom((Events) other);
          return this;
        }
        super.x_3(other);
        return this;
      }

      public final Builder mergeFrom(com.crittercism.pblf.h_2 input, q extensionRegistry) throws IOException {
        Events partial = null;
        Events parsed;
        try {
          try {
            parsed = (Events) Events.PARSER.c(input, extensionRegistry);
          } catch (v e) {
            partial = (Events) e.f;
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

      @Override
      public final k.a f() {
        return EventMessage.eventsDescriptor;
      }

      @Override
      public final Builder B(aw unknownFields) {
        return (Builder) super.Q_2(unknownFields);
      }

      @Override
      public final Builder A(
          k.f_2 field, Object value) {
        super.R_2(field, value);
        return (Builder) this;
      }

      @Override
      public final ae getDefaultInstanceForType() {
        return getDefaultEventsInstance();
      }

      @Override
      public final Builder G(aw unknownFields) {
        super.C(unknownFields);
        return (Builder) this;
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

}
