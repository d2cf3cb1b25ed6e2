// Stand-in for Stetho's dumpapp-plugins provider type.
package com.facebook.stetho;

public interface DumperPluginsProvider {
}
