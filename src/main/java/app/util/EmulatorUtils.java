package app.util;

import android.os.Build;

public class EmulatorUtils
{
	/**
	 * Heuristic check based on the build product and device names.
	 *
	 * @return true if we are running from within an emulator.
	 */
	public static boolean isEmulator()
	{
		// Both names must match. A build that matches only one returns false.
		return Build.PRODUCT != null && Build.PRODUCT.contains("sdk") &&
			Build.DEVICE != null && Build.DEVICE.contains("generic");
	}
}
