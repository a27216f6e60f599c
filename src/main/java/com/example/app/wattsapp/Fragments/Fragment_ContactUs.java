/*
 * Collects a name, an email and a comment, and sends them through the user's email app to a fixed
 * recipient. The fields are checked in order, and only the first failing check is reported in a
 * toast. Once all checks pass, a mailto intent is opened through a chooser.
 */
package com.example.app.wattsapp.Fragments;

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

import com.example.app.wattsapp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragment_ContactUs extends Fragment {
    EditText name, email, comment;
    Button send;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        name = (EditText) view.findViewById(R.id.et_name);
        email = (EditText) view.findViewById(R.id.et_email);
        comment = (EditText) view.findViewById(R.id.et_comment);

        send = (Button) view.findViewById(R.id.bt_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = name.getText().toString();
                String userEmail = email.getText().toString();
                String commentText = comment.getText().toString();

                // Only the first failing check is shown. For example, an empty name together with
                // a bad email shows only "Enter name first!".
                if (username.equals("")) {
                    Toast.makeText(getActivity(), "Enter name first!", Toast.LENGTH_SHORT).show();
                } else if (userEmail.equals("")) {
                    Toast.makeText(getActivity(), "Enter email first!", Toast.LENGTH_SHORT).show();
                } else if (commentText.equals("")) {
                    Toast.makeText(getActivity(), "Enter comment first!", Toast.LENGTH_SHORT).show();
                } else if (!isEmailValid(userEmail)) {
                    Toast.makeText(getActivity(), "Email format is invalid!", Toast.LENGTH_SHORT).show();
                } else {
                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The name
                    // goes into the subject, and the email and comment go into the body.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@mail.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Name: " + username);
                    intent.putExtra(Intent.EXTRA_TEXT, "Email Address: " + userEmail + "\n\n" + "Comment: " + commentText);
                    startActivity(Intent.createChooser(intent, "Send email..."));
                }
            }
        });
        return view;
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
