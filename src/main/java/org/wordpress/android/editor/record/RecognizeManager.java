/*
 * Drives voice dictation with the iFlytek cloud recognizer and keeps the recording visuals and one
 * registered listener in step with it. A view is handed to initSource, which looks up the three
 * wave views, loads the pulse animation and creates and configures the recognizer; only after that
 * can startOrStopRecognize toggle listening. Recognizer callbacks feed the microphone volume to
 * the sound wave view, parsed text to the listener, and start or reset the animations. The
 * recording flag is shared state: it turns true only when speech begins and is cleared on every
 * stop, error, end-of-speech, init-failure and cancel path.
 */
package org.wordpress.android.editor.record;

import app.stats.core.StatTracker;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import org.wordpress.android.editor.R;
import org.wordpress.android.editor.record.widget.CircleBigWaveView;
import org.wordpress.android.editor.record.widget.CircleSoundWaveView;

/**
 * 控制录音、停止、与界面展示
 */
public class RecognizeManager {

    /**
     * Callbacks to the host: onRecordState follows the visual start and reset, onRecognizeResult
     * gets each parsed text chunk, and logEvent fires once per start request.
     */
    public interface RecognizeListener {
        void onRecordState(boolean isRecording);
        void onRecognizeResult(String result);
        void logEvent();
    }

    private static final String TAG = RecognizeManager.class.getSimpleName();

    private Context mContext;

    //UI 相关
    ImageView mSmallWaveView;
    CircleBigWaveView mBigWaveView;
    CircleSoundWaveView mSoundWaveView;

    //录音相关
    boolean mIsRecording;
    /**
     * Null until initSource runs, and startRecognize dereferences it without a check, so
     * initSource must come first; each initSource call creates a new recognizer.
     */
    SpeechRecognizer mIat;
    Animation mAnimation;
    private RecognizeListener mRecognizeListener;

    private RecognizeManager() {
    }

    /**
     * The single instance is built when this holder class is first loaded, which happens on the
     * first getInstance call.
     */
    static class RecordManagerInstance {
        private static RecognizeManager mInstance = new RecognizeManager();
    }

    public static RecognizeManager getInstance() {
        return RecordManagerInstance.mInstance;
    }

    /**
     * Binds the manager to a layout that holds the three wave views by id; views missing from that
     * layout stay null and are skipped by the animation methods.
     */
    public void initSource(View view) {
        if (view != null) {
            mContext = view.getContext();
            mSmallWaveView = (ImageView) view.findViewById(R.id.record_small_wave_view);
            mBigWaveView = (CircleBigWaveView) view.findViewById(R.id.record_big_wave_view);
            mSoundWaveView = (CircleSoundWaveView) view.findViewById(R.id.record_sound_wave_view);
        }
        // These run even when view is null, using whatever context an earlier call stored.
        initAnim();
        initXFly();
    }

    public void setRecognizeListener(RecognizeListener recognizeListener) {
        mRecognizeListener = recognizeListener;
    }

    /**
     * Toggles dictation from the button, or forces a stop when isForceStop is true.
     */
    public void startOrStopRecognize(boolean isForceStop) {
        log("startOrStopRecognize mIsRecording = " + mIsRecording + " | isForceStop = " + isForceStop);
        if (mIat != null) {
            log("mIat isListening = " + mIat.isListening());
        }
        // Example: isForceStop true with mIsRecording false still takes the stop branch and resets
        // the visuals; only an idle, unforced call starts listening.
        if (!mIsRecording && !isForceStop) {
            startRecognize();
            // Both statistics events and logEvent fire per start request, even when startListening
            // then returns an error.
            StatTracker.recordEvent("write", "BS_WRITE_BY_SOUND");
            //日志
            Answers.getInstance().logCustom(new CustomEvent("BS_WRITE_BY_SOUND"));
            if (mRecognizeListener != null) {
                mRecognizeListener.logEvent();
            }
        } else {
            stopRecognize();
            stopRecognizeAnim();
        }
    }

    /**
     * Reports the flag, not the recognizer's own state, which is only logged; the flag stays false
     * between startListening and the begin-of-speech callback.
     */
    public boolean isRecording() {
        if (mIat != null) {
            log("mIat listener = " + mIat.isListening());
        }
        return mIsRecording;
    }


    final void log(String msg) {
        Log.d(TAG, msg);
    }

     //初始化动画
    private void initAnim() {
        mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.enlarge);
    }

    private void initXFly() {
        mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", "mandarin");
        mIat.setParameter("vad_bos", "10000");
        // 设置静音时间
        mIat.setParameter("vad_eos", "10000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "1");
        // 设置音频保存格式和路径
        mIat.setParameter("audio_format", "wav");
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        // isLast is ignored, so every partial result reaches the listener through printResult.
        @Override
        public void onResult(com.iflytek.cloud.RecognizerResult result, boolean isLast) {
            printResult(result);
        }

        //讯飞语音 音量改变的回调
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // The raw volume goes straight to the wave view, which scales it into a radius.
            mSoundWaveView.setVolume(volume);
        }

        @Override
        public void onError(SpeechError error) {
            showTip(error.getErrorDescription());
            //出错时进行还原动画操作
            log("onError mIsRecording after = false; before = " + mIsRecording + "mIat.isListening() =  " + mIat.isListening());
            // Resets the visuals and clears the flag so the next button press starts again.
            stopRecognizeAnim();
        }

        //手动内部停止说话
        @Override
        public void onEndOfSpeech() {
            showTip(R.string.stop_record_msg);
            log("onEndOfSpeech mIsRecording after = false; before = " + mIsRecording + "mIat.isListening() =  " + mIat.isListening());
            stopRecognizeAnim();
        }

        @Override
        public void onBeginOfSpeech() {
            showTip(R.string.start_record_msg);
            log("onBeginOfSpeech mIsRecording after = true; before = " + mIsRecording + "mIat.isListening() =  " + mIat.isListening());
            // The only place the flag becomes true, so recording counts from detected speech, not
            // from startListening.
            mIsRecording = true;
            startRecognizeAnim();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 初始化Listener。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // Any non-zero init code is treated as failure and returns the UI to its idle state.
            if (code != 0) {
                //初始化失败还原动画状态
                log("onInit mIsRecording after = false; before = " + mIsRecording + "mIat.isListening() =  " + mIat.isListening());
                stopRecognizeAnim();
            }
        }
    };

     //开启对应的动画
    final void startRecognizeAnim() {
        // Each view is null-checked because initSource may not have found it; the listener is told
        // recording is on after the animations start.
        if (mSmallWaveView != null) {
            mSmallWaveView.startAnimation(mAnimation);
        }
        if (mBigWaveView != null) {
            mBigWaveView.start();
        }
        if (mSoundWaveView != null) {
            mSoundWaveView.start();
        }

        if (mRecognizeListener != null) {
            mRecognizeListener.onRecordState(true);
        }
    }

    //关闭对应的动画
    final void stopRecognizeAnim() {
        if (mSmallWaveView != null) {
            mSmallWaveView.clearAnimation();
        }
        if (mBigWaveView != null) {
            mBigWaveView.stop();
        }
        if (mSoundWaveView != null) {
            mSoundWaveView.stop();
        }

        // Cleared here as well, so error and end-of-speech paths leave the manager ready to start
        // again.
        mIsRecording = false;

        if (mRecognizeListener != null) {
            mRecognizeListener.onRecordState(false);
        }
    }

    //开始语音转换
    private void startRecognize() {
        // A non-zero return means listening did not start; the tip shows that code and the visuals
        // are reset.
        int ret = mIat.startListening(mRecognizerListener);
        if (ret != 0) {
            showTip("听写失败,错误码：" + ret);
            log("startRecognize mIsRecording = " + mIsRecording + "mIat.isListening() =  " + mIat.isListening());
            stopRecognizeAnim();
        }
    }

     //结束语音转换
    private void stopRecognize() {
        if (mIat != null) {
            mIat.stopListening();
        }

        // Unlike stopRecognizeAnim this neither resets views nor notifies the listener, so
        // startOrStopRecognize calls both.
        mIsRecording = false;
    }

    //取消语音转换
    public void cancelRecognize() {
        // Cancels and destroys the recognizer, then reports the stopped state without clearing the
        // animations.
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
        }
        mIsRecording = false;

        if (mRecognizeListener != null) {
            mRecognizeListener.onRecordState(false);
        }
    }

    final void printResult(com.iflytek.cloud.RecognizerResult results) {
        // Converts the recognizer's JSON result string into plain text before handing it on.
        final String text = org.wordpress.android.editor.JsonParser.parseIatResult(results.getResultString());
        log("printResult text = " + text);
        if (mRecognizeListener != null) {
            mRecognizeListener.onRecognizeResult(text);
        }
    }

    //显示提示语
    private void showTip(int resId) {
        // Resolves the string resource with the context from initSource.
        showTip(mContext.getResources().getString(resId));
    }

    //显示提示语
    private void showTip(final String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }
}
