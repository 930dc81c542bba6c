/*
 * Relays the result of the cookie renewal that uploadPicAfterLogin starts: success posts an upload
 * retry with the saved path, and failure posts a LoginRetryTask carrying the expiry flag.
 */
package com.sina.sinablog.ui.account;

import com.sina.sinablog.network.cookie.SinaCookieManager;

class CookieCheckCallback implements SinaCookieManager.RenewCallback {
    final UserCenterFragment fragment;
    final String picPath;

    CookieCheckCallback(UserCenterFragment fragment, String picPath) {
        this.fragment = fragment;
        this.picPath = picPath;
    }

    @Override
    public void onSuccess() {
        // runOnUiThread needs a live activity, so both callbacks drop the result once it is null
        // or finishing.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(new UploadRetryTask(this));
        }
    }

    @Override
    public void onFailure(boolean isExpired) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(new LoginRetryTask(this, isExpired));
        }
    }
}
