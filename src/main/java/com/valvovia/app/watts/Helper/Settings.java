package com.valvovia.app.watts.Helper;

public class Settings {
    public static String baseUrl="http://app-backend.example/actions/api.php";
    public static String imagesUrl="http://app-backend.example/actions/uploads/profilePics/";
    public static String postsUrl="http://app-backend.example/actions/uploads/userImagePosts/";
}
