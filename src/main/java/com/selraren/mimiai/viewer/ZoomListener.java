/*
 * Turns single-finger touches on a view into zoom, pan and fling calls on a ZoomControl. Each
 * gesture runs from down to up: the down point fixes the zoom centre, each move applies the change
 * since the previous event as a fraction of the view size, and the up event starts a fling from
 * the tracked velocity. The ControlType decides whether moves zoom or pan, and it reverts to
 * UNDEFINED after every gesture, so the caller sets it again through setControlType.
 * setZoomControl must be called before any touch arrives.
 */
package com.selraren.mimiai.viewer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ZoomListener implements OnTouchListener {
    public enum ControlType {
        PAN, UNDEFINED, ZOOM
    }

    /**
     * Fallback cap in pixels per second at density 1, scaled by the screen density when the
     * platform value can't be read.
     */
    private static final int MAXIMUM_FLING_VELOCITY = 4000;
    private float mX;
    private float mY;
    /**
     * Any value other than ZOOM makes moves pan, UNDEFINED included.
     */
    private ControlType mControlType = ControlType.ZOOM;
    private float mDownX;
    private float mDownY;
    private final int mScaledMaximumFlingVelocity;
    private ZoomControl mZoomControl;
    private VelocityTracker mVelocityTracker;
    
 
    public ZoomListener(Context context) {
        super();
        mScaledMaximumFlingVelocity = getScaledMaximumFlingVelocity(context);
    }

    public ControlType getControlType() {
        return mControlType;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	int action = event.getAction();
    	float x = event.getX();
        float y = event.getY();
    	
    	 // Created lazily because the up and default branches recycle and null it at the end of
    	 // each gesture.
    	 if (mVelocityTracker == null) {
             mVelocityTracker = VelocityTracker.obtain();
         }
         mVelocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            { 
                // A new touch halts any fling still running from the previous gesture; returning
                // false lets the view's own handling see the down as well.
                mZoomControl.stopFling();
            	
            	mDownX = x;
            	mDownY = y;
            	mX = x;
                mY = y;
            	return false;
            }
            case MotionEvent.ACTION_MOVE: 
                // Calculate the distance moved
                final float dx = (x - mX) / v.getWidth();
                final float dy = (y - mY) / v.getHeight();

                if (mControlType == ControlType.ZOOM) {
                    // Dragging up zooms in and down zooms out: dy -0.25 gives 20^0.25 ≈ 2.11, dy
                    // 0.5 gives about 0.22, and no movement gives 1.
                    float scale = (float)Math.pow(20.0, -dy);
                    // Zoom around where the touch started, instead of
                    // where the finger is now.
                    mZoomControl.zoom(scale, mDownX / v.getWidth(), mDownY / v.getHeight());
                } else {
                    mZoomControl.pan(-dx, -dy);
                }

                mX = x;
                mY = y;
                break;

         case MotionEvent.ACTION_UP:
            {
            	  if (mControlType == ControlType.PAN) {
                     // A unit of 1000 gives velocities in pixels per second.
                     mVelocityTracker.computeCurrentVelocity(1000);
                     float vx = mVelocityTracker.getXVelocity();
                     // Clamped to plus or minus the maximum, e.g. -9000 becomes -8000 when the
                     // maximum is 8000.
                     if (vx < 0) vx = Math.max(vx, -mScaledMaximumFlingVelocity);
                     else vx = Math.min(vx, mScaledMaximumFlingVelocity);
                     
                     float vy = mVelocityTracker.getYVelocity();
                     if (vy < 0) vy = Math.max(vy, -mScaledMaximumFlingVelocity);
                     else vy = Math.min(vy, mScaledMaximumFlingVelocity);
                     
                     // Divided by the view size to match pan's fractional units, and negated as
                     // pan's deltas are.
                     mZoomControl.startFling(-vx / v.getWidth(), -vy / v.getHeight());
                  } else {                     
                      mZoomControl.startFling(0, 0);
                  }
                         mVelocityTracker.recycle();
                         mVelocityTracker = null;
                         mControlType = ControlType.UNDEFINED;
                 break;
            }
            
         // Any other action, such as a cancel, also ends the gesture and releases the tracker,
         // without a fling.
         default:
        	 mVelocityTracker.recycle();
             mVelocityTracker = null;
             mControlType = ControlType.UNDEFINED;
       }       
         return true;
    }

  

	public void setControlType(ControlType controlType) {
        mControlType = controlType;
    }

    public void setZoomControl(ZoomControl zoomControl) {
        mZoomControl = zoomControl;
    }
    
    /**
     * Reads the platform's scaled maximum fling velocity through reflection, falling back to a
     * density-based value when the method is absent or the call fails.
     */
    public int getScaledMaximumFlingVelocity(Context context) {
        int result;
        try {
          Method method = ViewConfiguration.class.getMethod("getScaledMaximumFlingVelocity");   
          
          result =((Integer)method.invoke(
            ViewConfiguration.get(context))).intValue(); 
        } catch (SecurityException | NoSuchMethodException | IllegalArgumentException 
        		| IllegalAccessException | InvocationTargetException e) {
          result = computeScaledMaximumFlingVelocity(context);
        } 
        return result;
      }

      private int computeScaledMaximumFlingVelocity(Context context) {
    	  
    	  DisplayMetrics dm = context.getResources().getDisplayMetrics();
          float density = dm.density;
    	  // Rounds to nearest: density 1.5 gives 4000 × 1.5 + 0.5 = 6000.5, truncated to 6000.
    	  return (int)(MAXIMUM_FLING_VELOCITY * density + 0.5f);
      }

}
