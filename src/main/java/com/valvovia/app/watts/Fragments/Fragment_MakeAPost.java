/*
 * Lets the user publish either a text post or an image post. A radio group switches between the
 * text box and the image view. Tapping the image opens a dialog that, with read-storage
 * permission, launches a gallery chooser under request code 1. onActivityResult hands the pick to
 * onSelectFromGalleryResult, which shows it and writes it as a PNG into a cache-directory file
 * kept in imageFile. The post button checks the input and starts postAsync, which runs savePost
 * off the UI thread to send a multipart request to Settings.baseUrl. getPath and
 * generateFromKitkat turn a content Uri into a file-system path.
 */
package com.valvovia.app.watts.Fragments;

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

import com.google.gson.Gson;
import com.valvovia.app.watts.Helper.Settings;
import com.valvovia.app.watts.Helper.Utility;
import com.valvovia.app.watts.Models.UserModel;
import com.valvovia.app.watts.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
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

    ImageView addPic;
    RadioButton text, image;
    RadioGroup choice;
    EditText textDetail;
    Button post;
    /**
     * The most recently decoded gallery image, shown in addPic and compressed into imageFile.
     */
    Bitmap bitmap;
    String myId;
    /**
     * Reset in onPreExecute and set by savePost when any exception occurs, so it reflects only the
     * latest post.
     */
    boolean postFailed;
    /**
     * Null until the first successful pick. The post button refuses image posts while it is null,
     * and a later pick replaces it.
     */
    File imageFile;
    String selectedPath;

    public Fragment_MakeAPost() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_make_apost, container, false);

        textDetail = (EditText) view.findViewById(R.id.et_detail);
        addPic = (ImageView) view.findViewById(R.id.iv_addPic);
        text = (RadioButton) view.findViewById(R.id.rb_text);
        image = (RadioButton) view.findViewById(R.id.rb_image);
        post = (Button) view.findViewById(R.id.bt_post);
        choice = (RadioGroup) view.findViewById(R.id.rg);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String userPref = sp.getString("currentUserPref", "");
        UserModel currentUserModel = (new Gson()).fromJson(userPref, UserModel.class);
        // A user must have been saved under currentUserPref before this view is created, since
        // myId comes from it and is sent as userId.
        myId = currentUserModel.getId();

        //Radio group checked radio button listener
        choice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only one input is visible at a time: the text box for text posts, the image view
                // for image posts.
                if (checkedId == R.id.rb_text) {
                    textDetail.setVisibility(View.VISIBLE);
                    addPic.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_image) {
                    textDetail.setVisibility(View.GONE);
                    addPic.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "Invalid choice!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Image view click listener
        addPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        //Post button click listener
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If neither radio button is checked, a tap does nothing.
                if (text.isChecked()) {
                    String d = textDetail.getText().toString();

                    // Only an exactly empty string is rejected. Whitespace such as "  " is still
                    // posted.
                    if(d.equals("")) {
                        Toast.makeText(getActivity(), "Write something to post!", Toast.LENGTH_SHORT).show();
                    }else {
                        // The two strings arrive in doInBackground as params[0] and params[1].
                        new postAsync().execute("text", d);
                    }
                } else if (image.isChecked()) {
                    if(imageFile == null) {
                        Toast.makeText(getActivity(), "Select image first!", Toast.LENGTH_SHORT).show();
                    }else {
                        // The second string is only logged by savePost, since the image branch
                        // ignores detail and sends imageFile.
                        new postAsync().execute("image","image");
                    }
                }
            }
        });

        return view;
    }

    /**
     * Runs on the background thread via postAsync. Type "text" sends detail, and "image" sends
     * imageFile as the part "image". Any other type sends a request with no fields. Both "error"
     * and "success" show the server msg as a toast, and any exception is logged and sets postFailed.
     */
    public void savePost(String type, String detail) {
        // One try covers the request and the parsing, so any failure, including a bad JSON reply,
        // lands in the catch and sets postFailed.
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(Settings.baseUrl);
            MultipartEntityBuilder multiPartEntityBuilder = MultipartEntityBuilder.create();
            // BROWSER_COMPATIBLE mode writes the parts the way a browser form upload does.
            multiPartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            Log.e("post type: ", detail);

            // The type picks the form name. Any type other than "text" or "image" builds an entity
            // with no parts.
            if (type.equals("text")) {
                multiPartEntityBuilder.addTextBody("action", "insert");
                multiPartEntityBuilder.addTextBody("formName", "userTextPost");
                multiPartEntityBuilder.addTextBody("userId", myId);
                multiPartEntityBuilder.addTextBody("detail", detail);
            } else if (type.equals("image")) {
                multiPartEntityBuilder.addTextBody("action", "insert");
                multiPartEntityBuilder.addTextBody("formName", "userImagePost");
                multiPartEntityBuilder.addTextBody("userId", myId);
                // Checked again here, since imageFile is read on the worker thread. When it is
                // null, the request carries no image part.
                if (imageFile != null) {
                    Log.e("image not null: ", imageFile.toString());
                    // The image/png type matches the PNG written in onSelectFromGalleryResult, and
                    // the cache file's name is sent as the upload file name.
                    multiPartEntityBuilder.addBinaryBody("image", imageFile,
                            ContentType.create("image/png"), imageFile.getName());
                }
            }

            final HttpEntity yourEntity = multiPartEntityBuilder.build();

            post.setEntity(yourEntity);
            org.apache.http.HttpResponse response = client.execute(post);
            HttpEntity resEntity = response.getEntity();
            // Reads the whole body, not just its first line as the list fragments do.
            String upload_result = EntityUtils.toString(resEntity);//json response

            Log.e("upload result: ", upload_result);

            JSONTokener jsonTokener = new JSONTokener(upload_result);
            final JSONObject finalResult = new JSONObject(jsonTokener);

            // "error" and "success" both show the server msg. Any other status shows nothing and
            // does not count as a failure.
            if (finalResult.getString("status").equals("error")) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(getActivity(), "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            Log.e("Exception 2 : ", ex.toString());
                        }
                    }
                });
            } else if (finalResult.getString("status").equals("success")) {

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(getActivity(), "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            Log.e("Exception 2 : ", ex.toString());
                        }
                    }
                });
            }

        } catch (Exception ex) {
            Log.e("upload Excp: ", ex.toString());
            postFailed = true;
        }
    }

    private void selectImage() {
        // Tapping either item closes the list dialog; Cancel also dismisses it explicitly.
        final CharSequence[] items = {"Choose From Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // When this returns false, the gallery does not open here.
                // onRequestPermissionsResult opens it if a request under
                // MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is granted.
                boolean result = Utility.checkReadStoragePermission(getActivity());

                if (items[item].equals("Choose From Gallery")) {
                    if (result) {
                        galleryIntent();
                    }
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
        // Request code 1 is the case onActivityResult routes to onSelectFromGalleryResult.
        startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
    }

    //Handling read storage permission callback
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    galleryIntent();
                } else {
                    Toast.makeText(getActivity(), "Permission was not granted!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void onSelectFromGalleryResult(Intent data) {

        if (data != null) {
            try {
                // Decodes the chosen content Uri into a full-size bitmap through the content
                // resolver.
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getApplicationContext().getContentResolver(), data.getData());
                // Falls back to "0" when nothing is stored, and becomes the prefix of the cache
                // file name.
                String prefMerchantId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("PrefMerchantId", "0");

                //Getting file from bitmap
                if (bitmap != null) {
                    addPic.setImageBitmap(bitmap);

                    Date date = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    // The timestamp has one-second resolution, so two picks within the same second
                    // get the same name and the second overwrites the first.
                    String formattedDate = df.format(date);
                    imageFile = new File(getActivity().getCacheDir(), prefMerchantId + "_" + formattedDate + "_mrPost.png");
                    // Returns false if the file already exists. That does not matter, because
                    // FileOutputStream truncates and rewrites it.
                    imageFile.createNewFile();

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 50 is ignored and the bitmap is
                    // stored at full quality.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    //write the bytes in file
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                    Log.e("Image File: ", String.valueOf(imageFile));

                } else {
                    Toast.makeText(getActivity(), "Image not found!", Toast.LENGTH_SHORT).show();
                }

            } catch (IOException e) {
                // If the failure comes after imageFile has been reassigned, it points at the new
                // file, which may be empty or partly written.
                Log.e("EditProfile Exp: ", "onSelectFromGalleryResult Exp: " + e.toString());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled picks are ignored, so imageFile and the shown image keep the earlier selection.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    onSelectFromGalleryResult(data);
                    break;
            }
        }
    }

    /**
     * Tries three ways in order and returns the first that gives a path. First comes the KitKat
     * document lookup, then the DATA column of a query on the Uri itself, and finally the Uri's
     * own path component.
     */
    public String getPath(Uri fileUri, Context context) {
        boolean isKitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        String imagePath = null;
        if (isKitkat) {
            imagePath = generateFromKitkat(fileUri, context);
        }
        if (imagePath != null) {
            return imagePath;
        }

        // The query can return null, or a cursor with no rows. Either way imagePath stays null and
        // the last fallback applies.
        Cursor cursor = context.getContentResolver().query(fileUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                imagePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }

        if (imagePath == null) {
            imagePath = fileUri.getPath();
        }

        return imagePath;
    }

    /**
     * Handles only document Uris and returns null for others, which lets getPath fall back. A
     * document id such as "image:42" is split at the colon, and the part after it is looked up as
     * _ID among external images.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String generateFromKitkat(Uri uri, Context context) {

        String imagePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String wholeID = DocumentsContract.getDocumentId(uri);

            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];

            String[] column = {MediaStore.Images.Media.DATA};
            // where id is equal to
            final String selection = MediaStore.Images.Media._ID + "=?";

            Cursor cursor = context.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
                            selection, new String[]{id}, null);

            // The column index comes before moveToFirst, and imagePath stays null when no row
            // matches the id.
            int columnIndex = cursor.getColumnIndex(column[0]);

            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return imagePath;
    }

    //Uploads the post in the background; params are the post type and its detail
    private class postAsync extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected void onPreExecute() {
            // Cleared on the UI thread before each upload, so an earlier failure does not raise a
            // toast for this one.
            postFailed = false;
            progressDialog = ProgressDialog.show(getActivity(),
                    "Posting",
                    "Please Wait...!");
        }

        @Override
        protected String doInBackground(String... params) {
            // execute is always called with exactly two strings, the type and the detail.
            savePost(params[0], params[1]);

            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed even after detachment, but the failure toast appears only
            // while the fragment is added.
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if (postFailed && isAdded()) Toast.makeText(getActivity(), "Some problem occurred!", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
