/*
 * Shows serial classifications in a SerialClassificationView, first from the local database and
 * then from the server. initData paints the cached list at once and starts a request. A non-empty
 * response replaces the view's model and is saved through SerialClassificationDb.saveAll, while a
 * failure or empty result leaves the cached list on screen. Tapping a classification opens its
 * blog list, passing the view's tag as id and its text as name.
 */
package com.sina.sinablog.ui.serial;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.SerialClassificationView;
import com.sina.sinablog.database.SerialClassificationDb;
import com.sina.sinablog.models.jsondata.serial.DataSerialClassification;
import com.sina.sinablog.models.jsonui.serial.SerialClassificationList;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialClassRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;

import java.util.List;

/**
 * 功能: 连载分类页面 <br/>
 */
public class SerialClassificationActivity extends BaseActivity implements SerialClassificationView.OnClassificationClickListener {

    private static final String TAG = SerialClassificationActivity.class.getSimpleName();
    private SerialClassificationView classificationView;

    private void loadClassifications() {
        SerialClassRequest serialClassRequest = new SerialClassRequest();
        serialClassRequest.requestSerialClass(new SerialClassRequest.SerialClassCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataSerialClassification> apiResponse) {
            }

            @Override
            public void onRequestSucc(Object t) {
                if (t instanceof DataSerialClassification) {
                    DataSerialClassification result = (DataSerialClassification) t;
                    List<SerialClassificationList> classificationLists = result.getData();
                    // A null or empty list is neither shown nor saved, so this path cannot replace
                    // the cache with nothing.
                    if (classificationLists != null && classificationLists.size() > 0) {
                        classificationView.setClassificationModel(classificationLists);
                        SerialClassificationDb.saveAll(classificationLists);
                    }
                }
            }
        });
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        // The view applies its own colours from the mode value.
        classificationView.setThemeMode(themeMode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_serial_classification;
    }

    @Override
    protected void findViewById() {
        classificationView = findViewById(R.id.serial_classification);
        classificationView.setOnClassificationClickListener(this);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView title) {
        title.setText(R.string.serial_classification);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The cached list is shown before the request returns; the view receives it even when the
        // database returns nothing.
        classificationView.setClassificationModel(SerialClassificationDb.getAll());
        loadClassifications();
    }

    @Override
    public void onClick(TextView textView) {
        // The tag is turned into a string by concatenating with "", so a null tag is passed as the
        // text "null".
        ActivityNavigator.startSerialClassified(this, textView.getTag() + "", textView.getText().toString());
    }
}
