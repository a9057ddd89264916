/*
 * Streams a JSON byte array through a Jackson parser and replays its structure as callbacks on a
 * ValueSink: begin and end for each object and array, and a scalar call for each leaf value. The
 * public entry points wrap the root type in a NamedBinder or a MultiBinder, run the walk through
 * bindInto, and read the result back from that sink. The walk is recursive: readObjectValue,
 * readObjectFields, readFieldValue and readArrayValue call each other and share only the parser's
 * current-token position. A sink can decline a subtree, which is then skipped, or reject a value,
 * which throws UnmatchedException and ends the whole walk early. Parse-error messages are built
 * from a small string table that the static initializer unpacks once and decodeString decodes
 * lazily into a cache.
 */
package com.app.feedback;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/** Binds a JSON document to one or more {@link ValueType} models and returns the decoded value. */
final class JsonBinder {

    /**
     * Table of message entries after the static initializer's first XOR pass; decodeString applies
     * a second, per-entry decoding to an entry before it is used.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache parallel to encodedStrings: slot i stays null until decodeString first
     * decodes entry i, and is then reused on every later call.
     */
    private static final String[] decodedStrings;

    // Unpacks the encoded message table; each chunk is XOR-decoded with a rotating key.
    static {
        // Receives the unpacked chunks in order; count is the next free slot, so the n-th chunk
        // read lands in decoded[n-1].
        String[] decoded = new String[2];
        int count = 0;
        // The packed source is a run of chunks, each followed by one char that gives the length of
        // the next chunk; only the first chunk's length is fixed in code.
        String packed = "";
        int packedLength = ""
                .length();
        // The first chunk is 17 chars long; every later length is read from the packed data
        // itself.
        char chunkLength = '\u0011';
        // Starting at -1 lets the increment at the top of the loop step past each length char.
        // Trace: the first chunk covers 0..16, offset then becomes 17 and the length L is read
        // from index 17, the next pass moves offset to 18, and the second chunk covers 18..18+L-1.
        int offset = -1;
        while (true) {
            offset++;
            // Each chunk is copied into a fresh array, so the XOR pass below never alters the
            // packed source.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                // The mask cycles through seven values by position, so position 7 reuses position
                // 0's value and position 8 reuses position 1's.
                switch (pos % 7) {
                    case 0:
                        key = 92;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 57;
                        break;
                    case 4:
                        key = 115;
                        break;
                    case 5:
                        key = 64;
                        break;
                    default:
                        key = 49;
                        break;
                }
                // The mask applied is 65 XOR the selected key rather than the key alone; for
                // position 0, 65 ^ 92 gives 29.
                chars[pos] = (char) (chars[pos] ^ (65 ^ key));
                pos++;
            } while (pos < chars.length);
            // Interning makes every later use of this entry share one String instance.
            decoded[count++] = new String(chars).intern();
            // offset now points at the length char that follows the chunk; reading it is allowed
            // only while that index is still inside the packed data, otherwise the loop ends.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        // Published only after every chunk has been unpacked, so decodeString never sees a partly
        // filled table.
        encodedStrings = decoded;
        // The cache has as many slots as the unpacked table, and decodeString indexes both arrays
        // with the same index.
        decodedStrings = new String[2];
    }

    /** Binds the document through a {@link NamedBinder} without a label. */
    public static Object bind(byte[] json, ValueType rootType) throws Throwable {
        // A null label is passed through unchanged; any handling of it happens inside NamedBinder.
        return bindRoot(json, rootType, null);
    }

    /** Binds the document through a {@link NamedBinder} with the given label. */
    public static Object bindRoot(byte[] json, ValueType rootType, String label) throws Throwable {
        // The NamedBinder gathers the decoded value as the walk reports events to it; bindInto
        // returns this same instance, and its value field is then read.
        NamedBinder binder = new NamedBinder(label, rootType);
        // If the document did not match, bindInto still returns the binder, so this returns
        // whatever the binder holds after the interrupted walk.
        return bindInto(json, binder).value;
    }

    /** Binds the document through a {@link MultiBinder} over the given types. */
    public static Object bindMany(byte[] json, ValueType label, ValueType... candidates)
            throws Throwable {
        // The candidate types go first and the type passed as label goes second in the MultiBinder
        // constructor; keep this order when changing the signature.
        MultiBinder binder = new MultiBinder(candidates, label);
        // The result comes from value() on the binder after the walk, whether the walk finished or
        // was stopped by UnmatchedException.
        return bindInto(json, binder).value();
    }

    /** Drives parsing of the document and feeds events into {@code sink}. */
    public static <T extends ValueSink> T bindInto(byte[] json, T sink) throws Throwable {
        // Try-with-resources closes the parser on every exit path, including an early
        // UnmatchedException. The parser reads only from the given array.
        try (JsonParser parser = new JsonFactory().createParser(json)) {
            // An empty input gives no first token, so no callback reaches the sink and it is
            // returned unchanged.
            if (parser.nextToken() != null) {
                // The root is read as an object with no field name, so a document whose first
                // token is an array or a scalar fails in readObjectValue with an unexpected-token
                // error.
                readObjectValue(null, parser, sink);
            }
        } catch (UnmatchedException ignored) {
            // The document did not match; return the sink as it is.
        }
        return sink;
    }

    /**
     * Expects the current token to be START_OBJECT and leaves the parser on the token just after
     * the matching END_OBJECT. The other read methods keep the same contract, so the recursion
     * needs no extra position bookkeeping.
     */
    private static void readObjectValue(String fieldName, JsonParser parser, ValueSink sink)
            throws IOException {
        JsonToken token = parser.currentToken();
        if (token != JsonToken.START_OBJECT) {
            // throwUnexpectedToken always throws, so the code below runs only when the token
            // really is START_OBJECT.
            throwUnexpectedToken(token);
        }
        // The sink decides whether to take this object. On true the parser moves to the first
        // field name or to END_OBJECT for {}, and the fields are fed in one by one.
        if (sink.beginObject(fieldName)) {
            parser.nextToken();
            readObjectFields(parser, sink);
        } else {
            // The sink declined this object; discard its contents without disturbing the rest of the document.
            parser.skipChildren();
        }
        // Both branches must finish on END_OBJECT: readObjectFields returns on an end token, and
        // skipChildren stops on the matching close. If the fields loop stopped on END_ARRAY
        // instead, this check raises an unexpected-token error.
        token = parser.currentToken();
        if (token != JsonToken.END_OBJECT) {
            throwUnexpectedToken(token);
        }
        // The sink gets one last chance to reject the finished object; a false result ends the
        // whole walk through UnmatchedException, which bindInto catches.
        if (!sink.endObject(fieldName)) {
            throw new UnmatchedException();
        }
        // Moves past END_OBJECT so the caller's loop sees the next sibling field, the next array
        // element, or the parent's closing token.
        parser.nextToken();
    }

    /**
     * Runs with the parser at a field name or at a closing token, and returns with the closing
     * token still current so that the caller can check it and step past it.
     */
    private static void readObjectFields(JsonParser parser, ValueSink sink) throws IOException {
        while (true) {
            JsonToken token = parser.currentToken();
            // The name is read before advancing, because after nextToken the current token is the
            // field's value.
            if (token == JsonToken.FIELD_NAME) {
                String name = parser.getCurrentName();
                parser.nextToken();
                // readFieldValue leaves the parser just past the value, that is on the next
                // FIELD_NAME or on the closing token, so the loop needs no advance of its own.
                readFieldValue(name, parser, sink);
            } else if (token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY) {
                // Either end token stops the loop. The caller then checks which one it was.
                return;
            } else {
                // Any other token here, such as a bare value with no name, is reported as a parse
                // error.
                throwUnexpectedToken(token);
            }
        }
    }

    /**
     * Sends one value to the sink under fieldName, which is null for array elements. Scalars are
     * handled here; objects and arrays go to their own readers, which then consume the whole
     * subtree.
     */
    private static void readFieldValue(String fieldName, JsonParser parser, ValueSink sink)
            throws IOException {
        // Narrowed to its low 32 bits by the int cast below and passed with the two computed ints
        // to decodeString, which uses the three values to pick and decode the message entry.
        long key = 27375911126725L;
        JsonToken token = parser.currentToken();
        // Jackson counts strings, numbers, true, false and null as scalar tokens. All of them
        // reach the sink as text, so 42 arrives as "42" and null as "null".
        if (token.isScalarValue()) {
            // The parser advances only when the sink accepts the value; a rejected scalar ends the
            // walk with UnmatchedException before the position changes.
            if (sink.scalar(fieldName, parser.getText())) {
                parser.nextToken();
            } else {
                throw new UnmatchedException();
            }
        } else if (token == JsonToken.START_OBJECT) {
            // An object nested under a field or inside an array is read by the object reader, with
            // the field name as given, which is null for an array element.
            readObjectValue(fieldName, parser, sink);
        } else if (token == JsonToken.START_ARRAY) {
            readArrayValue(fieldName, parser, sink);
        } else {
            // Any other token, such as an end token where a value is expected, becomes a parse
            // error whose message is a decoded table entry followed by the token's enum name.
            throwParseError(decodeString(210367350 + (char) -21292, -210367350 + -(char) -15270, (int) key)
                    + token.name());
        }
    }

    /**
     * Mirrors readObjectValue for arrays: it must start on START_ARRAY and finishes on the token
     * after the matching END_ARRAY.
     */
    private static void readArrayValue(String fieldName, JsonParser parser, ValueSink sink)
            throws IOException {
        JsonToken token = parser.currentToken();
        if (token != JsonToken.START_ARRAY) {
            throwUnexpectedToken(token);
        }
        // If the sink accepts the array, the parser steps to the first element, or straight to
        // END_ARRAY for [].
        if (sink.beginArray(fieldName)) {
            parser.nextToken();
            // Each element is read with a null field name. The readers leave the parser just past
            // each element, so the loop condition always sees the next element or the closing
            // bracket.
            while (parser.currentToken() != JsonToken.END_ARRAY) {
                readFieldValue(null, parser, sink);
            }
        } else {
            // The sink declined this array; discard its contents without disturbing the rest of the document.
            parser.skipChildren();
        }
        // Reached with END_ARRAY current after both the element loop and skipChildren; the check
        // covers the skip path and any readers whose position drifts.
        token = parser.currentToken();
        if (token != JsonToken.END_ARRAY) {
            throwUnexpectedToken(token);
        }
        // As with objects, a false result from endArray ends the whole walk rather than only this
        // array.
        if (!sink.endArray(fieldName)) {
            throw new UnmatchedException();
        }
        // Steps past END_ARRAY so the enclosing reader continues with the next token.
        parser.nextToken();
    }

    /**
     * Builds the message from one decoded table entry followed by the enum name of the offending
     * token, then throws.
     */
    private static void throwUnexpectedToken(JsonToken token) throws IOException {
        // The long constant is narrowed to an int before it reaches decodeString, just as in
        // readFieldValue, so only its low 32 bits count.
        long key = 63124905879116L;
        throwParseError(decodeString(-1771542120 - -5930, 1771542120 - 7796, (int) key) + token.name());
    }

    /**
     * Never returns normally; every path that calls it stops at this throw, even though the
     * callers go on to code after the call.
     */
    private static void throwParseError(String message) throws IOException {
        throw new ParseException(message);
    }

    /** Decodes the table entry selected by {@code slot} and {@code key}, caching the result. */
    private static String decodeString(int slot, int seed, int key) {
        // Only the low 16 bits of slot ^ key ^ 0xffffe68f are kept. For example, if that XOR came
        // to 0x00010001, the mask leaves index 1. The result must be a valid index into both
        // tables.
        int index = (slot ^ key ^ 0xffffe68f) & 0xffff;
        // The first call for an index decodes and stores the entry; later calls go straight to the
        // cache read at the end.
        if (decodedStrings[index] == null) {
            // Works on a copy of the entry's chars, so the unpacked table stays as it was and can
            // be decoded again if the cache slot is empty.
            char[] chars = encodedStrings[index].toCharArray();
            int base;
            // Only the low 8 bits of the entry's first char select the base, so there are 256
            // possible selectors; the default branch covers selector 255.
            switch (chars[0] & 0xff) {
                case 0:
                    base = 40;
                    break;
                case 1:
                    base = 202;
                    break;
                case 2:
                    base = 60;
                    break;
                case 3:
                    base = 190;
                    break;
                case 4:
                    base = 33;
                    break;
                case 5:
                    base = 245;
                    break;
                case 6:
                    base = 5;
                    break;
                case 7:
                    base = 123;
                    break;
                case 8:
                    base = 142;
                    break;
                case 9:
                    base = 87;
                    break;
                case 10:
                    base = 155;
                    break;
                case 11:
                    base = 144;
                    break;
                case 12:
                    base = 197;
                    break;
                case 13:
                    base = 59;
                    break;
                case 14:
                    base = 109;
                    break;
                case 15:
                    base = 180;
                    break;
                case 16:
                    base = 66;
                    break;
                case 17:
                    base = 34;
                    break;
                case 18:
                    base = 17;
                    break;
                case 19:
                    base = 77;
                    break;
                case 20:
                    base = 181;
                    break;
                case 21:
                    base = 65;
                    break;
                case 22:
                    base = 53;
                    break;
                case 23:
                    base = 90;
                    break;
                case 24:
                    base = 43;
                    break;
                case 25:
                    base = 47;
                    break;
                case 26:
                    base = 102;
                    break;
                case 27:
                    base = 63;
                    break;
                case 28:
                    base = 54;
                    break;
                case 29:
                    base = 69;
                    break;
                case 30:
                    base = 70;
                    break;
                case 31:
                    base = 229;
                    break;
                case 32:
                    base = 26;
                    break;
                case 33:
                    base = 170;
                    break;
                case 34:
                    base = 61;
                    break;
                case 35:
                    base = 30;
                    break;
                case 36:
                    base = 231;
                    break;
                case 37:
                    base = 129;
                    break;
                case 38:
                    base = 51;
                    break;
                case 39:
                    base = 251;
                    break;
                case 40:
                    base = 243;
                    break;
                case 41:
                    base = 55;
                    break;
                case 42:
                    base = 167;
                    break;
                case 43:
                    base = 226;
                    break;
                case 44:
                    base = 210;
                    break;
                case 45:
                    base = 139;
                    break;
                case 46:
                    base = 64;
                    break;
                case 47:
                    base = 255;
                    break;
                case 48:
                    base = 200;
                    break;
                case 49:
                    base = 115;
                    break;
                case 50:
                    base = 86;
                    break;
                case 51:
                    base = 183;
                    break;
                case 52:
                    base = 27;
                    break;
                case 53:
                    base = 76;
                    break;
                case 54:
                    base = 134;
                    break;
                case 55:
                    base = 100;
                    break;
                case 56:
                    base = 230;
                    break;
                case 57:
                    base = 68;
                    break;
                case 58:
                    base = 249;
                    break;
                case 59:
                    base = 83;
                    break;
                case 60:
                    base = 125;
                    break;
                case 61:
                    base = 122;
                    break;
                case 62:
                    base = 16;
                    break;
                case 63:
                    base = 118;
                    break;
                case 64:
                    base = 160;
                    break;
                case 65:
                    base = 148;
                    break;
                case 66:
                    base = 204;
                    break;
                case 67:
                    base = 222;
                    break;
                case 68:
                    base = 31;
                    break;
                case 69:
                    base = 7;
                    break;
                case 70:
                    base = 52;
                    break;
                case 71:
                    base = 219;
                    break;
                case 72:
                    base = 158;
                    break;
                case 73:
                    base = 127;
                    break;
                case 74:
                    base = 29;
                    break;
                case 75:
                    base = 38;
                    break;
                case 76:
                    base = 14;
                    break;
                case 77:
                    base = 141;
                    break;
                case 78:
                    base = 247;
                    break;
                case 79:
                    base = 73;
                    break;
                case 80:
                    base = 194;
                    break;
                case 81:
                    base = 154;
                    break;
                case 82:
                    base = 212;
                    break;
                case 83:
                    base = 171;
                    break;
                case 84:
                    base = 250;
                    break;
                case 85:
                    base = 82;
                    break;
                case 86:
                    base = 227;
                    break;
                case 87:
                    base = 225;
                    break;
                case 88:
                    base = 235;
                    break;
                case 89:
                    base = 147;
                    break;
                case 90:
                    base = 179;
                    break;
                case 91:
                    base = 103;
                    break;
                case 92:
                    base = 111;
                    break;
                case 93:
                    base = 46;
                    break;
                case 94:
                    base = 157;
                    break;
                case 95:
                    base = 214;
                    break;
                case 96:
                    base = 213;
                    break;
                case 97:
                    base = 137;
                    break;
                case 98:
                    base = 215;
                    break;
                case 99:
                    base = 78;
                    break;
                case 100:
                    base = 242;
                    break;
                case 101:
                    base = 88;
                    break;
                case 102:
                    base = 0;
                    break;
                case 103:
                    base = 195;
                    break;
                case 104:
                    base = 220;
                    break;
                case 105:
                    base = 105;
                    break;
                case 106:
                    base = 184;
                    break;
                case 107:
                    base = 201;
                    break;
                case 108:
                    base = 75;
                    break;
                case 109:
                    base = 91;
                    break;
                case 110:
                    base = 140;
                    break;
                case 111:
                    base = 50;
                    break;
                case 112:
                    base = 37;
                    break;
                case 113:
                    base = 216;
                    break;
                case 114:
                    base = 224;
                    break;
                case 115:
                    base = 173;
                    break;
                case 116:
                    base = 49;
                    break;
                case 117:
                    base = 128;
                    break;
                case 118:
                    base = 131;
                    break;
                case 119:
                    base = 110;
                    break;
                case 120:
                    base = 113;
                    break;
                case 121:
                    base = 248;
                    break;
                case 122:
                    base = 117;
                    break;
                case 123:
                    base = 135;
                    break;
                case 124:
                    base = 223;
                    break;
                case 125:
                    base = 253;
                    break;
                case 126:
                    base = 221;
                    break;
                case 127:
                    base = 234;
                    break;
                case 128:
                    base = 228;
                    break;
                case 129:
                    base = 20;
                    break;
                case 130:
                    base = 35;
                    break;
                case 131:
                    base = 164;
                    break;
                case 132:
                    base = 152;
                    break;
                case 133:
                    base = 209;
                    break;
                case 134:
                    base = 114;
                    break;
                case 135:
                    base = 244;
                    break;
                case 136:
                    base = 96;
                    break;
                case 137:
                    base = 136;
                    break;
                case 138:
                    base = 161;
                    break;
                case 139:
                    base = 44;
                    break;
                case 140:
                    base = 89;
                    break;
                case 141:
                    base = 196;
                    break;
                case 142:
                    base = 12;
                    break;
                case 143:
                    base = 92;
                    break;
                case 144:
                    base = 99;
                    break;
                case 145:
                    base = 56;
                    break;
                case 146:
                    base = 101;
                    break;
                case 147:
                    base = 218;
                    break;
                case 148:
                    base = 132;
                    break;
                case 149:
                    base = 172;
                    break;
                case 150:
                    base = 192;
                    break;
                case 151:
                    base = 62;
                    break;
                case 152:
                    base = 108;
                    break;
                case 153:
                    base = 2;
                    break;
                case 154:
                    base = 185;
                    break;
                case 155:
                    base = 159;
                    break;
                case 156:
                    base = 42;
                    break;
                case 157:
                    base = 189;
                    break;
                case 158:
                    base = 97;
                    break;
                case 159:
                    base = 119;
                    break;
                case 160:
                    base = 188;
                    break;
                case 161:
                    base = 19;
                    break;
                case 162:
                    base = 246;
                    break;
                case 163:
                    base = 48;
                    break;
                case 164:
                    base = 206;
                    break;
                case 165:
                    base = 208;
                    break;
                case 166:
                    base = 205;
                    break;
                case 167:
                    base = 15;
                    break;
                case 168:
                    base = 138;
                    break;
                case 169:
                    base = 145;
                    break;
                case 170:
                    base = 146;
                    break;
                case 171:
                    base = 237;
                    break;
                case 172:
                    base = 120;
                    break;
                case 173:
                    base = 193;
                    break;
                case 174:
                    base = 126;
                    break;
                case 175:
                    base = 187;
                    break;
                case 176:
                    base = 177;
                    break;
                case 177:
                    base = 124;
                    break;
                case 178:
                    base = 150;
                    break;
                case 179:
                    base = 116;
                    break;
                case 180:
                    base = 4;
                    break;
                case 181:
                    base = 156;
                    break;
                case 182:
                    base = 236;
                    break;
                case 183:
                    base = 233;
                    break;
                case 184:
                    base = 240;
                    break;
                case 185:
                    base = 211;
                    break;
                case 186:
                    base = 18;
                    break;
                case 187:
                    base = 241;
                    break;
                case 188:
                    base = 58;
                    break;
                case 189:
                    base = 21;
                    break;
                case 190:
                    base = 165;
                    break;
                case 191:
                    base = 238;
                    break;
                case 192:
                    base = 198;
                    break;
                case 193:
                    base = 199;
                    break;
                case 194:
                    base = 217;
                    break;
                case 195:
                    base = 23;
                    break;
                case 196:
                    base = 203;
                    break;
                case 197:
                    base = 22;
                    break;
                case 198:
                    base = 28;
                    break;
                case 199:
                    base = 94;
                    break;
                case 200:
                    base = 130;
                    break;
                case 201:
                    base = 25;
                    break;
                case 202:
                    base = 207;
                    break;
                case 203:
                    base = 162;
                    break;
                case 204:
                    base = 41;
                    break;
                case 205:
                    base = 178;
                    break;
                case 206:
                    base = 98;
                    break;
                case 207:
                    base = 13;
                    break;
                case 208:
                    base = 153;
                    break;
                case 209:
                    base = 84;
                    break;
                case 210:
                    base = 107;
                    break;
                case 211:
                    base = 72;
                    break;
                case 212:
                    base = 151;
                    break;
                case 213:
                    base = 121;
                    break;
                case 214:
                    base = 6;
                    break;
                case 215:
                    base = 11;
                    break;
                case 216:
                    base = 74;
                    break;
                case 217:
                    base = 232;
                    break;
                case 218:
                    base = 39;
                    break;
                case 219:
                    base = 85;
                    break;
                case 220:
                    base = 1;
                    break;
                case 221:
                    base = 166;
                    break;
                case 222:
                    base = 79;
                    break;
                case 223:
                    base = 143;
                    break;
                case 224:
                    base = 32;
                    break;
                case 225:
                    base = 239;
                    break;
                case 226:
                    base = 191;
                    break;
                case 227:
                    base = 95;
                    break;
                case 228:
                    base = 45;
                    break;
                case 229:
                    base = 93;
                    break;
                case 230:
                    base = 36;
                    break;
                case 231:
                    base = 10;
                    break;
                case 232:
                    base = 182;
                    break;
                case 233:
                    base = 9;
                    break;
                case 234:
                    base = 3;
                    break;
                case 235:
                    base = 106;
                    break;
                case 236:
                    base = 133;
                    break;
                case 237:
                    base = 163;
                    break;
                case 238:
                    base = 24;
                    break;
                case 239:
                    base = 174;
                    break;
                case 240:
                    base = 57;
                    break;
                case 241:
                    base = 254;
                    break;
                case 242:
                    base = 149;
                    break;
                case 243:
                    base = 71;
                    break;
                case 244:
                    base = 112;
                    break;
                case 245:
                    base = 168;
                    break;
                case 246:
                    base = 175;
                    break;
                case 247:
                    base = 176;
                    break;
                case 248:
                    base = 104;
                    break;
                case 249:
                    base = 252;
                    break;
                case 250:
                    base = 186;
                    break;
                case 251:
                    base = 80;
                    break;
                case 252:
                    base = 169;
                    break;
                case 253:
                    base = 8;
                    break;
                case 254:
                    base = 81;
                    break;
                default:
                    base = 67;
                    break;
            }
            // The seed and key together supply the two starting keys: the low byte for even
            // positions and the second byte for odd positions. Higher bits of mixed are ignored.
            int mixed = seed ^ key;
            // Subtracting the base can go negative, and the fix below wraps the result back into
            // 0..255. For example, a low byte of 10 with a base of 30 gives -20, which becomes
            // 236.
            int evenKey = (mixed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The mask to 16 bits and the shift by 8 isolate the second byte of mixed, which is
            // then reduced by the same base and wrapped the same way as the even key.
            int oddKey = ((mixed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each use their own key, rotated and chained on the decoded char.
            for (int pos = 0; pos < chars.length; pos++) {
                // Even and odd positions run as two separate chains, so each key is updated only
                // from the chars at its own positions.
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    // The key is rotated right by 3 within 8 bits and then XORed with the char
                    // just decoded. For example, with key 1 and decoded char 65, the rotation
                    // gives 32 and 32 ^ 65 gives 97. The final mask keeps only the char's low byte
                    // in the key.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    // Same update as the even chain, so each decoded char depends on every earlier
                    // char in its chain; the chars must be decoded in order from position 0.
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // Interned before caching, so every caller of this index gets the same String
            // instance.
            decodedStrings[index] = new String(chars).intern();
        }
        // Returns the cached entry, whether it was decoded on this call or on an earlier one.
        return decodedStrings[index];
    }
}
