package co.com.ZendaNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {

    /** The banner sits in lypropaganda and the list below it takes most of the screen, rows drawn. */
    private static ListView checkScreen(Activity activity, int listId, int rows) {
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout banner = activity.findViewById(R.id.lypropaganda);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        ListView list = activity.findViewById(listId);
        assertEquals(rows, list.getAdapter().getCount());
        View content = activity.findViewById(android.R.id.content);
        assertTrue(banner.getHeight() > 0);
        assertTrue(list.getTop() >= banner.getBottom());
        assertTrue(list.getHeight() > content.getHeight() / 2);
        assertTrue(list.getChildCount() > 0);
        assertTrue(list.getChildAt(0).getHeight() > 0);
        return list;
    }

    @Test
    public void formPrintersStartsWithBannerAndListsFoundDevices() {
        FormPrinters activity = Robolectric.buildActivity(FormPrinters.class).setup().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        checkScreen(activity, R.id.listViewDevices, 1);
    }

    @Test
    public void formImagesStartsWithNineThumbnails() throws Exception {
        FormImages activity = Robolectric.buildActivity(FormImages.class).setup().get();
        ListView list = checkScreen(activity, R.id.listViewImagesResources, 9);
        for (int i = 0; i < 9; i++) {
            Bitmap thumbnail = ((ItemListView) list.getAdapter().getItem(i)).imagen;
            assertEquals(64, Math.max(thumbnail.getWidth(), thumbnail.getHeight()));
        }
        ImageView shown = list.getChildAt(0).findViewById(R.id.icon);
        assertSame(((ItemListView) list.getAdapter().getItem(0)).imagen, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        // Rows and entries serialize with their pictures set; the pictures are left out.
        Item entry = new Item();
        entry.icon = new ColorDrawable();
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(list.getAdapter().getItem(0));
        out.writeObject(entry);
    }

    @Test
    public void examplesScreenStartsWithFiveRows() {
        PrintCPCLExamplesActivity7 activity = Robolectric.buildActivity(PrintCPCLExamplesActivity7.class).setup().get();
        checkScreen(activity, R.id.listViewDevices, 5);
    }
}
