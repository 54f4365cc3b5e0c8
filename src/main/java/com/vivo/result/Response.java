/*
 * Keeps the server's reply as plain public fields, with a nested holder type for each topic and a
 * list of cache files. The section fields stay null until something sets them. The lists are
 * created with the object, so one that is never filled iterates as nothing.
 */
package com.vivo.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The report server's reply, parsed from JSON; MainApplication keeps it for the cloud screens and
 * SystemCleaner. The lists that the screens iterate start empty.
 */
public class Response {
    public String id;
    public Storage storage;
    public Software software;
    public Secure secure;
    public SystemState system;
    public Power power;
    public List<CacheFile> cache = new ArrayList<CacheFile>();

    public static class Storage {
        public String ram;
        public String rom;
    }

    public static class Software {
        public String number;
        public String thirdSecure;
        public ArrayList<ThirdApp> thirdSecurePkgs = new ArrayList<ThirdApp>();
        public ArrayList<ThirdApp> thirdPkgs = new ArrayList<ThirdApp>();
    }

    public static class Secure {
        public String perm;
    }

    public static class SystemState {
        public String autoBoot;
        public String runningProcess;
        public String osVersion;
        public String root;
    }

    public static class Power {
        public String timer;
    }

    public static class ThirdApp {
        public String pkg;
        public String label;
        public String ration;
        public String secureLevel;

        /** The screens remove apps from the lists by package name (thirdPkgs.removeAll(names)). */
        @Override
        public boolean equals(Object o) {
            // A ThirdApp equals another ThirdApp with the same non-null pkg. Any other object,
            // such as a name String, equals it when that object equals pkg. An app whose pkg is
            // null equals only itself.
            if (o instanceof ThirdApp) {
                return o == this || (pkg != null && pkg.equals(((ThirdApp) o).pkg));
            }
            // This String branch is what removeAll relies on: an ArrayList of names answers
            // contains(app) by calling app.equals(name), which lands here.
            return pkg != null && pkg.equals(o);
        }

        @Override
        public int hashCode() {
            // Uses pkg's own hash, so hashed collections of names also find an app with the same
            // pkg.
            return pkg == null ? 0 : pkg.hashCode();
        }
    }

    public static class CacheFile {
        public String[] path;
    }
}
