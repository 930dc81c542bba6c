/*
 * Wraps one EditText whose hint can be set from a string resource or text. Both setters are no-ops
 * until initView has found the EditText.
 */
package com.sina.sinablog.writemodule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sina.sinablog.writemodule.R;

public class DescriptionFragment extends BaseFragment {
    private EditText editText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_description;
    }

    @Override
    protected void initView(View rootView) {
        editText = (EditText)rootView.findViewById(R.id.edit_text);
    }

    @Override
    protected void initData(Bundle arguments) {

    }

    /**
     * Resolves the resource through getResources, which needs the fragment attached, then
     * delegates to the String overload.
     */
    public void setHint(int resId){
        String hint = getResources().getString(resId);
        setHint(hint);
    }

    public void setHint(String hintText){
        if(editText != null){
            editText.setHint(hintText);
        }
    }
}
