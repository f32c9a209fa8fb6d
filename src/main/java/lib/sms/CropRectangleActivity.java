/*
 * Shows an image from the incoming intent, rotates it upright, and lets the user crop it to a
 * fixed rectangle sized to the popup. The crop is saved as the background through SettingHelper.
 * setUpCustomView must bind image before onSetUpView loads the bitmap into it. The crop runs on a
 * worker thread behind a progress dialog and then finishes with RESULT_OK; cancel finishes with
 * RESULT_CANCELED. Any load failure shows a toast and closes the screen.
 */
package lib.sms;

import aba.giang.lib.SettingHelper;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import hit.util.DebugLog;
import hit.util.SimpleProgressDialog;

import java.io.InputStream;

import lib.popupsms.R;
import lib.widgets.HITActivity;
import lib.widgets.LibHITApp;

public class CropRectangleActivity extends HITActivity {
	private SimpleProgressDialog progressDialog;
	private CropImageView image;
	private View crop;
	private View cancel;

	@Override
	public int getLayout() {
		return R.layout.activity_crop;
	}

	@Override
	public void onGetView() {
		// Slide transitions for entering and leaving, set on fields from HITActivity.
		enter_anim_in = R.anim.in_from_right;
		enter_anim_out = R.anim.out_to_left;
		exit_anim_in = R.anim.in_from_left;
		exit_anim_out = R.anim.out_to_right;
		// Binds the crop view; a subclass may override this to bind a different view.
		setUpCustomView();
		crop = findView(R.id.crop);
		cancel = findView(R.id.cancel);
		crop.setOnClickListener(onClickListener);
		cancel.setOnClickListener(onClickListener);
	}

	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.crop) {
				doCrop();
			} else if (id == R.id.cancel) {
				doCancel();
				// finish comes after doCancel, which only sets the cancelled result.
				finish();
			}
		}
	};
	/**
	 * Output size in pixels: the screen width less the large spacing on each side, and the popup's
	 * height dimension.
	 */
	private int size_output_width;
	private int size_output_height;

	protected void setUpCustomView() {
		image = findView(R.id.image);
	}

	@Override
	public void onSetUpView(Bundle savedInstanceState) {
		Intent intent = getIntent();
		try {
			Bitmap bmp = null;
			int orient = 0;
			Matrix matrix = new Matrix();
			// The DATA extra marks the camera path; otherwise the URI comes from the intent data,
			// as the gallery path sends it.
			if (intent.hasExtra(ConstainKey.DATA)) {
				Uri captureUri = getIntent().getParcelableExtra(ConstainKey.DATA);
				DebugLog.i("receiver uri: %s", captureUri);
				ContentResolver cr = getContentResolver();
				orient = getOrientation(captureUri);
				bmp = MediaStore.Images.Media.getBitmap(cr, captureUri);
			} else {
				Uri imageUri = intent.getData();
				// If the URI can't be opened this throws, and the catch shows the error toast.
				InputStream image_stream = getContentResolver().openInputStream(intent.getData());
				orient = getOrientation(imageUri);
				bmp = BitmapFactory.decodeStream(image_stream);
				image_stream.close();
			}
			// A null bitmap, such as from an undecodable stream, leaves the view empty without any
			// error.
			if (bmp != null) {
				DebugLog.i("orient: %d", orient);
				if (orient != 0) {
					// Rotates about the centre by the stored angle; createBitmap builds a new
					// bitmap whose width and height swap for 90 or 270.
					matrix.postRotate(orient, bmp.getWidth() / 2, bmp.getHeight() / 2);
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				}
				int padding = getResources().getDimensionPixelOffset(R.dimen.space_large);
				// For example, a 1080px screen with 32px spacing gives 1080 - 64 = 1016px.
				size_output_width = LibHITApp.SCREEN_DEFAULT_WIDTH - padding * 2;
				size_output_height = getResources().getDimensionPixelSize(R.dimen.popup_sms_new);
				image.setImageBitmap(bmp);
				
				image.setSizeOutput(size_output_width, size_output_height);
				image.setAspectRatio(size_output_width, size_output_height);
				DebugLog.i("width: %d, height: %d", size_output_width, size_output_height);
				// A fixed aspect ratio makes the crop box keep the output's proportions.
				image.setFixedAspectRatio(true);
			}
		} catch (Exception e) {
			DebugLog.e("error when get data " + e);
			Toast.makeText(getApplicationContext(), R.string.mess_error_crop, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	 /**
	  * Reads the ORIENTATION column from the media store for the URI; returns 0 when there is no
	  * cursor, no row, or a null value.
	  */
	 public int getOrientation(Uri selectedImage) {
		    int orientation = 0;
		    final String[] projection = new String[] { MediaStore.Images.ImageColumns.ORIENTATION };

		    final Cursor cursor = getContentResolver().query(selectedImage, projection, null, null, null);
		    if(cursor != null){
		        final int orientationColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
		        if(cursor.moveToFirst()){
		            if(cursor.isNull(orientationColumnIndex)) {
		                orientation = 0;
		            }else{
		                orientation = cursor.getInt(orientationColumnIndex);
		            }
		        }
		        cursor.close();
		    }
		    return orientation;
		}
	

	protected void doCrop() {
		// The dialog is made once and reused on later crops.
		if (progressDialog == null) {
			progressDialog = SimpleProgressDialog.newInstance(this);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				// Cropping and saving run off the UI thread; only dismissing the dialog and
				// finishing go back to it through runOnUiThread.
				Bitmap bm = image.getCroppedImage();
				SettingHelper.getInstance().setBackgroundBitmap(getApplicationContext(), bm);
				CropRectangleActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// RESULT_OK is what tells BackgroundOnPopupHelper to refresh the
						// background.
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		}.start();
	}

	private void doCancel() {
		setResult(RESULT_CANCELED);
	}

}
