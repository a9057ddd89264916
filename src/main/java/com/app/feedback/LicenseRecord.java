package com.app.feedback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Random;
import java.util.function.Function;

import com.app.licensing.core.LicenseException;
import com.app.platform.base.BaseEntity;
import org.jetbrains.annotations.NotNull;

public class LicenseRecord extends BaseEntity implements AccountInfo {
   @NotNull
   private final String key;
   @NotNull
   private final String owner;
   @NotNull
   private final Date issued;
   @NotNull
   private final Date expiry;
   private final LicenseValidator state;
   private static final String[] encryptedStrings;
   private static final String[] decodedStrings;

   public LicenseRecord(@NotNull String key, @NotNull String owner, @NotNull Date expiry, Date issued) throws LicenseException {
      long seed = 72783566153981L;
      long verifySeed = seed ^ 0x2959ffc5e121L;
      boolean debug = Flags.isDebug();

      try {
         this.key = key;
         this.owner = owner;
         this.expiry = expiry;
         this.issued = issued;
         Random random = new Random(System.nanoTime());
         Object[] randomArgs = ReflectCache.noArgs();
         Method randomMethod = ReflectCache.method(2936870362488042498L, seed);
         boolean randomFlag;
         try {
            randomFlag = ((Boolean) randomMethod.invoke(random, randomArgs)).booleanValue();
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }

         // Randomly runs the key through a proxied function before the real checks
         boolean rejected = randomFlag;
         if (debug && rejected) {
            Object[] proxyArgs = ReflectCache.args(null, new Class[]{Function.class}, Lookup.handler);
            Method proxyMethod = ReflectCache.method(2939243901882857796L, seed);
            Object proxy;
            try {
               proxy = proxyMethod.invoke(null, proxyArgs);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            Function function = Function.class.cast(proxy);
            Object[] applyArgs = ReflectCache.args(key);
            Method applyMethod = ReflectCache.method(2938616781693290249L, seed);
            Object mapped;
            try {
               mapped = applyMethod.invoke(function, applyArgs);
            } catch (InvocationTargetException e) {
               throw e.getTargetException();
            }
            rejected = Boolean.TRUE.equals(new LicenseValidator(mapped).validate(new BooleanVisitor()));
         }

         if (rejected) {
            throw new LicenseException("");
         }

         LicenseValidator validator = new LicenseValidator(key);
         Object result = validator.validate(new BooleanVisitor());
         if (debug) {
            if (result != Boolean.TRUE) {
               throw new LicenseException("");
            }

            result = validator.validate(new StringVisitor());
         }

         char expected = Codec.firstChar(Codec.encode(String.valueOf(result)));
         int passed = "".charAt(0);
         if (debug) {
            if (passed == expected) {
               passed = randomFlag ? 1 : 0;
            } else {
               // Only reached with the debug flag set; verifies the signed value of the key
               int marker = "".charAt(0);
               if (marker != expected) {
                  throw new LicenseException("");
               }

               if (!Boolean.TRUE.equals(validator.validate(new TrueVisitor()))) {
                  throw new LicenseException("");
               }

               String text = String.valueOf(validator.validate(new ValueVisitor()));
               if (!text.startsWith(decodeString(-1050394980 - -(char) -24319, 1050394980 - 32369, (int) seed))) {
                  throw new LicenseException("");
               }

               int separator = text.indexOf(58, decodeString(-1050394980 - -(char) -24320, -1050394980 - -32532, (int) seed).length());
               if (separator <= decodeString(-1050394980 - -(char) -24320, -1050394980 - -32532, (int) seed).length()) {
                  throw new LicenseException("");
               }

               Object[] decoderArgs = ReflectCache.noArgs();
               Method decoderMethod = ReflectCache.method(2936773652366479844L, seed);
               Object decoder;
               try {
                  decoder = decoderMethod.invoke(null, decoderArgs);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }

               Object[] decodeArgs = ReflectCache.args(text.substring(decodeString(-1050394980 - -(char) -24320,
                     -1050394980 - -32532, (int) seed).length(), separator).getBytes(StandardCharsets.UTF_8));
               Method decodeMethod = ReflectCache.method(2936632937631969181L, seed);
               byte[] signature;
               try {
                  signature = (byte[]) decodeMethod.invoke(decoder, decodeArgs);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }

               Object[] verifyArgs = ReflectCache.args(verifySeed, new SignedData(this, signature), LicenseKeys.publicKey().getBytes(StandardCharsets.UTF_8));
               Method verifyMethod = ReflectCache.method(2936422408403125256L, seed);
               boolean valid;
               try {
                  valid = (Boolean) verifyMethod.invoke(null, verifyArgs);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }

               if (!valid) {
                  throw new LicenseException("");
               }

               passed = randomFlag ? 1 : 0;
            }
         }

         if (debug) {
            if (passed == 0) {
               Object[] proxyArgs = ReflectCache.args(null, new Class[]{Function.class}, Lookup.handler);
               Method proxyMethod = ReflectCache.method(2939243901882857796L, seed);
               Object proxy;
               try {
                  proxy = proxyMethod.invoke(null, proxyArgs);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
               Function function = Function.class.cast(proxy);
               Object[] applyArgs = ReflectCache.args(key);
               Method applyMethod = ReflectCache.method(2938616781693290249L, seed);
               Object mapped;
               try {
                  mapped = applyMethod.invoke(function, applyArgs);
               } catch (InvocationTargetException e) {
                  throw e.getTargetException();
               }
               passed = Boolean.TRUE.equals(new LicenseValidator(mapped).validate(new BooleanVisitor())) ? 1 : 0;
               if (passed != 0) {
                  throw new LicenseException("");
               }
            }
         } else if (passed != 0) {
            throw new LicenseException("");
         }

         this.state = validator;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   @NotNull
   public String getKey() {
      try {
         String value = this.key;
         return value;
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }
   }

   @Override
   @NotNull
   public LicenseValidator getState() {
      try {
         LicenseValidator value = this.state;
         return value;
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }
   }

   @Override
   @NotNull
   public String getOwner() {
      try {
         String value = this.owner;
         return value;
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }
   }

   @Override
   @NotNull
   public Date getExpiry() {
      try {
         Date value = this.expiry;
         return value;
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }
   }

   @Override
   public boolean isValid() {
      return this.check(true);
   }

   @Override
   public boolean check(boolean strict) {
      boolean release = Flags.isRelease();

      boolean result;
      try {
         result = (Boolean.TRUE).equals(this.state.validate(new ExpiryVisitor(this.getOwner(), this.expiry, this.issued, strict)));
         if (!release) {
            result = !result;
         }

         return result;
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }
   }

   @Override
   public Date getRenewal() {
      return (Date) this.state.validate(new DateVisitor(this.getOwner()));
   }

   @Override
   public String getSerial() {
      return this.getIdentifier();
   }

   @Override
   public boolean isEnterprise() {
      boolean release = Flags.isRelease();

      try {
         char type = Codec.decodeChar(Codec.encode(String.valueOf(this.getState().validate(new StringVisitor()))));
         if (!release) {
            type = type == 'E' ? '\u0001' : '\0';
         }

         return (type & 1) != 0;
      } catch (IllegalArgumentException e) {
         throw unwrap(unwrap(e));
      }
   }

   @Override
   public boolean hasFlag() {
      return (Boolean.TRUE).equals(this.state.validate(new FlagVisitor()));
   }

   @Override
   public boolean isPro() {
      boolean debug = Flags.isDebug();

      try {
         char type = Codec.decodeChar(Codec.encode(String.valueOf(this.getState().validate(new StringVisitor()))));
         if (debug) {
            type = type == 'P' ? '\u0001' : '\0';
         }

         return (type & 1) != 0;
      } catch (IllegalArgumentException e) {
         throw unwrap(unwrap(e));
      }
   }

   @Override
   public boolean isRevoked() {
      return false;
   }

   @Override
   public boolean isOrganization() {
      boolean release = Flags.isRelease();

      try {
         char type = Codec.decodeChar(Codec.encode(String.valueOf(this.getState().validate(new StringVisitor()))));
         if (!release) {
            type = type == 'O' ? '\u0001' : '\0';
         }

         return (type & 1) != 0;
      } catch (IllegalArgumentException e) {
         throw unwrap(unwrap(e));
      }
   }

   @Override
   public int getVersion() {
      return 0;
   }

   @Override
   public Date getDateOrNow() {
      boolean debug = Flags.isDebug();

      Date parsed = Codec.decodeDate(String.valueOf(this.state.validate(new StringVisitor())));

      Date result;
      try {
         result = parsed;
         if (!debug) {
            return result;
         }
      } catch (IllegalArgumentException e) {
         throw unwrap(e);
      }

      result = result != null ? parsed : new Date();
      return result;
   }

   private static <T extends Exception> T unwrap(T exception) {
      return exception;
   }

   // Lets checked exceptions from reflective calls pass without being declared
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Decrypts one of the class's string constants on first use and caches it
   private static String decodeString(int id, int key, int seed) {
      int slot = (id ^ seed ^ 0xfffff760) & 0xffff;
      if (decodedStrings[slot] == null) {
         char[] chars = encryptedStrings[slot].toCharArray();
         int offset;
         switch (chars[0] & 255) {
         case 0:
            offset = 240;
            break;
         case 1:
            offset = 151;
            break;
         case 2:
            offset = 76;
            break;
         case 3:
            offset = 226;
            break;
         case 4:
            offset = 233;
            break;
         case 5:
            offset = 227;
            break;
         case 6:
            offset = 37;
            break;
         case 7:
            offset = 113;
            break;
         case 8:
            offset = 134;
            break;
         case 9:
            offset = 128;
            break;
         case 10:
            offset = 101;
            break;
         case 11:
            offset = 167;
            break;
         case 12:
            offset = 73;
            break;
         case 13:
            offset = 234;
            break;
         case 14:
            offset = 122;
            break;
         case 15:
            offset = 220;
            break;
         case 16:
            offset = 36;
            break;
         case 17:
            offset = 142;
            break;
         case 18:
            offset = 105;
            break;
         case 19:
            offset = 248;
            break;
         case 20:
            offset = 11;
            break;
         case 21:
            offset = 99;
            break;
         case 22:
            offset = 55;
            break;
         case 23:
            offset = 246;
            break;
         case 24:
            offset = 24;
            break;
         case 25:
            offset = 27;
            break;
         case 26:
            offset = 50;
            break;
         case 27:
            offset = 71;
            break;
         case 28:
            offset = 176;
            break;
         case 29:
            offset = 58;
            break;
         case 30:
            offset = 32;
            break;
         case 31:
            offset = 229;
            break;
         case 32:
            offset = 231;
            break;
         case 33:
            offset = 0;
            break;
         case 34:
            offset = 88;
            break;
         case 35:
            offset = 12;
            break;
         case 36:
            offset = 190;
            break;
         case 37:
            offset = 127;
            break;
         case 38:
            offset = 92;
            break;
         case 39:
            offset = 114;
            break;
         case 40:
            offset = 30;
            break;
         case 41:
            offset = 85;
            break;
         case 42:
            offset = 215;
            break;
         case 43:
            offset = 67;
            break;
         case 44:
            offset = 178;
            break;
         case 45:
            offset = 63;
            break;
         case 46:
            offset = 49;
            break;
         case 47:
            offset = 51;
            break;
         case 48:
            offset = 204;
            break;
         case 49:
            offset = 208;
            break;
         case 50:
            offset = 29;
            break;
         case 51:
            offset = 232;
            break;
         case 52:
            offset = 80;
            break;
         case 53:
            offset = 217;
            break;
         case 54:
            offset = 184;
            break;
         case 55:
            offset = 94;
            break;
         case 56:
            offset = 141;
            break;
         case 57:
            offset = 135;
            break;
         case 58:
            offset = 160;
            break;
         case 59:
            offset = 107;
            break;
         case 60:
            offset = 79;
            break;
         case 61:
            offset = 84;
            break;
         case 62:
            offset = 70;
            break;
         case 63:
            offset = 112;
            break;
         case 64:
            offset = 170;
            break;
         case 65:
            offset = 110;
            break;
         case 66:
            offset = 131;
            break;
         case 67:
            offset = 66;
            break;
         case 68:
            offset = 222;
            break;
         case 69:
            offset = 109;
            break;
         case 70:
            offset = 177;
            break;
         case 71:
            offset = 253;
            break;
         case 72:
            offset = 103;
            break;
         case 73:
            offset = 78;
            break;
         case 74:
            offset = 93;
            break;
         case 75:
            offset = 164;
            break;
         case 76:
            offset = 149;
            break;
         case 77:
            offset = 225;
            break;
         case 78:
            offset = 15;
            break;
         case 79:
            offset = 172;
            break;
         case 80:
            offset = 219;
            break;
         case 81:
            offset = 108;
            break;
         case 82:
            offset = 180;
            break;
         case 83:
            offset = 197;
            break;
         case 84:
            offset = 242;
            break;
         case 85:
            offset = 194;
            break;
         case 86:
            offset = 168;
            break;
         case 87:
            offset = 90;
            break;
         case 88:
            offset = 237;
            break;
         case 89:
            offset = 96;
            break;
         case 90:
            offset = 153;
            break;
         case 91:
            offset = 188;
            break;
         case 92:
            offset = 201;
            break;
         case 93:
            offset = 89;
            break;
         case 94:
            offset = 117;
            break;
         case 95:
            offset = 218;
            break;
         case 96:
            offset = 191;
            break;
         case 97:
            offset = 16;
            break;
         case 98:
            offset = 46;
            break;
         case 99:
            offset = 140;
            break;
         case 100:
            offset = 44;
            break;
         case 101:
            offset = 174;
            break;
         case 102:
            offset = 148;
            break;
         case 103:
            offset = 126;
            break;
         case 104:
            offset = 91;
            break;
         case 105:
            offset = 47;
            break;
         case 106:
            offset = 106;
            break;
         case 107:
            offset = 125;
            break;
         case 108:
            offset = 139;
            break;
         case 109:
            offset = 236;
            break;
         case 110:
            offset = 48;
            break;
         case 111:
            offset = 152;
            break;
         case 112:
            offset = 144;
            break;
         case 113:
            offset = 196;
            break;
         case 114:
            offset = 155;
            break;
         case 115:
            offset = 9;
            break;
         case 116:
            offset = 21;
            break;
         case 117:
            offset = 252;
            break;
         case 118:
            offset = 61;
            break;
         case 119:
            offset = 8;
            break;
         case 120:
            offset = 169;
            break;
         case 121:
            offset = 221;
            break;
         case 122:
            offset = 60;
            break;
         case 123:
            offset = 102;
            break;
         case 124:
            offset = 165;
            break;
         case 125:
            offset = 138;
            break;
         case 126:
            offset = 207;
            break;
         case 127:
            offset = 111;
            break;
         case 128:
            offset = 28;
            break;
         case 129:
            offset = 241;
            break;
         case 130:
            offset = 52;
            break;
         case 131:
            offset = 19;
            break;
         case 132:
            offset = 137;
            break;
         case 133:
            offset = 95;
            break;
         case 134:
            offset = 143;
            break;
         case 135:
            offset = 7;
            break;
         case 136:
            offset = 42;
            break;
         case 137:
            offset = 245;
            break;
         case 138:
            offset = 202;
            break;
         case 139:
            offset = 81;
            break;
         case 140:
            offset = 150;
            break;
         case 141:
            offset = 192;
            break;
         case 142:
            offset = 43;
            break;
         case 143:
            offset = 206;
            break;
         case 144:
            offset = 120;
            break;
         case 145:
            offset = 136;
            break;
         case 146:
            offset = 31;
            break;
         case 147:
            offset = 53;
            break;
         case 148:
            offset = 154;
            break;
         case 149:
            offset = 209;
            break;
         case 150:
            offset = 104;
            break;
         case 151:
            offset = 147;
            break;
         case 152:
            offset = 123;
            break;
         case 153:
            offset = 116;
            break;
         case 154:
            offset = 224;
            break;
         case 155:
            offset = 130;
            break;
         case 156:
            offset = 59;
            break;
         case 157:
            offset = 249;
            break;
         case 158:
            offset = 251;
            break;
         case 159:
            offset = 97;
            break;
         case 160:
            offset = 74;
            break;
         case 161:
            offset = 20;
            break;
         case 162:
            offset = 83;
            break;
         case 163:
            offset = 161;
            break;
         case 164:
            offset = 1;
            break;
         case 165:
            offset = 230;
            break;
         case 166:
            offset = 166;
            break;
         case 167:
            offset = 182;
            break;
         case 168:
            offset = 98;
            break;
         case 169:
            offset = 244;
            break;
         case 170:
            offset = 6;
            break;
         case 171:
            offset = 115;
            break;
         case 172:
            offset = 228;
            break;
         case 173:
            offset = 179;
            break;
         case 174:
            offset = 186;
            break;
         case 175:
            offset = 75;
            break;
         case 176:
            offset = 13;
            break;
         case 177:
            offset = 239;
            break;
         case 178:
            offset = 162;
            break;
         case 179:
            offset = 69;
            break;
         case 180:
            offset = 72;
            break;
         case 181:
            offset = 22;
            break;
         case 182:
            offset = 56;
            break;
         case 183:
            offset = 26;
            break;
         case 184:
            offset = 68;
            break;
         case 185:
            offset = 45;
            break;
         case 186:
            offset = 25;
            break;
         case 187:
            offset = 133;
            break;
         case 188:
            offset = 5;
            break;
         case 189:
            offset = 238;
            break;
         case 190:
            offset = 146;
            break;
         case 191:
            offset = 193;
            break;
         case 192:
            offset = 212;
            break;
         case 193:
            offset = 247;
            break;
         case 194:
            offset = 183;
            break;
         case 195:
            offset = 82;
            break;
         case 196:
            offset = 4;
            break;
         case 197:
            offset = 195;
            break;
         case 198:
            offset = 132;
            break;
         case 199:
            offset = 124;
            break;
         case 200:
            offset = 121;
            break;
         case 201:
            offset = 157;
            break;
         case 202:
            offset = 163;
            break;
         case 203:
            offset = 23;
            break;
         case 204:
            offset = 243;
            break;
         case 205:
            offset = 158;
            break;
         case 206:
            offset = 10;
            break;
         case 207:
            offset = 198;
            break;
         case 208:
            offset = 185;
            break;
         case 209:
            offset = 255;
            break;
         case 210:
            offset = 235;
            break;
         case 211:
            offset = 57;
            break;
         case 212:
            offset = 250;
            break;
         case 213:
            offset = 87;
            break;
         case 214:
            offset = 213;
            break;
         case 215:
            offset = 41;
            break;
         case 216:
            offset = 2;
            break;
         case 217:
            offset = 54;
            break;
         case 218:
            offset = 216;
            break;
         case 219:
            offset = 64;
            break;
         case 220:
            offset = 214;
            break;
         case 221:
            offset = 171;
            break;
         case 222:
            offset = 200;
            break;
         case 223:
            offset = 205;
            break;
         case 224:
            offset = 3;
            break;
         case 225:
            offset = 40;
            break;
         case 226:
            offset = 35;
            break;
         case 227:
            offset = 34;
            break;
         case 228:
            offset = 187;
            break;
         case 229:
            offset = 119;
            break;
         case 230:
            offset = 203;
            break;
         case 231:
            offset = 77;
            break;
         case 232:
            offset = 156;
            break;
         case 233:
            offset = 145;
            break;
         case 234:
            offset = 254;
            break;
         case 235:
            offset = 17;
            break;
         case 236:
            offset = 159;
            break;
         case 237:
            offset = 210;
            break;
         case 238:
            offset = 173;
            break;
         case 239:
            offset = 181;
            break;
         case 240:
            offset = 129;
            break;
         case 241:
            offset = 65;
            break;
         case 242:
            offset = 38;
            break;
         case 243:
            offset = 39;
            break;
         case 244:
            offset = 14;
            break;
         case 245:
            offset = 175;
            break;
         case 246:
            offset = 199;
            break;
         case 247:
            offset = 100;
            break;
         case 248:
            offset = 62;
            break;
         case 249:
            offset = 33;
            break;
         case 250:
            offset = 18;
            break;
         case 251:
            offset = 211;
            break;
         case 252:
            offset = 86;
            break;
         case 253:
            offset = 223;
            break;
         case 254:
            offset = 118;
            break;
         default:
            offset = 189;
         }

         int mixed = key ^ seed;
         int evenKey = (mixed & 255) - offset;
         if (evenKey < 0) {
            evenKey += 256;
         }

         int oddKey = ((mixed & 0xffff) >>> 8) - offset;
         if (oddKey < 0) {
            oddKey += 256;
         }

         for (int index = 0; index < chars.length; index++) {
            if (index % 2 == 0) {
               chars[index] = (char) (chars[index] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 255;
            } else {
               chars[index] = (char) (chars[index] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 255;
            }
         }

         decodedStrings[slot] = (new String(chars)).intern();
      }

      return decodedStrings[slot];
   }

   // Unpacks the two length-prefixed segments of encrypted string constants
   static {
      String[] strings = new String[14];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      int chunkLength = 6;
      int position = -1;
      int xorKey = 67;
      boolean lastSegment = false;

      while (true) {
         position++;
         char[] chars = data.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 87;
               break;
            case 1:
               mask = 124;
               break;
            case 2:
               mask = 20;
               break;
            case 3:
               mask = 74;
               break;
            case 4:
               mask = 46;
               break;
            case 5:
               mask = 53;
               break;
            default:
               mask = 51;
            }

            chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
            index++;
         } while (index < chars.length);

         strings[count++] = (new String(chars)).intern();
         position += chunkLength;
         if (position < dataLength) {
            chunkLength = data.charAt(position);
            continue;
         }

         if (lastSegment) {
            break;
         }

         lastSegment = true;
         data = "";
         dataLength = "".length();
         chunkLength = 21;
         position = -1;
         xorKey = 11;
      }

      encryptedStrings = strings;
      decodedStrings = new String[14];
   }
}
