/*
 * Deferred ad step posted to a Handler. Mode 0 re-initialises the ironSource banner, and any other
 * mode loads an interstitial for the module if none is ready. Both branches first return when the
 * activity is destroyed or finishing, because the delay can outlast the screen.
 */
package app.player;

public final class DelayedModuleAction implements Runnable {
    public final String moduleName;
    public final BaseActivity activity;
    public final int mode;

    public DelayedModuleAction(BaseActivity activity, String moduleName, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.moduleName = moduleName;
    }

    @Override
    public final void run() {
		int mode = this.mode;
        String moduleName = this.moduleName;
        BaseActivity activity = this.activity;
		switch (mode) {
            case 0:
                {
					if (activity.isDestroyed() || activity.isFinishing()) {
						return;
					}
					// Only the ironSource module is acted on; any other name makes mode 0 do
					// nothing.
					if ("ironSource".equals(moduleName)) {
						activity.initIronSource(moduleName);
					}
		            break;
				}
                
            default:
				{
					if (activity.isDestroyed() || activity.isFinishing()) {
						return;
					}
					if (!activity.isInterstitialReady(moduleName)) {
						activity.loadInterstitial(activity, moduleName);
					}
		            break;
				}
        }
    }
	
}
