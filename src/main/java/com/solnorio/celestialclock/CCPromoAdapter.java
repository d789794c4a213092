/*
 * Checks a promo code against a remote server on a background thread and shows the server's
 * numeric answer in a dialog's status text view. The constructor stores the context, dialog and
 * quiet flag in static fields and finds the status view. execute(code) then runs onPreExecute
 * (wait message), doInBackground (an HTTP GET through sendScore) and onPostExecute (maps the
 * result to a message). A result of 5 saves an upgrade flag and the code to preferences and
 * relabels the submit button. Because the fields are static, every instance uses the most recently
 * constructed dialog and context and the most recently submitted code.
 */
package com.solnorio.celestialclock;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CCPromoAdapter extends AsyncTask<String,Integer,Integer>{

	static Context mContext;
	static Dialog mDialog;
	static TextView tv_CJMinfo;
	/**
	 * When true, only results 4 and 5 change the text, so a background check can run without
	 * overwriting the dialog's status for other outcomes.
	 */
	static boolean ISKICK = false;
	/**
	 * Set to true only on result 5 and never reset in this class.
	 */
	static boolean GOODCODE = false;
	static String mCode = "";
	
	// The system property celestialclock.promo.url points the app at another promo server.
	String baseurl = System.getProperty("celestialclock.promo.url", "http://promo.example/site_cc/pages/data02.php");
	
	CCPromoAdapter(Context c, Dialog d, boolean iskick){
		mContext = c;
		mDialog = d;
		ISKICK = iskick;

		// The status view must exist in the dialog's layout; it is looked up once here and reused
		// by all the callbacks.
		tv_CJMinfo = (TextView) (mDialog.findViewById(R.id.TV_promo_cjminfo));
	}
	
	@Override
	protected void onPreExecute(){
    	
		Log.d("DS02", "preex");
    	if (!ISKICK){
    		tv_CJMinfo.setBackgroundColor(mContext.getResources().getColor(R.color.background_light_blue));
    		tv_CJMinfo.setTextColor(mContext.getResources().getColor(R.color.text_black));
    		tv_CJMinfo.setText("Please wait a few seconds while connecting to Example Scores server.");
    	} 	
	}
	
	@Override
    protected Integer doInBackground(String... args){
		// 9 is kept and later shown as a timeout only if sendScore throws one of the two
		// exceptions caught below.
		int result = 9;
		// Stored before the request so onPostExecute can save the code when the result is 5.
		mCode = args[0];
		try {
			
			result = sendScore(args[0]);
			
		} catch (MalformedURLException e) {
			
		} catch (IOException e) {
			
		}																						
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress){		
		
	}
	
	@Override
    protected void onPostExecute(Integer CJMresponse) {
		// The result is unboxed here; any value not listed, such as 6, leaves the text unchanged.
		switch (CJMresponse){
    			case 0:
    				if (!ISKICK)tv_CJMinfo.setText("Internet Access Needed");
    				Log.d("DS02", "0 need internet");
    			break;
    			case 1:
    				if (!ISKICK)tv_CJMinfo.setText("Data Result Error (no body)");
    				Log.d("DS02", "1 data result error");
    			break;
    			case 2:
    				if (!ISKICK)tv_CJMinfo.setText("Score DB Connect Failed");
    				Log.d("DS02", "2 DB fail");
    			break;
    			case 3:
    				if (!ISKICK)tv_CJMinfo.setText("DB Query Failure");
    				Log.d("DS02", "3 queryfail");
    			break;
    			case 4:
    				// Codes 4 and 5 update the text even when ISKICK is set.
    				tv_CJMinfo.setText("This is a Used Promo Code  :( ");
    				Log.d("DS02", "4 used promo");
    			break;
    			case 5:
    				tv_CJMinfo.setText("This Code Is Valid!");
    				
    				// Mode 0 is MODE_PRIVATE.
    				SharedPreferences preferences = mContext.getSharedPreferences("billingPrefs",0);
    				SharedPreferences.Editor editor = preferences.edit();
    				
					editor.putBoolean("hasUpgrade", true);
					editor.putString("promoCode",(String) mCode);
					editor.commit();
					((Button) mDialog.findViewById(R.id.B_promo_submit)).setText("Restart");
    				GOODCODE = true;
    				Log.d("DS02", "5 promo valid");
    			break;
    			case 7:
    				if (!ISKICK)tv_CJMinfo.setText("This code is not valid :( ");
    				Log.d("DS02", "7 not in list ");
    			break;
    			case 8:
    				if (!ISKICK)tv_CJMinfo.setText("Invalid Code Format");
    				Log.d("DS02", "8 invalid code length");
    			break;    			
    			case 9:
    				if (!ISKICK)tv_CJMinfo.setText("Server Timed Out. Try again please!");
    				Log.d("DS02", "9 timeout");
    			break;
    		}
	}
	
/**
 * Returns 0 when offline, 1 when the response has no body tag, otherwise the integer found between
 * the body tags.
 */
public int sendScore(String vars) throws MalformedURLException, IOException{
		
		int result;

		if (isOnline()){
			Log.d("DS02", new String(baseurl));
					HttpParams httpParameters = new BasicHttpParams();
					
		    		// The connection must open within 4 s, and then each wait for data may last up
		    		// to 8 s.
		    		int timeoutConnection = 4000;
		    		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    // Set the default socket timeout (SO_TIMEOUT) 
		    // in milliseconds which is the timeout for waiting for data.
		    		int timeoutSocket = 8000;
		    		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		    
		    		HttpClient vClient;
        			vClient = new DefaultHttpClient(httpParameters);
        			HttpGet vGet = new HttpGet( baseurl + vars);

			        String response = "";		
			        try {
			        	ResponseHandler<String> vHandler; 
			        	vHandler = new BasicResponseHandler();
			        	// BasicResponseHandler throws for error statuses, and that exception, like
			        	// timeouts, is caught below. The response then stays empty and the method
			        	// returns 1.
			        	response = vClient.execute(vGet, vHandler);
			        } catch (Exception e) {
			        	e.printStackTrace();
			        }
			        
			        		        
			        Log.d("DS02", new String("response pre split:" + response));
			        
			        // Example: "<html><body>5</body></html>" splits on "<body>" to
			        // "5</body></html>", then on "</body>" to "5", which gives result 5.
			        if (response.contains("<body>")){
			        	response = response.split("<body>")[1];
			        	if (response.contains("</body>")){
			        		result = Integer.parseInt(response.split("</body>")[0]);
			        	} else {result = Integer.parseInt(response);}
			        }
			        else {
			        	result = 1;
			        }	        
		}
		else {result = 0;}
        return result;
	}
	
	/**
	checks if the device has a working interwebs connection
	 */
	public  boolean isOnline() {
        // getActiveNetworkInfo returns null when there is no active network. A connecting network
        // counts as online, so the request can still fail and end up returning 1.
        ConnectivityManager cm =(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) 
                return true;
        return false;
	}

}
