package app.analytics;

/**
 * Screens reported to analytics trackers, each paired with the display string passed to its
 * constructor; the name field and getName return that same string.
 */
public enum AnalyticsScreen {
  MAP("Map"), PLACES("Places"), SETTINGS("Settings"), SEARCH("Search"), ROUTE("Route"), TBT("TBT"),
  TRAFFIC_FORECAST("TrafficForecast"), PLACE_DETAILS("PageDetails"),
  FULL_SCREEN_CAMERAS("FullScreenCamera"), ZEN_MODE("ZenMode"), LEADERBOARD("leaderboard");

  public final String name;

  AnalyticsScreen(String screenName) {
    this.name = screenName;
  }

  public String getName() {
    return this.name;
  }
}
