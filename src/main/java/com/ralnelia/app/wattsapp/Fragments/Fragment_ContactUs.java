/*
 * Collects a name, email and comment and hands them to the user's email app. The send button
 * checks the three fields in order and then the email format, showing one toast for the first
 * check that fails. When all pass it builds a mailto intent to a fixed address, with the name as
 * subject and the email plus comment as body, and opens a chooser.
 */
package com.ralnelia.app.wattsapp.Fragments;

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

import com.ralnelia.app.wattsapp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragment_ContactUs extends Fragment {

    EditText name, email, comment;
    Button send;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_contact_us, container, false);

        name = (EditText) v.findViewById(R.id.et_name);
        email = (EditText) v.findViewById(R.id.et_email);
        comment = (EditText) v.findViewById(R.id.et_comment);

        send = (Button) v.findViewById(R.id.bt_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String Name = name.getText().toString();
                String Email = email.getText().toString();
                String Comment = comment.getText().toString();

                // Only exact emptiness is caught; a field holding just spaces passes these checks.
                if (Name.equals("")) {
                    Toast.makeText(getActivity(), "Enter name first!", Toast.LENGTH_SHORT).show();
                } else if (Email.equals("")) {
                    Toast.makeText(getActivity(), "Enter email first!", Toast.LENGTH_SHORT).show();
                } else if (Comment.equals("")) {
                    Toast.makeText(getActivity(), "Enter comment first!", Toast.LENGTH_SHORT).show();
                } else if (!isEmailValid(Email)) {
                    Toast.makeText(getActivity(), "Email format is invalid!", Toast.LENGTH_SHORT).show();
                } else {

                    // ACTION_SENDTO with a mailto URI limits the choices to apps that handle
                    // email.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "contact@mail.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Name: " + Name);
                    intent.putExtra(Intent.EXTRA_TEXT, "Email Address: " + Email + "\n\nComment: " + Comment);
                    startActivity(Intent.createChooser(intent, "Send email..."));
                }
            }
        });

        return v;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

}
