/*
 * Turns command-line arguments into the static folders, files, settings and locale that the rest
 * of the program reads. parse builds a CmdLine from the shared OPTIONS table. baseParse takes such
 * a CmdLine and fills the protected static fields in a fixed order: base folder, work folder and
 * config file, logs, client properties, TSL and CRL folders, certificate database, time zone, then
 * language. Along the way, setupArubaKey reads INI files next to the executable, uses setupProxy
 * and setupLanguage to write proxy and language settings into ClientProperties, and saves them.
 * Proxy passwords in those INI files are hex ciphertext that decryptRC2 turns back into text.
 */
package zalmeno.arubakeyverify.cmdline;

import com.sun.jna.Platform;

import zalmeno.arubakeyverify.utils.ConfigurationTranslator;
import zalmeno.crypto.gui.cmdline.CmdLine;
import zalmeno.crypto.gui.cmdline.Option;
import zalmeno.crypto.gui.cmdline.Options;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.properties.ClientProperties.Priority;
import zalmeno.crypto.gui.properties.NetworkProperties;
import zalmeno.crypto.gui.properties.UserProperties;
import zalmeno.crypto.gui.service.i18n.I18N;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.msg.LanguagesCode;
import it.actalis.ellips.capi.logging.LoggerLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.util.encoders.Hex;
import org.ini4j.Ini;
import org.ini4j.IniPreferences;

public abstract class CmdLineParser {
    
    /**
     * Option table shared by parse and by the help text printed on a parse error; the static block
     * below fills it once when the class loads.
     */
    protected static final Options OPTIONS = new Options();
    
    static {
        // Each option has a short name, a long name and a help line; the rest of this class looks
        // values up only by the long name.
        OPTIONS.addOption(new Option("bd", "basedir",    "Folder containing application executable"));
        OPTIONS.addOption(new Option("wd", "workdir",    "Folder where the application save his config file"));
        OPTIONS.addOption(new Option("c" , "config",     "Configuration file name"));
        OPTIONS.addOption(new Option("td", "tsldir",     "TSL folder name inside workdir"));
        OPTIONS.addOption(new Option("tl", "tsllog",     "TSL updater log file name"));
        OPTIONS.addOption(new Option("db", "cdb",        "cdb file name inside tsldir"));
        OPTIONS.addOption(new Option("dp", "cdbpwd",     "cdb file password"));
        OPTIONS.addOption(new Option("ld", "logdir",     "logger folder name inside workdir"));
        OPTIONS.addOption(new Option("lf", "logfile",    "logger file name inside logdir"));
        OPTIONS.addOption(new Option("ll", "loglevel",   "Logger level, supported value: [none|trace|debug|info|warn|error]"));
        OPTIONS.addOption(new Option("l" , "lang",       "Application language, supported value: en_US, en_GB, it_IT, de_DE"));
        OPTIONS.addOption(new Option("cr", "crl",        "Crl cache folder name inside workdir"));  
        OPTIONS.addOption(new Option("rd", "rootdir",    "Folder path containing files to verify"));  
        OPTIONS.addOption(new Option("h" , "help",       "Show this help"));
    }
    
    /**
     * Defaults handed to ClientProperties.getInstance in baseParse; nothing in this class assigns
     * it.
     */
    protected static Properties                           DEFAULTS;
    /**
     * The static fields below are outputs of baseParse and hold nothing useful until it has run.
     */
    protected static File                                 defaultConf;
    protected static File                                 langFile;	
    protected static File 				      baseFolder;
    protected static File 				      workFolder;
    protected static File 				      configFile;
    protected static File 				      logFolder;
    protected static File 				      logFile;
    protected static File 				      tslFolder;
    protected static File 				      tslLogFile;
    protected static File                                 CRLFolder;
    protected static File 				      cdbFile;
    protected static File 				      defaultCdb;
    /**
     * Taken from the cdbpwd option, or a built-in fallback when that option is missing or empty.
     */
    protected static String                               cdbPassword;
    protected static String                               timeZone;
    /**
     * Starts as EN in baseParse and is switched only when a language source matches one of the
     * listed values.
     */
    protected static LanguagesCode                        languageCode;
    
     
    /**
     * A null array skips parsing and yields an empty CmdLine.
     */
    public static CmdLine parse(String[] args){
        
        if(args == null){
            return new CmdLine();
        }

        try {
            return new zalmeno.crypto.gui.cmdline.CmdLineParser().parse(OPTIONS, args);
        }
        catch (Throwable ex) {
            System.err.println("Error: " + ex.getMessage());
            OPTIONS.printHelp("Every arguments passed without a key is interpreted as file.");
            System.exit(1);
        }
        
        // Reached only if System.exit returns, which it does not normally do; it is there so every
        // path returns a value.
        return new CmdLine();
    }

   
    /**
     * A missing option gives INFO. Matching is case-insensitive, so "DEBUG" gives DEBUG. An
     * unknown word such as "verbose" also gives INFO and is reported only when verbose is true.
     */
    protected static LoggerLevel parseLogLevel(CmdLine cmdLine, boolean verbose){
        if (!cmdLine.hasOption("loglevel"))
                return LoggerLevel.INFO;

        String lev = cmdLine.getOptionValue("loglevel").toLowerCase();
        switch (lev) {
            case "trace":
                return LoggerLevel.TRACE;
            case "debug":
                return LoggerLevel.DEBUG;
            case "info":
                return LoggerLevel.INFO;
            case "warn":
                return LoggerLevel.WARN;
            case "error":
                return LoggerLevel.ERROR;
            case "none":
                return LoggerLevel.NONE;
            default:
                if(verbose)
                    System.err.println("unrecognized logger level: " + lev);
                return LoggerLevel.INFO;
        }
    }
    
    /**
     * The order of steps matters: later paths are built from baseFolder, workFolder, logFolder and
     * tslFolder, and the language step reads properties that setupArubaKey has just written.
     */
    protected static void baseParse(CmdLine cmdLine, String defaultLogFileName, boolean verbose){
                
        //BASE FOLDER
        String baseFolderPath = cmdLine.getOptionValue("basedir");
        // Without basedir, the JVM's current directory is used as the base.
        if (baseFolderPath == null) {
            baseFolderPath = System.getProperty("user.dir");
            if(verbose)
                System.out.println("use default root folder: " + baseFolderPath);
        }
        
        baseFolder = new File(baseFolderPath);
        
        // On macOS the given folder is replaced by its parent, and default.conf and lang.ini are
        // looked up in its Resources subfolder.
        if(Platform.isMac()){
            baseFolder = baseFolder.getParentFile();
            defaultConf =  new File(baseFolder + File.separator + "Resources" + File.separator + "default.conf");
            langFile =  new File(baseFolder + File.separator + "Resources" + File.separator + "lang.ini");
        }else{
            defaultConf =  new File(baseFolder + File.separator + "default.conf");
            if(Platform.isWindows()){
                // On Windows, lang.ini sits in a Launcher folder beside the base folder, not
                // inside it.
                langFile = new File(baseFolder + File.separator + ".." + File.separator + "Launcher" + File.separator + "lang.ini");  
            }else{
                langFile = new File(baseFolder + File.separator + "lang.ini");
            }            
        }
        
        // WORK FOLDER
        String workFolderName = cmdLine.getOptionValue("workdir");
        if (workFolderName == null || workFolderName.isEmpty()) {
            workFolderName = ".ArubaKey";
            if(verbose)
               System.out.println("use default base folder: " + workFolderName);
        }    
        // The work folder is one level above the base folder on Windows and two levels above on
        // other systems. With a base of /opt/app/bin on Linux, the default work folder is
        // /opt/app/bin/../../.ArubaKey.
        if(Platform.isWindows()){
            workFolder= new File(baseFolder + File.separator + ".." + File.separator + workFolderName); 
        }else{
            workFolder = new File(baseFolder + File.separator + ".." + File.separator + ".." + File.separator + workFolderName);
        }
        // mkdir creates only the last folder, so its parent must already exist; the result is not
        // checked.
        if (!workFolder.exists())
            workFolder.mkdir();
        
        // FILE CONFIGURAZIONE // default
        String configFileName = cmdLine.getOptionValue("config");
        if (configFileName == null || configFileName.isEmpty()) {
            configFileName = "ArubaKey.properties";
            if(verbose)
               System.out.println("use default config file name: " + configFileName);
        }
        
        configFile = new File(workFolder + File.separator + configFileName);
        // A missing config file is first built by ConfigurationTranslator from the old asign.ini
        // beside the work folder. If that returns false, an empty file is created, and a failure
        // there is only printed.
        if (!configFile.exists()) {
            File oldConfigFile = new File(workFolder.getParent() + File.separator + "asign" + File.separator + "asign.ini"); //asign.ini will be converted to ArubaKey.properties
            if (!ConfigurationTranslator.translate(configFile, oldConfigFile)) {
                try {
                    configFile.createNewFile();
                } catch (IOException ex) {
                    System.out.println("Errore creazione file di properties: " + ex.getMessage());
                }
            }
        }
            
        // FOLDER LOG 
        String logFolderName = cmdLine.getOptionValue("logdir");
        if (logFolderName == null || logFolderName.isEmpty()) {
            logFolderName = "log";
            if(verbose)
               System.out.println("use default log folder name: " + logFolderName);
        }
        
        logFolder = new File(workFolder + File.separator + logFolderName);
        if (!logFolder.exists())
            logFolder.mkdir();
        

        // FILE LOG
        String logFileName = cmdLine.getOptionValue("logfile");
        if (logFileName == null || logFileName.isEmpty()) {
            // The default name comes from the caller, so a defaultLogFileName of "verify" gives
            // verify.log inside logFolder.
            logFileName = defaultLogFileName + ".log";
            if(verbose)
               System.out.println("use default log file name: " + logFileName);
        }
        logFile = new File(logFolder.getAbsolutePath() + File.separator + logFileName);
        
        
        
        
        //PROPERTIES
        ClientProperties clientProps = ClientProperties.getInstance(DEFAULTS, configFile);
        setupArubaKey(defaultConf, langFile, verbose);
        
        
        // FOLDER TSL
        String TSLFolderName = cmdLine.getOptionValue("tsldir");
        // Only a missing tsldir gets the default; an empty value is used as given, which puts TSL
        // files directly in the work folder. The tsllog option below is treated the same way.
        if (TSLFolderName == null) {
            TSLFolderName = "TSL";
            if(verbose)
               System.out.println("use default TSL folder: " + TSLFolderName);
        }
        
        tslFolder = new File(workFolder + File.separator + TSLFolderName);
        if (!tslFolder.exists())
            tslFolder.mkdir();
        
        
        // FOLDER CRL
        String CRLFolderName = cmdLine.getOptionValue("crl");
        if (CRLFolderName == null || CRLFolderName.isEmpty()) {
            CRLFolderName = "crl";
            if(verbose)
               System.out.println("use default crl folder name: " + CRLFolderName);
        }
        
        CRLFolder = new File(workFolder + File.separator + CRLFolderName);
        if (!CRLFolder.exists())
            CRLFolder.mkdir();
        
        
        // FILE TSL
        String tslUpdaterFileName = cmdLine.getOptionValue("tsllog");
        if (tslUpdaterFileName == null) {
            tslUpdaterFileName = "root_updater.log";
            if(verbose)
               System.out.println("use default TSL updater log file name: " + tslUpdaterFileName);
        }
        tslLogFile = new File(tslFolder.getAbsolutePath() + File.separator + tslUpdaterFileName);
                
        
        // FILE CDB
        String cdbFileName = cmdLine.getOptionValue("cdb");
        if (cdbFileName == null || cdbFileName.isEmpty()) {
            cdbFileName = "cert.cdb";
            if(verbose)
               System.out.println("use default cdb file name: " + cdbFileName);
        }
        // The cdb file lives in tslFolder, so tslFolder must be resolved before this line.
        cdbFile = new File(tslFolder.getAbsolutePath() + File.separator + cdbFileName);
        
        
        // PASSWORD CDB
        cdbPassword = cmdLine.getOptionValue("cdbpwd");
        if (cdbPassword == null || cdbPassword.isEmpty()) {
            cdbPassword = "1234567890AAbbCCdd";
            if(verbose)
               System.out.println("use default cdb password");
        }
        
        
        // CDB DI DEFAULT
        if(Platform.isMac()){
            defaultCdb = new File(baseFolder.getAbsolutePath() + File.separator + "Resources" + File.separator + "cert.cdb");
        }else{
            defaultCdb = new File(baseFolder.getAbsolutePath() + File.separator + "cert.cdb");
        }
        
        
        //TIME ZONE
        timeZone = clientProps.get(UserProperties.TIME_ZONE, "");
        
        //LANG
        languageCode = LanguagesCode.EN;
        // Languages are tried in order: the lang option, then the stored LANGUAGE property, then
        // the JVM's user.language and user.country. bDone records whether an earlier source
        // matched.
        boolean bDone = false;
        String language = cmdLine.getOptionValue("lang");       
        if(language!=null && !language.isEmpty()){
            // en_US and en_GB both give the en_GB locale. An unrecognised value such as fr_FR
            // leaves bDone false, so system detection runs.
            if(language.equals("en_US") || language.equals("en_GB") ) {
                languageCode = LanguagesCode.EN;
                Locale.setDefault(new Locale("en", "GB"));
                bDone = true;
            }
            else if (language.equals("it_IT")) {
                languageCode = LanguagesCode.IT;
                Locale.setDefault(new Locale("it", "IT"));
                bDone = true;
            }
            else if (language.equals("de_DE")) {
                languageCode = LanguagesCode.DE;
                Locale.setDefault(new Locale("de", "DE"));
                bDone = true;
            }
        } else {
            // Reached only when no lang option was given. Only "it" and "en" match; the "auto"
            // value that setupLanguage can store falls through to system detection.
            String lang = clientProps.get(UserProperties.LANGUAGE, "");
            System.out.println("Lang conf: "+lang);
            if(lang != null && !lang.isEmpty() ) {
                if (lang.equals("it")) {
                    languageCode = LanguagesCode.IT;
                    Locale.setDefault(new Locale("it", "IT"));
                    bDone = true;
                }
                else if (lang.equals("en")) {
                    languageCode = LanguagesCode.EN;
                    Locale.setDefault(new Locale("en", "GB"));
                    bDone = true;
                }
            }             
        }
     
        // Example: user.language "de" and user.country "AT" give "de_AT", which matches nothing.
        // languageCode stays EN, the default Locale is left unchanged, and a line is printed only
        // when verbose.
        if(!bDone){ 
            String sysCountry = System.getProperty("user.country");
            String sysLang = System.getProperty("user.language");
            String system = sysLang + "_" + sysCountry;
            if(system.equals("en_US") || system.equals("en_GB") ) {
                languageCode = LanguagesCode.EN;
                Locale.setDefault(new Locale("en", "GB"));
                System.out.println("use system language: " + languageCode.name());
            }
            else if (system.equals("it_IT")){
                languageCode = LanguagesCode.IT;
                Locale.setDefault(new Locale("it", "IT"));
                System.out.println("use system language: " + languageCode.name());
            }else if (system.equals("de_DE")){
                languageCode = LanguagesCode.DE;
                Locale.setDefault(new Locale("de", "DE"));
                System.out.println("use system language: " + languageCode.name());
            }else if(verbose){  
                System.out.println("use default language: " + languageCode.name());
            }
        }
        
        // Always runs, so I18N gets whatever default Locale is in force, even one no branch above
        // has set.
        I18N.setLocale(Locale.getDefault());

    }
    
    /**
     * Sets the JVM user.name property before touching the properties.
     */
    private static void setupArubaKey(File defaultConfAK, File langAK, boolean verbose){
        System.setProperty( "user.name", "ArubaKey_user");
       
        ClientProperties properties = ClientProperties.getInstance();
        
        try {
          // Without default.conf, both the generic and the LDAP proxy are set to direct and no INI
          // is read.
          if( !defaultConfAK.exists()){
                properties.set(NetworkProperties.PROXY_GENERIC_MODE, "direct", Priority.USER);
                properties.set(NetworkProperties.PROXY_LDAP_MODE, "direct", Priority.USER);
            } else {
                Preferences prefs = new IniPreferences(new Ini(defaultConfAK));
                // The HTTP provider name is set both as a system property and in the network
                // config, and only when default.conf exists.
                System.setProperty("zalmeno.urlutils.defaultprovider","ApacheHttpClientProvider");
                properties.getNetworkConfig().setProvidername("ApacheHttpClientProvider");
                setupProxy(prefs, verbose);
            }
          
            setupLanguage(langAK);
            
            // Saves only when every step succeeded, or after a FileNotFoundException below; other
            // IO errors leave the changes unsaved.
            properties.save();
        }
        catch (FileNotFoundException fnfe) {
            if(verbose)
                System.out.println("Error: " + fnfe.getMessage());
            try {
                properties.save();
            } catch (IOException ex) {
                System.out.println("Error: " + ex.getMessage());
            }
        } catch (IOException ex) {
           if(verbose)
               System.out.println("Error: " + ex.getMessage());
        }
    }
    
    private static void setupProxy(Preferences prefs, boolean verbose){
        setupStandardProxy(prefs, verbose);
        setupLdapProxy(prefs, verbose);
    }
        
    /**
     * Reads the [proxy] section of default.conf. noproxy defaults to "true", and any value other
     * than "false", ignoring case, selects direct mode.
     */
    private static void setupStandardProxy(Preferences prefs, boolean verbose){
        ClientProperties properties = ClientProperties.getInstance();
        
        if( !prefs.node("proxy").get("noproxy", "true").equalsIgnoreCase("false"))
            properties.set(NetworkProperties.PROXY_GENERIC_MODE, "direct", Priority.USER);
        else{
            String proxy = prefs.node("proxy").get("address", "");
            String proxyPort = "";
            String proxyType = "";

            if(!proxy.isEmpty()){
               proxyType = proxy.contains("://") ? proxy.substring(0, proxy.indexOf(":")) : "";
               proxy = proxy.contains("://") ? proxy.substring(proxy.indexOf("//")+2) : proxy;
               proxyPort = proxy.contains(":") ? proxy.substring(proxy.lastIndexOf(":")+1) : "";
               proxy = proxy.contains(":") ? proxy.substring(0, proxy.lastIndexOf(":")) : proxy;
            }
            
            properties.set(NetworkProperties.PROXY_GENERIC_HOST, proxy, Priority.USER);
            properties.set(NetworkProperties.PROXY_GENERIC_PORT, proxyPort, Priority.USER);
            properties.set(NetworkProperties.PROXY_GENERIC_TYPE, proxyType, Priority.USER);

            String password = prefs.node("proxy").get("password", "");
            try {
                // If decryption fails, the stored text is kept unchanged as the password, and the
                // error is printed only when verbose.
                password = decryptRC2(password, "3145323430");
            } catch (CapiException ex) {
                if(verbose)
                    System.out.println("Error: " + ex.getMessage());

            }
            
            properties.set(NetworkProperties.PROXY_GENERIC_PSW, password, Priority.USER);
            properties.set(NetworkProperties.PROXY_GENERIC_USER, prefs.node("proxy").get("username", ""), Priority.USER);     
            // The mode is set to manual last, after the host, port, type and credentials are
            // written.
            properties.set(NetworkProperties.PROXY_GENERIC_MODE, "manual", Priority.USER);
        }
    }
   
    /**
     * Same handling as setupStandardProxy, applied to the [ldap_proxy] section and the LDAP
     * property keys.
     */
    private static void setupLdapProxy(Preferences prefs, boolean verbose){
        ClientProperties properties = ClientProperties.getInstance();
       
        if (!prefs.node("ldap_proxy").get("noproxy", "true").equalsIgnoreCase("false"))
             properties.set(NetworkProperties.PROXY_LDAP_MODE, "direct", Priority.USER);
        else{
             String proxy = prefs.node("ldap_proxy").get("address", "");
             String proxyPort = "";
             String proxyType = "";

             if(!proxy.isEmpty()){
                proxyType = proxy.contains("://") ? proxy.substring(0, proxy.indexOf(":")) : "";
                proxy = proxy.contains("://") ? proxy.substring(proxy.indexOf("//")+2) : proxy;
                proxyPort = proxy.contains(":") ? proxy.substring(proxy.lastIndexOf(":")+1) : "";
                proxy = proxy.contains(":") ? proxy.substring(0, proxy.lastIndexOf(":")) : proxy;
             }

             properties.set(NetworkProperties.PROXY_LDAP_HOST, proxy, Priority.USER);
             properties.set(NetworkProperties.PROXY_LDAP_PORT, proxyPort, Priority.USER);

             String password = prefs.node("ldap_proxy").get("password", "");
             try {
                 password = decryptRC2(password, "3145323430");
             } catch (CapiException ex) {
                 if(verbose)
                    System.out.println("Error: " + ex.getMessage());
             }
             properties.set(NetworkProperties.PROXY_LDAP_USER, prefs.node("ldap_proxy").get("username", ""), Priority.USER);
             properties.set(NetworkProperties.PROXY_LDAP_PSW, password, Priority.USER);
             properties.set(NetworkProperties.PROXY_LDAP_TYPE, proxyType, Priority.USER);
             properties.set(NetworkProperties.PROXY_LDAP_MODE, "manual", Priority.USER);
         }
    }

    /**
     * A missing lang.ini stores "auto". An IOException from reading an INI file goes to
     * setupArubaKey.
     */
    private static void setupLanguage(File langAK) throws IOException {
        ClientProperties properties = ClientProperties.getInstance();
         
        if( !langAK.exists() )
            properties.set(UserProperties.LANGUAGE, "auto", Priority.USER);
        else{
            Preferences langPrefs = new IniPreferences(new Ini(langAK));
            String lang = langPrefs.node("lang").get("lang", "");
            // When the lang key is empty, a langpath key can point to another INI whose [lang]
            // lang value is used, with "auto" as its default. With neither key, the language is
            // auto.
            if(lang.isEmpty()){
                String langPath = langPrefs.node("lang").get("langpath", "");
                if(!langPath.isEmpty()){
                    Preferences langPrefs2 = new IniPreferences(new Ini(new File(langPath)));
                    lang = langPrefs2.node("lang").get("lang", "auto");
                }else{
                    lang = "auto";
                }
            }
            // Matching ignores case, and only it_IT and en_US are mapped; en_GB and de_DE, for
            // example, are stored as auto.
            if(lang.equalsIgnoreCase("it_IT"))
                    properties.set(UserProperties.LANGUAGE, "it", Priority.USER);
            else if(lang.equalsIgnoreCase("en_US"))
                    properties.set(UserProperties.LANGUAGE, "en", Priority.USER);
            else
                    properties.set(UserProperties.LANGUAGE, "auto", Priority.USER);
        }
       
    }
    
    
    /**
     * Both arguments are hex. The key is decoded into an RC2 key, and the ciphertext is decrypted
     * block by block in ECB mode without JCE padding. Its decoded length must therefore be a whole
     * number of 8-byte RC2 blocks, or doFinal fails.
     */
    private static String decryptRC2(String encryptedHex, String sharedKey) throws CapiException{

         try {
            SecretKeySpec keySpec = new SecretKeySpec(Hex.decode(sharedKey), "RC2");
            Cipher cipher = Cipher.getInstance("RC2/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            ISO7816d4Padding pad = new ISO7816d4Padding();

            byte[] cryptedByte = Hex.decode(encryptedHex);
            byte[] decryptedByte = cipher.doFinal(cryptedByte);
            // ISO7816d4Padding counts the trailing marker byte and the zero bytes after it. That
            // count is then cut from the end of the decoded text.
            int pCount = pad.padCount(decryptedByte);

            // The bytes are decoded with the platform default charset, and pCount is then removed
            // as a count of characters.
            String padded = new String(decryptedByte);
            return padded.substring(0,padded.length()-pCount);
        }catch (Throwable ex) {
            throw new CapiException(ex.getMessage(), 3103);
        }
    }
    
}
