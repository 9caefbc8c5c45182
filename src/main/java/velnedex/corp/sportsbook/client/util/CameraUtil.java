/*
 * Lets the user pick an image, either a new camera photo or an existing one from a content picker,
 * after asking for camera and storage permissions. When permissions are missing, showCamera
 * requests them and the host must forward onRequestPermissionsResult, which reports back through
 * Listener.onCameraPermissionGranted so showCamera can be called again. openCamera starts a
 * chooser, and the host must forward its result to onActivityResult, which turns it into a Uri for
 * the listener. The saved photo path is the state that links launching the chooser and handling
 * its result.
 */
package velnedex.corp.sportsbook.client.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.ui.fragment.SportsbookAbstractFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CameraUtil {

    private static final int REQUEST_CODE_IMAGE_CHOOSE = 1000;

    /**
     * Same value as Activity.RESULT_OK.
     */
    private static final int RESULT_CODE_CHOOSED_OK = -1;

    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    /**
     * Public so hosts can match it in their own permission callbacks; onRequestPermissionsResult
     * ignores any other request code.
     */
    public static final int REQUEST_CAMERA_PERMISSIONS = 1912;

    protected final Activity mActivity;

    @Nullable
    protected final SportsbookAbstractFragment mFragment;

    /**
     * Set only when a camera capture file was created; onActivityResult uses it when the result
     * has no data Uri.
     */
    private String mPhotoFileURI;

    private Listener mListener;

    public CameraUtil(Activity activity, @Nonnull Listener listener) {
        mActivity = activity;
        mFragment = null;
        mListener = listener;
    }

    /**
     * The activity is read from the fragment only once, here, so the fragment should be attached
     * when this runs.
     */
    public CameraUtil(SportsbookAbstractFragment fragment, @Nonnull Listener listener) {
        mFragment = fragment;
        mActivity = mFragment.getActivity();
        mListener = listener;
    }

    /**
     * Tries to start camera activity. If permissions are not granted it will request them and return false
     *
     * @return true if permissions were already granted
     */
    public boolean showCamera(boolean isFromActivity, Runnable onPermissionGranted) {
        // A true result means a permission request is now in flight, so the camera is not opened
        // and onPermissionGranted does not run yet.
        if (requestCameraPermission(isFromActivity))
            return false;
        if (onPermissionGranted != null)
            onPermissionGranted.run();
        openCamera();
        return true;
    }

    /**
     * Tries to start camera activity. If permissions are not granted it will request them and return false
     *
     * @return true if permissions were already granted
     */
    public boolean showCamera(boolean isFromActivity) {
        return showCamera(isFromActivity, null);
    }

    public boolean isCameraPermissionGranted() {
        return mActivity != null &&
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request required permissions for using camera and photo library.
     *
     * @return true if permissions were requested
     */
    public boolean requestCameraPermission(boolean isFromActivity) {
        // When isFromActivity is false the request goes through mFragment, so it must be true for
        // instances built with an Activity, where mFragment is null.
        boolean permissionsRequested = !isCameraPermissionGranted();
        if (permissionsRequested) {
            if (isFromActivity)
                ActivityCompat.requestPermissions(mActivity, CAMERA_PERMISSIONS, REQUEST_CAMERA_PERMISSIONS);
            else
                mFragment.requestPermissions(CAMERA_PERMISSIONS, REQUEST_CAMERA_PERMISSIONS);
        }
        return permissionsRequested;
    }

    private void openCamera() {

        // The camera intent is kept only when some app can handle it and a target file was
        // created; otherwise the chooser offers only the picker.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                mPhotoFileURI = "file:" + photoFile.getAbsolutePath();
                intent.putExtra("PhotoPath", mPhotoFileURI);
                // EXTRA_OUTPUT tells the camera app where to write the image, and the result
                // intent then usually carries no data Uri.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                intent = null;
            }
        } else {
            intent = null;
        }

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        // EXTRA_INITIAL_INTENTS adds the camera option next to the picker; an empty array leaves
        // only the picker.
        Intent[] intentArray = intent != null ? new Intent[]{intent} : new Intent[0];
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        // Starting through the fragment sends the result to the fragment's onActivityResult, which
        // must forward it to this class.
        if (mFragment != null) {
            mFragment.startActivityForResult(chooserIntent, REQUEST_CODE_IMAGE_CHOOSE);
        } else {
            mActivity.startActivityForResult(chooserIntent, REQUEST_CODE_IMAGE_CHOOSE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_IMAGE_CHOOSE) {
            if (resultCode == RESULT_CODE_CHOOSED_OK) {
                // A missing data Uri is taken as a camera result, so the stored file path is used;
                // if no path was ever set, the capture is reported as failed.
                boolean isCamera = data == null || data.getData() == null;
                if (isCamera && mPhotoFileURI == null) {
                    mListener.onImageCaptureFail();
                    return;
                }
                Uri result = isCamera ? Uri.parse(mPhotoFileURI) : data.getData();
                mListener.onImageCaptureSuccess(result);
            } else {
                mListener.onImageCaptureFail();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            boolean permissionsGranted = true;
            // Every result must be granted, and an empty grantResults array leaves
            // permissionsGranted true. A denied permission is not reported to the listener.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                    break;
                }
            }
            if (permissionsGranted) {
                mListener.onCameraPermissionGranted();
            }
        }
    }

    private File createImageFile() throws IOException {
        // The name is img_, the time as yyyyMMdd_HHmmss and an underscore. createTempFile then
        // adds a unique suffix and .jpg, so two captures in the same second still get separate
        // files. Locale.ENGLISH keeps the digits ASCII.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String fileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(fileName, ".jpg", storageDir);
    }

    public interface Listener {
        void onCameraPermissionGranted();

        void onImageCaptureSuccess(Uri data);

        void onImageCaptureFail();
    }

    /**
     * A no-op Listener, so callers override only the callbacks they need.
     */
    public static class SimpleListener implements Listener {

        @Override
        public void onCameraPermissionGranted() {
        }

        @Override
        public void onImageCaptureSuccess(Uri data) {
        }

        @Override
        public void onImageCaptureFail() {
        }
    }
}
