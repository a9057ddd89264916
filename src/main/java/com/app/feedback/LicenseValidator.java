package com.app.feedback;

import com.intellij.openapi.util.NlsContexts;
import com.plugin.core.config.Settings;
import com.plugin.core.license.MessageFormatter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.DateFormat;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class LicenseValidator {
    public static final String IDENTIFIER;

    private static final int RETRY_LIMIT = 3;

    private final Object wrapped;

    private static final String[] strings;
    private static final String[] cache;

    // Decodes the string table: two blocks of length-prefixed chunks, each block with its own key.
    static {
        long d = 9549868159931L;
        String[] decoded = new String[31];
        int decodeIter = 0;
        String secretString = "";
        int secret = ""
                .length();
        char len = '\u000b';
        int off = -1;
        int xorKey = 24;
        boolean lastBlock = false;
        while (true) {
            off++;
            char[] blk = secretString.substring(off, off + len).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 121; break;
                    case 1: mask = 54; break;
                    case 2: mask = 38; break;
                    case 3: mask = 71; break;
                    case 4: mask = 94; break;
                    case 5: mask = 1; break;
                    default: mask = 11; break;
                }
                blk[i] = (char) (blk[i] ^ (xorKey ^ mask));
                i++;
            } while (i < blk.length);
            decoded[decodeIter++] = new String(blk).intern();
            off += len;
            if (off < secret) {
                len = secretString.charAt(off);
                continue;
            }
            if (lastBlock) {
                break;
            }
            secretString = "";
            secret = ""
                    .length();
            len = '\u000b';
            off = -1;
            xorKey = 8;
            lastBlock = true;
        }
        strings = decoded;
        cache = new String[31];
        IDENTIFIER = neq(-2139102471, -2139100170, (int) d);
    }

    public LicenseValidator(Object server) {
        this.wrapped = new com.jetbrains.C.C.e<>(server);
    }

    public Object validate(Object arg) {
        long key = 81584078901642L;
        long settingsKey = key ^ 0x226945565dafL;
        long valueKey = key ^ 0x1a81cd4fe2cdL;
        long parserKey = key ^ 0x3649537c818fL;
        long chainKey = key ^ 0x50891c97b3f5L;
        int chainKeyHigh = (int) (chainKey >>> 32);
        int chainKeyMiddle = (int) (chainKey << 32 >>> 48);
        int chainKeyLow = (int) (chainKey << 48 >>> 48);
        long verifierKey = key ^ 0x72645ea51499L;
        int verifierKeyHigh = (int) (verifierKey >>> 32);
        int verifierKeyMiddle = (int) (verifierKey << 32 >>> 48);
        int verifierKeyLow = (int) (verifierKey << 48 >>> 48);
        long rsaKey = key ^ 0x58ffadb813e2L;
        long verifyKey = key ^ 0x545f523c732eL;
        try {
            Object wrapper = ReflectiveInvoker.find(-3333257284203122805L, key)
                    .invoke(null, ReflectiveInvoker.args((com.jetbrains.C.C.e) wrapped));

            if (arg instanceof RawTokenQuery) {
                return wrapper;
            }
            Function splitter = (Function) Proxy.newProxyInstance(null, new Class[]{Function.class},
                    TokenSplitHandler.INSTANCE);
            Object parts = splitter.apply(wrapper);

            Object payloadPart = ReflectiveInvoker.find(-3333317504996567116L, key)
                    .invoke(null, ReflectiveInvoker.args(parts, 1));
            byte[] body1 = (byte[]) ReflectiveInvoker.find(-3336499650747615716L, key)
                    .invoke(null, ReflectiveInvoker.args(String.valueOf(payloadPart).getBytes(StandardCharsets.UTF_8)));
            Object signaturePart = ReflectiveInvoker.find(-3333317504996567116L, key)
                    .invoke(null, ReflectiveInvoker.args(parts, 2));
            byte[] signatureBytes = (byte[]) ReflectiveInvoker.find(-3336499650747615716L, key)
                    .invoke(null, ReflectiveInvoker.args(String.valueOf(signaturePart).getBytes(StandardCharsets.UTF_8)));

            com.jetbrains.C.b.o parser = com.jetbrains.C.b.o.b(parserKey,
                    (String) Settings.load(settingsKey).get(valueKey));
            Object certificatePart = ReflectiveInvoker.find(-3333317504996567116L, key)
                    .invoke(null, ReflectiveInvoker.args(parts, 3));
            byte[] certificateBytes = (byte[]) ReflectiveInvoker.find(-3336499650747615716L, key)
                    .invoke(null, ReflectiveInvoker.args(String.valueOf(certificatePart).getBytes(StandardCharsets.UTF_8)));
            Set roots = (Set) ReflectiveInvoker.find(-3336554610784200366L, key)
                    .invoke(null, ReflectiveInvoker.noArgs());
            Object loaded = ReflectiveInvoker.find(-3333257284203122805L, key)
                    .invoke(null, ReflectiveInvoker.args((com.jetbrains.C.C.e) parser.b(chainKeyHigh, certificateBytes,
                            roots, (short) chainKeyMiddle, false, (short) chainKeyLow)));
            Certificate certificate = (Certificate) loaded;

            com.jetbrains.C.C.T verifier = (com.jetbrains.C.C.T) ReflectiveInvoker.find(-3336365999098157465L, key)
                    .invoke(null, ReflectiveInvoker.args(
                            neq(1175173620 - (char) -9954, 1175042550 + (char) -5528, (int) key),
                            verifierKeyHigh, (short) verifierKeyMiddle, (short) verifierKeyLow));

            boolean success;
            if (verifier != null && certificate.getPublicKey() instanceof RSAPublicKey) {
                RSAPublicKey publicKey = (RSAPublicKey) certificate.getPublicKey();
                success = (Boolean) ReflectiveInvoker.find(-3336080379571026509L, key)
                        .invoke(null, ReflectiveInvoker.args(verifier,
                                new com.jetbrains.C.C.b.b.I.I.C(rsaKey, false,
                                        publicKey.getModulus(),
                                        publicKey.getPublicExponent()),
                                verifyKey, body1, signatureBytes));
            } else {
                // plain signature check when no verifier or no RSA key is available
                Signature signature = Signature.getInstance(
                        neq(1175173620 - (char) -9955, -1175173620 - -(char) -2583, (int) key));
                signature.initVerify(certificate);
                signature.update(body1);
                success = signature.verify(signatureBytes);
            }
            if (!success) {
                return null;
            }

            Object expected = JsonBinder.read(body1,
                    ValueType.of(neq(1175173620 - (char) -9952, 1175173620 - (char) -11143, (int) key)));
            Object headerPart = ReflectiveInvoker.find(-3333317504996567116L, key)
                    .invoke(null, ReflectiveInvoker.args(parts, 0));
            if (!headerPart.equals(expected)) {
                return null;
            }

            if (arg instanceof ValidQuery) {
                return Boolean.TRUE;
            }

            if (arg instanceof SignedValueQuery) {
                return expected;
            }

            if (arg instanceof FirstClaimQuery) {
                return JsonBinder.read(body1,
                        ValueType.of(neq(1175173620 - (char) -9953, -1175042550 + -(char) -12582, (int) key)));
            }

            if (arg instanceof SecondClaimQuery) {
                return JsonBinder.read(body1,
                        ValueType.of(neq(1175173620 - (char) -9950, 1175173620 - (char) -11160, (int) key)));
            }

            if (arg instanceof ThirdClaimQuery) {
                return JsonBinder.read(body1,
                        ValueType.of(neq(1175173620 - (char) -9951, 1175173620 - (char) -17614, (int) key)));
            }

            if (arg instanceof FourthClaimQuery) {
                return JsonBinder.read(body1,
                        ValueType.of(neq(1175173620 - (char) -9948, -1175042550 + -(char) -3982, (int) key)));
            }

            if (arg instanceof FlagClaimQuery) {
                return Boolean.valueOf(String.valueOf(JsonBinder.read(body1,
                        ValueType.of(neq(1175173620 - (char) -9949, 1175042550 + (char) -10612, (int) key)))));
            }

            if (arg instanceof FifthClaimQuery) {
                return JsonBinder.read(body1,
                        ValueType.of(neq(1175173620 - (char) -9962, -1175042550 + -(char) -364, (int) key)));
            }

            if (arg instanceof SixthClaimQuery) {
                return JsonBinder.read(body1,
                        ValueType.of(neq(1175173620 - (char) -9963, -1175042550 + -(char) -3181, (int) key)));
            }

            if (arg instanceof ArgumentFlagQuery) {
                return Boolean.parseBoolean(String.valueOf(JsonBinder.read(body1,
                        ValueType.of(neq(1175173620 - (char) -9960, 1175173620 - (char) -17135, (int) key)),
                        ((ArgumentFlagQuery) arg).getArgument())));
            }

            boolean defaultFlag = Boolean.parseBoolean(String.valueOf(JsonBinder.read(body1,
                    ValueType.of(neq(1175173620 - (char) -9961, 1175042550 + (char) -5300, (int) key)))));

            if (arg instanceof DefaultFlagQuery) {
                return defaultFlag;
            }

            if (arg instanceof PrefixQuery) {
                return hasPrefix(body1);
            }

            Object expiryValue = JsonBinder.read(body1,
                    ValueType.of(neq(1175173620 - (char) -9958, 1175173620 - (char) -2849, (int) key)));
            int daysToNotifyInAdvance;
            if (expiryValue == null) {
                daysToNotifyInAdvance = 0;
            } else {
                Object o = expiryValue;
                daysToNotifyInAdvance = (int) Float.parseFloat(String.valueOf(o));
            }

            if (arg instanceof NoticeDaysQuery) {
                return daysToNotifyInAdvance;
            }

            if (arg instanceof DateClaimQuery) {
                Object datePattern = JsonBinder.read(body1, ValueType.of(((DateClaimQuery) arg).getKey()),
                        ValueType.of(neq(1175173620 - (char) -9959, -1175042550 + -(char) -13127, (int) key)));
                return parseDate(datePattern);
            }

            if (arg instanceof NextDayClaimQuery) {
                Object datePattern = JsonBinder.read(body1, ValueType.of(((NextDayClaimQuery) arg).getKey()),
                        ValueType.of(neq(1175173620 - (char) -9956, 1175173620 - (char) -11097, (int) key)));
                Object parsedDate = parseDate(datePattern);
                if (parsedDate == null) {
                    return null;
                }
                return addDays(parsedDate, 1);
            }

            if (arg instanceof AlternateDateClaimQuery) {
                Object datePattern = JsonBinder.read(body1, ValueType.of(((AlternateDateClaimQuery) arg).getKey()),
                        ValueType.of(neq(1175173620 - (char) -9957, 1175042550 + (char) -14503, (int) key)));
                return parseDate(datePattern);
            }

            if (arg instanceof ShiftedDateClaimQuery) {
                ShiftedDateClaimQuery shifted = (ShiftedDateClaimQuery) arg;
                Object datePattern = JsonBinder.read(body1, ValueType.of(shifted.getKey()),
                        ValueType.of(neq(1175173620 - (char) -9938, -1175042550 + -(char) -10622, (int) key)));
                return addDays(datePattern, shifted.getDays());
            }

            if (arg instanceof ConvertedClaimQuery) {
                ValueType valueType = ValueType.of(((ConvertedClaimQuery) arg).getKey());
                return valueType.convert(JsonBinder.read(body1,
                        valueType,
                        ValueType.of(neq(1175173620 - (char) -9939, 1175173620 - (char) -15508, (int) key))));
            }

            if (arg instanceof PeriodCheck) {
                PeriodCheck expiryTime = (PeriodCheck) arg;
                Object notification = JsonBinder.read(body1, ValueType.of(expiryTime.getCode()),
                        ValueType.of(neq(1175173620 - (char) -9936, 1175042550 + (char) -8914, (int) key)),
                        ValueType.of(neq(1175173620 - (char) -9956, 1175173620 - (char) -11097, (int) key)),
                        ValueType.of(neq(1175173620 - (char) -9938, -1175042550 + -(char) -10622, (int) key)));
                if (notification == null) {
                    return false;
                }
                Object[] notificationsArray = (Object[]) notification;
                if (!expiryTime.getCode().equals(notificationsArray[0])) {
                    return false;
                }

                Object notificationLastChecked = parseDate(notificationsArray[1]);
                if (notificationLastChecked == null) {
                    return true;
                } else {
                    notificationLastChecked = addDays(notificationLastChecked, 1);
                }
                boolean valid = toPredicate(new Date()).test(notificationLastChecked);
                if (valid) {
                    Date date;
                    if (toPredicate(expiryTime.getFallbackDate()).test(expiryTime.getDate())) {
                        date = expiryTime.getFallbackDate();
                    } else {
                        date = expiryTime.getDate();
                    }
                    Predicate<Object> datePredicate = toPredicate(date);
                    Object checked = daysToNotifyInAdvance > 0
                            ? addDays(notificationLastChecked, daysToNotifyInAdvance)
                            : notificationLastChecked;
                    return datePredicate.test(checked);
                }

                if (daysToNotifyInAdvance > 0) {
                    if (expiryTime.isShiftEnabled()) {
                        Object today = addDays(new Date(), -daysToNotifyInAdvance);
                        if (toPredicate(today).test(notificationLastChecked)) {
                            return toPredicate(expiryTime.getDate())
                                    .test(addDays(notificationLastChecked, daysToNotifyInAdvance));
                        }
                    }
                }

                return matchesDate(notificationsArray[2], expiryTime.getDate());
            }

            if (!(arg instanceof ExpiryCheck)) {
                return null;
            }
            ExpiryCheck c = (ExpiryCheck) arg;
            Object notification = JsonBinder.read(body1,
                    ValueType.of(c.getCode()),
                    ValueType.of(neq(1175173620 - (char) -9936, 1175042550 + (char) -8914, (int) key)),
                    ValueType.of(neq(1175173620 - (char) -9938, -1175042550 + -(char) -10622, (int) key)),
                    ValueType.of(neq(1175173620 - (char) -9956, 1175173620 - (char) -11097, (int) key)));
            if (notification == null) {
                return null;
            }
            Object[] notificationsArray = (Object[]) notification;
            if (!c.getCode().equals(notificationsArray[0])) {
                return null;
            }
            boolean valid = matchesDate(notificationsArray[1], c.getDate());
            if (valid) {
                return null;
            }

            Object parsed = parseDate(notificationsArray[2]);
            if (parsed == null) {
                return null;
            }
            Object warnDay = addDays(parsed, 1);
            Date now = new Date();
            Predicate<Object> nowPredicate = toPredicate(now);
            boolean afterWarnDay = nowPredicate.test(warnDay);
            if (afterWarnDay) {
                if (defaultFlag) {
                    return null;
                }
                Object criticalDay = addDays(parsed, -14);
                if (nowPredicate.test(criticalDay)) {
                    return null;
                }
                criticalDay = addDays(parsed, -12);
                if (nowPredicate.test(criticalDay)) {
                    NotificationLevel level = NotificationLevel.INFO;
                    int days = daysBetween(now, warnDay);
                    String pattern = neq(1175173620 - (char) -9937, -1175042550 + -(char) -8973, (int) key);
                    Object[] messageArgs = new Object[2];
                    messageArgs[0] = c.getName();
                    messageArgs[1] = ((Function) Proxy.newProxyInstance(null, new Class[]{Function.class},
                            DateFormatHandler.INSTANCE)).apply(parsed);
                    return createEntry(level, days, MessageFormatter.format(pattern, messageArgs));
                }
                criticalDay = addDays(parsed, -7);

                if (nowPredicate.test(criticalDay)) {
                    return null;
                }
                if (hasPrefix(body1)) {
                    return createItem(c, daysBetween(now, warnDay));
                }
                NotificationLevel level = NotificationLevel.WARN;
                int days = daysBetween(now, warnDay);
                String pattern = neq(1175173620 - (char) -9934, 1175042550 + (char) -4183, (int) key);
                Object[] messageArgs = new Object[2];
                messageArgs[0] = c.getName();
                messageArgs[1] = ((Function) Proxy.newProxyInstance(null, new Class[]{Function.class},
                        DateFormatHandler.INSTANCE)).apply(parsed);
                return createEntry(level, days, MessageFormatter.format(pattern, messageArgs));
            }

            if (daysToNotifyInAdvance > 0) {
                Object criticalDay = addDays(now, -daysToNotifyInAdvance);
                Predicate<Object> criticalPredicate = toPredicate(criticalDay);

                if (!criticalPredicate.test(warnDay)) {
                    return null;
                }
                Object shiftedExpiryDate = addDays(parsed, daysToNotifyInAdvance);

                if (hasPrefix(body1)) {
                    return createResult(c, shiftedExpiryDate);
                }
                if (defaultFlag) {
                    int shiftDays = Math.max(0, Math.min(RETRY_LIMIT, daysToNotifyInAdvance - RETRY_LIMIT));
                    if (!nowPredicate.test(addDays(warnDay, shiftDays))) {
                        String pattern = neq(1175173620 - (char) -9935, 1175173620 - (char) -17269, (int) key);
                        Object[] messageArgs = new Object[2];
                        messageArgs[0] = c.getName();
                        messageArgs[1] = ((Function) Proxy.newProxyInstance(null, new Class[]{Function.class},
                                DateFormatHandler.INSTANCE)).apply(shiftedExpiryDate);
                        return createMessage(MessageFormatter.format(pattern, messageArgs));
                    }
                    return null;
                }
                String pattern = neq(1175173620 - (char) -9932, 1175042550 + (char) -8583, (int) key);
                Object[] messageArgs = new Object[3];
                messageArgs[0] = c.getName();
                messageArgs[1] = ((Function) Proxy.newProxyInstance(null, new Class[]{Function.class},
                        DateFormatHandler.INSTANCE)).apply(parsed);
                messageArgs[2] = ((Function) Proxy.newProxyInstance(null, new Class[]{Function.class},
                        DateFormatHandler.INSTANCE)).apply(shiftedExpiryDate);
                return createMessage(MessageFormatter.format(pattern, messageArgs));
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    private static boolean matchesDate(Object dateArg, @NotNull Object dateToMatch) {
        try {
            Object date = parseDate(dateArg);
            return date != null && toPredicate(dateToMatch).test(addDays(date, 1));
        } catch (Throwable ignore) {
            return false;
        }
    }

    private static Object parseDate(Object value) throws Throwable {
        long key = 122560648346957L;
        if (value == null) {
            return null;
        }
        DateFormat format;
        try {
            format = (DateFormat) ReflectiveInvoker.find(9040839380366617889L, key)
                    .invoke(null, ReflectiveInvoker.noArgs());
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
        return format.parse(String.valueOf(value));
    }

    private static NotificationInfo createEntry(NotificationLevel level, int daysToShiftSubsequentNotices, @NlsContexts.NotificationContent String message) {
        return new LevelNotification(level, daysToShiftSubsequentNotices, message);
    }

    private static NotificationInfo createMessage(@NlsContexts.NotificationContent String message) {
        return new MessageNotification(message);
    }

    private static NotificationInfo createItem(ExpiryCheck c, int daysToShiftSubsequentNotices) {
        return new CountdownNotification(c, daysToShiftSubsequentNotices);
    }

    private static NotificationInfo createResult(ExpiryCheck c, Object warned) {
        return new DeadlineNotification(c, warned);
    }

    @SuppressWarnings("unchecked")
    private static Predicate<Object> toPredicate(Object afterDate) {
        Predicate<Object> afterPredicate = (Predicate<Object>) Proxy.newProxyInstance(null, new Class[]{Predicate.class},
                (proxy, method, args) -> {
                    long key = 140271173179176L;
                    return Date.class.getMethod(neq(1836290700 - 27679, -1836290700 - -23764, (int) key), Date.class)
                            .invoke(afterDate, new Object[]{args[0]});
                });
        return afterPredicate;
    }

    private static boolean hasPrefix(byte[] body1) throws Throwable {
        long key = 46358219713865L;
        String expires = String.valueOf(JsonBinder.read(body1,
                ValueType.of(neq(-1657249080 + -(char) -31034, 1657249080 + (char) -23670, (int) key))));
        return expires.startsWith(neq(-1657249080 + -(char) -31045, -1657249080 - 28382, (int) key));
    }

    private static Object addDays(Object date, int days) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(Date.class.cast(date));
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    private static int daysBetween(Object d1, Object d2) {
        return (int) ChronoUnit.DAYS.between(Date.class.cast(d1).toInstant(), Date.class.cast(d2).toInstant());
    }

    private static String neq(int i, int j, int d) {
        int data = (i ^ d ^ 0x315c) & 0xffff;
        if (cache[data] == null) {
            char array[] = strings[data].toCharArray();
            int decodeShift;
            switch (array[0] & 0xff) {
                case 0: decodeShift = 227; break;
                case 1: decodeShift = 77; break;
                case 2: decodeShift = 176; break;
                case 3: decodeShift = 121; break;
                case 4: decodeShift = 251; break;
                case 5: decodeShift = 2; break;
                case 6: decodeShift = 225; break;
                case 7: decodeShift = 179; break;
                case 8: decodeShift = 243; break;
                case 9: decodeShift = 91; break;
                case 10: decodeShift = 90; break;
                case 11: decodeShift = 205; break;
                case 12: decodeShift = 39; break;
                case 13: decodeShift = 137; break;
                case 14: decodeShift = 72; break;
                case 15: decodeShift = 61; break;
                case 16: decodeShift = 210; break;
                case 17: decodeShift = 8; break;
                case 18: decodeShift = 62; break;
                case 19: decodeShift = 182; break;
                case 20: decodeShift = 233; break;
                case 21: decodeShift = 157; break;
                case 22: decodeShift = 85; break;
                case 23: decodeShift = 238; break;
                case 24: decodeShift = 26; break;
                case 25: decodeShift = 89; break;
                case 26: decodeShift = 27; break;
                case 27: decodeShift = 170; break;
                case 28: decodeShift = 113; break;
                case 29: decodeShift = 240; break;
                case 30: decodeShift = 95; break;
                case 31: decodeShift = 160; break;
                case 32: decodeShift = 229; break;
                case 33: decodeShift = 84; break;
                case 34: decodeShift = 0; break;
                case 35: decodeShift = 198; break;
                case 36: decodeShift = 153; break;
                case 37: decodeShift = 45; break;
                case 38: decodeShift = 69; break;
                case 39: decodeShift = 120; break;
                case 40: decodeShift = 212; break;
                case 41: decodeShift = 112; break;
                case 42: decodeShift = 189; break;
                case 43: decodeShift = 34; break;
                case 44: decodeShift = 66; break;
                case 45: decodeShift = 183; break;
                case 46: decodeShift = 164; break;
                case 47: decodeShift = 197; break;
                case 48: decodeShift = 220; break;
                case 49: decodeShift = 156; break;
                case 50: decodeShift = 32; break;
                case 51: decodeShift = 206; break;
                case 52: decodeShift = 67; break;
                case 53: decodeShift = 108; break;
                case 54: decodeShift = 187; break;
                case 55: decodeShift = 231; break;
                case 56: decodeShift = 131; break;
                case 57: decodeShift = 207; break;
                case 58: decodeShift = 9; break;
                case 59: decodeShift = 236; break;
                case 60: decodeShift = 218; break;
                case 61: decodeShift = 145; break;
                case 62: decodeShift = 235; break;
                case 63: decodeShift = 188; break;
                case 64: decodeShift = 124; break;
                case 65: decodeShift = 163; break;
                case 66: decodeShift = 148; break;
                case 67: decodeShift = 5; break;
                case 68: decodeShift = 60; break;
                case 69: decodeShift = 122; break;
                case 70: decodeShift = 154; break;
                case 71: decodeShift = 101; break;
                case 72: decodeShift = 128; break;
                case 73: decodeShift = 74; break;
                case 74: decodeShift = 127; break;
                case 75: decodeShift = 130; break;
                case 76: decodeShift = 50; break;
                case 77: decodeShift = 172; break;
                case 78: decodeShift = 252; break;
                case 79: decodeShift = 83; break;
                case 80: decodeShift = 158; break;
                case 81: decodeShift = 115; break;
                case 82: decodeShift = 71; break;
                case 83: decodeShift = 58; break;
                case 84: decodeShift = 114; break;
                case 85: decodeShift = 181; break;
                case 86: decodeShift = 217; break;
                case 87: decodeShift = 63; break;
                case 88: decodeShift = 116; break;
                case 89: decodeShift = 55; break;
                case 90: decodeShift = 249; break;
                case 91: decodeShift = 78; break;
                case 92: decodeShift = 155; break;
                case 93: decodeShift = 14; break;
                case 94: decodeShift = 214; break;
                case 95: decodeShift = 31; break;
                case 96: decodeShift = 242; break;
                case 97: decodeShift = 174; break;
                case 98: decodeShift = 73; break;
                case 99: decodeShift = 180; break;
                case 100: decodeShift = 143; break;
                case 101: decodeShift = 165; break;
                case 102: decodeShift = 92; break;
                case 103: decodeShift = 75; break;
                case 104: decodeShift = 239; break;
                case 105: decodeShift = 138; break;
                case 106: decodeShift = 226; break;
                case 107: decodeShift = 68; break;
                case 108: decodeShift = 195; break;
                case 109: decodeShift = 184; break;
                case 110: decodeShift = 19; break;
                case 111: decodeShift = 191; break;
                case 112: decodeShift = 7; break;
                case 113: decodeShift = 202; break;
                case 114: decodeShift = 241; break;
                case 115: decodeShift = 173; break;
                case 116: decodeShift = 228; break;
                case 117: decodeShift = 57; break;
                case 118: decodeShift = 56; break;
                case 119: decodeShift = 247; break;
                case 120: decodeShift = 150; break;
                case 121: decodeShift = 106; break;
                case 122: decodeShift = 33; break;
                case 123: decodeShift = 175; break;
                case 124: decodeShift = 234; break;
                case 125: decodeShift = 246; break;
                case 126: decodeShift = 200; break;
                case 127: decodeShift = 111; break;
                case 128: decodeShift = 1; break;
                case 129: decodeShift = 59; break;
                case 130: decodeShift = 40; break;
                case 131: decodeShift = 48; break;
                case 132: decodeShift = 37; break;
                case 133: decodeShift = 152; break;
                case 134: decodeShift = 125; break;
                case 135: decodeShift = 36; break;
                case 136: decodeShift = 87; break;
                case 137: decodeShift = 25; break;
                case 138: decodeShift = 126; break;
                case 139: decodeShift = 21; break;
                case 140: decodeShift = 35; break;
                case 141: decodeShift = 64; break;
                case 142: decodeShift = 43; break;
                case 143: decodeShift = 219; break;
                case 144: decodeShift = 186; break;
                case 145: decodeShift = 119; break;
                case 146: decodeShift = 254; break;
                case 147: decodeShift = 18; break;
                case 148: decodeShift = 118; break;
                case 149: decodeShift = 102; break;
                case 150: decodeShift = 15; break;
                case 151: decodeShift = 178; break;
                case 152: decodeShift = 141; break;
                case 153: decodeShift = 80; break;
                case 154: decodeShift = 134; break;
                case 155: decodeShift = 16; break;
                case 156: decodeShift = 142; break;
                case 157: decodeShift = 169; break;
                case 158: decodeShift = 147; break;
                case 159: decodeShift = 79; break;
                case 160: decodeShift = 30; break;
                case 161: decodeShift = 70; break;
                case 162: decodeShift = 10; break;
                case 163: decodeShift = 82; break;
                case 164: decodeShift = 201; break;
                case 165: decodeShift = 96; break;
                case 166: decodeShift = 162; break;
                case 167: decodeShift = 192; break;
                case 168: decodeShift = 216; break;
                case 169: decodeShift = 161; break;
                case 170: decodeShift = 245; break;
                case 171: decodeShift = 194; break;
                case 172: decodeShift = 135; break;
                case 173: decodeShift = 110; break;
                case 174: decodeShift = 47; break;
                case 175: decodeShift = 253; break;
                case 176: decodeShift = 76; break;
                case 177: decodeShift = 255; break;
                case 178: decodeShift = 223; break;
                case 179: decodeShift = 12; break;
                case 180: decodeShift = 49; break;
                case 181: decodeShift = 117; break;
                case 182: decodeShift = 168; break;
                case 183: decodeShift = 166; break;
                case 184: decodeShift = 215; break;
                case 185: decodeShift = 24; break;
                case 186: decodeShift = 250; break;
                case 187: decodeShift = 20; break;
                case 188: decodeShift = 196; break;
                case 189: decodeShift = 46; break;
                case 190: decodeShift = 132; break;
                case 191: decodeShift = 109; break;
                case 192: decodeShift = 185; break;
                case 193: decodeShift = 81; break;
                case 194: decodeShift = 177; break;
                case 195: decodeShift = 86; break;
                case 196: decodeShift = 133; break;
                case 197: decodeShift = 107; break;
                case 198: decodeShift = 105; break;
                case 199: decodeShift = 53; break;
                case 200: decodeShift = 4; break;
                case 201: decodeShift = 139; break;
                case 202: decodeShift = 230; break;
                case 203: decodeShift = 129; break;
                case 204: decodeShift = 38; break;
                case 205: decodeShift = 222; break;
                case 206: decodeShift = 93; break;
                case 207: decodeShift = 42; break;
                case 208: decodeShift = 23; break;
                case 209: decodeShift = 140; break;
                case 210: decodeShift = 41; break;
                case 211: decodeShift = 98; break;
                case 212: decodeShift = 123; break;
                case 213: decodeShift = 54; break;
                case 214: decodeShift = 44; break;
                case 215: decodeShift = 103; break;
                case 216: decodeShift = 208; break;
                case 217: decodeShift = 6; break;
                case 218: decodeShift = 204; break;
                case 219: decodeShift = 144; break;
                case 220: decodeShift = 99; break;
                case 221: decodeShift = 28; break;
                case 222: decodeShift = 199; break;
                case 223: decodeShift = 51; break;
                case 224: decodeShift = 193; break;
                case 225: decodeShift = 237; break;
                case 226: decodeShift = 221; break;
                case 227: decodeShift = 149; break;
                case 228: decodeShift = 171; break;
                case 229: decodeShift = 190; break;
                case 230: decodeShift = 94; break;
                case 231: decodeShift = 22; break;
                case 232: decodeShift = 232; break;
                case 233: decodeShift = 159; break;
                case 234: decodeShift = 29; break;
                case 235: decodeShift = 100; break;
                case 236: decodeShift = 13; break;
                case 237: decodeShift = 136; break;
                case 238: decodeShift = 248; break;
                case 239: decodeShift = 146; break;
                case 240: decodeShift = 11; break;
                case 241: decodeShift = 224; break;
                case 242: decodeShift = 151; break;
                case 243: decodeShift = 88; break;
                case 244: decodeShift = 3; break;
                case 245: decodeShift = 244; break;
                case 246: decodeShift = 65; break;
                case 247: decodeShift = 211; break;
                case 248: decodeShift = 167; break;
                case 249: decodeShift = 97; break;
                case 250: decodeShift = 209; break;
                case 251: decodeShift = 104; break;
                case 252: decodeShift = 213; break;
                case 253: decodeShift = 203; break;
                case 254: decodeShift = 17; break;
                case 255: default: decodeShift = 52; break;
            }

            int e1 = ((j ^ d) & 0xff) - decodeShift;
            if (e1 < 0)
                e1 += 256;
            int e2 = (((j ^ d) & 0xffff) >>> 8) - decodeShift;
            if (e2 < 0)
                e2 += 256;
            for (int i2 = 0; i2 < array.length; i2 += 1) {
                if (i2 % 2 == 0) {
                    array[i2] ^= e1;
                    e1 = ((e1 >>> 3) | (e1 << 5)) ^ array[i2];
                    e1 &= 0xff;
                } else {
                    array[i2] ^= e2;
                    e2 = ((e2 >>> 3) | (e2 << 5)) ^ array[i2];
                    e2 &= 0xff;
                }
            }
            cache[data] = new String(array).intern();
        }
        return cache[data];
    }
}
