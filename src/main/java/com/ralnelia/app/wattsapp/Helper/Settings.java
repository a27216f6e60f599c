package com.ralnelia.app.wattsapp.Helper;

public class Settings {
    public static String baseUrl = "http://app-server.example/actions/api.php";

    public static String imagesUrl = "http://app-server.example/actions/uploads/profilePics/";

    public static String postsUrl= "http://app-server.example/actions/uploads/userImagePosts/";

}
