/*
 * Serializable row data for the list adapters; in FormPrinters, titulo holds a device address and
 * subTitulo holds its name.
 */
package co.com.ZendaNex;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ItemListView implements Serializable {
	private static final long serialVersionUID = 6L;
	public String titulo;
	public String subTitulo;
	public String referencia;
	public int icono;
	public transient Bitmap imagen;
	public String extension="";
}
