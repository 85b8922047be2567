/*
 * A clickable tab that builds an image and a label from XML attributes and behaves as a checkable
 * item. setChecked updates the flag, refreshes the drawable state and notifies up to two
 * listeners. onCreateDrawableState adds state_checked, and drawableStateChanged uses the resulting
 * state to pick the image and text colour. The checked flag is saved and restored with the
 * instance state, and clicking checks the tab but does not uncheck it.
 */
package com.solmero.android.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * TabItem
 */
public class TabItem extends RelativeLayout implements Checkable{
	
	private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
	
	/**
	 * Must be a StateListDrawable, because init casts the src attribute to one.
	 */
	private StateListDrawable srcDrawable;
	private String text;
	private ColorStateList textColors;
	private float textSize;
	private boolean checked;
	private ImageView imageView;
	private TextView textView;
	
	private OnCheckedChangeListener checkedChangeListener;
    private OnCheckedChangeListener widgetCheckedChangeListener;
	
    /**
     * Stops nested notification when a listener calls setChecked during a callback; the inner call
     * still changes the state but sends no callbacks.
     */
    private boolean notifying;
    
	public TabItem(Context context) {
        super(context);
        init(context, null, 0, 0);
    }
	public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }
	public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TabItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }
	private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		// Child views are inflated only when attributes are given; without them, imageView and
		// textView stay null.
		if(null != attrs){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable._TabItem, defStyleAttr, defStyleRes);
			srcDrawable = (StateListDrawable) typedArray.getDrawable(R.styleable._TabItem_android_src);
			text = typedArray.getString(R.styleable._TabItem_android_text);
			textColors = typedArray.getColorStateList(R.styleable._TabItem_android_textColor);
			// The default of 18 is used as pixels, since setTextSize below takes pixel units.
			textSize = typedArray.getDimension(R.styleable._TabItem_android_textSize, 18);
			boolean checked = typedArray.getBoolean(R.styleable._TabItem_checked, false);
			
			LayoutInflater layoutInflator = LayoutInflater.from(context);
			View layoutView = layoutInflator.inflate(R.layout.layout_tabitem, null);
			imageView = (ImageView) layoutView.findViewById(R.id.tabImage);
			textView = (TextView) layoutView.findViewById(R.id.tabName);
			
			imageView.setImageDrawable(srcDrawable);
			
			textView.setText(text);
			textView.setTextColor(textColors);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			// Runs before addView, but after the children are found, so drawableStateChanged can
			// update them. A value of false already matches the flag, so nothing happens then.
			setChecked(checked);
			typedArray.recycle();
			addView(layoutView);
		}
		setClickable(true);
	}
	
	/**
	 * Handles the click by toggling and reports it as handled.
	 */
	@Override
	public boolean performClick() {
		toggle();
        return true;
	}
	
	@Override
	@ViewDebug.ExportedProperty
	public boolean isChecked() {
		return checked;
	}
	@Override
	public void setChecked(boolean check) {
		if(checked != check){
			checked = check;
			refreshDrawableState();
			if(!notifying){
				notifying = true;
				if(null != checkedChangeListener){
					checkedChangeListener.onCheckedChanged(this, checked);
				}
				if(null != widgetCheckedChangeListener){
					widgetCheckedChangeListener.onCheckedChanged(this, checked);
				}
				notifying = false;
			}
		}
	}
	@Override
	public void toggle() {
        // Only moves from unchecked to checked; clicking a checked tab leaves it checked.
        if(!isChecked()){
        	setChecked(!isChecked());
        }
	}
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot for state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
	    if (isChecked()) {
	        mergeDrawableStates(drawableState, CHECKED_STATE_SET);
	    }
	    return drawableState;
	}
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		
		// The null checks also cover calls made from the superclass constructor, before init has
		// set these fields.
		if(null != srcDrawable && null != textColors){
		    final int[] drawableState;
		    int textColor = getResources().getColor(android.R.color.darker_gray);//default
			Drawable dstDrawable;
			
			drawableState = getDrawableState();
			textColor = textColors.getColorForState(drawableState, textColor);
			srcDrawable.setState(drawableState);
			dstDrawable = srcDrawable.getCurrent();
			
		    // When checked, the image is fixed to the state list's current frame and the text uses
		    // the colour resolved for the current state. When unchecked, the full state list and
		    // ColorStateList are handed back, so the children follow their own states.
		    if(checked){
		    	imageView.setImageDrawable(dstDrawable);
				textView.setTextColor(textColor);
			}else{
				imageView.setImageDrawable(srcDrawable);
				textView.setTextColor(textColors);
			}
		}
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}
	
	/**
	 * <p>Register a callback to be invoked when the checked state of this button
     * changes. This callback is used for internal purpose only.</p>
     *
     * @param listener the callback to call on checked state change
     * @hide
     */
    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
    	widgetCheckedChangeListener = listener;
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);

        ss.checked = isChecked();
        return ss;
    }
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects a SavedState produced by onSaveInstanceState; restoring notifies listeners when
        // the value differs.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        setChecked(ss.checked);
        requestLayout();
    }
	
    /**
     * <p>Interface definition for a callback to be invoked when the checked
     * state of a tab item changed.</p>
     */
    public interface OnCheckedChangeListener {
        
    	/**
         * <p>Called when the checked state of a tab item has changed.</p>
         *
         * @param view      The tab item whose state has changed.
         * @param isChecked The new checked state of view.
         */
        void onCheckedChanged(TabItem view, boolean isChecked);
    }
    
    static class SavedState extends BaseSavedState {
        boolean checked;
        
        /**
         * Constructor called from {@link Parcelable.Creator}
         * 
         * @param parcel parcel
         */
        private SavedState(Parcel parcel) {
            super(parcel);
            // Read after the superclass state, in the order writeToParcel wrote it; readValue
            // returns a boxed Boolean.
            checked = (Boolean) parcel.readValue(null);
        }
        /**
         * Constructor called from {@link TabItem#onSaveInstanceState()}
         * 
         * @param superState Parcelable
         */
        SavedState(Parcelable superState) {
            super(superState);
        }
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }
        @Override
        public String toString() {
            return "CompoundLayout.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " checked=" + checked + "}";
        }
        /**
         * Required by Parcelable to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
        	
        	public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
