package co.com.ZendaNex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FormImagesTest {

    @Test
    public void tappingAnImagePrintsTheAppFolderFileAsBands() throws Exception {
        PrinterSink.writePattern("futbol.png");
        PrinterSink.savePrinter(RuntimeEnvironment.getApplication());
        PrinterSink printer = new PrinterSink();

        FormImages activity = PrinterSink.startAndTap(FormImages.class, R.id.listViewImagesResources, 0);
        assertEquals("connecting.....", shadowOf(activity.progressDialog).getMessage().toString());

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(PrinterSink.PATTERN_BANDS);
        expected.write(new byte[] {0x0A, 0x0A, 0x0A});
        assertArrayEquals(expected.toByteArray(), printer.bytes());
        PrinterSink.waitForProgressToClose(activity.progressDialog);
    }

    @Test
    public void withBluetoothOffOrNoPrinterSavedTheReasonShows() throws Exception {
        FormImages off = PrinterSink.startAndTap(FormImages.class, R.id.listViewImagesResources, 0);
        assertEquals("Failed Print.\n\nMotivo: Bluetooth is off", PrinterSink.message(PrinterSink.waitForAlert()));
        assertFalse(off.progressDialog.isShowing());

        new PrinterSink();
        PrinterSink.startAndTap(FormImages.class, R.id.listViewImagesResources, 0);
        assertEquals("Failed Print.\n\nMotivo: - is not a valid Bluetooth address",
                PrinterSink.message(PrinterSink.waitForAlert()));
    }

    @Test
    public void printSendsTheImageAsACpclJob() throws Exception {
        PrinterSink.writePattern("futbol.png");
        PrinterSink.savePrinter(RuntimeEnvironment.getApplication());
        PrinterSink printer = new PrinterSink();
        FormImages activity = Robolectric.buildActivity(FormImages.class).setup().get();

        activity.print();
        assertEquals("connecting...preparing......", shadowOf(activity.progressDialog).getMessage().toString());

        StringBuilder rows = new StringBuilder();
        for (int row = 0; row < 26; row++) {
            rows.append(row == 0 ? "80" : row == 9 ? "40" : row == 25 ? "20" : "00");
        }
        assertEquals("! 0 0 400 230 1\r\nEG 1 26 0 0 " + rows + "\r\nPRINT\r\n\n", new String(printer.bytes()));
        PrinterSink.waitForProgressToClose(activity.progressDialog);
    }
}
