/*
 * Lets the user choose a Bluetooth printer. onCreate starts device discovery, and a broadcast
 * receiver adds each device found to the list as its address and name. Tapping a row asks for
 * confirmation. validarImpresora then opens an RFCOMM socket on a worker thread, prints a test
 * page built by formatoPrueba and saves the address and name in the PRINTER preferences. The
 * worker reports back through handlerOK, which closes the activity after the user acknowledges, or
 * through handlerError, which shows the shared message field. onDestroy stops discovery and
 * unregisters the receiver.
 */
package co.com.ZendaNex;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class FormPrinters extends Activity  {
	public static final String TAG = FormPrinters.class.getName();
	/**
	 * Name of the SharedPreferences file, plus the keys under which validarImpresora stores the
	 * printer address and label; this class never writes TIPO_PAPEL.
	 */
	public static final String CONFIG_IMPRESORA = "PRINTER";
	public static final String MAC_IMPRESORA = "MAC";
	public static final String LABEL_IMPRESORA = "LABEL";
	public static final String TIPO_PAPEL = "PAPEL";
	AdView adView;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Written by the worker thread in validarImpresora and read by handlerError on the main
	 * thread; it stays null until a failure.
	 */
	private String message = null;

	private ListViewPrinterAdapter adapter;
	/**
	 * Backing list for adapter: the receiver appends to it and the click listener indexes it by
	 * row position, so both rely on this one list.
	 */
	private ArrayList<ItemListView> listDevices = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features cannot be requested after
		// content is set; it enables the title spinner that doSdiscovery shows and the receiver
		// hides.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.form_printers);
		addView();
		// Default result, so leaving with back reports cancellation; no code in this class sets
		// another result.
		setResult(Activity.RESULT_CANCELED);
		listDevices = new ArrayList<ItemListView>();
		adapter = new ListViewPrinterAdapter(this, listDevices,
				R.drawable.bluetooth, 3040685);
		ListView listView = findViewById(R.id.listViewDevices);
		listView.setAdapter(adapter);
		IntentFilter filter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered for two actions, and the single unregisterReceiver in
		// onDestroy removes both registrations.
		this.registerReceiver(receiver, filter);
		filter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(receiver, filter);
		setListenerListView();
		// Null on a device without Bluetooth; doDiscovery then returns at once and the list stays
		// empty.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		doDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		this.unregisterReceiver(receiver);
	}

	private void doDiscovery() {
		if (bluetoothAdapter == null) {
			return;
		}
		// Indicate scanning in the title
		setProgressBarIndeterminateVisibility(true);
		// If we're already discovering, stop it
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each broadcast appends one row without checking whether that address is already
			// listed, so a device reported twice shows twice and is counted twice in the toast.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (listDevices != null) {
					String subTitulo = device.getName();
					ItemListView item = new ItemListView();
					item.titulo = device.getAddress();
					item.subTitulo = (subTitulo == null ? "" : subTitulo);
					listDevices.add(item);
					adapter.notifyDataSetChanged();
				}
				// When discovery is finished, report the number of devices found
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				Toast.makeText(FormPrinters.this,
						"Total Dispositivos Encontrados: " + listDevices.size(),
						Toast.LENGTH_SHORT).show();
				setProgressBarIndeterminateVisibility(false);
			}
		}

	};

	public void setListenerListView() {

		ListView listView = findViewById(R.id.listViewDevices);
		// position maps straight into listDevices because the adapter was built on that same list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ItemListView item = listDevices.get(position);
				AlertDialog.Builder aviso = new AlertDialog.Builder(
						FormPrinters.this);
				aviso.setCancelable(false).setPositiveButton(
						"Si",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int id) {
								validarImpresora(item);
								dialog.cancel();
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = aviso.create();

				// Shows the name, or the address when the name is empty; a device that reported no
				// name shows only its MAC.
				alert.setMessage("Connect Printer? "
						+ (item.subTitulo.equals("") ? item.titulo
								: item.subTitulo));

				alert.show();
			}
		});
	}

	public void validarImpresora(final ItemListView item) {
		// Connecting blocks, so the whole check runs on a new thread, and the UI hears back only
		// through the two handlers.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				BluetoothSocket canal = null;
				try {
					Looper.prepare();
					String direccionFisicaImpresora = item.titulo;

					BluetoothAdapter bluetoothAdapter = BluetoothAdapter
							.getDefaultAdapter();

					// With no adapter, Bluetooth switched off or no device, the thread ends
					// without messaging either handler, so no dialog appears.
					if (bluetoothAdapter == null) {
						// No Bluetooth adapter: nothing to do
					} else if (!bluetoothAdapter.isEnabled()) {
						// Bluetooth is off: nothing to do
					} else {
						BluetoothDevice impresora = bluetoothAdapter
								.getRemoteDevice(direccionFisicaImpresora);

						if (impresora == null) {
							// Printer not found: nothing to do
						} else {
							String modalidad = "00001101-0000-1000-8000-00805F9B34FB";
							canal = impresora
									.createRfcommSocketToServiceRecord(UUID
											.fromString(modalidad));
							// Discovery is cancelled before connect, since an active scan slows
							// down the connection.
							bluetoothAdapter.cancelDiscovery();
							if (canal != null) {
								canal.connect();
							}
							Thread.sleep(2000);
							
							
							SharedPreferences sp = FormPrinters.this.getSharedPreferences(CONFIG_IMPRESORA,
									Context.MODE_PRIVATE);

							SharedPreferences.Editor editorSP = sp.edit();
							// The address and name are only staged here; commit comes after the
							// test page is written, so a failed connect or write jumps to the
							// catch and leaves the stored printer unchanged.
							editorSP.putString(MAC_IMPRESORA, item.titulo);
							editorSP.putString(LABEL_IMPRESORA, item.subTitulo);
							
							OutputStream salida = canal.getOutputStream();
							// A null name becomes empty, so the page then prints "name: " with
							// nothing after it.
							item.titulo = item.titulo == null ? "":item.titulo;
							item.subTitulo = item.subTitulo == null ? "":item.subTitulo;
							salida.write(formatoPrueba(item.titulo, item.subTitulo).getBytes());
							salida.flush();
							salida.close();
							
							editorSP.commit();
							Looper.myLooper().quit();
							if (canal != null) {
								canal.close();
							}

							FormPrinters.this.handlerOK.sendEmptyMessage(0);
						}
					}
				} catch (Exception ex) {
					String mensaje_ex = ex.getMessage();
					Log.e(TAG, "validarImpresora -> " + mensaje_ex, ex);


					if (canal != null) {
						try {
							canal.close();
						} catch (Exception e) {
						}
					}

					message = "No se pudo Establecer el Dispositivo Seleccionado.";

					if (mensaje_ex != null) {
						message += "\n\n" + mensaje_ex;
					}

					FormPrinters.this.handlerError.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}
	/**
	 * Holds the thread started by Imprimiendo.
	 */
	Thread splashTread;
	// 2 seconds by default, can be changed later
	protected int _splashTime = 2000;
	 /**
	  * Waits _splashTime ms, then writes the text and closes the stream and socket. The write sits
	  * in finally, so an interrupt only shortens the wait. On a write error the socket is closed and
	  * nothing is reported.
	  */
	 public void Imprimiendo(final BluetoothSocket socket,final String textoImprimir) {
			// Waits _splashTime milliseconds on a background thread, then sends the text to the printer.
			splashTread = new Thread() {
				@Override
				public void run() {
					try {
						synchronized (this) {
							// Waits for _splashTime milliseconds
							wait(_splashTime);
						}
					} catch (InterruptedException e) {
					} finally {
						try {
							OutputStream salida = socket.getOutputStream();
							
							salida.write(textoImprimir.getBytes());
							salida.flush();
							salida.close();
							
							FormPrinters.this.handlerOK.sendEmptyMessage(0);
							if (socket != null) {
								socket.close();
							}
						}catch (Exception e) {
							try {
								socket.close();
							} catch (Exception ex) {
							}
						}
					}
				}
			};

			splashTread.start();
		}
	

	/**
	 * Builds a banner ad in code and puts it in the lypropaganda layout. It must run after
	 * setContentView, because findViewById needs the inflated layout.
	 */
	public void addView() {

		// Crear adView.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);

		// Obtener Layout.
		LinearLayout layout = findViewById(R.id.lypropaganda);
		// Colocar adView.
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	 /**
	  * Created during construction on the main thread, so its messages run there. The dialog can
	  * only be closed with Aceptar, which also finishes the activity.
	  */
	 private Handler handlerOK = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AlertDialog.Builder aviso = new AlertDialog.Builder(FormPrinters.this);

				aviso.setCancelable(false).setPositiveButton("Aceptar",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								FormPrinters.this.finish();
							}
						});

				AlertDialog alert = aviso.create();
				alert.setIcon(R.drawable.mark);
				alert.setMessage("Printer Connected successfully");
				alert.show();
			}
		};
		/**
		 * Shows message as built by the worker thread; the activity stays open so the user can
		 * pick another device.
		 */
		private Handler handlerError = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AlertDialog.Builder aviso = new AlertDialog.Builder(FormPrinters.this);

				aviso.setCancelable(false).setPositiveButton("Aceptar",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert = aviso.create();
				alert.setMessage(message);
				alert.show();
			}
		};
		
		 /**
		  * Builds the test page: the sequence held in init_printer, a header line, the name
		  * between size_big and size_normal, then the address and a closing line each between
		  * bold_on and bold_off, and finally five extra breaks. Every line ends in \n\r.
		  */
		 public String formatoPrueba(String mac,String name)
		 {
		  //Variables de configuracion
		  String init_printer = "" + (char)27 + (char)64;
		  String bold_on = ""+(char)27+(char)69+(char)1;
		  String bold_off = ""+(char)27+(char)69+(char)0;
		  String size_big = ""+(char)29+(char)33+(char)17;
		  String size_normal = ""+(char)29+(char)33+(char)0;
		  String format_string = ""; //Texto a imprimir
		  
		  format_string+=init_printer;
		  
		  format_string+="Successfully Connected Printer\n\r";
		  
		 
		  format_string = format_string + size_big + "name: " + name + "\n\r" + size_normal;
		  format_string = format_string + bold_on + "Mac: " + mac + "\n\r" + bold_off;
		  format_string = format_string + bold_on + "Connected Printer\n\r"  + bold_off;
		  
		  //anadiendo salto de linea final por el corte de papel  
		  for (int i=0; i <5;i++)
		      format_string += "\n\r";

		  return format_string;

		 }

}
