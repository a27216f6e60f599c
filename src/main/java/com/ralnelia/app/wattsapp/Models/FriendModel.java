/*
 * Holds one user entry as plain strings: profile fields such as name, image, age, location, gender
 * and about text, plus three ids and a request status. Every value is set once by the constructor
 * and only read through getters, so an instance does not change after construction.
 */
package com.ralnelia.app.wattsapp.Models;

public class FriendModel {
    String firstName;
    String lastName;
    String image;
    String age;
    String location;
    String gender;
    String aboutMe;
    String id;
    String userId;
    String friendId;

    public String getRequestStatus() {
        return requestStatus;
    }

    String requestStatus;

    /**
     * All eleven parameters are Strings, so the compiler cannot catch swapped arguments; callers
     * must follow this exact order.
     */
    public FriendModel(String firstName, String lastName, String image, String age, String location, String gender, String aboutMe, String id, String userId, String friendId, String requestStatus) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.image = image;
        this.age = age;
        this.location = location;
        this.gender = gender;
        this.aboutMe = aboutMe;
        this.id = id;
        this.userId = userId;
        this.friendId = friendId;
        this.requestStatus = requestStatus;
    }

    public String getGender() {
        return gender;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getAge() {
        return age;
    }

    public String getLocation() {
        return location;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImage() {
        return image;
    }

    public String getUserId() {
        return userId;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getId() {
        return id;
    }
}
