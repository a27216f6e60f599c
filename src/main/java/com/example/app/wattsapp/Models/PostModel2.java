/*
 * Holds one feed post together with its author's first name, last name and image, all as strings.
 * The news feed builds one from each reply entry whose post_status is "1", passing the fields in
 * constructor order, so postStatus starts as "1" there unless setPostStatus changes it later.
 */
package com.example.app.wattsapp.Models;

public class PostModel2 {
    String firstName;
    String lastName;
    String image;
    String postId;
    String userId;
    String postType;
    String detail;
    String postStatus;
    String recordDateTime;

    /**
     * Takes nine strings in a fixed order; swapping two arguments of the same type still compiles,
     * so callers must match this list exactly.
     */
    public PostModel2(String firstName, String lastName, String image, String postId, String userID, String postType, String detail, String postStatus, String recordDateTime) {
        this.firstName=firstName;
        this.lastName=lastName;
        this.image=image;
        this.postId = postId;
        this.userId = userID;
        this.postType = postType;
        this.detail = detail;
        this.postStatus = postStatus;
        this.recordDateTime = recordDateTime;

    }

    public String getFirstName() {
        return firstName;
    }

    public String getImage() {
        return image;
    }

    public String getLastName() {
        return lastName;
    }

    public void setPostStatus(String postStatus) {
        this.postStatus = postStatus;
    }

    public String getDetail() {
        return detail;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostStatus() {
        return postStatus;
    }

    public String getPostType() {
        return postType;
    }

    public String getRecordDateTime() {
        return recordDateTime;
    }

    public String getUserId() {
        return userId;
    }
}
