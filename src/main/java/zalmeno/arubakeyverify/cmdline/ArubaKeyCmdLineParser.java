/*
 * Registers extra command-line options and defaults for this application and turns a parsed
 * command line into a set of documents to validate plus client settings. Static initialisation
 * adds the options and defaults before parse delegates to the base parser. apply then handles
 * help, queues files from the folder option, the massive-input option and bare arguments, calls
 * baseParse, and copies the resulting folder, file and log settings into ClientProperties.
 * retrieveCommandLineFiles rebuilds file paths from bare arguments that were split at spaces.
 */
package zalmeno.arubakeyverify.cmdline;

import zalmeno.crypto.gui.cmdline.CmdLine;
import zalmeno.crypto.gui.cmdline.Option;
import zalmeno.crypto.gui.model.DocumentsToValidate;
import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.properties.UserProperties;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.logging.LoggerLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ArubaKeyCmdLineParser extends CmdLineParser{
    
    static {
        // Registered in a static block, so the options exist as soon as the class initialises,
        // which happens before parse can run; "tf" is a flag with no value.
        OPTIONS.addOption(new Option("tf", "tslforce", false, "If present force tsl root update", null, false));
        OPTIONS.addOption(new Option("rd", "massive-input",  "Folder path containing files to verify"));
        OPTIONS.addOption(new Option("kl", "kill_process",  "Folder path containing files to verify"));
        
        // Replaces the inherited defaults with a fresh set that only turns on SHOW_FEA.
        DEFAULTS = new Properties();
        DEFAULTS.setProperty(UserProperties.SHOW_FEA.getValue(), "true");
    }
    
    
    /**
     * Parses after this class's options are registered.
     */
    public static CmdLine parse(String[] args) {
        return CmdLineParser.parse(args);
    }

    /**
     * A null command line is ignored. The order is help, input files, then settings; any failure
     * in the settings phase is rethrown as CapiException code 1003.
     */
    public static void apply(CmdLine cmdLine, boolean verbose) throws CapiException {
        if (cmdLine == null) {
            return;
        }
        if (cmdLine.hasOption("help")) {
            OPTIONS.printHelp();
            // Printing help ends the JVM, so nothing after it runs.
            System.exit(0);
        }
        if (cmdLine.hasOption("rootdir")) {
            // Quote characters are stripped, and only regular files directly inside the folder are
            // queued; subfolders are not scanned.
            File verifiedFolder = new File(cmdLine.getOptionValue("rootdir").replace("\"", ""));
            if (verifiedFolder.exists() && verifiedFolder.isDirectory()) {
                for (File fileEntry : verifiedFolder.listFiles()) {
                    if (fileEntry.isFile()) {
                        try {
                            DocumentsToValidate.getInstance().add(fileEntry);
                        } catch (Exception ex) { //gracefully manage exception  if you have a massive number of input file
                            if (verbose) {
                                System.err.println("unable to add file to verification process: " + fileEntry.getName() + " " + ex.getMessage());
                            }
                        }
                    }
                }
            } else if (verbose) {
                System.err.println("missing or invalid input directory");
            }
        }
        
        if (cmdLine.hasOption("massive-input")) {
            // Only a single existing regular file is accepted here; a folder or a missing path is
            // reported only when verbose.
            File massiveFirstFile = new File(cmdLine.getOptionValue("massive-input").replace("\"", ""));
            if (massiveFirstFile.exists() && massiveFirstFile.isFile()) {
                try {
                    DocumentsToValidate.getInstance().add(massiveFirstFile);
                } catch (Exception ex) { //gracefully manage exception  if you have a massive number of input file
                    if (verbose) {
                        System.err.println("unable to add file to verification process: " + massiveFirstFile.getName() + " " + ex.getMessage());
                    }
                }
            } else if (verbose) {
                System.err.println("missing or invalid massive-input file");
            }
        }
        
        // This re-collects the rootdir and massive-input files together with the bare arguments
        // and adds them as one list.
        List<File> toValidate = retrieveCommandLineFiles(cmdLine);
        if (!toValidate.isEmpty()) {
            DocumentsToValidate.getInstance().addAll(toValidate);
        }
        try {
            baseParse(cmdLine, "ArubaKey", verbose);
            
            ClientProperties clientProps = ClientProperties.getInstance();
            // Copies the inherited folder and file fields, which are read only after baseParse
            // returns, and stores them at command-line priority.
            clientProps.set(AppProperties.BASE_FOLDER, baseFolder.getAbsolutePath(), ClientProperties.Priority.CMD_LINE);
            clientProps.set(AppProperties.WORK_FOLDER, workFolder.getAbsolutePath(), ClientProperties.Priority.CMD_LINE);
            clientProps.set(AppProperties.TSL_FOLDER, tslFolder.getAbsolutePath(), ClientProperties.Priority.CMD_LINE);
            clientProps.set(AppProperties.CRL_FOLDER, CRLFolder.getAbsolutePath(), ClientProperties.Priority.CMD_LINE);
            clientProps.set(AppProperties.LOG_FOLDER, logFolder.getAbsolutePath(), ClientProperties.Priority.CMD_LINE);
            clientProps.set(AppProperties.LOG_FILE, logFile.getAbsolutePath(), ClientProperties.Priority.CMD_LINE);
            clientProps.set(AppProperties.TSL_LOG_FILE, tslLogFile.getAbsolutePath(), ClientProperties.Priority.CMD_LINE);
            clientProps.set(AppProperties.CDB_FILE, cdbFile.getAbsolutePath(), ClientProperties.Priority.CMD_LINE);
            clientProps.set(AppProperties.CDB_DEFAULT_FILE, defaultCdb.getAbsolutePath(), ClientProperties.Priority.CMD_LINE);
            clientProps.set(AppProperties.CDB_PSW, cdbPassword, ClientProperties.Priority.CMD_LINE);

            LoggerLevel logLevel = parseLogLevel(cmdLine, verbose);
            clientProps.set(UserProperties.LOG_LEVEL, logLevel.toString(), ClientProperties.Priority.CMD_LINE);
            clientProps.set(UserProperties.TIME_ZONE, timeZone, ClientProperties.Priority.CMD_LINE);
            // The language is stored at USER priority, unlike the command-line priority used for
            // the other settings.
            clientProps.set(UserProperties.LANGUAGE, languageCode.name(), ClientProperties.Priority.USER);
            
        } catch (Exception ex) {
            if (verbose) {
                System.err.println(ex.getMessage());
            }
            throw new CapiException(ex.getMessage(), 1003);
        }
    }
    
        /**
     * Extract from the command line all the files that must be loaded
     * @param cl Command Line
     * @return the files to load
     */
    public static List<File> retrieveCommandLineFiles(CmdLine cl){
        // Unlike apply, this method queues nothing and skips missing inputs silently, except
        // unmatched bare arguments.
        List<File> loaded = new ArrayList<>();
        
        //add file in input dir
        if(cl.hasOption("rootdir")) {
           File verifiedFolder = new File(cl.getOptionValue("rootdir").replace("\"", ""));
            if (verifiedFolder.exists() && verifiedFolder.isDirectory()) {
                for (File fileEntry : verifiedFolder.listFiles()) {
                    if (fileEntry.isFile()) {
                        loaded.add(fileEntry);
                    }
                }
            }
        }
        
        
        if (cl.hasOption("massive-input")) {
            File massiveFirstFile = new File(cl.getOptionValue("massive-input").replace("\"", ""));
            if (massiveFirstFile.exists() && massiveFirstFile.isFile()) {
                    loaded.add(massiveFirstFile);
            } 
        }
    
        //add noOpts
        List<String> args = cl.getNoOptionArgs();
        for(int i=0; i< args.size(); i++){
            // Quotes and commas are removed from each bare argument before it is treated as a
            // path.
            String noQuoteParam = args.get(i).replace("\"", "").replace(",", "");
            File file = new File(noQuoteParam);
            if(file.exists() && file.isFile()){
                loaded.add(file);
            } else {
                boolean found = false;
                // For an argument that is not a file, the following arguments are appended with a
                // space until an existing file appears; for example, "My" and "Doc.pdf" are tried
                // as "My" and then "My Doc.pdf".
                for(int j=i+1; !found && args.size()>j; j++){
                    file = new File(file + " " + args.get(j).replace("\"", "").replace(",", ""));
                    if(file.exists() && file.isFile()){
                        loaded.add(file);
                        found = true;
                        // Moves i to the last argument used, so the loop's increment continues
                        // after the joined path.
                        i=j;
                    }
                }
                if (!found) {
                    // The message shows only the first fragment, even though the joined longer
                    // candidates were tried too.
                    System.err.println("Unrecognized param: " + noQuoteParam);
                }
            }
        }
        return loaded;
    }
    
}
