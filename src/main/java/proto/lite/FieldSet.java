/*
 * Maps each WireFormat.FieldType to the matching CodedOutputStream size and write calls and the
 * matching CodedInputStream read call. Each call casts the boxed value to the Java type that field
 * type uses. The three switches agree on those types: a Double for DOUBLE, a Float for FLOAT, a
 * Long for the 64-bit kinds, an Integer for the 32-bit kinds, and an Integer or EnumLite for ENUM.
 * So a value returned by readPrimitiveField can be passed back to computeFieldSize and writeField
 * under the same type.
 */
package proto.lite;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLite;
import java.io.IOException;

/**
 * Size, read and write of one field of a given field type, on top of the coded streams.
 */
final class FieldSet {

    /**
     * Tag and value together; a group counts its tag twice, for its start and end tags.
     */
    static int computeFieldSize(WireFormat.FieldType fieldType, int number, Object value) {
        // A value of the wrong boxed type throws ClassCastException, and a null numeric or boolean
        // value throws NullPointerException on unboxing. Example: INT32, number 1, value 150 gives
        // 3, one byte for tag 8 and two varint bytes. Value -1 gives 11, since a negative int32 is
        // sign-extended to a ten-byte varint, while SINT32 uses ZigZag and sizes -1 at 2.
        switch (fieldType) {
            case DOUBLE:
                return CodedOutputStream.computeDoubleSize(number, (Double) value);
            case FLOAT:
                return CodedOutputStream.computeFloatSize(number, (Float) value);
            case INT64:
                return CodedOutputStream.computeInt64Size(number, (Long) value);
            case UINT64:
                return CodedOutputStream.computeUInt64Size(number, (Long) value);
            case INT32:
                return CodedOutputStream.computeInt32Size(number, (Integer) value);
            case FIXED64:
                return CodedOutputStream.computeFixed64Size(number, (Long) value);
            case FIXED32:
                return CodedOutputStream.computeFixed32Size(number, (Integer) value);
            case BOOL:
                return CodedOutputStream.computeBoolSize(number, (Boolean) value);
            case STRING:
                return CodedOutputStream.computeStringSize(number, (String) value);
            case GROUP:
                return CodedOutputStream.computeGroupSize(number, (MessageLite) value);
            case MESSAGE:
                return CodedOutputStream.computeMessageSize(number, (MessageLite) value);
            case BYTES:
                return CodedOutputStream.computeBytesSize(number, (ByteString) value);
            case UINT32:
                return CodedOutputStream.computeUInt32Size(number, (Integer) value);
            case ENUM:
                // ENUM accepts either form, so callers need not unwrap an EnumLite before sizing
                // it.
                return CodedOutputStream.computeEnumSize(number, enumNumber(value));
            case SFIXED32:
                return CodedOutputStream.computeSFixed32Size(number, (Integer) value);
            case SFIXED64:
                return CodedOutputStream.computeSFixed64Size(number, (Long) value);
            case SINT32:
                return CodedOutputStream.computeSInt32Size(number, (Integer) value);
            case SINT64:
                return CodedOutputStream.computeSInt64Size(number, (Long) value);
            default:
                // Every FieldType constant has a case above, so this branch is reached only if a
                // constant is added to the enum.
                throw new IllegalArgumentException("Unknown field type: " + fieldType);
        }
    }

    /**
     * Reads one value of a scalar type, boxed; groups, messages and enums need more context and
     * are refused.
     */
    static Object readPrimitiveField(CodedInputStream input, WireFormat.FieldType fieldType, boolean checkUtf8) throws IOException {
        // Covers every FieldType except GROUP, MESSAGE and ENUM, which fall to the default and
        // throw. Unsigned types come back in signed boxes: a UINT32 of 4294967295 reads as Integer
        // -1, matching the Integer cast writeField uses for it.
        switch (fieldType) {
            case DOUBLE:
                return input.readDouble();
            case FLOAT:
                return input.readFloat();
            case INT64:
                return input.readInt64();
            case UINT64:
                return input.readUInt64();
            case INT32:
                return input.readInt32();
            case FIXED64:
                return input.readFixed64();
            case FIXED32:
                return input.readFixed32();
            case BOOL:
                return input.readBool();
            case STRING:
                // With checkUtf8 set, malformed UTF-8 fails the read with an
                // InvalidProtocolBufferException; readString decodes without that check.
                return checkUtf8 ? input.readStringRequireUtf8() : input.readString();
            case BYTES:
                return input.readBytes();
            case UINT32:
                return input.readUInt32();
            case SFIXED32:
                return input.readSFixed32();
            case SFIXED64:
                return input.readSFixed64();
            case SINT32:
                return input.readSInt32();
            case SINT64:
                return input.readSInt64();
            default:
                throw new IllegalArgumentException("Not a primitive field type: " + fieldType);
        }
    }

    /**
     * Writes the tag and then the value. computeFieldSize with the same arguments returns the
     * number of bytes this emits, and its casts are the same, so a value of the wrong type fails
     * here in the same way.
     */
    static void writeField(CodedOutputStream output, WireFormat.FieldType fieldType, int number, Object value) throws IOException {
        switch (fieldType) {
            case DOUBLE:
                output.writeDouble(number, (Double) value);
                break;
            case FLOAT:
                output.writeFloat(number, (Float) value);
                break;
            case INT64:
                output.writeInt64(number, (Long) value);
                break;
            case UINT64:
                output.writeUInt64(number, (Long) value);
                break;
            case INT32:
                output.writeInt32(number, (Integer) value);
                break;
            case FIXED64:
                output.writeFixed64(number, (Long) value);
                break;
            case FIXED32:
                output.writeFixed32(number, (Integer) value);
                break;
            case BOOL:
                output.writeBool(number, (Boolean) value);
                break;
            case STRING:
                output.writeString(number, (String) value);
                break;
            case GROUP:
                output.writeGroup(number, (MessageLite) value);
                break;
            case MESSAGE:
                output.writeMessage(number, (MessageLite) value);
                break;
            case BYTES:
                output.writeBytes(number, (ByteString) value);
                break;
            case UINT32:
                output.writeUInt32(number, (Integer) value);
                break;
            case ENUM:
                output.writeEnum(number, enumNumber(value));
                break;
            case SFIXED32:
                output.writeSFixed32(number, (Integer) value);
                break;
            case SFIXED64:
                output.writeSFixed64(number, (Long) value);
                break;
            case SINT32:
                output.writeSInt32(number, (Integer) value);
                break;
            case SINT64:
                output.writeSInt64(number, (Long) value);
                break;
            default:
                throw new IllegalArgumentException("Unknown field type: " + fieldType);
        }
    }

    /**
     * An enum value is either its Integer number, as MapEntry reads it, or an EnumLite.
     */
    private static int enumNumber(Object value) {
        // A null value fails the instanceof test and then throws NullPointerException when
        // unboxed; any other type throws ClassCastException.
        return value instanceof Internal.EnumLite ? ((Internal.EnumLite) value).getNumber() : (Integer) value;
    }
}
