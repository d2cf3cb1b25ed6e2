// Stand-in for Stetho's debugging bridge: initialising it does nothing.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {

    public static InitializerBuilder newInitializerBuilder(Context context) {
        return new InitializerBuilder();
    }

    /**
     * Null here; Stetho returns a provider.
     */
    public static InspectorModulesProvider defaultInspectorModulesProvider(Context context) {
        return null;
    }

    public static DumperPluginsProvider defaultDumperPluginsProvider(Context context) {
        return null;
    }

    /**
     * Does nothing; Stetho starts its debugging servers here.
     */
    public static void initialize(Initializer initializer) {
    }

    public static class InitializerBuilder {

        public InitializerBuilder enableWebKitInspector(InspectorModulesProvider provider) {
            return this;
        }

        public InitializerBuilder enableDumpapp(DumperPluginsProvider provider) {
            return this;
        }

        public Initializer build() {
            return new Initializer();
        }
    }

    public static class Initializer {
    }
}
