/*
 * Hosts the draggable list of article modules, such as text, images and videos, inside a
 * ModuleContainerView backed by a ModuleAdapter. Data prepared before the fragment exists sits in
 * the static pendingModels or pendingMediaInfos lists. setupContainer hands it to the adapter and,
 * when the host is a ModuleEditorActivity, to the activity, then clears it so it is applied only
 * once. The remaining public methods pass additions, updates and removals to the adapter, and
 * setUploadProgress finds each visible item's upload progress view by walking fixed child
 * positions.
 */
package com.sina.sinablog.ui.article.writemodule;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.AutoView.AutoImageView;
import com.sina.sinablog.customview.AutoView.AutoVideoView;
import com.sina.sinablog.customview.ModuleContainerView;
import com.sina.sinablog.writemodule.models.AbsModel;
import com.sina.sinablog.writemodule.models.ImageModel;
import com.sina.sinablog.writemodule.models.MediaInfo;
import com.sina.sinablog.writemodule.models.TextModel;
import com.sina.sinablog.writemodule.models.VideoModel;
import com.sina.sinablog.writemodule.models.WriteModelManager;
import com.sina.sinablog.writemodule.ui.BaseModuleFragment;
import com.sina.sinablog.writemodule.ui.ModuleEditorCallback;
import com.sina.sinablog.writemodule.views.MediaUploadProgressView;

import java.util.List;

public class ModuleEditorFragment extends BaseModuleFragment {
    private ModuleContainerView container;
    private ModuleAdapter adapter;
    private ModuleEditorCallback editorActivity;
    /**
     * Shared across instances and read by setupContainer, restorePendingData and applyPendingData.
     * When both lists are set, the models are used and the media infos stay for a later call.
     */
    public static List<AbsModel> pendingModels;
    public static List<MediaInfo> pendingMediaInfos;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_editor;
    }

    @Override
    protected void initViews(View rootView) {
        if (getActivity() instanceof ModuleEditorCallback)
            editorActivity = (ModuleEditorCallback) getActivity();
        container = (ModuleContainerView) rootView.findViewById(R.id.container_editor);
        setupContainer(container);
    }

    private void setupContainer(ModuleContainerView container) {
        container.setCanDrag(true);
        container.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ModuleAdapter(getActivity(), container, moduleCallback);
        // 预加载数据
        if (pendingModels != null) {
            adapter.setModels(pendingModels);
            if (getActivity() instanceof ModuleEditorActivity)
                ((ModuleEditorActivity) getActivity()).initModels(pendingModels);
            pendingModels = null;
        } else if (pendingMediaInfos != null) {
            adapter.setMediaInfos(pendingMediaInfos);
            if (getActivity() instanceof ModuleEditorActivity)
                ((ModuleEditorActivity) getActivity()).initMediaInfos(pendingMediaInfos);
            pendingMediaInfos = null;
        }
        container.setAdapter(adapter);
        container.setDragListener(new ModuleContainerView.DragListener() {
            @Override
            public void onDrag(int originPosition, int newPosition) {
            }

            @Override
            public void onDismiss(int fromPosition, int toPosition) {
            }
        });
    }

    @Override
    protected void onDataReady(Bundle savedInstanceState) {
    }

    @Override
    protected void applyTheme(int theme) {
        switch (theme) {
            case 0:
                // -1 is the ARGB int for opaque white; theme 1 uses dark grey, and other themes
                // leave the background unchanged.
                container.setBackgroundColor(-1);
                break;
            case 1:
                container.setBackgroundColor(0xff191919);
                break;
            default:
                break;
        }
    }

    public void addMediaInfo(MediaInfo mediaInfo) {
        // Null input is dropped, and calls made before initViews created the adapter are ignored.
        if (mediaInfo == null) return;
        if (adapter != null) {
            adapter.addMediaInfo(mediaInfo);
        }
    }

    public void addMediaInfos(List<MediaInfo> mediaInfos) {
        if (mediaInfos == null || mediaInfos.isEmpty()) return;
        if (adapter != null) adapter.addMediaInfos(mediaInfos);
    }

    public void addImage(ImageModel imageModel) {
        if (imageModel == null) return;
        adapter.addImage(imageModel);
    }

    public void updateImage(ImageModel imageModel) {
        if (imageModel == null) return;
        adapter.updateImage(imageModel);
    }

    public void addVideo(VideoModel videoModel) {
        if (videoModel == null) return;
        adapter.addVideo(videoModel);
    }

    public void addText(TextModel textModel) {
        // Text modules with null or empty text are never added.
        if (textModel == null || TextUtils.isEmpty(textModel.getText())) return;
        adapter.addText(textModel);
    }

    public void updateText(TextModel textModel) {
        if (textModel == null) return;
        adapter.updateText(textModel);
    }

    public void removeModuleById(String imageId) {
        adapter.removeById(imageId);
    }

    public void setUploadProgress(String dataId, float progress){
        // Only children currently attached to the container are visited, so items scrolled out of
        // view are not updated here.
        for (int i = 0; i < container.getChildCount(); i++) {
            MediaUploadProgressView mediaUploadProgressView=null;
            View child = container.getChildAt(i);
            if (child instanceof AutoImageView) {
                // For an image item, the progress view is child 1 of the first child of the first
                // child of the item's third child. Any change to this nesting would break the
                // casts.
                mediaUploadProgressView = (MediaUploadProgressView) ((RelativeLayout) ((ViewGroup) ((ViewGroup) ((AutoImageView) child).getChildAt(2))
                        .getChildAt(0)).getChildAt(0)).getChildAt(1);
            } else if (child instanceof RelativeLayout&&child.getId()==R.id.rl_moduletitle_content_layout) {
                // Title items are recognised by their layout id and hold the progress view as
                // child 1 of their first child.
                mediaUploadProgressView = (MediaUploadProgressView) ((ViewGroup) ((RelativeLayout) child)
                        .getChildAt(0)).getChildAt(1);
            } else if (child instanceof AutoVideoView) {
                // Video items nest one level deeper and keep the progress view at index 2 of the
                // innermost frame.
                mediaUploadProgressView =(MediaUploadProgressView)((FrameLayout) ((ViewGroup) ((ViewGroup) ((AutoVideoView) child)
                        .getChildAt(2)).getChildAt(0)).getChildAt(0)).getChildAt(2);

            }
            // Matching is by substring of the tag's text, so every view whose tag contains dataId
            // gets the progress value.
            if(mediaUploadProgressView!=null&&mediaUploadProgressView.getTag()!=null&&mediaUploadProgressView.getTag().toString().contains(dataId)){
                mediaUploadProgressView.setProgress(progress);
            }
        }
    }

    public void removeModuleAt(AbsModel absModel, int adapterPosition) {
        adapter.removeAt(adapterPosition);
    }

    public WriteModelManager getModuleData() {
        // Returns null until the adapter exists.
        return adapter == null ? null : adapter.getModelManager();
    }

    public RecyclerView getRecyclerView() {
        return container;
    }

    public void restorePendingData() {
        // Unlike setupContainer, this does not notify the activity; it only refills the adapter,
        // with models taking precedence.
        if (adapter == null) return;
        // 预加载数据
        if (pendingModels != null) {
            adapter.setModels(pendingModels);
            pendingModels = null;
        } else if (pendingMediaInfos != null) {
            adapter.setMediaInfos(pendingMediaInfos);
            pendingMediaInfos = null;
        }
    }

    /**
     * Copies pending models into the given manager and clears them; pending media infos are left
     * untouched.
     */
    public static void applyPendingData(WriteModelManager data) {
        if (data == null) return;
        if (pendingModels != null) {
            data.setModels(pendingModels);
            pendingModels = null;
        }
    }

    public void notifyDataChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
