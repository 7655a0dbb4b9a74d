package tasks;

import android.content.Context;

import com.jalnenex.app.StartActivity;

/**
 * A posted background step chosen by kind: 2 resets cached rows and paging state when the main
 * screen exits (target: the application context).
 */
public final class BackgroundTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public BackgroundTask(Object target, int kind) {
        this(target, kind, null);
    }

    public BackgroundTask(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2 -> StartActivity.clearAllData((Context) target);
            default -> throw new IllegalArgumentException("kind " + kind);
        }
    }
}
