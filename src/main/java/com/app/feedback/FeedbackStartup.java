package com.app.feedback;

import com.app.license.core.ActivityCloseable;
import com.app.license.core.ActivityHandler;
import com.app.license.core.ActivityStage;
import com.app.license.core.DeferredFactory;
import com.app.license.core.ErrorContext;
import com.app.license.core.MessageFormatter;
import com.app.license.core.Session;
import com.app.license.core.model.FeedbackItem;
import com.app.license.core.model.FeedbackRequest;
import com.dalvarel.trial.ui.ErrorDialogs;
import com.dalvarel.trial.ui.ItemSource;
import com.app.platform.activation.ActivationFacade;
import com.intellij.ide.gdpr.ConsentOptions;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.ui.LicensingFacade;
import com.intellij.util.SmartList;
import com.jetbrains.C.C.T;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.GlobalScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeedbackStartup extends ProjectActivityBase {

    final Date timestamp;
    final String reference;
    static final String header;

    private final int code;
    private final String name;
    private final ErrorContext settings;

    private final String title;
    private final Collection<FeedbackItem> items;

    private final Future<? extends Project> projectFuture;
    private final ActivityHandler handler;
    private final BiConsumer<? super Project, Boolean> projectListener;
    private final BiConsumer<? super Project, ? super LicensingFacade> licenseListener;

    @NotNull
    private File file;
    private volatile boolean active = true;

    private static final String[] strings;
    private static final String[] cache;

    static {
        long seed = 64549181140615L;
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 26;
        int position = -1;
        int key = 58;
        boolean lastBlock = false;
        // Unpacks the string table read by decrypt: each chunk is followed by the length of the next one.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 7;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 6;
            position = -1;
            key = 115;
        }
        strings = decoded;
        cache = new String[11];
        String suffix = ErrorContext.defaults.load();
        header = decrypt(117700860 - (char) -23174, -117700860 - -(char) -14413, (int) seed) + suffix + "";
    }

    public FeedbackStartup(
            ErrorContext settings,
            Date date,
            int code,
            String name,
            String reference,
            Collection<FeedbackItem> errors,
            AuthSessionStore sessionStore,
            String title,
            Future<? extends Project> projectFuture,
            BiConsumer<? super Project, Boolean> projectListener,
            BiConsumer<? super Project, ? super LicensingFacade> licenseListener,
            @NotNull File file
    ) {
        super(
                new ProjectContext(name, settings),
                sessionStore);
        try {
            long seed = 72916740676103L;
            long requestKey = seed ^ 0x2cfbaa85e049L;
            boolean flag = Flags.check();

            this.settings = settings;
            Date timestamp = date;
            if (flag) {
                timestamp = timestamp != null ? date : new Date();
            }
            this.timestamp = timestamp;
            this.code = code;
            this.name = name;
            this.reference = reference;

            this.title = title;
            Object[] filterArgs = ReflectionHelper.args(errors);
            Method filterMethod = ReflectionHelper.findMethod(1896709063277621300L, seed);
            Collection filtered;
            try {
                filtered = (Collection) filterMethod.invoke(null, filterArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            this.items = filtered;

            this.projectFuture = projectFuture;
            this.handler = new ErrorDialogs(new FeedbackRequest(settings.getProductCode(), requestKey));

            this.projectListener = projectListener;
            this.licenseListener = licenseListener;

            this.file = file;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected boolean isActive() {
        return this.active;
    }

    @Override
    public ActivityHandler getHandler() {
        return this.handler;
    }

    @Override
    protected Session createTask() {
        return new FeedbackTask(this, this.settings, this.code, String.valueOf(this.code), this.title, this, file);
    }

    @Override
    @NotNull
    protected ItemSource createSession(ErrorContext context, ActivityStage stage, @Nullable String connectionId) {
        return new FeedbackSession(this, this.name, context, stage, connectionId);
    }

    @Override
    public void start(@NotNull ActivityStage stage) {
        try {
            long seed = 78193900811451L;
            boolean flag = Flags.check();

            this.current = new ConnectionState(this, this.currentContext());

            Object[] itemsArgs = ReflectionHelper.noArgs();
            Method itemsMethod = ReflectionHelper.findMethod(8397612931423159559L, seed);
            Iterator itemsIterator;
            try {
                itemsIterator = (Iterator) itemsMethod.invoke(this.items, itemsArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            boolean runStage = true;
            while (true) {
                Object[] hasNextArgs = ReflectionHelper.noArgs();
                Method hasNextMethod = ReflectionHelper.findMethod(8400389092173040740L, seed);
                boolean hasNext;
                try {
                    hasNext = (Boolean) hasNextMethod.invoke(itemsIterator, hasNextArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (!hasNext) {
                    break;
                }
                Object[] nextArgs = ReflectionHelper.noArgs();
                Method nextMethod = ReflectionHelper.findMethod(8400587424168753981L, seed);
                Object next;
                try {
                    next = nextMethod.invoke(itemsIterator, nextArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                FeedbackItem item = (FeedbackItem) next;
                List pending = this.pending;
                Object[] addArgs = ReflectionHelper.args(new PendingNotification(this, item, this.title, this.file));
                Method addMethod = ReflectionHelper.findMethod(8428854126021253199L, seed);
                try {
                    addMethod.invoke(pending, addArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (!flag) {
                    runStage = false;
                    break;
                }
            }

            try {
                if (runStage) {
                    stage.execute();
                }
            } finally {
                Object[] listArgs = ReflectionHelper.noArgs();
                Method listMethod = ReflectionHelper.findMethod(8429197677692854235L, seed);
                List list;
                try {
                    list = (List) listMethod.invoke(null, listArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                LicenseState state = this.resolveState(list);
                Collection moreItems = this.collectItems(true, null);
                this.busy = true;
                ActivationFacade facade = this.current.getCurrentData();
                if (flag && state == LicenseState.ACTIVE && facade != null) {
                    this.scheduler.schedule(this.current.getTitle(), facade, new Date());
                }

                boolean completed = state.isValid();
                if (flag && completed) {
                    Object[] checkArgs = ReflectionHelper.noArgs();
                    Method checkMethod = ReflectionHelper.findMethod(8428835402355507695L, seed);
                    try {
                        completed = (Boolean) checkMethod.invoke(moreItems, checkArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }

                if (completed) {
                    this.transition(ActivityStage.COMPLETED);
                    ProjectFutures.whenReady(this.projectFuture, application -> {
                        try {
                            long lambdaSeed = 74989140405638L;
                            long accessKey = lambdaSeed ^ 0x25f355c0b15fL;
                            boolean lambdaFlag = Flags.check();
                            try {
                                if (lambdaFlag && this.checkAccess(accessKey) && this.getContext().isReady()
                                        && ConsentOptions.getInstance()
                                                .getConsents(ConsentOptions.condEAPFeedbackConsent())
                                                .getSecond()) {
                                    Object[] laterArgs = ReflectionHelper.args((Runnable) () -> requestFeedback(true),
                                            ModalityState.nonModal());
                                    Method laterMethod = ReflectionHelper.findMethod(7904068334579301011L, lambdaSeed);
                                    try {
                                        laterMethod.invoke(application, laterArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                }
                            } finally {
                                this.getDeferred();
                            }
                        } catch (Throwable t) {
                            throw sneakyThrow(t);
                        }
                    });
                }

                if (!completed || !flag) {
                    this.scheduler.schedule(900000L, this);
                    ProjectFutures.whenReady(this.projectFuture, application -> {
                        try {
                            long lambdaSeed = 16553150615354L;
                            long accessKey = lambdaSeed ^ 0x6ece847a53e3L;
                            boolean lambdaFlag = Flags.verify();
                            if (!lambdaFlag) {
                                if (state == LicenseState.MISSING) {
                                    this.initialize(application);
                                    return;
                                }
                                if (this.canProceed(state, moreItems)) {
                                    this.transition(ActivityStage.COMPLETED);
                                    return;
                                }
                            } else {
                                this.transition(ActivityStage.COMPLETED);
                            }

                            ErrorContext errorContext = null;
                            boolean search = state.isValid();
                            if (!lambdaFlag && search) {
                                search = !(facade instanceof EapLicenseHolder)
                                        || ((EapLicenseHolder) facade).isEapActive();
                            }
                            if (search) {
                                Object[] iteratorArgs = ReflectionHelper.noArgs();
                                Method iteratorMethod = ReflectionHelper.findMethod(-8139385083737686394L, lambdaSeed);
                                Iterator notifications;
                                try {
                                    notifications = (Iterator) iteratorMethod.invoke(moreItems, iteratorArgs);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                                while (true) {
                                    Object[] moreArgs = ReflectionHelper.noArgs();
                                    Method moreMethod = ReflectionHelper.findMethod(-8136485771511220251L, lambdaSeed);
                                    boolean more;
                                    try {
                                        more = (Boolean) moreMethod.invoke(notifications, moreArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    if (!more) {
                                        break;
                                    }
                                    Object[] entryArgs = ReflectionHelper.noArgs();
                                    Method entryMethod = ReflectionHelper.findMethod(-8136410428319809348L, lambdaSeed);
                                    Object entry;
                                    try {
                                        entry = entryMethod.invoke(notifications, entryArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                    PendingNotification notification = (PendingNotification) entry;
                                    if (lambdaFlag) {
                                        return;
                                    }
                                    if (notification.getCurrentData() != null) {
                                        continue;
                                    }
                                    errorContext = notification.getErrorContext();
                                    break;
                                }
                            }

                            boolean withMessage = state.isValid();
                            if (!lambdaFlag) {
                                withMessage = !withMessage && this.checkAccess(accessKey);
                            }
                            T message;
                            if (withMessage) {
                                message = new T<>(null, MessageFormatter.format(
                                        decrypt(346680150 + 1768, -346680150 - 3861, (int) lambdaSeed), this.name));
                            } else {
                                message = null;
                            }
                            this.showError(application, errorContext, message);
                        } catch (Throwable t) {
                            throw sneakyThrow(t);
                        }
                    });
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected final void stopInternal() {
        this.dispatch(false);
    }

    @Override
    protected final void notifyReady() {
        this.dispatch(true);
    }

    private void dispatch(final boolean state) {
        long seed = 45806517443263L;
        boolean flag = Flags.check();
        try {
            Future future = this.projectFuture;
            Object[] getArgs = ReflectionHelper.args(10L, TimeUnit.MILLISECONDS);
            Method getMethod = ReflectionHelper.findMethod(6524789290166348997L, seed);
            Object result;
            try {
                result = getMethod.invoke(future, getArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Project project = (Project) result;
            if (flag && project == null) {
                return;
            }
            if (!project.isDisposed()) {
                Application application = ApplicationManager.getApplication();
                if (flag && application == null) {
                    return;
                }
                Object[] laterArgs = ReflectionHelper.args((Runnable) () -> {
                    try {
                        long runnableSeed = 12691649685779L;
                        if (!project.isDisposed()) {
                            BiConsumer listener = this.projectListener;
                            Object[] acceptArgs = ReflectionHelper.args(project, Boolean.valueOf(state));
                            Method acceptMethod = ReflectionHelper.findMethod(7591784148307344802L, runnableSeed);
                            try {
                                acceptMethod.invoke(listener, acceptArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        }
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }, ModalityState.nonModal());
                Method laterMethod = ReflectionHelper.findMethod(6523897127152848298L, seed);
                try {
                    laterMethod.invoke(application, laterArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        } catch (Throwable ignored) {
            // Failures while notifying the listener are ignored.
        }
    }

    @Override
    @NotNull
    public Deferred<?> getDeferred() {
        try {
            long seed = 116644223676584L;
            long accessKey = seed ^ 0x10022b7025f2L;
            boolean flag = Flags.check();
            Deferred deferred = super.getDeferred();

            Future future = this.projectFuture;
            Object[] doneArgs = ReflectionHelper.noArgs();
            Method doneMethod = ReflectionHelper.findMethod(8114241683783384105L, seed);
            boolean skip;
            try {
                skip = (Boolean) doneMethod.invoke(future, doneArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (flag) {
                if (!skip) {
                    return deferred;
                }
                Object[] cancelledArgs = ReflectionHelper.noArgs();
                Method cancelledMethod = ReflectionHelper.findMethod(8114380722214604159L, seed);
                try {
                    skip = (Boolean) cancelledMethod.invoke(future, cancelledArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            if (skip) {
                return deferred;
            }

            Deferred wrapped = DeferredFactory.create(GlobalScope.INSTANCE, deferred, accessKey, value -> {
                try {
                    long lambdaSeed = 92681102384071L;
                    boolean lambdaFlag = Flags.verify();
                    if (lambdaFlag) {
                        return value;
                    }
                    if (value instanceof LicensingFacade) {
                        try {
                            Future projects = this.projectFuture;
                            Object[] getArgs = ReflectionHelper.noArgs();
                            Method getMethod = ReflectionHelper.findMethod(6625982753336400374L, lambdaSeed);
                            Object result;
                            try {
                                result = getMethod.invoke(projects, getArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            Project project = (Project) result;
                            Application application = ApplicationManager.getApplication();
                            Object[] laterArgs = ReflectionHelper.args((Runnable) () -> {
                                try {
                                    long runnableSeed = 119533295084748L;
                                    BiConsumer listener = this.licenseListener;
                                    Object[] acceptArgs = ReflectionHelper.args(project, (LicensingFacade) value);
                                    Method acceptMethod = ReflectionHelper.findMethod(-6592134841823776643L, runnableSeed);
                                    try {
                                        acceptMethod.invoke(listener, acceptArgs);
                                    } catch (InvocationTargetException e) {
                                        throw e.getTargetException();
                                    }
                                } catch (Throwable t) {
                                    throw sneakyThrow(t);
                                }
                            }, ModalityState.any());
                            Method laterMethod = ReflectionHelper.findMethod(6625345070042123474L, lambdaSeed);
                            try {
                                laterMethod.invoke(application, laterArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                        } catch (Throwable ignored) {
                            // The license listener is notified on a best-effort basis.
                        }
                    }
                    return value;
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });
            return wrapped;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected void dispose() {
        try {
            long seed = 53027858833351L;
            boolean flag = Flags.verify();
            try {
                this.active = false;
                FeedbackStartup.clearSession(null);
                SmartList list = new SmartList();
                ConnectionState connection = this.current;
                if (!flag) {
                    if (connection != null) {
                        Object[] addArgs = ReflectionHelper.args(connection);
                        Method addMethod = ReflectionHelper.findMethod(6882970329208795955L, seed);
                        try {
                            addMethod.invoke(list, addArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    Object[] addAllArgs = ReflectionHelper.args(this.pending);
                    Method addAllMethod = ReflectionHelper.findMethod(6889348050934228103L, seed);
                    try {
                        addAllMethod.invoke(list, addAllArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }

                Object[] iteratorArgs = ReflectionHelper.noArgs();
                Method iteratorMethod = ReflectionHelper.findMethod(6914111735964666489L, seed);
                Iterator iterator;
                try {
                    iterator = (Iterator) iteratorMethod.invoke(list, iteratorArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                outer:
                while (true) {
                    Object[] hasNextArgs = ReflectionHelper.noArgs();
                    Method hasNextMethod = ReflectionHelper.findMethod(6910873100365358872L, seed);
                    boolean hasNext;
                    try {
                        hasNext = (Boolean) hasNextMethod.invoke(iterator, hasNextArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (!hasNext) {
                        break;
                    }
                    Object[] nextArgs = ReflectionHelper.noArgs();
                    Method nextMethod = ReflectionHelper.findMethod(6910939544517808193L, seed);
                    Object next;
                    try {
                        next = nextMethod.invoke(iterator, nextArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    ConnectionState data = (ConnectionState) next;
                    if (flag) {
                        return;
                    }
                    Collection activities = data.getActivities();
                    Object[] activitiesArgs = ReflectionHelper.noArgs();
                    Method activitiesMethod = ReflectionHelper.findMethod(6914757504969371259L, seed);
                    Iterator activityIterator;
                    try {
                        activityIterator = (Iterator) activitiesMethod.invoke(activities, activitiesArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    while (true) {
                        Object[] moreArgs = ReflectionHelper.noArgs();
                        Method moreMethod = ReflectionHelper.findMethod(6910873100365358872L, seed);
                        boolean more;
                        try {
                            more = (Boolean) moreMethod.invoke(activityIterator, moreArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        if (more) {
                            Object[] activityArgs = ReflectionHelper.noArgs();
                            Method activityMethod = ReflectionHelper.findMethod(6910939544517808193L, seed);
                            Object activity;
                            try {
                                activity = activityMethod.invoke(activityIterator, activityArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getTargetException();
                            }
                            ((ActivityCloseable) activity).close();
                            if (flag) {
                                break;
                            }
                            continue;
                        }
                        if (flag) {
                            break outer;
                        }
                        break;
                    }
                }
            } catch (Throwable failure) {
                super.dispose();
                throw failure;
            }
            super.dispose();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Decodes and caches an entry of the string table.
    private static String decrypt(int id, int key, int salt) {
        int index = (id ^ salt ^ 0x7d04) & 0xffff;
        if (cache[index] == null) {
            char[] chars = strings[index].toCharArray();
            int shift;
            switch (chars[0] & 0xff) {
                case 0: shift = 164; break;
                case 1: shift = 19; break;
                case 2: shift = 90; break;
                case 3: shift = 8; break;
                case 4: shift = 100; break;
                case 5: shift = 102; break;
                case 6: shift = 84; break;
                case 7: shift = 230; break;
                case 8: shift = 243; break;
                case 9: shift = 161; break;
                case 10: shift = 203; break;
                case 11: shift = 217; break;
                case 12: shift = 206; break;
                case 13: shift = 53; break;
                case 14: shift = 202; break;
                case 15: shift = 9; break;
                case 16: shift = 98; break;
                case 17: shift = 200; break;
                case 18: shift = 249; break;
                case 19: shift = 136; break;
                case 20: shift = 236; break;
                case 21: shift = 62; break;
                case 22: shift = 116; break;
                case 23: shift = 157; break;
                case 24: shift = 93; break;
                case 25: shift = 169; break;
                case 26: shift = 188; break;
                case 27: shift = 0; break;
                case 28: shift = 170; break;
                case 29: shift = 65; break;
                case 30: shift = 253; break;
                case 31: shift = 18; break;
                case 32: shift = 109; break;
                case 33: shift = 86; break;
                case 34: shift = 45; break;
                case 35: shift = 247; break;
                case 36: shift = 55; break;
                case 37: shift = 223; break;
                case 38: shift = 11; break;
                case 39: shift = 106; break;
                case 40: shift = 124; break;
                case 41: shift = 251; break;
                case 42: shift = 255; break;
                case 43: shift = 219; break;
                case 44: shift = 54; break;
                case 45: shift = 137; break;
                case 46: shift = 175; break;
                case 47: shift = 148; break;
                case 48: shift = 31; break;
                case 49: shift = 76; break;
                case 50: shift = 70; break;
                case 51: shift = 27; break;
                case 52: shift = 50; break;
                case 53: shift = 238; break;
                case 54: shift = 215; break;
                case 55: shift = 91; break;
                case 56: shift = 16; break;
                case 57: shift = 111; break;
                case 58: shift = 115; break;
                case 59: shift = 61; break;
                case 60: shift = 213; break;
                case 61: shift = 224; break;
                case 62: shift = 233; break;
                case 63: shift = 154; break;
                case 64: shift = 20; break;
                case 65: shift = 192; break;
                case 66: shift = 133; break;
                case 67: shift = 132; break;
                case 68: shift = 64; break;
                case 69: shift = 66; break;
                case 70: shift = 216; break;
                case 71: shift = 226; break;
                case 72: shift = 51; break;
                case 73: shift = 15; break;
                case 74: shift = 149; break;
                case 75: shift = 134; break;
                case 76: shift = 46; break;
                case 77: shift = 67; break;
                case 78: shift = 114; break;
                case 79: shift = 72; break;
                case 80: shift = 13; break;
                case 81: shift = 199; break;
                case 82: shift = 172; break;
                case 83: shift = 147; break;
                case 84: shift = 79; break;
                case 85: shift = 194; break;
                case 86: shift = 3; break;
                case 87: shift = 201; break;
                case 88: shift = 165; break;
                case 89: shift = 117; break;
                case 90: shift = 23; break;
                case 91: shift = 69; break;
                case 92: shift = 162; break;
                case 93: shift = 39; break;
                case 94: shift = 60; break;
                case 95: shift = 12; break;
                case 96: shift = 89; break;
                case 97: shift = 212; break;
                case 98: shift = 152; break;
                case 99: shift = 177; break;
                case 100: shift = 92; break;
                case 101: shift = 183; break;
                case 102: shift = 146; break;
                case 103: shift = 40; break;
                case 104: shift = 110; break;
                case 105: shift = 80; break;
                case 106: shift = 181; break;
                case 107: shift = 96; break;
                case 108: shift = 239; break;
                case 109: shift = 240; break;
                case 110: shift = 254; break;
                case 111: shift = 196; break;
                case 112: shift = 182; break;
                case 113: shift = 82; break;
                case 114: shift = 75; break;
                case 115: shift = 73; break;
                case 116: shift = 24; break;
                case 117: shift = 118; break;
                case 118: shift = 35; break;
                case 119: shift = 227; break;
                case 120: shift = 25; break;
                case 121: shift = 37; break;
                case 122: shift = 187; break;
                case 123: shift = 246; break;
                case 124: shift = 99; break;
                case 125: shift = 168; break;
                case 126: shift = 150; break;
                case 127: shift = 231; break;
                case 128: shift = 130; break;
                case 129: shift = 190; break;
                case 130: shift = 88; break;
                case 131: shift = 78; break;
                case 132: shift = 225; break;
                case 133: shift = 34; break;
                case 134: shift = 36; break;
                case 135: shift = 191; break;
                case 136: shift = 218; break;
                case 137: shift = 129; break;
                case 138: shift = 49; break;
                case 139: shift = 38; break;
                case 140: shift = 237; break;
                case 141: shift = 193; break;
                case 142: shift = 29; break;
                case 143: shift = 97; break;
                case 144: shift = 205; break;
                case 145: shift = 145; break;
                case 146: shift = 101; break;
                case 147: shift = 210; break;
                case 148: shift = 185; break;
                case 149: shift = 189; break;
                case 150: shift = 158; break;
                case 151: shift = 56; break;
                case 152: shift = 176; break;
                case 153: shift = 229; break;
                case 154: shift = 142; break;
                case 155: shift = 244; break;
                case 156: shift = 83; break;
                case 157: shift = 131; break;
                case 158: shift = 209; break;
                case 159: shift = 33; break;
                case 160: shift = 126; break;
                case 161: shift = 184; break;
                case 162: shift = 1; break;
                case 163: shift = 119; break;
                case 164: shift = 235; break;
                case 165: shift = 222; break;
                case 166: shift = 252; break;
                case 167: shift = 135; break;
                case 168: shift = 47; break;
                case 169: shift = 41; break;
                case 170: shift = 221; break;
                case 171: shift = 32; break;
                case 172: shift = 58; break;
                case 173: shift = 155; break;
                case 174: shift = 120; break;
                case 175: shift = 105; break;
                case 176: shift = 241; break;
                case 177: shift = 7; break;
                case 178: shift = 94; break;
                case 179: shift = 195; break;
                case 180: shift = 211; break;
                case 181: shift = 14; break;
                case 182: shift = 85; break;
                case 183: shift = 220; break;
                case 184: shift = 186; break;
                case 185: shift = 81; break;
                case 186: shift = 179; break;
                case 187: shift = 104; break;
                case 188: shift = 204; break;
                case 189: shift = 26; break;
                case 190: shift = 52; break;
                case 191: shift = 123; break;
                case 192: shift = 113; break;
                case 193: shift = 151; break;
                case 194: shift = 95; break;
                case 195: shift = 198; break;
                case 196: shift = 74; break;
                case 197: shift = 140; break;
                case 198: shift = 214; break;
                case 199: shift = 138; break;
                case 200: shift = 139; break;
                case 201: shift = 107; break;
                case 202: shift = 122; break;
                case 203: shift = 127; break;
                case 204: shift = 6; break;
                case 205: shift = 121; break;
                case 206: shift = 87; break;
                case 207: shift = 156; break;
                case 208: shift = 174; break;
                case 209: shift = 103; break;
                case 210: shift = 160; break;
                case 211: shift = 108; break;
                case 212: shift = 30; break;
                case 213: shift = 144; break;
                case 214: shift = 143; break;
                case 215: shift = 43; break;
                case 216: shift = 28; break;
                case 217: shift = 44; break;
                case 218: shift = 22; break;
                case 219: shift = 228; break;
                case 220: shift = 4; break;
                case 221: shift = 197; break;
                case 222: shift = 250; break;
                case 223: shift = 208; break;
                case 224: shift = 63; break;
                case 225: shift = 163; break;
                case 226: shift = 10; break;
                case 227: shift = 180; break;
                case 228: shift = 153; break;
                case 229: shift = 159; break;
                case 230: shift = 173; break;
                case 231: shift = 125; break;
                case 232: shift = 167; break;
                case 233: shift = 59; break;
                case 234: shift = 21; break;
                case 235: shift = 68; break;
                case 236: shift = 128; break;
                case 237: shift = 242; break;
                case 238: shift = 171; break;
                case 239: shift = 57; break;
                case 240: shift = 245; break;
                case 241: shift = 17; break;
                case 242: shift = 178; break;
                case 243: shift = 141; break;
                case 244: shift = 207; break;
                case 245: shift = 71; break;
                case 246: shift = 234; break;
                case 247: shift = 2; break;
                case 248: shift = 112; break;
                case 249: shift = 5; break;
                case 250: shift = 166; break;
                case 251: shift = 248; break;
                case 252: shift = 42; break;
                case 253: shift = 232; break;
                case 254: shift = 48; break;
                default: shift = 77; break;
            }
            int combined = key ^ salt;
            int evenKey = (combined & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((combined & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (i % 2 == 0) {
                    chars[i] = (char) (c ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            cache[index] = new String(chars).intern();
        }
        return cache[index];
    }

    // Rethrows any throwable without declaring it.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
