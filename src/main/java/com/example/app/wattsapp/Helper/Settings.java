/*
 * Static server addresses; the news feed fragment sends its form request to baseUrl.
 */
package com.example.app.wattsapp.Helper;

public class Settings {
    public static String baseUrl = "https://api.namehub.example/actions/api.php";
    public static String postsUrl = "https://api.namehub.example/actions/uploads/userImagePosts/";
    public static String imagesUrl = "https://api.namehub.example/actions/uploads/profilePics/";

}
