package com.app.feedback;

import com.app.common.data.LicenseInfo;
import com.app.plugin.license.ActivityCloseable;
import com.app.plugin.license.ActivityStage;
import com.app.plugin.license.ErrorContext;
import com.app.plugin.license.ItemDetails;
import com.app.plugin.license.LicensingComponent;
import com.app.plugin.license.PluginBundle;
import com.app.plugin.license.PluginSetAwaiter;
import com.app.plugin.license.model.SummaryInfo;
import com.dalvarel.trial.ui.ItemSource;
import com.app.plugin.license.ui.Notifier;
import com.app.plugin.license.ui.UiInvoker;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.PluginSet;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.ex.ApplicationEx;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.platform.ide.bootstrap.StartupUtil;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.Deferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for components that track the licensed plugins of the IDE and react when
 * their licenses are missing.
 */
public abstract class PluginLoader extends LicensingComponent {

    protected static final Logger LOG;

    protected final ReadyTask scheduler;
    protected final List<PendingNotification> pluginEntries = new ArrayList<>();
    private volatile boolean loading = false;
    private final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    private final AuthSessionStore context;

    private static final Set<Integer> ignoredProductCodes;
    private static String pathPrefix;
    private static final String[] stringTable;
    private static final String[] stringCache;

    static {
        setPathPrefix("");
        String[] decoded = new String[26];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char segmentLength = '\u0002';
        int xorKey = 57;
        boolean lastBlob = false;
        int index = -1;
        while (true) {
            String segment = blob.substring(++index, index + segmentLength);
            char[] chars = segment.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (xorKey ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += segmentLength) < blobLength) {
                segmentLength = blob.charAt(index);
                continue;
            }
            if (lastBlob) {
                break;
            }
            // the second block of the table uses its own first length and key
            blob = "";
            blobLength = "".length();
            segmentLength = '\u0018';
            xorKey = 36;
            lastBlob = true;
            index = -1;
        }
        stringTable = decoded;
        stringCache = new String[26];
        long key = 26655676070720L;
        LOG = Logger.getInstance(decodeString(-1108983270 + -(char) -26410, -1108983270 - 29096, (int) key));
        String[] codes = {decodeString(-1108983270 + -(char) -26411, 1108983270 + (char) -26109, (int) key)};
        HashSet<Integer> hashes = new HashSet<>(codes.length + 2, 0.95F);
        for (String code : codes) {
            hashes.add(code.hashCode());
        }
        ignoredProductCodes = Collections.unmodifiableSet(hashes);
    }

    protected PluginLoader(ReadyTask scheduler, AuthSessionStore context) {
        this.scheduler = scheduler;
        this.context = context;
    }

    protected boolean shouldStart() {
        return true;
    }

    /**
     * Shuts down the loader context.
     */
    protected void shutdownContext() {
        getLoaderContext().shutdown();
    }

    protected void loadPluginsLater() {
        loadPlugins(false);
    }

    protected void loadPluginsNow() {
        loadPlugins(true);
    }

    /**
     * Closes the IDE with exit code 7; without an application the JVM exits directly.
     *
     * @param inTransaction whether the IDE is restarted after exiting
     */
    private void loadPlugins(boolean inTransaction) {
        loading = true;
        Application app = ApplicationManager.getApplication();
        if (app == null) {
            System.exit(7);
            return;
        }
        app.invokeLater(() -> ((ApplicationEx) app).exit(true, true, inTransaction, 7), ModalityState.nonModal());
    }

    /**
     * Schedules a check in one minute.
     */
    public void scheduleStartup() {
        scheduler.schedule(60000L, this);
    }

    @Override
    @NotNull
    public final Iterable<ItemDetails> getPlugins() {
        if (pluginEntries.isEmpty()) {
            return Collections.emptyList();
        }
        return () -> pluginEntries.stream()
                .map(e -> new ItemDetails(e.getErrorContext(), e.getActivity(), true, e.getSummary().isFree()))
                .iterator();
    }

    /**
     * Runs the callback, then collects the plugins and either finishes loading or reports
     * the first plugin without a license.
     *
     * @param callback the completion callback
     */
    @Override
    public void startWithCallback(@NotNull ActivityStage callback) {
        long key = 78193900811451L;
        long startKey = key ^ 0x60fa916e51c7L;
        int keyHigh = (int) (startKey >>> 32);
        int keyMid = (int) (startKey << 32 >>> 48);
        int keyLow = (int) (startKey << 48 >>> 48);
        long awaitKey = key ^ 0x4443272fe301L;
        ActivityStage wrapped = new LoadingCallback(this, callback);
        if (tryStart(keyHigh, (short) keyMid, (short) keyLow)) {
            PluginSetAwaiter.whenReady(awaitKey, callback.getScope(), (PluginSet set) -> {
                filterPlugins(set.enabledPlugins);
                allLoaded(collectPlugins(true, null));
                loaded = true;
                finishLoading(wrapped);
            });
        }
        try {
            wrapped.run();
        } finally {
            filterPlugins(getCurrentData());
            Collection<PendingNotification> collection = collectPlugins(true, null);
            loaded = true;
            if (collection.isEmpty()) {
                finishLoading(ActivityStage.EMPTY);
            } else {
                scheduler.schedule(900000L, this);
                ErrorContext first = collection.iterator().next().getErrorContext();
                UiInvoker.invokeOnApplication(application -> notifyLoadError(application, first, null));
            }
        }
    }

    protected static List<? extends IdeaPluginDescriptor> getCurrentData() {
        try {
            return PluginManagerCore.INSTANCE.getEnabledPluginRawList().get();
        } catch (Throwable t) {
            return Collections.emptyList();
        }
    }

    /**
     * Adds an entry for every enabled paid plugin that is not an essential bundled one, then
     * looks for a license on each entry that has none yet.
     *
     * @param plugins list of plugin descriptors to filter
     * @return {@link LicenseState#INVALID} if some entry found no license
     */
    protected LicenseState filterPlugins(List<? extends IdeaPluginDescriptor> plugins) {
        ApplicationInfoEx ex = null;
        for (IdeaPluginDescriptor descriptor : plugins) {
            if (!descriptor.isEnabled()) {
                continue;
            }
            if (descriptor.getProductCode() == null) {
                continue;
            }
            if (ignoredProductCodes.contains(descriptor.getProductCode().hashCode())) {
                if (ex == null) {
                    ex = ApplicationInfoImpl.getShadowInstance();
                }
                if (ex.isEssentialPlugin(descriptor.getPluginId())) {
                    continue;
                }
            }
            File configPath = new File(PathManager.getConfigPath());
            pluginEntries.add(new PendingNotification(this, SummaryInfo.of(descriptor), null, configPath));
        }

        LicenseState result = LicenseState.VALID;
        for (PendingNotification entry : pluginEntries) {
            if (entry.getLicense() != null) {
                continue;
            }
            LicenseInfo found = null;
            for (ActivityCloseable<?> activity : entry.getActivities()) {
                activity.refresh();
                found = activity.getLicense();
                if (found != null) {
                    entry.select(activity, false);
                    break;
                }
            }
            if (found == null) {
                result = LicenseState.INVALID;
            }
        }
        return result;
    }

    /**
     * Returns the licensed entries whose license could not be confirmed.
     *
     * @param inTransaction whether stored records and account licenses are applied first
     * @param predicate     optional filter for the licenses found
     * @return entries still without a valid license
     */
    protected Collection<PendingNotification> collectPlugins(boolean inTransaction, Predicate<? super LicenseInfo> predicate) {
        if (pluginEntries.isEmpty()) {
            return Collections.emptyList();
        }
        if (inTransaction) {
            List<PendingNotification> eligible = new ArrayList<>();
            List<LicenseInfo> subscriptionRecords = new ArrayList<>();
            LicenseInfo current = getContext().getCurrentLicense();
            if (current instanceof AccountInfo) {
                subscriptionRecords.add(current);
            }
            for (PendingNotification entry : pluginEntries) {
                if (!entry.getSummary().requiresLicense()) {
                    continue;
                }
                LicenseInfo license = entry.getLicense();
                if (license == null) {
                    RecordBuilder subsystem = entry.getComponent(RecordBuilder.class);
                    if (subsystem != null) {
                        license = subsystem.getRecord();
                    }
                    if (license == null || license.isExpired()) {
                        eligible.add(entry);
                    } else {
                        entry.select(subsystem, true);
                    }
                }
                if (license instanceof AccountInfo) {
                    subscriptionRecords.add(license);
                }
            }
            // entries without a usable record try the known account licenses
            for (PendingNotification entry : eligible) {
                for (LicenseInfo record : subscriptionRecords) {
                    if (applyPluginExtension(entry, record)) {
                        break;
                    }
                }
            }
        }

        List<PendingNotification> filtered = new ArrayList<>();
        for (PendingNotification entry : pluginEntries) {
            if (!entry.getSummary().requiresLicense()) {
                continue;
            }
            ActivityCloseable<?> activity = entry.getActivity();
            LicenseState state;
            if (activity == null) {
                state = LicenseState.INVALID;
            } else {
                state = loadPluginEntry(entry, activity, predicate);
            }
            if (state.isValid() || entry.getSummary().isFree()) {
                continue;
            }
            filtered.add(entry);
        }
        return filtered;
    }

    @NotNull
    protected LicenseState loadPluginEntry(PendingNotification entry, ActivityCloseable<?> activity,
                                           Predicate<? super LicenseInfo> predicate) {
        long key = 11647404387916L;
        LicenseInfo license = null;
        try {
            license = activity.getLicense();
            if (license == null || predicate != null && !predicate.test(license)) {
                return LicenseState.INVALID;
            }
            activity.activate();
        } catch (LicenseCheckException ex) {
            LOG.info(entry.getName() + decodeString(546955110 - 25378, -546955110 - -(char) -15248, (int) key) + ex.getMessage());
            if (scheduler.scheduleRetry(entry.getId(), license)) {
                return LicenseState.RETRY;
            }
            return LicenseState.INVALID;
        } catch (LicenseRejectedException ex) {
            LOG.info(entry.getName() + decodeString(546955110 - 25377, 546955110 - (char) -8361, (int) key) + ex.getMessage());
            return LicenseState.INVALID;
        } catch (LicenseServiceException ex) {
            LOG.info(entry.getName() + decodeString(546955110 - 25376, -546955110 - -(char) -10293, (int) key) + ex.getMessage());
            if (scheduler.scheduleRetry(entry.getId(), license)) {
                return LicenseState.RETRY;
            }
            return LicenseState.INVALID;
        } catch (Flags ex) {
            LOG.info(entry.getName() + decodeString(546955110 - 25375, 546955110 - 32689, (int) key) + ex.getMessage());
            return LicenseState.INVALID;
        }
        return LicenseState.VALID;
    }

    /**
     * Stores a record derived from an account license on the entry if the account covers it
     * and the entry has no record of that kind yet.
     */
    private boolean applyPluginExtension(@NotNull PendingNotification entry, @NotNull LicenseInfo license) {
        if (!(license instanceof AccountInfo)) {
            return false;
        }
        LicenseValidator validator = ((AccountInfo) license).getValidator();
        if (validator == null) {
            return false;
        }
        if (!Boolean.TRUE.equals(validator.covers(new PluginKey(entry.getId())))) {
            return false;
        }
        if (license instanceof ExtendedRecord) {
            RecordBuilder subsystem = entry.getComponent(RecordBuilder.class);
            if (subsystem == null || subsystem.getRecord() != null) {
                return false;
            }
            ExtendedRecord full = (ExtendedRecord) license;
            subsystem.setRecord(new ExtendedRecord(full.getLicenseId(), full.getLicensee(), entry.getId(),
                    entry.getDisplayName(), entry.getDisplayName(), full.getIssueDate(), full.getExpiryDate()));
            entry.select(subsystem, true);
            return true;
        }
        if (license instanceof LicenseRecord) {
            License holder = entry.getComponent(License.class);
            if (holder == null || holder.getRecord() != null) {
                return false;
            }
            LicenseRecord record = (LicenseRecord) license;
            holder.setRecord(new LicenseRecord(record.getLicenseId(), entry.getId(), entry.getDisplayName(),
                    entry.getDisplayName()));
            entry.select(holder, true);
            return true;
        }
        return false;
    }

    public final LoaderContext getLoaderContext() {
        return context.getLoaderContext();
    }

    public final AuthSessionStore getSessionStore() {
        return context;
    }

    /**
     * Returns true if any plugin entry is known.
     */
    @Override
    public boolean hasPlugins() {
        return !pluginEntries.isEmpty();
    }

    /**
     * Runs the callback, then completes the initial start, starts every entry's activity and
     * schedules the next check.
     *
     * @param callback the completion callback
     */
    protected void finishLoading(@NotNull ActivityStage callback) {
        long key = 103589808089395L;
        long startKey = key ^ 0x79d19f768c4fL;
        int keyHigh = (int) (startKey >>> 32);
        int keyMid = (int) (startKey << 32 >>> 48);
        int keyLow = (int) (startKey << 48 >>> 48);
        long awaitKey = key ^ 0x198c6f4c7b35L;
        Deferred<?> deferred = getStartupDeferred();
        try {
            if (tryStart(keyHigh, (short) keyMid, (short) keyLow)) {
                try {
                    PluginSetAwaiter.await(deferred, awaitKey);
                } catch (Throwable t) {
                    LOG.info(t);
                }
            }
            callback.run();
        } finally {
            CompletableDeferred initialStart = StartupUtil.isInitialStart;
            if (initialStart != null) {
                initialStart.complete(true);
            }
            for (PendingNotification entry : pluginEntries) {
                ActivityCloseable<?> activity = entry.getActivity();
                if (activity != null) {
                    activity.start();
                }
            }
            scheduler.schedule(1200000L, this);
        }
    }

    final void notifyLoadError(Application application, ErrorContext errorContext,
                               @Nullable com.jetbrains.C.C.T<@NlsContexts.NotificationTitle String, @NlsContexts.NotificationContent String> t) {
        long key = 72929880629863L;
        String title = t == null ? null : t.C;
        if (!loadingFlag.getAndSet(true)) {
            application.invokeLater(new LoadErrorTask(this, errorContext, title, application), ModalityState.nonModal());
            return;
        }
        // a notification is already shown, so the problem is only logged
        String content = t == null ? null : t.b;
        if (content == null || content.isEmpty()) {
            content = PluginBundle.message(decodeString(-1335996510 - -(char) -7991, -1335996510 - -(char) -9637, (int) key));
        }
        String message = title != null
                ? content + decodeString(-1335996510 - -(char) -7992, 1335865440 + (char) -6420, (int) key) + title
                : content;
        logMessage(errorContext, message);
    }

    /**
     * Logs the problem and shows the load notification, or closes the IDE when that is
     * already under way or {@link #tryStart} says so.
     *
     * @param errorContext the plugin concerned
     * @param callback     callback handed to the notification
     * @param description  optional description
     * @return the result of scheduling the notification, or false if the IDE is closed at once
     */
    protected final boolean tryLoad(ErrorContext errorContext, ActivityStage callback,
                                    @Nullable @NlsContexts.DetailedDescription String description) {
        long key = 78714365864006L;
        long startKey = key ^ 0x60706310cd3aL;
        int keyHigh = (int) (startKey >>> 32);
        int keyMid = (int) (startKey << 32 >>> 48);
        int keyLow = (int) (startKey << 48 >>> 48);
        long invokeKey = key ^ 0x6abad44ddb9cL;
        logMessage(errorContext, description);
        if (tryStart(keyHigh, (short) keyMid, (short) keyLow)) {
            loadPluginsLater();
            return false;
        }

        return UiInvoker.runLater(() -> {
            long lambdaKey = 107919828179635L;
            long showKey = lambdaKey ^ 0x1c598aa3b4acL;
            int showHigh = (int) (showKey >>> 32);
            int showMid = (int) (showKey << 32 >>> 48);
            int showLow = (int) (showKey << 48 >>> 48);
            if (loading) {
                loadPluginsLater();
                return;
            }
            loadingFlag.set(true);
            try {
                Notifier.show(showHigh, (short) showMid, (short) showLow, createLoadTask(errorContext, callback, description));
            } finally {
                loadingFlag.set(false);
            }
        }, invokeKey);
    }

    private static void logMessage(@Nullable ErrorContext errorContext, @Nullable String message) {
        long key = 87961356662138L;
        long startKey = key ^ 0x77e767aad006L;
        int keyHigh = (int) (startKey >>> 32);
        int keyMid = (int) (startKey << 32 >>> 48);
        int keyLow = (int) (startKey << 48 >>> 48);
        StringBuilder log = new StringBuilder();
        log.append(decodeString(-426370710 + -(char) -3594, -426370710 + -(char) -5319, (int) key));
        if (errorContext != null) {
            log.append(decodeString(-426370710 + -(char) -3595, -426501780 - -(char) -4378, (int) key))
                    .append(errorContext.getId());
        }
        log.append(decodeString(-426370710 + -(char) -3600, -426501780 - -(char) -3388, (int) key));
        log.append(message == null ? decodeString(-426370710 + -(char) -3601, -426370710 + -(char) -4656, (int) key) : message);

        if (tryStart(keyHigh, (short) keyMid, (short) keyLow)) {
            LOG.info(log.toString());
            return;
        }

        AppExecutorUtil.getAppExecutorService()
                .submit(() -> LOG.info(log.toString()));
    }

    /**
     * Creates the notification source for the given plugin.
     *
     * @param errorContext the plugin concerned
     * @param callback     completion callback
     * @param description  optional description
     */
    @NotNull
    protected ItemSource createLoadTask(ErrorContext errorContext, ActivityStage callback,
                                        @NlsContexts.DetailedDescription @Nullable String description) {
        return new DefaultItemSource(this, errorContext, callback, description);
    }

    @Override
    public void handleEvent(String id, String description) {
        long key = 1759725585241L;
        long lookupKey = key ^ 0x36e33eef5bb4L;
        ErrorContext errorContext = ErrorContext.find(lookupKey, id);
        if (errorContext == null && id != null) {
            for (PendingNotification entry : pluginEntries) {
                if (id.equals(entry.getId())) {
                    errorContext = entry.getErrorContext();
                }
            }
        }
        tryLoad(errorContext, ActivityStage.EMPTY, description);
    }

    protected boolean loadExcluding(Set<ErrorContext> set) {
        return allLoaded(() -> pluginEntries.stream()
                .filter(e -> set.contains(e.getErrorContext()))
                .iterator());
    }

    /**
     * Checks every given entry; all of them are checked even after one fails.
     */
    protected static boolean allLoaded(Iterable<PendingNotification> iterable) {
        long key = 84863472523959L;
        long readyKey = key ^ 0x3b7009410518L;
        boolean result = true;
        for (PendingNotification entry : iterable) {
            SummaryInfo summary = entry.getSummary();
            LOG.info(decodeString(786288930 - 18541, 786288930 + 1566, (int) key) + summary.getName()
                    + decodeString(786288930 - 18542, -786288930 - -20673, (int) key));
            if (!summary.isReady(readyKey)) {
                result = false;
            }
        }
        return result;
    }

    public static void setPathPrefix(String prefix) {
        pathPrefix = prefix;
    }

    public static String getPathPrefix() {
        return pathPrefix;
    }

    /**
     * Decodes an entry of the string table and caches the result.
     */
    private static String decodeString(int index, int mix, int key) {
        int slot = (index ^ key ^ 0xffffd208) & 0xffff;
        if (stringCache[slot] == null) {
            char[] chars = stringTable[slot].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0: seed = 138; break;
                case 1: seed = 178; break;
                case 2: seed = 20; break;
                case 3: seed = 217; break;
                case 4: seed = 127; break;
                case 5: seed = 63; break;
                case 6: seed = 218; break;
                case 7: seed = 156; break;
                case 8: seed = 68; break;
                case 9: seed = 213; break;
                case 10: seed = 2; break;
                case 11: seed = 3; break;
                case 12: seed = 199; break;
                case 13: seed = 203; break;
                case 14: seed = 16; break;
                case 15: seed = 19; break;
                case 16: seed = 173; break;
                case 17: seed = 233; break;
                case 18: seed = 108; break;
                case 19: seed = 43; break;
                case 20: seed = 249; break;
                case 21: seed = 31; break;
                case 22: seed = 149; break;
                case 23: seed = 146; break;
                case 24: seed = 198; break;
                case 25: seed = 177; break;
                case 26: seed = 150; break;
                case 27: seed = 29; break;
                case 28: seed = 117; break;
                case 29: seed = 201; break;
                case 30: seed = 18; break;
                case 31: seed = 130; break;
                case 32: seed = 193; break;
                case 33: seed = 248; break;
                case 34: seed = 166; break;
                case 35: seed = 157; break;
                case 36: seed = 39; break;
                case 37: seed = 160; break;
                case 38: seed = 78; break;
                case 39: seed = 126; break;
                case 40: seed = 155; break;
                case 41: seed = 121; break;
                case 42: seed = 253; break;
                case 43: seed = 125; break;
                case 44: seed = 40; break;
                case 45: seed = 220; break;
                case 46: seed = 26; break;
                case 47: seed = 119; break;
                case 48: seed = 143; break;
                case 49: seed = 82; break;
                case 50: seed = 44; break;
                case 51: seed = 32; break;
                case 52: seed = 106; break;
                case 53: seed = 118; break;
                case 54: seed = 227; break;
                case 55: seed = 116; break;
                case 56: seed = 145; break;
                case 57: seed = 64; break;
                case 58: seed = 180; break;
                case 59: seed = 48; break;
                case 60: seed = 132; break;
                case 61: seed = 148; break;
                case 62: seed = 80; break;
                case 63: seed = 137; break;
                case 64: seed = 164; break;
                case 65: seed = 245; break;
                case 66: seed = 206; break;
                case 67: seed = 176; break;
                case 68: seed = 189; break;
                case 69: seed = 197; break;
                case 70: seed = 49; break;
                case 71: seed = 215; break;
                case 72: seed = 135; break;
                case 73: seed = 56; break;
                case 74: seed = 23; break;
                case 75: seed = 183; break;
                case 76: seed = 165; break;
                case 77: seed = 79; break;
                case 78: seed = 11; break;
                case 79: seed = 84; break;
                case 80: seed = 74; break;
                case 81: seed = 219; break;
                case 82: seed = 221; break;
                case 83: seed = 229; break;
                case 84: seed = 124; break;
                case 85: seed = 252; break;
                case 86: seed = 59; break;
                case 87: seed = 88; break;
                case 88: seed = 181; break;
                case 89: seed = 136; break;
                case 90: seed = 205; break;
                case 91: seed = 27; break;
                case 92: seed = 41; break;
                case 93: seed = 25; break;
                case 94: seed = 33; break;
                case 95: seed = 89; break;
                case 96: seed = 211; break;
                case 97: seed = 170; break;
                case 98: seed = 100; break;
                case 99: seed = 244; break;
                case 100: seed = 62; break;
                case 101: seed = 167; break;
                case 102: seed = 161; break;
                case 103: seed = 254; break;
                case 104: seed = 114; break;
                case 105: seed = 60; break;
                case 106: seed = 103; break;
                case 107: seed = 247; break;
                case 108: seed = 66; break;
                case 109: seed = 122; break;
                case 110: seed = 86; break;
                case 111: seed = 105; break;
                case 112: seed = 47; break;
                case 113: seed = 15; break;
                case 114: seed = 147; break;
                case 115: seed = 210; break;
                case 116: seed = 174; break;
                case 117: seed = 97; break;
                case 118: seed = 141; break;
                case 119: seed = 55; break;
                case 120: seed = 113; break;
                case 121: seed = 204; break;
                case 122: seed = 30; break;
                case 123: seed = 17; break;
                case 124: seed = 222; break;
                case 125: seed = 93; break;
                case 126: seed = 240; break;
                case 127: seed = 38; break;
                case 128: seed = 57; break;
                case 129: seed = 112; break;
                case 130: seed = 134; break;
                case 131: seed = 50; break;
                case 132: seed = 45; break;
                case 133: seed = 35; break;
                case 134: seed = 200; break;
                case 135: seed = 69; break;
                case 136: seed = 1; break;
                case 137: seed = 111; break;
                case 138: seed = 251; break;
                case 139: seed = 54; break;
                case 140: seed = 5; break;
                case 141: seed = 133; break;
                case 142: seed = 53; break;
                case 143: seed = 185; break;
                case 144: seed = 228; break;
                case 145: seed = 186; break;
                case 146: seed = 90; break;
                case 147: seed = 144; break;
                case 148: seed = 139; break;
                case 149: seed = 214; break;
                case 150: seed = 77; break;
                case 151: seed = 153; break;
                case 152: seed = 209; break;
                case 153: seed = 85; break;
                case 154: seed = 7; break;
                case 155: seed = 98; break;
                case 156: seed = 123; break;
                case 157: seed = 101; break;
                case 158: seed = 131; break;
                case 159: seed = 129; break;
                case 160: seed = 232; break;
                case 161: seed = 250; break;
                case 162: seed = 216; break;
                case 163: seed = 109; break;
                case 164: seed = 142; break;
                case 165: seed = 230; break;
                case 166: seed = 9; break;
                case 167: seed = 73; break;
                case 168: seed = 235; break;
                case 169: seed = 28; break;
                case 170: seed = 236; break;
                case 171: seed = 151; break;
                case 172: seed = 10; break;
                case 173: seed = 91; break;
                case 174: seed = 72; break;
                case 175: seed = 95; break;
                case 176: seed = 104; break;
                case 177: seed = 202; break;
                case 178: seed = 96; break;
                case 179: seed = 51; break;
                case 180: seed = 140; break;
                case 181: seed = 188; break;
                case 182: seed = 241; break;
                case 183: seed = 190; break;
                case 184: seed = 243; break;
                case 185: seed = 70; break;
                case 186: seed = 12; break;
                case 187: seed = 65; break;
                case 188: seed = 24; break;
                case 189: seed = 22; break;
                case 190: seed = 71; break;
                case 191: seed = 87; break;
                case 192: seed = 34; break;
                case 193: seed = 226; break;
                case 194: seed = 107; break;
                case 195: seed = 169; break;
                case 196: seed = 75; break;
                case 197: seed = 21; break;
                case 198: seed = 196; break;
                case 199: seed = 46; break;
                case 200: seed = 237; break;
                case 201: seed = 234; break;
                case 202: seed = 162; break;
                case 203: seed = 92; break;
                case 204: seed = 83; break;
                case 205: seed = 94; break;
                case 206: seed = 238; break;
                case 207: seed = 192; break;
                case 208: seed = 61; break;
                case 209: seed = 212; break;
                case 210: seed = 14; break;
                case 211: seed = 37; break;
                case 212: seed = 208; break;
                case 213: seed = 207; break;
                case 214: seed = 223; break;
                case 215: seed = 191; break;
                case 216: seed = 195; break;
                case 217: seed = 172; break;
                case 218: seed = 76; break;
                case 219: seed = 163; break;
                case 220: seed = 187; break;
                case 221: seed = 158; break;
                case 222: seed = 242; break;
                case 223: seed = 179; break;
                case 224: seed = 120; break;
                case 225: seed = 6; break;
                case 226: seed = 154; break;
                case 227: seed = 4; break;
                case 228: seed = 194; break;
                case 229: seed = 159; break;
                case 230: seed = 128; break;
                case 231: seed = 81; break;
                case 232: seed = 36; break;
                case 233: seed = 67; break;
                case 234: seed = 255; break;
                case 235: seed = 239; break;
                case 236: seed = 58; break;
                case 237: seed = 225; break;
                case 238: seed = 175; break;
                case 239: seed = 102; break;
                case 240: seed = 224; break;
                case 241: seed = 168; break;
                case 242: seed = 99; break;
                case 243: seed = 42; break;
                case 244: seed = 152; break;
                case 245: seed = 231; break;
                case 246: seed = 246; break;
                case 247: seed = 115; break;
                case 248: seed = 0; break;
                case 249: seed = 8; break;
                case 250: seed = 184; break;
                case 251: seed = 13; break;
                case 252: seed = 52; break;
                case 253: seed = 171; break;
                case 254: seed = 182; break;
                default: seed = 110; break;
            }
            int mixed = mix ^ key;
            int evenKey = (mixed & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            stringCache[slot] = new String(chars).intern();
        }
        return stringCache[slot];
    }
}
