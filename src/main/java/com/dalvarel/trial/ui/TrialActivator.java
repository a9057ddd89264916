package com.dalvarel.trial.ui;

import com.dalvarel.trial.core.Application2;
import com.dalvarel.trial.core.ErrorContext;
import com.dalvarel.trial.core.LicenseException;
import com.dalvarel.trial.core.LicenseOption;
import com.dalvarel.trial.core.MessageFormatter;
import com.telnemex.dialog.AccountState;
import com.telnemex.dialog.AccountStateImpl;
import com.telnemex.dialog.LoginState;
import com.dalvarel.trial.core.activation.ActivationDialog;
import com.dalvarel.trial.core.activation.ActivationError;
import com.dalvarel.trial.core.activation.ActivationLink;
import com.dalvarel.trial.core.activation.ActivationView;
import com.app.feedback.License;
import com.dalvarel.trial.core.model.Origin;
import com.app.feedback.RecordBuilder;
import com.dalvarel.trial.core.model.ReflectionSupport;
import com.app.feedback.SessionUpdate;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.net.HttpConfigurable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class TrialActivator {

  private final static Logger LOG;

  private final List<Consumer<String>> listeners = new ArrayList<>();
  @NotNull
  private final ItemSource session;
  @NotNull
  private final AccountState accountState;
  @NotNull
  private final ActivationView view;
  @NotNull
  private final Runnable onFinished;

  private static final String[] ENCRYPTED_STRINGS;
  private static final String[] DECRYPTED_STRINGS;

  // Unpacks the encoded string table; each block holds length-prefixed segments.
  static {
    long seed = 27338161306257L;
    String[] strings = new String[15];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    int segmentLength = '\u0016';
    int position = -1;
    int key = 86;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += segmentLength) < packedLength) {
        segmentLength = packed.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      packed = "";
      packedLength = ""
          .length();
      segmentLength = '\u000f';
      position = -1;
      key = 107;
      lastBlock = true;
    }
    ENCRYPTED_STRINGS = strings;
    DECRYPTED_STRINGS = new String[15];
    LOG = Logger.getInstance(decrypt(-694539930 - -(char) -6613, -694539930 - -(char) -6781, (int) seed));
  }

  public TrialActivator(
      @NotNull ItemSource session, @NotNull ActivationView view, @NotNull Runnable onFinished
  ) {
    this.session = session;
    this.accountState =
        new AccountStateImpl(session.getDescriptor(), Origin.OTHER);
    this.onFinished = onFinished;
    this.view = view;
  }

  @NlsSafe
  @NotNull
  public String getFullName() {
    return ApplicationInfoImpl.getShadowInstance().getFullApplicationName();
  }

  @NotNull
  public String getVersionName2() {
    return ApplicationInfoImpl.getShadowInstance().getVersionName();
  }

  public void openStartTrialPage(long flag) {
    long key = flag ^ 0x7c17a5f079ebL;
    view.linkOpened((int) (key >>> 32), (short) (int) (key << 32 >>> 48), (short) (int) (key << 48 >>> 48),
        ActivationLink.StartTrialDialogLink);
    BrowserUtil.browse(Application2.getInstance().getUrlProvider().getTrialUrl(session.getCurrentItem(), false));
  }

  public void startTrial(Runnable onStart, Runnable on_finish, long flag) {
    view.trialStartRequested(flag ^ 0x78029dc608cdL);
    onStart.run();
    runInBackground(() -> obtainSession(0x3c790d146a94L ^ 0x5f9b41cb1709L), flag ^ 0x2cdcedfb988bL, securedTrial -> {
      long seed = 44306908393604L;
      long errorFlag = seed ^ 0x5f7a87719a0cL;
      long pageFlag = seed ^ 0xe4b621e04b9L;
      if (RuntimeFlags.current() == null) {
        if (securedTrial.first == null) {
          LOG.error(decrypt(-25820790 - -(char) -31752, 25820790 - (char) -23125, (int) seed));
          this.notifyListeners(errorFlag,
              MessageFormatter.format(decrypt(-25820790 - -(char) -31751, -25820790 - -(char) -17629, (int) seed)),
              ActivationError.Other);
          return;
        }
        try {
          session.perform(
              session.getCurrentItem(),
              securedTrial.second
          );
          onFinished.run();
          this.openAccountPage(pageFlag);
          session.setBusy(false);
        } catch (Exception e) {
          LOG.error(e);
          this.notifyListeners(errorFlag, e.getMessage(),
              ActivationError.Other
          );
        } finally {
          on_finish.run();
        }
      }
    }, newException -> {
      LOG.error(newException);
      Application2[] flags = RuntimeFlags.current();
      boolean isLicenseExceptionActivation = newException instanceof LicenseException;
      String message = newException.getMessage();

      boolean trialNotSupported;
      if (flags != null) {
        trialNotSupported = isLicenseExceptionActivation;
      } else {
        if (isLicenseExceptionActivation) {
          LicenseException licenseException = (LicenseException) newException;
          if (!StringUtil.isEmpty(licenseException.getUserMessage())) {
            message = licenseException.getUserMessage();
          }
        }
        trialNotSupported = newException instanceof TrialNotSupportedException;
      }

      ActivationError error = trialNotSupported
          ? ActivationError.TrialNotSupported
          : ActivationError.Other;
      this.notifyListeners(0x4df6b8ba8dc4L ^ 0x3ac03e42274cL,
          message, error
      );
      on_finish.run();
    });
  }

  private void openAccountPage(long flag) {
    long key = flag ^ 0x35fe42b8a678L;
    int i = (int) (key >>> 32);
    int i2 = (int) (key << 32 >>> 48);
    int flag3 = (int) (key << 48 >>> 48);

    Application2 application = Application2.getInstance();
    String transactionId = application.getProductInfo().getProductCode() + "";

    Application2[] flags = RuntimeFlags.current();
    ErrorContext record = session.getCurrentItem();
    String trialId = null;
    if (flags != null || record != null) {
      trialId = record.getId();
    }
    ConsentData data = accountState.getConsentData();
    String version = data.getText();
    String accountPage =
        application.getUrlProvider().getAccountUrls().build(trialId,
            transactionId, i, ((short) i2), ((short) flag3), version);
    if (flags != null || accountPage != null) {
      BrowserUtil.browse(accountPage);
    }
  }

  public void finishActivation(long flag) {
    view.activationFinished(flag ^ 0x38aab480cd05L);
    onFinished.run();
  }

  public void openSettings(JComponent component, long flag) {
    view.dialogOpened(ActivationDialog.StartTrialDialog, flag ^ 0x16594da9290aL);
    HttpConfigurable.editConfigurable(component);
  }

  public void addListener(Consumer<String> listener, long roleId) {
    listeners.add(listener);
  }

  private SessionBinding obtainSession(long membershipsBlockFlag)
      throws LicenseException {
    Application2[] flags = RuntimeFlags.current();
    if (flags == null && accountState.getLoginState() == LoginState.LOGGED_IN) {
      RecordBuilder trialLicense = findTrialLicense(membershipsBlockFlag ^ 0x2648ef8cb4daL, session);
      if (trialLicense == null)
        throw new TrialNotSupportedException(
            MessageFormatter.format(decrypt(-1289728800 - -31673, 1289728800 - 13112, (int) membershipsBlockFlag)));
      ConsentData consentData = accountState.getConsentData();
      // the list comes from a static method resolved at run time from an encoded key
      Object[] arguments = ReflectionSupport.noArguments();
      Method method = ReflectionSupport.resolve(9069302280320128765L, membershipsBlockFlag);
      List list;
      try {
        list = (List) method.invoke(null, arguments);
      } catch (InvocationTargetException e) {
        throw rethrow(e.getTargetException());
      } catch (IllegalAccessException e) {
        throw rethrow(e);
      }
      trialLicense.apply(new SessionUpdate(consentData, true, list));
      return new SessionBinding(trialLicense, trialLicense.build());
    }
    License license = findLicense(membershipsBlockFlag ^ 0x2bae29c123c6L, session);
    if (flags == null) {
      if (license == null)
        throw new TrialNotSupportedException(
            MessageFormatter.format(decrypt(-1289728800 - -31672, 1289728800 - 27711, (int) membershipsBlockFlag)));
      license.setParameters(license.getParameters());
    }
    return new SessionBinding(license, license.buildData());
  }

  private void notifyListeners(long messageFlag, String message, ActivationError error) {
    view.errorReported(error, messageFlag ^ 0x45c153250e31L);
    listeners.forEach(listener -> listener.accept(message));
  }

  private static RecordBuilder findTrialLicense(long ssoAuthenticationFlag, ItemSource session) {
    return session.getActions(session.getCurrentItem()).stream().filter(
        (LicenseOption action) -> action instanceof RecordBuilder).map(
        (LicenseOption action) -> (RecordBuilder) action).findFirst()
        .orElse(null);
  }

  private static License findLicense(long l, ItemSource session) {
    return session.getActions(session.getCurrentItem()).stream().filter(
        (LicenseOption action) -> action instanceof License).map(
        (LicenseOption action) -> (License) action).findFirst()
        .orElse(null);
  }

  private static void runInBackground(Callable<SessionBinding> callable,
                                      long membershipsBlockFlag, Consumer<SessionBinding> onSuccess,
                                      Consumer<Exception> onException) {
    Application application = ApplicationManager.getApplication();
    application.executeOnPooledThread((Runnable) () -> {
      try {
        SessionBinding call = callable.call();
        SwingUtilities.invokeLater(() -> onSuccess.accept(call));
      } catch (Exception exception) {
        SwingUtilities.invokeLater(() -> onException.accept(exception));
      }
    });
  }

  private static int mask(int index) {
    switch (index % 7) {
      case 0:
        return 42;
      case 1:
        return 13;
      case 2:
        return 10;
      case 3:
        return 98;
      case 4:
        return 6;
      case 5:
        return 50;
      default:
        return 61;
    }
  }

  private static String decrypt(int indexKey, int seedKey, int salt) {
    int index = (indexKey ^ salt ^ 0xffffb504) & 0xffff;
    if (DECRYPTED_STRINGS[index] == null) {
      char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
      int shift = substitute(chars[0] & 0xff);
      int seed = seedKey ^ salt;
      int evenKey = (seed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int j = 0; j < chars.length; j++) {
        if (j % 2 == 0) {
          chars[j] = (char) (chars[j] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
        } else {
          chars[j] = (char) (chars[j] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
        }
      }
      DECRYPTED_STRINGS[index] = new String(chars).intern();
    }
    return DECRYPTED_STRINGS[index];
  }

  private static int substitute(int value) {
    switch (value) {
      case 0: return 154;
      case 1: return 9;
      case 2: return 5;
      case 3: return 18;
      case 4: return 144;
      case 5: return 79;
      case 6: return 51;
      case 7: return 239;
      case 8: return 31;
      case 9: return 10;
      case 10: return 139;
      case 11: return 241;
      case 12: return 205;
      case 13: return 141;
      case 14: return 202;
      case 15: return 233;
      case 16: return 164;
      case 17: return 76;
      case 18: return 196;
      case 19: return 128;
      case 20: return 169;
      case 21: return 67;
      case 22: return 82;
      case 23: return 228;
      case 24: return 218;
      case 25: return 36;
      case 26: return 44;
      case 27: return 72;
      case 28: return 184;
      case 29: return 135;
      case 30: return 146;
      case 31: return 52;
      case 32: return 150;
      case 33: return 70;
      case 34: return 24;
      case 35: return 217;
      case 36: return 180;
      case 37: return 156;
      case 38: return 189;
      case 39: return 171;
      case 40: return 248;
      case 41: return 3;
      case 42: return 211;
      case 43: return 22;
      case 44: return 187;
      case 45: return 210;
      case 46: return 251;
      case 47: return 176;
      case 48: return 98;
      case 49: return 90;
      case 50: return 147;
      case 51: return 165;
      case 52: return 69;
      case 53: return 159;
      case 54: return 102;
      case 55: return 14;
      case 56: return 149;
      case 57: return 15;
      case 58: return 134;
      case 59: return 99;
      case 60: return 133;
      case 61: return 174;
      case 62: return 45;
      case 63: return 161;
      case 64: return 39;
      case 65: return 226;
      case 66: return 245;
      case 67: return 132;
      case 68: return 93;
      case 69: return 112;
      case 70: return 71;
      case 71: return 178;
      case 72: return 28;
      case 73: return 58;
      case 74: return 145;
      case 75: return 170;
      case 76: return 77;
      case 77: return 59;
      case 78: return 136;
      case 79: return 21;
      case 80: return 92;
      case 81: return 166;
      case 82: return 213;
      case 83: return 80;
      case 84: return 6;
      case 85: return 100;
      case 86: return 11;
      case 87: return 46;
      case 88: return 253;
      case 89: return 8;
      case 90: return 212;
      case 91: return 188;
      case 92: return 235;
      case 93: return 104;
      case 94: return 201;
      case 95: return 215;
      case 96: return 110;
      case 97: return 19;
      case 98: return 186;
      case 99: return 190;
      case 100: return 107;
      case 101: return 111;
      case 102: return 208;
      case 103: return 63;
      case 104: return 27;
      case 105: return 237;
      case 106: return 148;
      case 107: return 29;
      case 108: return 106;
      case 109: return 142;
      case 110: return 199;
      case 111: return 48;
      case 112: return 179;
      case 113: return 96;
      case 114: return 60;
      case 115: return 243;
      case 116: return 4;
      case 117: return 224;
      case 118: return 123;
      case 119: return 101;
      case 120: return 73;
      case 121: return 74;
      case 122: return 242;
      case 123: return 225;
      case 124: return 252;
      case 125: return 50;
      case 126: return 7;
      case 127: return 219;
      case 128: return 66;
      case 129: return 127;
      case 130: return 131;
      case 131: return 25;
      case 132: return 49;
      case 133: return 209;
      case 134: return 220;
      case 135: return 61;
      case 136: return 55;
      case 137: return 203;
      case 138: return 151;
      case 139: return 167;
      case 140: return 250;
      case 141: return 194;
      case 142: return 118;
      case 143: return 200;
      case 144: return 155;
      case 145: return 207;
      case 146: return 16;
      case 147: return 126;
      case 148: return 94;
      case 149: return 38;
      case 150: return 238;
      case 151: return 33;
      case 152: return 37;
      case 153: return 119;
      case 154: return 125;
      case 155: return 13;
      case 156: return 137;
      case 157: return 162;
      case 158: return 236;
      case 159: return 81;
      case 160: return 17;
      case 161: return 232;
      case 162: return 234;
      case 163: return 122;
      case 164: return 223;
      case 165: return 64;
      case 166: return 177;
      case 167: return 20;
      case 168: return 206;
      case 169: return 113;
      case 170: return 23;
      case 171: return 0;
      case 172: return 198;
      case 173: return 195;
      case 174: return 95;
      case 175: return 40;
      case 176: return 26;
      case 177: return 221;
      case 178: return 87;
      case 179: return 34;
      case 180: return 86;
      case 181: return 88;
      case 182: return 222;
      case 183: return 83;
      case 184: return 182;
      case 185: return 124;
      case 186: return 140;
      case 187: return 116;
      case 188: return 12;
      case 189: return 108;
      case 190: return 42;
      case 191: return 160;
      case 192: return 185;
      case 193: return 191;
      case 194: return 68;
      case 195: return 121;
      case 196: return 97;
      case 197: return 84;
      case 198: return 103;
      case 199: return 193;
      case 200: return 181;
      case 201: return 175;
      case 202: return 32;
      case 203: return 89;
      case 204: return 229;
      case 205: return 255;
      case 206: return 109;
      case 207: return 157;
      case 208: return 62;
      case 209: return 183;
      case 210: return 120;
      case 211: return 163;
      case 212: return 130;
      case 213: return 231;
      case 214: return 230;
      case 215: return 129;
      case 216: return 30;
      case 217: return 240;
      case 218: return 115;
      case 219: return 91;
      case 220: return 172;
      case 221: return 56;
      case 222: return 75;
      case 223: return 65;
      case 224: return 152;
      case 225: return 173;
      case 226: return 249;
      case 227: return 35;
      case 228: return 227;
      case 229: return 158;
      case 230: return 78;
      case 231: return 168;
      case 232: return 214;
      case 233: return 192;
      case 234: return 117;
      case 235: return 216;
      case 236: return 153;
      case 237: return 53;
      case 238: return 43;
      case 239: return 114;
      case 240: return 247;
      case 241: return 2;
      case 242: return 47;
      case 243: return 246;
      case 244: return 1;
      case 245: return 41;
      case 246: return 204;
      case 247: return 143;
      case 248: return 105;
      case 249: return 54;
      case 250: return 57;
      case 251: return 244;
      case 252: return 85;
      case 253: return 254;
      case 254: return 138;
      default: return 197;
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
