/*
 * Builds and shows the licensing and trial dialogs, and the report detail lines, that the core
 * layer requests through the ActivityHandler interface. All user-visible text comes from an
 * encoded table that a static initializer unpacks once; decodeString then decrypts entries lazily
 * and caches them. Most dialog methods run their Swing work through EdtInvocationManager and pass
 * the pressed button back to the calling thread through a Ref. That button index then picks the
 * return value and whether a BugReportLinks URL is opened. Each method reads SessionRegistry.get()
 * and branches on whether it returns null, so the same inputs can give different titles, lines and
 * browse targets depending on that registry state.
 */
package com.dalvarel.trial.ui;

import com.dalvarel.shared.facade.ActivationFacade;
import com.dalvarel.trial.core.ActivityHandler;
import com.dalvarel.trial.core.Application2;
import com.dalvarel.trial.core.ErrorContext;
import com.dalvarel.trial.core.MessageFormatter;
import com.app.feedback.AccountInfo;
import com.app.feedback.CheckedFailure;
import com.app.feedback.DateRequest;
import com.app.feedback.DispatchArgs;
import com.app.feedback.LicenseValidator;
import com.app.feedback.ReflectionHelper;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.nls.NlsMessages;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.EdtInvocationManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Stateless apart from the owner link and the two static string tables, so one instance can serve
 * every dialog request; the owner supplies every URL these dialogs open.
 */
public class ErrorDialogs implements ActivityHandler {
    /**
     * Source of the browse targets: urlForDate/defaultUrl for the purchase-style dialogs and
     * reportUrlForDate/reportUrl for the three-option dialog. Protected, so subclasses in this
     * package can swap it.
     */
    protected BugReportLinks owner;
    /**
     * Encrypted entries produced by the static initializer, one per chunk; decodeString reads them
     * by slot and never writes to this array.
     */
    private static final String[] decodedStrings;
    /**
     * Lazily filled plaintext cache, the same size as decodedStrings; a null slot means that entry
     * has not been decrypted yet, so each entry is decrypted at most once per slot fill.
     */
    private static final String[] decodedCache;

    static {
        // Encoded text table, read as length-prefixed chunks in two blocks
        String[] decoded = new String[36];
        // Next free slot in decoded; it keeps counting across both blocks, so second-block entries
        // follow the first-block ones.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // A char used as an int: its numeric value is the length of the first chunk. Later lengths
        // are read from the character that precedes each chunk in the packed text.
        char chunkLength = '<';
        // Starts one before the data because the loop increments before slicing, which also steps
        // over the length character between chunks.
        int offset = -1;
        // Block-wide XOR key, combined with the rotating salt for every character; the second
        // block sets a different value.
        int key = 84;
        // Two packed blocks are read in turn; this flag tells the loop whether the one just
        // finished was the second.
        boolean secondBlock = false;
        // Each pass consumes one chunk; the loop ends only through the break once both blocks are
        // used up.
        while (true) {
            offset++;
            // Copies the chunk into a fresh array so the XOR below can rewrite it in place without
            // touching the packed literal.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                // The salt cycles with period 7 over the position inside the chunk, so the same
                // plain character encodes differently at positions 0 and 7 only if the block key
                // differs.
                switch (index % 7) {
                    case 0:
                        salt = 47;
                        break;
                    case 1:
                        salt = 81;
                        break;
                    case 2:
                        salt = 49;
                        break;
                    case 3:
                        salt = 124;
                        break;
                    case 4:
                        salt = 37;
                        break;
                    case 5:
                        salt = 35;
                        break;
                    default:
                        salt = 53;
                        break;
                }
                // XOR is its own inverse, so applying key ^ salt here undoes the same XOR applied
                // when the table was built; the result is still the second-stage ciphertext that
                // decodeString handles.
                chars[index] = (char) (chars[index] ^ (key ^ salt));
                index++;
            } while (index < chars.length);
            // Interned so identical entries share one String instance.
            decoded[count++] = new String(chars).intern();
            // Moves past the chunk; if data remains, the char at the new offset becomes the next
            // chunk length and the loop's own increment then steps over it.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // Reached at the end of a block: stop after the second one, otherwise fall through and
            // switch to it.
            if (secondBlock) {
                break;
            }
            // Reinitialises every cursor for the second block, with its own first-chunk length and
            // block key; offset returns to -1 for the same skip-ahead reason as before.
            secondBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u001c';
            offset = -1;
            key = 124;
        }
        // Published only after both blocks are unpacked, so decodeString never sees a half-filled
        // array once class initialisation finishes.
        decodedStrings = decoded;
        // Sized like the encrypted table so a slot index valid for one is valid for the other.
        decodedCache = new String[36];
    }

    /**
     * The owner is stored as given; every browse action and getOwner read it later.
     */
    public ErrorDialogs(BugReportLinks owner) {
        this.owner = owner;
    }

    /**
     * Shows a fixed error title and message with the error icon. invokeAndWaitIfNeeded runs the
     * dialog on the event dispatch thread and blocks the caller until it is closed, or runs it
     * inline when already on that thread.
     */
    @Override
    public void showErrorMessage(final ErrorContext context) {
        EdtInvocationManager.invokeAndWaitIfNeeded((Runnable)() -> {
            // Only the low 32 bits reach decodeString through the (int) cast. Together with the id
            // arguments they pick the slot and decryption key, so changing this constant changes
            // which strings appear.
            long key = 49520604181234L;
            Messages.showMessageDialog(JOptionPane.getRootFrame(),
                MessageFormatter.format(decodeString(368699910 + (char) -15589, -368699910 + -(char) -10513, (int) key)),
                MessageFormatter.format(decodeString(368699910 + (char) -15590, -368699910 + -(char) -10120, (int) key)),
                Messages.getErrorIcon());
        });
    }

    /**
     * Reports a CheckedFailure in a modal error dialog, inserting a failure message into a decoded
     * template through MessageFormatter. Like showErrorMessage, it blocks the caller until the
     * user dismisses it.
     */
    @Override
    public void showExceptionDialog(final ErrorContext context, final CheckedFailure e) {
        EdtInvocationManager.invokeAndWaitIfNeeded((Runnable)() -> {
            long key = 22543698404427L;
            // Read inside the lambda, so the value seen is the registry state on the event
            // dispatch thread at display time.
            final Application2[] apps = SessionRegistry.get();
            final Throwable cause = e.getCause();
            // The failure's own message is used only when the registry is null and the failure has
            // no cause; in every other case the cause's message is shown.
            final String message =
                apps == null && cause == null
                    ? e.getMessage()
                    : cause.getMessage();
            // The first decoded template receives the chosen message as its argument; the second
            // string, the title, takes no arguments.
            Messages.showMessageDialog(
                JOptionPane.getRootFrame(),
                MessageFormatter.format(decodeString(584965410 - 24968, 584965410 - 31566, (int) key), message),
                MessageFormatter.format(decodeString(584965410 - 24967, 584965410 - (char) -21259, (int) key)),
                Messages.getErrorIcon());
        });
    }

    /**
     * Produces the text lines for a report. With no AccountInfo it returns a one-element result
     * built from a single summary string. Otherwise it adds up to three lines: validation, expiry
     * and label. List creation and additions go through methods resolved by ReflectionHelper
     * rather than direct calls, so a wrong id or key makes findMethod hand back a different
     * method. Every Throwable, checked or not, reaches the caller unchanged through sneakyThrow.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<String> collectReportDetails(ErrorContext context, ActivationFacade facade) {
        try {
            // Its low 32 bits seed every decodeString call here and are also the key passed to
            // each ReflectionHelper.findMethod lookup, tying string selection and method selection
            // together.
            long key = 69256681347708L;
            final Application2[] apps = SessionRegistry.get();
            final List<String> details = new ArrayList<>();
            // The facade is cast to AccountInfo when the registry is non-null or the facade
            // implements AccountInfo; only a null registry together with a non-AccountInfo facade
            // takes the summary branch below.
            AccountInfo accountInfo = apps != null || facade instanceof AccountInfo
                ? (AccountInfo) facade
                : null;

            // Summary branch: everything is folded into one string because the facade gives no
            // per-account details.
            if (accountInfo == null) {
                StringBuilder builder = new StringBuilder();
                // A non-null date leads to the active, grace-period or plain date wording; a null
                // date falls back to the perpetual check, and with neither the summary may stay
                // empty.
                Date activeDate = facade.getDate();
                if (activeDate != null) {
                    // The date is inserted with the fixed English long format from formatDate, so
                    // this text does not follow the IDE locale.
                    final String dateSummary = MessageFormatter.format(
                        decodeString(-333704220 - 3670, 333704220 - 7028, (int) key), formatDate(activeDate));
                    // Active is checked before grace period, so a facade reporting both gets the
                    // active wording; with neither, the bare date summary is used.
                    if (facade.isActive()) {
                        builder.append(MessageFormatter.format(
                            decodeString(-333704220 - 3675, -333704220 - -2522, (int) key), dateSummary));
                    } else if (facade.isGracePeriod()) {
                        builder.append(MessageFormatter.format(
                            decodeString(-333704220 - 3676, -333704220 - -6452, (int) key), dateSummary));
                    } else {
                        builder.append(dateSummary);
                    }
                } else if (facade.isPerpetual()) {
                    builder.append(MessageFormatter.format(decodeString(-333704220 - 3673, -333704220 - -18000, (int) key)));
                }
                // A null or empty label adds nothing; otherwise it is appended after the date or
                // perpetual text.
                String userName = facade.getLabel();
                if (userName != null && !userName.isEmpty()) {
                    // A separator is inserted only when earlier text exists, so a label on its own
                    // is not preceded by one.
                    boolean hasPrefix = !builder.isEmpty();
                    if (hasPrefix) {
                        builder.append(decodeString(-333704220 - 3674, -333704220 - -25143, (int) key));
                    }
                    builder.append(userName);
                    if (hasPrefix && !userName.endsWith("")) {
                        builder.append("");
                    }
                }
                // List operations are dispatched reflectively through ids resolved by ReflectionHelper
                Object[] summaryArgs = ReflectionHelper.toArguments(builder.toString());
                // The method is located from a numeric id and this method's key; ReflectionHelper
                // decides which method that is.
                Method wrapSummary = ReflectionHelper.findMethod(-2730114341229294592L, key);
                try {
                    // A null receiver means the resolved method is static; its result is cast
                    // unchecked to the List<String> this method returns.
                    return (List<String>) wrapSummary.invoke(null, summaryArgs);
                } catch (InvocationTargetException invocationError) {
                    // Unwraps reflection's wrapper so the callee's real exception propagates; the
                    // outer catch then rethrows it unchanged.
                    throw invocationError.getTargetException();
                }
            }

            // Account branch: from here on the result is accumulated in details and wrapped at the
            // end.
            final LicenseValidator licenseValidator = accountInfo.getValidator();
            // Boolean.TRUE.equals makes a null or non-Boolean validator answer count as not valid.
            // The validation line is added only for a valid answer while the registry is null.
            if (Boolean.TRUE.equals(licenseValidator.validate(new DispatchArgs(context.getTimestamp(), accountInfo.getDetails())))
                && apps == null) {
                Object[] validArgs = ReflectionHelper.toArguments(
                    MessageFormatter.format(decodeString(-333704220 - 3671, 333704220 - 17109, (int) key)));
                Method addValid = ReflectionHelper.findMethod(-2720675777428801912L, key);
                try {
                    ((Boolean) addValid.invoke(details, validArgs)).booleanValue();
                } catch (InvocationTargetException invocationError) {
                    throw invocationError.getTargetException();
                }
            }
            // Read from the facade rather than the account so it can be shown as an alternative to
            // the validator's date below.
            Date licenseExpiration = facade.getDate();
            // The same validator answers a DateRequest with an Object, cast to Date here; a
            // non-Date answer throws ClassCastException.
            final Date activationExpiry = (Date) licenseValidator.validate(new DateRequest(context.getTimestamp()));
            // An expiry line needs a validator date, plus either a non-null registry or a facade
            // date.
            if (activationExpiry != null && (apps != null || licenseExpiration != null)) {
                Date now = new Date();
                // The current time is the receiver and the validator date the single argument of
                // the resolved comparison method.
                Object[] compareArgs = ReflectionHelper.toArguments(activationExpiry);
                Method compare = ReflectionHelper.findMethod(-2725581142353081365L, key);
                boolean comparison;
                try {
                    comparison = (Boolean) compare.invoke(now, compareArgs);
                } catch (InvocationTargetException invocationError) {
                    throw invocationError.getTargetException();
                }
                // A true comparison shows the facade date in its template, false shows the
                // validator date in another. Both use NlsMessages.formatDateLong, unlike the
                // English-only formatDate used in the summary branch.
                final String expiryLine = comparison
                    ? MessageFormatter.format(decodeString(-333704220 - 3672, 333704220 - 23263, (int) key),
                        NlsMessages.formatDateLong(licenseExpiration))
                    : MessageFormatter.format(decodeString(-333704220 - 3669, 333704220 - 19546, (int) key),
                        NlsMessages.formatDateLong(activationExpiry));
                Object[] expiryArgs = ReflectionHelper.toArguments(expiryLine);
                // Same id as the validation-line add, so it resolves to the same method as that
                // call.
                Method addExpiry = ReflectionHelper.findMethod(-2720675777428801912L, key);
                try {
                    addExpiry.invoke(details, expiryArgs);
                } catch (InvocationTargetException invocationError) {
                    throw invocationError.getTargetException();
                }
            }
            // The label becomes the last line; StringUtil.isEmpty skips it for both null and
            // empty.
            String userName = facade.getLabel();
            if (!StringUtil.isEmpty(userName)) {
                Object[] nameArgs = ReflectionHelper.toArguments(
                    apps == null && userName.endsWith("") ? userName : userName + "");
                Method addName = ReflectionHelper.findMethod(-2720675777428801912L, key);
                try {
                    addName.invoke(details, nameArgs);
                } catch (InvocationTargetException invocationError) {
                    throw invocationError.getTargetException();
                }
            }
            // The whole list becomes the single argument of another static method resolved by a
            // different id, and its return value, not details itself, is what callers get.
            Object[] detailArgs = ReflectionHelper.toArguments(details);
            Method wrapDetails = ReflectionHelper.findMethod(-2721069768309098933L, key);
            try {
                return (List<String>) wrapDetails.invoke(null, detailArgs);
            } catch (InvocationTargetException invocationError) {
                throw invocationError.getTargetException();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Two-button dialog. With a null registry it opens a URL when the second button (index 1) is
     * pressed and returns true only for the first (index 0); with a registry it opens nothing and
     * returns true when the index is odd.
     */
    @Override
    public boolean confirmAndBrowse(final ErrorContext context, final boolean includeExpiry, final boolean includeDays) {
        // Carries the button index out of the lambda, which cannot assign to a local; it is filled
        // before invokeAndWaitIfNeeded returns, so the reads below see it.
        Ref<Integer> choice = new Ref<>();
        // Captured on the calling thread and used after the dialog; the lambda reads the registry
        // again on its own.
        final Application2[] apps = SessionRegistry.get();
        EdtInvocationManager.invokeAndWaitIfNeeded((Runnable)() -> {
            long key = 21217916056489L;
            final Application2[] apps2 = SessionRegistry.get();
            final String nameToUse = getProductName(context, includeExpiry);
            // Example: a null registry with includeExpiry true picks the first or second template
            // by includeDays; with includeExpiry false, includeDays picks the third or fourth.
            // With a registry, includeExpiry alone picks the third or fourth.
            final String title =
                apps2 == null && includeExpiry
                    ? includeDays
                    ? MessageFormatter.format(decodeString(-777638310 - -32242, 777638310 - (char) -17547, (int) key), nameToUse)
                    : MessageFormatter.format(decodeString(-777638310 - -32243, 777638310 - (char) -12038, (int) key), nameToUse)
                    : (apps2 != null ? includeExpiry : includeDays)
                    ? MessageFormatter.format(decodeString(-777638310 - -32244, -777638310 - -(char) -15279, (int) key), nameToUse)
                    : MessageFormatter.format(decodeString(-777638310 - -32245, -777638310 - -25202, (int) key), nameToUse);
            // The question depends only on includeDays, not on the registry or includeExpiry.
            final String question = includeDays
                ? MessageFormatter.format(decodeString(-777638310 - -32235, 777638310 - 26135, (int) key), nameToUse)
                : MessageFormatter.format(decodeString(-777638310 - -32236, 777638310 - (char) -27450, (int) key), nameToUse);

            // Button order defines the indices tested below: index 0 is the first label, index 1
            // the second.
            final String[] options = new String[]{
                MessageFormatter.format(decodeString(-777638310 - -32237, 777638310 - (char) -24559, (int) key)),
                MessageFormatter.format(decodeString(-777638310 - -32233, -777638310 - -(char) -25805, (int) key))
            };
            // The 0 makes the first button the default, so pressing Enter yields index 0.
            choice.set(Messages.showDialog(JOptionPane.getRootFrame(), question, title, options, 0, Messages.getErrorIcon()));
        });
        final Application2[] apps1 = apps;
        // Unboxing Integer here relies on the dialog having set the Ref. includeExpiry picks the
        // date-specific URL built from the context timestamp, otherwise the owner's default URL.
        if (apps1 == null && choice.get() == 1)
            BrowserUtil.browse(includeExpiry ? owner.urlForDate(context.getTimestamp()) : owner.defaultUrl());
        final int result = choice.get();
        // Example: with a registry, index 1 returns true and 0 false; without one, 0 returns true
        // and 1 false.
        return apps1 != null ? (result & 1) != 0 : result == 0;
    }

    /**
     * Three-button variant that browses inside the lambda, using the owner's report URLs rather
     * than the purchase URLs. Its return follows the same rule as confirmAndBrowse: low bit with a
     * registry, index 0 otherwise.
     */
    @Override
    public boolean chooseAndBrowse(final ErrorContext context, final boolean includeExpiry, final boolean includeDays) {
        // Read on the calling thread and used only for the return value after the dialog.
        final Application2[] apps = SessionRegistry.get();
        Ref<Integer> ref = new Ref<>();
        EdtInvocationManager.invokeAndWaitIfNeeded((Runnable)() -> {
            long key = 49102676403951L;
            final Application2[] apps2 = SessionRegistry.get();
            String name = getProductName(context, includeExpiry);
            // Same three-way template choice as confirmAndBrowse, on this method's own strings:
            // includeDays decides for a null registry with expiry, otherwise includeExpiry with a
            // registry or includeDays without one.
            final String title =
                apps2 == null && includeExpiry
                    ? includeDays
                    ? MessageFormatter.format(decodeString(1684642710 + (char) -8844, -1684642710 + -(char) -24333, (int) key), name)
                    : MessageFormatter.format(decodeString(1684642710 + (char) -8843, -1684642710 + -(char) -29056, (int) key), name)
                    : (apps2 != null ? includeExpiry : includeDays)
                    ? MessageFormatter.format(decodeString(1684642710 + (char) -8846, 1684642710 + (char) -29609, (int) key), name)
                    : MessageFormatter.format(decodeString(1684642710 + (char) -8845, 1684642710 + (char) -22028, (int) key), name);
            final String question = includeDays
                ? MessageFormatter.format(decodeString(1684642710 + (char) -8848, 1684642710 + (char) -31444, (int) key), name)
                : MessageFormatter.format(decodeString(1684642710 + (char) -8847, -1684642710 + -(char) -15092, (int) key), name);

            // Three buttons, so indices 0 to 2 can come back; the return rule below treats index 2
            // as even and 1 as odd.
            final String[] options = new String[]{
                MessageFormatter.format(decodeString(1684642710 + (char) -8850, -1684642710 + -(char) -24307, (int) key)),
                MessageFormatter.format(decodeString(1684642710 + (char) -8849, 1684642710 + (char) -32459, (int) key)),
                MessageFormatter.format(decodeString(1684642710 + (char) -8852, -1684642710 - 30786, (int) key))
            };
            ref.set(Messages.showDialog(JOptionPane.getRootFrame(), question, title, options, 0, Messages.getErrorIcon()));
            int choice = ref.get();
            // With a registry the browser always opens, using the date-specific report URL for any
            // non-zero index. Without one it opens only for index 1, and includeExpiry decides the
            // URL.
            if (apps2 != null || choice == 1)
                BrowserUtil.browse((apps2 != null ? choice != 0 : includeExpiry)
                    ? owner.reportUrlForDate(context.getTimestamp())
                    : owner.reportUrl());
        });
        final Application2[] apps1 = apps;
        // Read after invokeAndWaitIfNeeded has returned, so the lambda has already set the Ref.
        final int intResult = ref.get();
        return apps1 != null ? (intResult & 1) != 0 : intResult == 0;
    }

    /**
     * Two-button dialog that returns nothing and, unlike the methods above, calls Messages
     * directly without an EDT wrapper; Swing then requires the caller to already be on the event
     * dispatch thread.
     */
    @Override
    public void showReportDialog(ErrorContext context, boolean includeExpiry, boolean includeDays) {
        long key = 57961984485748L;
        final Application2[] apps = SessionRegistry.get();
        String name = getProductName(context, includeExpiry);
        // One selector shared by both the title and the question: includeExpiry when a registry
        // exists, includeDays otherwise.
        final boolean flag = apps != null ? includeExpiry : includeDays;
        // The null-registry-with-expiry case picks by includeDays; all other cases pick by flag.
        final String title = apps == null && includeExpiry
            ? includeDays
            ? MessageFormatter.format(decodeString(-1400876160 - -(char) -7411, -1400876160 - -(char) -7843, (int) key), name)
            : MessageFormatter.format(decodeString(-1400876160 - -(char) -7412, 1400876160 - (char) -10167, (int) key), name)
            : flag
            ? MessageFormatter.format(decodeString(-1400876160 - -(char) -7409, 1400745090 + (char) -10118, (int) key), name)
            : MessageFormatter.format(decodeString(-1400876160 - -(char) -7410, -1400876160 - -(char) -12302, (int) key), name);
        // Mirrors the title choice exactly, so title and question always come from the same case.
        final String question = apps == null && includeExpiry
            ? includeDays
            ? MessageFormatter.format(decodeString(-1400876160 - -(char) -7415, -1400745090 + -(char) -3190, (int) key), name)
            : MessageFormatter.format(decodeString(-1400876160 - -(char) -7416, 1400876160 - (char) -11808, (int) key), name)
            : flag
            ? MessageFormatter.format(decodeString(-1400876160 - -(char) -7413, -1400876160 - -(char) -3244, (int) key), name)
            : MessageFormatter.format(decodeString(-1400876160 - -(char) -7414, -1400876160 - -(char) -1972, (int) key), name);

        final String[] options = new String[]{
            MessageFormatter.format(decodeString(-1400876160 - -(char) -7403, 1400876160 - (char) -9279, (int) key)),
            MessageFormatter.format(decodeString(-1400876160 - -(char) -7404, 1400745090 + (char) -59, (int) key))
        };
        // Blocks on the current thread until a button is pressed.
        final int action = Messages.showDialog(
            JOptionPane.getRootFrame(),
            question,
            title,
            options,
            0,
            Messages.getErrorIcon());
        // Without a registry only index 0 opens the browser, and includeExpiry picks the date URL.
        // With a registry it always opens, choosing the date URL for any non-zero index.
        if (apps != null || action == 0) {
            BrowserUtil.browse((apps != null ? action != 0 : includeExpiry)
                ? owner.urlForDate(context.getTimestamp())
                : owner.defaultUrl());
        }
    }

    /**
     * Expiration titles include the expiring product's name (getProductName with false, so the
     * IDE's full product name); other titles take no arguments.
     */
    @Override
    public String buildTitle(ErrorContext context, boolean isExpiration) {
        long key = 99450679969240L;
        return isExpiration
            ? MessageFormatter.format(decodeString(-712234380 - 4153, 712234380 + 9998, (int) key), getProductName(context, false))
            : MessageFormatter.format(decodeString(-712234380 - 4154, -712234380 - -16390, (int) key));
    }

    /**
     * Long date style in a fixed English locale, so the output is the same whatever locale the JVM
     * or IDE uses.
     */
    private static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.LONG, Locale.ENGLISH).format(date);
    }

    /**
     * Same URL rule as the null-registry path of showReportDialog, exposed without showing a
     * dialog: the date URL from the context timestamp when expiring, else the default.
     */
    @Override
    public String getBrowseUrl(ErrorContext context, boolean isExpiration) {
        if (isExpiration)
            return owner.urlForDate(context.getTimestamp());
        return owner.defaultUrl();
    }

    /**
     * Exposes the link provider so callers can build the same URLs these dialogs open.
     */
    @Override
    public BugReportLinks getOwner() {
        return owner;
    }

    /**
     * Resolves the name inserted into the dialog templates. Expiration uses the context's name;
     * otherwise the IDE's full product name from ApplicationNamesInfo.
     */
    private static String getProductName(final ErrorContext context, final boolean isExpiration) {
        final Application2[] apps = SessionRegistry.get();
        final String productName = isExpiration ? context.getName() : ApplicationNamesInfo.getInstance().getFullProductName();
        // Falls back to the context name only when the registry is null and the chosen name is
        // null; with a registry a null name is returned as is.
        return apps != null || productName != null ? productName : context.getName();
    }

    /**
     * Lazily decrypts table entries. The slot is the low 16 bits of id ^ seed ^ a fixed mask, so
     * callers must pass pairs whose slot falls inside the 36-entry tables, or the array read
     * throws. keyBits ^ seed supplies the two starting keys, shifted by an offset chosen from the
     * entry's first char.
     */
    private static String decodeString(int id, int keyBits, int seed) {
        int slot = (id ^ seed ^ 0xffffdff1) & 0xffff;
        // A cached entry is returned as is, so the keyBits passed on later calls for the same slot
        // are not used again.
        if (decodedCache[slot] == null) {
            char[] chars = decodedStrings[slot].toCharArray();
            int offset;
            // Only the low byte of the first char selects the offset; the explicit cases cover 0
            // to 254 and the default covers 255, so every value of the masked byte has exactly one
            // entry.
            switch (chars[0] & 0xff) {
                case 0:
                    offset = 79;
                    break;
                case 1:
                    offset = 111;
                    break;
                case 2:
                    offset = 162;
                    break;
                case 3:
                    offset = 134;
                    break;
                case 4:
                    offset = 167;
                    break;
                case 5:
                    offset = 108;
                    break;
                case 6:
                    offset = 43;
                    break;
                case 7:
                    offset = 221;
                    break;
                case 8:
                    offset = 65;
                    break;
                case 9:
                    offset = 90;
                    break;
                case 10:
                    offset = 186;
                    break;
                case 11:
                    offset = 68;
                    break;
                case 12:
                    offset = 176;
                    break;
                case 13:
                    offset = 152;
                    break;
                case 14:
                    offset = 246;
                    break;
                case 15:
                    offset = 140;
                    break;
                case 16:
                    offset = 25;
                    break;
                case 17:
                    offset = 26;
                    break;
                case 18:
                    offset = 250;
                    break;
                case 19:
                    offset = 63;
                    break;
                case 20:
                    offset = 255;
                    break;
                case 21:
                    offset = 92;
                    break;
                case 22:
                    offset = 71;
                    break;
                case 23:
                    offset = 56;
                    break;
                case 24:
                    offset = 231;
                    break;
                case 25:
                    offset = 29;
                    break;
                case 26:
                    offset = 161;
                    break;
                case 27:
                    offset = 135;
                    break;
                case 28:
                    offset = 125;
                    break;
                case 29:
                    offset = 54;
                    break;
                case 30:
                    offset = 115;
                    break;
                case 31:
                    offset = 10;
                    break;
                case 32:
                    offset = 248;
                    break;
                case 33:
                    offset = 249;
                    break;
                case 34:
                    offset = 204;
                    break;
                case 35:
                    offset = 82;
                    break;
                case 36:
                    offset = 17;
                    break;
                case 37:
                    offset = 6;
                    break;
                case 38:
                    offset = 212;
                    break;
                case 39:
                    offset = 143;
                    break;
                case 40:
                    offset = 241;
                    break;
                case 41:
                    offset = 124;
                    break;
                case 42:
                    offset = 228;
                    break;
                case 43:
                    offset = 64;
                    break;
                case 44:
                    offset = 62;
                    break;
                case 45:
                    offset = 173;
                    break;
                case 46:
                    offset = 253;
                    break;
                case 47:
                    offset = 60;
                    break;
                case 48:
                    offset = 33;
                    break;
                case 49:
                    offset = 24;
                    break;
                case 50:
                    offset = 156;
                    break;
                case 51:
                    offset = 13;
                    break;
                case 52:
                    offset = 177;
                    break;
                case 53:
                    offset = 20;
                    break;
                case 54:
                    offset = 153;
                    break;
                case 55:
                    offset = 1;
                    break;
                case 56:
                    offset = 206;
                    break;
                case 57:
                    offset = 213;
                    break;
                case 58:
                    offset = 23;
                    break;
                case 59:
                    offset = 46;
                    break;
                case 60:
                    offset = 225;
                    break;
                case 61:
                    offset = 103;
                    break;
                case 62:
                    offset = 199;
                    break;
                case 63:
                    offset = 78;
                    break;
                case 64:
                    offset = 96;
                    break;
                case 65:
                    offset = 42;
                    break;
                case 66:
                    offset = 214;
                    break;
                case 67:
                    offset = 67;
                    break;
                case 68:
                    offset = 58;
                    break;
                case 69:
                    offset = 98;
                    break;
                case 70:
                    offset = 163;
                    break;
                case 71:
                    offset = 16;
                    break;
                case 72:
                    offset = 21;
                    break;
                case 73:
                    offset = 201;
                    break;
                case 74:
                    offset = 131;
                    break;
                case 75:
                    offset = 185;
                    break;
                case 76:
                    offset = 188;
                    break;
                case 77:
                    offset = 159;
                    break;
                case 78:
                    offset = 7;
                    break;
                case 79:
                    offset = 180;
                    break;
                case 80:
                    offset = 129;
                    break;
                case 81:
                    offset = 141;
                    break;
                case 82:
                    offset = 41;
                    break;
                case 83:
                    offset = 203;
                    break;
                case 84:
                    offset = 95;
                    break;
                case 85:
                    offset = 190;
                    break;
                case 86:
                    offset = 110;
                    break;
                case 87:
                    offset = 101;
                    break;
                case 88:
                    offset = 216;
                    break;
                case 89:
                    offset = 202;
                    break;
                case 90:
                    offset = 0;
                    break;
                case 91:
                    offset = 91;
                    break;
                case 92:
                    offset = 218;
                    break;
                case 93:
                    offset = 149;
                    break;
                case 94:
                    offset = 118;
                    break;
                case 95:
                    offset = 219;
                    break;
                case 96:
                    offset = 217;
                    break;
                case 97:
                    offset = 205;
                    break;
                case 98:
                    offset = 197;
                    break;
                case 99:
                    offset = 150;
                    break;
                case 100:
                    offset = 5;
                    break;
                case 101:
                    offset = 183;
                    break;
                case 102:
                    offset = 200;
                    break;
                case 103:
                    offset = 157;
                    break;
                case 104:
                    offset = 45;
                    break;
                case 105:
                    offset = 137;
                    break;
                case 106:
                    offset = 35;
                    break;
                case 107:
                    offset = 138;
                    break;
                case 108:
                    offset = 215;
                    break;
                case 109:
                    offset = 86;
                    break;
                case 110:
                    offset = 179;
                    break;
                case 111:
                    offset = 209;
                    break;
                case 112:
                    offset = 126;
                    break;
                case 113:
                    offset = 160;
                    break;
                case 114:
                    offset = 97;
                    break;
                case 115:
                    offset = 70;
                    break;
                case 116:
                    offset = 243;
                    break;
                case 117:
                    offset = 4;
                    break;
                case 118:
                    offset = 170;
                    break;
                case 119:
                    offset = 19;
                    break;
                case 120:
                    offset = 51;
                    break;
                case 121:
                    offset = 59;
                    break;
                case 122:
                    offset = 226;
                    break;
                case 123:
                    offset = 155;
                    break;
                case 124:
                    offset = 164;
                    break;
                case 125:
                    offset = 178;
                    break;
                case 126:
                    offset = 119;
                    break;
                case 127:
                    offset = 114;
                    break;
                case 128:
                    offset = 171;
                    break;
                case 129:
                    offset = 236;
                    break;
                case 130:
                    offset = 102;
                    break;
                case 131:
                    offset = 230;
                    break;
                case 132:
                    offset = 47;
                    break;
                case 133:
                    offset = 15;
                    break;
                case 134:
                    offset = 8;
                    break;
                case 135:
                    offset = 3;
                    break;
                case 136:
                    offset = 189;
                    break;
                case 137:
                    offset = 105;
                    break;
                case 138:
                    offset = 235;
                    break;
                case 139:
                    offset = 81;
                    break;
                case 140:
                    offset = 44;
                    break;
                case 141:
                    offset = 192;
                    break;
                case 142:
                    offset = 123;
                    break;
                case 143:
                    offset = 61;
                    break;
                case 144:
                    offset = 112;
                    break;
                case 145:
                    offset = 240;
                    break;
                case 146:
                    offset = 154;
                    break;
                case 147:
                    offset = 193;
                    break;
                case 148:
                    offset = 18;
                    break;
                case 149:
                    offset = 172;
                    break;
                case 150:
                    offset = 132;
                    break;
                case 151:
                    offset = 113;
                    break;
                case 152:
                    offset = 146;
                    break;
                case 153:
                    offset = 127;
                    break;
                case 154:
                    offset = 211;
                    break;
                case 155:
                    offset = 238;
                    break;
                case 156:
                    offset = 133;
                    break;
                case 157:
                    offset = 52;
                    break;
                case 158:
                    offset = 48;
                    break;
                case 159:
                    offset = 191;
                    break;
                case 160:
                    offset = 9;
                    break;
                case 161:
                    offset = 12;
                    break;
                case 162:
                    offset = 31;
                    break;
                case 163:
                    offset = 40;
                    break;
                case 164:
                    offset = 121;
                    break;
                case 165:
                    offset = 210;
                    break;
                case 166:
                    offset = 198;
                    break;
                case 167:
                    offset = 27;
                    break;
                case 168:
                    offset = 49;
                    break;
                case 169:
                    offset = 30;
                    break;
                case 170:
                    offset = 145;
                    break;
                case 171:
                    offset = 233;
                    break;
                case 172:
                    offset = 247;
                    break;
                case 173:
                    offset = 239;
                    break;
                case 174:
                    offset = 207;
                    break;
                case 175:
                    offset = 83;
                    break;
                case 176:
                    offset = 99;
                    break;
                case 177:
                    offset = 100;
                    break;
                case 178:
                    offset = 69;
                    break;
                case 179:
                    offset = 38;
                    break;
                case 180:
                    offset = 245;
                    break;
                case 181:
                    offset = 223;
                    break;
                case 182:
                    offset = 32;
                    break;
                case 183:
                    offset = 208;
                    break;
                case 184:
                    offset = 107;
                    break;
                case 185:
                    offset = 142;
                    break;
                case 186:
                    offset = 37;
                    break;
                case 187:
                    offset = 36;
                    break;
                case 188:
                    offset = 120;
                    break;
                case 189:
                    offset = 72;
                    break;
                case 190:
                    offset = 251;
                    break;
                case 191:
                    offset = 53;
                    break;
                case 192:
                    offset = 66;
                    break;
                case 193:
                    offset = 34;
                    break;
                case 194:
                    offset = 104;
                    break;
                case 195:
                    offset = 237;
                    break;
                case 196:
                    offset = 195;
                    break;
                case 197:
                    offset = 22;
                    break;
                case 198:
                    offset = 139;
                    break;
                case 199:
                    offset = 166;
                    break;
                case 200:
                    offset = 182;
                    break;
                case 201:
                    offset = 93;
                    break;
                case 202:
                    offset = 94;
                    break;
                case 203:
                    offset = 39;
                    break;
                case 204:
                    offset = 55;
                    break;
                case 205:
                    offset = 117;
                    break;
                case 206:
                    offset = 85;
                    break;
                case 207:
                    offset = 136;
                    break;
                case 208:
                    offset = 165;
                    break;
                case 209:
                    offset = 89;
                    break;
                case 210:
                    offset = 227;
                    break;
                case 211:
                    offset = 106;
                    break;
                case 212:
                    offset = 109;
                    break;
                case 213:
                    offset = 220;
                    break;
                case 214:
                    offset = 168;
                    break;
                case 215:
                    offset = 187;
                    break;
                case 216:
                    offset = 130;
                    break;
                case 217:
                    offset = 14;
                    break;
                case 218:
                    offset = 57;
                    break;
                case 219:
                    offset = 175;
                    break;
                case 220:
                    offset = 252;
                    break;
                case 221:
                    offset = 169;
                    break;
                case 222:
                    offset = 128;
                    break;
                case 223:
                    offset = 122;
                    break;
                case 224:
                    offset = 181;
                    break;
                case 225:
                    offset = 196;
                    break;
                case 226:
                    offset = 87;
                    break;
                case 227:
                    offset = 244;
                    break;
                case 228:
                    offset = 147;
                    break;
                case 229:
                    offset = 84;
                    break;
                case 230:
                    offset = 222;
                    break;
                case 231:
                    offset = 74;
                    break;
                case 232:
                    offset = 144;
                    break;
                case 233:
                    offset = 88;
                    break;
                case 234:
                    offset = 174;
                    break;
                case 235:
                    offset = 229;
                    break;
                case 236:
                    offset = 254;
                    break;
                case 237:
                    offset = 11;
                    break;
                case 238:
                    offset = 28;
                    break;
                case 239:
                    offset = 184;
                    break;
                case 240:
                    offset = 2;
                    break;
                case 241:
                    offset = 73;
                    break;
                case 242:
                    offset = 76;
                    break;
                case 243:
                    offset = 50;
                    break;
                case 244:
                    offset = 224;
                    break;
                case 245:
                    offset = 77;
                    break;
                case 246:
                    offset = 148;
                    break;
                case 247:
                    offset = 151;
                    break;
                case 248:
                    offset = 242;
                    break;
                case 249:
                    offset = 75;
                    break;
                case 250:
                    offset = 80;
                    break;
                case 251:
                    offset = 194;
                    break;
                case 252:
                    offset = 234;
                    break;
                case 253:
                    offset = 232;
                    break;
                case 254:
                    offset = 158;
                    break;
                default:
                    offset = 116;
                    break;
            }
            // The even-position key comes from the low byte of this value, the odd-position key
            // from the second byte; higher bits are dropped.
            int mixed = keyBits ^ seed;
            // Subtraction modulo 256 done by hand, e.g. a low byte of 16 with offset 48 gives -32,
            // corrected below to 224.
            int evenKey = (mixed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The mask keeps two bytes and the unsigned shift moves the second byte down before
            // the same modulo-256 subtraction.
            int oddKey = ((mixed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each use their own rolling key
            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenKey);
                    // Rotates the 8-bit key right by 3 (the >>>3 | <<5 pair, masked to a byte) and
                    // mixes in the just-decrypted char, so each output depends on every earlier
                    // output at the same parity; an error in one char corrupts all later chars of
                    // that parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    // Same step for odd positions with their own key, independent of the even
                    // chain.
                    chars[index] = (char) (chars[index] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            // Interned and stored before returning, so later calls for this slot skip the
            // decryption loop.
            decodedCache[slot] = new String(chars).intern();
        }
        return decodedCache[slot];
    }

    /**
     * Lets checked exceptions escape methods that do not declare them. At the call site T is
     * inferred as RuntimeException, and the cast is erased, so the original Throwable is thrown
     * unchanged. The RuntimeException return type only lets callers write throw sneakyThrow(...),
     * so the compiler sees the path end; it never actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
