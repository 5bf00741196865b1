/*
 * Shows a reverse-geocoded address in a TextView on the thread that owns this handler. A
 * REVERSE_GEOCODE message carrying a String sets and shows the text, the same message with a null
 * payload hides the view, and LOADING hides it while a lookup runs.
 */
package me.tangle.utility.geocode;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

public class GeocoderHandler extends Handler {
	/***************************************************************/
	/********************	CLASS CONSTANTS	 ***********************/
	/***************************************************************/
	public static final int REVERSE_GEOCODE = 0;
	
	/* LOADING STUFF */
	public static final int LOADING = 1;
	
	
	/***************************************************************/
	/**********************	CLASS VARIABLES	 ***********************/
	/***************************************************************/
	//INDENT
	private TextView addressView = null;
	/**
	 * Holds the most recent address received, which replaces any value passed to the constructor.
	 */
	private	String address = null;
	
	
	public GeocoderHandler(TextView addressView){
		this.addressView = addressView;
	}
	
	public GeocoderHandler(TextView addressView, String address){
		this.addressView = addressView;
		this.address = address;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		
			case REVERSE_GEOCODE:
				// A null payload means no address was found, so the view is hidden rather than
				// left showing stale text.
				if(msg.obj == null){
					addressView.setVisibility(View.INVISIBLE);
				}else{
					address = (String)msg.obj;
					addressView.setText(address);
					addressView.setVisibility(View.VISIBLE);
				}
			break;
			
			case LOADING:
				addressView.setVisibility(View.INVISIBLE);
			break;

		}
	}


}
