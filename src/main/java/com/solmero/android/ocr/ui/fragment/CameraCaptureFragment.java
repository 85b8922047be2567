/*
 * Full-screen ID card capture step: a camera preview from the camerafragment library sits under a
 * card-shaped mask and a prompt chosen for the front or back side. newInstance stores the side in
 * the arguments, onCreate reads it, onCreateView picks the mask and prompt, and onActivityCreated
 * adds the preview as a child fragment. The capture button stores a photo under the cache
 * directory and passes the raw bytes to the host's capture listener; the cancel button calls the
 * cancel listener. Either event is dropped while its listener is unset.
 */
package com.solmero.android.ocr.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.ocr.card.R;
import com.solmero.android.ocr.ui.widget.VerticalTextView;
import com.github.florent37.camerafragment.CameraFragment;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

@Instrumented
public class CameraCaptureFragment extends Fragment implements View.OnClickListener, CameraFragmentResultListener {

    /**
     * Argument key for the side shown: 0 for the front, 1 for the back.
     */
    private static final String EXTRA_SCAN_UI_TYPE = "extra_scan_ui_type";

    private ImageButton captureButton;
    private Button cancelButton;
    private ImageView maskView;
    private TextView promptView;

    private CameraFragment cameraFragment;

    private OnImageCapturedListener imageCapturedListener;
    private OnCancelListener cancelListener;
    // 0: front side, 1: back side
    private int uiType;

    public interface OnImageCapturedListener {
        void onImageCaptured(byte[] imageData);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public static CameraCaptureFragment newInstance(boolean isFront) {
        CameraCaptureFragment fragment = new CameraCaptureFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_SCAN_UI_TYPE, isFront ? 0 : 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key falls back to 0, the front side.
        uiType = getArguments().getInt(EXTRA_SCAN_UI_TYPE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.drocr_fragment_idcard_scan, container, false);

        captureButton = (ImageButton) root.findViewById(R.id.ibCapture);
        captureButton.setOnClickListener(this);

        cancelButton = (Button) root.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        maskView = (ImageView) root.findViewById(R.id.ivMask);
        // uiType 0 selects the minimum2 skeleton and the front hint; any other value selects
        // minimum1 and the back hint.
        maskView.setImageResource(uiType == 0 ? R.drawable.drocr_idcard_shade_skeleton_minimum2 : R.drawable.drocr_idcard_shade_skeleton_minimum1);

        promptView = (VerticalTextView) root.findViewById(R.id.tvPrompt);
        promptView.setText(uiType == 0 ? R.string.drocr_idcard_scan_hint_front : R.string.drocr_idcard_scan_hint_back);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rear camera, photo only, highest quality. Video recording is never requested, which is
        // why onVideoRecorded does nothing.
        Configuration configuration = new Configuration.Builder()
                .setCamera(Configuration.CAMERA_FACE_REAR)
                .setMediaAction(Configuration.MEDIA_ACTION_PHOTO)
                .setMediaQuality(Configuration.MEDIA_QUALITY_HIGHEST)
                .build();

        cameraFragment = CameraFragment.newInstance(configuration);
        // commitAllowingStateLoss lets the transaction run even after the host's state has been
        // saved, accepting that it may be lost if the activity is later restored.
        getChildFragmentManager().beginTransaction().replace(R.id.ftCamera, cameraFragment, "cameraPreview").commitAllowingStateLoss();
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v == captureButton) {
            // The photo directory is created on first use so the library has somewhere to write.
            File file = new File(getActivity().getCacheDir(), "photo_cache_dir");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The current time in milliseconds names the file, so captures made at different
            // moments do not overwrite each other.
            String photoName = String.valueOf(System.currentTimeMillis());
            cameraFragment.takePhotoOrCaptureVideo(this, file.getAbsolutePath(), photoName);
        } else if (v == cancelButton) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
    }

    @Override
    public void onPhotoTaken(byte[] bytes, String filePath) {
        if (imageCapturedListener != null) {
            imageCapturedListener.onImageCaptured(bytes);
        }
    }

    @Override
    public void onVideoRecorded(String filePath) {
    }

    public void setOnImageCapturedListener(OnImageCapturedListener imageCapturedListener) {
        this.imageCapturedListener = imageCapturedListener;
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each lifecycle override passes the event on to the GrowingIO VdsAgent for analytics
        // tracking.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
