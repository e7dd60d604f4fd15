/*
 * Settings screen for incident preferences, loaded from XML, under an app bar with no menu and a
 * burger menu. The app bar reports its clicks to this activity, and a burger-icon click toggles
 * the menu.
 */
package com.jalteren.lib.view.preferences;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.jalteren.lib.R;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.burgermenu.BurgerMenu;

public final class IncidentsPreferenceActivity extends BasePreferenceActivity {

    private BurgerMenu        burgerMenu;
    private AppBar            appBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_incidents);

        setContentView(R.layout.content_preferences_activity);

        getListView().setBackgroundColor(Color.TRANSPARENT);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setCacheColorHint(Color.TRANSPARENT);

        getListView().setBackgroundResource(R.drawable.application_background_dark);

        appBar = (AppBar) findViewById(R.id.app_bar);
        // The activity itself, through BasePreferenceActivity, receives app-bar clicks, which is
        // how back and burger taps reach it.
        appBar.setEventListener(this);
        appBar.setHeaderText(getString(R.string.settings));
        appBar.setCurrentMode(AppBar.Mode.NoMenu);

        // Looked up after setContentView, since the menu view only exists once the layout is
        // inflated.
        burgerMenu = (BurgerMenu) findViewById(R.id.burger_menu);
    }

    @Override
    public void onBurgerMenuIconClicked(View settingsBurgerButton) {
        burgerMenu.toggle();
    }
}
