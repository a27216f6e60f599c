/*
 * Static backend addresses: the API endpoint the news feed posts to, and two image folder
 * prefixes.
 */
package com.valvovia.app.watts.Helper;

public class Settings {
    public static String baseUrl="https://app-backend.example/actions/api.php";
    public static String imagesUrl="https://app-backend.example/actions/uploads/profilePics/";
    public static String postsUrl="https://app-backend.example/actions/uploads/userImagePosts/";
}
