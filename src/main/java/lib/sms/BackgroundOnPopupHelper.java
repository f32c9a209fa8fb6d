/*
 * Drives the flow that lets the settings screen set a background picture. It starts a camera
 * capture or gallery pick, hands the picked image to CropRectangleActivity, and asks the settings
 * activity to refresh once the crop returns OK. The settings activity must forward its
 * onActivityResult here. The camera path shares captureUri between the start call and its result,
 * so the same helper instance must handle both.
 */
package lib.sms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import hit.util.DebugLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.widgets.HITActivity;

public class BackgroundOnPopupHelper {
	private LibSettingActivity activity;
	/**
	 * File URI the camera is told to write to; set in changeBackgroundFromCamera and read back
	 * when the camera result arrives.
	 */
	protected Uri captureUri;

	public BackgroundOnPopupHelper(LibSettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Any result that is not OK is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == HITActivity.REQUEST_TAKE_CAMERA_BACKGROUND && resultCode == Activity.RESULT_OK) {
			onTakeCameraBackgroundActivityResult(data);
		} else if (requestCode == HITActivity.REQUEST_PICK_FROM_GALLERY_BACKGROUND
				&& resultCode == Activity.RESULT_OK) {
			onChooseGalleryBackgroundActivityResult(data);
		} else if (requestCode == HITActivity.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
			onCropActivityResult(data);
		}
	}

	public void onCropActivityResult(Intent data) {
		// The crop screen has already saved the image before returning OK, so only a refresh is
		// needed here.
		activity.updateBackground();
	}

	public void onChooseGalleryBackgroundActivityResult(Intent data) {
		DebugLog.i("activity result pick background from gallery: %s", data.getData());
		// The gallery path passes the picked URI as intent data, while the camera path uses the
		// DATA extra; the crop screen branches on which one is present.
		Intent intent = new Intent(activity, CropRectangleActivity.class);
		intent.setData(data.getData());
		activity.startActivityForResult(intent, HITActivity.REQUEST_CROP);
	}

	public void onTakeCameraBackgroundActivityResult(Intent data) {
		DebugLog.i("activity result pick background from camera:");
		// Tells observers of captureUri that the camera wrote new content there.
		activity.getContentResolver().notifyChange(captureUri, null);
		try {
			Intent intent = new Intent(activity, CropRectangleActivity.class);
			intent.putExtra(ConstainKey.DATA, captureUri);
			activity.startActivityForResult(intent, HITActivity.REQUEST_CROP);
		} catch (Exception e) {
			DebugLog.e("error when start activity to crop" + e.getMessage());
		}
	}

	public void changeBackgroundFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// With no camera app nothing starts, and captureUri keeps its earlier value.
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				// If the folder can't be made, photo is null and Uri.fromFile throws, which the
				// catch below logs.
				File photo = createTemporaryFile();
				captureUri = Uri.fromFile(photo);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
				activity.startActivityForResult(intent, HITActivity.REQUEST_TAKE_CAMERA_BACKGROUND);
			}
		} catch (Exception e) {
			DebugLog.e("error when take photo " + e.getMessage());
		}
	}

	public void changeBackgroundFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		try {
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Any app that returns an image for ACTION_GET_CONTENT may answer; if none exists, the
			// exception is swallowed and nothing happens.
			activity.startActivityForResult(intent, HITActivity.REQUEST_PICK_FROM_GALLERY_BACKGROUND);
		} catch (ActivityNotFoundException e) {
			// do nothing
		}
	}

	/**
	 * Returns a path in the public Pictures/SMSPopup folder, named IMG_ plus the current time to
	 * the second, so two calls in the same second give the same path. Only the folder is created,
	 * not the file; returns null when the folder can't be made.
	 */
	protected File createTemporaryFile() throws Exception {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SMSPopup");
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			DebugLog.d("failed to create directory");
			return null;
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

		return mediaFile;

	}

}
