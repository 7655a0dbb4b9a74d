// Library-copy parts of mic/ui/NativeAdLoadListener.java (first commit), left out of the build: no app code reaches them.
    @Override
    public final Object execute() {
        // In this role the fields are reread: owner is the sender, argument is the target, and
        // view is the payload.
        DefaultEventSender defaultEventSender = (DefaultEventSender)owner;

        EventTarget target = (EventTarget)argument;
        EventPayload payload = (EventPayload)view;

        defaultEventSender.guard.record(target, payload);
        defaultEventSender.transport.dispatch(target, 1);
        
        return null;
    }
