/*
 * Lists nine bundled demo images as 64-pixel thumbnails and, when one is tapped, sends it to a
 * Bluetooth printer whose address is stored in the PRINTER shared preferences. A tap shows a
 * progress dialog and starts a worker thread that opens an RFCOMM socket on the serial port UUID.
 * That worker hands the socket to a second thread, which waits _splashTime ms, converts the image
 * into 24-dot bit-image bands, writes them and closes the socket. A second route, print, renders
 * the selected image as CPCL text through ParseBitmap and sends it the same way. Worker threads
 * report back only through the two Handlers, which run on the main thread and share the
 * progressDialog and mensaje fields with them; for either route, a file of the same name in
 * Util.DirApp() is used in place of the bundled raw resource.
 */
package co.com.ZendaNex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.UUID;

public class FormImages extends Activity {

    public static final String TAG = "co.com.ZendaNex.FormImages";
    /**
     * Name of the SharedPreferences file holding the printer settings; MAC_IMPRESORA is the key
     * under which the printer's Bluetooth address is read.
     */
    public static final String CONFIG_IMPRESORA = "PRINTER";
    public static final String MAC_IMPRESORA = "MAC";
    public static final String LABEL_IMPRESORA = "LABEL";
    public static final String TIPO_PAPEL = "PAPEL";

    AdView adView;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Dark-pixel mask filled by convertArgbToGrayscale, one bit per pixel in row-major order,
     * replaced by a new BitSet on each call.
     */
    BitSet dots;
    /**
     * Shared by the tap handler, print and the worker threads; both Handlers act on whichever
     * dialog is stored here at the moment they run.
     */
    ProgressDialog progressDialog;

    private String message = null;
    /**
     * Holds the most recently started send thread; each new job overwrites it.
     */
    Thread splashTread;

    private ArrayList<ItemListView> listDevices = null;
    private ListViewImagesAdapter adapter;
    /**
     * Index of the tapped row, set on the main thread and read by imprimirPrueba and
     * imprimirPruebaImagen to pick the image to send.
     */
    int selectedPosition = 0;
    int selectedPosition2= 0;
    /**
     * Error text written by worker threads just before they signal handlerError, which reads it
     * later on the main thread, so the alert shows whatever value is current when the message is
     * handled.
     */
    String mensaje="";
    public String printerName="";
    /**
     * Milliseconds each send thread waits before writing to the socket; nothing notifies that
     * wait, so it runs the full 4000 ms unless the thread is interrupted.
     */
    protected int _splashTime = 4000;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.form_images);
        // The list must be filled before the click listener can fire, because the listener indexes
        // listDevices by the tapped position.
        cargarImagenes();
        setListenerListView();
        addView();
    }

    public void setListenerListView() {
        ListView listView = findViewById(R.id.listViewImagesResources);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,int position, long arg) {
                selectedPosition = position;
                SharedPreferences settings = getSharedPreferences(CONFIG_IMPRESORA, Context.MODE_PRIVATE);
                // An unset address falls back to "-", which getRemoteDevice rejects with
                // IllegalArgumentException; the worker's catch turns that into the failure dialog.
                String address = settings.getString(MAC_IMPRESORA, "-");
                progressDialog = new ProgressDialog(FormImages.this, AlertDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage("connecting.....");
                progressDialog.show();
                // Returns at once; connecting and printing run on worker threads, and the dialog
                // is later closed by handlerFinish or handlerError.
                imprimirPruebaImagen(address);
            }
        });
    }

    public void addView() {
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);
        // Create an ad request.
        LinearLayout layoutAds=findViewById(R.id.lypropaganda);
        // The banner is attached to the lypropaganda layout before its ad is requested.
        layoutAds.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Fills the list from raw resources, each shrunk by scaleBitmap to a thumbnail; referencia
     * keeps the file name that readLogo and print_image2 look for in Util.DirApp(), and icono the
     * raw resource used when that file is absent.
     */
    public void cargarImagenes(){
        // Get ListView object from xml
        ListView listView = findViewById(R.id.listViewImagesResources);
        listDevices = new ArrayList<ItemListView>();
        adapter = new ListViewImagesAdapter(this,listDevices,R.drawable.bluetooth, 3040685);
        listView.setAdapter(adapter);

        // Only the thumbnail is kept in the row; printing decodes the full image again from file
        // or resource.
        Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.futbol));
        bitmap = scaleBitmap(bitmap);
        ItemListView item = new ItemListView();
        item.titulo = "Image Demo 1";
        item.subTitulo = "Ball";
        item.imagen = bitmap;
        item.icono = R.raw.futbol;
        item.referencia="futbol.png";
        listDevices.add(item);
        adapter.notifyDataSetChanged();

        adapter.notifyDataSetChanged();
        Bitmap bitmap2 = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.paisaje));
        bitmap2 = scaleBitmap(bitmap2);
        ItemListView item2 = new ItemListView();
        item2.titulo = "Image Demo 2";
        item2.subTitulo = "Landscape";
        item2.imagen = bitmap2;
        item2.icono = R.raw.paisaje;
        item2.referencia="paisaje.png";
        listDevices.add(item2);
        adapter.notifyDataSetChanged();

        Bitmap bitmap3 = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.horse));
        bitmap3 = scaleBitmap(bitmap3);
        ItemListView item3 = new ItemListView();
        item3.titulo = "Image Demo 3";
        item3.subTitulo = "Horse";
        item3.imagen = bitmap3;
        item3.icono = R.raw.horse;
        item3.referencia="horse.png";
        listDevices.add(item3);
        adapter.notifyDataSetChanged();

        Bitmap bitmap4 = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.dog));
        bitmap4 = scaleBitmap(bitmap4);
        ItemListView item4 = new ItemListView();
        item4.titulo = "Image Demo 4";
        item4.subTitulo = "Dog";
        item4.imagen = bitmap4;
        item4.icono = R.raw.dog;
        item4.referencia="dog.png";
        listDevices.add(item4);

        Bitmap bitmap5 = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.mundo));
        bitmap5 = scaleBitmap(bitmap5);
        ItemListView item5 = new ItemListView();
        item5.titulo = "Image Demo 5";
        item5.subTitulo = "World";
        item5.imagen = bitmap5;
        item5.icono = R.raw.mundo;
        item5.referencia="mundo.png";
        listDevices.add(item5);

        Bitmap bitmap6 = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.computer));
        bitmap6 = scaleBitmap(bitmap6);
        ItemListView item6 = new ItemListView();
        item6.titulo = "Image Demo 6";
        item6.subTitulo = "Computer";
        item6.imagen = bitmap6;
        item6.icono = R.raw.computer;
        item6.referencia="computer.png";
        listDevices.add(item6);

        Bitmap bitmap7 = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.printer));
        bitmap7 = scaleBitmap(bitmap7);
        ItemListView item7 = new ItemListView();
        item7.titulo = "Image Demo 7";
        item7.subTitulo = "Printer";
        item7.imagen = bitmap7;
        item7.icono = R.raw.printer;
        item7.referencia="printer.png";
        listDevices.add(item7);

        Bitmap bitmap8 = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.barcodee));
        bitmap8 = scaleBitmap(bitmap8);
        ItemListView item8 = new ItemListView();
        item8.titulo = "Image Demo 8";
        item8.subTitulo = "BarCode";
        item8.imagen = bitmap8;
        item8.icono = R.raw.barcodee;
        item8.referencia="barcodee.png";
        listDevices.add(item8);

        Bitmap bitmap9 = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.qrcode));
        bitmap9 = scaleBitmap(bitmap9);
        ItemListView item9 = new ItemListView();
        item9.titulo = "Image Demo 9";
        item9.subTitulo = "QRCode";
        item9.imagen = bitmap9;
        item9.icono = R.raw.qrcode;
        item9.referencia="qrcode.png";
        listDevices.add(item9);

        // One notification after the last add refreshes the list for every row added since the
        // previous notify.
        adapter.notifyDataSetChanged();
    }


    //Funcion para adaptar la imagen a 64 pixeles
    //las imagenes son escaladas segun el lado mas grande
    //para conservar la imagen original y se adapte al
    //espacio disponible sin deformar la original
    private static Bitmap scaleBitmap(Bitmap bm) {
        // The longer side becomes 64 and the other keeps the ratio, with integer division rounding
        // down: a 300x120 image gives size 300, width 300*64/300 = 64 and height 120*64/300 = 25.
        int width = bm.getWidth();
        int height = bm.getHeight();
        int size = 0;

        if (width > height) {
            size = width;
        } else {
            size = height;
        }

        int newWidth = (width * 64) / size;
        int newHeight = (height * 64) / size;
        // Recreate the new Bitmap
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * Delegates to print.
     */
    public void printImagee(){
        print();
    }

    
    /**
     * Starts the CPCL route for the image at selectedPosition: shows a progress dialog, reads the
     * stored address (default "----------") into printerName and hands it to imprimirPrueba.
     */
    public void print(){
    	progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("connecting...preparing......");
		progressDialog.show();
		SharedPreferences settings = getSharedPreferences(CONFIG_IMPRESORA, Context.MODE_PRIVATE);
	    String address = settings.getString(MAC_IMPRESORA, "----------");
	    printerName=address;
	    imprimirPrueba(address);
    }

    /**
     * Created while the activity is constructed on the main thread, so this Handler is bound to
     * the main Looper and worker threads can use it to close the progress dialog on the UI thread.
     */
    private Handler handlerFinish = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		if (progressDialog != null)
        		progressDialog.cancel();
        }
    };

    
    /**
     * Sends textoImprimir over an already connected socket on a new thread: after the _splashTime
     * wait, the string's bytes in the default charset are written, the thread sleeps 1500 ms
     * before flushing and closing, and handlerFinish is signalled; any failure goes to
     * reportarFallo, which also closes the socket.
     */
    public void Imprimiendo(final BluetoothSocket socket, final String textoImprimir) {
        splashTread = new Thread() {
            @Override
            public void run() {
        	  	try {
        	  		 // wait needs the thread's own monitor, hence the synchronized block; an
        	  		 // interrupt only ends the delay early, and the finally block still sends.
        	  		 synchronized(this){
                        wait(_splashTime);
        	  		 }
        	      } catch(InterruptedException e) {

        	      }finally{
        	    	  try {
        	    		  OutputStream os = socket.getOutputStream();
                          os.write(textoImprimir.getBytes());
                          sleep(1500);
                          os.flush();
                          os.close();
                          if (socket != null)
                          socket.close();
                          handlerFinish.sendEmptyMessage(0);
                      }catch(Exception ex){
                          reportarFallo(ex, socket);
               		}
                	   
        	       }
         		}
        	};
         splashTread.start();
    }

    
    			  			
    /**
     * Worker for print: checks the adapter, connects an RFCOMM socket on the standard Serial Port
     * Profile UUID, builds the CPCL text with readLogo on this thread and passes it to
     * Imprimiendo, which does the writing and closing.
     */
    private void imprimirPrueba(final String address){
    	// Taken before the thread starts, so a later change of selectedPosition does not affect
    	// this job.
    	final ItemListView itemLogo = listDevices.get(selectedPosition);
    	new Thread(new Runnable() {
    	    public void run() {
    	    	BluetoothSocket outputSocket = null;
    	    	try{
    	    		BluetoothAdapter adaptadorBluetooth = BluetoothAdapter.getDefaultAdapter();
    	    		if (adaptadorBluetooth == null || !adaptadorBluetooth.isEnabled()) {
    	    			mensaje = "Failed Print.\n\nMotivo: " + (adaptadorBluetooth == null ? "Bluetooth is not available" : "Bluetooth is off");
    	    			handlerError.sendEmptyMessage(0);
    	    			return;
    	    		}
    	    		outputSocket = adaptadorBluetooth.getRemoteDevice(address).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    	    		// connect blocks until the link is up or throws; a failure reaches
    	    		// reportarFallo together with the socket, which closes it.
    	    		outputSocket.connect();
    	    		Imprimiendo(outputSocket, readLogo(itemLogo.referencia, itemLogo.icono));
    	    	}catch(Exception ex){
    	    		reportarFallo(ex, outputSocket);
    	    	}
    	    }
    	}).start();
    }
    
    private void imprimirPruebaImagen(final String address){
    	// The image is taken when the row is tapped, so a later tap cannot change this job.
    	final ItemListView itemLogo = listDevices.get(selectedPosition);
    	// The whole connect sequence runs off the main thread, since connect blocks.
    	Thread mihilo = new Thread (new Runnable() {
    	    
    	    public void run() {
    	    	BluetoothSocket outputSocket = null;
    	    	try{
					// Gives this worker a Looper; it is never looped, and is quit at the end of
					// the successful path.
					Looper.prepare();
    	    		
    	    		BluetoothAdapter adaptadorBluetooth = BluetoothAdapter.getDefaultAdapter();
    	    		if (adaptadorBluetooth == null) {
		                mensaje = "Failed Print.\n\nMotivo: Bluetooth is not available";
		                handlerError.sendEmptyMessage(0);
		                return;
		            }
		            if (!adaptadorBluetooth.isEnabled()) {
		                mensaje = "Failed Print.\n\nMotivo: Bluetooth is off";
		                handlerError.sendEmptyMessage(0);
		                return;
		            }
		            final BluetoothDevice bluetoothDevice = adaptadorBluetooth.getRemoteDevice(address);
		            if(bluetoothDevice==null){
		                return;
		            }
		            outputSocket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")); //uuid para el puerto de comunicaciones serie            
		            if (outputSocket != null) {
		                outputSocket.connect(); 
		                // Pauses 1500 ms after connecting before the image job is started.
		                Thread.sleep(1500);	
	        			// ImprimiendoImagen returns at once after starting its own thread, which
	        			// waits _splashTime before writing, so this worker finishes well before
	        			// the image is sent.
	        			ImprimiendoImagen(outputSocket, "", itemLogo.referencia, itemLogo.icono);
		            }else{
		            	handlerError.sendEmptyMessage(0);
		            }
		            Thread.sleep(500);
					// Closes the progress dialog about 500 ms after the send thread starts, so the
					// dialog is gone before the image reaches the printer; the send thread signals
					// handlerFinish again when it is done.
					handlerFinish.sendEmptyMessage(0);
					Looper.myLooper().quit();
					
				
					}catch(Exception ex)
					{
					reportarFallo(ex, outputSocket);
					}
                
    	    }
    	});
    	mihilo.start();
    }
    
    /**
     * Bound to the main Looper like handlerFinish; shows mensaje in a non-cancelable alert with a
     * single button, cancelling any progress dialog first.
     */
    private Handler handlerError = new Handler() {
    	
    	@Override
        public void handleMessage(Message msg) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(FormImages.this);
        	builder.setCancelable(false).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			dialog.cancel();
				}
        	});
        	AlertDialog alert = builder.create();
    		alert.setMessage(mensaje);
    		if (progressDialog != null)
    			progressDialog.cancel();
			alert.show();
    	}
    };
    
    /**
     * Shows "Failed Print." with the reason, then closes the printer's socket. The "Motivo" line is
     * appended only when the exception carries a message.
     */
    private void reportarFallo(Exception ex, BluetoothSocket socket){
    	mensaje = "Failed Print.";
    	if(ex.getMessage() != null)
    	mensaje +="\n\nMotivo: "+ex.getMessage();
    	// The alert is queued before the socket is closed; errors from close are swallowed.
    	handlerError.sendEmptyMessage(0);
    	if (socket != null) {
    		try {
    			socket.close();
    		} catch (Exception e) {
    		}
    	}
    }

    /**
     * Builds the CPCL job string for one image: the bitmap comes from archivoLogo in Util.DirApp()
     * when that file exists, otherwise from raw resource idRaw, is decoded as RGB_565, passed
     * through a PNG encode and decode, and converted by ParseBitmap starting at 0,0.
     */
    public String readLogo(String archivoLogo, int idRaw){
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    	
    	byte[] bt = null;
	
		try {
			File file = new File(Util.DirApp(), archivoLogo);
	    	InputStream bis = null;
	    	
	    	if(file.exists()){
	    		bis = new BufferedInputStream(new FileInputStream(file));
	    	}else{
	    		bis = FormImages.this.getResources().openRawResource(idRaw);
	    	}
	    	
	    	
	    	// If decoding fails, instanceImage is null and compress throws; the catch leaves bt
	    	// null and the method returns an empty string, so Imprimiendo writes nothing but still
	    	// closes the socket.
	    	Bitmap instanceImage = BitmapFactory.decodeStream(bis,new Rect(),options);
	    	bis.close();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	instanceImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    	bt = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(bt==null)return "";
		
		Bitmap bmpLogo = BitmapFactory.decodeByteArray(bt, 0, bt.length);
		ParseBitmap pb=new ParseBitmap(bmpLogo);
		
		
		StringBuilder sb=new StringBuilder();
		// The graphics data sits between this header line and PRINT, each ending in CRLF, with a
		// lone newline after PRINT.
		sb.append("! 0 0 400 230 1\r\n");
		sb.append(pb.ExtractGraphicsDataForCPCL(0, 0));
		sb.append("PRINT\r\n");
		sb.append("\n");
		return sb.toString();		
    }
    
	
	/**
	 * Image counterpart of Imprimiendo: after the _splashTime wait, print_image2 writes bit-image
	 * data straight to the socket's stream, then the thread sleeps 1500 ms, flushes and closes the
	 * stream, signals handlerFinish, dismisses the progress dialog and closes the socket.
	 */
	public void ImprimiendoImagen(final BluetoothSocket socket, final String textoImprimir, final String nameFile, final int idRaw) {
	       splashTread = new Thread() {
	           @Override
	           public void run() {
	         	  	try {
	         	  		 synchronized(this){
	                         wait(_splashTime);
	         	  		 }
	         	      } catch(InterruptedException e) {
	         	    	  
	         	      }finally{
	         	    	  try {
	         	    		OutputStream os = socket.getOutputStream();
		         	  			
		         	  			print_image2(os, nameFile, idRaw);
		         	  			sleep(1500);
		         	        	os.flush();
		         	        	os.close();
		         	        	handlerFinish.sendEmptyMessage(0);
					         	if (progressDialog != null)
					      		progressDialog.dismiss();
					         	if(socket != null)
					         	socket.close();
	         	      
	                     }catch(Exception ex){
	                     	// print_image2 rethrows its errors, so loading, decoding and write
	                     	// failures all end in the failure dialog here.
	                     	reportarFallo(ex, socket);
	               		}
	                	   
	         	       }
	          		}
	         	};
	          splashTread.start();
	     }
	
	
	/**
	 * Loads the image the same way as readLogo, file first and raw resource otherwise, and writes
	 * it with printImage.
	 */
	private void print_image2(OutputStream os, String archivoImg, int idRaw) throws Exception{
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
	    try {
	    	File file = new File(Util.DirApp(), archivoImg);
	    	InputStream bis = null;
	    	
	    	if(file.exists()){
	    		bis = new BufferedInputStream(new FileInputStream(file));
	    	}else{
	    		bis = FormImages.this.getResources().openRawResource(idRaw);
	    	}

	    	Bitmap bitmap = BitmapFactory.decodeStream(bis,new Rect(),options);
	    	bis.close();
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    	byte[] imageBytes = baos.toByteArray();
	    	Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	    	convertArgbToGrayscale(bmp, bmp.getWidth(), bmp.getHeight());
	        printImage(os, bmp); 

	    } catch (Exception e) {
	        e.printStackTrace();
	        // Rethrown after logging so the catch in ImprimiendoImagen reports it.
	        throw e;
	    }
	}
	
	
	/**
	 * Writes the bitmap as bands of 24 pixel rows, each band being the bit-image mode command, the
	 * width as two bytes, three bytes per column from collectSlice and a line feed;
	 * SET_LINE_SPACING_24 is sent before the bands, and SET_LINE_SPACING_30 with three FEED_LINE2
	 * after them.
	 */
	private void printImage(OutputStream stream, Bitmap bmp) throws Exception{
		int[][] pixels = getPixelsSlow(bmp);
		stream.write(PrinterCommands.SET_LINE_SPACING_24);
		
		int y = 0;
		//Whitespace is represented by 0; Black pixels: 1
		for (y = 0; y < pixels.length; y += 24) {
			stream.write(PrinterCommands.SELECT_BIT_IMAGE_MODE);
			// Width goes low byte first: 300 (0x012C) is sent as 0x2C then 0x01, and widths above
			// 65535 would lose their high bits.
			stream.write(new byte[]
							{(byte)(0x00ff & pixels[y].length)
							,(byte)((0xff00 & pixels[y].length) >> 8)});
			for (int x = 0; x < pixels[y].length; x++) {
				stream.write(collectSlice(y, x, pixels));
			}
			stream.write(PrinterCommands.FEED_LINE);
		}
		stream.write(PrinterCommands.SET_LINE_SPACING_30);
		stream.write(PrinterCommands.FEED_LINE2);
		stream.write(PrinterCommands.FEED_LINE2);
		stream.write(PrinterCommands.FEED_LINE2);
	}

	/**
	 * Packs column x of the band starting at row y into three bytes, top to bottom, with the
	 * topmost pixel of each group of eight in the most significant bit: if only row y+1 is dark,
	 * byte 0 is 1 << 6 = 0x40 and bytes 1 and 2 are 0.
	 */
	private byte[] collectSlice(int y, int x, int[][] img){
		final int dotColor1=1; final int dotColor2=0; //color_black
		byte[] slices = new byte[]{0,0,0};
		for (int yy = y, i = 0; yy < y + 24 && i < 3; yy += 8, i++) {
			byte slice = 0;
			for (int b = 0; b < 8; b++) {
				int yyy = yy + b;
				// Rows past the bottom of the image stay 0, which is unprinted.
				if (yyy >= img.length) {
					continue;
				}
				int col = img[yyy][x];
				boolean v = shouldPrintColor(col);
				slice |= (byte) ((v ? dotColor1 : dotColor2) << (7 - b));
			}
			slices[i] = slice;
		}
		return slices;
	}
	
	/**
	 * A pixel whose alpha is not 0xff counts as blank; otherwise the weighted luminance decides,
	 * so pure red gives 0.299*255 = 76 and prints, while light gray 200 gives about 200 and stays
	 * blank.
	 */
	private boolean shouldPrintColor(int col) {
		final int threshold = 127;
		int a, r, g, b, luminance;
		a = (col >> 24) & 0xff;
		if (a != 0xff) {// Ignore transparencies
			return false;
		}
		r = (col >> 16) & 0xff;
		g = (col >> 8) & 0xff;
		b = col & 0xff;

		luminance = (int) (0.299 * r + 0.587 * g + 0.114 * b);

		return luminance < threshold;
	}
	
	/**
	 * Copies the bitmap into a height-by-width array indexed [row][col], rebuilding each color
	 * with alpha forced to 0xff, so every pixel that printImage passes to shouldPrintColor reaches
	 * the luminance test.
	 */
	private int[][] getPixelsSlow(Bitmap image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[][] result = new int[height][width];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int r = (image.getPixel(col, row) >> 16) & 0xff;
				int g = (image.getPixel(col, row) >>8 ) & 0xff;
				int b = (image.getPixel(col, row) ) & 0xff;
				result[row][col] =  0xff000000 |  // alpha
									r << 16 | // red
									g <<8 |  // green
									b;   // blue
			}
		}
		return result;
	}
	
	/**
	 * Marks in dots each pixel whose luminance is below 55, at bit k = y*width + x, so in a
	 * 10-pixel-wide image pixel (2,1) is bit 12; an exception stops the scan and is discarded,
	 * keeping the bits set so far.
	 */
	private void convertArgbToGrayscale(Bitmap bmpOriginal, int width, int height) {
		int pixel;
		int B = 0, G = 0, R = 0;
		dots = new BitSet();
		try {
			int k = 0;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// get one pixel color
					pixel = bmpOriginal.getPixel(x, y);

					// retrieve color of all channels
					R = Color.red(pixel);
					G = Color.green(pixel);
					B = Color.blue(pixel);
					// take conversion up to one single value
					// by calculating pixel intensity.
					R = G = B = (int) (0.299 * R + 0.587 * G + 0.114 * B);
					if (G < 55) // color_dark
						dots.set(k);
					k++;
				}
			}
		} catch (Exception e){
			
		}
	}
	
	/**
	 * CRLF line end, the same one used in the CPCL string built by readLogo.
	 */
	public static String enter(){
		return "\r\n";
	}

}
