// Stand-in for the host platform: the user name and password of the database's own sign-in.
package org.jkiss.dbeaver.model.impl.auth;

public class AuthModelDatabaseNativeCredentials {

    private String userName;
    private String userPassword;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
