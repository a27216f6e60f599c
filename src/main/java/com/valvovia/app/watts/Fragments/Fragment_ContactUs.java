/*
 * Checks that the contact form's name, email and comment are filled and that the email looks
 * valid, then hands them to an email app chosen by the user. The fragment sends nothing itself.
 */
package com.valvovia.app.watts.Fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvovia.app.watts.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragment_ContactUs extends Fragment {

    EditText name, email, comment;
    Button send;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        name = (EditText)view.findViewById(R.id.et_name);
        email = (EditText)view.findViewById(R.id.et_email);
        comment = (EditText)view.findViewById(R.id.et_comment);
        send = (Button)view.findViewById(R.id.bt_send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameS = name.getText().toString();
                String emailS = email.getText().toString();
                String commentS = comment.getText().toString();

                // The checks run in order and only the first one that fails shows its toast, so
                // the format check is reached only when all three fields are filled.
                if(nameS.equals("")){
                    Toast.makeText(getActivity(),"Enter name first!",Toast.LENGTH_SHORT).show();
                } else if(emailS.equals("")){
                    Toast.makeText(getActivity(),"Enter email first!",Toast.LENGTH_SHORT).show();
                } else if(commentS.equals("")){
                    Toast.makeText(getActivity(),"Enter comment first!",Toast.LENGTH_SHORT).show();
                } else if(!isEmailValid(emailS)){
                    Toast.makeText(getActivity(),"Email format is invalid!",Toast.LENGTH_SHORT).show();
                } else {
                    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                    // mailto; the subject carries the name, and the body carries the email and the
                    // comment.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto","contact@mail.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Name: "+nameS);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Email Address: "+emailS+ "\n" + "\n" +"Comment: "+commentS);
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                }
            }
        });

        return view;
    }

    /**
     * Matches the whole string, ignoring case. Before the @ it allows letters, digits, underscore,
     * dot and hyphen. After it come one or more labels, each followed by a dot, then an ending of
     * 2 to 4 letters. So a six-letter ending fails, a domain with no dot fails, and a plus sign
     * before the @ fails.
     */
    public static boolean isEmailValid(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

}
