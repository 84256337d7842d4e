package proto.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.Timestamp;
import java.io.IOException;
import java.util.AbstractMap.SimpleImmutableEntry;
import org.junit.Test;

public class MapEntryTest {
    private static final ExtensionRegistryLite REGISTRY = ExtensionRegistryLite.getEmptyRegistry();
    private final MapEntry<String, Long> entry = MapEntry.newInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.INT64, 0L);

    private static <K, V> ByteString body(MapEntry<K, V> entry, K key, V value) throws IOException {
        ByteString.Output bytes = ByteString.newOutput();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        MapEntry.writeElement(out, entry.metadata, key, value);
        out.flush();
        return bytes.toByteString();
    }

    @Test
    public void writeFieldThenParseIntoFillsTheMapAndComputeSizeMatches() throws IOException {
        ByteString.Output bytes = ByteString.newOutput();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        entry.writeField(out, 3, "a", 1L);
        entry.writeField(out, 3, "b", 300L);
        out.flush();
        assertEquals(entry.computeSize(3, "a", 1L) + entry.computeSize(3, "b", 300L), bytes.size());

        MapFieldLite<String, Long> map = MapFieldLite.<String, Long>emptyMapField().mutableCopy();
        CodedInputStream in = bytes.toByteString().newCodedInput();
        // The length prefix keeps each entry from reading into the next one.
        while (in.readTag() == WireFormat.makeTag(3, 2)) {
            entry.parseInto(map, in, REGISTRY);
        }
        assertTrue(in.isAtEnd());
        assertEquals(Long.valueOf(1L), map.get("a"));
        assertEquals(Long.valueOf(300L), map.get("b"));
        assertEquals(2, map.size());
    }

    @Test
    public void parseEntryFromReadsWhatWriteElementWrote() throws IOException {
        assertEquals(new SimpleImmutableEntry<>("key", -5L), entry.parseEntryFrom(body(entry, "key", -5L), REGISTRY));
    }

    @Test
    public void messageAndEnumValuesRoundTrip() throws IOException {
        MapEntry<Integer, Timestamp> messages = MapEntry.newInstance(WireFormat.FieldType.INT32, 0, WireFormat.FieldType.MESSAGE, Timestamp.getDefaultInstance());
        Timestamp time = Timestamp.newBuilder().setSeconds(1234567L).setNanos(89).build();
        assertEquals(new SimpleImmutableEntry<>(7, time), messages.parseEntryFrom(body(messages, 7, time), REGISTRY));

        MapEntry<String, Integer> enums = MapEntry.newInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.ENUM, 0);
        assertEquals(new SimpleImmutableEntry<>("e", 3), enums.parseEntryFrom(body(enums, "e", 3), REGISTRY));
    }

    @Test
    public void missingKeyOrValueYieldsTheDefaults() throws IOException {
        MapEntry<String, Long> defaults = MapEntry.newInstance(WireFormat.FieldType.STRING, "none", WireFormat.FieldType.INT64, 9L);
        assertEquals(new SimpleImmutableEntry<>("none", 7L), defaults.parseEntryFrom(ByteString.copyFrom(new byte[] {0x10, 7}), REGISTRY));
        assertEquals(new SimpleImmutableEntry<>("k", 9L), defaults.parseEntryFrom(ByteString.copyFromUtf8("\n\u0001k"), REGISTRY));
        assertEquals(new SimpleImmutableEntry<>("none", 9L), defaults.parseEntryFrom(ByteString.EMPTY, REGISTRY));
    }

    @Test
    public void unknownFieldIsSkipped() throws IOException {
        // Field 3 (varint 5) before key "k" and value 7.
        byte[] withUnknown = {0x18, 5, 0x0A, 1, 'k', 0x10, 7};
        assertEquals(new SimpleImmutableEntry<>("k", 7L), entry.parseEntryFrom(ByteString.copyFrom(withUnknown), REGISTRY));

        byte[] prefixed = new byte[withUnknown.length + 1];
        prefixed[0] = (byte) withUnknown.length;
        System.arraycopy(withUnknown, 0, prefixed, 1, withUnknown.length);
        MapFieldLite<String, Long> map = MapFieldLite.<String, Long>emptyMapField().mutableCopy();
        entry.parseInto(map, CodedInputStream.newInstance(prefixed), REGISTRY);
        assertEquals(Long.valueOf(7L), map.get("k"));
        assertEquals(1, map.size());
    }

    @Test
    public void groupTypeIsRefused() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> MapEntry.readField(CodedInputStream.newInstance(new byte[0]), REGISTRY, WireFormat.FieldType.GROUP, null));
        assertEquals("Groups are not allowed in maps.", e.getMessage());
    }
}
