/*
 * Downloads an image in the background from the URL string passed as the first execute argument
 * and decodes it to a Bitmap. The bitmap is then shown on the UI thread in the ImageView given to
 * the constructor, and any failure leaves the view unchanged.
 */
package it.taldalor.flipper.models.legacy.pagine.arricchimenti;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetImage extends AsyncTask<Object, Object, Object> {
	
	private Bitmap bitmap;	
	private InputStream is;
	private HttpURLConnection connetionIn;	

	ImageView iv;

	public GetImage(ImageView iv){
		this.iv = iv;
	}

	@Override
	protected Object doInBackground(Object... param) {
		URL url;
		try {
			url = new URL((String)param[0]);

			connetionIn = (HttpURLConnection) url.openConnection();
			connetionIn.setDoInput(true);
			connetionIn.connect();
			 
 
	    	is = connetionIn.getInputStream();
	    	
	    	try
	    	{
	    		// Running out of memory while decoding is swallowed, which leaves bitmap null.
	    		bitmap =  BitmapFactory.decodeStream(is);
	    	}
	    	catch (OutOfMemoryError e){
	    	}
	    	is.close();			
		 
		} catch (Exception e) {}
		 finally {
			  try {
				  if (is != null) {
				  	is.close();
				  }
				  if (connetionIn!=null)
					  connetionIn.disconnect();

			  } catch (IOException e) {
			  }	    	
		 }
		
		return bitmap;
	}
	
	@Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A null result means the download or the decoding failed.
        if (result==null)
        	return;
        iv.setImageBitmap((Bitmap)result);
    }	
}
