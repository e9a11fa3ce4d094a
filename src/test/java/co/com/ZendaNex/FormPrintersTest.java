package co.com.ZendaNex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormPrintersTest {
    private static final String UNNAMED = "66:77:88:99:AA:BB";

    private FormPrinters startAndFind() {
        FormPrinters activity = Robolectric.buildActivity(FormPrinters.class).setup().get();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        shadowOf(PrinterSink.device()).setName("Printer");
        for (String mac : new String[] {PrinterSink.MAC, UNNAMED}) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AlertDialog tapRow(FormPrinters activity, int row) throws Exception {
        ListView list = activity.findViewById(R.id.listViewDevices);
        list.performItemClick(list.getChildAt(row), row, row);
        return PrinterSink.waitForAlert();
    }

    private SharedPreferences printerPreferences(FormPrinters activity) {
        return activity.getSharedPreferences(FormPrinters.CONFIG_IMPRESORA, Context.MODE_PRIVATE);
    }

    @Test
    public void choosingAPrinterPrintsTheTestTicketAndSavesIt() throws Exception {
        PrinterSink printer = new PrinterSink();
        FormPrinters activity = startAndFind();
        ListView list = activity.findViewById(R.id.listViewDevices);
        ItemListView named = (ItemListView) list.getAdapter().getItem(0);
        ItemListView unnamed = (ItemListView) list.getAdapter().getItem(1);
        assertEquals(PrinterSink.MAC, named.titulo);
        assertEquals("Printer", named.subTitulo);
        assertEquals(UNNAMED, unnamed.titulo);
        assertEquals("", unnamed.subTitulo);
        assertEquals("Total Dispositivos Encontrados: 2", ShadowToast.getTextOfLatestToast());

        AlertDialog ask = tapRow(activity, 1);
        assertEquals("Connect Printer? " + UNNAMED, PrinterSink.message(ask));
        PrinterSink.press(ask, AlertDialog.BUTTON_NEGATIVE);

        ask = tapRow(activity, 0);
        assertEquals("Connect Printer? Printer", PrinterSink.message(ask));
        PrinterSink.press(ask, AlertDialog.BUTTON_POSITIVE);

        assertArrayEquals(activity.formatoPrueba(PrinterSink.MAC, "Printer").getBytes(), printer.bytes());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        AlertDialog done = PrinterSink.waitForAlert();
        assertEquals("Printer Connected successfully", PrinterSink.message(done));
        assertEquals(PrinterSink.MAC, printerPreferences(activity).getString(FormPrinters.MAC_IMPRESORA, null));
        assertEquals("Printer", printerPreferences(activity).getString(FormPrinters.LABEL_IMPRESORA, null));
        PrinterSink.press(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedTicketShowsTheReasonClosesTheSocketAndSavesNothing() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        FormPrinters activity = startAndFind();
        BluetoothSocket socket = PrinterSink.device().createRfcommSocketToServiceRecord(PrinterSink.SPP);
        shadowOf(socket).getOutputStreamSink().close();

        PrinterSink.press(tapRow(activity, 0), AlertDialog.BUTTON_POSITIVE);

        AlertDialog error = PrinterSink.waitForAlert();
        assertEquals("No se pudo Establecer el Dispositivo Seleccionado.\n\nPipe closed", PrinterSink.message(error));
        assertFalse(socket.isConnected());
        assertFalse(printerPreferences(activity).contains(FormPrinters.MAC_IMPRESORA));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutBluetoothTheScreenOpensWithAnEmptyList() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        FormPrinters activity = Robolectric.buildActivity(FormPrinters.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewDevices)).getCount());
    }
}
