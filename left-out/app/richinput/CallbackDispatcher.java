// Library-copy parts of app/richinput/CallbackDispatcher.java (first commit), left out of the build: no app code reaches them.
import com.google.android.gms.tasks.Tasks;
import com.smaato.sdk.core.appconfigcheck.AppConfigChecker;
import com.smaato.sdk.core.dnsbasedresource.VersionBasedDnsResourceCache;
import com.smaato.sdk.core.util.fi.Predicate;
import app.view.coroutines.ContentInfoCompat;
    /**
     * Casts target to a StringBuilder and appends the whole text of each text node; a br element
     * adds a newline instead, and any other node adds nothing, so only text and line breaks reach
     * the buffer.
     */
    @Override
    public void appendNode(HtmlNode node, int i) {
        StringBuilder accum = ((StringBuilder) target);
        List<HtmlElement> children = HtmlElement.EMPTY_CHILDREN;
        if (node instanceof HtmlText) {
            HtmlText text = (HtmlText) node;
            String data = text.getWholeText();
            accum.append(data);
        } else if (node.nodeName().equals("br")) {
            accum.append("\n");
        }
    }

    /**
     * Wraps the committed content URI in a ClipData and passes it to the target view through
     * ViewCompat.performReceiveContent, returning false when the permission request throws or when
     * the view hands back any remainder.
     */
    public boolean commitContent(InputContent inputContent, int flags, Bundle opts) {
        View view = (View) target;
        int sdk = Build.VERSION.SDK_INT;
        boolean handled = true;
        // Flag 1 asks the app to take read permission on the content URI before using it.
        if (sdk >= 25 && (flags & 1) != 0) {
            try {
                inputContent.impl.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo info = (InputContentInfo) inputContent.impl.getInfo();
            // A given Bundle is copied rather than written to, so the caller's extras stay
            // unchanged; a null one is replaced by an empty Bundle so the content info always has
            // somewhere to go.
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }
        InputContent.ContentImpl impl;
        ClipData data = new ClipData(inputContent.impl.getDescription(),
                new ClipData.Item((impl = inputContent.impl).getContentUri()));
        ContentInfoCompat.Builder builder;
        // Both branches build from the same clip, the same source value 2, link URI and extras;
        // only the builder class differs by API level.
        if (sdk >= 31) {
            builder = new ContentInfoCompat.Builder31(data, 2);
        } else {
            builder = new ContentInfoCompat.BuilderLegacy(data, 2);
        }
        builder.setLinkUri(impl.getLinkUri());
        builder.setExtras(opts);
        // A null remainder means the view consumed all of the content.
        if (ViewCompat.performReceiveContent(view, builder.build()) == null) {
            return handled;
        }
        return false;
    }
    /**
     * Casts target to PlayerUpdate and the argument to Player.Listener, then hands the update to
     * that listener.
     */
    @Override
    public void invoke(Object p1) {
        final PlayerUpdate renderer = (PlayerUpdate) target;
        Player.Listener preview = (Player.Listener) p1;
        int DEFAULT_FLAG = BannerAdController.DEFAULT_FLAG;
        preview.onPlayerUpdate(renderer);

    }

    /**
     * Returns false only when the task itself failed; on success it clears the cache and storage
     * first, and returns true even when the result is null or the experiment update throws, since
     * those cases are only logged.
     */
    @Override
    public Object then(Task task) {
        final RemoteConfig remoteConfig = (RemoteConfig) target;
        boolean success;
        if (task.isSuccessful()) {
            // Drop the cached activated configs so they are read again from storage
            ConfigCache store = remoteConfig.activatedConfigs;
            synchronized (store) {
                store.cachedTask = Tasks.forResult(null);
            }
            store.storage.clear();
            if (task.getResult() != null) {
                JSONArray experimentsJson =
                        ((ConfigContainer) task.getResult()).abtExperiments;
                AbTesting activatedMetaData = remoteConfig.abTesting;
                // Without an AB testing object the parsed experiments array is left unused and
                // success is still reported.
                if (activatedMetaData != null) {
                    try {
                        activatedMetaData.replaceAllExperiments(RemoteConfig.toExperimentInfoMaps(experimentsJson));
                    } catch (JSONException e) {
                        Log.e("FirebaseRemoteConfig", "Could not parse ABT experiments from the JSON response.", e);
                    } catch (AbtException e2) {
                        Log.w("FirebaseRemoteConfig", "Could not update ABT experiments.", e2);
                    }
                }
            } else {
                Log.e("FirebaseRemoteConfig", "Activated configs written to disk are null.");
            }
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    @Override
    public void visitNode(HtmlNode input, int i) {

    }

    @Override
    public Object execute() {
        // Returns whatever the target's performWork returns, unchanged.
        return ((SyncJob) target).performWork();
    }

    @Override
    public boolean test(Object f) {
        // Kind 22 reads target as AppConfigChecker and the argument as a Class; every other kind
        // reads target as a String and the argument as a Map, so a mismatched pair fails with
        // ClassCastException.
        switch (kind) {
            case 22: {
                return AppConfigChecker.b(((AppConfigChecker) target), ((Class) f));
            }
            default: {
                return VersionBasedDnsResourceCache.a((String) target, (Map) f);
            }

        }

    }
