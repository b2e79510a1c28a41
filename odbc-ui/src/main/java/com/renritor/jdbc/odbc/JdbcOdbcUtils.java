package com.renritor.jdbc.odbc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data sources and drivers that the system's ODBC driver manager knows, as unixODBC's
 * {@code odbcinst} lists them.
 */
public final class JdbcOdbcUtils {

    /**
     * The whole trimmed line must be "[name]" with a non-empty name.
     */
    private static final Pattern SECTION = Pattern.compile("^\\[(.+)]$");

    public enum DataSourceType {
        /** User and system data sources. */
        ALL
    }

    public static final class DataSourceInfo {
        private final String name;

        DataSourceInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static final class DriverInfo {
        private final String description;

        DriverInfo(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    private JdbcOdbcUtils() {
    }

    /** None when none is declared (odbcinst then prints an error instead). */
    public static DataSourceInfo[] listDataSources(DataSourceType type) throws IOException, InterruptedException {
        // "-s" asks odbcinst for data sources.
        return query("-s").stream().map(DataSourceInfo::new).toArray(DataSourceInfo[]::new);
    }

    public static DriverInfo[] listDrivers() throws IOException, InterruptedException {
        return query("-d").stream().map(DriverInfo::new).toArray(DriverInfo[]::new);
    }

    /** The section names that "odbcinst -q" prints for data sources (-s) or drivers (-d). */
    private static List<String> query(String kind) throws IOException, InterruptedException {
        // stderr is merged into the same stream, so odbcinst's error text is read too. Error lines
        // do not match SECTION, so they add no names.
        Process process = new ProcessBuilder("odbcinst", "-q", kind).redirectErrorStream(true).start();
        // The whole output is read before waitFor. Waiting first could block once a full pipe
        // stalls odbcinst.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        List<String> names = new ArrayList<>();
        for (String line : output.split("\\R")) {
            Matcher section = SECTION.matcher(line.trim());
            if (section.matches()) {
                names.add(section.group(1));
            }
        }
        // The exit status is not checked, so a failing odbcinst yields whatever sections it
        // printed, usually none.
        process.waitFor();
        return names;
    }
}
