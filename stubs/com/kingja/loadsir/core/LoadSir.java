/* Stand-in for LoadSir's com.kingja.loadsir.core.LoadSir (com.kingja.loadsir:loadsir, not served here). The project only
 * builds it once at start and registers no load states, so the builder only builds. */
package com.kingja.loadsir.core;

public class LoadSir {
    private LoadSir() {
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    public static class Builder {
        public LoadSir build() {
            return new LoadSir();
        }
    }
}
