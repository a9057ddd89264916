/*
 * Runs the ticket lifecycle for one license session against a license server: getting a ticket,
 * renewing it, releasing it, checking that it is live, and refreshing it from the session's stored
 * ticket. Most server exchanges and response reads go through call(), which looks up a reflective
 * Method by a numeric id and seed through Invocations and invokes it; response codes are compared
 * by identity with enum constants read through Invocations.field. Flags.isActive and
 * Flags.isStrict pick between checking branches throughout, so each public method behaves
 * differently per flag. Log and error texts come from decodeString, which lazily fills a cache
 * over the table built by the static initializer.
 */
package com.app.feedback;

import com.app.license.client.ActivationException;
import com.app.license.client.Handler;
import com.app.license.client.RefreshPolicy;
import com.app.license.client.ServerLocator;
import com.app.license.client.Session;
import com.app.license.client.SharedRegistry;
import com.app.license.client.util.MessageFormatter;
import com.app.license.settings.Settings;
import com.app.platform.activation.ActivationFacade;
import com.app.platform.net.NetUtils;
import com.jetbrains.ls.responses.AbstractFloatingResponse;
import com.jetbrains.ls.responses.ObtainTicketResponse;
import com.jetbrains.ls.responses.ProlongTicketResponse;
import com.jetbrains.ls.responses.ReleaseTicketResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Members used here but not declared here (manager, registry, LOG, currentTicket, applyTicket,
 * requestTicket, checkKey, clientInfo, hostInfo, createTicket, reset) come from
 * AbstractTicketClient or Handler; manager.server() is the object every network request and stamp
 * lookup goes through.
 */
public final class TicketSession extends AbstractTicketClient implements Handler {
    /**
     * Computed once in the constructor from the session address and is sent with every obtain
     * request built in obtainTicket, so all tickets this instance asks for carry the same value.
     */
    private final int clientKey;
    /**
     * The session's TicketStore. resolveTicketKey and refreshTicket read it with load, and
     * saveTicket writes it with store; it holds the ticket kept between runs, separate from
     * currentTicket().
     */
    private final TicketStore ticketHolder;
    /**
     * Filled by the static initializer with 24 chunk strings; decodeString reads the entry at a
     * computed index, so every index it derives must fall in 0..23.
     */
    private static final String[] encodedStrings;
    /**
     * Same length as encodedStrings; a null slot means that entry has not been decoded yet, and
     * decodeString fills it on first use and returns the cached value afterwards.
     */
    private static final String[] decodedStrings;


    public TicketSession(@NotNull Session session, TicketConfig config) {
        super(session, session.getName(), config);
        try {
            // Each method splits a long the same way: it XORs a base with a constant, then i takes
            // bits 63..32, i1 bits 31..16 and i2 bits 15..0. For l1 = 0x0000123456789ABC that
            // gives i = 0x1234, i1 = 0x5678, i2 = 0x9ABC; i1 and i2 are later narrowed to short.
            long l = 120794922717731L;
            long l1 = l ^ 0x68ac760f30a4L;
            int i = (int) (l1 >>> 32);
            int i1 = (int) (l1 << 32 >>> 48);
            int i2 = (int) (l1 << 48 >>> 48);
            long l2 = l ^ 0x586c1291e06L;
            long l3 = l ^ 0x3d6e4930a164L;
            // The address must be available when the object is built, because clientKey is final
            // and cannot be recomputed later if the session address changes.
            this.clientKey = NetUtils.computeKey(i, (short) i1, session.getAddress(), (short) i2);
            this.ticketHolder = session.getTicketStore();
            // Reads one setting through the Settings instance chosen by l2 and wraps it as the
            // single argument of the following reflective call.
            Object[] os = Invocations.args((String) Settings.instance(l2).read(l3));
            // A null target means a static member is invoked; its return value is ignored, so the
            // constructor relies only on its side effects or on its throwing.
            call(null, os, -7904403191462919697L, l);
        } catch (Throwable e) {
            // Rethrows whatever the reflective call threw, checked or not, without wrapping, so
            // callers of the constructor see the member's own exception.
            throw sneakyThrow(e);
        }
    }

    /**
     * Supplies the license name from a static member reached through call with no arguments; any
     * exception it throws reaches the caller unchanged.
     */
    @Override
    protected String getLicenseName() {
        try {
            long l = 114268666124543L;
            return (String) call(null, Invocations.noArgs(), -2841346845059270117L, l);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Prefers the key of the ticket in use. Only when Flags.isStrict() is false and that gives
     * null does it fall back to the stored ticket, so in strict mode an empty current ticket
     * yields whatever ticketToKey returns for it.
     */
    public String resolveTicketKey() {
        String key = ticketToKey(this.currentTicket());
        if (!Flags.isStrict() && key == null) {
            key = ticketToKey(this.ticketHolder.load());
        }

        return key;
    }

    /**
     * When Flags.isActive() is true, a null ticket, a null key and an empty key all map to null;
     * otherwise the key is returned as it is. For example, an empty key gives null when active but
     * "" when not.
     */
    private static String ticketToKey(Ticket ticket) {
        boolean active = Flags.isActive();
        String key = active && ticket == null ? null : ticket.getKey();
        return active && (key == null || key.isEmpty()) ? null : key;
    }

    /**
     * Re-applies the stored ticket, renewing it first when needed. When active, it returns without
     * applying anything if there is no stored ticket or its key is null or empty, and otherwise
     * lets RefreshPolicy decide. When not active, a refresh is attempted only for an empty key. A
     * successful refresh applies the new ticket and returns; otherwise the stored ticket is
     * applied.
     */
    @Override
    public void refreshTicket() {
        long l = 110554883531031L;
        long l1 = l ^ 0x436bee4f846bL;
        int i = (int) (l1 >>> 32);
        int i1 = (int) (l1 << 32 >>> 48);
        int i2 = (int) (l1 << 48 >>> 48);
        long l2 = l ^ 0x54c005c7dceL;
        boolean active = Flags.isActive();
        Ticket stored = this.ticketHolder.load();
        if (active && stored == null) {
            return;
        }

        String key = stored.getKey();
        if (active && key == null) {
            return;
        }

        // Starts from the empty-key test. In active mode an empty key has already returned, so
        // RefreshPolicy alone decides; in inactive mode the empty-key test is the whole decision.
        boolean refresh = key.isEmpty();
        if (active) {
            if (refresh) {
                return;
            }
            refresh = RefreshPolicy.shouldRefresh(i, (short) i1, (short) i2);
        }

        if (refresh) {
            try {
                Ticket next;
                // While the manager reports a pause, no request is sent and the stored ticket is
                // reused as the result.
                if (active && this.manager.isPaused(l2)) {
                    next = stored;
                } else {
                    // Passes no event consumer, so this refresh reports nothing through
                    // TicketEvent callbacks.
                    next = this.requestTicket(key, (Consumer) null);
                }

                // The return right after this keeps the final applyTicket from running a second
                // time on the success path.
                this.applyTicket((ActivationFacade) next);
                return;
            } catch (ActivationException e) {
                // On a failed request the stored ticket is applied at once. In inactive mode
                // control then falls through to the last line, so applyTicket receives the stored
                // ticket twice.
                this.applyTicket((ActivationFacade) stored);
                if (active) {
                    return;
                }
            }
        }

        // Reached when no refresh was needed, or after a failed refresh in inactive mode.
        this.applyTicket((ActivationFacade) stored);
    }

    /**
     * Tears down the current ticket in order: release it on the server, reset local state, clear
     * the applied ticket in non-strict mode, then make the server object forget the key. The key
     * and id are read first so the steps after reset still have them.
     */
    @Override
    public void releaseAllTickets() {
        Ticket ticket = this.currentTicket();
        boolean strict = Flags.isStrict();
        String key = null;
        String id = null;
        if (strict || ticket != null) {
            key = ticket.getKey();
            id = ticket.getId();
        }

        // The boolean result is ignored; releaseTicket logs its own failures and returns false, so
        // teardown goes on even if the server call fails.
        this.releaseTicket(key, id);
        this.reset();
        if (!strict) {
            // Only non-strict mode hands null to applyTicket to clear the applied ticket.
            this.applyTicket((ActivationFacade) null);
        }
        // Skipped when no key was read, because forget would otherwise receive null.
        if (strict || key != null) {
            this.manager.server().forget(key);
        }

    }

    /**
     * Writes straight through to the session's TicketStore, which refreshTicket and
     * resolveTicketKey later load.
     */
    @Override
    public void saveTicket(ActivationFacade ticket) throws ReflectiveError {
        this.ticketHolder.store(ticket);
    }

    /**
     * Renews a ticket and reports one of four statuses. REFUSED means the ticket cannot be renewed
     * or the server code did not match. VERIFICATION_FAILED comes from a b8 or IOException.
     * DISCONNECTED covers any other failure. OK means the lease was updated and the ticket
     * re-cached. In strict mode no request is sent and result stays the ticket itself.
     */
    @Override
    @NotNull
    protected ProlongStatus prolongTicket(Ticket ticket) {
        long l = 24075455208340L;
        long l1 = l ^ 0x7c384d0a32c4L;
        long l2 = l ^ 0x5bf73eeda495L;
        boolean strict = Flags.isStrict();
        String key = ticket.getKey();

        try {
            // Checks the key before any network work; whatever checkKey throws is sorted by the
            // catch clauses below like any other failure.
            this.checkKey(key);
            Object result = ticket;
            if (!strict) {
                if (!ticket.canProlong()) {
                    return ProlongStatus.REFUSED;
                }

                // The server object passes the lambda the key and a stamp to build the request,
                // and takes the predicate from responseValidator alongside it; the lambda's own
                // failures are rethrown unchanged so the catch clauses below see them.
                result = this.manager.server().request(key, (requestKey, stamp) -> {
                    try {
                        long l3 = 135258103858270L;
                        long l4 = l3 ^ 0x2c260d19b83aL;
                        // Splits l4 as in the constructor; the int part goes first and the two
                        // short parts second and last around the key, ticket id, client info and
                        // stamp.
                        Object[] args = Invocations.args((int) (l4 >>> 32), (short) (int) (l4 << 32 >>> 48), requestKey, ticket.getId(),
                                this.clientInfo(), stamp, (short) (int) (l4 << 48 >>> 48));
                        return (ProlongTicketResponse) call(null, args, -4309652687579890777L, l3);
                    } catch (Throwable e) {
                        throw sneakyThrow(e);
                    }
                }, responseValidator());
            }

            ProlongTicketResponse response = (ProlongTicketResponse) result;
            if (!strict) {
                // Reads the response code and compares it by identity with one enum constant read
                // through a static field; any other code makes the renewal REFUSED.
                ResponseCode code = (ResponseCode) call(response, Invocations.noArgs(), -7229665341710072424L, l);
                if (code != (ResponseCode) Invocations.field(-7229613167041581771L, l).get(null)) {
                    return ProlongStatus.REFUSED;
                }
            }

            // The signature and the content it covers are read before verification; in non-strict
            // mode a missing signature becomes an empty string so the check below still runs
            // instead of receiving null.
            String signature = (String) call(response, Invocations.noArgs(), -7217099685257706270L, l);
            String content = (String) call(null, Invocations.args(response, l1), -7217076994867637125L, l);
            if (!strict && signature == null) {
                signature = "";
            }

            // Its return value is ignored, so this verification step can only fail by throwing; a
            // b8 or IOException from it becomes VERIFICATION_FAILED before the lease is touched.
            call(null, Invocations.args(content, l2, signature, new com.jetbrains.C.C.u[]{com.jetbrains.C.C.u.I}), -7217184248693023005L, l);
            String lease = (String) call(response, Invocations.noArgs(), -7207884858936790112L, l);
            // The ticket is changed only after verification has passed, and the cache then stores
            // the updated ticket so later lookups see the new lease.
            ticket.update(lease);
            this.registry.cache().put(ticket);
            return ProlongStatus.OK;
        } catch (com.jetbrains.C.C.b8 | IOException e) {
            return ProlongStatus.VERIFICATION_FAILED;
        } catch (Throwable e) {
            // Builds a log line from the ticket id, the key, the exception class and, when
            // present, its message; it is logged only in non-strict mode, but DISCONNECTED is
            // returned either way.
            StringBuilder builder = new StringBuilder();
            builder.append(decodeString(2131460340 - 18542, -2131460340 - -29916, (int) l)).append(ticket.getId())
                    .append(decodeString(2131460340 - 18541, 2131460340 - 21657, (int) l)).append(key)
                    .append(decodeString(2131460340 - 18544, -2131460340 - -4500, (int) l));
            builder.append(e.getClass().getName());
            String message = e.getMessage();
            if (!strict) {
                if (message != null) {
                    builder.append(decodeString(2131460340 - 18543, -2131460340 - -28402, (int) l)).append(message);
                }

                LOG.info(builder.toString());
            }
            return ProlongStatus.DISCONNECTED;
        }
    }

    /**
     * Returns true only when the server answers with the expected code. In active mode a null key,
     * a null id or an empty id returns false without contacting the server. Any failure, including
     * a stamp that does not arrive in time, is logged and gives false.
     */
    @Override
    protected boolean releaseTicket(String ticketKey, String ticketId) {
        long l = 32546411371648L;
        long l1 = l ^ 0x3aeebba5c930L;
        int i = (int) (l1 >>> 32);
        int i1 = (int) (l1 << 32 >>> 48);
        int i2 = (int) (l1 << 48 >>> 48);
        boolean active = Flags.isActive();
        if (active && (ticketKey == null || ticketId == null || ticketId.isEmpty())) {
            return false;
        }

        try {
            Object[] os = Invocations.args(ticketKey, i, ticketId, (short) i1, this.clientInfo(),
                    (String) this.manager.server().stampFor(ticketKey).get(1000L, TimeUnit.MILLISECONDS), (short) i2);
            ReleaseTicketResponse response = (ReleaseTicketResponse) call(null, os, -2527489602750166613L, l);
            ResponseCode code = (ResponseCode) call(response, Invocations.noArgs(), -2540283277834042740L, l);
            // Codes are enum constants, so identity comparison against the constant read from the
            // static field is enough.
            return code == (ResponseCode) Invocations.field(-2540231002119034335L, l).get(null);
        } catch (Throwable e) {
            String message = e.getMessage();
            // The log line pieces together the id, the key and the failure message; the message
            // can be null, which then appears in the text as it is.
            LOG.info(decodeString(850775370 + (char) -19892, 850775370 + 29907, (int) l) + ticketId
                    + decodeString(850775370 + (char) -19891, 850775370 + 26059, (int) l) + ticketKey
                    + decodeString(850775370 + (char) -19897, -850775370 + -(char) -30772, (int) l) + message);
        }

        return false;
    }

    /**
     * Asks the server whether a ticket is live and returns true only for the expected code. A b8
     * or IOException, including a failing checkKey, gives false; any other failure, such as a
     * stamp timeout after 1000 ms, reaches the caller unchanged.
     */
    public boolean isTicketActive(String ticketId) {
        try {
            long l = 60129419173518L;
            long l1 = l ^ 0x54055f9f4d3cL;

            try {
                // The id, not a license key, is what gets checked and what the stamp is looked up
                // for here.
                this.checkKey(ticketId);
                Object[] os = Invocations.args(ticketId, l1, this.clientInfo(),
                        (String) this.manager.server().stampFor(ticketId).get(1000L, TimeUnit.MILLISECONDS));
                Object response = call(null, os, -6997756637787787308L, l);
                ResponseCode code = (ResponseCode) call(response, Invocations.noArgs(), -7011767175271415678L, l);
                return code == (ResponseCode) Invocations.field(-7011714935107295185L, l).get(null);
            } catch (com.jetbrains.C.C.b8 | IOException e) {
                return false;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Requests a ticket and either returns it or turns every failure into one of the declared
     * exceptions. An exception thrown inside a catch clause is not caught by its sibling clauses;
     * it reaches the outer catch, which rethrows it unchanged.
     */
    @Override
    @NotNull
    protected Ticket obtainTicket(String ticketKey, Consumer<TicketEvent> eventHandler) throws LicenseException, TicketConflictException, TicketFailureException, TicketStateException {
        try {
            long l = 99548023143167L;
            long l1 = l ^ 0x3354197013afL;
            long l2 = l ^ 0x149b6a9785feL;
            long l3 = l ^ 0x47553567252cL;
            boolean strict = Flags.isStrict();

            try {
                this.checkKey(ticketKey);
                // The result pairs the response, in field b, with a flag in field C telling
                // whether the request was sent with a stamp.
                com.jetbrains.C.C.T result = this.manager.server().request(ticketKey, (requestKey, stamp) -> {
                    long l4 = 40856967095419L;
                    long l5 = l4 ^ 0x333ea9491cd3L;
                    int i = (int) (l5 >>> 32);
                    int i1 = (int) (l5 << 32 >>> 48);
                    int i2 = (int) (l5 << 48 >>> 48);
                    ObtainTicketResponse obtained;
                    boolean retried;
                    try {
                        // Splits l5 as in the constructor and places the int first and the two
                        // shorts fourth and eighth, around the key, client and host info,
                        // clientKey, a false flag and the stamp.
                        Object[] args = Invocations.args(i, requestKey, this.clientInfo(), (short) i1, this.hostInfo(), this.clientKey, false, (short) i2, stamp);
                        obtained = (ObtainTicketResponse) call(null, args, -6623645058299626511L, l4);
                        // A non-null stamp marks the request as a retry; obtainTicket carries that
                        // flag into any TicketConflictException it builds.
                        retried = stamp != null;
                    } catch (Throwable e) {
                        throw sneakyThrow(e);
                    }
                    return new com.jetbrains.C.C.T<>(obtained, retried);
                }, (previous, error) -> {
                    try {
                        long l4 = 137465377973377L;
                        BiFunction validator = responseValidator();
                        Object[] args = Invocations.args((AbstractFloatingResponse) previous.b, error);
                        return (Boolean) call(validator, args, -1959995787313391657L, l4);
                    } catch (Throwable e) {
                        throw sneakyThrow(e);
                    }
                });
                ObtainTicketResponse response = (ObtainTicketResponse) result.b;
                boolean retried = Boolean.TRUE.equals(result.C);
                ResponseCode code = (ResponseCode) call(response, Invocations.noArgs(), -4989884202996390669L, l);
                // In both modes this first constant is the one a success is compared with; in
                // strict mode it also stays the comparison for the conflict check below, because
                // the reassignment after the success branch happens only in non-strict mode.
                ResponseCode expected = (ResponseCode) Invocations.field(-4989972664752419746L, l).get(null);
                if (!strict) {
                    if (code == expected) {
                        String signature = (String) call(response, Invocations.noArgs(), -4990839964723075703L, l);
                        String content = (String) call(null, Invocations.args(response, l1), -4990967117156223728L, l);
                        // As in prolongTicket, a missing signature becomes an empty string so
                        // verification still runs.
                        if (signature == null) {
                            signature = "";
                        }

                        // Verification must pass before the id, period, properties and attributes
                        // are read; a b8 here is handled as TicketStateException and an
                        // IOException as TicketFailureException.
                        call(null, Invocations.args(content, l2, signature, new com.jetbrains.C.C.u[]{com.jetbrains.C.C.u.I}), -4991072203494539384L, l);
                        String ticketId = (String) call(response, Invocations.noArgs(), -5002841480377368663L, l);
                        long period = (Long) call(response, Invocations.noArgs(), -5002935292758784320L, l);
                        String properties = (String) call(response, Invocations.noArgs(), -5002587120756469045L, l);
                        Map attributes = (Map) call(response, Invocations.noArgs(), -5002697329640788113L, l);
                        // The new ticket is cached before it is returned, so the registry knows it
                        // even if the caller drops the result.
                        Ticket ticket = this.createTicket(ticketKey, ticketId, period, properties, attributes);
                        this.registry.cache().put(ticket);
                        return ticket;
                    }

                    code = (ResponseCode) call(response, Invocations.noArgs(), -4989884202996390669L, l);
                    // After a non-success in non-strict mode, the code is read again and compared
                    // with a second constant, the one the conflict check below expects.
                    expected = (ResponseCode) Invocations.field(-4990411746759496941L, l).get(null);
                }

                // the server reports the ticket as taken by another client
                if (code == expected) {
                    // In this branch the owner, address and host name describe the other holder;
                    // all three are read before the decision below.
                    String owner = (String) call(response, Invocations.noArgs(), -5002747491034477709L, l);
                    String address = (String) call(response, Invocations.noArgs(), -5003092576849746631L, l);
                    String hostName = (String) call(response, Invocations.noArgs(), -5003150782554883393L, l);
                    // A conflict is raised only with a known owner, and in non-strict mode only
                    // when the address and host name are known too; otherwise control falls
                    // through to a plain LicenseException carrying the server message.
                    if (owner != null && (strict || address != null && hostName != null)) {
                        String message = (String) call(response, Invocations.noArgs(), -4989745824399545163L, l);
                        // This exception is caught at once by the TicketConflictException clause
                        // of the same try, so callers see a conflict only after resolveConflict
                        // has run.
                        throw new TicketConflictException(message, owner, hostName, address, retried);
                    }
                }

                String message = (String) call(response, Invocations.noArgs(), -4989745824399545163L, l);
                throw new LicenseException(message);
            } catch (LicenseException e) {
                // Rethrows a fresh LicenseException that keeps only the message, including for the
                // one thrown just above; the cause and stack are not carried over.
                throw new LicenseException(e.getMessage());
            } catch (TicketConflictException conflict) {
                // Hands the conflict to the server object with the caller's event handler. In
                // non-strict mode a finished resolution that reports an error becomes
                // TicketFailureException; a resolution that names a holder becomes a new conflict
                // naming that holder; anything else fails with the original message.
                PendingResolution resolution = this.manager.server().resolveConflict(ticketKey, conflict.getOwner(), conflict.getAddress(),
                        conflict.getHostName(), true, null, null, eventHandler, ServerType.FLS);
                if (!strict && resolution.isDone()) {
                    String failure = resolution.get().getError();
                    if (failure != null) {
                        throw new TicketFailureException(failure);
                    }
                }

                String holder = resolution.getOwner();
                if (holder != null) {
                    throw new TicketConflictException(conflict.getMessage(), holder, conflict.getHostName(), conflict.getAddress(), conflict.isRetried());
                }

                throw new TicketFailureException(conflict.getMessage());
            } catch (ResolutionException e) {
                throw new TicketFailureException(e.getMessage());
            } catch (com.jetbrains.C.C.bW e) {
                ServerLocator locator = this.manager.locator();
                decodeString(728880270 - (char) -17757, 728880270 - (char) -16200, (int) l);
                String location = !strict && locator == null
                        ? null
                        : locator.describe(this.registry.getName(), this.registry instanceof SharedRegistry);
                String message;
                if (location == null) {
                    message = decodeString(728880270 - (char) -17756, -728880270 - -26307, (int) l);
                } else {
                    // Builds the link text from the location plus a suffix and a display text; the
                    // formatter mode is chosen by l3.
                    String link = MessageFormatter.format(l3,
                            location + decodeString(728880270 - (char) -17751, -728880270 - -(char) -18779, (int) l),
                            decodeString(728880270 - (char) -17750, 728880270 - (char) -27264, (int) l));
                    message = decodeString(728880270 - (char) -17753, -728880270 - -30166, (int) l) + link
                            + decodeString(728880270 - (char) -17752, -728880270 - -(char) -19286, (int) l);
                }

                throw new TicketFailureException(message);
            } catch (com.jetbrains.C.C.b8 e) {
                // Keeps the message when there is one; otherwise the no-argument
                // TicketStateException is thrown.
                String message = e.getMessage();
                if (message != null) {
                    throw new TicketStateException(message);
                }

                throw new TicketStateException();
            } catch (IOException e) {
                String detail;
                // An unknown host gets a prefix before its message; other I/O errors use their
                // message as it is.
                if (e instanceof UnknownHostException) {
                    String message = e.getMessage();
                    detail = decodeString(728880270 - (char) -17747, 728880270 - (char) -22464, (int) l) + message;
                } else {
                    detail = e.getMessage();
                }

                // initCause returns Throwable, so the cast restores the type needed to throw it;
                // the cause is attached here, unlike in the catch-all clause below.
                throw (TicketFailureException) new TicketFailureException(decodeString(728880270 - (char) -17746, 728880270 - (char) -17316, (int) l) + ticketKey
                        + decodeString(728880270 - (char) -17749, 728880270 - (char) -21314, (int) l) + detail,
                        e.getClass().getName()).initCause(e);
            } catch (Throwable e) {
                // Any other failure becomes TicketFailureException with the key, the message and
                // the class name of the original exception, without attaching it as the cause.
                String message = e.getMessage();
                throw new TicketFailureException(decodeString(728880270 - (char) -17748, -728880270 - -(char) -21177, (int) l) + ticketKey
                        + decodeString(728880270 - (char) -17760, -728880270 - -(char) -24285, (int) l) + message,
                        e.getClass().getName());
            }
        } catch (Throwable e) {
            // Rethrows unchanged, so the exceptions built in the clauses above reach the caller as
            // they were thrown.
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds the acceptance test handed to the server object with each request. When active, a
     * null response and one whose code equals a certain constant are rejected, and three string
     * getters must all return non-null. When not active, only the first getter is checked.
     */
    private static <R extends AbstractFloatingResponse> BiFunction<R, Throwable, Boolean> responseValidator() {
        return (response, error) -> {
            try {
                long l = 18034795346435L;
                boolean active = Flags.isActive();
                if (active && response == null) {
                    return false;
                }

                if (active) {
                    ResponseCode code = (ResponseCode) call(response, Invocations.noArgs(), -415434870927498225L, l);
                    if (code == (ResponseCode) Invocations.field(-415381600908702558L, l).get(null)) {
                        return false;
                    }
                }

                // In inactive mode this getter is the only check, so a response passes as soon as
                // it returns non-null.
                String value = (String) call(response, Invocations.noArgs(), -401135620539905137L, l);
                if (!active) {
                    return value != null;
                }
                if (value == null) {
                    return false;
                }

                value = (String) call(response, Invocations.noArgs(), -401599775433726523L, l);
                if (value == null) {
                    return false;
                }

                value = (String) call(response, Invocations.noArgs(), -401534835299550653L, l);
                return value != null;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        };
    }

    // Decodes an entry of the string table once and caches it.
    private static String decodeString(int id, int seed, int key) {
        // The table index is the low 16 bits of id XOR key XOR a constant, and it must land in
        // 0..23. Each entry is decoded at most once; later calls return the interned cached
        // string.
        int index = (id ^ key ^ 0xffffa312) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int mask;
            // The low byte of the first character picks the mask from 256 cases; values 0..254 are
            // listed and the default covers 255.
            switch (chars[0] & 0xff) {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 132;
                    break;
                case 3:
                    mask = 120;
                    break;
                case 4:
                    mask = 150;
                    break;
                case 5:
                    mask = 247;
                    break;
                case 6:
                    mask = 231;
                    break;
                case 7:
                    mask = 32;
                    break;
                case 8:
                    mask = 245;
                    break;
                case 9:
                    mask = 128;
                    break;
                case 10:
                    mask = 210;
                    break;
                case 11:
                    mask = 59;
                    break;
                case 12:
                    mask = 98;
                    break;
                case 13:
                    mask = 170;
                    break;
                case 14:
                    mask = 168;
                    break;
                case 15:
                    mask = 81;
                    break;
                case 16:
                    mask = 205;
                    break;
                case 17:
                    mask = 133;
                    break;
                case 18:
                    mask = 13;
                    break;
                case 19:
                    mask = 65;
                    break;
                case 20:
                    mask = 122;
                    break;
                case 21:
                    mask = 149;
                    break;
                case 22:
                    mask = 124;
                    break;
                case 23:
                    mask = 204;
                    break;
                case 24:
                    mask = 155;
                    break;
                case 25:
                    mask = 131;
                    break;
                case 26:
                    mask = 33;
                    break;
                case 27:
                    mask = 164;
                    break;
                case 28:
                    mask = 21;
                    break;
                case 29:
                    mask = 213;
                    break;
                case 30:
                    mask = 94;
                    break;
                case 31:
                    mask = 166;
                    break;
                case 32:
                    mask = 130;
                    break;
                case 33:
                    mask = 151;
                    break;
                case 34:
                    mask = 80;
                    break;
                case 35:
                    mask = 182;
                    break;
                case 36:
                    mask = 196;
                    break;
                case 37:
                    mask = 4;
                    break;
                case 38:
                    mask = 127;
                    break;
                case 39:
                    mask = 206;
                    break;
                case 40:
                    mask = 221;
                    break;
                case 41:
                    mask = 8;
                    break;
                case 42:
                    mask = 7;
                    break;
                case 43:
                    mask = 57;
                    break;
                case 44:
                    mask = 234;
                    break;
                case 45:
                    mask = 159;
                    break;
                case 46:
                    mask = 197;
                    break;
                case 47:
                    mask = 217;
                    break;
                case 48:
                    mask = 49;
                    break;
                case 49:
                    mask = 203;
                    break;
                case 50:
                    mask = 42;
                    break;
                case 51:
                    mask = 100;
                    break;
                case 52:
                    mask = 179;
                    break;
                case 53:
                    mask = 236;
                    break;
                case 54:
                    mask = 220;
                    break;
                case 55:
                    mask = 212;
                    break;
                case 56:
                    mask = 198;
                    break;
                case 57:
                    mask = 62;
                    break;
                case 58:
                    mask = 187;
                    break;
                case 59:
                    mask = 208;
                    break;
                case 60:
                    mask = 119;
                    break;
                case 61:
                    mask = 173;
                    break;
                case 62:
                    mask = 190;
                    break;
                case 63:
                    mask = 200;
                    break;
                case 64:
                    mask = 54;
                    break;
                case 65:
                    mask = 52;
                    break;
                case 66:
                    mask = 117;
                    break;
                case 67:
                    mask = 125;
                    break;
                case 68:
                    mask = 25;
                    break;
                case 69:
                    mask = 146;
                    break;
                case 70:
                    mask = 211;
                    break;
                case 71:
                    mask = 227;
                    break;
                case 72:
                    mask = 74;
                    break;
                case 73:
                    mask = 15;
                    break;
                case 74:
                    mask = 82;
                    break;
                case 75:
                    mask = 183;
                    break;
                case 76:
                    mask = 69;
                    break;
                case 77:
                    mask = 134;
                    break;
                case 78:
                    mask = 67;
                    break;
                case 79:
                    mask = 78;
                    break;
                case 80:
                    mask = 10;
                    break;
                case 81:
                    mask = 153;
                    break;
                case 82:
                    mask = 121;
                    break;
                case 83:
                    mask = 202;
                    break;
                case 84:
                    mask = 88;
                    break;
                case 85:
                    mask = 96;
                    break;
                case 86:
                    mask = 5;
                    break;
                case 87:
                    mask = 106;
                    break;
                case 88:
                    mask = 201;
                    break;
                case 89:
                    mask = 178;
                    break;
                case 90:
                    mask = 108;
                    break;
                case 91:
                    mask = 38;
                    break;
                case 92:
                    mask = 250;
                    break;
                case 93:
                    mask = 233;
                    break;
                case 94:
                    mask = 17;
                    break;
                case 95:
                    mask = 70;
                    break;
                case 96:
                    mask = 22;
                    break;
                case 97:
                    mask = 116;
                    break;
                case 98:
                    mask = 172;
                    break;
                case 99:
                    mask = 214;
                    break;
                case 100:
                    mask = 40;
                    break;
                case 101:
                    mask = 85;
                    break;
                case 102:
                    mask = 3;
                    break;
                case 103:
                    mask = 142;
                    break;
                case 104:
                    mask = 92;
                    break;
                case 105:
                    mask = 83;
                    break;
                case 106:
                    mask = 27;
                    break;
                case 107:
                    mask = 177;
                    break;
                case 108:
                    mask = 114;
                    break;
                case 109:
                    mask = 232;
                    break;
                case 110:
                    mask = 254;
                    break;
                case 111:
                    mask = 185;
                    break;
                case 112:
                    mask = 41;
                    break;
                case 113:
                    mask = 76;
                    break;
                case 114:
                    mask = 225;
                    break;
                case 115:
                    mask = 101;
                    break;
                case 116:
                    mask = 111;
                    break;
                case 117:
                    mask = 26;
                    break;
                case 118:
                    mask = 16;
                    break;
                case 119:
                    mask = 53;
                    break;
                case 120:
                    mask = 226;
                    break;
                case 121:
                    mask = 237;
                    break;
                case 122:
                    mask = 154;
                    break;
                case 123:
                    mask = 160;
                    break;
                case 124:
                    mask = 23;
                    break;
                case 125:
                    mask = 118;
                    break;
                case 126:
                    mask = 109;
                    break;
                case 127:
                    mask = 84;
                    break;
                case 128:
                    mask = 156;
                    break;
                case 129:
                    mask = 45;
                    break;
                case 130:
                    mask = 12;
                    break;
                case 131:
                    mask = 79;
                    break;
                case 132:
                    mask = 224;
                    break;
                case 133:
                    mask = 66;
                    break;
                case 134:
                    mask = 158;
                    break;
                case 135:
                    mask = 46;
                    break;
                case 136:
                    mask = 90;
                    break;
                case 137:
                    mask = 43;
                    break;
                case 138:
                    mask = 139;
                    break;
                case 139:
                    mask = 1;
                    break;
                case 140:
                    mask = 129;
                    break;
                case 141:
                    mask = 184;
                    break;
                case 142:
                    mask = 63;
                    break;
                case 143:
                    mask = 241;
                    break;
                case 144:
                    mask = 140;
                    break;
                case 145:
                    mask = 86;
                    break;
                case 146:
                    mask = 215;
                    break;
                case 147:
                    mask = 35;
                    break;
                case 148:
                    mask = 218;
                    break;
                case 149:
                    mask = 37;
                    break;
                case 150:
                    mask = 29;
                    break;
                case 151:
                    mask = 145;
                    break;
                case 152:
                    mask = 126;
                    break;
                case 153:
                    mask = 239;
                    break;
                case 154:
                    mask = 48;
                    break;
                case 155:
                    mask = 20;
                    break;
                case 156:
                    mask = 223;
                    break;
                case 157:
                    mask = 163;
                    break;
                case 158:
                    mask = 137;
                    break;
                case 159:
                    mask = 152;
                    break;
                case 160:
                    mask = 199;
                    break;
                case 161:
                    mask = 9;
                    break;
                case 162:
                    mask = 191;
                    break;
                case 163:
                    mask = 169;
                    break;
                case 164:
                    mask = 51;
                    break;
                case 165:
                    mask = 189;
                    break;
                case 166:
                    mask = 104;
                    break;
                case 167:
                    mask = 165;
                    break;
                case 168:
                    mask = 246;
                    break;
                case 169:
                    mask = 230;
                    break;
                case 170:
                    mask = 102;
                    break;
                case 171:
                    mask = 113;
                    break;
                case 172:
                    mask = 91;
                    break;
                case 173:
                    mask = 47;
                    break;
                case 174:
                    mask = 64;
                    break;
                case 175:
                    mask = 180;
                    break;
                case 176:
                    mask = 39;
                    break;
                case 177:
                    mask = 248;
                    break;
                case 178:
                    mask = 115;
                    break;
                case 179:
                    mask = 181;
                    break;
                case 180:
                    mask = 193;
                    break;
                case 181:
                    mask = 144;
                    break;
                case 182:
                    mask = 161;
                    break;
                case 183:
                    mask = 99;
                    break;
                case 184:
                    mask = 77;
                    break;
                case 185:
                    mask = 167;
                    break;
                case 186:
                    mask = 93;
                    break;
                case 187:
                    mask = 255;
                    break;
                case 188:
                    mask = 105;
                    break;
                case 189:
                    mask = 141;
                    break;
                case 190:
                    mask = 175;
                    break;
                case 191:
                    mask = 50;
                    break;
                case 192:
                    mask = 24;
                    break;
                case 193:
                    mask = 243;
                    break;
                case 194:
                    mask = 249;
                    break;
                case 195:
                    mask = 31;
                    break;
                case 196:
                    mask = 34;
                    break;
                case 197:
                    mask = 219;
                    break;
                case 198:
                    mask = 30;
                    break;
                case 199:
                    mask = 56;
                    break;
                case 200:
                    mask = 72;
                    break;
                case 201:
                    mask = 2;
                    break;
                case 202:
                    mask = 238;
                    break;
                case 203:
                    mask = 0;
                    break;
                case 204:
                    mask = 222;
                    break;
                case 205:
                    mask = 73;
                    break;
                case 206:
                    mask = 192;
                    break;
                case 207:
                    mask = 186;
                    break;
                case 208:
                    mask = 89;
                    break;
                case 209:
                    mask = 123;
                    break;
                case 210:
                    mask = 148;
                    break;
                case 211:
                    mask = 240;
                    break;
                case 212:
                    mask = 216;
                    break;
                case 213:
                    mask = 252;
                    break;
                case 214:
                    mask = 95;
                    break;
                case 215:
                    mask = 110;
                    break;
                case 216:
                    mask = 195;
                    break;
                case 217:
                    mask = 235;
                    break;
                case 218:
                    mask = 60;
                    break;
                case 219:
                    mask = 58;
                    break;
                case 220:
                    mask = 136;
                    break;
                case 221:
                    mask = 228;
                    break;
                case 222:
                    mask = 75;
                    break;
                case 223:
                    mask = 61;
                    break;
                case 224:
                    mask = 68;
                    break;
                case 225:
                    mask = 229;
                    break;
                case 226:
                    mask = 244;
                    break;
                case 227:
                    mask = 253;
                    break;
                case 228:
                    mask = 162;
                    break;
                case 229:
                    mask = 251;
                    break;
                case 230:
                    mask = 87;
                    break;
                case 231:
                    mask = 147;
                    break;
                case 232:
                    mask = 242;
                    break;
                case 233:
                    mask = 194;
                    break;
                case 234:
                    mask = 138;
                    break;
                case 235:
                    mask = 207;
                    break;
                case 236:
                    mask = 143;
                    break;
                case 237:
                    mask = 107;
                    break;
                case 238:
                    mask = 97;
                    break;
                case 239:
                    mask = 44;
                    break;
                case 240:
                    mask = 171;
                    break;
                case 241:
                    mask = 6;
                    break;
                case 242:
                    mask = 188;
                    break;
                case 243:
                    mask = 176;
                    break;
                case 244:
                    mask = 209;
                    break;
                case 245:
                    mask = 174;
                    break;
                case 246:
                    mask = 55;
                    break;
                case 247:
                    mask = 103;
                    break;
                case 248:
                    mask = 11;
                    break;
                case 249:
                    mask = 14;
                    break;
                case 250:
                    mask = 135;
                    break;
                case 251:
                    mask = 157;
                    break;
                case 252:
                    mask = 71;
                    break;
                case 253:
                    mask = 19;
                    break;
                case 254:
                    mask = 28;
                    break;
                default:
                    mask = 36;
                    break;
            }

            // Two running states start from the low byte and the second byte of seed XOR key, each
            // minus the mask and wrapped into 0..255. For example, a low byte of 5 with mask 18
            // gives 5 - 18 = -13, then 243.
            int mixed = seed ^ key;
            int even = (mixed & 0xff) - mask;
            if (even < 0) {
                even += 256;
            }

            int odd = ((mixed & 0xffff) >>> 8) - mask;
            if (odd < 0) {
                odd += 256;
            }

            // Even positions use one state and odd positions the other. After each character is
            // XORed, its state is rotated right by 3 within a byte and mixed with the decoded
            // character, so later characters depend on earlier ones and decoding must run from the
            // start. For instance, state 1 rotates to 32.
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ even);
                    even = ((even >>> 3 | even << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[position]) & 0xff;
                }
            }

            // Interning makes repeated texts share one instance; the cache slot is written only
            // after the whole entry is decoded.
            decodedStrings[index] = new String(chars).intern();
        }

        return decodedStrings[index];
    }

    // Invokes the member registered under the given id, rethrowing what the member itself threw.
    private static Object call(Object target, Object[] args, long id, long seed) throws Throwable {
        // Invocations resolves which Method the id and seed select; a null target in callers means
        // that member is static.
        Method method = Invocations.method(id, seed);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwrapping the invocation wrapper lets callers' catch clauses match the member's own
            // exception types, such as b8 or IOException; other reflection failures propagate as
            // they are.
            throw e.getTargetException();
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so checked exceptions pass the compiler
        // unwrapped. The declared return type lets callers write throw sneakyThrow(e), marking the
        // end of the path; the method never returns normally.
        throw (T) thrown;
    }

    static {
        // Builds the encoded string table from two chunked blobs.
        String[] strings = new String[24];
        // The table has room for exactly 24 chunks, and count runs across both blobs, so the two
        // blobs together must hold no more than that.
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // The first chunk's length is given here; each later chunk's length is stored as the
        // character right before it in the blob.
        char chunkLength = '\u0018';
        // Starting at -1 lets the position++ at the top of the loop land on the first character,
        // and later on the character right after a stored length.
        int position = -1;
        int key = 8;
        boolean lastBlob = false;

        while (true) {
            position++;
            // For example, with length 3 at the start, characters 0..2 are read, position becomes
            // 3, the length of the next chunk is read at 3, and that chunk begins at 4.
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The XOR mask cycles through seven values by position within the chunk and is
                // combined with the current blob's key, so equal characters at different positions
                // decode differently.
                switch (index % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 81;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // When a length character follows, it becomes the next chunk's length and the loop
            // continues inside the same blob.
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }

            // The second blob is processed once; after it runs out the loop ends.
            if (lastBlob) {
                break;
            }

            blob = "";
            blobLength = "".length();
            // Switching blobs resets the position, the first chunk length and the XOR key, so each
            // blob is decoded with its own settings.
            chunkLength = '\u0016';
            position = -1;
            key = 86;
            lastBlob = true;
        }

        encodedStrings = strings;
        // Starts as an empty cache of the same size as the chunk table, which decodeString fills
        // one entry at a time.
        decodedStrings = new String[24];
    }
}
