/*
 * Holds a user note with its comments, author, creation value and rating. The annotated fields map
 * to snake_case keys for both Jackson and Gson, while rating and flagged have no key annotation
 * and bind under their own names.
 */
package com.pelleza.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Note implements Serializable {


    private static final long serialVersionUID = -4119706086417925813L;

    @JsonProperty("id")
    @SerializedName("id")
    public int id;

    @JsonProperty("comments")
    @SerializedName("comments")
    private String comments;

    @JsonProperty("created_at")
    @SerializedName("created_at")
    private int createdAt;

    @JsonProperty("user_profile_id")
    @SerializedName("user_profile_id")
    private long user_profile_id;

    @JsonProperty("user_name")
    @SerializedName("user_name")
    private String user_name;

    private int rating;

    /**
     * Defaults to false when the source data has no value for it.
     */
    public boolean flagged=false;

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public String toString() {
        // Shows only the user name, creation value and rating, leaving out id, comments and
        // profile id.
        return "Note [ User Name= " + user_name + ", created at= "
                + createdAt + ", Rating=" + rating;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public long getUser_profile_id() {
        return user_profile_id;
    }

    /**
     * Takes an int, which is widened on assignment into the long field that getUser_profile_id
     * returns.
     */
    public void setUser_profile_id(int user_profile_id) {
        this.user_profile_id = user_profile_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
