package com.ixrilix.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A banner container holding a single ContentView, whose content and touches are handled by an
 * AdPresenter.
 */
public class AdView extends RelativeLayout implements View.OnClickListener {
	
	
	// 显示BANNER广告区域
	private ContentView contentView = null;
	// 显示广告的控制器
	private AdPresenter adController = null;	
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		init( context );
	}


	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * The ContentView must exist before the presenter is built around it. The presenter is set
	 * on it afterwards so that touches on the content reach that presenter.
	 */
	private void init(Context context) {
		contentView = new ContentView(context);	
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(layoutParams);		
		addView(contentView);
		contentView.setOnClickListener(this);
		
		adController = new AdPresenter(context, this, contentView);	
		contentView.setPresenter(adController);
	}	
	
	/**
	 * 刷新广告信息显示
	 */
	public final void refresh() {
		if (adController != null) {
			adController.refresh();
		}
	}
	
	/**
	 * 设置广告数据
	 * @param adData  传入广告的数据
	 */
	public final void setAdListener(AdData adData) {
		if (adController != null) {
			adController.setAdData(adData);
		}
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Only ACTION_DOWN is forwarded. Returning true consumes every event, so the rest of the
	 * gesture keeps arriving here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (adController != null) {
				adController.onTouch(event);
			} 
			break;
		}
		return true;
	}
	
	/**
	 * 将广告区域的背景颜色设置为填入的参数值
	 * @param color
	 * 
	 */
	@Override
	public void setBackgroundColor(int color) {
		if (adController != null) {
			adController.setBackgroundColor(color);
		}
	}
}
