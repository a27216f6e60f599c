package com.example.app.wattsapp.Helper;

public class Settings {
    public static String baseUrl = "http://api.namehub.example/actions/api.php";
    public static String postsUrl = "http://api.namehub.example/actions/uploads/userImagePosts/";
    public static String imagesUrl = "http://api.namehub.example/actions/uploads/profilePics/";

}
