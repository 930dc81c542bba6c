/*
 * Runs an Android camera preview for barcode scanning and hands each captured frame to a decode
 * route. Surface callbacks drive the camera lifecycle: surfaceCreated sets hasSurface and starts
 * the preview, surfaceChanged picks a preview size and restarts, and surfaceDestroyed stops and
 * releases the camera. Frames arrive through a one-shot preview callback, so each decode attempt
 * re-arms it by calling startPreview again until the listener accepts a result. The fields
 * mCamera, hasSurface, previewing and autoFocusManager are shared across these callbacks, and the
 * two synchronized methods guard their start and stop transitions.
 */
package com.sina.crossplt.zxing;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.sina.crossplt.CpltUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.json.JSONObject;

public final class ZXingCaptureCamera implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Context context;
    private Camera mCamera=null;
    /**
     * True only between surfaceCreated and surfaceDestroyed, and decides whether startPreview
     * drives the camera or just registers for surface events.
     */
    private boolean hasSurface;
    private AutoFocusManager autoFocusManager;
    /**
     * Keeps startPreview from calling Camera.startPreview twice or creating a second
     * AutoFocusManager, and lets stopPreivew act only once per start.
     */
    private boolean previewing;
    private IZXingListener listener;

    public ZXingCaptureCamera(Context context, IZXingListener listener){
        this.context = context;
        previewing =false;
        hasSurface = false;
        this.listener = listener;
    }


    /**
     * A negative id picks the first back-facing camera and falls back to camera 0 when none is
     * back-facing; it returns null when the device has no camera, when an explicit id is out of
     * range, or when Camera.open throws.
     */
    private Camera openCamera(int cameraId) {
        if (Camera.getNumberOfCameras() == 0) {
            return null;
        }
        boolean explicitRequest = cameraId >= 0;
        if (!explicitRequest) {
            // Select a camera if no explicit camera requested
            int index = 0;
            // With a front camera at 0 and a back camera at 1 the loop stops at 1; with no back
            // camera index ends equal to the count, which the range check below turns into a
            // fallback to camera 0.
            while (index < Camera.getNumberOfCameras()) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    break;
                }

                index++;
            }

            cameraId = index;
        }

        Camera open = null;
        if (cameraId < Camera.getNumberOfCameras()) {
            try {
                open = Camera.open(cameraId);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            if (!explicitRequest) {
                try {
                    open = Camera.open(0);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return open;
    }


    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        int imageWidth = camera.getParameters().getPreviewSize().width;
        int imageHeight = camera.getParameters().getPreviewSize().height;

        // The listener may narrow the area to decode; for a 1280x720 preview with no crop the
        // whole frame Rect(0,0,1280,720) is sent, giving w=1280 and h=720.
        Rect rt = listener.OnImageCropper(imageWidth,imageHeight);
        if(rt==null){
            rt = new Rect(0,0,imageWidth, imageHeight);
        }

        String content = "";
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        try{
            JSONObject params = new JSONObject();
            params.put("width",imageWidth);
            params.put("height",imageHeight);
            params.put("l",rt.left);
            params.put("t",rt.top);
            params.put("w",rt.width());
            params.put("h",rt.height());
            // The 90-degree rotation matches the display orientation set in surfaceChanged.
            params.put("rotate",90);
            // content stays empty if building the request or the invoke call throws, which counts
            // as no result below.
            content = CpltUtil.invoke("/zxing/decode", params.toString(), stream, null);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // A result ends scanning only if the listener returns true; otherwise the one-shot
        // callback is re-armed with a null holder, which keeps the current preview display.
        if(!content.isEmpty() && listener.OnImageDecode(0, content)){
            stopPreivew();
        }else{
            startPreview(null);
        }
    }

    /**
     * Opens the camera lazily on first use and reports code 2002 with empty content when none can
     * be opened. Before the surface exists it only registers this object as the holder's callback,
     * so surfaceCreated calls back in with the holder.
     */
    synchronized public void startPreview(SurfaceHolder surfaceHolder){
        if(this.mCamera==null){
            mCamera = openCamera(-1);
        }
        if(mCamera==null){
            listener.OnImageDecode(2002,"");
            return;
        }

        if(hasSurface){
            try {
                if (surfaceHolder != null) {
                    this.mCamera.setPreviewDisplay(surfaceHolder);
                }

                // The one-shot callback delivers a single frame, so it is set on every call,
                // including re-arms from onPreviewFrame while already previewing.
                this.mCamera.setOneShotPreviewCallback(this);
                if(!previewing){
                    this.mCamera.startPreview();
                    previewing=true;
                    autoFocusManager = new AutoFocusManager(context, mCamera);
                }
            }catch (IOException ex){
            }
        }else{
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }




    /**
     * Removes the frame callback before stopping the preview so that no further frame reaches
     * onPreviewFrame. It keeps the camera open, so a later startPreview can resume without
     * reopening it.
     */
    synchronized public void stopPreivew() {
        if (this.autoFocusManager != null) {
            this.autoFocusManager.stop();
            this.autoFocusManager = null;
        }

        if (this.mCamera != null && this.previewing) {
            this.mCamera.setOneShotPreviewCallback(null);
            this.mCamera.stopPreview();
            previewing = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) {
            return;
        }

        // Camera parameters are changed with the preview stopped, and the preview is restarted
        // with the new holder only if it was running.
        boolean restart = false;
        if (previewing) {
            stopPreivew();
            restart = true;
        }
        // Preview is shown rotated by 90 degrees, so width and height are swapped
        Point previewSize = new Point(height, width);

        Camera.Parameters parameters= mCamera.getParameters();
        Point optimalPreviewSize =CameraConfigurationUtils.findBestPreviewSizeValue(parameters, previewSize);

        CameraConfigurationUtils.setFocus(parameters, true, true, true);

        parameters.setPreviewSize(optimalPreviewSize.x, optimalPreviewSize.y);
        mCamera.setDisplayOrientation(90);
        mCamera.setParameters(parameters);
        if (restart) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a repeated create so startPreview runs once per surface.
        if(!hasSurface){
            hasSurface = true;
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopPreivew();
        if(mCamera!=null){
            // Releasing and nulling the camera makes the next startPreview reopen it, and clearing
            // hasSurface makes that call wait for a new surface.
            mCamera.release();
            mCamera = null;
        }
        hasSurface = false;
    }
}
