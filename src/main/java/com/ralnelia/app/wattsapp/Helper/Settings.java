/*
 * Static server URLs: the form-post endpoint and the base URLs for profile-picture and post-image
 * uploads, all reassignable at runtime.
 */
package com.ralnelia.app.wattsapp.Helper;

public class Settings {
    public static String baseUrl = "https://app-server.example/actions/api.php";

    public static String imagesUrl = "https://app-server.example/actions/uploads/profilePics/";

    public static String postsUrl= "https://app-server.example/actions/uploads/userImagePosts/";

}
