/*
 * A FrameLayout, built from the view_touch layout, that turns horizontal drags into a float
 * between minValue and maxValue. It sends each touch stage to an optional listener. Each move
 * shifts the value by the drag distance in proportion to trackWidth. That width is read only from
 * exact sizes passed to setLayoutParams. The lastX and touchState fields carry the gesture from
 * one touch event to the next.
 */
package com.sys.lummic.lxView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sys.lummic.R;

public class lgTouchView extends FrameLayout {


    /**
     * Gets the action as the touchState code: 1 for down, 2 for move, 3 for up.
     */
    public interface TouchValueListener{
        void onValueChanged(float value,int action);
    }
    public TouchValueListener listener = null;
    public boolean touchEnabled = true;
    public int  touchState = 0;
    public float maxValue = 1.f;
    public float minValue = 0.f;
    public float value = 0.f;
    /**
     * Both stay 0 until setLayoutParams gets an exact size. Move handling divides by trackWidth,
     * so an exact width must be set before dragging.
     */
    public float trackWidth = 0,trackHeight = 0;
    public FrameLayout touchLayout = null;
    /**
     * X position of the previous down or move event. It lets each move apply only the distance
     * since the last event.
     */
    public float lastX = 0;
    public lgTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, inflate returns this view itself, so the lookup searches the
        // inflated children.
        View v = LayoutInflater.from(context).inflate(R.layout.view_touch,this,true);
        touchLayout = v.findViewById(R.id.View_TouchLayout);


    }

    /**
     * The result of super is ignored and true is always returned, so this view keeps the whole
     * gesture. When touch is disabled, events are taken without changing value or calling the
     * listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if(!touchEnabled){
            return true;
        }
        float px= event.getX();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                lastX = px;
                break;
            case MotionEvent.ACTION_UP:
                touchState = 3;
                break;
            case MotionEvent.ACTION_MOVE:
                touchState = 2;
                // shift the current position by the drag distance and map it back to a value
                float v1 = value;
                float dif = minValue;
                float dif2 = maxValue-minValue;
                float per = (v1-dif)/dif2;
                float dpx = (per*trackWidth)+(px-lastX);


                v1 = (dpx/trackWidth)*dif2+dif;
                value = v1;
                if(value<minValue){
                    value = minValue;
                }
                else if(value > maxValue){
                    value = maxValue;
                }
                lastX = px;
                break;


            // Any other action, such as cancel, sets the state to 0, and state 0 is never sent to
            // the listener.
            default :
                touchState = 0;
        }
        if(listener!=null && touchState>0){
            listener.onValueChanged(value,touchState);
        }
        return true;
    }

    /**
     * MATCH_PARENT and WRAP_CONTENT are negative, so only exact pixel sizes update the track size.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if(params.width>=0 && params.height >=0){
            trackWidth = params.width;
            trackHeight = params.height;

        }

    }
}
