/*
 * Extends the shared command-line parser with a show flag, and copies the parsed folders, log file
 * and log level into ClientProperties at command-line priority.
 */
package zalmeno.arubakeyverify.updater;

import zalmeno.arubakeyverify.cmdline.CmdLineParser;
import zalmeno.crypto.gui.cmdline.CmdLine;
import zalmeno.crypto.gui.cmdline.Option;
import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.properties.UserProperties;

import it.actalis.ellips.capi.logging.LoggerLevel;

public class ArubaKeyUpdaterCmdLineParser extends CmdLineParser {

	static{
		// Runs when this class is first initialized, which calling parse here guarantees, so show
		// is registered before any arguments are parsed.
		OPTIONS.addOption(new Option("show", "show", false, "parameter to show initial view"));
	}
	
	/**
	 * Parses after this class's options are registered.
	 */
	public static CmdLine parse(String[] args) {
		return CmdLineParser.parse(args);
	}

	public static void apply(CmdLine cmdLine, boolean verbose) {
		if (cmdLine == null)
			return;
		
		// print help and exit
		if (cmdLine.hasOption("help")) {
			OPTIONS.printHelp();
			System.exit(0);
		}
		

		baseParse(cmdLine, "ArubaKeyUpdater", verbose);
		
		ClientProperties clientProps = ClientProperties.getInstance();
		clientProps.set(AppProperties.BASE_FOLDER, baseFolder.getAbsolutePath(), ClientProperties.Priority.CMD_LINE);
		clientProps.set(AppProperties.WORK_FOLDER, workFolder.getAbsolutePath(), ClientProperties.Priority.CMD_LINE);
		clientProps.set(AppProperties.LOG_FILE, logFile.getAbsolutePath(), ClientProperties.Priority.CMD_LINE);
		
		final LoggerLevel logLevel = parseLogLevel(cmdLine, verbose);
		// parseLogLevel runs regardless, but the level is stored only when loglevel was given
		// explicitly. Otherwise any level from other property sources is left as it is.
		if (cmdLine.hasOption("loglevel"))
			clientProps.set(UserProperties.LOG_LEVEL, logLevel.toString(), ClientProperties.Priority.CMD_LINE);
		
	}

}
