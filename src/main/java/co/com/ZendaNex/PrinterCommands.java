package co.com.ZendaNex;

/**
 * ESC/POS commands used to print bit images.
 */
public class PrinterCommands {
	// ESC 3 n: line spacing of n dots.
	public static final byte[] SET_LINE_SPACING_24 = {0x1B, 0x33, 24};
	public static final byte[] SET_LINE_SPACING_30 = {0x1B, 0x33, 30};
	// ESC * 33: 24-dot double-density bit image; nL nH and 3 bytes a column follow.
	public static final byte[] SELECT_BIT_IMAGE_MODE = {0x1B, 0x2A, 33};
	public static final byte[] FEED_LINE = {0x0A};
	public static final byte[] FEED_LINE2 = {0x0A};
}
