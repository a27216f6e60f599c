/*
 * Shows a static information screen: onCreate inflates the layout, fills two text views with fixed
 * text and wires the Continue button to open LoginActivity. No state is kept beyond the view
 * references.
 */
package com.ralnelia.app.wattsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class About extends AppCompatActivity {

    Button cont;
    TextView detail, detail2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        cont=(Button)findViewById(R.id.bt_continue);
        detail=(TextView)findViewById(R.id.tv_detail);
        detail2=(TextView)findViewById(R.id.tv_detail2);
        // The text is set in code, so any text the layout gives these views is replaced each time
        // the activity is created.
        detail.setText("Meet the founder; Alex Morgan, 49, from London UK - a Luddite app conceiver who has some very odd ideas at times and can never afford to develop them anyway.  WattsApp is perhaps the oddest so far but at least affordable in getting onto the app stores.  \n");
        detail2.setText("If you share the same surname as the founder, it is probably the only thing you WILL have in common and the reason you’re here, so let’s just become proud of the name and network accordingly.  This place hopes to become an historical central hub for this historical, and very common name - spanning all of the English speaking nations and more.\n" +
                "\n" + "WattsApp - it’s all in the name.  \n\n© Alex Morgan 2018");

        // LoginActivity is started on top of this screen without finish, so pressing Back from the
        // login form returns here.
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(About.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }
}
