// Stand-in for the handler class that the code names lib.android.os.handler (its origin is not
// identified, so no registry serves it): a Handler bound to a given Looper.
package lib.android.os.handler;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {
    public LooperHandler(Looper looper) {
        super(looper);
    }
}
