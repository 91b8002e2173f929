/*
 * Sends recorded sample data to an identify server and saves a successful match into the local
 * song history. The caller must set uploadingData before run(). run() picks a server, posts the
 * data and, on a match, adds release details and an image through Sender and Parser. It then
 * stores the row through DBAdapter. Each ending path sends one empty Handler message, and the
 * receiver reads getError() and getRowid().
 */
package com.torvivel.id2.api;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import java.util.Calendar;
import java.util.Random;

public class Processer implements Runnable{
	public boolean threadInterrupted = false;
	private Handler myHandler;
	private Context context;
	private boolean loadRecord;
	private byte[] uploadingData;
	private float loud[];
	private float max[];
	private short loud_fixed_short[];
	private int[] max_fixed;
	/**
	 * Server pool for identification; run() starts at a random index and moves forward
	 * round-robin.
	 */
	private String[] identifyAddress= {
			"http://node1.service.example:8080/rest-api/search/identify", 
			"http://node2.service.example:8080/rest-api/search/identify",
			"http://node3.service.example:8080/rest-api/search/identify",
			"http://node4.service.example:8080/rest-api/search/identify"			
	};

	private String albumAddress= "http://node1.service.example:8080/rest-api/search/getImage/";
	private String Error="";
	public String message;
	private SongInfo iSongInfo = null;
	/**
	 * Set only after a successful insert; otherwise it keeps its default of 0.
	 */
	private long Rowid;

	private String address7digital = "http://api.7digital.com/1.2/release/search";

	/**
	 * @return the uploadingData
	 */
	public byte[] getUploadingData() {
		return uploadingData;
	}

	/**
	 * @param uploadingData the uploadingData to set
	 */
	public void setUploadingData(byte[] uploadingData) {
		this.uploadingData = uploadingData;
	}

	public Processer(Handler myHandler, boolean loadRecord, Context context){
		this.myHandler=myHandler;
		this.loadRecord=loadRecord;
		this.context=context;

	}

	public void setAlbumAddress(String address){
		albumAddress=address;
	}

	/**
	 * @return myHandler
	 */
	public Handler getMyHandler() {
		return myHandler;
	}

	/**
	 * @param handler the handler notified when processing ends
	 */
	public void setMyHandler(Handler handler) {
		myHandler = handler;
	}

	/**
	 * @return Error
	 */
	public String getError() {
		return Error;
	}

	/**
	 * @param string the error text to set
	 */
	public void setError(String string) {
		Error = string;
	}

	public void run(){
		try {
			if(loadRecord){
			}
			// A null uploadingData throws NullPointerException here, which the generic catch
			// reports as "Extraction Error". An empty array is reported as "No samples to send".
			if(uploadingData.length>0){
				//send the samples to an identify server, trying the next one on connection errors

				int firstNode;
				// Falls back to the two Installation helpers when ANDROID_ID is null.
				String installationID = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
				if (installationID == null) {
					installationID = Installation.uniqueID (context);
				}
				if (installationID == null) {
					installationID = Installation.id(context);
				}
				// Starting at a random node spreads requests across the pool.
				firstNode = new Random().nextInt(identifyAddress.length);	
				int node=firstNode;
				while(true){
					iSongInfo = Sender.postMultipart(identifyAddress[node],uploadingData, "waves", installationID);
					node++;
					if(node>=identifyAddress.length) node=0;
					// Each node is tried at most once. For firstNode 2, the order is 2, 3, 0, 1;
					// after 1 fails, node wraps to 2, equals firstNode, and the loop stops.
					// Non-connection errors stop at once.
					if(iSongInfo.error.startsWith("Connection error")&&firstNode!=node){
						continue;
					}
					else
						break;
				}
						
				if(iSongInfo.error.equals("")){
					// Release data and the image are fetched only when the server returned a track
					// id. The song is saved either way once error is empty.
					if(!iSongInfo.tuid.equals("")){
						String response = Sender.get7DigitalRelease(address7digital,iSongInfo.artist,iSongInfo.title);
						iSongInfo = Parser.parse7digital(response, iSongInfo);
						//Get the image
						iSongInfo.mediaData64byte = Sender.DownloadImageFromUrl(iSongInfo.imageUrl);
					}


					SaveSongToMyIDs();
				}

				else Error=iSongInfo.error;

				// Error stays empty on success unless saving failed, in which case it reads
				// "Database error".
				myHandler.sendMessage(myHandler.obtainMessage());
			}
			else throw new IllegalStateException("Buffor is Empty");


		}
		catch(IllegalStateException e){
			e.printStackTrace();
			Error= "No samples to send"+e.getMessage();
			myHandler.sendMessage(myHandler.obtainMessage());
		}

		catch(Exception e){
			e.printStackTrace();
			Error="Extraction Error "+e.getMessage();
			myHandler.sendMessage(myHandler.obtainMessage());
		}
	}

	private native int CFeatXtrInit();
	private native int extr(int size_audio,float[] audio,int pointer);
	private native int extrFixed(int n, short[] x, int ptr);
	public native float[] getloud(int pointer);
	public native byte[] getLoudFixed(int pointer);
	public native short[] getLoudFixedShort(int pointer);
	public native int[] getMaxFixed(int pointer);
	public native float[] getmax(int pointer);
	private native void DeleteCFeatXtr(int pointer);

	private int Extract_fixed(byte[] ByteTempBuffer){
		int loops;
		int res=0;
		int pointer=CFeatXtrInit();
		// Splits the bytes into chunks of 5000 two-byte samples, plus a final partial chunk. For
		// example, 25000 bytes give 12500 samples, so loops=2 with 2500 left over.
		loops=ByteTempBuffer.length/2/5000;
		for(int i=0;i<loops;i++){
			short TempBuffer[] = new short[5000];
			int k=0;
			for (int j=0;j<5000;j++){
				byte b1 = ByteTempBuffer[i*5000+k];
				k++;
				byte b2 = ByteTempBuffer[i*5000+k];
				TempBuffer[j]= (short) ((((b1 & 0xFF) << 8) + b2)/1000);
				k++;
			}
			res=extrFixed(5000,TempBuffer, pointer);
			if(res!=0)
				return 1;
		}
		short TempBuffer[] = new short[ByteTempBuffer.length/2-loops*5000];
		int k=0;
		for (int j=0;j<ByteTempBuffer.length/2-loops*5000;j++){
			byte b1 = ByteTempBuffer[loops*5000+k];
			k++;
			byte b2 = ByteTempBuffer[loops*5000+k];
			TempBuffer[j]= (short) ((((b1 & 0xFF) << 8) + b2)/1000);
			k++;
		}
		// Results are read and the native state deleted only when the last call succeeds.
		res=extrFixed(5000,TempBuffer, pointer);
		if(res==0){
			max_fixed=getMaxFixed(pointer);
			loud_fixed_short=getLoudFixedShort(pointer);
			DeleteCFeatXtr(pointer);
			return 0;
		}else{
			return 1;
		}


	}

	private int Extract(byte[] ByteTempBuffer){
		int loops;
		int res=0;
		int pointer=CFeatXtrInit();
		loops=ByteTempBuffer.length/2/5000;
		for(int i=0;i<loops;i++){
			float TempBuffer[] = new float[5000];
			int k=0;
			for (int j=0;j<5000;j++){
				byte b1 = ByteTempBuffer[i*5000+k];
				k++;
				byte b2 = ByteTempBuffer[i*5000+k];
				TempBuffer[j]= (short) ((((b1 & 0xFF) << 8) + b2)/32768);
				k++;
			}
			res=extr(5000,TempBuffer, pointer);
			if(res!=0)
				return 1;
		}
		float TempBuffer[] = new float[ByteTempBuffer.length/2-loops*5000];
		int k=0;
		for (int j=0;j<ByteTempBuffer.length/2-loops*5000;j++){
			byte b1 = ByteTempBuffer[loops*5000+k];
			k++;
			byte b2 = ByteTempBuffer[loops*5000+k];
			TempBuffer[j]= (short) ((((b1 & 0xFF) << 8) + b2)/32768);
			k++;
		}
		// The float extractor follows the same chunking as Extract_fixed and returns loudness and
		// max arrays.
		res=extr(5000,TempBuffer, pointer);

		if(res==0){
			loud=getloud(pointer);
			max=getmax(pointer);
			DeleteCFeatXtr(pointer);
			return 0;
		}else{
			return 1;
		}

	}

	/**
	 * Inserts iSongInfo with a human-readable timestamp, then trims the history to 20 rows.
	 * Failures set Error to "Database error" rather than throwing.
	 */
	private void SaveSongToMyIDs() {
		DBAdapter db = new DBAdapter(context);
		try {
			db.open();
			StringBuilder sb = new StringBuilder();
			String month="";
			Calendar cal = Calendar.getInstance();
			// Date.getMonth is zero-based, so 0 is January and 11 is December.
			switch (cal.getTime().getMonth()) {
			case 1:
				month="February";
				break;
			case 2:
				month="March";
				break;
			case 3:
				month="April";
				break;
			case 4:
				month="May";
				break;
			case 5:
				month="June";
				break;
			case 6:
				month="July";
				break;
			case 7:
				month="August";
				break;
			case 8:
				month="September";
				break;
			case 9:
				month="October";
				break;
			case 10:
				month="November";
				break;
			case 11:
				month="December";
				break;
			case 0:
				month="January";
				break;
			}

			// Date.getYear counts from 1900, hence the +1900. Hours are not padded, so hour 9 with
			// minute 7 gives "9:07".
			sb.append(month).append(" ")
			.append(cal.getTime().getDate()).append(", ")
			.append(cal.getTime().getYear()+1900).append(" ")
			.append(cal.getTime().getHours()).append(":");
			int minutes=cal.getTime().getMinutes();
			if(minutes<10)
				sb.append("0").append(minutes);
			else
				sb.append(minutes);

			byte[] imageByteArray;
			try {
				imageByteArray = iSongInfo.mediaData64byte;//this one is required to save image
			} catch (Exception e) {
				imageByteArray = new byte[1];
			}


			long newRowId = db.insertTitle(iSongInfo.artist,
					iSongInfo.title, iSongInfo.album,
					iSongInfo.mood, iSongInfo.mainGenre,
					iSongInfo.subGenre, iSongInfo.subGenre2,
					iSongInfo.perceptualTempo, iSongInfo.tempo,
					iSongInfo.percussiveness, iSongInfo.hardness,
					iSongInfo.key, iSongInfo.soloInstrument,
					iSongInfo.colour, iSongInfo.instrumentDensity,
					iSongInfo.syntheticity,
					sb.toString(), iSongInfo.releseId, imageByteArray);

			// Checked right after the insert, so 21 rows trigger one delete of the oldest row,
			// leaving 20.
			if(db.getNumberOfRows()>=20+1){//max 20 results in myids
				db.deleteFirstTitle();
			}

			// insert returns -1 on failure; in that case Rowid keeps its previous value.
			if (newRowId==-1){
				Error="Database error";
			} else Rowid=newRowId;

			db.close();
			sb.setLength(0);

		} catch (Exception e) {
			db.close();
			e.printStackTrace();
			Error = "Database error";
		}
	}
	/**
	 * @return Rowid
	 */
	public long getRowid() {
		// Meaningful only after run() finished with an empty Error.
		return Rowid;
	}
}
