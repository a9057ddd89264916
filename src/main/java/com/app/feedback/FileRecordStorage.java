package com.app.feedback;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.jetbrains.ls.responses.EncodedAsset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.StringTokenizer;

import com.app.license.core.ErrorContext;
import com.app.license.core.LicenseException;
import com.app.activation.model.ActivationFacade;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileRecordStorage implements RecordStorage {
    private static final Logger logger;
    private static final String keyC;
    private static final String keyI;
    private static final String keyP;
    @NotNull
    private final ErrorContext errorContext;
    private final Date validFrom;
    private final Date validUntil;
    private final String environmentValue;
    private final String inputPath;
    private final String outputPath;
    private static final String keyB;
    private static final String[] decodedStrings;
    private static final String[] decodedCache;

    // Builds the encoded string table read by decryptString, then resolves the constants.
    static {
        long seed = 22298610930518L;
        String[] table = new String[24];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int segmentLength = '\u0004';
        int position = -1;
        int key = 98;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int idx = 0;
            do {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 98;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                idx++;
            } while (idx < chars.length);
            table[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            data = "";
            dataLength = "".length();
            segmentLength = '\u0012';
            position = -1;
            key = 72;
        }
        decodedStrings = table;
        decodedCache = new String[24];
        keyC = decryptString(-859260681, -859263636, (int) seed);
        keyI = decryptString(-859260682, -859264230, (int) seed);
        keyP = decryptString(-859260683, -859271476, (int) seed);
        keyB = decryptString(-859260684, -859243260, (int) seed);
        logger = Logger.getInstance(decryptString(-859294920 - -(char) -31308, 859294920 - (char) -15499, (int) seed));
    }

    public FileRecordStorage(@NotNull final ErrorContext errorContext,
                             final Date validFrom,
                             final Date validUntil,
                             @Nullable final String environmentValue,
                             @NonNls final String inputPath,
                             @NonNls final String outputPath) {
        this.errorContext = errorContext;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
        this.environmentValue = environmentValue;
    }

    @Override
    public boolean fileExists() {
        return new File(this.outputPath).exists();
    }

    @Override
    public boolean deleteFile() {
        return FileUtil.delete(new File(this.outputPath));
    }

    @Override
    public void save(final ActivationFacade descriptor) throws CheckedFailure {
        long seed = 99543069993091L;
        boolean inverted = Flags.isInverted();
        try {
            try (final OutputStream stream = new BufferedOutputStream(new FileOutputStream(this.outputPath))) {
                // two marker bytes precede the text
                stream.write(255);
                stream.write(255);
                boolean matches = descriptor instanceof EapLicenseHolder;
                if (!inverted) {
                    if (matches) {
                        final String descriptorText = ((EapLicenseHolder) descriptor).getKey();
                        writeString(stream, decryptString(-1386982740 + -(char) -12426, -1386982740 + -(char) -15647, (int) seed) + descriptorText);
                        return;
                    }
                    matches = descriptor instanceof AssetRecord;
                    if (matches) {
                        writeString(stream, decryptString(-1386982740 + -(char) -12427, 1386982740 + (char) -22669, (int) seed));
                        final Object[] noArguments = ReflectionCalls.noArguments();
                        final Method factory = ReflectionCalls.resolveMethod(-6279880729591491973L, seed);
                        final Object encoder;
                        try {
                            encoder = factory.invoke(null, noArguments);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        final Object[] encodeArguments = ReflectionCalls.arguments(serializeAsset((AssetRecord) descriptor));
                        final Method encode = ReflectionCalls.resolveMethod(-6277503675986300331L, seed);
                        final String encoded;
                        try {
                            encoded = (String) encode.invoke(encoder, encodeArguments);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        writeString(stream, encoded);
                        return;
                    }
                    matches = descriptor instanceof AccountInfo;
                }
                if (matches) {
                    writeString(stream, decryptString(-1386982740 + -(char) -12424, -1386982740 + -(char) -12214, (int) seed));
                    writeString(stream, descriptor.getText());
                }
            }
        } catch (final Throwable e) {
            logger.info(decryptString(-1386982740 + -(char) -12425, -1386982740 + -(char) -13203, (int) seed) + e.getMessage());
            throw new StorageException(this, e);
        }
    }

    private static byte[] serializeAsset(final AssetRecord record) throws IOException {
        try {
            long seed = 52084673833907L;
            boolean active = Flags.isActive();
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (final DataOutputStream out = new DataOutputStream(buffer)) {
                out.writeUTF(record.getIdentifier());
                String description = record.getDescription();
                if (active) {
                    description = description != null ? description : "";
                }
                out.writeUTF(description);
                final EncodedAsset asset = record.getAsset();
                final Object[] noArguments = ReflectionCalls.noArguments();
                final Method method = ReflectionCalls.resolveMethod(7768842182778189840L, seed);
                String assetText;
                try {
                    assetText = (String) method.invoke(asset, noArguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (active) {
                    assetText = assetText != null ? assetText : "";
                }
                out.writeUTF(assetText);
            }
            return buffer.toByteArray();
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    @Nullable
    private ActivationFacade decodeRecord(final String content) {
        long seed = 128170246674672L;
        boolean active = Flags.isActive();
        boolean matches = content.startsWith(decryptString(-167376390 - -10567, 167376390 - 18897, (int) seed));
        if (active) {
            if (matches) {
                return loadBinaryRecord(content.substring(decryptString(-167376390 - -10567, 167376390 - 18897, (int) seed).length()), this.validFrom, this.validUntil);
            }
            matches = content.startsWith(decryptString(-167376390 - -10566, -167376390 - -17886, (int) seed));
        }
        if (matches) {
            return createEntry(content.substring(decryptString(-167376390 - -10566, -167376390 - -17886, (int) seed).length()), this.validFrom, this.validUntil);
        }
        return null;
    }

    // Writes each character as two bytes, low byte first.
    private static void writeString(final OutputStream stream, final String value) throws IOException {
        boolean inverted = Flags.isInverted();
        int i = 0;
        while (i < value.length()) {
            final char ch = value.charAt(i);
            final byte low = (byte) (ch & 255);
            final byte high = (byte) (ch >> 8 & 255);
            stream.write(low);
            stream.write(high);
            ++i;
            if (inverted) {
                break;
            }
        }
    }

    @Override
    @Nullable
    public ActivationFacade readRecord() {
        try {
            final String content = this.readFileContent();

            return this.decodeRecord(content);
        } catch (final FileNotFoundException e) {
        } catch (Throwable t) {
            logger.info(t.getMessage());
        }
        return null;
    }

    @Override
    @Nullable
    public EapLicenseHolder loadRecord() {
        long seed = 116269360613664L;
        boolean active = Flags.isActive();
        try {
            final String content = this.readFileContent();

            return parseTextRecord(content);
        } catch (IOException ignored) {
            // no stored file: fall back to the configured value, the environment, then a system property
            String property = this.environmentValue;
            if (active) {
                if (property == null || property.isEmpty()) {
                    property = EnvironmentUtil.getValue(decryptString(300936720 + 13443, -300936720 - 23398, (int) seed));
                }
                if (property == null || property.isEmpty()) {
                    property = System.getProperty(decryptString(300936720 + 13442, 300936720 + 24193, (int) seed), null);
                }
                if (property == null) {
                    return null;
                }
                property = property.trim();
                if (property.isEmpty()) {
                    return null;
                }
                final String value = StringUtil.toLowerCase(property);
                if (!value.startsWith(decryptString(300936720 + 13453, -300936720 - 20543, (int) seed))
                        && !value.startsWith(decryptString(300936720 + 13452, -300936720 - 6874, (int) seed))) {
                    return null;
                }
            }
            return EapLicenseHolder.fromKey(property);
        } catch (final Throwable e) {
            return null;
        }
    }

    @Nullable
    private static EapLicenseHolder parseTextRecord(final String recordContent) {
        try {
            long seed = 11002390010497L;
            boolean inverted = Flags.isInverted();
            final StringTokenizer tokenizer = new StringTokenizer(recordContent, decryptString(-1316204940 - -8906, 1316204940 + 15444, (int) seed));
            if (!inverted) {
                final Object[] checkArguments = ReflectionCalls.noArguments();
                final Method check = ReflectionCalls.resolveMethod(6548977469659761625L, seed);
                final boolean available;
                try {
                    available = (Boolean) check.invoke(tokenizer, checkArguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (!available) {
                    return null;
                }
            }
            final Object[] readArguments = ReflectionCalls.noArguments();
            final Method read = ReflectionCalls.resolveMethod(6549065078248146027L, seed);
            final String token;
            try {
                token = (String) read.invoke(tokenizer, readArguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (!inverted && token == null) {
                return null;
            }
            final String prefix = decryptString(-1316204940 - -8907, -1316204940 - 12617, (int) seed);
            if (!inverted && !token.startsWith(prefix)) {
                return null;
            }
            return EapLicenseHolder.fromKey(token.substring(prefix.length()));
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // Reads two-byte characters, low byte first, after two marker bytes.
    private String readFileContent() throws IOException {
        final boolean inverted = Flags.isInverted();
        try (final InputStream stream = new BufferedInputStream(new FileInputStream(this.inputPath))) {
            stream.read();
            stream.read();
            final StringBuilder builder = new StringBuilder();
            while (true) {
                final int low = stream.read();
                if (low == -1) {
                    break;
                }
                final int high = stream.read();
                if (inverted || high == -1) {
                    break;
                }
                builder.append((char) ((high << 8) + low));
            }
            return builder.toString();
        }
    }

    private LicenseRecord createEntry(final String code, final Date start, final Date close) {
        long seed = 65258375582475L;
        boolean inverted = Flags.isInverted();
        try {
            return new LicenseRecord(code, errorContext.getValue(), start, close);
        } catch (final LicenseException e) {
            final String originalCode = e.getCode();
            final StringBuilder message = new StringBuilder(e.getMessage());
            if (inverted) {
                return null;
            }
            if (originalCode != null) {
                message.append(decryptString(642505140 - 8450, 642505140 - 11431, (int) seed)).append(originalCode);
            }
            logger.info(message.toString());
            return null;
        }
    }

    private AssetRecord loadBinaryRecord(final String payload, final Date start, final Date close) {
        long seed = 55263197829599L;
        boolean active = Flags.isActive();
        try {
            final Object[] noArguments = ReflectionCalls.noArguments();
            final Method factory = ReflectionCalls.resolveMethod(-7384177960396845421L, seed);
            final Object decoder;
            try {
                decoder = factory.invoke(null, noArguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            final Object[] decodeArguments = ReflectionCalls.arguments(payload);
            final Method decode = ReflectionCalls.resolveMethod(-7368977272760417997L, seed);
            final byte[] data;
            try {
                data = (byte[]) decode.invoke(decoder, decodeArguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            try (final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
                final String identifier = in.readUTF();
                final String description = in.readUTF();
                final String assetText = in.readUTF();
                return AssetRecords.create(description, identifier, errorContext, start, close, new EncodedAsset(assetText));
            }
        } catch (final LicenseException e) {
            final String originalCode = e.getCode();
            final StringBuilder message = new StringBuilder(e.getMessage());
            if (!active) {
                return null;
            }
            if (originalCode != null) {
                message.append(decryptString(-146405190 - -(char) -22099, 146405190 - (char) -13037, (int) seed)).append(originalCode);
            }
            logger.info(message.toString());
        } catch (final Throwable t) {
            logger.info(decryptString(-146405190 - -(char) -22102, 146405190 - (char) -22149, (int) seed));
        }
        return null;
    }

    // Decodes and caches an entry of the string table.
    private static String decryptString(int m, int n, int s) {
        int i = (m ^ s ^ 0x2bb5) & 0xffff;
        if (decodedCache[i] == null) {
            char[] data = decodedStrings[i].toCharArray();
            int key;
            switch (data[0] & 0xff) {
                case 0: key = 27; break;
                case 1: key = 244; break;
                case 2: key = 226; break;
                case 3: key = 182; break;
                case 4: key = 55; break;
                case 5: key = 207; break;
                case 6: key = 88; break;
                case 7: key = 198; break;
                case 8: key = 34; break;
                case 9: key = 15; break;
                case 10: key = 66; break;
                case 11: key = 145; break;
                case 12: key = 4; break;
                case 13: key = 181; break;
                case 14: key = 194; break;
                case 15: key = 152; break;
                case 16: key = 80; break;
                case 17: key = 132; break;
                case 18: key = 100; break;
                case 19: key = 252; break;
                case 20: key = 122; break;
                case 21: key = 0; break;
                case 22: key = 171; break;
                case 23: key = 138; break;
                case 24: key = 71; break;
                case 25: key = 36; break;
                case 26: key = 25; break;
                case 27: key = 179; break;
                case 28: key = 251; break;
                case 29: key = 22; break;
                case 30: key = 184; break;
                case 31: key = 24; break;
                case 32: key = 238; break;
                case 33: key = 204; break;
                case 34: key = 106; break;
                case 35: key = 72; break;
                case 36: key = 18; break;
                case 37: key = 230; break;
                case 38: key = 42; break;
                case 39: key = 215; break;
                case 40: key = 111; break;
                case 41: key = 16; break;
                case 42: key = 12; break;
                case 43: key = 245; break;
                case 44: key = 49; break;
                case 45: key = 137; break;
                case 46: key = 105; break;
                case 47: key = 217; break;
                case 48: key = 70; break;
                case 49: key = 205; break;
                case 50: key = 108; break;
                case 51: key = 59; break;
                case 52: key = 94; break;
                case 53: key = 167; break;
                case 54: key = 134; break;
                case 55: key = 190; break;
                case 56: key = 75; break;
                case 57: key = 51; break;
                case 58: key = 97; break;
                case 59: key = 60; break;
                case 60: key = 91; break;
                case 61: key = 77; break;
                case 62: key = 208; break;
                case 63: key = 116; break;
                case 64: key = 227; break;
                case 65: key = 58; break;
                case 66: key = 129; break;
                case 67: key = 228; break;
                case 68: key = 78; break;
                case 69: key = 117; break;
                case 70: key = 82; break;
                case 71: key = 153; break;
                case 72: key = 172; break;
                case 73: key = 125; break;
                case 74: key = 30; break;
                case 75: key = 46; break;
                case 76: key = 92; break;
                case 77: key = 21; break;
                case 78: key = 96; break;
                case 79: key = 223; break;
                case 80: key = 118; break;
                case 81: key = 67; break;
                case 82: key = 79; break;
                case 83: key = 114; break;
                case 84: key = 173; break;
                case 85: key = 202; break;
                case 86: key = 247; break;
                case 87: key = 23; break;
                case 88: key = 231; break;
                case 89: key = 64; break;
                case 90: key = 157; break;
                case 91: key = 1; break;
                case 92: key = 166; break;
                case 93: key = 33; break;
                case 94: key = 98; break;
                case 95: key = 54; break;
                case 96: key = 113; break;
                case 97: key = 131; break;
                case 98: key = 242; break;
                case 99: key = 221; break;
                case 100: key = 206; break;
                case 101: key = 74; break;
                case 102: key = 192; break;
                case 103: key = 32; break;
                case 104: key = 38; break;
                case 105: key = 41; break;
                case 106: key = 168; break;
                case 107: key = 142; break;
                case 108: key = 136; break;
                case 109: key = 163; break;
                case 110: key = 53; break;
                case 111: key = 189; break;
                case 112: key = 155; break;
                case 113: key = 219; break;
                case 114: key = 68; break;
                case 115: key = 57; break;
                case 116: key = 13; break;
                case 117: key = 162; break;
                case 118: key = 216; break;
                case 119: key = 222; break;
                case 120: key = 31; break;
                case 121: key = 7; break;
                case 122: key = 101; break;
                case 123: key = 50; break;
                case 124: key = 73; break;
                case 125: key = 139; break;
                case 126: key = 119; break;
                case 127: key = 154; break;
                case 128: key = 214; break;
                case 129: key = 89; break;
                case 130: key = 151; break;
                case 131: key = 254; break;
                case 132: key = 69; break;
                case 133: key = 48; break;
                case 134: key = 19; break;
                case 135: key = 107; break;
                case 136: key = 174; break;
                case 137: key = 123; break;
                case 138: key = 201; break;
                case 139: key = 120; break;
                case 140: key = 183; break;
                case 141: key = 146; break;
                case 142: key = 239; break;
                case 143: key = 110; break;
                case 144: key = 193; break;
                case 145: key = 240; break;
                case 146: key = 52; break;
                case 147: key = 85; break;
                case 148: key = 37; break;
                case 149: key = 148; break;
                case 150: key = 213; break;
                case 151: key = 246; break;
                case 152: key = 143; break;
                case 153: key = 169; break;
                case 154: key = 250; break;
                case 155: key = 65; break;
                case 156: key = 234; break;
                case 157: key = 40; break;
                case 158: key = 220; break;
                case 159: key = 224; break;
                case 160: key = 112; break;
                case 161: key = 176; break;
                case 162: key = 209; break;
                case 163: key = 28; break;
                case 164: key = 14; break;
                case 165: key = 39; break;
                case 166: key = 165; break;
                case 167: key = 35; break;
                case 168: key = 141; break;
                case 169: key = 144; break;
                case 170: key = 150; break;
                case 171: key = 2; break;
                case 172: key = 86; break;
                case 173: key = 99; break;
                case 174: key = 8; break;
                case 175: key = 177; break;
                case 176: key = 203; break;
                case 177: key = 10; break;
                case 178: key = 109; break;
                case 179: key = 156; break;
                case 180: key = 11; break;
                case 181: key = 128; break;
                case 182: key = 229; break;
                case 183: key = 26; break;
                case 184: key = 45; break;
                case 185: key = 95; break;
                case 186: key = 127; break;
                case 187: key = 185; break;
                case 188: key = 255; break;
                case 189: key = 243; break;
                case 190: key = 186; break;
                case 191: key = 104; break;
                case 192: key = 195; break;
                case 193: key = 90; break;
                case 194: key = 133; break;
                case 195: key = 135; break;
                case 196: key = 29; break;
                case 197: key = 180; break;
                case 198: key = 6; break;
                case 199: key = 126; break;
                case 200: key = 47; break;
                case 201: key = 249; break;
                case 202: key = 218; break;
                case 203: key = 200; break;
                case 204: key = 175; break;
                case 205: key = 210; break;
                case 206: key = 87; break;
                case 207: key = 248; break;
                case 208: key = 235; break;
                case 209: key = 236; break;
                case 210: key = 76; break;
                case 211: key = 178; break;
                case 212: key = 5; break;
                case 213: key = 241; break;
                case 214: key = 9; break;
                case 215: key = 191; break;
                case 216: key = 160; break;
                case 217: key = 93; break;
                case 218: key = 84; break;
                case 219: key = 147; break;
                case 220: key = 3; break;
                case 221: key = 170; break;
                case 222: key = 130; break;
                case 223: key = 196; break;
                case 224: key = 232; break;
                case 225: key = 44; break;
                case 226: key = 187; break;
                case 227: key = 102; break;
                case 228: key = 253; break;
                case 229: key = 124; break;
                case 230: key = 140; break;
                case 231: key = 159; break;
                case 232: key = 63; break;
                case 233: key = 188; break;
                case 234: key = 197; break;
                case 235: key = 161; break;
                case 236: key = 20; break;
                case 237: key = 212; break;
                case 238: key = 164; break;
                case 239: key = 149; break;
                case 240: key = 81; break;
                case 241: key = 17; break;
                case 242: key = 237; break;
                case 243: key = 158; break;
                case 244: key = 225; break;
                case 245: key = 121; break;
                case 246: key = 62; break;
                case 247: key = 103; break;
                case 248: key = 115; break;
                case 249: key = 56; break;
                case 250: key = 43; break;
                case 251: key = 83; break;
                case 252: key = 233; break;
                case 253: key = 211; break;
                case 254: key = 199; break;
                default: key = 61; break;
            }
            int mixed = n ^ s;
            int k1 = (mixed & 0xff) - key;
            if (k1 < 0) k1 += 256;
            int k2 = ((mixed & 0xffff) >>> 8) - key;
            if (k2 < 0) k2 += 256;
            for (int idx = 0; idx < data.length; idx++) {
                if (idx % 2 == 0) {
                    data[idx] = (char) (data[idx] ^ k1);
                    k1 = ((k1 >>> 3 | k1 << 5) ^ data[idx]) & 0xff;
                } else {
                    data[idx] = (char) (data[idx] ^ k2);
                    k2 = ((k2 >>> 3 | k2 << 5) ^ data[idx]) & 0xff;
                }
            }
            decodedCache[i] = new String(data).intern();
        }
        return decodedCache[i];
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

}
