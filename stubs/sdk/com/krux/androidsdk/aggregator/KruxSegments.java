// Stand-in for the Krux Android SDK's segments callback, which no registry here serves.
package com.krux.androidsdk.aggregator;

public interface KruxSegments {
    void getSegments(String segments);
}
