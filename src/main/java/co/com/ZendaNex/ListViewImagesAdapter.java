package co.com.ZendaNex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Rows as ListViewPrinterAdapter's, with the item's thumbnail (imagen) in place of the icon.
 */
public class ListViewImagesAdapter extends ListViewPrinterAdapter {

	public ListViewImagesAdapter(Context context, ArrayList<ItemListView> items, int iconRes, int colorTitulo) {
		super(context, items, iconRes, colorTitulo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		ItemListView item = items.get(position);
		if (item.imagen != null) {
			((ImageView) row.findViewById(R.id.icon)).setImageBitmap(item.imagen);
		}
		return row;
	}
}
