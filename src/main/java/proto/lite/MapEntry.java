/*
 * Encodes and decodes one protobuf map entry, a nested message with the key in field 1 and the
 * value in field 2. EntryMetadata carries the wire types and the default key and value that both
 * parsers start from, so an entry missing either field still yields a complete pair. computeSize
 * and writeField frame an entry as a length-delimited field of the enclosing message, and
 * parseInto reads that framing back and stores the pair in a MapFieldLite. parseEntry and
 * parseEntryFrom read an unframed entry and return it.
 */
package proto.lite;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MapFieldLite;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Map;

public class MapEntry<K, V> {
    public static final int KEY_FIELD_NUMBER = 1;
    public static final int VALUE_FIELD_NUMBER = 2;
    public final EntryMetadata<K, V> metadata;
    public final K key;
    public final V value;

    public static class EntryMetadata<K, V> {
        public final WireFormat.FieldType keyType;
        public final K defaultKey;
        public final WireFormat.FieldType valueType;
        public final V defaultValue;

        public EntryMetadata(WireFormat.FieldType keyType, K defaultKey, WireFormat.FieldType valueType, V defaultValue) {
            this.keyType = keyType;
            this.defaultKey = defaultKey;
            this.valueType = valueType;
            this.defaultValue = defaultValue;
        }
    }

    /**
     * The given key and value also become the defaults in the new metadata.
     */
    public MapEntry(WireFormat.FieldType keyType, K key, WireFormat.FieldType valueType, V value) {
        this.metadata = new EntryMetadata<>(keyType, key, valueType, value);
        this.key = key;
        this.value = value;
    }

    public MapEntry(EntryMetadata<K, V> entryMetadata, K key, V value) {
        this.metadata = entryMetadata;
        this.key = key;
        this.value = value;
    }

    public static <K, V> int computeElementSize(EntryMetadata<K, V> entryMetadata, K key, V value) {
        // Both fields are always counted, even when they equal their defaults, to match
        // writeElement, which always writes both.
        return FieldSet.computeFieldSize(entryMetadata.keyType, KEY_FIELD_NUMBER, key) + FieldSet.computeFieldSize(entryMetadata.valueType, VALUE_FIELD_NUMBER, value);
    }

    public static <T> T readField(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite, WireFormat.FieldType fieldType, T value) throws IOException {
        if (fieldType == WireFormat.FieldType.GROUP) {
            throw new RuntimeException("Groups are not allowed in maps.");
        } else if (fieldType != WireFormat.FieldType.MESSAGE) {
            if (fieldType != WireFormat.FieldType.ENUM) {
                return (T) FieldSet.readPrimitiveField(codedInputStream, fieldType, true);
            }
            return (T) Integer.valueOf(codedInputStream.readEnum());
        } else {
            // A message value is parsed by merging onto a builder made from the current value, so
            // a second value field in one entry merges into the first instead of replacing it.
            GeneratedMessageLite.Builder builder = ((GeneratedMessageLite) value).toBuilder();
            codedInputStream.readMessage(builder, extensionRegistryLite);
            return (T) builder.build();
        }
    }

    public static <K, V> Map.Entry<K, V> parseEntry(CodedInputStream codedInputStream, EntryMetadata<K, V> entryMetadata, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        K key = entryMetadata.defaultKey;
        V value = entryMetadata.defaultValue;
        while (true) {
            int readTag = codedInputStream.readTag();
            // Tag 0 means the input is used up; the pair read so far, or the defaults, is returned
            // as an immutable entry.
            if (readTag == 0) {
                return new AbstractMap.SimpleImmutableEntry<>(key, value);
            }
            // A tag matches only when both the field number and the expected wire type agree; a
            // key sent with another wire type is skipped as unknown, and a repeated key field
            // overwrites the earlier one.
            if (readTag == WireFormat.makeTag(KEY_FIELD_NUMBER, entryMetadata.keyType.getWireType())) {
                key = readField(codedInputStream, extensionRegistryLite, entryMetadata.keyType, key);
            } else if (readTag == WireFormat.makeTag(VALUE_FIELD_NUMBER, entryMetadata.valueType.getWireType())) {
                value = readField(codedInputStream, extensionRegistryLite, entryMetadata.valueType, value);
            } else if (!codedInputStream.skipField(readTag)) {
                return new AbstractMap.SimpleImmutableEntry<>(key, value);
            }
        }
    }

    public static <K, V> void writeElement(CodedOutputStream codedOutputStream, EntryMetadata<K, V> entryMetadata, K key, V value) throws IOException {
        FieldSet.writeField(codedOutputStream, entryMetadata.keyType, KEY_FIELD_NUMBER, key);
        FieldSet.writeField(codedOutputStream, entryMetadata.valueType, VALUE_FIELD_NUMBER, value);
    }

    public int computeSize(int fieldNumber, K key, V value) {
        int elementSize = computeElementSize(this.metadata, key, value);
        // Example: a 10-byte element under field number 1 costs 1 tag byte, 1 length byte and the
        // 10 bytes, so 12 in total.
        return CodedOutputStream.computeUInt32SizeNoTag(elementSize) + elementSize + CodedOutputStream.computeTagSize(fieldNumber);
    }

    public K getKey() {
        return this.key;
    }

    public Map.Entry<K, V> parseEntryFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return parseEntry(byteString.newCodedInput(), this.metadata, extensionRegistryLite);
    }

    public void parseInto(MapFieldLite<K, V> mapFieldLite, CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        // The length prefix bounds the reads, so readTag returns 0 at the end of the entry instead
        // of reading into the next field.
        int pushLimit = codedInputStream.pushLimit(codedInputStream.readRawVarint32());
        K key = this.metadata.defaultKey;
        V value = this.metadata.defaultValue;
        while (true) {
            int readTag = codedInputStream.readTag();
            if (readTag == 0) {
                break;
            } else if (readTag == WireFormat.makeTag(KEY_FIELD_NUMBER, this.metadata.keyType.getWireType())) {
                key = readField(codedInputStream, extensionRegistryLite, this.metadata.keyType, key);
            } else if (readTag == WireFormat.makeTag(VALUE_FIELD_NUMBER, this.metadata.valueType.getWireType())) {
                value = readField(codedInputStream, extensionRegistryLite, this.metadata.valueType, value);
            } else if (!codedInputStream.skipField(readTag)) {
                break;
            }
        }
        // Throws if the loop stopped on an end-group tag instead of at the limit; popLimit must
        // follow so the rest of the outer message is read under the previous limit again.
        codedInputStream.checkLastTagWas(0);
        codedInputStream.popLimit(pushLimit);
        // A key already present has its value replaced by this later entry.
        mapFieldLite.put(key, value);
    }

    public void writeField(CodedOutputStream codedOutputStream, int fieldNumber, K key, V value) throws IOException {
        // Wire type 2 marks a length-delimited field; the length written here must be the same
        // computeElementSize value that writeElement then fills.
        codedOutputStream.writeTag(fieldNumber, 2);
        codedOutputStream.writeUInt32NoTag(computeElementSize(this.metadata, key, value));
        writeElement(codedOutputStream, this.metadata, key, value);
    }

    public V getValue() {
        return this.value;
    }

    public static <K, V> MapEntry<K, V> newInstance(WireFormat.FieldType keyType, K key, WireFormat.FieldType valueType, V value) {
        return new MapEntry<>(keyType, key, valueType, value);
    }
}
