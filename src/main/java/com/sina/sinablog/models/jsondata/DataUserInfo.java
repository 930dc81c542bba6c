/*
 * Response wrapper whose data groups three parts of one reply: the user's article class list, the
 * user info and the user settings; obtainUIModel returns the wrapper.
 */
package com.sina.sinablog.models.jsondata;

import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.models.jsonui.UserSetting;

import java.util.ArrayList;

public class DataUserInfo extends BaseJsonData<DataUserInfo> {
	public static class UserInfoWrapper {
		public ArrayList<ArticleClass> article_class_list;
		public UserInfo userinfo;
		public UserSetting usersetting;
	}

	public UserInfoWrapper data;

	@Override
	public DataUserInfo obtainUIModel() {
		return this;
	}
}
