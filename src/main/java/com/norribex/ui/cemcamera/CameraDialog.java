/*
 * Keeps the camera, the preview surface and the photo in step through flags. startPreview runs
 * only with an open camera, a ready surface and no photo, and the surface callbacks, checkCamera
 * and the retake button all go through it. The picture callback saves the photo to a file and
 * swaps the preview for it. publish then needs that file and a finished reading from
 * setMeasureData and setStop. The bound views exist only after onCreate, so setMeasureData and
 * setEmptyData need the dialog to have been shown once.
 */
package com.norribex.ui.cemcamera;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norribex.bean.NoteContentDetailBean;
import com.norribex.dt_96_english.R;
import com.norribex.fragment.MeasureFragment;
import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.myview.AqiView;
import com.norribex.util.BitmapUtil;
import com.norribex.util.LogUtil;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;
import com.norribex.util.event.LeftBean;
import com.norribex.util.event.RxBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景测量: a full-screen camera (the old android.hardware.Camera API) with the running reading
 * laid over the preview. The photo button takes a picture, cancel returns to the preview, and
 * publish uploads the photo with the finished reading as a scene. The camera is opened when the
 * dialog shows (or by checkCamera when it is reused) and released when it is dismissed.
 */
public class CameraDialog extends Dialog implements SurfaceHolder.Callback {

    @BindView(R.id.camera_surfaceview)
    SurfaceView mSurfaceView;
    @BindView(R.id.camera_photo)
    ImageView mCameraPhoto;
    @BindView(R.id.camera_bottom_rl)
    RelativeLayout mBottom;
    @BindView(R.id.camera_cancel)
    TextView mCameraCancel;
    @BindView(R.id.camera_complete)
    TextView mCameraComplete;
    @BindView(R.id.camera_location_tv)
    TextView location;
    @BindView(R.id.camera_time_tv)
    TextView time;
    @BindView(R.id.camera__humidity_tv)
    TextView humidity;
    @BindView(R.id.camera__temperature_tv)
    TextView temperature;
    @BindView(R.id.camera_aqi_tv)
    TextView aqi;
    @BindView(R.id.camera_aqi_imv_icon)
    AqiView aqiView;
    @BindView(R.id.camera__pm2_tv)
    TextView pm2_5;
    @BindView(R.id.camera__pm1_tv)
    TextView pm10;
    @BindView(R.id.camera_preview_imv)
    ImageView mPreviewImv;
    @BindView(R.id.camera_text_imv)
    ImageView textButton;
    @BindView(R.id.camera_top_rl)
    RelativeLayout mTop;
    @BindView(R.id.camera_top_cancel)
    TextView mTopCancel;
    @BindView(R.id.camera_top_publish)
    TextView mTopPublish;

    private Context context;
    private MeasureFragment fragment;
    private ToastUtil mToast;

    private Camera mCamera;
    /** Clockwise degrees that turn the camera's picture upright on the screen. */
    private int cameraRotation = 90;
    /** Set while the preview surface exists (surfaceCreated/surfaceChanged until surfaceDestroyed). */
    private boolean surfaceReady = false;
    /**
     * True between a successful startPreview and either stopPreview or a taken picture; it keeps
     * the preview from starting twice and keeps takePicture and autoFocus from running without a
     * preview.
     */
    private boolean previewing = false;
    /**
     * Set from takePicture until its callback or a release, so a second tap cannot start a capture
     * while one is running.
     */
    private boolean taking = false;

    /** The file of the photo taken, or null while the live preview shows. */
    private String photoPath;
    private Bitmap photoBitmap;
    /** The last reading shown; published once the run has ended (setStop). */
    private NoteContentDetailBean measureBean;
    /**
     * Set by setStop; publish refuses until it is true.
     */
    private boolean stop = false;
    private String address;
    /**
     * Toggled by the text button; setEmptyData turns the panel back on.
     */
    private boolean overlayShown = true;

    public CameraDialog(Context context, MeasureFragment fragment) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.fragment = fragment;
        mToast = new ToastUtil(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_layout);
        ButterKnife.bind(this);
        // The surface callbacks set surfaceReady and start or stop the preview.
        mSurfaceView.getHolder().addCallback(this);
        // setlocation may come before the first show, when the views did not exist yet.
        if (ToolUtil.checkString(address)) {
            location.setText(address);
        }
        showPhoto(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart comes with each show, so a dialog shown again reopens the camera that onStop
        // released.
        checkCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing on every dismiss frees the camera for other users; a photo taken before stays
        // until the next checkCamera drops it.
        releaseCamera();
    }

    /**
     * Opens the camera again (after a dismiss released it) and starts the preview once the
     * surface is there.
     */
    public void checkCamera() {
        if (mCamera == null) {
            // Released by the last dismiss: a photo left from then is dropped for the live preview.
            deletePhoto();
            showPhoto(false);
            openCamera();
        }
        // While a photo is on screen the preview stays off; the retake button starts it again.
        if (photoPath == null) {
            startPreview();
        }
    }

    private void openCamera() {
        // The back camera, with its mounting angle for the display and the saved photo.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                cameraRotation = info.orientation;
                break;
            }
        }
        // Camera.open() gives null when there is no back camera.
        mCamera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        if (mCamera == null) {
            mToast.showTextShort(context.getResources().getString(R.string.cameraDialog_open_error));
            return;
        }
        mCamera.setDisplayOrientation(cameraRotation);
        // A newly opened camera is not previewing, so the flag is reset to let startPreview run.
        previewing = false;
    }

    private void startPreview() {
        // Returns quietly until all three conditions hold; whichever arrives last, the opened
        // camera or the created surface, starts the preview.
        if (mCamera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
            previewing = true;
        } catch (IOException e) {
            // A failure is only logged and leaves previewing false, so a later surface change or
            // retake can try again.
            LogUtil.e("CameraDialog", "start preview failed: " + e.getMessage());
        }
    }

    private void stopPreview() {
        if (mCamera != null && previewing) {
            mCamera.stopPreview();
        }
        // Cleared even without a camera, so the flag never outlives the preview.
        previewing = false;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Reset because a capture cut short by release never calls back.
        taking = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // Only when no photo is shown, so a surface recreated behind a taken photo does not
        // restart the preview.
        if (photoPath == null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        // A new size needs the preview restarted on the surface.
        stopPreview();
        if (photoPath == null) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The preview is stopped before the surface it draws into goes away.
        stopPreview();
    }

    @OnClick({R.id.camera_surfaceview, R.id.camera_photo, R.id.camera_cancel, R.id.camera_complete,
            R.id.camera_text_imv, R.id.camera_top_cancel, R.id.camera_top_publish})
    public void onCameraClick(View view) {
        switch (view.getId()) {
            case R.id.camera_surfaceview:  //对焦
                if (mCamera != null && previewing) {
                    // With a null callback focusing runs, but its result is ignored.
                    mCamera.autoFocus(null);
                }
                break;
            case R.id.camera_photo:  //拍照
                takePhoto();
                break;
            case R.id.camera_cancel:  //重拍
                // Deletes the photo file and bitmap, brings back the live view and restarts the
                // preview that the capture stopped.
                deletePhoto();
                showPhoto(false);
                startPreview();
                break;
            case R.id.camera_complete:
            case R.id.camera_top_publish:  //发布
                publish();
                break;
            case R.id.camera_text_imv:  //显示或隐藏测量数据
                overlayShown = !overlayShown;
                setOverlayVisible(overlayShown);
                break;
            case R.id.camera_top_cancel:
                // dismiss leads to onStop, which releases the camera.
                dismiss();
                break;
        }
    }

    private void takePhoto() {
        if (mCamera == null || !previewing || taking) {
            return;
        }
        taking = true;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Both flags are cleared before saving, so a failed save can restart the preview
                // through startPreview.
                taking = false;
                // The camera stops its preview to take the picture.
                previewing = false;
                savePhoto(data);
            }
        });
    }

    /**
     * Writes the JPEG upright to the scene file and shows it instead of the preview.
     */
    private void savePhoto(byte[] data) {
        // A picture arriving after the dialog closed is not saved.
        if (!isShowing()) {
            return;
        }
        // Always the same file, so each photo overwrites the last one.
        String path = BitmapUtil.getRealFilePath(context, "DT_96/scene", "scene.jpg");
        Bitmap bitmap = decodeUpright(data);
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else if (data != null) {
                // Not decodable here: the camera's bytes are kept as they came.
                out.write(data);
            }
        } catch (IOException e) {
            LogUtil.e("CameraDialog", "save photo failed: " + e.getMessage());
            mToast.showTextShort(context.getResources().getString(R.string.cameraDialog_photo_error));
            // On a write failure no photo is set, and the live preview restarts.
            startPreview();
            return;
        }
        photoPath = path;
        photoBitmap = bitmap;
        // When only raw bytes were kept, the bitmap is null and the photo view stays blank while
        // the file still holds the picture.
        mPreviewImv.setImageBitmap(bitmap);
        showPhoto(true);
    }

    private Bitmap decodeUpright(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // Scaled down to at most about 1600 pixels a side, which is plenty for a scene.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size and allocates no pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // The sample doubles while the next halving would still leave a side of 1600 or more. For
        // 4000x3000, sample 2 passes the check (4000/2 = 2000 ≥ 1600) and sample 4 does not (1000
        // and 750), so the picture decodes at 2000x1500.
        while (options.outWidth / (sample * 2) >= 1600 || options.outHeight / (sample * 2) >= 1600) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // A multiple of 360, such as a camera reporting 0, needs no turn.
        if (bitmap == null || cameraRotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(cameraRotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private void deletePhoto() {
        if (photoPath != null) {
            // The result of delete is ignored; photoPath is cleared either way.
            new File(photoPath).delete();
            photoPath = null;
        }
        mPreviewImv.setImageBitmap(null);
        if (photoBitmap != null) {
            // Recycled because mPreviewImv no longer shows it.
            photoBitmap.recycle();
            photoBitmap = null;
        }
    }

    /**
     * true: the taken photo with its top bar (cancel, publish) and bottom cancel / complete;
     * false: the live preview with the photo button.
     */
    private void showPhoto(boolean photo) {
        mPreviewImv.setVisibility(photo ? View.VISIBLE : View.GONE);
        mSurfaceView.setVisibility(photo ? View.INVISIBLE : View.VISIBLE);
        mTop.setVisibility(photo ? View.VISIBLE : View.GONE);
        mCameraPhoto.setVisibility(photo ? View.GONE : View.VISIBLE);
        mCameraCancel.setVisibility(photo ? View.VISIBLE : View.GONE);
        mCameraComplete.setVisibility(photo ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the reading's panel (the one holding the location and the values). */
    private void setOverlayVisible(boolean visible) {
        findViewById(R.id.camera_reading_rl).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void publish() {
        if (photoPath == null) {
            mToast.showTextShort(context.getResources().getString(R.string.cameraDialog_no_photo));
            return;
        }
        // Needs both the run ended by setStop(true) and a kept reading.
        if (!stop || measureBean == null) {
            mToast.showTextShort(context.getResources().getString(R.string.cameraDialog_no_data));
            return;
        }
        String userId = measureBean.getUser_id();
        // The signed-in user takes precedence over the reading's own user id.
        if (GlobleUserInfo.getInstance().getBean() != null) {
            userId = GlobleUserInfo.getInstance().getBean().getUser_id();
        }
        // An address from setlocation wins over the reading's own address.
        String position = ToolUtil.checkString(address) ? address : measureBean.getAddress();
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);
            object.put("time_created", measureBean.getTime_created());
            object.put("tz", TimeZone.getDefault().getID());
            object.put("pm2.5", measureBean.getPm2p5());
            object.put("pm10", measureBean.getPm10());
            object.put("temperature", measureBean.getTemperature());
            object.put("t_unit", measureBean.getT_unit());
            object.put("humidity", measureBean.getHumidity());
            object.put("aqi", measureBean.getAqi());
            // With no address known, the position sent is one space rather than null.
            object.put("position", position == null ? " " : position);
        } catch (JSONException e) {
            LogUtil.e("CameraDialog", "scene json: " + e.getMessage());
            return;
        }
        // Shows a loading dialog and toasts failures; on success it tells other screens through
        // RxBus with LeftBean("publish") and closes the dialog.
        ProgressSubscriber<String> subscriber = new ProgressSubscriber<String>(context, true, mToast) {
            @Override
            public void onNext(String s) {
                LogUtil.e("CameraDialog", "scene published: " + s);
                RxBus.getDefault().post(new LeftBean("publish"));
                dismiss();
            }
        };
        // fragment is the lifecycle provider, so the upload's result is dropped once the
        // fragment's lifecycle ends.
        AppClient.getInstance().publishScene(fragment, subscriber, userId, photoPath, object.toString());
    }

    /**
     * Shows a frame of the scene run on the overlay and keeps it; the frame after setStop(true)
     * is the finished reading that publish sends.
     */
    public void setMeasureData(NoteContentDetailBean bean) {
        measureBean = bean;
        // time_created is in seconds and is multiplied by 1000 for the formatter, so 60 becomes
        // 60000 ms; 0 keeps the previous time.
        if (bean.getTime_created() > 0) {
            time.setText(ToolUtil.getCurrentTime(bean.getTime_created() * 1000));
        }
        // The percent sign is appended after the formatted humidity string.
        humidity.setText(context.getResources().getString(R.string.measureFragment_humity, String.valueOf(bean.getHumidity())) + "%");
        temperature.setText(context.getResources().getString(R.string.measureFragment_temp, String.valueOf(bean.getTemperature())));
        aqi.setText(String.valueOf(bean.getAqi()));
        aqiView.setAqi(bean.getAqi());
        pm2_5.setText(String.valueOf(bean.getPm2p5()));
        pm10.setText(String.valueOf(bean.getPm10()));
        // The reading's address is shown only while setlocation has given no address.
        if (!ToolUtil.checkString(address) && ToolUtil.checkString(bean.getAddress())) {
            location.setText(bean.getAddress());
        }
    }

    /**
     * true once the device sent the last frame of the run (status 207).
     */
    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public void setlocation(String address) {
        this.address = address;
        // Before onCreate the view is null; onCreate shows the stored address then.
        if (location != null) {
            location.setText(address);
        }
    }

    /**
     * Clears the overlay, the kept reading and the photo, ready for the next scene run.
     */
    public void setEmptyData() {
        measureBean = null;
        stop = false;
        address = null;
        // Back to the layout's empty reading.
        location.setText("");
        time.setText("");
        humidity.setText(R.string.layoutCommon_humidity_none);
        temperature.setText(R.string.layoutCommon_temperature_none);
        aqi.setText(R.string.layoutCommon_zero);
        aqiView.setAqi(0);
        pm2_5.setText(R.string.layoutCommon_zero);
        pm10.setText(R.string.layoutCommon_zero);
        // Removing the photo file makes checkCamera start the preview and makes publish refuse
        // until a new photo is taken.
        deletePhoto();
        showPhoto(false);
        overlayShown = true;
        setOverlayVisible(true);
    }
}
