// Library-copy parts of app/dispatch2/CallbackHandler.java (first commit), left out of the build: no app code reaches them.
import analytics.AnalyticsHolder;
import analytics.AnalyticsListener;
import components.Deferred;
import components.Provider;
import connector.AnalyticsBridge;
import connector.ListenerRegistration;
import eventmodel.AnalyticsEvent;
import events.EventBuffer;
import events.EventSender;
import guard.SyncGuard;
import logging.Logger;
import mediautil.ListenerList;
import messaging.TokenManager;
import player.PlayerEvents;
import player.Purchase;
import player.Receipt;
import syncmodel.SyncItem;
    /**
     * Kind 20 relays a finished task into a TaskCompletionSource; every other kind reads a
     * registration reply bundle and turns it into a string result or an IOException.
     */
    @Override public final Object then(Task task) throws IOException {
        switch (this.kind) {
            case 20: {
                // trySetResult and trySetException return quietly if the source is already
                // completed; a task that failed with no exception, such as a canceled one,
                // completes nothing here.
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.target;

                if (task.isSuccessful()) {
                    Object taskResult = task.getResult();
                    taskCompletionSource.trySetResult(taskResult);
                } else if (task.getException() != null) {
                    Exception e = task.getException();
                    taskCompletionSource.trySetException(e);
                }

                return null;
            }


            default: {
                Bundle bundle;

                // getResult(IOException.class) rethrows an IOException from the failed task as it
                // is, so the caller sees the same error type as the checks below throw.
                bundle = (Bundle) ((Task<?>) task).getResult(IOException.class);

                if (bundle == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }

                // A registration_id wins even when the bundle also carries an error or
                // unregistered key.
                String string = bundle.getString("registration_id");

                if (string != null) {
                    return string;
                }

                String string_2;
                string_2 = bundle.getString("unregistered");

                // Only when neither registration_id nor unregistered is present does the error key
                // decide: "RST" maps to INSTANCE_ID_RESET, any other value becomes the exception
                // message, and a bundle with no error key is logged and treated as
                // SERVICE_NOT_AVAILABLE.
                if (string_2 == null) {
                    String string_3 = bundle.getString("error");
                    if ("RST".equals(string_3)) {
                        throw new IOException("INSTANCE_ID_RESET");
                    } else if (string_3 != null) {
                        throw new IOException(string_3);
                    } else {
                        String valueOf = String.valueOf(bundle);

                        Log.w("FirebaseMessaging", "Unexpected response: ".concat(valueOf), new Throwable());
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                }

                // The unregistered value is returned as the result, in the same way as a
                // registration id.
                return string_2;
            }
        }
    }

    /**
     * kind picks which callback receives the stored target: kinds 0 to 2 hand a value to a player
     * listener, and every other kind sends the target to obj as a page action.
     */
    @Override public final void invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                PeriodInfo periodInfo = (PeriodInfo) this.target;
                PlayerEvents.Listener listener = (PlayerEvents.Listener) obj;

                // Only the value field of the period info is passed on, not the object itself.
                listener.onPeriodChanged(periodInfo.value);
                return;
            }

            case 1: {
                Purchase purchase = (Purchase) this.target;

                PlayerEvents.Listener listener2 = (PlayerEvents.Listener) obj;

                listener2.onPurchaseChanged(purchase);
                return;
            }

            case 2: {
                Receipt receipt = (Receipt) this.target;

                PlayerEvents.Listener listener3 = (PlayerEvents.Listener) obj;

                listener3.onReceiptChanged(receipt);

                return;
            }

            default: {
                PageActions.PageAction pageAction = ((PageActions.PageAction) this.target);

                PageActions pageActions = (PageActions) obj;

                pageActions.onPageAction(pageAction);
                return;
            }
        }
    }

    /**
     * Registers one analytics listener, first under the clx origin and then under crash; the
     * buffer and sender are created and shared only after a registration succeeds.
     */
    @Override
    public final void onAnalyticsAvailable(Provider provider) {
        AnalyticsHolder analyticsHolder = ((AnalyticsHolder) this.target);

        Logger logger = Logger.LOGGER;

        logger.info("AnalyticsConnector now available.");

        AnalyticsBridge analyticsConnector = (AnalyticsBridge) provider.get();

        androidx.lifecycle.s_2 eventLogger = new androidx.lifecycle.s_2(analyticsConnector);

        AnalyticsListener analyticsListener = new AnalyticsListener();

        ListenerRegistration registration = analyticsConnector.registerListener("clx", analyticsListener);

        if (registration == null) {

            // Level 3 is Log.DEBUG, so this message appears only when debug logging is enabled for
            // the tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", null);
            }

            // Fall back to the older origin name
            registration = analyticsConnector.registerListener("crash", analyticsListener);
            if (registration != null) {
                Log.w("FirebaseCrashlytics",
                        "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.",
                        null);
            }
        }

        // registration is still null here only when both origins refused the listener.
        if (registration != null) {
            logger.info("Registered Firebase Analytics listener.");
            EventBuffer eventBuffer = new EventBuffer();
            EventSender eventSender = new EventSender(eventLogger, TimeUnit.MILLISECONDS);

            // Events already queued on the holder are copied into the new buffer in list order,
            // and the buffer and sender are installed on the listener and the holder under the
            // same lock, so code that synchronizes on the holder sees either none of them or all
            // of them.
            synchronized (analyticsHolder) {

                for (AnalyticsEvent event : (ArrayList<AnalyticsEvent>) analyticsHolder.pending) eventBuffer.add(event);

                analyticsListener.buffer = eventBuffer;
                analyticsListener.sender = eventSender;
                analyticsHolder.buffer = eventBuffer;
                analyticsHolder.sender = eventSender;
            }
        } else {
            logger.warn("Could not register Firebase Analytics listener; a listener is already registered.", null);
        }
    }

    @Override
    public final void onConnectionStateChanged() {
        NetworkStateMonitor networkStateMonitor = ((NetworkStateMonitor) this.target);
        NetworkStateMonitor.c(networkStateMonitor);
    }

    /**
     * Writes each item from the source to the sink in iteration order, each with the argument 1,
     * and returns null.
     */
    @Override public final Object execute() {
        BatchSync batchSync = ((BatchSync) this.target);
        Iterator<SyncItem> iterator = batchSync.source.getItems().iterator();

        while (iterator.hasNext()) {
            SyncItem item = iterator.next();
            batchSync.sink.write(item, 1);
        }

        return null;
    }

    /**
     * Starts a token refresh only if e() is true, the provider already holds a token and no
     * refresh is pending; the pending flag is read under the manager's own lock.
     */
    @Override public final void onSuccess(Object result) {
        FirebaseMessaging firebaseMessaging = ((FirebaseMessaging) this.target);
        TokenManager tokenManager = ((TokenManager) result);

        if (firebaseMessaging.e() && tokenManager.tokenProvider.peek() != null) {
            boolean pending;
            synchronized (tokenManager) {
                pending = tokenManager.pending;
            }
            if (!pending) {
                tokenManager.refresh(0L);
            }
        }
    }
