package com.crittercism.pblf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crittercism.pblf.EventMessage.Event;
import com.crittercism.pblf.EventMessage.EventExtension;
import com.crittercism.pblf.EventMessage.Events;
import com.crittercism.pblf.EventMessage.NumberListWrapper;
import com.crittercism.pblf.EventMessage.UUIDWrapper;
import com.crittercism.pblf.EventMessage.ValueField;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.TextFormat;
import com.google.protobuf.Timestamp;

import org.junit.Test;

import java.util.Arrays;

public class EventMessageTest {

    @Test
    public void eventsSurviveSerializationParsingAndPrinting() throws Exception {
        // The negative high half checks that the sign of a 64-bit field survives.
        UUIDWrapper uuid = UUIDWrapper.newBuilder().setMostSignificantBits(-5L).setLeastSignificantBits(42L).build();
        // One value of each oneof case, so every case is written, parsed and printed.
        Event launch = Event.newBuilder().setEventName("launch")
                .setTimestamp(Timestamp.newBuilder().setSeconds(1700000000L).build())
                .putValueFields("text", ValueField.newBuilder().setStringValue("value").build())
                .putValueFields("zero", ValueField.newBuilder().setIntValue(0).build())
                .putValueFields("large", ValueField.newBuilder().setLongValue(1L << 40).build())
                .putValueFields("ratio", ValueField.newBuilder().setDoubleValue(2.5).build())
                .putValueFields("id", ValueField.newBuilder().setUuid(uuid).build())
                .putValueFields("raw", ValueField.newBuilder().setDeprecatedBinary(ByteString.copyFromUtf8("xy")).build())
                .putValueFields("counts", ValueField.newBuilder()
                        .setNumberList(NumberListWrapper.newBuilder().addValue(53L).addValue(853L).build()).build())
                .setEventExt(EventExtension.newBuilder().setUuid(uuid).build()).build();
        // The second event sets only its name, so default fields go through the round trip too.
        Events events = Events.newBuilder().addEvent(launch).addEvent(Event.newBuilder().setEventName("stop").build()).build();

        Events parsed = Events.parseFrom(events.toByteArray());

        assertEquals(events, parsed);
        Event first = parsed.getEventList().get(0);
        assertEquals(1L << 40, first.getValueFieldMap().get("large").getLongValue());
        assertEquals(ValueField.FieldTypeCase.FIELDINTEGER, first.getValueFieldMap().get("zero").getFieldTypeCase());
        assertEquals(42L, first.getEventExt().getUuid().getLeastSignificantBits());
        assertEquals(Arrays.asList(53L, 853L), first.getValueFieldMap().get("counts").getNumberList().getValueList());
        // printed, every field by its name, and read back from the print
        String printed = events.toString();
        // The message's toString is the text format, which names fields by their proto names in
        // snake case.
        assertTrue(printed, printed.contains("event_name: \"launch\"") && printed.contains("deprecated_binary: \"xy\""));
        // The printed text must parse back into an equal message.
        assertEquals(events, TextFormat.parse(printed, Events.class));
    }

    @Test
    public void bytesWrittenFromTheDescriptorParseIntoTheClasses() throws Exception {
        Descriptors.FileDescriptor file = EventMessage.getDescriptor();
        Descriptors.Descriptor event = file.findMessageTypeByName("Event");
        Descriptors.Descriptor valueField = file.findMessageTypeByName("ValueField");
        Descriptors.Descriptor numbers = file.findMessageTypeByName("NumberListWrapper");
        // Field 3 is a map, whose message type is the synthetic entry type with the key as field 1
        // and the value as field 2.
        Descriptors.Descriptor entry = event.findFieldByNumber(3).getMessageType();
        Descriptors.Descriptor entity = file.findMessageTypeByName("EntityExtension");
        DynamicMessage list = DynamicMessage.newBuilder(numbers)
                .addRepeatedField(numbers.findFieldByNumber(1), 7L).addRepeatedField(numbers.findFieldByNumber(1), -9L).build();
        DynamicMessage message = DynamicMessage.newBuilder(event)
                .setField(event.findFieldByNumber(1), "delete")
                .addRepeatedField(event.findFieldByNumber(3), DynamicMessage.newBuilder(entry)
                        .setField(entry.findFieldByNumber(1), "numbers")
                        .setField(entry.findFieldByNumber(2), DynamicMessage.newBuilder(valueField)
                                .setField(valueField.findFieldByNumber(22), list).build()).build())
                .setField(event.findFieldByNumber(11), DynamicMessage.newBuilder(entity)
                        .setField(entity.findFieldByNumber(1), file.findEnumTypeByName("OperationType").findValueByNumber(3)).build())
                .build();

        Event parsed = Event.parser().parseFrom(message.toByteArray());

        assertEquals(Arrays.asList(7L, -9L), parsed.getValueFieldMap().get("numbers").getNumberList().getValueList());
        assertEquals(EventMessage.OperationType.DELETE.getNumber(), parsed.getEntityExt().getOperationValue());
        // The generated classes must write the same bytes the descriptor wrote, field order
        // included.
        assertArrayEquals(message.toByteArray(), parsed.toByteArray());
        // A builder prints the same text as its message, and that text parses back to the parsed
        // event.
        assertEquals(parsed, TextFormat.parse(parsed.toBuilder().toString(), Event.class));
    }
}
