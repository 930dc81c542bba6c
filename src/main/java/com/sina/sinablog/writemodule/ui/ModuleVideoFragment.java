/*
 * Edits a video module. loadContent takes a VideoModel from the bundle, shows its formatted
 * address and description and prepares the video view; getVideoModel writes the edited address and
 * description back into that same model. The play button starts playback and hides itself, and
 * tapping the video area pauses and shows it again. seekPosition holds the position saved at each
 * pause and restores it on resume and on play. MSG_UPDATE_PROGRESS is sent to handler on play and
 * removed on every pause, and location picking goes to the host activity when it implements
 * LocationPickerListener.
 */
package com.sina.sinablog.writemodule.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.sina.sinablog.writemodule.WriteModuleResources;
import com.sina.sinablog.writemodule.utils.AddressUtils;
import com.sina.sinablog.writemodule.models.VideoModel;
import com.sina.sinablog.writemodule.views.FixSizeVideoView;

import java.io.Serializable;

public class ModuleVideoFragment extends BaseFragment implements View.OnClickListener {

  public static final String VIDEO_DATA_KEY = "bundle_video_module_data_key";

  private VideoModel videoModel;

  private static final String TAG = ModuleVideoFragment.class.getSimpleName();
  private static final int MSG_UPDATE_PROGRESS = 100;

  /**
   * Raw address string, kept apart from the label, which shows its formatted form; getVideoModel
   * writes it into the model.
   */
  private String address;
  private LocationPickerListener locationListener;
  ProgressDialog progressDialog;
  /**
   * Position saved by pauseVideo; only a value above 0 causes a seek on resume or play.
   */
  int seekPosition;

  EditText describeEdit;
  private TextView locationView;
  ImageView playButton;
  FixSizeVideoView videoView;
  ProgressBar progressBar;

  Handler handler = new VideoMessageHandler(ModuleVideoFragment.this);

  @Override protected int getLayoutId() {
    return WriteModuleResources.layout.fragment_module_video;
  }

  @Override protected void initViews(View view) {
    view.findViewById(WriteModuleResources.id.ll_editvideo_location_layout).setOnClickListener(this);
    view.findViewById(WriteModuleResources.id.fl_editvideo_layout).setOnClickListener(this);
    locationView = (TextView) view.findViewById(WriteModuleResources.id.tv_editvideo_location);
    describeEdit = (EditText) view.findViewById(WriteModuleResources.id.et_editvideo_describe);
    playButton = (ImageView) view.findViewById(WriteModuleResources.id.iv_editvideo_play);
    playButton.setOnClickListener(this);
    videoView = (FixSizeVideoView) view.findViewById(WriteModuleResources.id.vv_editvideo_video);
    progressBar = (ProgressBar) view.findViewById(WriteModuleResources.id.pb_editvideo_progress);
  }

  /**
   * Without a VideoModel in the bundle, the views stay empty, no video loads and getVideoModel
   * returns null.
   */
  @Override protected void loadContent(Bundle bundle) {
    if (getActivity() instanceof LocationPickerListener) {
      locationListener = (LocationPickerListener) getActivity();
    }

    Serializable s = bundle.getSerializable(VIDEO_DATA_KEY);
    if (s instanceof VideoModel) {
      videoModel = (VideoModel) s;
    }
    if (videoModel == null) {
      logDebug("video model is empty!!!");
      return;
    }
    address = videoModel.getAddress();
    String name = AddressUtils.formatAddress(videoModel.getAddress());
    locationView.setText(TextUtils.isEmpty(name) ? "" : name);
    describeEdit.setText(TextUtils.isEmpty(videoModel.getDescribe()) ? "" : videoModel.getDescribe());
    describeEdit.setSelection(describeEdit.length());

    loadVideo();
  }

  /**
   * An empty path loads nothing. Otherwise it shows progress, sets the path, clears the saved
   * position and attaches the prepare, completion and error listeners.
   */
  private void loadVideo() {
    String filePath =videoModel.getFilePath();
    logDebug("video path: " + filePath);
    if (!TextUtils.isEmpty(filePath)) {
      showProgress();
      videoView.setVideoPath(filePath);
      videoView.requestFocus();
      seekPosition = 0;

      videoView.setOnPreparedListener(new VideoPreparedListener(this));
      videoView.setOnCompletionListener(new VideoCompletionListener(this));
      videoView.setOnErrorListener(new VideoErrorListener(this));
    }
  }

  /**
   * Both progress helpers post through runOnUiThread, so they may be called off the UI thread.
   */
  private void showProgress() {
    getActivity().runOnUiThread(new ShowProgressTask(this));
  }

  final void hideProgress() {
    getActivity().runOnUiThread(new HideProgressTask(this));
  }

  @Override public void onResume() {
    super.onResume();
    if (seekPosition > 0) {
      videoView.seekTo(seekPosition);
    }
  }

  /**
   * Saves the position and stops progress messages before the fragment pauses, and shows the play
   * button so playback can be restarted.
   */
  @Override public void onPause() {
    pauseVideo();
    playButton.setVisibility(View.VISIBLE);
    handler.removeMessages(MSG_UPDATE_PROGRESS);
    super.onPause();
  }


  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == WriteModuleResources.id.ll_editvideo_location_layout) {
      if (locationListener != null) {
        locationListener.onClickLocation(v);
      }
    } else if (id == WriteModuleResources.id.iv_editvideo_play) {
      playButton.setVisibility(View.INVISIBLE);
      playVideo();
    } else if (id == WriteModuleResources.id.fl_editvideo_layout) {
      playButton.setVisibility(View.VISIBLE);
      pauseVideo();
    }
  }

  private void playVideo() {
    videoView.requestFocus();
    // Starting an already playing video does nothing, so no second progress message is queued.
    if (!videoView.isPlaying()) {
      if (seekPosition > 0) {
        videoView.seekTo(seekPosition);
      }
      videoView.start();
      handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }
  }

  /**
   * Records the position even when the video was not playing, which keeps seekPosition current for
   * resume.
   */
  private void pauseVideo() {
    handler.removeMessages(MSG_UPDATE_PROGRESS);
    seekPosition = videoView.getCurrentPosition();
    if (videoView.isPlaying() && videoView.canPause()) {
      videoView.pause();
    }
  }

  public VideoModel getVideoModel() {
    if (videoModel != null) {
      videoModel.setAddress(address);
      String describe = describeEdit.getText().toString();
      videoModel.setDescribe(describe);
    }
    return videoModel;
  }

  /**
   * Takes the address from the chosen place; the label is updated only once the views exist, but
   * getVideoModel still picks up the new address.
   */
  public void onLocationPicked(PoiInfo info) {
    address = AddressUtils.getAddressFromPoi(info);
    if (locationView != null) {
      String name = AddressUtils.formatAddress(address);
      locationView.setText(TextUtils.isEmpty(name) ? "" : name);
    }
  }

  private void logDebug(String msg) {
    Log.d(TAG, "mv: "+msg);
  }
}
