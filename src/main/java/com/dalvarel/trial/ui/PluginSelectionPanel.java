package com.dalvarel.trial.ui;

import com.dalvarel.platform.activation.ActivationFacade;
import com.dalvarel.trial.core.Application2;
import com.dalvarel.trial.core.ErrorContext;
import com.dalvarel.trial.core.ItemDetails;
import com.dalvarel.trial.core.MessageFormatter;
import com.telnemex.dialog.AccountState;
import com.telnemex.dialog.AccountStateImpl;
import com.app.feedback.AuthOptions;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.plugins.newui.PluginLogoApi;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.DarculaColors;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PluginSelectionPanel extends JPanel implements Disposable {
    public static final int listWidth;
    final JList<ErrorContext> list;
    private final PluginListModel model;
    private final Map<ErrorContext, JPanel> panels;
    final ItemSource dataSource;
    final StatusSink statusSink;
    private final Box detailsBox = Box.createHorizontalBox();
    static final Color highlightColor;
    static final Color pinkColor;
    static final ErrorContext allItem;

    public PluginSelectionPanel(int keyHigh, ItemSource itemSource, short keyMid, short keyLow, StatusSink statusSink) {
        super(new BorderLayout());
        // All call keys are derived from the packed constructor seed.
        long seed = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
        long modelKey = seed ^ 0x6f2893c10053L;
        long allItemKey = seed ^ 0x707ee58eeb5bL;
        long rendererKey = seed ^ 0x1a2b017ddd55L;
        long listSeed = seed ^ 0x4e8dca18157fL;
        int listKeyHigh = (int) (listSeed >>> 32);
        int listKeyMid = (int) (listSeed << 32 >>> 48);
        int listKeyLow = (int) (listSeed << 48 >>> 48);
        long panelMapKey = seed ^ 0x670a4d82e414L;
        long detailsKey = seed ^ 0x539a106e841fL;
        long statusKey = seed ^ 0x7c8e4ef1e2f7L;
        long attachKey = seed ^ 0x5ed6ee3d0db8L;
        long loginKey = seed ^ 0x6dea7998f04eL;
        Application2[] sessions = SessionRegistry.sessions();
        this.dataSource = itemSource;
        this.statusSink = statusSink;
        this.model = new PluginListModel(itemSource, modelKey);
        if (sessions != null) {
            this.list = null;
        } else {
            // The combined entry is only offered when there are disabled paid plugins.
            if (!collectPlugins().isEmpty()) {
                this.model.addToSet(allItemKey, allItem);
            }
            this.list = this.createList(this.model, new PluginCellRenderer(rendererKey, itemSource), listKeyHigh, (short) listKeyMid, (short) listKeyLow);
        }

        AccountState accountState = new AccountStateImpl(itemSource.getDescriptor(), AuthOptions.OTHER);
        this.panels = this.createPanelMap(itemSource, panelMapKey, accountState);
        JScrollPane leftComponent = new JBScrollPane(this.list);
        leftComponent.setBorder(null);
        leftComponent.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        PluginDetailsPanel rightComponent = new PluginDetailsPanel(detailsKey, accountState);
        rightComponent.setOpaque(false);
        rightComponent.setBorder(JBUI.Borders.empty(10));
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.setBackground(UIUtil.getListBackground());
        listPanel.add(leftComponent, decodeString(-1738905690 - -(char) -8475, 1738905690 - (char) -13306, (int) seed));
        listPanel.add(rightComponent, decodeString(-1738905690 - -(char) -8476, -1738905690 - -(char) -4444, (int) seed));
        this.list.addListSelectionListener((e) -> {
            long listenerSeed = 126958710416788L;
            long checkBoxKey = listenerSeed ^ 0x6ea1e396341L;
            long panelKey = listenerSeed ^ 0x76bc0a4a06edL;
            Application2[] listenerSessions = SessionRegistry.sessions();
            ErrorContext plugin = this.list.getSelectedValue();
            if (listenerSessions == null && plugin == null) {
                this.list.setSelectedIndex(0);
                return;
            }

            if (plugin == allItem) {
                this.buildCheckBoxPanel(checkBoxKey);
                if (listenerSessions == null) {
                    return;
                }
            }

            this.showPanel(panelKey, plugin);
        });
        this.detailsBox.setBorder(JBUI.Borders.customLine(JBColor.border(), 0, 1, 0, 0));
        this.add(listPanel, decodeString(-1738905690 - -(char) -8477, -1738905690 - -(char) -7250, (int) seed));
        this.add(this.detailsBox, decodeString(-1738905690 - -(char) -8478, -1738905690 - -(char) -6301, (int) seed));
        ErrorContext defaultValue = itemSource.getDefaultItem();
        if (sessions == null && defaultValue == null) {
            this.list.setSelectedIndex(0);
        } else {
            this.list.setSelectedValue(defaultValue, true);
        }

        this.updateStatus(statusKey);
        attachListener(accountState, attachKey);
        accountState.addListener(loginKey, new LoginStatusListener(this, itemSource));
        if (Application2.current() == null) {
            SessionRegistry.setSessions(new Application2[4]);
        }

    }

    private JList createList(PluginListModel pluginModel, PluginCellRenderer renderer, int keyHigh, short keyMid, short keyLow) {
        long seed = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
        long itemKey = seed ^ 0x21c0262e2a00L;
        long renderKey = seed ^ 0x7b2dcc9c2727L;
        Application2[] sessions = SessionRegistry.sessions();
        boolean hasApplication = ApplicationManager.getApplication() != null;
        JList<ErrorContext> list = hasApplication ? new JBList(pluginModel) : new JList(pluginModel);
        list.setCellRenderer(renderer);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        int preferredWidth = listWidth;
        if (sessions != null || pluginModel.getSize() > 0) {
            Component cellComponent = renderer.renderCell(list, pluginModel.getItemAt(0, itemKey), 0, renderKey, false, false);
            preferredWidth = Integer.max(listWidth, cellComponent.getPreferredSize().width);
        }

        Dimension maxSize = list.getMaximumSize();
        maxSize.width = preferredWidth;
        list.setMaximumSize(maxSize);
        Dimension prefSize = list.getPreferredSize();
        prefSize.width = preferredWidth;
        if (sessions == null) {
            list.setPreferredSize(prefSize);
            if (hasApplication) {
                // JBList expands truncated items itself, so no motion listener is needed.
                ((JBList<ErrorContext>) list).setExpandableItemsEnabled(true);
                return list;
            }
        }

        list.addMouseMotionListener(new PluginMouseMotionListener(this, list, pluginModel));
        return list;
    }

    @NotNull
    private static List<IdeaPluginDescriptor> collectPlugins() {
        return ContainerUtil.filter(PluginManager.getPlugins(), (descriptor) -> {
            Application2[] filterSessions = SessionRegistry.sessions();
            if (filterSessions == null && descriptor.isEnabled()) {
                return false;
            }

            return descriptor.getProductCode() != null;
        });
    }

    public void dispose() {
    }

    private void buildCheckBoxPanel(long key) {
        List<IdeaPluginDescriptor> plugins = collectPlugins();
        List<JBCheckBox> checkboxes = new ArrayList();
        JButton actionButton = new JButton(MessageFormatter.format(decodeString(18087660 - (char) -11868, -18087660 - -(char) -19512, (int) key)));
        Runnable syncButtonState = () -> {
            Application2[] runSessions = SessionRegistry.sessions();
            Iterator<JBCheckBox> iterator = checkboxes.iterator();

            while (iterator.hasNext()) {
                JBCheckBox cb = iterator.next();
                if (runSessions != null) {
                    return;
                }

                if (cb.isSelected()) {
                    actionButton.setEnabled(true);
                    return;
                }
            }

            actionButton.setEnabled(false);
        };
        plugins.forEach((desc) -> {
            JBCheckBox cb = new JBCheckBox(desc.getName());
            checkboxes.add(cb);
            cb.setTextIcon(PluginLogoApi.getIcon(desc, 16, 16, null));
            cb.setBorder(JBUI.Borders.empty(4, 12, 8, 0));
            cb.addChangeListener((e) -> {
                syncButtonState.run();
            });
        });
        syncButtonState.run();
        actionButton.addActionListener(new CheckBoxActionListener(this, plugins, checkboxes));
        JPanel cbPanel = new JPanel();
        cbPanel.setLayout(new BoxLayout(cbPanel, BoxLayout.Y_AXIS));
        cbPanel.add(new JLabel(MessageFormatter.format(decodeString(18087660 - (char) -11869, -18087660 - -(char) -24218, (int) key))));
        checkboxes.forEach(cbPanel::add);
        cbPanel.add(actionButton);
        cbPanel.setBorder(JBUI.Borders.empty(16));
        SwingUtilities.invokeLater(() -> {
            this.detailsBox.removeAll();
            this.detailsBox.add(JBUI.Panels.simplePanel().addToTop(JBUI.Panels.simplePanel().addToLeft(cbPanel)));
            this.detailsBox.revalidate();
            this.detailsBox.repaint();
        });
    }

    private static void attachListener(AccountState accountState, long mirrorNonce) {
        accountState.addListener(mirrorNonce ^ 0x333c97a5fdf6L, new AccountRefreshListener(accountState));
    }

    @Nullable
    public JComponent getDetailsComponent() {
        Application2[] sessions = SessionRegistry.sessions();
        Component child;
        if (sessions != null) {
            child = this.detailsBox;
        } else {
            if (this.detailsBox.getComponentCount() <= 0) {
                return null;
            }

            child = this.detailsBox.getComponent(0);
        }

        if (sessions == null && !(child instanceof LoginPanel)) {
            return null;
        }

        return ((LoginPanel) child).getContent();
    }

    private Map createPanelMap(ItemSource itemSource, long mirrorNonce, AccountState accountState) {
        long lookupCode = mirrorNonce ^ 0x51152e8c0424L;
        Map<ErrorContext, JPanel> result = new HashMap();
        Application2[] sessions = SessionRegistry.sessions();
        ErrorContext defaultValue = itemSource.getCurrentItem();
        if (sessions != null) {
            return result;
        }

        if (defaultValue != null) {
            result.put(defaultValue, this.createPanel(defaultValue, this.dataSource, accountState, lookupCode));
        }

        itemSource.getItems().forEach((error) -> {
            long itemSeed = 4635975631139L;
            result.put(error, this.createPanel(error, this.dataSource, accountState, itemSeed ^ 0x78d261044c01L));
        });
        return result;
    }

    private JPanel createPanel(ErrorContext item, ItemSource itemSource, AccountState accountState, long viewSalt) {
        long coreSalt = viewSalt ^ 0x56f112bf884dL;
        long implSalt = viewSalt ^ 0x74b16cfb7c40L;
        Application2[] sessions = SessionRegistry.sessions();
        String description = sessions == null && itemSource.getDefaultItem() != item ? null : itemSource.getDescription();
        LoginPanel result = new LoginPanel(item, coreSalt, itemSource, accountState, description);
        Disposer.register(this, result);
        result.addListener(implSalt, this.model);
        result.addListener(implSalt, (errors) -> {
            this.updateStatus(0x53592160d1dcL ^ 0x652d0835de39L);
        });
        result.addListener(implSalt, new PluginSelectionListener(this));
        result.setMinimumSize(result.getPreferredSize());
        return result;
    }

    private void showPanel(long key, ErrorContext plugin) {
        JPanel panel = this.panels.get(plugin);
        this.detailsBox.removeAll();
        this.detailsBox.add(panel);
        this.detailsBox.repaint();
    }

    private void updateStatus(long modeTag) {
        long stateTag = modeTag ^ 0x386ce6438b22L;
        long stageTag = modeTag ^ 0x5d3ccf3c793eL;
        Application2[] sessions = SessionRegistry.sessions();
        ErrorContext defaultItem = this.dataSource.getCurrentItem();
        boolean isViewingSpecific;
        if (defaultItem == null) {
            isViewingSpecific = true;
        } else {
            boolean contained = this.collectItems(stateTag, false).contains(defaultItem);
            isViewingSpecific = sessions != null ? contained : !contained;
        }

        this.statusSink.setBusy(stageTag, isViewingSpecific);
        Set<ErrorContext> activeErrors = this.collectItems(stateTag, true);
        if (defaultItem != null && sessions == null && !isViewingSpecific) {
            activeErrors.add(defaultItem);
        }

        int unavailableCount = 0;
        if (sessions == null) {
            if (!isViewingSpecific || activeErrors.isEmpty()) {
                return;
            }
        } else if (isViewingSpecific) {
            unavailableCount = 1;
        }

        int availableCount = 0;

        for (ErrorContext plugin : activeErrors) {
            ItemDetails status = this.dataSource.getDetails(plugin);
            if (sessions != null) {
                break;
            }

            if (status == null) {
                continue;
            }

            if (status.isAvailable()) {
                ++availableCount;
            } else {
                ++unavailableCount;
            }
        }

        String statusMsg;
        if (unavailableCount > 0) {
            statusMsg = MessageFormatter.format(decodeString(-693491370 - -31524, 693491370 - 28217, (int) modeTag), unavailableCount);
        } else {
            statusMsg = MessageFormatter.format(decodeString(-693491370 - -31525, 693491370 - (char) -19896, (int) modeTag), availableCount);
        }

        this.statusSink.setMessage(statusMsg);
    }

    private Set collectItems(long scanMarker, boolean includeLicenseCheck) {
        long scanSeed = scanMarker ^ 0x2baf448456aaL;
        Set<ErrorContext> collected = null;
        int total = this.model.getSize();
        Application2[] sessions = SessionRegistry.sessions();

        for (int idx = 0; idx < total; ++idx) {
            ErrorContext plugin = this.model.getItemAt(idx, scanSeed);
            ItemDetails status = this.dataSource.getDetails(plugin);
            if (sessions != null) {
                break;
            }

            if (status != null) {
                ActivationFacade activator = status.getFacade();
                if (activator == null || includeLicenseCheck && activator.isTrial()) {
                    if (collected == null) {
                        collected = new HashSet();
                    }

                    collected.add(plugin);
                }
            }
        }

        if (sessions != null) {
            return collected;
        }

        return collected != null ? collected : Collections.emptySet();
    }

    private static final String[] strings;
    private static final String[] stringCache;

    // Decodes the encrypted string table and initializes the constants that depend on it.
    static {
        long seed = 9323396162859L;
        long itemKey = seed ^ 0x3dc8de50715eL;
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0006';
        int offset = -1;
        outer:
        while (true) {
            int xorKey = 17;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int unusedMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int limit = charCount;
                char[] buffer = chars;
                int key = xorKey;
                int pending;
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        int savedLimit = limit;
                        char[] savedBuffer = buffer;
                        int savedKey = key;
                        limit = savedLimit;
                        if (savedLimit <= position) {
                            String value = new String(buffer).intern();
                            int finalLimit = limit;
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    stringCache = new String[14];
                                    highlightColor = JBColor.namedColor(decodeString(977913270 - (char) -2308, -977782200 + -(char) -3078,
                                            (int) seed), new JBColor(new Color(13050413), DarculaColors.RED));
                                    pinkColor = JBColor.PINK;
                                    listWidth = JBUI.scale(250);
                                    allItem = ErrorContext.of(decodeString(977913270 - (char) -2309, 977782200 + (char) -4603, (int) seed),
                                            decodeString(977913270 - (char) -2306, 977782200 + (char) -15052, (int) seed), itemKey);
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    chunkLength = '\r';
                                    offset = -1;
                                    break;
                            }
                            xorKey = 30;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int loopKey = key;
                    char[] target = buffer;
                    int targetIndex = position;
                    while (true) {
                        char[] out = target;
                        int outIndex = targetIndex;
                        int mixKey = loopKey;
                        char current = target[targetIndex];
                        int salt;
                        switch (position % 7) {
                            case 0:
                                salt = 77;
                                break;
                            case 1:
                                salt = 24;
                                break;
                            case 2:
                                salt = 6;
                                break;
                            case 3:
                                salt = 105;
                                break;
                            case 4:
                                salt = 49;
                                break;
                            case 5:
                                salt = 31;
                                break;
                            default:
                                salt = 20;
                                break;
                        }
                        out[outIndex] = (char) (current ^ (mixKey ^ salt));
                        position++;
                        if (key != 0) {
                            pending = 1;
                            break;
                        }
                        loopKey = key;
                        target = buffer;
                        targetIndex = key;
                    }
                }
            }
        }
    }

    // Decrypts one entry of the string table on first use and caches it.
    private static String decodeString(int indexKey, int shiftKey, int seed) {
        int index = (indexKey ^ seed ^ 0xffffab99) & 0xffff;
        if (stringCache[index] == null) {
            char[] charArray = strings[index].toCharArray();
            int tableKey;
            switch (charArray[0] & 0xff) {
                case 0:
                    tableKey = 243;
                    break;
                case 1:
                    tableKey = 73;
                    break;
                case 2:
                    tableKey = 66;
                    break;
                case 3:
                    tableKey = 99;
                    break;
                case 4:
                    tableKey = 233;
                    break;
                case 5:
                    tableKey = 47;
                    break;
                case 6:
                    tableKey = 138;
                    break;
                case 7:
                    tableKey = 185;
                    break;
                case 8:
                    tableKey = 238;
                    break;
                case 9:
                    tableKey = 110;
                    break;
                case 10:
                    tableKey = 125;
                    break;
                case 11:
                    tableKey = 206;
                    break;
                case 12:
                    tableKey = 164;
                    break;
                case 13:
                    tableKey = 59;
                    break;
                case 14:
                    tableKey = 167;
                    break;
                case 15:
                    tableKey = 147;
                    break;
                case 16:
                    tableKey = 9;
                    break;
                case 17:
                    tableKey = 139;
                    break;
                case 18:
                    tableKey = 54;
                    break;
                case 19:
                    tableKey = 231;
                    break;
                case 20:
                    tableKey = 23;
                    break;
                case 21:
                    tableKey = 124;
                    break;
                case 22:
                    tableKey = 41;
                    break;
                case 23:
                    tableKey = 145;
                    break;
                case 24:
                    tableKey = 250;
                    break;
                case 25:
                    tableKey = 37;
                    break;
                case 26:
                    tableKey = 90;
                    break;
                case 27:
                    tableKey = 142;
                    break;
                case 28:
                    tableKey = 193;
                    break;
                case 29:
                    tableKey = 84;
                    break;
                case 30:
                    tableKey = 117;
                    break;
                case 31:
                    tableKey = 210;
                    break;
                case 32:
                    tableKey = 15;
                    break;
                case 33:
                    tableKey = 3;
                    break;
                case 34:
                    tableKey = 50;
                    break;
                case 35:
                    tableKey = 158;
                    break;
                case 36:
                    tableKey = 161;
                    break;
                case 37:
                    tableKey = 1;
                    break;
                case 38:
                    tableKey = 120;
                    break;
                case 39:
                    tableKey = 192;
                    break;
                case 40:
                    tableKey = 215;
                    break;
                case 41:
                    tableKey = 115;
                    break;
                case 42:
                    tableKey = 43;
                    break;
                case 43:
                    tableKey = 255;
                    break;
                case 44:
                    tableKey = 88;
                    break;
                case 45:
                    tableKey = 180;
                    break;
                case 46:
                    tableKey = 83;
                    break;
                case 47:
                    tableKey = 208;
                    break;
                case 48:
                    tableKey = 13;
                    break;
                case 49:
                    tableKey = 98;
                    break;
                case 50:
                    tableKey = 151;
                    break;
                case 51:
                    tableKey = 62;
                    break;
                case 52:
                    tableKey = 56;
                    break;
                case 53:
                    tableKey = 188;
                    break;
                case 54:
                    tableKey = 21;
                    break;
                case 55:
                    tableKey = 202;
                    break;
                case 56:
                    tableKey = 205;
                    break;
                case 57:
                    tableKey = 77;
                    break;
                case 58:
                    tableKey = 70;
                    break;
                case 59:
                    tableKey = 144;
                    break;
                case 60:
                    tableKey = 253;
                    break;
                case 61:
                    tableKey = 104;
                    break;
                case 62:
                    tableKey = 40;
                    break;
                case 63:
                    tableKey = 100;
                    break;
                case 64:
                    tableKey = 239;
                    break;
                case 65:
                    tableKey = 18;
                    break;
                case 66:
                    tableKey = 216;
                    break;
                case 67:
                    tableKey = 72;
                    break;
                case 68:
                    tableKey = 5;
                    break;
                case 69:
                    tableKey = 82;
                    break;
                case 70:
                    tableKey = 106;
                    break;
                case 71:
                    tableKey = 118;
                    break;
                case 72:
                    tableKey = 116;
                    break;
                case 73:
                    tableKey = 191;
                    break;
                case 74:
                    tableKey = 86;
                    break;
                case 75:
                    tableKey = 89;
                    break;
                case 76:
                    tableKey = 229;
                    break;
                case 77:
                    tableKey = 80;
                    break;
                case 78:
                    tableKey = 201;
                    break;
                case 79:
                    tableKey = 35;
                    break;
                case 80:
                    tableKey = 214;
                    break;
                case 81:
                    tableKey = 173;
                    break;
                case 82:
                    tableKey = 186;
                    break;
                case 83:
                    tableKey = 178;
                    break;
                case 84:
                    tableKey = 156;
                    break;
                case 85:
                    tableKey = 114;
                    break;
                case 86:
                    tableKey = 213;
                    break;
                case 87:
                    tableKey = 234;
                    break;
                case 88:
                    tableKey = 219;
                    break;
                case 89:
                    tableKey = 154;
                    break;
                case 90:
                    tableKey = 150;
                    break;
                case 91:
                    tableKey = 49;
                    break;
                case 92:
                    tableKey = 75;
                    break;
                case 93:
                    tableKey = 162;
                    break;
                case 94:
                    tableKey = 34;
                    break;
                case 95:
                    tableKey = 200;
                    break;
                case 96:
                    tableKey = 2;
                    break;
                case 97:
                    tableKey = 169;
                    break;
                case 98:
                    tableKey = 87;
                    break;
                case 99:
                    tableKey = 0;
                    break;
                case 100:
                    tableKey = 134;
                    break;
                case 101:
                    tableKey = 95;
                    break;
                case 102:
                    tableKey = 223;
                    break;
                case 103:
                    tableKey = 78;
                    break;
                case 104:
                    tableKey = 204;
                    break;
                case 105:
                    tableKey = 28;
                    break;
                case 106:
                    tableKey = 103;
                    break;
                case 107:
                    tableKey = 7;
                    break;
                case 108:
                    tableKey = 175;
                    break;
                case 109:
                    tableKey = 170;
                    break;
                case 110:
                    tableKey = 163;
                    break;
                case 111:
                    tableKey = 131;
                    break;
                case 112:
                    tableKey = 190;
                    break;
                case 113:
                    tableKey = 248;
                    break;
                case 114:
                    tableKey = 76;
                    break;
                case 115:
                    tableKey = 160;
                    break;
                case 116:
                    tableKey = 246;
                    break;
                case 117:
                    tableKey = 251;
                    break;
                case 118:
                    tableKey = 153;
                    break;
                case 119:
                    tableKey = 60;
                    break;
                case 120:
                    tableKey = 51;
                    break;
                case 121:
                    tableKey = 136;
                    break;
                case 122:
                    tableKey = 58;
                    break;
                case 123:
                    tableKey = 52;
                    break;
                case 124:
                    tableKey = 6;
                    break;
                case 125:
                    tableKey = 27;
                    break;
                case 126:
                    tableKey = 55;
                    break;
                case 127:
                    tableKey = 123;
                    break;
                case 128:
                    tableKey = 65;
                    break;
                case 129:
                    tableKey = 159;
                    break;
                case 130:
                    tableKey = 228;
                    break;
                case 131:
                    tableKey = 74;
                    break;
                case 132:
                    tableKey = 177;
                    break;
                case 133:
                    tableKey = 22;
                    break;
                case 134:
                    tableKey = 93;
                    break;
                case 135:
                    tableKey = 196;
                    break;
                case 136:
                    tableKey = 109;
                    break;
                case 137:
                    tableKey = 247;
                    break;
                case 138:
                    tableKey = 57;
                    break;
                case 139:
                    tableKey = 220;
                    break;
                case 140:
                    tableKey = 48;
                    break;
                case 141:
                    tableKey = 112;
                    break;
                case 142:
                    tableKey = 232;
                    break;
                case 143:
                    tableKey = 211;
                    break;
                case 144:
                    tableKey = 182;
                    break;
                case 145:
                    tableKey = 189;
                    break;
                case 146:
                    tableKey = 195;
                    break;
                case 147:
                    tableKey = 172;
                    break;
                case 148:
                    tableKey = 12;
                    break;
                case 149:
                    tableKey = 102;
                    break;
                case 150:
                    tableKey = 152;
                    break;
                case 151:
                    tableKey = 198;
                    break;
                case 152:
                    tableKey = 119;
                    break;
                case 153:
                    tableKey = 240;
                    break;
                case 154:
                    tableKey = 194;
                    break;
                case 155:
                    tableKey = 149;
                    break;
                case 156:
                    tableKey = 249;
                    break;
                case 157:
                    tableKey = 85;
                    break;
                case 158:
                    tableKey = 122;
                    break;
                case 159:
                    tableKey = 225;
                    break;
                case 160:
                    tableKey = 79;
                    break;
                case 161:
                    tableKey = 184;
                    break;
                case 162:
                    tableKey = 126;
                    break;
                case 163:
                    tableKey = 10;
                    break;
                case 164:
                    tableKey = 44;
                    break;
                case 165:
                    tableKey = 96;
                    break;
                case 166:
                    tableKey = 81;
                    break;
                case 167:
                    tableKey = 143;
                    break;
                case 168:
                    tableKey = 241;
                    break;
                case 169:
                    tableKey = 38;
                    break;
                case 170:
                    tableKey = 254;
                    break;
                case 171:
                    tableKey = 19;
                    break;
                case 172:
                    tableKey = 137;
                    break;
                case 173:
                    tableKey = 68;
                    break;
                case 174:
                    tableKey = 179;
                    break;
                case 175:
                    tableKey = 174;
                    break;
                case 176:
                    tableKey = 237;
                    break;
                case 177:
                    tableKey = 176;
                    break;
                case 178:
                    tableKey = 24;
                    break;
                case 179:
                    tableKey = 101;
                    break;
                case 180:
                    tableKey = 36;
                    break;
                case 181:
                    tableKey = 105;
                    break;
                case 182:
                    tableKey = 148;
                    break;
                case 183:
                    tableKey = 199;
                    break;
                case 184:
                    tableKey = 29;
                    break;
                case 185:
                    tableKey = 218;
                    break;
                case 186:
                    tableKey = 168;
                    break;
                case 187:
                    tableKey = 92;
                    break;
                case 188:
                    tableKey = 252;
                    break;
                case 189:
                    tableKey = 197;
                    break;
                case 190:
                    tableKey = 17;
                    break;
                case 191:
                    tableKey = 222;
                    break;
                case 192:
                    tableKey = 31;
                    break;
                case 193:
                    tableKey = 97;
                    break;
                case 194:
                    tableKey = 227;
                    break;
                case 195:
                    tableKey = 26;
                    break;
                case 196:
                    tableKey = 127;
                    break;
                case 197:
                    tableKey = 242;
                    break;
                case 198:
                    tableKey = 45;
                    break;
                case 199:
                    tableKey = 108;
                    break;
                case 200:
                    tableKey = 181;
                    break;
                case 201:
                    tableKey = 157;
                    break;
                case 202:
                    tableKey = 53;
                    break;
                case 203:
                    tableKey = 230;
                    break;
                case 204:
                    tableKey = 111;
                    break;
                case 205:
                    tableKey = 39;
                    break;
                case 206:
                    tableKey = 235;
                    break;
                case 207:
                    tableKey = 132;
                    break;
                case 208:
                    tableKey = 224;
                    break;
                case 209:
                    tableKey = 94;
                    break;
                case 210:
                    tableKey = 221;
                    break;
                case 211:
                    tableKey = 133;
                    break;
                case 212:
                    tableKey = 146;
                    break;
                case 213:
                    tableKey = 42;
                    break;
                case 214:
                    tableKey = 4;
                    break;
                case 215:
                    tableKey = 165;
                    break;
                case 216:
                    tableKey = 203;
                    break;
                case 217:
                    tableKey = 171;
                    break;
                case 218:
                    tableKey = 91;
                    break;
                case 219:
                    tableKey = 128;
                    break;
                case 220:
                    tableKey = 61;
                    break;
                case 221:
                    tableKey = 236;
                    break;
                case 222:
                    tableKey = 245;
                    break;
                case 223:
                    tableKey = 121;
                    break;
                case 224:
                    tableKey = 71;
                    break;
                case 225:
                    tableKey = 32;
                    break;
                case 226:
                    tableKey = 183;
                    break;
                case 227:
                    tableKey = 140;
                    break;
                case 228:
                    tableKey = 212;
                    break;
                case 229:
                    tableKey = 207;
                    break;
                case 230:
                    tableKey = 69;
                    break;
                case 231:
                    tableKey = 129;
                    break;
                case 232:
                    tableKey = 67;
                    break;
                case 233:
                    tableKey = 130;
                    break;
                case 234:
                    tableKey = 30;
                    break;
                case 235:
                    tableKey = 187;
                    break;
                case 236:
                    tableKey = 11;
                    break;
                case 237:
                    tableKey = 244;
                    break;
                case 238:
                    tableKey = 135;
                    break;
                case 239:
                    tableKey = 16;
                    break;
                case 240:
                    tableKey = 217;
                    break;
                case 241:
                    tableKey = 166;
                    break;
                case 242:
                    tableKey = 46;
                    break;
                case 243:
                    tableKey = 155;
                    break;
                case 244:
                    tableKey = 64;
                    break;
                case 245:
                    tableKey = 8;
                    break;
                case 246:
                    tableKey = 209;
                    break;
                case 247:
                    tableKey = 141;
                    break;
                case 248:
                    tableKey = 14;
                    break;
                case 249:
                    tableKey = 20;
                    break;
                case 250:
                    tableKey = 63;
                    break;
                case 251:
                    tableKey = 226;
                    break;
                case 252:
                    tableKey = 107;
                    break;
                case 253:
                    tableKey = 113;
                    break;
                case 254:
                    tableKey = 25;
                    break;
                default:
                    tableKey = 33;
                    break;
            }
            int shift = tableKey;
            int mixed;
            int evenKey = ((mixed = shiftKey ^ seed) & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < charArray.length; i++) {
                int parity = i % 2;
                int pos = i;
                char current = charArray[pos];
                if (parity == 0) {
                    charArray[pos] = (char) (current ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[i]) & 0xff;
                } else {
                    charArray[pos] = (char) (current ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[i]) & 0xff;
                }
            }
            stringCache[index] = new String(charArray).intern();
        }
        return stringCache[index];
    }
}
