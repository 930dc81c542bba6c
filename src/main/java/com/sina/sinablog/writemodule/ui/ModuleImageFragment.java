/*
 * Edits one image module: shows the picture, its location and a description field. initData reads
 * an ImageModel from the arguments and fills the views; a tap on the location row is passed to the
 * activity when it implements LocationPickerListener. setLocation stores a new address from a
 * PoiInfo, and getImageModel writes the address and description back into the same model before
 * returning it.
 */
package com.sina.sinablog.writemodule.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.writemodule.R;
import com.sina.sinablog.writemodule.utils.AddressUtils;
import com.sina.sinablog.writemodule.models.ImageModel;

import java.io.Serializable;

public class ModuleImageFragment extends BaseFragment implements View.OnClickListener {

    public static final String BUNDLE_KEY_DATA = "bundle_image_module_data_key";

    private LocationPickerListener listener;

    private ImageModel imageModel;
    /**
     * The raw address is held here; the view only ever shows its formatted form.
     */
    private String address;

    private ImageView imageView;
    private TextView locationView;
    private EditText describeView;
    private RequestManager requestManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_image;
    }

    @Override
    protected void initView(View rootView) {
        rootView.findViewById(R.id.ll_editimage_location_layout).setOnClickListener(this);
        imageView = (ImageView)rootView.findViewById(R.id.iv_editimage_image);
        locationView = (TextView)rootView.findViewById(R.id.tv_editimage_location);
        describeView = (EditText)rootView.findViewById(R.id.et_editimage_describe);
    }

    @Override
    protected void initData(Bundle arguments) {
        if(getActivity() instanceof LocationPickerListener){
            listener = (LocationPickerListener)getActivity();
        }

        // arguments must not be null here, since it is dereferenced without a check.
        Serializable serializable = arguments.getSerializable(BUNDLE_KEY_DATA);
        // A missing or differently typed value leaves imageModel null and the views empty.
        if(serializable instanceof ImageModel){
            imageModel = (ImageModel)serializable;
        }
        if(imageModel != null){
            String filePath = imageModel.getFilePath();
            requestManager = Glide.with(getActivity());
            requestManager.load(filePath)
                    .into(imageView);

            address = imageModel.getAddress();
            String formatAddress = AddressUtils.formatAddress(imageModel.getAddress());
            // An empty formatted address is shown as an empty string.
            locationView.setText(TextUtils.isEmpty(formatAddress) ? "" : formatAddress);

            describeView.setText(TextUtils.isEmpty(imageModel.getDescribe()) ? "" : imageModel.getDescribe());
            // Places the cursor after any existing description before focusing the field.
            describeView.setSelection(describeView.length());
            describeView.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ll_editimage_location_layout){
            if(listener != null){
                listener.onClickLocation(v);
            }
        }
    }

    /**
     * Writes back into the model passed in through the arguments, so the caller's object changes
     * too. Returns null when no model was given.
     */
    public ImageModel getImageModel() {
        if(imageModel != null){
            imageModel.setAddress(address);
            String describe = describeView.getText().toString();
            imageModel.setDescribe(describe);
        }
        return imageModel;
    }

    /**
     * Can run before the view exists: the address is still stored and used by getImageModel, and
     * only the label update is skipped.
     */
    public void setLocation(PoiInfo location){
        address = AddressUtils.getAddressFromPoi(location);
        if(locationView != null){
            String formatAddress = AddressUtils.formatAddress(address);
            locationView.setText(TextUtils.isEmpty(formatAddress) ? "" : formatAddress);
        }
    }
}
