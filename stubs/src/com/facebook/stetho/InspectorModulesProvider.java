// Stand-in for Stetho's inspector-modules provider type.
package com.facebook.stetho;

public interface InspectorModulesProvider {
}
