package co.com.ZendaNex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PrintCPCLExamplesActivity7Test {

    @Test
    public void tappingRowTwoPrintsTheCaptionThenTheHorse() throws Exception {
        PrinterSink.writePattern("horse.png");
        PrinterSink.savePrinter(RuntimeEnvironment.getApplication());
        PrinterSink printer = new PrinterSink();

        PrintCPCLExamplesActivity7 activity = PrinterSink.startAndTap(PrintCPCLExamplesActivity7.class, R.id.listViewDevices, 1);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write("\u001B@The Horse\n\r\n\r\n\r\n\r\n\r\n\r".getBytes());
        expected.write(PrinterSink.PATTERN_BANDS);
        expected.write(new byte[] {0x0A, 0x0A, 0x0A, 0x0A});
        assertArrayEquals(expected.toByteArray(), printer.bytes());
        PrinterSink.waitForProgressToClose(activity.progressDialog);
    }

    @Test
    public void withBluetoothOffOrNoPrinterSavedTheReasonShows() throws Exception {
        PrintCPCLExamplesActivity7 off = PrinterSink.startAndTap(PrintCPCLExamplesActivity7.class, R.id.listViewDevices, 0);
        assertEquals("Failed Print\n\nMotivo: Bluetooth is off", PrinterSink.message(PrinterSink.waitForAlert()));
        assertFalse(off.progressDialog.isShowing());

        new PrinterSink();
        PrinterSink.startAndTap(PrintCPCLExamplesActivity7.class, R.id.listViewDevices, 0);
        assertEquals("Failed Print\n\nMotivo: - is not a valid Bluetooth address",
                PrinterSink.message(PrinterSink.waitForAlert()));
    }

    @Test
    public void refrescarInformacionListsTheTextAndCsvFiles() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File folder = new File(storage, "docs");
        folder.mkdirs();
        File[] files = {new File(storage, "a.txt"), new File(storage, "b.csv"), new File(storage, "c.png"),
                new File(folder, "d.txt"), new File(folder, "e.doc")};
        for (File file : files) {
            file.createNewFile();
        }
        PrintCPCLExamplesActivity7 activity = Robolectric.buildActivity(PrintCPCLExamplesActivity7.class).setup().get();

        activity.refrescarInformacion();
        PrinterSink.waitForProgressToClose(activity.progressDialogLoadInfo);

        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listViewDevices)).getAdapter();
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ItemListView item = (ItemListView) adapter.getItem(i);
            listed.add(item.titulo + " " + item.subTitulo);
        }
        Set<String> expected = new HashSet<>();
        for (File file : new File[] {files[0], files[1], files[3]}) {
            expected.add(file.getName() + " " + file.getAbsolutePath());
        }
        assertEquals(expected, listed);

        PrintCPCLExamplesActivity7.DeleteRecursive(folder);
        assertFalse(folder.exists());
    }
}
