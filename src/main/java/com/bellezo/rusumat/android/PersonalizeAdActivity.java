/*
 * Asks whether ads may be personalised, stores the answer in its own preference file, then closes.
 * A tap on Yes stores 1, and any other click stores 2; the No button is the only other view with
 * this listener.
 */
package com.bellezo.rusumat.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class PersonalizeAdActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String PERSONALIZE_AD_SHAREDPREF_NAME  = "rusumat.personalize.ad";
    public static final String PERSONALIZE_AD_SHAREDPREF_KEY = "PERSONALIZE_AD_EXPERIENCE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize_ad_experience);

        findViewById(R.id.yesAgreeButton).setOnClickListener(this);
        findViewById(R.id.noThxButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.yesAgreeButton) {
            setUpPersonalizeAdToPreference(1);
        }
        else {
            setUpPersonalizeAdToPreference(2);
        }
    }

    /**
     * The choice is saved with apply, which writes in the background, and the screen finishes
     * right after; 1 and 2 are the only values this screen writes.
     */
    private void setUpPersonalizeAdToPreference(int choose) {
        SharedPreferences sharedRusumatPref = getSharedPreferences(PERSONALIZE_AD_SHAREDPREF_NAME, Context.MODE_PRIVATE);
        sharedRusumatPref.edit().putInt(PERSONALIZE_AD_SHAREDPREF_KEY, choose).apply();

        finish();
    }
}
