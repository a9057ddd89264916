/*
 * Shows the IDE's login and feedback-consent dialogs, and ties a login dialog to a future for
 * asynchronous callers. Public entry points take a 64-bit key, either whole or split into int,
 * short and short parts. Each XORs the key with its own constant and passes the derived key down
 * to the dialog builders. createLoginDialog and createFeedbackDialog give buildDialog a Supplier;
 * buildDialog creates the DialogWrapper through a method found by reflection and then sets a fixed
 * size, background, title and close listener. Null checks on versionName and the supplier end in
 * reportNullArgument. Reflective failures are rethrown through sneakyThrow with their original
 * exception.
 */
package com.telnemex.dialog;

import com.dalvarel.trial.ui.ConsentData;
import com.app.feedback.AuthOptions;
import com.app.feedback.AuthSessionStore;
import com.app.feedback.ConsentResult;
import com.app.feedback.Deferred2;
import com.app.feedback.ReflectionHelper;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.gdpr.Consent;
import com.intellij.ide.gdpr.ConsentOptions;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.platform.ide.bootstrap.SplashManagerKt;
import com.intellij.ui.JBColor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the login and feedback consent dialogs.
 */
public final class ConsentDialogs {
  /**
   * Masked strings from the static initializer, one slot per chunk; decodeString reads a slot by
   * index and never writes here.
   */
  private static final String[] encodedStrings;
  /**
   * Lazy cache parallel to encodedStrings: a null slot means that string has not been decoded yet,
   * and decodeString fills it on first use.
   */
  private static final String[] decodedStrings;

  static {
    // Two packed blocks of length-prefixed chunks, each chunk XOR-masked with its block's seed.
    String[] strings = new String[15];
    // Number of chunks stored so far; it also serves as the next free slot in the 15-element
    // array.
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    // Length of the first chunk in the block; later chunk lengths are read from the packed text
    // itself.
    char chunkLength = '\u0012';
    // Starts at -1 because the loop increments it first; after each chunk it points at the length
    // character of the next chunk, which the increment then skips.
    int offset = -1;
    // Block seed; combined with the position mask it gives each character's XOR value, for example
    // position 9 uses mask 31 and seed 66, so 66 ^ 31 = 93.
    int seed = 66;
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int position = 0;
      do {
        int mask;
        // The mask cycles with period 7 over the chunk's positions, so position 0 and position 7
        // share mask 127.
        switch (position % 7) {
          case 0: mask = 127; break;
          case 1: mask = 82; break;
          case 2: mask = 31; break;
          case 3: mask = 64; break;
          case 4: mask = 23; break;
          case 5: mask = 21; break;
          default: mask = 34; break;
        }
        chars[position] = (char) (chars[position] ^ (seed ^ mask));
        position++;
      } while (position < chars.length);
      strings[count++] = new String(chars).intern();
      // Moves past the chunk just decoded; while text remains, the character there is the length
      // of the next chunk.
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      // The second block uses seed 73, so reaching this point with seed 73 means both blocks are
      // consumed and the loop ends.
      if (seed == 73) {
        break;
      }
      // Switches to the second block with its own starting length and seed; offset goes back to -1
      // for the same pre-increment as the first block.
      packed = "";
      packedLength = ""
          .length();
      chunkLength = '\u0014';
      offset = -1;
      seed = 73;
    }
    encodedStrings = strings;
    decodedStrings = new String[15];
  }

  public static void showFeedbackConsent(long seed, @NotNull AuthSessionStore authSessionStore, @NotNull @NlsSafe String versionName) {
    // The derived key is split into three parts: with key 0x123456789ABC, high is 0x1234, middle
    // is 0x5678 and low is 0x9ABC, matching the parameter order of showContextDialog.
    long key = seed ^ 0x66fe0614dadeL;
    int high = (int) (key >>> 32);
    int middle = (int) (key << 32 >>> 48);
    int low = (int) (key << 48 >>> 48);
    if (versionName == null) {
      reportNullArgument(0);
    }
    showContextDialog(high, (short) middle, authSessionStore, DialogContext.EAPContext, (short) low, versionName);
  }

  /**
   * The key arrives as int, short and short parts and is rebuilt into one long before two separate
   * keys are derived, one for the consent lookup and one for the dialog.
   */
  public static void showConsent(int keyHigh, short keyMid, short keyLow, @NotNull @NlsSafe String versionName) {
    // The <<48 >>>32 and <<48 >>>48 pairs remove sign extension from negative shorts. For example,
    // keyMid (short) 0x9ABC widens to 0xFFFFFFFFFFFF9ABC but ends up as 0x9ABC0000 before the OR.
    long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
    long findKey = key ^ 0x79b5083f3308L;
    long dialogKey = key ^ 0x8b2f8ab1e3aL;
    if (versionName == null) {
      reportNullArgument(1);
    }
    Consent consent = findConsent(findKey);
    // When the consent lookup finds no entry, nothing is shown and the splash screen stays as it
    // was.
    if (consent != null) {
      DialogWrapper dialog = createFeedbackDialog(versionName, consent, dialogKey);
      // The splash screen is hidden before show so the dialog is not drawn beneath it.
      SplashManagerKt.hideSplash();
      dialog.show();
    }
  }

  /**
   * Same flow as showFeedbackConsent, except the caller chooses the dialog context and versionName
   * comes from the application info instead of a parameter.
   */
  public static void showConsentFor(AuthSessionStore authSessionStore, long seed, DialogContext dialogContext) {
    long key = seed ^ 0x5ee3e3f2f9eaL;
    showContextDialog((int) (key >>> 32), (short) (int) (key << 32 >>> 48), authSessionStore, dialogContext, (short) (int) (key << 48 >>> 48), versionName());
  }

  public static void showContextDialog(int keyHigh, short keyMid, @NotNull AuthSessionStore authSessionStore, DialogContext dialogContext, short keyLow, @NotNull @NlsSafe String versionName) {
    // Rebuilds the long from its parts, XORs it with this method's constant, then splits it again
    // for createContextDialog, whose parameter order differs from this one.
    long key = ((long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48) ^ 0x411116f6feb6L;
    int high = (int) (key >>> 32);
    int middle = (int) (key << 32 >>> 48);
    int low = (int) (key << 48 >>> 48);
    if (versionName == null) {
      reportNullArgument(2);
    }
    DialogWrapper dialog = createContextDialog(high, authSessionStore, dialogContext, (short) middle, (short) low, versionName);
    SplashManagerKt.hideSplash();
    dialog.show();
  }

  /**
   * Fills in versionName from the application info; the flag and userId pass unchanged to
   * accountState.load through showLoginWrapper.
   */
  public static void showLoginDialog(AccountState accountState, long seed, boolean z, @Nullable String userId) {
    showLoginWrapper(accountState, z, userId, versionName(), seed ^ 0x4a8aacf2c417L);
  }

  /**
   * Always uses the manual-login context. The dialog is built before accountState.load runs and is
   * shown only after load returns, so load sees an existing dialog.
   */
  public static void showLoginWrapper(AccountState accountState, boolean z, @Nullable String userId, @NotNull @NlsSafe String versionName, long seed) {
    long dialogKey = seed ^ 0x72ffd9b9142eL;
    long loadKey = seed ^ 0x48c2bff9851aL;
    if (versionName == null) {
      reportNullArgument(3);
    }
    DialogWrapper dialog = createLoginDialog(accountState, DialogContext.ManualLoginContext, versionName, dialogKey);
    accountState.load(z, loadKey, userId);
    dialog.show();
  }

  /**
   * Returns at once with an uncompleted future. The account state, the callback holding that
   * future, and the dialog are created later on the Swing event thread through invokeLater.
   */
  private static CompletableFuture<ConsentResult<ConsentData>> fetchConsentAsync(AuthSessionStore authSessionStore, AuthOptions authOptions, boolean z, @Nullable String userId, @NotNull @NlsSafe String versionName) {
    if (versionName == null) {
      reportNullArgument(6);
    }
    CompletableFuture<ConsentResult<ConsentData>> completableFuture = new CompletableFuture<>();
    SwingUtilities.invokeLater(() -> {
      // The keys are fixed constants inside the lambda, so they do not depend on any caller key.
      long key = 134423937481497L;
      long callbackKey = key ^ 0x5d521d36e645L;
      long loginKey = key ^ 0x19db41d5c761L;
      AccountState accountState = new AccountStateImpl(authSessionStore, authOptions);
      // The callback receives the same future object returned to the caller; this is the only link
      // between the dialog and the returned future.
      accountState.setCallback(callbackKey, new FutureCallback(completableFuture));
      showLoginWrapper(accountState, z, userId, versionName, loginKey);
    });
    return completableFuture;
  }

  @NlsSafe
  private static String versionName() {
    // Uses the shadow application info rather than the regular instance.
    return ApplicationInfoImpl.getShadowInstance().getVersionName();
  }

  /**
   * Returns true when the result, its data, or the data's account is null. Only a result that has
   * both data and an account falls through to isValid().
   */
  private static boolean isConsentGranted(ConsentResult<ConsentData> consentResult) {
    if (consentResult == null || consentResult.getData() == null) {
      return true;
    }
    if (consentResult.getData().getAccount() == null) {
      return true;
    }
    return consentResult.isValid();
  }

  @Nullable
  static Consent findConsent(long key) {
    try {
      // getConsents returns a pair, and only its first component, the consent list, is used.
      List consents = (List) ConsentOptions.getInstance().getConsents(ConsentOptions.condEAPFeedbackConsent())
          .getFirst();
      Object[] iteratorArgs = ReflectionHelper.noArguments();
      // Each Method is located by an id together with the caller's key; the invocations below run
      // it on the list, then on the resulting iterator.
      Method iteratorMethod = ReflectionHelper.findMethod(-5029804313640210504L, key);
      Iterator iterator;
      try {
        iterator = (Iterator) iteratorMethod.invoke(consents, iteratorArgs);
      } catch (InvocationTargetException e) {
        // Unwrapping InvocationTargetException lets the invoked method's own exception reach the
        // outer catch instead of the reflection wrapper.
        throw e.getTargetException();
      }
      Object[] checkArgs = ReflectionHelper.noArguments();
      Method checkMethod = ReflectionHelper.findMethod(-5032479950836104487L, key);
      boolean hasElement;
      try {
        hasElement = (Boolean) checkMethod.invoke(iterator, checkArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // An empty list gives null, which showConsent treats as nothing to show; when entries exist,
      // only the first one is returned.
      if (!hasElement) {
        return null;
      }
      Object[] elementArgs = ReflectionHelper.noArguments();
      Method elementMethod = ReflectionHelper.findMethod(-5032272599680748160L, key);
      Object element;
      try {
        element = elementMethod.invoke(iterator, elementArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (Consent) element;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * The account state here always uses AuthOptions.EAP, whatever context is passed in.
   */
  private static DialogWrapper createContextDialog(int keyHigh, AuthSessionStore authSessionStore, @NotNull DialogContext dialogContext, short keyMid, short keyLow, @NotNull @NlsSafe String versionName) {
    long key = ((long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48) ^ 0x7d79b14a81adL;
    if (versionName == null) {
      reportNullArgument(7);
    }
    return createLoginDialog(new AccountStateImpl(authSessionStore, AuthOptions.EAP), dialogContext, versionName, key);
  }

  private static DialogWrapper createLoginDialog(AccountState accountState, DialogContext dialogContext, @NotNull @NlsSafe String versionName, long seed) {
    long key = seed ^ 0x26a2f2a2a2f5L;
    if (versionName == null) {
      reportNullArgument(8);
    }
    // The lambda delays creating LoginDialog until buildDialog calls the supplier.
    return buildDialog(key, versionName, () -> {
      // The dialog key is a constant XOR, split like the others into high int, middle short and
      // low short for the LoginDialog constructor.
      long dialogKey = 0x1cc35224aeceL ^ 0x605588f52c2cL;
      return new LoginDialog(accountState, (int) (dialogKey >>> 32), dialogContext, versionName, (short) (int) (dialogKey << 32 >>> 48), (short) (int) (dialogKey << 48 >>> 48));
    });
  }

  private static DialogWrapper createFeedbackDialog(@NotNull @NlsSafe String versionName, Consent consent, long seed) {
    long key = seed ^ 0x26a4efd71d97L;
    if (versionName == null) {
      reportNullArgument(9);
    }
    // FeedbackDialog gets a constant key; the caller's seed affects only the key used by
    // buildDialog.
    return buildDialog(key, versionName, () -> new FeedbackDialog(versionName, consent, 0x2ffd8952d0cfL ^ 0x3b4b863167b8L));
  }

  private static DialogWrapper buildDialog(long key, @NotNull @NlsSafe String versionName, @NotNull Supplier supplier) {
    try {
      if (versionName == null) {
        reportNullArgument(10);
      }
      if (supplier == null) {
        reportNullArgument(11);
      }
      Object[] args = ReflectionHelper.noArguments();
      // The method found here is invoked on the supplier with no arguments, and its result must be
      // a DialogWrapper or the cast below fails.
      Method method = ReflectionHelper.findMethod(-8463371922320121329L, key);
      Object created;
      try {
        created = method.invoke(supplier, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      DialogWrapper dialogWrapper = (DialogWrapper) created;
      // Every dialog built here gets the same fixed 600 by 500 size; it is not resizable, and both
      // the content panel and the root pane use the theme background.
      dialogWrapper.setSize(600, 500);
      dialogWrapper.getContentPanel().setBackground(JBColor.background());
      dialogWrapper.getRootPane().setBackground(JBColor.background());
      dialogWrapper.setResizable(false);
      // Both decodeString arguments are computed from constants, while the low 32 bits of key take
      // part in the string lookup; versionName is the only parameter passed to the bundle message.
      dialogWrapper.setTitle(IdeBundle.message(decodeString(-1774556730 - -(char) -26794, 1774425660 + (char) -1670, (int) key),
          new Object[]{versionName}));
      // A WindowCloseListener holding the dialog is attached to the dialog's window.
      dialogWrapper.getWindow().addWindowListener(new WindowCloseListener(dialogWrapper));
      return dialogWrapper;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static ConsentResult awaitResult(Deferred2 deferred2) {
    // Blocks the calling thread for up to 30 000 milliseconds while waiting for the deferred
    // value, then casts it to ConsentResult.
    return (ConsentResult) deferred2.get(30000L, TimeUnit.MILLISECONDS);
  }

  private static CompletionStage chainConsent(AuthSessionStore authSessionStore, AuthOptions authOptions, String versionName, ConsentResult consentResult) {
    try {
      long key = 104660430526831L;
      // When isConsentGranted is true, a login dialog opens again for the result's user id, or for
      // null when there is no result, with the flag set to false.
      if (isConsentGranted(consentResult)) {
        return fetchConsentAsync(authSessionStore, authOptions, false, consentResult == null ? null : consentResult.getUserId(), versionName);
      }
      Object[] args = ReflectionHelper.argumentsOf(consentResult);
      Method method = ReflectionHelper.findMethod(-7396489926543139963L, key);
      try {
        // Otherwise a static method found by reflection is called with the consent result as its
        // only argument, and its CompletableFuture is returned.
        return (CompletableFuture) method.invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Always throws IllegalArgumentException. The message is built from a format string and three
   * arguments chosen by i, the value passed at each null check.
   */
  private static void reportNullArgument(int i) {
    long key = 61663625751258L;
    String format = decodeString(-780259710 + -(char) -29410, -780259710 - 15673, (int) key);
    Object[] args = new Object[3];
    // Only index 11 selects a different first argument; every other index shares the default.
    switch (i) {
      case 11:
        args[0] = decodeString(-780259710 + -(char) -29412, 780259710 + 17798, (int) key);
        break;
      default:
        args[0] = decodeString(-780259710 + -(char) -29413, 780259710 + 24422, (int) key);
        break;
    }
    args[1] = decodeString(-780259710 + -(char) -29407, 780259710 + 17505, (int) key);
    // Indexes 7 and 8 share one third argument, and so do 10 and 11. Indexes with no case of their
    // own, such as 0, use the default.
    switch (i) {
      case 1:
        args[2] = decodeString(-780259710 + -(char) -29409, -780259710 + -(char) -32415, (int) key);
        break;
      case 2:
        args[2] = decodeString(-780259710 + -(char) -29408, 780259710 + 24579, (int) key);
        break;
      case 3:
        args[2] = decodeString(-780259710 + -(char) -29419, -780259710 - 23842, (int) key);
        break;
      case 4:
        args[2] = decodeString(-780259710 + -(char) -29418, 780259710 + (char) -21830, (int) key);
        break;
      case 5:
        args[2] = decodeString(-780259710 + -(char) -29421, -780259710 - 29321, (int) key);
        break;
      case 6:
        args[2] = decodeString(-780259710 + -(char) -29420, -780259710 - 27448, (int) key);
        break;
      case 7:
      case 8:
        args[2] = decodeString(-780259710 + -(char) -29415, -780259710 - 28402, (int) key);
        break;
      case 9:
        args[2] = decodeString(-780259710 + -(char) -29414, 780259710 + (char) -26403, (int) key);
        break;
      case 10:
      case 11:
        args[2] = decodeString(-780259710 + -(char) -29417, -780259710 - 31790, (int) key);
        break;
      default:
        args[2] = decodeString(-780259710 + -(char) -29406, -780259710 + -(char) -21518, (int) key);
        break;
    }
    throw new IllegalArgumentException(String.format(format, args));
  }

  private static String decodeString(int id, int encKey, int key) {
    // The id, the key and the constant are XORed, and the low 16 bits give the slot index into the
    // 15-slot arrays.
    int index = (id ^ key ^ 0xffff8bbf) & 0xffff;
    // Each slot is decoded at most once; later calls with the same index return the cached
    // interned string.
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int secretKey;
      // The low byte of the first masked character picks a value from this 256-entry table; the
      // default covers 255.
      switch (chars[0] & 0xff) {
        case 0: secretKey = 24; break;
        case 1: secretKey = 182; break;
        case 2: secretKey = 114; break;
        case 3: secretKey = 43; break;
        case 4: secretKey = 241; break;
        case 5: secretKey = 179; break;
        case 6: secretKey = 77; break;
        case 7: secretKey = 3; break;
        case 8: secretKey = 88; break;
        case 9: secretKey = 61; break;
        case 10: secretKey = 101; break;
        case 11: secretKey = 34; break;
        case 12: secretKey = 98; break;
        case 13: secretKey = 49; break;
        case 14: secretKey = 185; break;
        case 15: secretKey = 230; break;
        case 16: secretKey = 93; break;
        case 17: secretKey = 164; break;
        case 18: secretKey = 215; break;
        case 19: secretKey = 131; break;
        case 20: secretKey = 169; break;
        case 21: secretKey = 21; break;
        case 22: secretKey = 216; break;
        case 23: secretKey = 33; break;
        case 24: secretKey = 156; break;
        case 25: secretKey = 163; break;
        case 26: secretKey = 245; break;
        case 27: secretKey = 76; break;
        case 28: secretKey = 52; break;
        case 29: secretKey = 53; break;
        case 30: secretKey = 144; break;
        case 31: secretKey = 73; break;
        case 32: secretKey = 253; break;
        case 33: secretKey = 20; break;
        case 34: secretKey = 116; break;
        case 35: secretKey = 104; break;
        case 36: secretKey = 85; break;
        case 37: secretKey = 235; break;
        case 38: secretKey = 195; break;
        case 39: secretKey = 102; break;
        case 40: secretKey = 192; break;
        case 41: secretKey = 212; break;
        case 42: secretKey = 162; break;
        case 43: secretKey = 80; break;
        case 44: secretKey = 39; break;
        case 45: secretKey = 92; break;
        case 46: secretKey = 180; break;
        case 47: secretKey = 91; break;
        case 48: secretKey = 107; break;
        case 49: secretKey = 111; break;
        case 50: secretKey = 157; break;
        case 51: secretKey = 135; break;
        case 52: secretKey = 14; break;
        case 53: secretKey = 87; break;
        case 54: secretKey = 170; break;
        case 55: secretKey = 66; break;
        case 56: secretKey = 198; break;
        case 57: secretKey = 4; break;
        case 58: secretKey = 237; break;
        case 59: secretKey = 127; break;
        case 60: secretKey = 65; break;
        case 61: secretKey = 86; break;
        case 62: secretKey = 149; break;
        case 63: secretKey = 29; break;
        case 64: secretKey = 134; break;
        case 65: secretKey = 119; break;
        case 66: secretKey = 62; break;
        case 67: secretKey = 152; break;
        case 68: secretKey = 246; break;
        case 69: secretKey = 75; break;
        case 70: secretKey = 187; break;
        case 71: secretKey = 125; break;
        case 72: secretKey = 231; break;
        case 73: secretKey = 55; break;
        case 74: secretKey = 220; break;
        case 75: secretKey = 46; break;
        case 76: secretKey = 139; break;
        case 77: secretKey = 74; break;
        case 78: secretKey = 225; break;
        case 79: secretKey = 174; break;
        case 80: secretKey = 23; break;
        case 81: secretKey = 239; break;
        case 82: secretKey = 218; break;
        case 83: secretKey = 89; break;
        case 84: secretKey = 136; break;
        case 85: secretKey = 147; break;
        case 86: secretKey = 150; break;
        case 87: secretKey = 217; break;
        case 88: secretKey = 122; break;
        case 89: secretKey = 10; break;
        case 90: secretKey = 83; break;
        case 91: secretKey = 183; break;
        case 92: secretKey = 36; break;
        case 93: secretKey = 70; break;
        case 94: secretKey = 194; break;
        case 95: secretKey = 199; break;
        case 96: secretKey = 196; break;
        case 97: secretKey = 138; break;
        case 98: secretKey = 57; break;
        case 99: secretKey = 232; break;
        case 100: secretKey = 193; break;
        case 101: secretKey = 233; break;
        case 102: secretKey = 252; break;
        case 103: secretKey = 184; break;
        case 104: secretKey = 240; break;
        case 105: secretKey = 226; break;
        case 106: secretKey = 38; break;
        case 107: secretKey = 222; break;
        case 108: secretKey = 155; break;
        case 109: secretKey = 206; break;
        case 110: secretKey = 8; break;
        case 111: secretKey = 234; break;
        case 112: secretKey = 214; break;
        case 113: secretKey = 124; break;
        case 114: secretKey = 251; break;
        case 115: secretKey = 254; break;
        case 116: secretKey = 13; break;
        case 117: secretKey = 9; break;
        case 118: secretKey = 110; break;
        case 119: secretKey = 249; break;
        case 120: secretKey = 190; break;
        case 121: secretKey = 40; break;
        case 122: secretKey = 103; break;
        case 123: secretKey = 207; break;
        case 124: secretKey = 126; break;
        case 125: secretKey = 45; break;
        case 126: secretKey = 244; break;
        case 127: secretKey = 247; break;
        case 128: secretKey = 6; break;
        case 129: secretKey = 133; break;
        case 130: secretKey = 112; break;
        case 131: secretKey = 223; break;
        case 132: secretKey = 64; break;
        case 133: secretKey = 228; break;
        case 134: secretKey = 90; break;
        case 135: secretKey = 1; break;
        case 136: secretKey = 30; break;
        case 137: secretKey = 128; break;
        case 138: secretKey = 109; break;
        case 139: secretKey = 58; break;
        case 140: secretKey = 203; break;
        case 141: secretKey = 227; break;
        case 142: secretKey = 81; break;
        case 143: secretKey = 191; break;
        case 144: secretKey = 177; break;
        case 145: secretKey = 171; break;
        case 146: secretKey = 161; break;
        case 147: secretKey = 0; break;
        case 148: secretKey = 143; break;
        case 149: secretKey = 165; break;
        case 150: secretKey = 44; break;
        case 151: secretKey = 173; break;
        case 152: secretKey = 176; break;
        case 153: secretKey = 26; break;
        case 154: secretKey = 166; break;
        case 155: secretKey = 82; break;
        case 156: secretKey = 68; break;
        case 157: secretKey = 95; break;
        case 158: secretKey = 175; break;
        case 159: secretKey = 117; break;
        case 160: secretKey = 32; break;
        case 161: secretKey = 16; break;
        case 162: secretKey = 35; break;
        case 163: secretKey = 27; break;
        case 164: secretKey = 172; break;
        case 165: secretKey = 146; break;
        case 166: secretKey = 186; break;
        case 167: secretKey = 145; break;
        case 168: secretKey = 31; break;
        case 169: secretKey = 229; break;
        case 170: secretKey = 56; break;
        case 171: secretKey = 19; break;
        case 172: secretKey = 140; break;
        case 173: secretKey = 78; break;
        case 174: secretKey = 255; break;
        case 175: secretKey = 250; break;
        case 176: secretKey = 158; break;
        case 177: secretKey = 72; break;
        case 178: secretKey = 219; break;
        case 179: secretKey = 137; break;
        case 180: secretKey = 148; break;
        case 181: secretKey = 151; break;
        case 182: secretKey = 71; break;
        case 183: secretKey = 167; break;
        case 184: secretKey = 115; break;
        case 185: secretKey = 51; break;
        case 186: secretKey = 69; break;
        case 187: secretKey = 22; break;
        case 188: secretKey = 84; break;
        case 189: secretKey = 236; break;
        case 190: secretKey = 188; break;
        case 191: secretKey = 12; break;
        case 192: secretKey = 141; break;
        case 193: secretKey = 48; break;
        case 194: secretKey = 142; break;
        case 195: secretKey = 205; break;
        case 196: secretKey = 168; break;
        case 197: secretKey = 100; break;
        case 198: secretKey = 118; break;
        case 199: secretKey = 238; break;
        case 200: secretKey = 159; break;
        case 201: secretKey = 129; break;
        case 202: secretKey = 97; break;
        case 203: secretKey = 211; break;
        case 204: secretKey = 189; break;
        case 205: secretKey = 94; break;
        case 206: secretKey = 130; break;
        case 207: secretKey = 248; break;
        case 208: secretKey = 202; break;
        case 209: secretKey = 41; break;
        case 210: secretKey = 209; break;
        case 211: secretKey = 213; break;
        case 212: secretKey = 59; break;
        case 213: secretKey = 17; break;
        case 214: secretKey = 120; break;
        case 215: secretKey = 7; break;
        case 216: secretKey = 221; break;
        case 217: secretKey = 67; break;
        case 218: secretKey = 200; break;
        case 219: secretKey = 5; break;
        case 220: secretKey = 42; break;
        case 221: secretKey = 25; break;
        case 222: secretKey = 37; break;
        case 223: secretKey = 210; break;
        case 224: secretKey = 18; break;
        case 225: secretKey = 242; break;
        case 226: secretKey = 224; break;
        case 227: secretKey = 15; break;
        case 228: secretKey = 204; break;
        case 229: secretKey = 63; break;
        case 230: secretKey = 105; break;
        case 231: secretKey = 208; break;
        case 232: secretKey = 181; break;
        case 233: secretKey = 178; break;
        case 234: secretKey = 106; break;
        case 235: secretKey = 79; break;
        case 236: secretKey = 60; break;
        case 237: secretKey = 28; break;
        case 238: secretKey = 2; break;
        case 239: secretKey = 108; break;
        case 240: secretKey = 197; break;
        case 241: secretKey = 154; break;
        case 242: secretKey = 132; break;
        case 243: secretKey = 153; break;
        case 244: secretKey = 50; break;
        case 245: secretKey = 96; break;
        case 246: secretKey = 123; break;
        case 247: secretKey = 11; break;
        case 248: secretKey = 121; break;
        case 249: secretKey = 113; break;
        case 250: secretKey = 99; break;
        case 251: secretKey = 243; break;
        case 252: secretKey = 201; break;
        case 253: secretKey = 54; break;
        case 254: secretKey = 47; break;
        default: secretKey = 160; break;
      }
      // The even and odd running keys start from the low byte and the second byte of encKey ^ key,
      // each minus the table value and wrapped into 0 to 255. For example, a low byte of 10 minus
      // 24 gives -14, and -14 + 256 = 242.
      int mixed = encKey ^ key;
      int evenKey = (mixed & 0xff) - secretKey;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - secretKey;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate running keys. After each character, its key is rotated
      // right by 3 within 8 bits and XORed with the decoded character, so each key depends on the
      // text decoded so far. For example, key 0x10 rotates to 0x02 and, after 'A' (0x41), becomes
      // 0x43.
      for (int position = 0; position < chars.length; position++) {
        char current = chars[position];
        if (position % 2 == 0) {
          chars[position] = (char) (current ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[position] = (char) (current ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
