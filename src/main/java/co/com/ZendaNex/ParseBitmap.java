package co.com.ZendaNex;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into CPCL graphics data.
 */
public class ParseBitmap {
	private final Bitmap bitmap;

	public ParseBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * The CPCL expanded-graphics command "EG width-in-bytes height x y data" for the bitmap at x,
	 * y, ending in CR LF. Each row is one bit a pixel in hex, the leftmost pixel in the high bit,
	 * 1 for an opaque pixel whose luminance is below 127.
	 */
	public String ExtractGraphicsDataForCPCL(int x, int y) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int widthBytes = (width + 7) / 8;
		StringBuilder sb = new StringBuilder();
		sb.append("EG ").append(widthBytes).append(' ').append(height).append(' ')
				.append(x).append(' ').append(y).append(' ');
		for (int row = 0; row < height; row++) {
			for (int b = 0; b < widthBytes; b++) {
				int value = 0;
				for (int bit = 0; bit < 8; bit++) {
					int col = b * 8 + bit;
					if (col < width && isDark(bitmap.getPixel(col, row))) {
						value |= 0x80 >> bit;
					}
				}
				sb.append(String.format("%02X", value));
			}
		}
		sb.append("\r\n");
		return sb.toString();
	}

	private static boolean isDark(int color) {
		if ((color >>> 24) != 0xff) {
			return false;
		}
		int r = (color >> 16) & 0xff;
		int g = (color >> 8) & 0xff;
		int b = color & 0xff;
		return (int) (0.299 * r + 0.587 * g + 0.114 * b) < 127;
	}
}
