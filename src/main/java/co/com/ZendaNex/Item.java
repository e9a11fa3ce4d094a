/*
 * Plain serializable data holder with public fields and no methods. icon is transient, so it is
 * not serialized and comes back null after deserialization.
 */
package co.com.ZendaNex;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class Item implements  Serializable {
	private static final long serialVersionUID = 6L;
	public String titulo;
	public String subTitulo;
	public String fileName;
	public String path;
	public int imagen;
	public transient Drawable icon;
	public boolean esImagen =false;
	public boolean esVideo = false;
	public long usableSpace = 0;
	public long freeSpace = 0;
	public long space = 0;
	public boolean isDirectory =false;
	public boolean esUnidad = false;
	public  String codigo;
	public boolean seleccionado;
	public boolean showIconDelete;
	public boolean showIconCopy;
	public boolean showIconPaste;
	public boolean showIconRenameFolder;
}
