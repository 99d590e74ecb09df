// Stand-in of the update client's statistics: rows appended to the db file.
package it.arubapec.armpclient.analytics;

import it.actalis.ellips.capi.http.arubautils.NetworkConfig;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

public class AnalyticsCollector {

    private static AnalyticsCollector instance;

    private final String db;
    private final String uuid;
    private final String app;

    private AnalyticsCollector(String db, String uuid, String app) {
        this.db = db;
        this.uuid = uuid;
        this.app = app;
    }

    public static synchronized void inizialize(String db, String folder, NetworkConfig config, String uuid, String app) {
        instance = new AnalyticsCollector(db, uuid, app);
    }

    public static synchronized AnalyticsCollector getInstance() {
        return instance;
    }

    public synchronized void addCardData(String atr, String serial, Date notAfter) throws IOException {
        try (Writer out = new FileWriter(db, true)) {
            out.write(app + ";" + uuid + ";" + atr + ";" + serial + ";" + notAfter.getTime() + "\n");
        }
    }
}
