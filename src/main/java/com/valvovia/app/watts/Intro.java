/*
 * Welcome screen that sends a user the session manager reports as logged in straight to the main
 * screen; otherwise it shows a greeting and a button leading to the About screen. Each time it
 * resumes, it creates a new interstitial ad and loads both it and the layout's banner with one
 * shared request. displayInterstitial shows the interstitial only once loading has finished.
 */
package com.valvovia.app.watts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valvovia.app.watts.Helper.UserSessionManager;

public class Intro extends AppCompatActivity {

    Button cont;
    TextView detail;
    UserSessionManager session;

    private InterstitialAd interstitial;

    @Override
    protected void onResume() {

        // A new interstitial is created on every resume and replaces the previous one, so
        // displayInterstitial always acts on the latest.
        interstitial = new InterstitialAd(Intro.this);

        // Insert the Ad Unit ID

        interstitial.setAdUnitId(getString(R.string.interstitital));

        //Locate the bannerAd View in the xml

        AdView adView = (AdView) findViewById(R.id.game_ads);

        //Initiate a generic request to load it with an ad

        AdRequest adRequest = new AdRequest.Builder().build();

        // The same request object serves the banner and the interstitial; the layout must contain
        // game_ads, or this call fails on a null view.
        adView.loadAd(adRequest);

        // Begin loading your interstitial.

        interstitial.loadAd(adRequest);

        // Set Ad Listener to use the callbacks below
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
        });

        super.onResume();

    }

    /**
     * Does nothing when loading has not finished; it neither waits nor retries.
     */
    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        cont = (Button)findViewById(R.id.bt_continue);
        detail = (TextView)findViewById(R.id.tv_detail);


        session = new UserSessionManager(getApplicationContext());
        if(session.isUserLoggedIn()){
            try {
                Intent in = new Intent(getApplicationContext(), MainActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                // finish() removes Intro from the back stack, but the rest of onCreate still runs
                // for the closing screen; a failed start is only logged.
                finish();
            }catch (Exception e){
                Log.e("Login ex: ", e.toString());
            }
        }
        detail.setText("Congregating and celebrating the ‘Watts’ namesake from around the world!\n"
        +"\nIs your surname Watts?  \n"
        +"\nWas it perhaps your maiden name?  \n"
        +"\nWattsApp is a new membership and social networking hub to unite everyone globally sharing this delightful surname!\n"
        +"\nFinally, a resource which socially unifies everyone of a certain second (or even first) name to get together and discuss their common patronymic.   \n"
        +"\nMay there be many more like this, banding together interesting names everywhere!");

        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intro stays on the back stack, so pressing back from About returns here.
                Intent in = new Intent(Intro.this, About.class);
                startActivity(in);
            }
        });

    }
}
