package co.com.ZendaNex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per item: the icon, titulo in the given RGB colour and subTitulo under it.
 */
public class ListViewPrinterAdapter extends BaseAdapter {
	protected final Context context;
	protected final ArrayList<ItemListView> items;
	private final int iconRes;
	private final int colorTitulo;

	public ListViewPrinterAdapter(Context context, ArrayList<ItemListView> items, int iconRes, int colorTitulo) {
		this.context = context;
		this.items = items;
		this.iconRes = iconRes;
		// The colour comes as 0xRRGGBB, without alpha.
		this.colorTitulo = 0xff000000 | colorTitulo;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
		}
		ItemListView item = items.get(position);
		((ImageView) row.findViewById(R.id.icon)).setImageResource(iconRes);
		TextView titulo = row.findViewById(R.id.title);
		titulo.setText(item.titulo);
		titulo.setTextColor(colorTitulo);
		((TextView) row.findViewById(R.id.subtitle)).setText(item.subTitulo);
		return row;
	}
}
