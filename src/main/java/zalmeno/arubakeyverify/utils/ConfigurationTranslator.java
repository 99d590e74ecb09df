/*
 * Converts an old INI-like configuration file into a Java properties file. Each line outside
 * section headers is split into key and value, the key is looked up in a static table of old
 * names, and the value, after per-key cleanup or translation, is stored under that Property's
 * value as the new key. Unknown keys and empty keys or values are dropped. The output is written
 * only when at least one entry was produced, and a read error is logged while entries gathered
 * before it are still written.
 */
package zalmeno.arubakeyverify.utils;

import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.NetworkProperties;
import zalmeno.crypto.gui.properties.ServerProperties;
import zalmeno.crypto.gui.properties.UserProperties;
import zalmeno.crypto.gui.utils.Property;

import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.ellips.capi.logging.LoggerLevel;
import it.actalis.vol.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class ConfigurationTranslator {
    
    private static final EllipsLogger logger = EllipsLoggerFactory.getLogger(Constants.CAPI_LOGGER_NAME);
      
    /**
     * Keys are old names, matched case-sensitively after trimming; each Property's getValue gives
     * the key written to the output, and keys without a case label in translate are copied
     * unchanged.
     */
    private static final HashMap<String, Property> AK_PROPERTIES =  new HashMap<>();
    
    static {
        AK_PROPERTIES.put("ArFDTsaUrl", ServerProperties.TSA_SERVER_ADDRESS);
        AK_PROPERTIES.put("TSAAlternativeUrl", ServerProperties.TSA_ALTERNATIVE_SERVER_ADDRESS);
        AK_PROPERTIES.put("ArFDTsaUser", ServerProperties.TSA_ACCOUNT);
        AK_PROPERTIES.put("ArFDTsaPassword", ServerProperties.TSA_PASSWORD);
        AK_PROPERTIES.put("ArFDTsaPolicy", ServerProperties.TSA_POLICY);
        AK_PROPERTIES.put("TSAAlternativeUser", ServerProperties.TSA_ALTERNATIVE_ACCOUNT);
        AK_PROPERTIES.put("TSAAlternativePassword", ServerProperties.TSA_ALTERNATIVE_PASSWORD);
        // Old plain proxy names feed the generic proxy properties, while the Socks5 names feed the
        // LDAP proxy properties.
        AK_PROPERTIES.put("ArFDProxyName", NetworkProperties.PROXY_GENERIC_HOST);
        AK_PROPERTIES.put("ArFDProxyPort", NetworkProperties.PROXY_GENERIC_PORT);
        AK_PROPERTIES.put("ArFDProxyUser", NetworkProperties.PROXY_GENERIC_USER);
        AK_PROPERTIES.put("ArFDProxyPassword", NetworkProperties.PROXY_GENERIC_PSW);
        AK_PROPERTIES.put("ArFDSocks5Name", NetworkProperties.PROXY_LDAP_HOST);
        AK_PROPERTIES.put("ArFDSocks5Port", NetworkProperties.PROXY_LDAP_PORT);
        AK_PROPERTIES.put("ArFDSocks5User", NetworkProperties.PROXY_LDAP_USER);
        AK_PROPERTIES.put("ArFDSocks5Password", NetworkProperties.PROXY_LDAP_PSW);
        AK_PROPERTIES.put("ServerAS", ServerProperties.REMOTE_SIGNATURE_SERVER_1);
        AK_PROPERTIES.put("ServerAS2", ServerProperties.REMOTE_SIGNATURE_SERVER_2);
        AK_PROPERTIES.put("UserNameAS", ServerProperties.REMOTE_SIGNATURE_USERLIST);
        AK_PROPERTIES.put("UserDomainAS", ServerProperties.REMOTE_SIGNATURE_DOMAIN);
        AK_PROPERTIES.put("cacheCRL", AppProperties.CACHE_CRL);
        AK_PROPERTIES.put("preferOCSP", AppProperties.PREFER_OCSP);
        AK_PROPERTIES.put("preferpdfcades", UserProperties.DEFAULT_PDF_FORMAT);
        AK_PROPERTIES.put("crlProxy", NetworkProperties.CRL_PROXY_HOST);
        AK_PROPERTIES.put("crlProxyPort",  NetworkProperties.CRL_PROXY_PORT);
        AK_PROPERTIES.put("lang", UserProperties.LANGUAGE);
        AK_PROPERTIES.put("loggerLevel", UserProperties.LOG_LEVEL);
        AK_PROPERTIES.put("autoProxy", NetworkProperties.PROXY_GENERIC_MODE);
        AK_PROPERTIES.put("timeZone", UserProperties.TIME_ZONE);
        AK_PROPERTIES.put("UseDSD", ServerProperties.USE_DSD);
        AK_PROPERTIES.put("DSDUrl1", ServerProperties.DSD_SERVER_1);
        AK_PROPERTIES.put("DSDUrl2", ServerProperties.DSD_SERVER_2);
        AK_PROPERTIES.put("DSDUser", ServerProperties.DSD_USER);
        AK_PROPERTIES.put("DSDPassword", ServerProperties.DSD_PSW);
        AK_PROPERTIES.put("FEAActivated", UserProperties.SHOW_FEA);
    }

    /**
     * Traduce il vecchio file di configurazione di Aruba Key in una formato properties leggibile da Aruba Sign
     * @param newConfigurationFile Destinazione della configurazione nel nuovo formato
     * @param oldConfigurationFile Vecchio file di configurazione da tradurre
     * @return Indica se la traduzione è andata a buon fine
     */
    public static boolean translate(File newConfigurationFile, File oldConfigurationFile){
        // A missing source returns false without creating or touching the destination.
        if(!oldConfigurationFile.exists()) return false;
        
        // Later lines with the same key overwrite earlier ones, since setProperty replaces
        // existing entries.
        Properties newASProperties = new Properties();
        
        // FileReader decodes with the platform default charset.
        try (BufferedReader oldConfReader = new BufferedReader( new FileReader(oldConfigurationFile))) {
            String line;
            String[] property;
            String key;
            String value;
            while ((line = oldConfReader.readLine()) != null) {   
                            line = line.trim();
                            // Section headers are skipped, so keys from every section share one
                            // namespace.
                            if(line.startsWith("["))
                                continue;  
                            // Splits on the first '=' only, so "a=b=c" gives the value "b=c".
                            // A line with no '=' gives one part and is skipped.
                            property = line.split("=", 2);
                            if(property == null || property.length != 2)
                                continue;
                            
                            key = property[0].trim();
                            value = property[1].trim();
                            
                            // A setting left blank produces no entry at all rather than an empty
                            // one.
                            if(key.isEmpty() || value.isEmpty())
                                continue;
                            
                            // Keys not in the table are ignored without logging.
                            Property asProp = AK_PROPERTIES.get(key);
                            if(asProp != null) {
                                switch (key) {
                                    case "ArFDTsaUrl":
                                    case "TSAAlternativeUrl":
                                    case "ServerAS":
                                    case "ServerAS2":
                                    case "crlProxy":
                                    case "DSDUrl1":
                                    case "DSDUrl2":
                                        value = value.replace("\\", "");
                                        newASProperties.setProperty(asProp.getValue(), value);
                                        break;
                                    
                                    case "ArFDProxyName":
                                        value = value.replace("\\", "");
                                        String type =  value.contains("://") ? value.substring(0, value.indexOf(":")) : "";
                                        String proxy = value.contains("://") ? value.substring(value.indexOf("//") + 2) : value;
                                        // Only types starting with http or socks are written; any
                                        // other scheme is dropped while the host is still stored.
                                        if(type.startsWith("http") || type.startsWith("socks"))
                                            newASProperties.setProperty(NetworkProperties.PROXY_GENERIC_TYPE.getValue(), type);
                                        newASProperties.setProperty(asProp.getValue(), proxy);
                                        break;
                                        
                                    case "ArFDSocks5Name":
                                        value = value.replace("\\", "");
                                        // Same split as the generic proxy, with the type written
                                        // to the LDAP proxy type property.
                                        String ldapType =  value.contains("://") ? value.substring(0, value.indexOf(":")) : "";
                                        String ldapProxy = value.contains("://") ? value.substring(value.indexOf("//") + 2) : value;
                                        if(ldapType.startsWith("http") || ldapType.startsWith("socks"))
                                            newASProperties.setProperty(NetworkProperties.PROXY_LDAP_TYPE.getValue(), ldapType);
                                        newASProperties.setProperty(asProp.getValue(), ldapProxy);
                                        break;
                                        
                                    case "autoProxy":
                                        // Only "S" writes a mode, "automatic"; any other value
                                        // leaves the mode unset.
                                        if("S".equals(value))
                                            newASProperties.setProperty(asProp.getValue(), "automatic");
                                        break;
                                        
                                    case "preferOCSP":
                                        // D maps to CRLONLY, O to OCSPONLY, and S or any other
                                        // value to OCSPFIRST, so this key always produces an
                                        // entry.
                                        switch (value) {
                                            case "D":
                                                newASProperties.setProperty(asProp.getValue(), "CRLONLY");
                                                break;
                                            case "S":
                                                newASProperties.setProperty(asProp.getValue(), "OCSPFIRST");
                                                break;
                                            case "O":
                                                newASProperties.setProperty(asProp.getValue(), "OCSPONLY");
                                                break;
                                            default:
                                                newASProperties.setProperty(asProp.getValue(), "OCSPFIRST");
                                        }
                                        break;
                                       
                                    case "loggerLevel":
                                        // Levels 0, 1 and 2 become the LoggerLevel constant names
                                        // NONE, INFO and DEBUG, the form ClientUtils.createLogger
                                        // parses for this property; other numbers write nothing.
                                        switch (value) {
                                            case "0":
                                                newASProperties.setProperty(asProp.getValue(), LoggerLevel.NONE.name());
                                                break;
                                            case "1":
                                                newASProperties.setProperty(asProp.getValue(), LoggerLevel.INFO.name());
                                                break;
                                            case "2":
                                                newASProperties.setProperty(asProp.getValue(), LoggerLevel.DEBUG.name());
                                                break;
                                            default:
                                        }
                                        break;
                                        
                                    case "timeZone":
                                        // Only UTC and CEST are recognized, as fixed offsets UTC+0
                                        // and UTC+2; other zone names are dropped.
                                        switch (value) {
                                            case "UTC":
                                                newASProperties.setProperty(asProp.getValue(), "UTC+0");
                                                break;
                                            case "CEST":
                                                newASProperties.setProperty(asProp.getValue(), "UTC+2");
                                                break;
                                            default:
                                        }
                                        break;    
                                       
                                    default:
                                        // Remaining mapped keys such as credentials, ports,
                                        // cacheCRL and FEAActivated are copied unchanged; put
                                        // stores the same String pair that setProperty would.
                                        newASProperties.put(asProp.getValue(), value); 
                                }
                            }
                   } 
        } catch (IOException ex) {
            // Reading stops at the failing line, and the entries gathered so far are still written
            // below.
            logger.error(ex.getMessage(), ex);
        }
        
        // An input with no usable entries returns false and creates no output file.
        if(!newASProperties.isEmpty()) {
          
           try (FileOutputStream out = new FileOutputStream(newConfigurationFile)) {
               // store writes an empty comment line and a timestamp line before the entries,
               // escapes characters as the properties format requires, and does not keep the input
               // order.
               newASProperties.store(out, "");
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);
                // A write failure returns false, although the output file may already have been
                // created or truncated.
                return false;
            }
            return true;
        }
        
        return false;
        
    }
    
}
