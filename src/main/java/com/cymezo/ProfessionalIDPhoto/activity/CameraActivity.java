/*
 * Takes or picks a photo, checks that it shows exactly one face under acceptable conditions, then
 * uploads it as JSON and opens the preview. Camera bytes from takePic or a gallery file from
 * onActivityResult go to processPhotoBytes, which decodes and resizes off the main thread, saves
 * the bitmap to a file and passes it to detectFace. One face leads to checkEnvironment, which
 * either reads the saved file back and uploads it or hands the file to EnvironmentVerifyActivity.
 * All decoding and FaceModule calls share one single-thread executor, every Rx subscription goes
 * into compositeDisposable, and photoFileName carries the saved file between stages. The progress
 * dialog shown at the start has to be dismissed on every exit path.
 */
package com.cymezo.ProfessionalIDPhoto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.fastjson.JSON;
import com.idphoto.FaceModule;
import com.cymezo.ProfessionalIDPhoto.R;
import com.cymezo.ProfessionalIDPhoto.camera.CameraCallback;
import com.cymezo.ProfessionalIDPhoto.camera.CameraView;
import com.cymezo.ProfessionalIDPhoto.config.AppConfig;
import com.cymezo.ProfessionalIDPhoto.domain.Spec;
import com.cymezo.ProfessionalIDPhoto.domain.bean.UploadResultBean;
import com.cymezo.ProfessionalIDPhoto.network.ApiClient;
import com.cymezo.ProfessionalIDPhoto.network.ApiService;
import com.cymezo.ProfessionalIDPhoto.util.FileUtils;
import com.cymezo.ProfessionalIDPhoto.util.Logger;
import com.cymezo.ProfessionalIDPhoto.view.CustomToast;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CameraActivity extends AppCompatActivity {

    private CameraView cameraView;
    private Spec spec;
    private ProgressDialog progressDialog;
    private static final int PICK_IMAGE_REQUEST_CODE = 1030;
    private boolean isStarted;
    /**
     * This one thread runs decoding, resizing and every FaceModule call, so calls on faceHandle
     * never overlap and the LQ_Uninit queued in onDestroy waits behind them.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Result of LQ_Init. processPhotoBytes treats 0 as unusable and stops with an error.
     */
    private long faceHandle;
    private FaceModule faceModule;

    //取消网络请求和RxJava 的Disposable
    private CompositeDisposable compositeDisposable;

    //网络请求
    Call<UploadResultBean> uploadCall;
    /**
     * Name returned by FileUtils.saveBitmap, read back relative to AppConfig.FILE_PATH.
     * detectFace, checkEnvironment and the verify screen all use it, and each new photo overwrites
     * it.
     */
    String photoFileName;


    @Override    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupFullscreen();
        setContentView(R.layout.activity_camera);
        readSpec();
        setupProgressDialog();
        setupToolbar();
        setupCameraView();

        compositeDisposable = new CompositeDisposable();

        faceModule = new FaceModule();

        // Runs on the main thread before any executor task can use the handle.
        faceHandle = faceModule.LQ_Init(this);

    }

    @Override

    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps Rx callbacks from reaching the destroyed activity. Unlike clear(), it
        // also makes the container refuse later subscriptions.
        compositeDisposable.dispose();
        if (uploadCall != null) uploadCall.cancel();
        if (faceModule != null) {
            // Freed on the executor, after any face work still running there.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    faceModule.LQ_Uninit(faceHandle);
                }
            });
        }
        // shutdown still runs the already queued LQ_Uninit task but accepts no new work.
        executor.shutdown();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("onStart");
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("onStop");
        isStarted = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause sets isStarted to false and releases the camera, while onStart sets it back to
        // true. So the preview is refreshed here only when a pause is followed by a resume without
        // onStart in between.
        if (!isStarted) {
            Logger.debug("refreshCamera");
            cameraView.refresh();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("onPause");
        isStarted = false;
        cameraView.release();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen, and the item is still passed on to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }
    private void setupCameraView() {
        FrameLayout frameLayout = findViewById(R.id.camera_frame_layout);
        cameraView = new CameraView(this);
        frameLayout.addView(cameraView);
        ImageView eyeLine = findViewById(R.id.camera_eye_line);
        ImageView eyeLineWithoutCircle = findViewById(R.id.camera_eye_line_without_circle);
        //按4:3计算预览区域高度
        int previewHeight = (int) (getWindowManager().getDefaultDisplay().getWidth() * (4.0 / 3));
        //眼睛线的位置
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) eyeLine.getLayoutParams();
        // Assumes a 4:3 preview across the full screen width. A 1080 px display gives 1440 px of
        // preview height, a top margin of 806 px here and 475 px for the line without circle (the
        // casts truncate).
        marginLayoutParams.setMargins(0, (int) (previewHeight * 0.56), 0, 0);
        eyeLine.setLayoutParams(marginLayoutParams);

        ViewGroup.MarginLayoutParams marginLayoutParams1 = (ViewGroup.MarginLayoutParams) eyeLineWithoutCircle.getLayoutParams();
        marginLayoutParams1.setMargins(0, (int) (previewHeight * 0.33), 0, 0);
        eyeLineWithoutCircle.setLayoutParams(marginLayoutParams1);
    }
    private void readSpec() {
        // Needed later: uploadPhoto and the next screens read spec, so a missing "spec" extra
        // leaves it null and fails there.
        spec = (Spec) getIntent().getSerializableExtra("spec");
    }
    private void setupFullscreen() {
        // requestWindowFeature must run before setContentView, which is why onCreate calls
        // setupFullscreen first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.dialog_title_local));
        progressDialog.setMessage(getString(R.string.camera_activity_line_to_deal));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // The dialog is not cancelable, so Back is the only exit. It also abandons the
                // collected subscriptions (the container stays usable for the next photo) and the
                // upload if it was enqueued. Returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissProgressDialog();
                    if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
                        compositeDisposable.clear();
                    }
                    if (uploadCall != null && uploadCall.isExecuted()) uploadCall.cancel();
                }
                return false;
            }
        });
    }
    public void turnCamera(View view) {
        cameraView.switchCamera();
    }
    public void useGallery(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // If no app handles the pick intent, only a debug message is logged. The progress dialog
        // is not shown on this path.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
        } else {
            Logger.debug(getString(R.string.actiity_camera_use_gallery));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is shown before any check, so every branch that does not reach
        // processPhotoBytes dismisses it itself.
        progressDialog.show();
        if (resultCode == RESULT_OK) {
            if (data == null) {
                progressDialog.dismiss();
                return;
            }
            if (requestCode != PICK_IMAGE_REQUEST_CODE) {
                progressDialog.dismiss();
            } else {
                Uri imageUri = data.getData();
                String picturePath = FileUtils.getPath(imageUri, this);
                if (TextUtils.isEmpty(picturePath)) {
                    Logger.show(getString(R.string.not_find_picture_path));
                    progressDialog.dismiss();
                } else {
                    File file = new File(picturePath);
                    // The limit is 10 × 1024 × 1024 = 10485760 bytes. A file that cannot be found
                    // reports length 0, passes this check and goes on to readBytes.
                    if (file.length() > 10 * 1024 * 1024) {
                        Logger.show(getString(R.string.camera_activity_too_large_photo));
                        progressDialog.dismiss();
                    } else {
                        Logger.debug("file1: " + file.length());

                        // Source 1 marks a gallery image, so resizeBitmap applies no camera
                        // rotation.
                        processPhotoBytes(FileUtils.readBytes(file.getAbsolutePath()), 1);
                    }
                }
            }
        } else {
            progressDialog.dismiss();
        }
    }

    public void takePic(View view) {
        progressDialog.show();
        // Source 0 marks a camera shot, which resizeBitmap rotates by the camera view's current
        // degree.
        cameraView.takePicture(new CameraCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera) {
                processPhotoBytes(bytes, 0);
            }
            @Override
            public void onFailed() {
                dismissProgressDialog();
                showError("图片制作失败，请稍后再试");
            }
        });
    }
    private void processPhotoBytes(final byte[] bytes, final int source) {

        // No face module, or a picked file that could not be read.
        if (faceHandle == 0 || bytes == null) {
            dismissProgressDialog();
            showError("异常错误，请稍后再试");
            return;
        }
        // Decoding and resizing run on the executor. Saving the file and starting face detection
        // run on the main thread through observeOn. Each subscription joins compositeDisposable,
        // so Back can clear it and onDestroy can dispose it.
        Observable.just(bytes).flatMap(new Function<byte[], ObservableSource<Bitmap>>() {
            @Override
            public ObservableSource<Bitmap> apply(byte[] bytes) throws Exception {
                return Observable.just(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        }).map(new Function<Bitmap, Bitmap>() {
            @Override
            public Bitmap apply(Bitmap bitmap) throws Exception {
                // The longer side is capped at 2000 px, with the rotation chosen by source.
                return resizeBitmap(bitmap, 2000, source);
            }
        }).subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        onBitmapReady(bitmap);
                    }

                    public void onBitmapReady(Bitmap bitmap) {
                        // The saved file, not this bitmap, is what gets uploaded, because
                        // detectFace recycles the bitmap.
                        photoFileName = FileUtils.saveBitmap(CameraActivity.this, bitmap);
                        if (bitmap != null) {
                            detectFace(bitmap);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // E.g. bytes that do not decode into a bitmap.
                        dismissProgressDialog();
                        showError("制作图片失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    private void detectFace(final Bitmap bitmap) {
        Observable.just(bitmap).map(new Function<Bitmap, Integer>() {
            @Override
            public Integer apply(Bitmap bitmap) throws Exception {

                return faceModule.LQ_GetFaceNumber(faceHandle, bitmap);
            }

        }).subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        handleFaceCount(integer);
                    }

                    public void handleFaceCount(Integer integer) {
                        // Recycled first on every outcome, so nothing after this point may draw or
                        // read the bitmap.
                        bitmap.recycle();
                        // Only exactly one face continues. A count of 0, or of 2 and more,
                        // refreshes the camera, deletes the saved file and shows a toast.
                        if (integer == 0 || integer > 1) {
                            cameraView.refresh();
                            FileUtils.deleteFile(CameraActivity.this, photoFileName);
                            dismissProgressDialog();
                            CustomToast.makeText(CameraActivity.this,
                                    Html.fromHtml("<font color='#fd9620'>"+"没有检测到人脸或检测到多张人脸"+"</font>"),
                                    "请重新拍照",Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            checkEnvironment();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug("人脸检测失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });


    }
    private void checkEnvironment() {
        // Emits one value and never completes. LQ_GetEnvironment runs on the executor, after the
        // face-count call that was queued before it.
        Observable.create(new ObservableOnSubscribe<int[]>() {
            @Override
            public void subscribe(ObservableEmitter<int[]> e) throws Exception {
                e.onNext(faceModule.LQ_GetEnvironment(faceHandle));
            }
        }).subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<int[]>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(int[] ints) {
                        handleEnvironment(ints);
                    }

                    public void handleEnvironment(int[] ints) {
                        if (isEnvironmentValid(ints)) {


                            // The photo is read back from the file saved in processPhotoBytes. If
                            // that read fails, the attempt is reset the same way as a failed
                            // check.
                            byte[] bytes = FileUtils.readBytes(AppConfig.FILE_PATH + File.separator + photoFileName);
                            if (bytes != null) {
                                uploadPhoto(bytes);
                            } else {
                                cameraView.refresh();
                                FileUtils.deleteFile(CameraActivity.this, photoFileName);
                                dismissProgressDialog();
                            }
                        } else {
                            dismissProgressDialog();
                            // On a failed check the saved file is kept, because its name goes to
                            // EnvironmentVerifyActivity together with the raw values.
                            openEnvironmentVerify(photoFileName, ints);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception from LQ_GetEnvironment refreshes the camera, deletes the
                        // saved file and closes the dialog.
                        cameraView.refresh();
                        FileUtils.deleteFile(CameraActivity.this, photoFileName);
                        dismissProgressDialog();
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }
    //每一项环境检测值都须低于各自的阈值
    private boolean isEnvironmentValid(int[] environment) {
        // Reads indices 0 to 6, so the array needs at least seven entries. Every comparison is
        // strict: 30 at index 0 already fails, while {29, 39, 34, 19, 59, 59, 100} passes.
        return environment[0] < 30
                && environment[1] < 40
                && environment[2] < 35
                && environment[3] < 20
                && environment[4] < 60
                && environment[5] < 60
                && environment[6] < 101;
    }

    /**
     * 拍照完成后调用这个方法把回调返回的图片数据上传到服务器
     */
    private void uploadPhoto(byte bytes[]) {

        // Empty content is rejected before any encoding or request is built. checkEnvironment only
        // calls this with a non-null array.
        if(bytes.length == 0){
            dismissProgressDialog();
            showError("异常错误，请稍后再试");
            return;
        }
        //把图片转换成 Base64
        String encodeImage = Base64.encodeToString(   bytes, Base64.DEFAULT);
        Logger.debug("文件大小1： " + bytes.length);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, Object> uploadMap = new HashMap<>();
        // spec must be non-null here, or this line throws NullPointerException.
        uploadMap.put("spec_id", spec.getSpec_id());
        // Base64.DEFAULT wraps the encoded text into lines, so the file field contains newline
        // characters.
        uploadMap.put("file", encodeImage);
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo;
        // Stays 1 if the package lookup throws. It is sent as a string, e.g. "12".
        int version = 1;
        try {
            packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            version = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        uploadMap.put("version_number", "" + version);
        String jsonString = JSON.toJSONString(uploadMap);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        // Kept in a field so onDestroy and Back on the progress dialog can cancel it.
        uploadCall = apiService.upload(body);
        // On Android, Retrofit delivers these callbacks on the main thread, so the dialog and
        // camera view can be touched here.
        uploadCall.enqueue(new Callback<UploadResultBean>() {
            @Override
            public void onResponse(@NonNull Call<UploadResultBean> call, @NonNull Response<UploadResultBean> response) {

                dismissProgressDialog();
                Logger.debug(response.message());
                // Retrofit leaves body() null for non-2xx responses and empty bodies, and both
                // count as an upload failure.
                if (response.body() == null) {
                    showErrorResource(R.string.id_photo_upload_fail);

                } else {
                    handleUploadResult(response.body());

                }

            }

            @Override
            public void onFailure(@NonNull Call<UploadResultBean> call, @NonNull Throwable t) {
                dismissProgressDialog();
                showErrorResource(R.string.id_photo_upload_fail);
            }
        });
    }

    private void openEnvironmentVerify(String photoFileName, int[] ints) {
        Intent intent = new Intent(this, EnvironmentVerifyActivity.class);
        intent.putExtra("spec", spec);
        intent.putExtra("fileName", photoFileName);
        intent.putExtra("results", ints);
        startActivity(intent);
    }
    private boolean isActivityAlive(Context context) {
        // Casts its argument to Activity; it is only called with this.
        return (!((Activity) context).isFinishing());
    }
    private void dismissProgressDialog() {
        // Skipped once the activity is finishing.
        if (isActivityAlive(this)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

            }
        }
    }
    private void handleUploadResult(UploadResultBean bean) {
        // The dialog is already closed by onResponse. A body without a result refreshes the camera
        // and shows the fail tip. Otherwise the result and spec go to PreviewActivity.
        if (bean.getResult() == null) {
            dismissProgressDialog();
            showErrorResource(R.string.id_photo_fail_tip);
        } else {
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("result", bean.getResult());
            intent.putExtra("spec", spec);
            startActivity(intent);
        }
    }
    private void showErrorResource(int message) {
        // Both error helpers restart the preview so another photo can be taken, then show the
        // message through Logger.show.
        cameraView.refresh();
        Logger.show(getString(message));
    }
    private void showError(String message) {
        cameraView.refresh();
        Logger.show(message);
    }
    private Bitmap resizeBitmap(Bitmap bitmap, int maxSize, int source) {
        Matrix matrix = new Matrix();
        // Only camera bytes (source 0) are rotated, by the camera view's current degree. Gallery
        // images keep their stored orientation.
        if (source == 0) {
            matrix.postRotate(cameraView.getDegree());
        }
        // 得到图片的宽，高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = 1;
        float scaleHeight = 1;
        int newWidth = width;
        int newHeight = height;
        // The aspect ratio is kept by capping the longer side at maxSize with integer division.
        // 4000×3000 becomes 2000×1500 (scale 0.5 both ways), 3000×4000 becomes 1500×2000, and
        // 1600×1200 keeps scale 1.
        if (newWidth > maxSize || newHeight > maxSize) {

            // 缩放图片动作
            if (newHeight > newWidth) {
                newWidth = maxSize * newWidth / newHeight;
                newHeight = maxSize;
            } else {
                newHeight = maxSize * newHeight / newWidth;
                newWidth = maxSize;
            }
            scaleWidth = ((float) newWidth) / width;
            scaleHeight = ((float) newHeight) / height;
        }
        matrix.postScale(scaleWidth, scaleHeight);
        // Rotation and then scaling are applied to the whole source in one filtered pass,
        // producing the bitmap passed on to onNext.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
