// Stand-in for Fabric, which starts the Crashlytics kit; no registry here serves it: it only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private final Object[] kits;
    private final boolean debuggable;

    private Fabric(Object[] kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /**
     * Only logs the kit count and debug flag; Fabric itself initializes each kit here.
     */
    public static Fabric with(Fabric fabric) {
        Log.i("Fabric", "started with " + fabric.kits.length + " kit(s), debuggable " + fabric.debuggable);
        return fabric;
    }

    public static class Builder {
        private Object[] kits = new Object[0];
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Object... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, debuggable);
        }
    }
}
