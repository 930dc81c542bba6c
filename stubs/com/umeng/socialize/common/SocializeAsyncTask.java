// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): a request run
// off the main thread: onPreExecute and onPostExecute run on the main thread, fetch on a worker.
package com.umeng.socialize.common;

import android.os.Handler;
import android.os.Looper;

public abstract class SocializeAsyncTask<Result> {
    protected void onPreExecute() {
    }

    protected abstract Result fetch();

    protected void onPostExecute(Result result) {
    }

    public final void execute() {
        onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = fetch();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
