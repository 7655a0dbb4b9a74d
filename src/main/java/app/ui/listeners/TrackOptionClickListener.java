/*
 * On click, passes adapter.e[index] to c_2.b unless index equals adapter.f, then dismisses
 * adapter.this$0.k whether or not that call ran.
 */
package app.ui.listeners;

import android.view.View;

public final class TrackOptionClickListener implements View.OnClickListener {

    public final androidx.media3.ui.c_2.d_2 adapter;
    public final int index;

    public TrackOptionClickListener(androidx.media3.ui.c_2.d_2 adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        if (index != adapter.f) {
            androidx.media3.ui.c_2.b(adapter.this$0, adapter.e[index]);
        }
        adapter.this$0.k.dismiss();
    }
}
