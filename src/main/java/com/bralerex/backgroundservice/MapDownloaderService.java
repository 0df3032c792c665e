/*
 * Checks which map images are already on local storage, then fetches the resort's map list from
 * the server and downloads each map image that has no local file yet. onStartCommand sets the
 * trail, lift and base flags, which only feed log output, and then always starts GetMap. GetMap
 * loads the list off the main thread and, in onPostExecute, starts one DownloadImageTask per
 * missing image. Each task opens the remote URL and hands the stream to savebitmap, which writes
 * it to the local path. The localPath and file fields are reused as scratch values by
 * onStartCommand.
 */
package com.bralerex.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.bralerex.deervalley.R;
import com.bralerex.model.Map;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Class for downloading maps in the background
 * from the server.
 */
public class MapDownloaderService extends Service{
	private String localPath;
	private File file;
	private boolean trailflag=false;
	private boolean liftflag=false;
	boolean baseflag=false;
	
	/**
	 * Set to the running service in onCreate so other classes can reach it through getInstance; it
	 * stays null until the service has been created.
	 */
	private static MapDownloaderService instance;
	
	public MapDownloaderService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		instance=this;
	}
	
	public static MapDownloaderService getInstance(){
		return instance;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{		
		// trailflag ends true only if every listed trail image exists: with names a, b, c and b
		// missing, the loop sets it false at b and stops. An empty array leaves trailflag as it
		// was.
		String[] WinterTrailsValue = getResources().getStringArray(R.array.show_trails_array);
		for(int i=0; i<WinterTrailsValue.length; i++){
			
			localPath = Utils.GetImageLocalPath(getApplicationContext(), "Winter_Trail_" + WinterTrailsValue[i]);
			file = new File (localPath);
			if(!file.exists()){
				trailflag=false;
				break;
			}else{			
				trailflag=true;
			}
		}
		
		localPath = Utils.GetImageLocalPath(getApplicationContext(), "Winter_Trail_Lifts");
		file = new File (localPath);
		// Unlike trailflag, liftflag and baseflag are only ever set to true here, so a true value
		// from an earlier start stays even if the file is later removed.
		if(file.exists()){
			liftflag=true;
		}
		
		localPath = Utils.GetImageLocalPath(getApplicationContext(), "Base");
		file = new File (localPath);
		if(file.exists()){
			baseflag=true;
		}
		
		Log.i("outside)", ""+!(baseflag||liftflag||trailflag));
		if(!(baseflag||liftflag||trailflag)){
			Log.i("!(baseflag||liftflag||trailflag)", ""+!(baseflag||liftflag||trailflag));
		}
		// The download runs whatever the flags say; GetMap itself skips maps whose files already
		// exist.
		new GetMap().execute();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Writes the stream to localPath, replacing any existing file. On a read or write error the
	 * partial file is deleted, so a later start downloads the map again, and null is returned.
	 */
	private File savebitmap(String localPath, InputStream is) {
		
		File file = new File (localPath);
		
		if (file.exists ()){
			
			file.delete();
	
			file = new File (localPath);
	
			Log.i("file exist", ""+file+",Bitmap= "+localPath);
	
		}
		
		try {
			    OutputStream outStream = new FileOutputStream(file);

			    // read may return fewer than 1024 bytes, so only len bytes are written on each
			    // pass, and -1 marks the end of the stream.
			    byte[] buffer = new byte[1024];
			    int len;
			    while(true){
			      len=is.read(buffer,0,1024);
			       if(len==-1)
			       break;
			        outStream.write(buffer,0,len);
			    }
			    outStream.flush();
			    outStream.close();
			} catch (Exception e) {
			    e.printStackTrace();
			    file.delete();
			    return null;
			}
		
		Log.i("file", ""+file);
		return file;
		
	}
	
	private class DownloadImageTask extends AsyncTask<String,Void,File> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * params[0] is the remote URL and params[1] the local target path. Returns null if the URL
		 * is malformed, cannot be opened or read to its end, or a parameter is null.
		 */
		@Override
		protected File doInBackground(String... params) {

			URL url;
			InputStream is;
			try {
				url = new URL("" + params[0]);
				is = url.openStream();
				return savebitmap(params[1], is);
			} catch (MalformedURLException e) {
				
				e.printStackTrace();
			}catch (IOException e) {
				
				e.printStackTrace();
			}catch (NullPointerException e1) {
				e1.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
		}
	}
	
	
	private class GetMap extends AsyncTask<Void, Void, Response<ArrayList<Map>>>
	{		
		
		@Override
		protected Response<ArrayList<Map>> doInBackground(Void... params) {
			Response<ArrayList<Map>> response = new Response<ArrayList<Map>>();				
			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(MapDownloaderService.this);
			try {
				
				response = serviceImpl.getResortMaps();
				
			} catch (ClientProtocolException e) {				
				// Each failure is stored on the response rather than thrown, so onPostExecute
				// still receives a Response object.
				response.setThrowable(e);
				e.printStackTrace();
			} catch (IOException e) {
				response.setThrowable(e);
				e.printStackTrace();       
		    }catch (JSONException e) {
				response.setThrowable(e);
				e.printStackTrace();
				
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(Response<ArrayList<Map>> result) {
			super.onPostExecute(result);			
			ArrayList<Map> map = new ArrayList<Map>();
			// After a failed fetch nothing is downloaded; the next start of the service calls
			// GetMap again.
			if(result.isSuccess())
			{
				map = result.getResult();
				
				for(int i=0;i<map.size();i++){
					Map Single_Map= map.get(i);
					String localPath = Utils.GetImageLocalPath(getApplicationContext(), Single_Map.Name);
					File file = new File (localPath);
					
					// Only maps without a local file are fetched, each in its own task, so
					// repeated starts download just what is still missing. The local file name
					// comes from the map's Name and the source URL from its MapPath.
					if (!file.exists ())
						new DownloadImageTask().execute(new String[]{Single_Map.MapPath, localPath });
				}
				
			}
		}
	
	}

}
