/*
 * Shows a preview image and one apply button, both themed by mode. A logged-in user whose stored
 * info shows at least one serial is sent to their own serial list. Guests, and users with no
 * stored info or no serials, go to the share-application flow instead, which receives the current
 * theme mode.
 */
package com.sina.sinablog.ui.serial;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.BaseFragment;

public class SerialPreviewFragment extends BaseFragment {
    private TextView applyButton;
    private ImageView previewImage;
    private View container;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_serial_preview;
    }

    @Override
    protected void applyTheme(int themeMode) {
        // Uses the views found in initView, so it needs initView to have run first; modes other
        // than 0 and 1 change nothing.
        switch (themeMode) {
            case 0:
                container.setBackgroundColor(0xFFFFFFFF);
                applyButton.setTextColor(getResources().getColor(R.color.color_accent));
                applyButton.setBackgroundResource(R.drawable.attention_selector_small2);
                previewImage.setImageResource(R.mipmap.serial_preview_img_day);
                break;
            case 1:
                container.setBackgroundColor(0xFF191919);
                applyButton.setTextColor(getResources().getColor(R.color.color_accent_night));
                applyButton.setBackgroundResource(R.drawable.attention_selector_small_night2);
                previewImage.setImageResource(R.mipmap.serial_preview_img_night);
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View contentView) {
        container = contentView.findViewById(R.id.container);
        applyButton = (TextView) contentView.findViewById(R.id.serial_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests skip the user-info check and go straight to the share flow.
                if (!LoginManager.getInstance().isGuest()) {
                    UserInfo userInfo = UserInfoSP.getInstance().loadUserInfo();
                    // Missing stored user info is treated the same as having zero serials.
                    if (userInfo != null && userInfo.getSerial_count() > 0) {
                        ActivityNavigator.startCurrentUserSerialList(getActivity());
                        return;
                    }
                }
                ActivityNavigator.shareSerialApplication(getActivity(), themeMode);
            }
        });

        previewImage = (ImageView) contentView.findViewById(R.id.preview_img);
    }
}
