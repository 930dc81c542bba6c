/*
 * Loads the serial home screen by pairing a home request with a more-recommend request. Only the
 * first page fetches the home block over the network; later pages get an empty DataSerialHome
 * handed to the home callback at once. Both paths still issue the more-recommend request with the
 * caller's action, mark and size.
 */
package com.sina.sinablog.network.serial;

import com.sina.sinablog.models.jsondata.serial.DataSerialHome;

public class SerialHomeLoader {

    private final SerialHomeRequest homeRequest = new SerialHomeRequest();
    private final SerialMoreRequest moreRequest = new SerialMoreRequest();

    public void  loadSerialHome(
            SerialHomeRequest.SerialHomeCallback homeCallback,
            SerialMoreRequest.SerialMoreCallback moreCallback,
            String action, long mark, int size) {
        // mark 0 stands for the first page. For example, mark 0 requests the home data, while mark
        // 500 skips it and feeds homeCallback an empty object.
        if (mark == 0) {
            homeRequest.requestSerialHome(homeCallback);
        } else {
            //同步回调
            homeCallback.onRequestSucc(new DataSerialHome());
        }
        moreRequest.requestMoreRecommend(moreCallback, action, mark, size);
    }
}
