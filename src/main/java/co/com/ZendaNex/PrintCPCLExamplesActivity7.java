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
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.UUID;

public class PrintCPCLExamplesActivity7 extends Activity {

    public static final String CONFIG_IMPRESORA = "PRINTER";
    public static final String MAC_IMPRESORA = "MAC";
    public static final String LABEL_IMPRESORA = "LABEL";
    public static final String TIPO_PAPEL = "PAPEL";

    private LinearLayout view;
    AdView adView;
    private ListViewPrinterAdapter adapter;
    private File root;
    private ArrayList<File> fileList = new ArrayList<File>();
    Thread splashTread;
    protected int _splashTime = 4000;
    public ArrayList<ItemListView> listFiles = null;
    ItemListView currentItem;
    ProgressDialog progressDialog;
    ProgressDialog progressDialogLoadInfo;
    int selectedPosition;


    private Handler handlerFinish = new Handler() {
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    };

    String mensaje;
    private Handler handlerError = new Handler() {
        public void handleMessage(Message msg) {

            AlertDialog.Builder builder = new AlertDialog.Builder(PrintCPCLExamplesActivity7.this);
            builder.setCancelable(false).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog dialogo = builder.create();
            dialogo.setMessage(mensaje);

            if (progressDialog != null) {
                progressDialog.cancel();
            }
            dialogo.show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.examples);

        // crear elementos
        listFiles = new ArrayList<ItemListView>();
        ItemListView currentItem = new ItemListView();
        currentItem.titulo = "Demo Image And Text 1";
        currentItem.subTitulo = "ESC/POS";
        listFiles.add(currentItem);

        currentItem = new ItemListView();
        currentItem.titulo = "Demo Image And Text 2";
        currentItem.subTitulo = "ESC/POS";
        listFiles.add(currentItem);

        currentItem = new ItemListView();
        currentItem.titulo = "Demo Image And Text 3";
        currentItem.subTitulo = "ESC/POS";
        listFiles.add(currentItem);

        currentItem = new ItemListView();
        currentItem.titulo = "Demo Image And Text 4";
        currentItem.subTitulo = "ESC/POS";
        listFiles.add(currentItem);

        currentItem = new ItemListView();
        currentItem.titulo = "Demo Image And Text 5";
        currentItem.subTitulo = "ESC/POS";
        listFiles.add(currentItem);

        adapter  = new  ListViewPrinterAdapter(this, listFiles, R.drawable.text, 3040685 );
        ListView list = findViewById(R.id.listViewDevices);
        list.setAdapter(adapter);

        setListenerListView();
        addView();
    }

    public ArrayList<File> getfile(File dir) {
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    fileList.add(listFile[i]);
                    getfile(listFile[i]);

                } else {
                    if (listFile[i].getName().endsWith(".txt") || listFile[i].getName().endsWith(".csv")) {
                        fileList.add(listFile[i]);
                    }
                }

            }
        }
        return fileList;
    }

    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();

    }

    public void getFilesRecursive(File someDir) {

        if (someDir.isDirectory()) {
            for (File child : someDir.listFiles()) {
                String extencion = child.getName().substring(child.getName().lastIndexOf(".") + 1 ,child.getName().length() );
                if(extencion.toUpperCase().equals("TXT")) {
                    ItemListView currentItem = new ItemListView();
                    currentItem.titulo = child.getName();
                    currentItem.subTitulo = child.getAbsolutePath();
                    listFiles.add(currentItem);
                }
            }
        }
    }

    public void walk(File root) {
        String extension;
        File[] list = root.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) {
                walk(f);
            } else {
                extension = f.getName().substring(f.getName().lastIndexOf(".") + 1 ,f.getName().length() );
                if(extension.toUpperCase().equals("TXT")) {
                    ItemListView currentItem = new ItemListView();
                    currentItem.titulo = f.getName();
                    currentItem.subTitulo = f.getAbsolutePath();
                    currentItem.extension = ".txt";
                    listFiles.add(currentItem);
                }

                extension = f.getName().substring(f.getName().lastIndexOf(".") + 1 ,f.getName().length() );

                if(extension.toUpperCase().equals("CSV")) {
                    ItemListView currentItem = new ItemListView();
                    currentItem.titulo = f.getName();
                    currentItem.subTitulo = f.getAbsolutePath();
                    currentItem.extension = ".csv";
                    listFiles.add(currentItem);
                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public void refrescarInformacion(){
        if (progressDialogLoadInfo != null) {
            progressDialogLoadInfo.dismiss();
        }
        progressDialogLoadInfo = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        progressDialogLoadInfo.setMessage("Listing files please wait a moment...");
        progressDialogLoadInfo.show();

        Thread timer = new Thread(){
            public void run() {
                try {
                    synchronized(this)
                    {
                        wait(700);
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                // inicia la busqueda de archivos
                                root =  new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                                listFiles = new ArrayList<ItemListView>();
                                walk(root);

                                // refrescar información
                                adapter  = new  ListViewPrinterAdapter(PrintCPCLExamplesActivity7.this, listFiles, R.drawable.text, 3040685 );
                                ListView list = findViewById(R.id.listViewDevices);
                                list.setAdapter(adapter);
                                setListenerListView();

                                if (progressDialogLoadInfo != null) {
                                    progressDialogLoadInfo.dismiss();
                                }

                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };
        };
        timer.start();

    }

    public void  setListenerListView() {
        ListView list = findViewById(R.id.listViewDevices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                                            selectedPosition = i;
                                            SharedPreferences shared = getSharedPreferences(CONFIG_IMPRESORA, Context.MODE_PRIVATE);
                                            String mac = shared.getString(MAC_IMPRESORA, "-");

                                            progressDialog = new ProgressDialog(PrintCPCLExamplesActivity7.this, AlertDialog.THEME_HOLO_LIGHT);
                                            progressDialog.setMessage("connecting.....");
                                            progressDialog.show();

                                            imprimirPrueba(mac);
                                        }
                                    }
        );

    }

    // impresion del archivo
    private void imprimirPrueba(final String address){
        // The row is taken when it is tapped, so a later tap cannot change this job.
        final int position = selectedPosition;
        new Thread(new Runnable() {
            public void run() {
                BluetoothSocket mSocket = null;
                try{
                    Looper.prepare();
                    BluetoothAdapter adaptadorPrincipal = BluetoothAdapter.getDefaultAdapter();
                    if(adaptadorPrincipal == null) {
                        mensaje = "Failed Print\n\nMotivo: Bluetooth is not available";
                        handlerError.sendEmptyMessage(0);
                        return;
                    }
                    if (!adaptadorPrincipal.isEnabled()) {
                        mensaje = "Failed Print\n\nMotivo: Bluetooth is off";
                        handlerError.sendEmptyMessage(0);
                        return;
                    }

                    // Instantiate a BluetoothDevice object for the Bluetooth Printer
                    BluetoothDevice mPrinter = adaptadorPrincipal.getRemoteDevice(address);
                    if (mPrinter == null) {
                        return;
                    }
                    // Attempt to connect to the device
                    mSocket = mPrinter.createRfcommSocketToServiceRecord(
                            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    if ( mSocket != null) {
                        mSocket.connect();
                        Thread.sleep(1500);
                        if(position == 0) {
                            ImprimiendoImagen(mSocket,"","futbol.png",R.raw.futbol,"the Soccer");
                        }
                        if(position == 1) {
                            ImprimiendoImagen(mSocket,"","horse.png",R.raw.horse,"The Horse");
                        }
                        if(position == 2) {
                            ImprimiendoImagen(mSocket,"","printer.png",R.raw.printer,"The Printer");
                        }
                        if(position == 3) {
                            ImprimiendoImagen(mSocket,"","dog.png",R.raw.dog,"The Dog");
                        }
                        if(position == 4) {
                            ImprimiendoImagen(mSocket,"","computer.png",R.raw.computer,"The Computer");
                        }
                    }else{
                        handlerError.sendEmptyMessage(0);
                    }
                    Thread.sleep(500);
                    handlerFinish.sendEmptyMessage(0);
                    Looper.myLooper().quit();
                } catch (Exception e) {
                    reportarFallo(e, mSocket);
                }

            }
        }).start();


    }

    // Shows "Failed Print" with the reason, then closes the printer's socket
    private void reportarFallo(Exception e, BluetoothSocket socket) {
        String message = e.getMessage();
        mensaje = "Failed Print";
        if(message != null){
            mensaje = mensaje + "\n\nMotivo: " + message;
        }
        handlerError.sendEmptyMessage(0);
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ex) {
            }
        }
    }

    public void addView(){
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);

        //Add the adView to it
        LinearLayout layout = findViewById(R.id.lypropaganda);
        layout.addView(adView);

        //Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    // Reads a file from the app folder, or the raw resource if missing, as text
    private String obtenerRecursoComoCadena(String name, int rawId) {

        String resultado = "";
        String contenido = "";
        String linea = "";
        InputStream inputStream = null;

        try {
            File file = new File(Util.DirApp(), name);
            if(file.exists()){
                inputStream = new BufferedInputStream(new FileInputStream(file));

            }else{
                inputStream = getResources().openRawResource(rawId);
            }

            BufferedReader in =
                    new BufferedReader(new InputStreamReader(inputStream)
                    );

            while ((linea = in.readLine()) != null) {
                contenido += linea + "\n";
            }

            in.close();
            resultado = contenido;
        } catch (Exception e) {
        }
        return resultado;
    }// Fin

    public void Imprimiendo(final BluetoothSocket socket,final String textoImprimir){
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized(this) {
                        wait(_splashTime);
                    }

                } catch(InterruptedException ex){
                }

                try
                {
                     //  Enviando texto a imprimir
                    OutputStream printerOut = socket.getOutputStream();
                    printerOut.write(textoImprimir.getBytes());

                    sleep(1500);

                    printerOut.flush();
                    printerOut.close();

                    handlerFinish.sendEmptyMessage(0);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if(socket != null) {
                        socket.close();
                    }
                }
                catch (Exception e) {

                }
            }
        };

        splashTread.start();

    }

    public String readLogo(String name, int rawId){
        String command = "";
        Bitmap logoImage = null;
        InputStream inputStream = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        byte[] data;

        try {
            File file = new File(Util.DirApp(), name);

            if(file.exists()){
                inputStream = new BufferedInputStream(new FileInputStream(file));

            }else{
                inputStream = getResources().openRawResource(rawId);
            }
            logoImage=BitmapFactory.decodeStream(inputStream, new Rect(), options);
            ByteArrayOutputStream outPNG = new ByteArrayOutputStream();
            logoImage.compress(Bitmap.CompressFormat.PNG, 100, outPNG);
            data = outPNG.toByteArray();

        }
        catch (Exception e)
        {
            data = null;
            e.printStackTrace();
        }

        if(data == null){
            return "";
        }

        logoImage = BitmapFactory.decodeByteArray(data, 0, data.length);
        ParseBitmap parseBitmap = new ParseBitmap(logoImage);

        command += "! 0 0 400 230 1\r\n";
        command += parseBitmap.ExtractGraphicsDataForCPCL(0, 0);
        command += "PRINT\r\n\n";

        return command;
    }

    public void ImprimiendoImagen(final BluetoothSocket socket, final String nombreImpresora, final String name, final int rawId,final String textoImprimir){
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized(this) {
                        wait(_splashTime);
                    }

                } catch(InterruptedException ex){
                }
                try
                {
                    OutputStream printerOut = socket.getOutputStream();
                    print_image2(printerOut,name, rawId, textoImprimir);
                    sleep(1500);
                    printerOut.flush();
                    printerOut.close();
                    handlerFinish.sendEmptyMessage(0);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if(socket != null){
                        socket.close();
                    }
                }
                catch (Exception e) {
                    reportarFallo(e, socket);
                }
            }
        };
        splashTread.start();

    }

    private void print_image2(OutputStream printerOut, String name, int rawId, String mensaje) throws Exception
    {

        Bitmap logoImage = null;
        InputStream inputStream = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        byte[] data;

        try {
            File file = new File(Util.DirApp(), name);
            if(file.exists()){
                inputStream = new BufferedInputStream(new FileInputStream(file));

            }else{
                inputStream = getResources().openRawResource(rawId);
            }
            logoImage=BitmapFactory.decodeStream(inputStream, new Rect(), options);
            inputStream.close();
            ByteArrayOutputStream outPNG = new ByteArrayOutputStream();
            logoImage.compress(Bitmap.CompressFormat.PNG, 100, outPNG);
            data = outPNG.toByteArray();
            logoImage = BitmapFactory.decodeByteArray(data, 0, data.length);
            convertArgbToGrayscale(logoImage,

                    logoImage.getWidth(),
                    logoImage.getHeight());

            printImage(printerOut,logoImage, mensaje);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

    }

    BitSet dots;

    // Builds the three bytes of a 24-dot vertical column starting at row y_start
    private byte[] collect_slice( int y_start, int x, int[][] img )
    {
        byte[] slices = new byte[] { 0, 0, 0 };
        for( int yb = 0, k = 0; yb < 3; ++yb, k += 8 )
        {
            final int y = y_start + k;
            byte slice = 0;
            for( int bit = 0; bit < 8; bit++ )
            {
                int row = y + bit;
                if( row < img.length )
                    slice |= (byte)( (shouldPrintColor( img[row][x] )?1:0)<<(8-1-bit) );
            }
            slices[yb] = slice;
        }
        return slices;
    }

    private void convertArgbToGrayscale(Bitmap bmpOriginal, int width, int height)
    {
        int col;
        dots = new BitSet();

        int ii = 0;
        for(int i = 0; i < height; i++) {
            for(int j = 0; j < width; j++) {
                try {
                    col = bmpOriginal.getPixel(j, i);

                    int red = (col & 0x00FF0000) >> 16;
                    int green = (col & 0x0000FF00) >> 8;
                    int blue = (col & 0x000000FF);

                    // calculate gray scale
                    int gray8 = (int)(red*0.299 + green*0.587 + blue*0.114);

                    if(gray8<55)
                        dots.set(ii);
                    ++ii; // next pixel
                }
                catch(Exception e)
                {
                    return;
                }
            }
        }
    }// Fin convert


    //print photo
    private void printImage(OutputStream stream, Bitmap image, String mensaje) throws Exception {
        String INIT = ((char)27) +"@";

        String commands = INIT + mensaje + "\n\r";
        stream.write( (commands + "\n\r\n\r\n\r\n\r\n\r").getBytes());

        int[][] pixels = getPixelsSlow(image);

        // ESC * m nL nH
        stream.write(PrinterCommands.SET_LINE_SPACING_24);

        for (int y = 0; y < pixels.length; y += 24) {
            stream.write(PrinterCommands.SELECT_BIT_IMAGE_MODE);
            stream.write(new byte[]{(byte) (pixels[y].length & 0xff), (byte) ((0xff00 & pixels[y].length) >> 8)});
            for (int x = 0; x < pixels[y].length; x++) {
                stream.write(collect_slice(y, x, pixels));
            }
            stream.write(PrinterCommands.FEED_LINE);
        }

        stream.write(PrinterCommands.SET_LINE_SPACING_30);
        stream.write(PrinterCommands.FEED_LINE2);
        stream.write(PrinterCommands.FEED_LINE2);
        stream.write(PrinterCommands.FEED_LINE2);
        stream.write(PrinterCommands.FEED_LINE2);
    }

    private int[][] getPixelsSlow(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[][] result = new int[height][width];

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int r = image.getPixel(col,row)>>16 & 0x00ff;
                int g = image.getPixel(col,row)>>8 & 0x0000ff;
                int b = image.getPixel(col,row) & 0x000000ff;
                result[row][col] = Color.argb(255, r, g, b);
            }
        }
        return result;
    }

    private boolean shouldPrintColor(int colorInt) {
        int alpha = colorInt>>24 & 0xff;
        if (alpha != 255) {
            return false;
        }
        int red = colorInt>>16 & 0xff;
        int green = colorInt>>8 & 0xff;
        int blue = colorInt & 0xff;
        return (int) (red*0.299 + green*0.587 + blue*0.114) < 127;
    }



}
