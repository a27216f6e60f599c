/*
 * Lets the signed-in user publish either a text post or an image post. A radio group switches
 * between the text field and the image picker. Picking an image opens a gallery chooser, decodes
 * the chosen picture, shows it and writes it as a PNG into the cache folder, keeping that file in
 * imageFile. The post button checks that the chosen kind has content and starts postAsync.
 * postAsync shows a progress dialog and calls savePost on a worker thread, which sends a multipart
 * form and toasts the server's msg. getPath and generateFromKitkat turn a content Uri into a file
 * path through the media store.
 */
package com.example.app.wattsapp.Fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.app.wattsapp.Helper.Settings;
import com.valvovia.app.watts.Helper.Utility;
import com.valvovia.app.watts.Models.UserModel;
import com.example.app.wattsapp.R;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_MakeAPost extends Fragment {
    EditText textDetail;
    ImageView addPic;
    RadioGroup choice;
    /**
     * The two kinds of post; whichever is checked decides what the post button sends.
     */
    RadioButton text, image;
    Button post;
    /**
     * Signed-in user's id, sent as userId with both kinds of post.
     */
    String myId;

    public Fragment_MakeAPost() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_make_apost, container, false);

        textDetail = (EditText) view.findViewById(R.id.et_detail);
        addPic = (ImageView) view.findViewById(R.id.iv_addPic);
        text = (RadioButton) view.findViewById(R.id.rb_text);
        image = (RadioButton) view.findViewById(R.id.rb_image);
        post = (Button) view.findViewById(R.id.bt_post);
        choice = (RadioGroup) view.findViewById(R.id.rg);
        // A user must already be stored as JSON under currentUserPref, because the id is read off
        // the parsed object with no fallback.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Reading from SharedPreferences
        String json = sharedPreferences.getString("currentUserPref","");
        Gson gson = new Gson();
        UserModel currentUser = gson.fromJson(json, UserModel.class);
        myId = currentUser.getId();

        // Keeps exactly one of the text field and the image view visible, matching the checked
        // button.
        choice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_text){
                    textDetail.setVisibility(View.VISIBLE);
                    addPic.setVisibility(View.GONE);
                }
                else if (checkedId == R.id.rb_image){
                    textDetail.setVisibility(View.GONE);
                    addPic.setVisibility(View.VISIBLE);
                }
                else
                    Toast.makeText(getActivity(), "Invalid choice!", Toast.LENGTH_SHORT).show();
            }
        });
        addPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        // When neither radio button is checked, the click does nothing.
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.isChecked()){
                    String detail = textDetail.getText().toString();
                    // Only the exact empty string is refused; text made only of spaces is still
                    // posted.
                    if (detail.equals(""))
                        Toast.makeText(getActivity(), "Write something to post!", Toast.LENGTH_SHORT).show();
                    else
                        new postAsync().execute("text", detail);
                }
                else if (image.isChecked()){
                    // imageFile is set only after a picked image has been saved, so this blocks
                    // posting before any successful pick.
                    if (imageFile == null)
                        Toast.makeText(getActivity(), "Select image first!", Toast.LENGTH_SHORT).show();
                    else
                        new postAsync().execute("image", "image");
                }
            }
        });
        return view;
    }
    /**
     * Runs on postAsync's worker thread with the two strings given to execute. postType picks the
     * form fields, and postDetail is sent only for text posts.
     */
    public void savePost(String postType, String postDetail){
        try {
            // Create a new HttpClient and Post Header
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Settings.baseUrl);

            final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            Log.e("post type: ", postDetail);
            // A postType other than "text" or "image" sends a form with no fields at all.
            if (postType.equals("text")) {

                builder.addTextBody("action", "insert");
                builder.addTextBody("formName", "userTextPost");
                builder.addTextBody("userId", myId);
                builder.addTextBody("detail", postDetail);

            }
            else if (postType.equals("image")) {

                builder.addTextBody("action", "insert");
                builder.addTextBody("formName", "userImagePost");
                builder.addTextBody("userId", myId);

                // The file is sent as image/png under its own cache file name, the format
                // onSelectFromGalleryResult wrote it in.
                if (imageFile != null) {
                    Log.e("image not null: ", imageFile.toString());
                    builder.addBinaryBody("image", imageFile,
                            ContentType.create("image/png"), imageFile.getName());
                }
            }
            final HttpEntity entity = builder.build();
            httppost.setEntity(entity);
            HttpResponse responses = httpclient.execute(httppost);
            // Unlike the friends and users requests, the whole body is read here, so a multi-line
            // reply still parses.
            final String resp = EntityUtils.toString(responses.getEntity());
            Log.e("upload result: ", resp);

            final JSONTokener jt = new JSONTokener(resp);
            // A reply that is not a JSON object throws here and is only logged by the outer catch,
            // with no toast shown.
            final JSONObject finalResult = new JSONObject(jt);

            // "error" and "success" both toast the server's msg on the UI thread; any other status
            // shows nothing.
            if (finalResult.getString("status").equals("error")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(getActivity(),finalResult.getString("msg"),Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            Log.e("Exception 2 : ", e.toString());
                        }
                    }
                });

            } else if (finalResult.getString("status").equals("success")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(getActivity(),finalResult.getString("msg"),Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            Log.e("Exception 2 : ", e.toString());
                        }
                    }
                });

            }
        }catch (Exception e){
            Log.e("upload Excp: ", e.toString());
        }
    }
    /**
     * Decoded copy of the last picked image, shown in addPic.
     */
    Bitmap bitmap;
    /**
     * The PNG in the cache folder from the last successful pick, which savePost uploads. A later
     * pick that fails to decode leaves the earlier file in place.
     */
    File imageFile;
    String selectedPath;
    /**
     * Opens a two-item dialog; only "Choose From Gallery" can lead to the gallery.
     */
    private void selectImage() {
        final CharSequence[] items = {"Choose From Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The permission check runs whichever item was tapped, Cancel included.
                boolean result = Utility.checkReadStoragePermission(getActivity());
                if (items[item].equals("Choose From Gallery")) {
                    // When the check returns false, the gallery opens only after
                    // onRequestPermissionsResult receives a grant.
                    if (result)
                        galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is the code onActivityResult checks before handling the picked image.
        startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty grantResults array means the request was interrupted, and that is
                // treated like a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    galleryIntent();

                } else {
                    Toast.makeText(getActivity(), "Permission was not granted!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
    /**
     * Called only for a successful result of request 1; data carries the content Uri of the picked
     * image.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getApplicationContext().getContentResolver(), data.getData());
                SharedPreferences sharedPrefTemp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Used only as the file-name prefix, with "0" when no such preference exists.
                String MerchantId = sharedPrefTemp.getString("PrefMerchantId", "0");

                if (bitmap != null) {
                    addPic.setImageBitmap(bitmap);

                    Date c = Calendar.getInstance().getTime();
                    // The timestamp is to the second, giving names such as
                    // 0_<yyyyMMdd_HHmmss>_mrPost.png with the default prefix, so two picks within
                    // one second reuse the same file.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String formattedDate = df.format(c);
                    imageFile = new File(getActivity().getCacheDir(), MerchantId + "_" + formattedDate + "_mrPost.png");
                    // If the file already exists, createNewFile returns false and the stream below
                    // overwrites it.
                    imageFile.createNewFile();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 50 has no effect; the whole encoded
                    // image is held in memory before it is written.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                    Log.e("Image File: ", String.valueOf(imageFile));
                } else
                    Toast.makeText(getActivity(), "Image not found!", Toast.LENGTH_SHORT).show();

            } catch (IOException e) {
                Log.e("EditProfile Exp: ", "onSelectFromGalleryResult Exp: " + e.toString());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick arrives with another result code and leaves the earlier image and file
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                onSelectFromGalleryResult(data);
            }
        }
    }
    /**
     * Tries three sources in order and returns the first non-null one: the document-id lookup on
     * KitKat and later, then the DATA column for the Uri itself, then the Uri's own path.
     */
    public String getPath(Uri uri, Context context) {
        String selectedPath = null;

        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // deal with different Uris.
        if (needToCheckUri) {
            selectedPath = generateFromKitkat(uri, context);
        }

        if (selectedPath != null) {
            return selectedPath;
        }

        // Only the first row is read; a null cursor or an empty result falls through to the raw
        // path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

                selectedPath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        if (selectedPath == null) {
            // Last resort: the path part of the Uri, which need not name a file on disk.
            selectedPath = uri.getPath();
        }
        return selectedPath;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String generateFromKitkat(Uri uri, Context context) {
        String selectedPath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids are expected in the form type:number, so "image:42" gives the row id
            // "42", which is matched against _ID below.
            final String wholeID = DocumentsContract.getDocumentId(uri);

            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];

            String[] column = {MediaStore.Images.Media.DATA};

            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);

            // The DATA column of the matching row, if there is one, becomes the path.
            int columnIndex = cursor.getColumnIndex(column[0]);

            if (cursor.moveToFirst()) {
                selectedPath = cursor.getString(columnIndex);
            }

            cursor.close();

        }
        return selectedPath;
    }

    private class postAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the type ("text" or "image") and params[1] the detail, in the order the
            // post button passes them.
            savePost(params[0], params[1]);
            return resp;
        }
        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the upload starts, and dismissed in onPostExecute once
            // savePost returns, whatever the outcome.
            progressDialog = ProgressDialog.show(getActivity(), "Posting", "Please Wait...!");
        }
    }
}
