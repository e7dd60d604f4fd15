// Stand-in for the Zentatec map engine's SKNavigationState (engine API not served): where the navigation stands.
// Without map data there are no street names, exit numbers or sign posts, and without rendering no visual advice
// image: the file name is empty.
package com.zentatec.ngx.navigation;

public class SKNavigationState {

    public int currentAdviceDistanceToAdvice;
    public boolean lastAdvice;
    public String currentAdviceVisualAdviceFile;
    public String currentAdviceCurrentStreetName;
    public String currentAdviceNextStreetName;
    public String currentAdviceExitNumber;
    public boolean showSignPost;
    public String nextAdviceCurrentStreetName;

    public SKNavigationState(int currentAdviceDistanceToAdvice, boolean lastAdvice, String currentAdviceVisualAdviceFile) {
        this.currentAdviceDistanceToAdvice = currentAdviceDistanceToAdvice;
        this.lastAdvice = lastAdvice;
        this.currentAdviceVisualAdviceFile = currentAdviceVisualAdviceFile;
    }

    /**
     * Meters along the route to the next advice point.
     */
    public int getCurrentAdviceDistanceToAdvice() {
        return currentAdviceDistanceToAdvice;
    }

    /**
     * True when the next advice point is the destination.
     */
    public boolean isLastAdvice() {
        return lastAdvice;
    }

    public String getCurrentAdviceVisualAdviceFile() {
        return currentAdviceVisualAdviceFile;
    }

    public String getCurrentAdviceCurrentStreetName() {
        return currentAdviceCurrentStreetName;
    }

    public String getCurrentAdviceNextStreetName() {
        return currentAdviceNextStreetName;
    }

    public String getCurrentAdviceExitNumber() {
        return currentAdviceExitNumber;
    }

    public boolean isShowSignPost() {
        return showSignPost;
    }

    public String getNextAdviceCurrentStreetName() {
        return nextAdviceCurrentStreetName;
    }

    /**
     * Street types; the stand-in has no map data to classify streets.
     */
    public enum SKStreetType {
    }
}
