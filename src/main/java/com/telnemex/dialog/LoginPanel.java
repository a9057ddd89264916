package com.telnemex.dialog;

import com.app.ide.account.statistics.UsageCollector;
import com.app.ide.account.statistics.UsagePlace;
import com.dalvarel.trial.ui.PluginDetailsPanel;
import com.app.feedback.Deferred2;
import com.app.feedback.ReflectionHelper;
import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.gdpr.Consent;
import com.intellij.internal.statistic.eventLog.events.FusInputEvent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.SeparatorWithText;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.Alarm;
import com.intellij.util.SVGLoader;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.C.C.F;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Login panel with the application icon, a title and one card per login state.
 */
public final class LoginPanel extends JPanel implements Disposable {
    static final Logger LOG;

    final AccountState loginModel;
    private final ExecutorService executor = AppExecutorUtil.getAppExecutorService();

    AuthClient authClient;
    SessionClient sessionClient;

    private final String title;
    final Runnable onFinished;
    @Nullable private final ConsentFlow consentFlow;

    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    static {
        // Two packed blocks; each segment is preceded by its length, the first length is given here.
        String[] strings = new String[38];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\r';
        int position = -1;
        int key = 90;
        boolean secondBlock = false;
        while (true) {
            position++;
            strings[count++] = unmaskSegment(packed.substring(position, position + segmentLength), key);
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0006';
            position = -1;
            key = 114;
            secondBlock = true;
        }
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[38];
        LOG = Logger.getInstance(LoginPanel.class);
    }

    public LoginPanel(@NotNull AccountState loginModel,
                      @NotNull Runnable onFinished,
                      int sessionSeed,
                      @NotNull DialogContext context,
                      @NotNull @NlsSafe String titleText,
                      short userHash,
                      short checksum) {
        final long pk = joinKey(sessionSeed, userHash, checksum);
        final long dataToken = pk ^ 0x68fa7c38a75L;
        final long consentToken = pk ^ 0x3209737259f5L;
        final long showToken = pk ^ 0x41f8cf782d2fL;
        final long uiToken = pk ^ 0x644c20f89b5L;

        this.title = titleText;
        this.loginModel = loginModel;
        this.onFinished = onFinished;
        Consent consent = context == DialogContext.SimpleLoginContext ? null : ConsentDialogs.findConsent(dataToken);
        this.consentFlow = consent != null ? new ConsentFlow(consentToken, consent) : null;
        this.loginModel.addListener(showToken, new ShowListener(this));

        buildContent(context, uiToken);
        setBackground(JBColor.background());

        loginModel.addListener(showToken, new StateListener(this));
    }

    @Override
    public void dispose() {
        final long disposeKey = 130276589674585L;
        final long validKey = disposeKey ^ 0x185960d2c775L;
        final long sessionCancelKey = disposeKey ^ 0x4b9dee6e39b6L;
        final long authCancelKey = disposeKey ^ 0x4b9dee6e39b6L;

        // The executor method is looked up by key at runtime.
        Object[] noArgs = ReflectionHelper.noArgs();
        Method executorMethod = ReflectionHelper.resolveMethod(-6911049408296599960L, disposeKey);
        invoke(executorMethod, executor, noArgs);

        if (isSessionValid(keyHigh(validKey), sessionClient, keyMid(validKey), keyLow(validKey))) {
            sessionClient.cancel(keyHigh(sessionCancelKey), keyMid(sessionCancelKey), keyLow(sessionCancelKey));
        }
        if (isSessionValid(keyHigh(validKey), authClient, keyMid(validKey), keyLow(validKey))) {
            authClient.cancel(keyHigh(authCancelKey), keyMid(authCancelKey), keyLow(authCancelKey));
        }
    }

    private void buildContent(@NotNull DialogContext context, long ui) {
        final long widthKey = ui ^ 0x17145b6e8e3cL;
        final long screenKey = ui ^ 0x49bdd332f789L;
        final long showKey = ui ^ 0x5820e681a966L;
        final long linksKey = ui ^ 0x644b7970541aL;
        final long formKey = ui ^ 0x5783cadcc991L;
        final long codeKey = ui ^ 0x72b7e982ff70L;
        final long cardKey = ui ^ 0x36f184ff5861L;
        final long listenerKey = ui ^ 0x47bc0d77a49aL;

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.insets = JBInsets.emptyInsets();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(createTopBar(widthKey), gbc);

        gbc.fill = GridBagConstraints.NONE;
        Icon appIcon = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 48);
        Icon successIcon = AllIcons.General.SuccessLogin;
        final JLabel iconLabel = new JLabel();
        if (appIcon != null) {
            gbc.gridy++;
            gbc.insets = JBUI.insetsBottom(24);
            iconLabel.setIcon(appIcon);
            add(iconLabel, gbc);
        }
        gbc.gridy++;
        gbc.insets = JBInsets.emptyInsets();

        final String baseTitle = context.formatTitle(screenKey, title);
        final JLabel titleLabel = new JLabel(baseTitle);
        titleLabel.setFont(JBFont.h1());
        add(titleLabel, gbc);

        loginModel.addStateListener(showKey, state -> {
            Icon iconToUse = state == LoginState.LOGGED_IN ? successIcon : appIcon;
            iconLabel.setIcon(iconToUse);
            final String titleText = state == LoginState.LOGGED_IN
                                     ? IdeBundle.message(decodeString(1533387930 + 28232, 1533387930 + (char) -24888,
                                                                      (int) 36014834203983L), title)
                                     : baseTitle;
            titleLabel.setText(titleText);
        });

        final JComponent loggedOutPanel = createLinksPanel(keyHigh(linksKey), keyMid(linksKey), keyLow(linksKey));
        final JComponent loggedInPanel = createLoginForm(formKey);
        final JComponent enterCodePanel = createManualLoginPanel(codeKey);

        CardLayout layout = new CardLayout();
        JPanel cards = new JPanel(layout);
        cards.setOpaque(false);
        cards.add(LoginState.LOGGED_OUT.name(), loggedOutPanel);
        cards.add(LoginState.LOGGED_IN.name(), loggedInPanel);
        cards.add(decodeString(323742900 - 22081, -323742900 - -19744, (int) ui), enterCodePanel);
        layout.show(cards, context.initialCard(loginModel, cardKey));
        if (context == DialogContext.ManualLoginContext) {
            loginModel.addListener(listenerKey, new ManualListener(this));
        } else {
            LayoutSwitcher switcher = new LayoutSwitcher(this, layout, cards);
            loginModel.addListener(listenerKey, switcher);
            loginModel.addStateListener(showKey, switcher);
        }

        gbc.gridy++;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1.0;
        add(cards, gbc);
    }

    private JComponent createTopBar(long key) {
        final long backKey = key ^ 0x50a856192aa6L;

        Box topBar = Box.createHorizontalBox();
        topBar.setMinimumSize(new Dimension(0, 75));
        topBar.setPreferredSize(new Dimension(0, 75));
        topBar.setOpaque(false);

        ActionLink link = new ActionLink(IdeBundle.message(decodeString(1210431450 - (char) -24692, 1210431450 - 25164,
                                                                        (int) key)),
                                         e -> {
                                             final long backToken = 130780952078592L;
                                             final long validKey = backToken ^ 0x18d4d13a4e2cL;
                                             final long cancelKey = backToken ^ 0x4b105f86b0efL;

                                             if (isSessionValid(keyHigh(validKey), authClient,
                                                                keyMid(validKey), keyLow(validKey))) {
                                                 authClient.cancel(keyHigh(cancelKey), keyMid(cancelKey),
                                                                   keyLow(cancelKey));
                                             }
                                         });
        link.setVisible(false);
        link.setBorder(JBUI.Borders.empty(12));
        link.setAlignmentX(LEFT_ALIGNMENT);
        link.setAlignmentY(TOP_ALIGNMENT);
        loginModel.addListener(backKey, new LinkVisibilityListener(this, link));

        topBar.add(link);
        return topBar;
    }

    private JComponent createLoginForm(long key) {
        final long saveKey = key ^ 0x38625c33a75eL;
        final long detailsKey = key ^ 0x2e4fae5d195aL;

        JPanel formPanel = new JPanel(new GridBagLayout());
        formPanel.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 1.0;
        c.insets = JBUI.insetsTop(22);
        if (consentFlow != null) {
            formPanel.add(consentFlow, c);
        } else {
            formPanel.add(Box.createVerticalStrut(40), c);
        }

        c.gridy++;
        c.insets = JBUI.insetsTop(26);
        JButton submitButton = LoginStyle.createButton(IdeBundle.message(decodeString(-644340120 + -(char) -14712,
                                                                                       644340120 + (char) -1341, (int) key)),
                                                       saveKey,
                                                       e -> finish(0x33588557dc35L ^ 0xaf281b9af33L));
        submitButton.setPreferredSize(new JBDimension(121, 38));
        submitButton.setMinimumSize(new JBDimension(121, 38));
        formPanel.add(submitButton, c);
        c.gridy++;
        c.weighty = 1;
        c.insets = JBInsets.emptyInsets();
        formPanel.add(Box.createGlue(), c);

        c.gridy++;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = JBUI.insets(0, 20, 20, 0);

        PluginDetailsPanel detailPanel = new PluginDetailsPanel(detailsKey, loginModel);
        detailPanel.setOpaque(false);
        formPanel.add(detailPanel, c);
        return formPanel;
    }

    void finish(final long key) {
        final long saveKey = key ^ 0x62914c800095L;
        if (consentFlow != null) {
            consentFlow.saveChoice(saveKey);
        }
        onFinished.run();
    }

    private JComponent createManualLoginPanel(long key) {

        final long backKey = key ^ 0x1d567f6d91bfL;
        final long showKey = key ^ 0x350be4f55beaL;
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBag g = new GridBag().setDefaultAnchor(GridBagConstraints.CENTER)
                .setDefaultFill(GridBagConstraints.BOTH)
                .setDefaultWeightX(1.0)
                .setDefaultInsets(JBInsets.emptyInsets());

        JEditorPane titleComponent = new JEditorPane();
        titleComponent.setEditable(false);
        titleComponent.setContentType(decodeString(-87423690 + -(char) -25546, -87423690 + -(char) -13295, (int) key));
        titleComponent.setOpaque(false);
        titleComponent.addHyperlinkListener(new LinkListener(this, titleComponent));
        titleComponent.setAlignmentX(CENTER_ALIGNMENT);

        JBTextField field = new JBTextField();
        FieldStyler.apply(field);
        field.setAlignmentX(CENTER_ALIGNMENT);
        field.getEmptyText().setText(IdeBundle.message(decodeString(-87423690 + -(char) -25553,
                                                                    -87423690 + -(char) -22433, (int) key)));
        field.setOpaque(false);
        field.addKeyListener(new KeyListener(this, field));
        field.getDocument().addDocumentListener(new DocumentListener(this, field));

        JButton submit = LoginStyle.createButton(IdeBundle.message(decodeString(-87423690 + -(char) -25552,
                                                                               -87423690 + -(char) -23029, (int) key)),
                                                 backKey,
                                                 e -> submitCredential(field, 0x5107d38c88eeL ^ 0x2bdbd4473bfcL));
        submit.setPreferredSize(new JBDimension(121, 38));
        submit.setMinimumSize(new JBDimension(121, 38));

        loginModel.addListener(showKey, new SessionRegistry(this, titleComponent, field, submit));

        loginModel.addListener(showKey, new FieldListener(this, field));

        panel.add(titleComponent, g.nextLine().next()
                .insets(20, 120, 0, 120));
        panel.add(field, g.nextLine().next()
                .insets(22, 150, 0, 150));
        panel.add(submit, g.nextLine().next()
                .insetTop(25)
                .fillCellNone()
                .weightx(0.0));
        panel.add(Box.createVerticalGlue(), g.nextLine().next().weighty(1.0));
        return panel;
    }

    private void submitCredential(JTextComponent field, long key) {
        final long validKey = key ^ 0x14f906c0d43eL;
        final long msgBoxToken = key ^ 0x7ba47b66c516L;
        final long authOkToken = key ^ 0x1b068d61d042L;

        if (isSessionValid(keyHigh(validKey), authClient, keyMid(validKey), keyLow(validKey))) {
            authClient.submitCode(field.getText().trim(), authOkToken);
            UsageCollector.getInstance().logCodeSubmitted();
        } else {
            setValidationMessage(field, IdeBundle.message(decodeString(130807860 - 23443, 130807860 - 28545, (int) key)),
                                 msgBoxToken);
        }
    }

    private static void setValidationMessage(JComponent component, @Nls @Nullable final String message, final long key) {
        String validationKey = decodeString(2091746130 - 10652, 2091746130 - 20937, (int) key);
        String validationValue = message != null
                                 ? decodeString(2091746130 - 10649, 2091746130 - 1225, (int) key)
                                 : null;

        component.putClientProperty(validationKey, validationValue);
        component.putClientProperty(decodeString(2091746130 - 10650, -2091746130 - -13970, (int) key), message);
    }

    private JComponent createLinksPanel(int high, short mid, short low) {
        final long key = joinKey(high, mid, low);
        final long loginKey = key ^ 0x57266b114633L;
        final long useCredentialsKey = key ^ 0x23f77407f080L;

        JPanel container = new JPanel(new GridBagLayout());
        container.setOpaque(false);
        GridBag g = new GridBag().setDefaultAnchor(GridBagConstraints.CENTER)
                .setDefaultFill(GridBagConstraints.NONE)
                .setDefaultWeightX(0, 1.0)
                .setDefaultWeightX(1, 0.0)
                .setDefaultWeightX(2, 1.0)
                .setDefaultWeightY(0.0);

        final JComponent cards = createAccountPanel(loginKey);

        JLabel useText = new JLabel(IdeBundle.message(decodeString(1782289860 + 11423, -1782289860 - -1456, (int) key)));
        useText.setForeground(LoginStyle.SECONDARY_FOREGROUND);
        ActionLink linkLogin = new ActionLink(IdeBundle.message(decodeString(1782289860 + 11422, 1782289860 + 25549,
                                                                             (int) key)),
                                              e -> {
                                                  final long executorKey = 130694589914117L;
                                                  Object[] taskArgs = ReflectionHelper.args((Runnable) () -> {
                                                      final long urlKey = 127355058786812L;
                                                      try {
                                                          Object[] urlArgs = ReflectionHelper.args(urlKey ^ 0x466832e36b6bL);
                                                          Method urlMethod = ReflectionHelper.resolveMethod(
                                                                  1275447170879723564L, urlKey);
                                                          String url;
                                                          try {
                                                              url = (String) urlMethod.invoke(null, urlArgs);
                                                          } catch (InvocationTargetException err) {
                                                              throw err.getTargetException();
                                                          }
                                                          BrowserUtil.browse(url);
                                                      } catch (IOException err) {
                                                          LOG.error(decodeString(688510710 + 26472, 688510710 + 28662,
                                                                                 (int) urlKey), err);
                                                      } catch (Throwable err) {
                                                          throw sneakyThrow(err);
                                                      }
                                                  });
                                                  Method executorMethod = ReflectionHelper.resolveMethod(
                                                          2031390229464624405L, executorKey);
                                                  invoke(executorMethod, executor, taskArgs);
                                              });

        ActionLink linkDisclaimer = new ActionLink(IdeBundle.message(decodeString(1782289860 + 11425, 1782289860 + 433,
                                                                                  (int) key)),
                                                   e -> BrowserUtil.browse(decodeString(-1787008380 + -(char) -27891,
                                                                                        -1787008380 + -(char) -30632,
                                                                                        (int) 55875737483476L)));
        final JLabel loadingLabel = new JLabel(IdeBundle.message(decodeString(1782289860 + 11424, -1782289860 - 11628,
                                                                              (int) key)),
                                               AnimatedIcon.Default.INSTANCE,
                                               SwingConstants.LEADING);
        ActionLink cancelLink = new ActionLink(IdeBundle.message(decodeString(1782289860 + 11427, -1782289860 - 12075,
                                                                              (int) key)), e -> {
            final long cancelToken = 121029770051926L;
            final long validKey = cancelToken ^ 0x367178e67aL;
            final long cancelKey = cancelToken ^ 0x53f2ffc418b9L;
            boolean sessionValid = isSessionValid(keyHigh(validKey), sessionClient, keyMid(validKey), keyLow(validKey));
            if (sessionValid) {
                sessionClient.cancel(keyHigh(cancelKey), keyMid(cancelKey), keyLow(cancelKey));
            }
            UsageCollector.getInstance().logCancelled();
            loginModel.resetLogin(true, cancelToken ^ 0x45488d553834L, null);
        });
        Box loadingBox = Box.createHorizontalBox();
        loadingBox.add(loadingLabel);
        loadingBox.add(Box.createHorizontalStrut(5));
        loadingBox.add(cancelLink);
        loadingBox.setVisible(false);
        loginModel.addListener(useCredentialsKey, new VisibilityListener(this, loadingBox));

        Box loginBox = Box.createHorizontalBox();
        loginBox.add(useText);
        loginBox.add(Box.createHorizontalStrut(5));
        loginBox.add(linkLogin);
        loginBox.setBorder(JBUI.Borders.empty());

        container.add(Box.createHorizontalGlue(), g.nextLine().next());
        container.add(cards, g.next().insets(JBUI.insetsTop(32)));
        container.add(Box.createHorizontalGlue(), g.next());
        container.add(loginBox, g.nextLine().next().coverLine(3).insetTop(22));
        container.add(loadingBox, g.nextLine().next().coverLine(3).insetTop(25));
        container.add(Box.createVerticalGlue(), g.nextLine().next().coverLine(3).weighty(1.0));
        container.add(linkDisclaimer, g.nextLine().next().coverLine(3).insetBottom(16));
        return container;
    }

    static boolean isSessionValid(int high, BaseClient client, short mid, short low) {
        final long validToken = joinKey(high, mid, low) ^ 0x7d6866a14462L;
        return client != null && !client.isDone(keyHigh(validToken), keyMid(validToken), keyLow(validToken));
    }

    @NotNull
    private JComponent createAccountPanel(final long loadTok) {
        final long singleAccountKey = loadTok ^ 0x5c8c848e7ce6L;
        final long accountsKey = loadTok ^ 0x62bb0ca157e7L;

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        panel.setBorder(JBUI.Borders.empty());
        final GridBag cardGridBag = new GridBag().setDefaultWeightX(1.0)
                .setDefaultFill(GridBagConstraints.HORIZONTAL)
                .setDefaultPaddingX(0)
                .setDefaultInsets(JBUI.emptyInsets());
        final JButton singleAccount = LoginStyle.createButton(IdeBundle.message(decodeString(19529430 + (char) -31361,
                                                                                             -19529430 + -(char) -17109,
                                                                                             (int) loadTok)),
                                                              singleAccountKey,
                                                              e -> onAccountSelected(null,
                                                                                     0x5211f76b3ad1L ^ 0x703cb2eb4abcL,
                                                                                     e));
        singleAccount.setPreferredSize(new JBDimension(230, 38));
        singleAccount.setMinimumSize(new JBDimension(230, 38));
        panel.add(singleAccount, cardGridBag.nextLine().next());
        loadAccountsAsync(accountsKey, accounts -> {
            final long listKey = 62564291128970L;
            Object[] noArgs = ReflectionHelper.noArgs();
            Method listCheck = ReflectionHelper.resolveMethod(3371689269545387163L, listKey);
            boolean noAccounts = (Boolean) invoke(listCheck, accounts, noArgs);
            if (!noAccounts) {
                panel.add(createSeparator(listKey ^ 0x4d61db463db3L), cardGridBag.nextLine().next().insets(5, 0, 5, 0));
                Box cardContainer = Box.createHorizontalBox();
                accounts.forEach(pair -> {
                    if (cardContainer.getComponentCount() > 0) {
                        cardContainer.add(Box.createHorizontalGlue());
                    }
                    JComponent card = createAccountButton(pair.first, pair.second);
                    cardContainer.add(card);
                });

                panel.add(cardContainer, cardGridBag.nextLine().next());
                revalidate();
            }
        });

        return panel;
    }

    private JComponent createAccountButton(F user, Image imageData) {
        JButton avatarButton = new JButton();
        Icon avatarIcon = imageData != null
                          ? new ImageIcon(imageData)
                          : AllIcons.General.NotificationWarning;
        avatarButton.setIcon(avatarIcon);
        avatarButton.setOpaque(false);
        avatarButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        avatarButton.setContentAreaFilled(false);
        avatarButton.setBorderPainted(false);
        long ignRemoveTok = 0x23eda51c863L ^ 0x20139fd1b80eL;
        avatarButton.addActionListener(e -> onAccountSelected(user, ignRemoveTok, e));
        Dimension preferredSize = avatarButton.getPreferredSize();
        preferredSize.width = 30;
        avatarButton.setPreferredSize(preferredSize);
        return avatarButton;
    }

    private void loadAccountsAsync(final long key, Consumer<List<Pair<F, Image>>> consumer) {
        Deferred2 accountsFuture = loginModel.requestAccounts();

        Object[] taskArgs = ReflectionHelper.args((Runnable) () -> {
            List<Pair<F, Image>> accounts = ContainerUtil.map((List<F>) accountsFuture.get(5000L, TimeUnit.MILLISECONDS),
                                                              user -> {
                                                                  Image image = loadAvatar(user,
                                                                                           0x266bbd195abaL ^ 0xda516b4679fL);
                                                                  return new Pair<>(user, image);
                                                              });

            SwingUtilities.invokeLater(() -> {
                Object[] consumerArgs = ReflectionHelper.args(accounts);
                Method consumerMethod = ReflectionHelper.resolveMethod(6772274906557204569L, 54854654582204L);
                invoke(consumerMethod, consumer, consumerArgs);
            });
        });
        Method executorMethod = ReflectionHelper.resolveMethod(-270861386230215400L, key);
        invoke(executorMethod, executor, taskArgs);
    }

    private static Image loadAvatar(F user, long key) {
        try {
            boolean dark = UIUtil.isUnderDarcula();
            String encodedUrl;
            if (dark) {
                Object[] noArgs = ReflectionHelper.noArgs();
                Method darkUrlMethod = ReflectionHelper.resolveMethod(4425810893303411913L, key);
                encodedUrl = (String) invoke(darkUrlMethod, user, noArgs);
            } else {
                Object[] noArgs = ReflectionHelper.noArgs();
                Method lightUrlMethod = ReflectionHelper.resolveMethod(4425866590646656929L, key);
                encodedUrl = (String) invoke(lightUrlMethod, user, noArgs);
            }
            if (encodedUrl.equals(decodeString(-1414769580 - -(char) -16852, -1414769580 - -(char) -3741, (int) key))) {
                String svgText = decodeString(-1414769580 - -(char) -16851, -1414769580 - -(char) -14906, (int) key);
                return SVGLoader.load(new ByteArrayInputStream(svgText.getBytes(StandardCharsets.UTF_8)), 1.0F);
            }
            return SVGLoader.load(new URL(encodedUrl), 1.0F);
        } catch (MalformedURLException e) {
            LOG.error(decodeString(
                    -1414769580 - -(char) -16850, -1414769580 - -(char) -14959, (int) key), e);
        } catch (Exception e) {
            LOG.error(decodeString(
                    -1414769580 - -(char) -16849, -1414769580 - -(char) -16592, (int) key), e);
        }
        return null;
    }

    private void onAccountSelected(F user, long key, ActionEvent e) {
        final long ignoreAuthTok = key ^ 0x12e9eab00ab2L;
        loginModel.selectAccount(ignoreAuthTok, user);
        final String acc;
        if (user != null) {
            Object[] noArgs = ReflectionHelper.noArgs();
            Method accountMethod = ReflectionHelper.resolveMethod(8081010411879308426L, key);
            acc = (String) invoke(accountMethod, user, noArgs);
        } else {
            acc = decodeString(1165998720 + (char) -23220, -1165998720 - 18069, (int) key);
        }
        UsageCollector.getInstance().logAccountSelected(UsagePlace.LoginDialog, acc, FusInputEvent.from(e));
    }

    @NotNull
    private static JComponent createSeparator(long key) {
        SeparatorWithText separator = new SeparatorWithText();
        separator.setCaption(IdeBundle.message(decodeString(958383840 - (char) -30137, -958383840 - -30724, (int) key)));
        separator.setCaptionCentered(true);
        separator.setFont(JBFont.regular());
        return separator;
    }

    private void showTooltip(@NotNull @Nls String message, @NotNull JComponent component) {
        JPanel popContent = new JPanel();
        popContent.add(new JLabel(message));
        popContent.setBackground(JBColor.background());
        popContent.setBorder(JBUI.Borders.customLine(JBColor.gray));
        Popup popup = createPopup(component, popContent);
        popup.show();
        new Alarm(this).addRequest(() -> popup.hide(), 3000);
    }

    private static Popup createPopup(JComponent component, JComponent popContent) {
        Dimension prefSize = popContent.getPreferredSize();
        final int x = component.getSize().width / 2 - prefSize.width / 2;
        final int y = -prefSize.height - 5;
        final Point location = new Point(x, y);
        SwingUtilities.convertPointToScreen(location, component);
        return PopupFactory.getSharedInstance().getPopup(component, popContent, (int) location.getX(), (int) location.getY());
    }

    private static long joinKey(int high, short mid, short low) {
        return (long) high << 32 | (long) mid << 48 >>> 32 | (long) low << 48 >>> 48;
    }

    private static int keyHigh(long key) {
        return (int) (key >>> 32);
    }

    private static short keyMid(long key) {
        return (short) (key << 32 >>> 48);
    }

    private static short keyLow(long key) {
        return (short) (key << 48 >>> 48);
    }

    // Invokes a method resolved at runtime, rethrowing whatever the target throws.
    private static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw sneakyThrow(e.getTargetException());
        } catch (IllegalAccessException e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws X {
        throw (X) thrown;
    }

    private static String unmaskSegment(String segment, int key) {
        char[] chars = segment.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 69;
                    break;
                case 4:
                    mask = 127;
                    break;
                case 5:
                    mask = 113;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    // Decodes one of the packed strings and caches the result.
    private static String decodeString(int index, int seed, int key) {
        int slot = (index ^ key ^ 0x2fb5) & 0xffff;
        if (DECODED_STRINGS[slot] == null) {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            int base = substitute(chars[0] & 0xff);
            int mixed = seed ^ key;
            int even = (mixed & 0xff) - base;
            if (even < 0) {
                even += 256;
            }
            int odd = ((mixed & 0xffff) >>> 8) - base;
            if (odd < 0) {
                odd += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ even);
                    even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
                }
            }
            DECODED_STRINGS[slot] = new String(chars).intern();
        }
        return DECODED_STRINGS[slot];
    }

    private static int substitute(int value) {
        switch (value) {
            case 0: return 194;
            case 1: return 33;
            case 2: return 13;
            case 3: return 62;
            case 4: return 109;
            case 5: return 31;
            case 6: return 116;
            case 7: return 177;
            case 8: return 245;
            case 9: return 57;
            case 10: return 204;
            case 11: return 99;
            case 12: return 232;
            case 13: return 24;
            case 14: return 250;
            case 15: return 14;
            case 16: return 221;
            case 17: return 188;
            case 18: return 231;
            case 19: return 74;
            case 20: return 85;
            case 21: return 162;
            case 22: return 182;
            case 23: return 82;
            case 24: return 84;
            case 25: return 88;
            case 26: return 248;
            case 27: return 138;
            case 28: return 215;
            case 29: return 209;
            case 30: return 227;
            case 31: return 8;
            case 32: return 35;
            case 33: return 104;
            case 34: return 118;
            case 35: return 122;
            case 36: return 149;
            case 37: return 211;
            case 38: return 103;
            case 39: return 190;
            case 40: return 246;
            case 41: return 112;
            case 42: return 213;
            case 43: return 36;
            case 44: return 219;
            case 45: return 63;
            case 46: return 148;
            case 47: return 164;
            case 48: return 174;
            case 49: return 243;
            case 50: return 79;
            case 51: return 137;
            case 52: return 128;
            case 53: return 144;
            case 54: return 42;
            case 55: return 4;
            case 56: return 229;
            case 57: return 110;
            case 58: return 189;
            case 59: return 92;
            case 60: return 253;
            case 61: return 165;
            case 62: return 60;
            case 63: return 25;
            case 64: return 127;
            case 65: return 151;
            case 66: return 22;
            case 67: return 71;
            case 68: return 252;
            case 69: return 70;
            case 70: return 87;
            case 71: return 5;
            case 72: return 207;
            case 73: return 120;
            case 74: return 102;
            case 75: return 212;
            case 76: return 199;
            case 77: return 69;
            case 78: return 26;
            case 79: return 58;
            case 80: return 107;
            case 81: return 184;
            case 82: return 93;
            case 83: return 222;
            case 84: return 154;
            case 85: return 185;
            case 86: return 186;
            case 87: return 192;
            case 88: return 225;
            case 89: return 54;
            case 90: return 203;
            case 91: return 238;
            case 92: return 77;
            case 93: return 157;
            case 94: return 175;
            case 95: return 81;
            case 96: return 141;
            case 97: return 156;
            case 98: return 202;
            case 99: return 187;
            case 100: return 52;
            case 101: return 56;
            case 102: return 132;
            case 103: return 226;
            case 104: return 43;
            case 105: return 30;
            case 106: return 159;
            case 107: return 153;
            case 108: return 6;
            case 109: return 244;
            case 110: return 178;
            case 111: return 163;
            case 112: return 130;
            case 113: return 2;
            case 114: return 237;
            case 115: return 133;
            case 116: return 101;
            case 117: return 247;
            case 118: return 34;
            case 119: return 195;
            case 120: return 146;
            case 121: return 173;
            case 122: return 78;
            case 123: return 168;
            case 124: return 234;
            case 125: return 160;
            case 126: return 240;
            case 127: return 179;
            case 128: return 23;
            case 129: return 223;
            case 130: return 17;
            case 131: return 152;
            case 132: return 9;
            case 133: return 142;
            case 134: return 121;
            case 135: return 176;
            case 136: return 216;
            case 137: return 86;
            case 138: return 183;
            case 139: return 90;
            case 140: return 150;
            case 141: return 55;
            case 142: return 180;
            case 143: return 111;
            case 144: return 236;
            case 145: return 19;
            case 146: return 64;
            case 147: return 172;
            case 148: return 181;
            case 149: return 53;
            case 150: return 91;
            case 151: return 218;
            case 152: return 147;
            case 153: return 96;
            case 154: return 76;
            case 155: return 95;
            case 156: return 214;
            case 157: return 28;
            case 158: return 59;
            case 159: return 242;
            case 160: return 117;
            case 161: return 220;
            case 162: return 37;
            case 163: return 114;
            case 164: return 20;
            case 165: return 39;
            case 166: return 124;
            case 167: return 254;
            case 168: return 98;
            case 169: return 251;
            case 170: return 230;
            case 171: return 75;
            case 172: return 145;
            case 173: return 166;
            case 174: return 49;
            case 175: return 38;
            case 176: return 170;
            case 177: return 18;
            case 178: return 46;
            case 179: return 169;
            case 180: return 27;
            case 181: return 45;
            case 182: return 135;
            case 183: return 224;
            case 184: return 167;
            case 185: return 136;
            case 186: return 206;
            case 187: return 123;
            case 188: return 125;
            case 189: return 131;
            case 190: return 119;
            case 191: return 61;
            case 192: return 140;
            case 193: return 143;
            case 194: return 89;
            case 195: return 73;
            case 196: return 83;
            case 197: return 255;
            case 198: return 16;
            case 199: return 40;
            case 200: return 139;
            case 201: return 197;
            case 202: return 65;
            case 203: return 106;
            case 204: return 134;
            case 205: return 205;
            case 206: return 67;
            case 207: return 11;
            case 208: return 97;
            case 209: return 44;
            case 210: return 210;
            case 211: return 94;
            case 212: return 200;
            case 213: return 47;
            case 214: return 233;
            case 215: return 68;
            case 216: return 208;
            case 217: return 1;
            case 218: return 0;
            case 219: return 7;
            case 220: return 50;
            case 221: return 21;
            case 222: return 29;
            case 223: return 51;
            case 224: return 201;
            case 225: return 115;
            case 226: return 12;
            case 227: return 191;
            case 228: return 171;
            case 229: return 235;
            case 230: return 217;
            case 231: return 129;
            case 232: return 72;
            case 233: return 158;
            case 234: return 193;
            case 235: return 198;
            case 236: return 241;
            case 237: return 10;
            case 238: return 108;
            case 239: return 105;
            case 240: return 196;
            case 241: return 126;
            case 242: return 3;
            case 243: return 239;
            case 244: return 48;
            case 245: return 100;
            case 246: return 80;
            case 247: return 113;
            case 248: return 228;
            case 249: return 66;
            case 250: return 161;
            case 251: return 155;
            case 252: return 15;
            case 253: return 249;
            case 254: return 41;
            default: return 32;
        }
    }

}
