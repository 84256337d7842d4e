package proto.lite;

/**
 * Wire types and field types of the protobuf encoding, as far as map entries use them.
 */
public final class WireFormat {
    /**
     * These values are fixed by the protobuf encoding and must not be renumbered.
     */
    private static final int WIRETYPE_VARINT = 0;
    private static final int WIRETYPE_FIXED64 = 1;
    private static final int WIRETYPE_LENGTH_DELIMITED = 2;
    private static final int WIRETYPE_START_GROUP = 3;
    private static final int WIRETYPE_FIXED32 = 5;

    /**
     * Field types in protobuf's order.
     */
    public enum FieldType {
        DOUBLE(WIRETYPE_FIXED64),
        FLOAT(WIRETYPE_FIXED32),
        INT64(WIRETYPE_VARINT),
        UINT64(WIRETYPE_VARINT),
        INT32(WIRETYPE_VARINT),
        FIXED64(WIRETYPE_FIXED64),
        FIXED32(WIRETYPE_FIXED32),
        BOOL(WIRETYPE_VARINT),
        STRING(WIRETYPE_LENGTH_DELIMITED),
        GROUP(WIRETYPE_START_GROUP),
        MESSAGE(WIRETYPE_LENGTH_DELIMITED),
        BYTES(WIRETYPE_LENGTH_DELIMITED),
        UINT32(WIRETYPE_VARINT),
        ENUM(WIRETYPE_VARINT),
        SFIXED32(WIRETYPE_FIXED32),
        SFIXED64(WIRETYPE_FIXED64),
        SINT32(WIRETYPE_VARINT),
        SINT64(WIRETYPE_VARINT);

        private final int wireType;

        FieldType(int wireType) {
            this.wireType = wireType;
        }

        public int getWireType() {
            return this.wireType;
        }
    }

    /**
     * The field number goes in the high bits and the wire type in the low three.
     */
    static int makeTag(int fieldNumber, int wireType) {
        // For example, field 1 as length-delimited gives (1 << 3) | 2 = 10. wireType must fit in 3
        // bits, or it spills into the field number. Field numbers above 2^29 - 1 lose their high
        // bits to the shift.
        return (fieldNumber << 3) | wireType;
    }
}
