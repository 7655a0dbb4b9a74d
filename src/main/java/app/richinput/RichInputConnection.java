package app.richinput;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

/**
 * Input connection wrapper that hands content committed by an IME to a
 * {@link CallbackDispatcher} before falling back to the wrapped connection.
 */
public final class RichInputConnection extends InputConnectionWrapper {
	public final RichInputCallback dispatcher;

	public RichInputConnection(InputConnection inputConnection,
	                           CallbackDispatcher dispatcher) {
		// Non-mutable: the wrapped connection is fixed for this wrapper's lifetime and cannot be
		// swapped.
		super(inputConnection, /* mutable= */ false);
		this.dispatcher = dispatcher;
	}

	@Override
	public boolean commitContent(InputContentInfo inputContentInfo, int flags,
	                             Bundle opts) {
		// Content is wrapped only on API 25 or later with non-null info. A false result from the
		// dispatcher falls through to the wrapped connection.
		final InputContent inputContent = inputContentInfo == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1
				? null : new InputContent(new InputContent.PlatformImpl(inputContentInfo));
		if (((CallbackDispatcher) dispatcher).commitContent(inputContent, flags, opts)) {
			return true;
		}
		return super.commitContent(inputContentInfo, flags, opts);
	}
}
