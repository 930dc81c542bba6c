/*
 * Deserializes itself with Gson from the response JSON after saving the raw JSON text through
 * DataConfig2. It then copies the parsed code and focus list onto this instance.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsonui.FocusInfo;
import com.sina.sinablog.network.OkHttpUtils;

import java.util.List;

import org.json.JSONObject;

public class DataFocus extends BaseJsonData<DataFocus> implements Parseable {
	public List<FocusInfo> data;

	@Override
	public void parse(JSONObject json) {
		if (json != null) {
			String j = json.toString();
			DataConfig2.setDataFocusJson(j);
			// The local variable named data shadows the field, which is why the field is set
			// through this.data below.
			DataFocus data = OkHttpUtils.createGson().fromJson(j, DataFocus.class);
			if (data != null) {
				setCode(data.getCode());
				this.data = data.data;
			}
		}
	}

	@Override
	public DataFocus obtainUIModel() {
		return this;
	}
}
