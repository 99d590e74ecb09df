/*
 * Starts a desktop updater. main registers the theme URL handler, parses and applies command-line
 * options, creates the logger, and on macOS may point the smart-card library property at the PC/SC
 * framework. It then builds the controller and hands start to the UI thread. start builds and
 * shows the window, adds a tray icon whose double-click toggles the window, and hides the window
 * again unless the show option was given. The controller field is set before the UI thread runs
 * start, which passes it to the view builder.
 */
package zalmeno.arubakeyverify.updater;

import com.sun.jna.Platform;

import zalmeno.arubakeyverify.utils.ClientUtils;
import zalmeno.crypto.gui.cmdline.CmdLine;
import zalmeno.crypto.gui.service.theme.ThemeURLStreamHandlerFactory;
import zalmeno.crypto.gui.utils.swt.ImageHandler;
import zalmeno.desktop.Region;
import zalmeno.desktop.Tray;
import zalmeno.desktop.TrayItem;
import zalmeno.desktop.View;
import zalmeno.desktop.ViewBuilder;
import zalmeno.desktop.swt.SWTView;
import zalmeno.desktop.swt.ToolTip;

import it.actalis.ellips.capi.logging.EllipsLogger;

import java.io.File;
import java.net.URL;

public class ArubaKeyUpdater {
	
	private static EllipsLogger logger = null;
	private static final int WIDTH = 500;
	private static final int HEIGHT = 400;
	private static CmdLine cmdLine;
	private static ArubaKeyUpdaterController arubaKeyUpdaterController;
	
	

	public static void main(String[] args) {
		// A URL stream handler factory can be set only once per JVM, and a repeat call throws an
		// Error; that Error is swallowed so startup continues.
		try {
			URL.setURLStreamHandlerFactory(new ThemeURLStreamHandlerFactory());
		} catch (Error | Exception e) {
		}
		cmdLine = ArubaKeyUpdaterCmdLineParser.parse(args);
		// apply stores the folders and log settings in ClientProperties before the logger is
		// created below.
		ArubaKeyUpdaterCmdLineParser.apply(cmdLine, true);
		logger = ClientUtils.createLogger("ArubaKeyUpdater");
		logger.info("\n-------------------------\nAruba Key Updater - start logger\n-------------------------");
		ClientUtils.logInfo(logger, args);
		// Runs before the controller or the UI thread is created.
		if(Platform.isMac())
			setupPCSCMacOS();
		arubaKeyUpdaterController = new ArubaKeyUpdaterController();
		SWTView.startUIThread(ArubaKeyUpdater::start);
	}
	
	

	private static void start() {
		View updaterView = new ViewBuilder(arubaKeyUpdaterController)
				.setImage(ImageHandler.retrieveByteArrayImage("icon.png"))
				.setTitle("Aruba Key Updater")
				.setViewArea(new Region(0, 0, 50, 50))
				.build();
		updaterView.centerOnScreen();
		// Closing the window ends the whole process, even though the tray icon is still present.
		updaterView.onClose(evt -> {
			System.exit(0);
		});

		
		
		
		updaterView.setDimension(WIDTH, HEIGHT);
		updaterView.show();
		
		updaterView.forceActive();
		
		try {
			Tray tray = new Tray(0);
			TrayItem trayItem = new TrayItem(tray, 0);
			// Opening this theme: URL depends on a handler for that scheme. Any failure in this
			// block is caught below and only logged, so the window stays usable without a tray
			// icon.
			trayItem.setImage(new URL("theme:images/icon.png").openStream());
			trayItem.setTooltipText("ArubaKeyUpdater");
			trayItem.onDoubleClick(() -> {
				if(updaterView.isVisible())
					updaterView.setVisible(false);
				else
					updaterView.setVisible(true);
			});
			ToolTip tip = new ToolTip(updaterView, 0);
			trayItem.setTooltip(tip);
			tip.setAutoHide(true);
		} catch (Exception|Error ex){
			logger.error(ex.getMessage(), ex);
		}
		// The window is shown and activated first, then hidden unless show was passed, so by
		// default it starts hidden and can be revealed by double-clicking the tray icon.
		if(!cmdLine.hasOption("show")) {
			updaterView.setVisible(false);
		}
	}
	
	private boolean downloadUpdateGate() {
		return true;
	}
		
	private boolean applyUpdateGate() {
		return true;
	}
	
	
	private static void setupPCSCMacOS() {
		if (isOldMacOsVersion()) {
			return;
		} else {
			logger.info("Big Sur System detected, ready to execute a workaround to enable smarcard reading");
			String finalDir = getPCSCDirectory();
			if (finalDir != null) {
				logger.info("Directory Current found");
				logger.info("adding to runtime properties: " + finalDir);
				// sun.security.smartcardio.library is the JDK property naming the native PC/SC
				// library that javax.smartcardio loads.
				System.setProperty("sun.security.smartcardio.library", finalDir);
			}
		}
	}

	/**
	 * Treats 10.x with a minor below 16 as old. For example, 10.15.7 splits to minor 15 and
	 * returns true, while 10.16 returns false. 11.2, or any version not starting with 10 and
	 * containing a dot, also returns false. An unparsable minor is logged and counts as new.
	 */
	private static boolean isOldMacOsVersion() {
		String osVersion = System.getProperty("os.version", "");
		if (osVersion.startsWith("10") && osVersion.contains(".")) {
			//versions from 10.0 to 10.15 are really old
			String[] splitVersion = osVersion.split("\\.");
			String minor = splitVersion[1];
			try {
				if (Integer.parseInt(minor) >= 16) {
					// 16 is the minor for Mac OSX Big Sur
					return false;
				}
			} catch (Throwable t) {
				logger.info(t.getMessage());
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Looks under /System/Library/Frameworks/PCSC.framework/Versions and returns
	 * Versions/<name>/PCSC for the first subdirectory named Current, A, B or C. The match follows
	 * the order File.list reports them, not that preference order. Returns null when the folder is
	 * absent, cannot be listed, or has none of these names.
	 */
	private static String getPCSCDirectory() {
		File dir = new File(File.separator + "System" + File.separator + "Library" + File.separator + "Frameworks" + File.separator + "PCSC.framework" + File.separator + "Versions");
		if (!dir.exists()) {
			logger.info(dir + " not found");
			return null;
		}
		logger.info(dir + " found, checking for subdirectories");
		String[] directories = dir.list(
			(current, name) -> new File(current, name).isDirectory()
		);
		if (directories == null) {
			return null;
		}
		for (String subdir : directories) {
			if (subdir.equals("Current")) {
				return dir.getAbsolutePath() + File.separator + "Current" + File.separator + "PCSC";
			} else if (subdir.equals("A")) {
				return dir.getAbsolutePath() + File.separator + "A" + File.separator + "PCSC";
			} else if (subdir.equals("B")) {
				return dir.getAbsolutePath() + File.separator + "B" + File.separator + "PCSC";
			} else if (subdir.equals("C")) {
				return dir.getAbsolutePath() + File.separator + "C" + File.separator + "PCSC";
			}
		}
		return null;
	}

}
