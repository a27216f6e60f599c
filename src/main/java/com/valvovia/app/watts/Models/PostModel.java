/*
 * Holds one post's identifiers, type, text, status and timestamp as strings; postStatus is the
 * only value that can change after construction.
 */
package com.valvovia.app.watts.Models;

public class PostModel {
    String postId;
    String userId;
    String postType;
    String detail;
    String postStatus;
    String recordDateTime;

    /**
     * Values are stored unparsed, so recordDateTime and postStatus keep whatever text form the
     * caller supplies.
     */
    public PostModel(String postId , String userId , String postType, String detail , String postStatus , String recordDateTime){
        this.postId= postId;
        this.userId= userId;
        this.postType= postType;
        this.detail= detail;
        this.postStatus= postStatus;
        this.recordDateTime= recordDateTime;
    }

    /**
     * The only setter; every other field keeps its constructor value for the object's lifetime.
     */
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
