// Stand-in for the Raygun crash-reporting SDK, which can't be had: the user that crash reports
// would be tagged with.
package com.raygun.raygun4android.messages.shared;

public class RaygunUserInfo {

    private String firstName;
    private String fullName;
    private String email;

    public RaygunUserInfo() {
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
