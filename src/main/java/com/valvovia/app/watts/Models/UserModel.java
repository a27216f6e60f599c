/*
 * Holds one member's profile as plain strings, including the age. The constructor fills every
 * field, and the getters only read them.
 */
package com.valvovia.app.watts.Models;

public class UserModel {
    /**
     * The fields are package-private and not final, so code in this package can change them after
     * construction; email has no getter.
     */
    String id, email, firstName, lastName, location, age, gender, pic, aboutMe;

    public UserModel(String id, String email, String firstName, String lastName, String location,
                     String age, String gender, String pic, String aboutMe){
        this.id= id;
        this.email= email;
        this.firstName= firstName;
        this.lastName= lastName;
        this.location= location;
        this.age= age;
        this.gender= gender;
        this.pic= pic;
        this.aboutMe= aboutMe;
    }

    public String getId() {
        return id;
    }
    public String getFirstName() {
        return firstName;
    }
    public String getLastName() {
        return lastName;
    }
    public String getLocation() {
        return location;
    }
    public String getAge() {
        return age;
    }
    public String getGender() {
        return gender;
    }
    public String getPic() {
        return pic;
    }
    public String getAboutMe() {
        return aboutMe;
    }
}
