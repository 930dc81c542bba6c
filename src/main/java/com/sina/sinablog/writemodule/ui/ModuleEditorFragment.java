/*
 * Hosts the draggable list of content modules in which a post is edited. Before the view is made,
 * a caller can park either a model list or a media list in the static pending fields;
 * setupContainer consumes one of them into the new ModuleEditorAdapter and clears it. The add,
 * remove and update methods forward to that adapter, and getModuleData reads the result back from
 * it. The hosting activity becomes the EditorListener when it implements that interface.
 */
package com.sina.sinablog.writemodule.ui;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.sina.sinablog.writemodule.R;
import com.sina.sinablog.writemodule.models.AbsModel;
import com.sina.sinablog.writemodule.models.ImageModel;
import com.sina.sinablog.writemodule.models.MediaInfo;
import com.sina.sinablog.writemodule.models.ModuleData;
import com.sina.sinablog.writemodule.models.TextModel;
import com.sina.sinablog.writemodule.models.VideoModel;
import com.sina.sinablog.writemodule.views.ModuleContainerView;

import java.util.List;

public class ModuleEditorFragment extends BaseFragment {

    /**
     * Static handoff: set before the fragment starts, read once in setupContainer, then nulled so
     * that the same data is not loaded twice.
     */
    public static List<MediaInfo> pendingMedia;
    public static List<AbsModel> pendingModels;

    private ModuleContainerView containerView;
    private ModuleEditorAdapter adapter;
    private EditorListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_editor;
    }

    @Override
    protected void initView(View rootView) {
        // Only kept when the activity implements EditorListener; otherwise listener stays null.
        if(getActivity() instanceof EditorListener){
            listener = (EditorListener)getActivity();
        }

        containerView = (ModuleContainerView)rootView.findViewById(R.id.container_editor);
        setupContainer(containerView);
    }

    private void setupContainer(ModuleContainerView containerView){
        containerView.setCanDrag(true);
        containerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ModuleEditorAdapter(getActivity(), containerView);

        // When both are set, pendingModels wins; pendingMedia is left untouched in that case.
        if(pendingModels != null){
            adapter.setModels(pendingModels);
            pendingModels = null;
        } else if(pendingMedia != null){
            adapter.setMediaList(pendingMedia);
            pendingMedia = null;
        }

        // The adapter is filled before it is attached to the container.
        containerView.setAdapter(adapter);
        containerView.setDragListener(new ModuleDragListener(this));
    }

    @Override
    protected void initData(Bundle arguments) {

    }

    public void addMedia(MediaInfo data){
        // Calls made before initView created the adapter are dropped silently.
        if(data == null || adapter == null){
            return;
        }

        adapter.addMedia(data);
    }

    public void addMediaList(List<MediaInfo> mediaList){
        if(mediaList == null || mediaList.isEmpty() || adapter == null){
            return;
        }

        adapter.addMediaList(mediaList);
    }

    /**
     * Unlike addMedia, adapter is not checked, so this must only run after initView.
     */
    public void addImage(ImageModel imageModel){
        if(imageModel != null){
            adapter.addImage(imageModel);
        }
    }

    public void addVideo(VideoModel videoModel){
        if(videoModel != null){
            adapter.addVideo(videoModel);
        }
    }

    public void addText(TextModel textModel){
        // Null text and empty text are both ignored.
        if(textModel == null || TextUtils.isEmpty(textModel.getText())){
            return;
        } else {
            adapter.addText(textModel);
        }
    }

    public void removeText(TextModel textModel){
        if(textModel != null){
            adapter.removeText(textModel);
        }
    }

    /**
     * Forwards the string to the adapter as is; adapter must already exist.
     */
    public void updateItem(String base64){
        adapter.updateItem(base64);
    }

    public void removeAt(AbsModel model, int index){
        adapter.removeAt(index);
    }

    /**
     * Null until the view is set up.
     */
    public ModuleData getModuleData(){
        return adapter == null ? null : adapter.getModels();
    }

    public RecyclerView getContainer(){
        return containerView;
    }
}
