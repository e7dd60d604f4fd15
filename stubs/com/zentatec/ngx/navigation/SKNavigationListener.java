// Stand-in for the Zentatec map engine's SKNavigationListener (engine API not served). The stand-in navigation
// manager calls onSignalNewAdviceWithInstruction, onUpdateNavigationState and onDestinationReached; it has no audio
// advice files, speed limits, free drive, tunnels or via point tracking to report.
package com.zentatec.ngx.navigation;

public interface SKNavigationListener {

    void onDestinationReached();

    void onSignalNewAdviceWithInstruction(String instruction);

    void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile);

    void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean speedExceeded);

    void onSpeedExceededWithInstruction(String instruction, boolean speedExceeded);

    void onUpdateNavigationState(SKNavigationState navigationState);

    void onReRoutingStarted();

    void onFreeDriveUpdated(String countryCode, String streetName, String referenceName, SKNavigationState.SKStreetType streetType,
                            double currentSpeed, double speedLimit);

    void onViaPointReached(int index);

    void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged, SKNavigationState navigationState);

    void onTunnelEvent(boolean tunnelEntered);
}
