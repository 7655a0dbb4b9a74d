package livedata;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/** Kind 1: a MediatorLiveData source's values handed on to the mediator (the search screens' paged posts). */
public final class ValueForwarder implements Observer {
    public final MediatorLiveData target;
    public final int kind;

    public ValueForwarder(MediatorLiveData target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        target.setValue(value);
    }
}
