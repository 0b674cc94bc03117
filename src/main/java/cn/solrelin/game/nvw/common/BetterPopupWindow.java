/*
 * Wraps a PopupWindow tied to an anchor view. The constructor creates the window, installs an
 * outside-touch handler, reads the display metrics and then calls the onCreate hook, where
 * subclasses supply content through setContentView. Each show method first runs preShow, which
 * requires that content, calls onShow and sizes the window to fill the screen. It then places the
 * window either as a drop-down under the anchor or centered across the screen and just above or
 * below the anchor.
 */
package cn.solrelin.game.nvw.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.solrelin.game.nvw.R;

public class BetterPopupWindow {

	protected final View anchor;//锚点
	public final PopupWindow window;//浮出层
	private View root;
	private Drawable background = null;
	private final WindowManager windowManager;
	
	public BetterPopupWindow(View anchor){
		this.anchor=anchor;
		this.window = new PopupWindow(anchor.getContext());
		
		window.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup closes it through dismis, so subclasses clean up too.
				// Returning false leaves the event to the window's normal handling.
				if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
					BetterPopupWindow.this.dismis();
					return false;
				}
				return false;
			}
		});
		
		// Metrics are read before onCreate, so subclass setup and later showLikeQuickAction can
		// use the density.
		this.windowManager = (WindowManager) this.anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		
		metrics=new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		// Runs before the subclass's own field initializers, so a subclass field assigned here
		// must not have an initializer, or that initializer would overwrite it.
		onCreate();
		
	}
	
	protected void onCreate() {
		
	}
	
	protected void onShow(){
		
	}
	
	private void preShow(boolean focus){
		if(root == null){
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		
		onShow();
		
		// Without a background set by the caller, an empty BitmapDrawable is supplied, so the
		// window always gets a background drawable.
		if(background==null){
			window.setBackgroundDrawable(new BitmapDrawable());
		}else{
			window.setBackgroundDrawable(background);
		}
		
		// Width and height fill the parent whatever size the content measures to.
		window.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		window.setHeight(WindowManager.LayoutParams.FILL_PARENT);
		window.setTouchable(true);
		window.setFocusable(focus);
		window.setOutsideTouchable(true);
		
		window.setContentView(root);
	}
	public void dismis(){
		window.dismiss();
	}
	
	
	public void setBackgroundDrawable(Drawable background){
		this.background =background;
	}
	
	public void setContentView(int resID){
		// Inflates with no parent and hands the view to the overload below, which records it as
		// root.
		setContentView(((LayoutInflater)anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resID, null));
	}
	
	public void setContentView(View root){
		this.root =root;
		window.setContentView(root);
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener listener){
		window.setOnDismissListener(listener);
	}
	
	public void showLikePopDownMenu(){
		showLikePopDownMenu(0, 0);
	}
	public void showLikePopDownMenu(int xOffset,int yOffset){
		this.preShow(true);
		window.setAnimationStyle(R.style.Animations_PopDownMenu);
		window.showAsDropDown(anchor, xOffset, yOffset);
	}
	private DisplayMetrics metrics;
	
	public void showLikeQuickAction(boolean focus){
			this.showLikeQuickAction(0, 0, focus);
	}
	
	public void showLikeQuickAction(int xOffset,int yOffset,boolean focus){
		this.preShow(focus);
		
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		
		Rect anchorRect =new Rect(location[0],location[1],location[0]+anchor.getWidth(),location[1]+anchor.getHeight());
		
		root.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		int rootWidth =root.getMeasuredWidth();
		int rootHeight =root.getMeasuredHeight();
		
		int screenWidth=windowManager.getDefaultDisplay().getWidth();
		
		// Offsets are in dp, scaled by density: at density 2 an xOffset of 10 moves the popup 20
		// pixels.
		int xPos=((screenWidth-rootWidth)/2)+(int)(metrics.density*xOffset);
		
		// By default the popup's bottom meets the anchor's top: an anchor top of 500 and a content
		// height of 300 give a y of 200.
		int yPos=anchorRect.top-rootHeight+(int)(metrics.density*yOffset);
		
		// no room above the anchor: show below it
		if(rootHeight > anchorRect.top){
			yPos=anchorRect.bottom+(int)(metrics.density*yOffset);
		}
		
		window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
}
