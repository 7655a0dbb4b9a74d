// Library-copy parts of app/ui/callbacks/EventLoaderCallback.java (first commit), left out of the build: no app code reaches them.
import model.EventType;
import request.Request;
import storage.EventConfig;
import storage.EventDatabase;
import storage.EventRecord;
import storage.StoredEvent;
    @Override
    public Object apply(Object object) {
        EventDatabase db = ((EventDatabase) target);
        EventKey k = ((EventKey) argument);
        SQLiteDatabase d = ((SQLiteDatabase) object);
        EventConfig config = db.config;
        // Fills up to config.limit() events. It first takes events of k's own type, then tops up
        // from the other EventType values in declaration order.
        int limit = config.limit();
        List<StoredEvent> events = db.queryEvents(d, k, limit);
        EventType[] a = EventType.values();
        for (EventType type : a) {
            if (type == k.type())
                continue;
            // Each other type may fill only the remaining room. For example, a limit of 100 with
            // 70 already loaded lets the next type add at most 30. At zero or less the loop stops.
            limit = config.limit() - events.size();
            if (limit <= 0)
                break;
            events.addAll(db.queryEvents(d, k.withType(type), limit));
        }
        Map<Long, Set<EventDatabase.Metadata>> metadataMap = new HashMap<>();
        // Builds an IN list from the collected ids. For example, ids 4 and 9 give "event_id IN
        // (4,9)", with commas only between ids.
        StringBuilder selection = new StringBuilder("event_id IN (");
        for (int j = 0; j < events.size(); j++) {
            selection.append(events.get(j).id());
            if (j < events.size() - 1)
                selection.append(',');
        }
        selection.append(')');
        Cursor cursor = d.query("event_metadata",
                new String[]{
                        "event_id", "name", "value"
                }, selection.toString(), null, null, null, null);
        // The observer receives metadataMap, and the loop below reads that map by event id.
        EventDatabase.forEachRow(cursor, new LoadMoreObserver(metadataMap, 18));
        EventData.Builder builder;
        // Events with no entry in metadataMap keep their original object. The others are swapped
        // in place through iterator.set, so list order and size are kept.
        for (ListIterator<StoredEvent> iterator = events.listIterator(); iterator.hasNext(); ) {
            StoredEvent event = iterator.next();
            if (!metadataMap.containsKey(event.id())) {
                continue;
            }
            builder = event.data().toBuilder();
            Set<EventDatabase.Metadata> metadata = metadataMap.get(event.id());
            for ( EventDatabase.Metadata metadata1 : metadata) {
                // Each metadata key and value is added to a builder copy of the event's data, and
                // a new EventRecord with the same id and key is built from it.
                builder.put(metadata1.key, metadata1.value);
            }
            long id = event.id();
            EventKey eventKey = event.key();
            EventData data = builder.build();
            StoredEvent eventRecord = new EventRecord(id, eventKey, data);
            iterator.set(eventRecord);
        }
        return events;
    }

    @Override
    public void invoke(Object object) {
        PageActions action;
        Argument arg;
        Request request;
        // Kind 0 calls load with the target and request. Kind 1 calls reset. Every other kind
        // calls update with the target and the Argument.
        switch (kind) {
            case 0:
                PageActions.PageAction pageAction = ((PageActions.PageAction) target);
                request = ((Request) argument);
                PageActions actions = ((PageActions) object);
                actions.load(pageAction, request);
                break;
            case 1:
                action = ((PageActions) object);
                action.reset();
                break;
            default:
                arg = ((Argument) argument);
                action = ((PageActions) object);
                action.update(((PageActions.PageAction) target), arg);
                break;
        }


    }
