/*
 * Shows the rules screen: onCreate only inflates activity_rules as the content view.
 */
package com.solnelix.hitthenote;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the rules of the game.
 */
public class RulesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
    }
}
