/*
 * A single shared instance controls the camera's torch through Camera parameters, with a
 * SurfaceView holder as the preview target. Call initView to get a holder, then init to open the
 * camera and start the preview, then turnOn or turnOff; stop releases the camera. Parameters are
 * cached in init, so turnOn before init fails and is only logged.
 */
package lib.sms;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hit.util.DebugLog;

public class Flashlight implements SurfaceHolder.Callback{
    private Camera camera;
    private Camera.Parameters parameters;
    private boolean turnON = false;
    
    /**
     * Preview surface; set from initView and replaced whenever the surface changes.
     */
    private SurfaceHolder holder; 
    private static Flashlight instance = new Flashlight();
    
    public synchronized static Flashlight getInstance() {
        return Flashlight.instance;
    }
    
    private Flashlight(){
    }
    
    public boolean isTurnON()
    {
    	return turnON;
    }
    
    public void init(){
    	try {
    		// While a camera is still open, only the parameters are re-read and the preview
    		// restarted; the preview display is not set again.
    		if(camera != null) {
    			DebugLog.i("init camera not null");
    			parameters = camera.getParameters();
    			camera.startPreview();
    		} else {
    			DebugLog.i("init camera first");
    			camera = Camera.open();
	    		parameters = camera.getParameters(); 
	    		// Uses whichever holder is set at this moment; it is null if initView was never
	    		// called.
	    		camera.setPreviewDisplay(this.holder);
	    		camera.startPreview();
    		}
    	} catch (Exception e) {
    		DebugLog.e("init error " + e);
    	}
    }
    
    public void initView(SurfaceView preview){
    	holder = preview.getHolder();
    	holder.addCallback(this);
    	
    }
    
	public void turnOn(){
    	try {
	    	// turnON is set before the change, so it reads true even when setting the torch fails.
	    	turnON = true;
	    	parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); 
	        camera.setParameters(parameters);
    	} catch (Exception e) {
    		DebugLog.e("turnOn " + e + " param is null: " + (parameters == null));
    	}
    }
    
    public void turnOff(){
    	try {
	    	// Likewise, turnON reads false even if the torch change below throws.
	    	turnON = false;
	    	parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); 
	        camera.setParameters(parameters);
    	} catch (Exception e) {
    		DebugLog.e("turnOn " + e + " param is null: " + (parameters == null));
    	}
    }
    
    /**
     * Turns the torch off, then releases and nulls the camera so the next init reopens it; the
     * camera is released even when the torch setting fails. parameters and turnON keep their values.
     */
    public void stop(){
    	try {
	        if(camera != null){
	        	if(parameters != null) {
	        		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); 
	        		camera.setParameters(parameters);
	        	}
	        	camera.stopPreview();
	        	camera.release();
	        	camera = null;
	        }
    	} catch (Exception e) {
    		DebugLog.e("stop " + e);
    		if (camera != null) {
    			camera.release();
    			camera = null;
    		}
    	}
    }
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Keeps the latest holder the system reports, so the next init that opens the camera uses
		// it.
		this.holder = holder;
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
    
}
