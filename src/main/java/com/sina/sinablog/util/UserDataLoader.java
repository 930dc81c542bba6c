package com.sina.sinablog.util;

import com.sina.sinablog.database.ArticleClassTable;
import com.sina.sinablog.models.jsondata.DataUserClassList;
import com.sina.sinablog.models.jsondata.DataUserInfo;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.ArticleClassListApi;
import com.sina.sinablog.network.GetUserPrivateRequest;
import com.sina.sinablog.ui.account.UserInfoSP;

import java.util.ArrayList;

public class UserDataLoader {
    /**
     * One request object of each kind is shared by every call in the process.
     */
    private static final GetUserPrivateRequest userPrivateApi = new GetUserPrivateRequest();
    private static final ArticleClassListApi classListApi = new ArticleClassListApi();


    public static void loadClassList(String uid, String token) {
        classListApi.getArticleClassList(new ArticleClassListApi.ArticleClassListTask(token) {

            @Override
            public void onRequestSucc(Object result) {
                // The callback receives Object, so the type is checked before the cast. Any other
                // type is ignored.
                if (result instanceof DataUserClassList) {
                    DataUserClassList dataUserClassList = (DataUserClassList) result;
                    if (dataUserClassList.isSucc()) {
                        ArrayList<ArticleClass> classList = dataUserClassList.data;
                        // Only a non-null list replaces the stored classes. An empty list is still
                        // passed on.
                        if (classList != null)
                            ArticleClassTable.replaceAll(classList);
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataUserClassList> result) {

            }

        }, uid, uid);
    }

    public static void loadUserInfo(String uid, String token) {
        userPrivateApi.getUserPrivate(new GetUserPrivateRequest.UserPrivateCallback(token) {

            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataUserInfo) {
                    DataUserInfo dataInfo = (DataUserInfo) result;
                    if (dataInfo.isSucc()) {
                        DataUserInfo.UserInfoWrapper data = dataInfo.data;
                        // Only the usersetting part of the response is saved.
                        UserInfoSP.getInstance().saveUserSetting(data.usersetting);
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataUserInfo> result) {

            }

        },uid, uid);
    }
}
